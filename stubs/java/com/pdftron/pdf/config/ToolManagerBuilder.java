// Stand-in for the PDF SDK's com.pdftron.pdf.config.ToolManagerBuilder, written from the app's callers only:
// from() gives a builder and build(activity, pdfViewCtrl) a stand-in ToolManager for that view.
package com.pdftron.pdf.config;

import android.app.Activity;

import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.tools.ToolManager;

public class ToolManagerBuilder
{
    private ToolManagerBuilder()
    {
    }

    public static ToolManagerBuilder from()
    {
        return new ToolManagerBuilder();
    }

    public ToolManager build(Activity activity, PDFViewCtrl pdfViewCtrl)
    {
        return new ToolManager(pdfViewCtrl);
    }
}
