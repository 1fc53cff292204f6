// Stand-in for the PDF SDK's com.pdftron.pdf.annots.Markup, written from the app's callers only: the same
// annotation viewed as a markup annotation; getTitle() is its author, the XFDF "title" attribute (null if absent).
package com.pdftron.pdf.annots;

import com.pdftron.pdf.Annot;

public class Markup extends Annot
{
    public Markup(Annot annot)
    {
        super(annot);
    }

    public String getTitle()
    {
        return attribute("title");
    }
}
