// Stand-in for the PDF SDK's com.pdftron.sdf.SDFDoc, written from the app's callers only. The app names only
// the nested SaveMode enum (REMOVE_UNUSED, LINEARIZED) when saving a PDFDoc; the stand-in PDFDoc.save accepts
// the mode and ignores it (it writes the document's bytes as they are, see PDFDoc).
package com.pdftron.sdf;

public class SDFDoc
{
    private SDFDoc()
    {
    }

    public enum SaveMode
    {
        REMOVE_UNUSED,
        LINEARIZED
    }
}
