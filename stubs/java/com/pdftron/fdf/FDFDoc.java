// Stand-in for the PDF SDK's com.pdftron.fdf.FDFDoc, written from the app's callers only. It holds annotation
// data as XFDF text: createFromXFDF keeps the given string (after checking that it is well-formed XML with an
// <xfdf> root) and saveAsXFDF returns it unchanged, so a markup round-trips as the same string. It does not read
// or write binary FDF files. PDFDoc.fdfMerge reads the annotations out of this text; PDFDoc.fdfExtract builds one.
package com.pdftron.fdf;

import com.pdftron.common.PDFNetException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class FDFDoc
{
    private final String mXfdf;

    private FDFDoc(String xfdf)
    {
        mXfdf = xfdf;
    }

    public static FDFDoc createFromXFDF(String xfdf) throws PDFNetException
    {
        if (xfdf == null)
        {
            throw new PDFNetException("XFDF is null");
        }
        Document document;
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            document = builder.parse(new InputSource(new StringReader(xfdf)));
        }
        catch (Exception e)
        {
            throw new PDFNetException("XFDF is not well-formed XML: " + e.getMessage(), e);
        }
        String root = document.getDocumentElement().getNodeName();
        if (!root.equals("xfdf") && !root.endsWith(":xfdf"))
        {
            throw new PDFNetException("XFDF root element is <" + root + ">, not <xfdf>");
        }
        return new FDFDoc(xfdf);
    }

    public String saveAsXFDF()
    {
        return mXfdf;
    }
}
