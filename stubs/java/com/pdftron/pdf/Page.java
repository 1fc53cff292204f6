// Stand-in for the PDF SDK's com.pdftron.pdf.Page, written from the app's callers only. A page is a page number
// (1-based, returned by getIndex) of a stand-in PDFDoc; its annotations are the document's XFDF annotations whose
// page attribute names this page, in merge order. It has no content, size or rendering.
package com.pdftron.pdf;

public class Page
{
    private final PDFDoc mDoc;
    private final int mNumber;

    Page(PDFDoc doc, int number)
    {
        mDoc = doc;
        mNumber = number;
    }

    public int getNumAnnots()
    {
        int count = 0;
        if (mDoc != null)
        {
            for (Annot annot : mDoc.mAnnots)
            {
                if (annot.pageNumber() == mNumber) count++;
            }
        }
        return count;
    }

    public Annot getAnnot(int index)
    {
        int i = 0;
        if (mDoc != null)
        {
            for (Annot annot : mDoc.mAnnots)
            {
                if (annot.pageNumber() == mNumber && i++ == index) return annot;
            }
        }
        throw new IndexOutOfBoundsException("Page " + mNumber + " has no annotation " + index);
    }

    public int getIndex()
    {
        return mNumber;
    }
}
