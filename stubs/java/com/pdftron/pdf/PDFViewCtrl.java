// Stand-in for the PDF SDK's view com.pdftron.pdf.PDFViewCtrl, written from the app's callers only. It renders
// nothing: it is a FrameLayout (usable from layouts) with one centred TextView that shows the shown document's file
// name, page count and number of annotations, updated when annotations are merged in. revertAllChanges puts back
// the annotations the document had when it was set with setDoc. The page presentation and view modes are stored
// and have no effect.
package com.pdftron.pdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pdftron.common.PDFNetException;

import java.util.List;

public class PDFViewCtrl extends FrameLayout
{
    private PDFDoc mDoc;
    private List<Annot> mAnnotsWhenSet;
    private TextView mText;
    private PagePresentationMode mPagePresentationMode;
    private PageViewMode mPageViewMode;

    public PDFViewCtrl(Context context)
    {
        super(context);
        init(context);
    }

    public PDFViewCtrl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mText.setPadding(padding, padding, padding, padding);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDoc(PDFDoc doc)
    {
        if (mDoc != null && mDoc.mViewer == this)
        {
            mDoc.mViewer = null;
        }
        mDoc = doc;
        mAnnotsWhenSet = doc == null ? null : doc.snapshot();
        if (doc != null)
        {
            doc.mViewer = this;
        }
        refresh();
    }

    public PDFDoc getDoc()
    {
        return mDoc;
    }

    public void revertAllChanges() throws PDFNetException
    {
        if (mDoc != null && mAnnotsWhenSet != null)
        {
            mDoc.restore(mAnnotsWhenSet);
        }
    }

    public void setPagePresentationMode(PagePresentationMode mode)
    {
        mPagePresentationMode = mode;
    }

    public void setPageViewMode(PageViewMode mode)
    {
        mPageViewMode = mode;
    }

    void refresh()
    {
        if (mDoc == null)
        {
            mText.setText("");
            return;
        }
        StringBuilder text = new StringBuilder(mDoc.mName).append('\n')
                .append(mDoc.mPageCount).append(mDoc.mPageCount == 1 ? " page" : " pages");
        int annots = mDoc.mAnnots.size();
        if (annots > 0)
        {
            text.append('\n').append(annots).append(annots == 1 ? " annotation" : " annotations");
        }
        mText.setText(text);
    }

    public enum PagePresentationMode
    {
        SINGLE_CONT
    }

    public enum PageViewMode
    {
        FIT_HEIGHT
    }
}
