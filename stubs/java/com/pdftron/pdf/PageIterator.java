// Stand-in for the PDF SDK's com.pdftron.pdf.PageIterator, written from the app's callers only: walks pages
// 1..page count of a stand-in PDFDoc with hasNext()/next().
package com.pdftron.pdf;

import java.util.NoSuchElementException;

public class PageIterator
{
    private final PDFDoc mDoc;
    private int mNext = 1;

    PageIterator(PDFDoc doc)
    {
        mDoc = doc;
    }

    public boolean hasNext()
    {
        return mNext <= mDoc.mPageCount;
    }

    public Page next()
    {
        if (!hasNext())
        {
            throw new NoSuchElementException();
        }
        return new Page(mDoc, mNext++);
    }
}
