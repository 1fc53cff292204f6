// Stand-in for the PDF SDK's com.pdftron.pdf.Annot, written from the app's callers only. An annotation is one
// top-level element of an XFDF <annots> list (see PDFDoc.fdfMerge); it keeps that element's exact text, which
// PDFDoc.fdfExtract writes back out. The type number is the element's position in the PDF specification's list
// of annotation subtypes (text 0, link 1, freetext 2, ... popup 15, ... redact 25; -1 for other elements); the
// page is the XFDF "page" attribute (0-based) plus one; contents are the <contents> child's text.
// setCustomData only stores the pair in memory; it does not change the XFDF text. Nothing is drawn.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class Annot
{
    private static final List<String> SUBTYPES = Arrays.asList("text", "link", "freetext", "line", "square",
            "circle", "polygon", "polyline", "highlight", "underline", "squiggly", "strikeout", "stamp", "caret",
            "ink", "popup", "fileattachment", "sound", "movie", "widget", "screen", "printermark", "trapnet",
            "watermark", "3d", "redact");

    final String mRaw;
    private final PDFDoc mDoc;
    private final String mElement;
    private final Map<String, String> mAttributes;
    private final String mContents;
    private final boolean mParsed;
    private final Map<String, String> mCustomData;

    Annot(PDFDoc doc, String raw)
    {
        mDoc = doc;
        mRaw = raw;
        mAttributes = new HashMap<>();
        mCustomData = new HashMap<>();
        String element = "";
        String contents = "";
        boolean parsed = false;
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Element root = builder.parse(new InputSource(new StringReader(raw))).getDocumentElement();
            element = localName(root.getNodeName());
            NamedNodeMap attributes = root.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++)
            {
                Node attribute = attributes.item(i);
                mAttributes.put(attribute.getNodeName(), attribute.getNodeValue());
            }
            for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
            {
                if (child.getNodeType() == Node.ELEMENT_NODE && localName(child.getNodeName()).equals("contents"))
                {
                    contents = child.getTextContent();
                    break;
                }
            }
            parsed = true;
        }
        catch (Exception e)
        {
            // Kept as an invalid annotation, so its text still goes back out with fdfExtract.
        }
        mElement = element;
        mContents = contents;
        mParsed = parsed;
    }

    /** Same annotation seen through a subclass (Markup). */
    protected Annot(Annot annot)
    {
        mDoc = annot.mDoc;
        mRaw = annot.mRaw;
        mElement = annot.mElement;
        mAttributes = annot.mAttributes;
        mContents = annot.mContents;
        mParsed = annot.mParsed;
        mCustomData = annot.mCustomData;
    }

    private static String localName(String name)
    {
        return name.substring(name.indexOf(':') + 1).toLowerCase(Locale.ROOT);
    }

    public int getType()
    {
        return SUBTYPES.indexOf(mElement);
    }

    public boolean isValid()
    {
        return mParsed && getType() >= 0;
    }

    public Page getPage()
    {
        return new Page(mDoc, pageNumber());
    }

    public String getContents()
    {
        return mContents;
    }

    public void setCustomData(String key, String value) throws PDFNetException
    {
        mCustomData.put(key, value);
    }

    /** An XFDF attribute of this annotation's element, or null. */
    protected String attribute(String name)
    {
        return mAttributes.get(name);
    }

    int pageNumber()
    {
        try
        {
            return Integer.parseInt(mAttributes.get("page").trim()) + 1;
        }
        catch (Exception e)
        {
            return 1;
        }
    }
}
