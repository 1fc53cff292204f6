// Stand-in for the PDF SDK's com.pdftron.pdf.widget.toolbar.component.DefaultToolbars, written from the app's
// callers only: the nested ButtonId enum with the constants the app names and value(), a distinct int per
// constant (the stand-in's own numbers, outside the 1-22 range the app uses for its own button ids).
package com.pdftron.pdf.widget.toolbar.component;

public class DefaultToolbars
{
    private DefaultToolbars()
    {
    }

    public enum ButtonId
    {
        SQUARE(101),
        CIRCLE(102),
        LINE(103),
        POLYGON(104),
        POLYLINE(105),
        UNDO(106),
        REDO(107);

        private final int mValue;

        ButtonId(int value)
        {
            mValue = value;
        }

        public int value()
        {
            return mValue;
        }
    }
}
