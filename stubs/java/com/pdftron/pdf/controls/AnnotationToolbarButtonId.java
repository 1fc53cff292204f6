// Stand-in for the PDF SDK's com.pdftron.pdf.controls.AnnotationToolbarButtonId, written from the app's callers
// only: the CLOSE constant, the id of the stand-in AnnotationToolbar's close button (for hideButton).
package com.pdftron.pdf.controls;

public class AnnotationToolbarButtonId
{
    public static final int CLOSE = 1000;

    private AnnotationToolbarButtonId()
    {
    }
}
