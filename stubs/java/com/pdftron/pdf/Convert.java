// Stand-in for the PDF SDK's com.pdftron.pdf.Convert, written from the app's callers only. toPdf(doc, path) does
// no conversion: a PDF file is taken into the document as it is (bytes and page count); any other file (an image,
// say) becomes one blank page, which PDFDoc.save writes as a blank-page PDF.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

public class Convert
{
    private Convert()
    {
    }

    public static void toPdf(PDFDoc doc, String path) throws PDFNetException
    {
        doc.convertFrom(path);
    }
}
