// Stand-in for the PDF SDK's com.pdftron.pdf.tools.AnnotManager, written from the app's callers only: only the
// nested AnnotationSyncingListener interface (the one method the app overrides). The stand-in ToolManager calls
// it with an XFDF "add" command when its toolbar adds an annotation.
package com.pdftron.pdf.tools;

public class AnnotManager
{
    private AnnotManager()
    {
    }

    public interface AnnotationSyncingListener
    {
        void onLocalChange(String xfdfCommand, String annotId, String uid);
    }
}
