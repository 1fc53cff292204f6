// Stand-in for the PDF SDK's view com.pdftron.pdf.controls.AnnotationToolbar, written from the app's callers only.
// A horizontally scrolling row of plain text buttons: setup(toolManager) makes one button per annotation-making
// button kind (PAN, MULTI_SELECT, UNDO and REDO get none) and, on its own, a Close button (id
// AnnotationToolbarButtonId.CLOSE) that hides the toolbar; hideButton(id) hides that button; show() makes the
// toolbar visible. A button press asks the ToolManager to add an annotation of that kind (see ToolManager). Used
// from layouts and by the stand-in PdfViewCtrlTabHostFragment2, which sets the button kinds from its
// AnnotationToolbarBuilders (then there is no Close button).
package com.pdftron.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AnnotationToolbar extends HorizontalScrollView
{
    private static final Set<ToolbarButtonType> NO_BUTTON = EnumSet.of(ToolbarButtonType.PAN,
            ToolbarButtonType.MULTI_SELECT, ToolbarButtonType.UNDO, ToolbarButtonType.REDO);

    private LinearLayout mRow;
    private final Map<Integer, View> mButtons = new HashMap<>();
    private List<ToolbarButtonType> mTypes;
    private ToolManager mToolManager;

    public AnnotationToolbar(Context context)
    {
        super(context);
        init(context);
    }

    public AnnotationToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow);
    }

    /** Button kinds chosen by the viewer host fragment; without this setup shows every kind and Close. */
    void setToolButtons(List<ToolbarButtonType> types)
    {
        mTypes = types;
    }

    public void setup(ToolManager toolManager)
    {
        mToolManager = toolManager;
        mRow.removeAllViews();
        mButtons.clear();
        List<ToolbarButtonType> types = mTypes != null ? mTypes : Arrays.asList(ToolbarButtonType.values());
        Set<ToolbarButtonType> added = EnumSet.noneOf(ToolbarButtonType.class);
        for (final ToolbarButtonType type : types)
        {
            if (NO_BUTTON.contains(type) || !added.add(type))
            {
                continue;
            }
            Button button = new Button(getContext());
            String label = type.name().replace('_', ' ').toLowerCase(Locale.ROOT);
            button.setText(Character.toUpperCase(label.charAt(0)) + label.substring(1));
            button.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mToolManager.createAnnotation(type);
                }
            });
            mRow.addView(button);
        }
        if (mTypes == null)
        {
            Button close = new Button(getContext());
            close.setText("Close");
            close.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setVisibility(GONE);
                }
            });
            mRow.addView(close);
            mButtons.put(AnnotationToolbarButtonId.CLOSE, close);
        }
    }

    /** For the viewer host fragment: whether setup made any button. */
    boolean hasButtons()
    {
        return mRow.getChildCount() > 0;
    }

    public void hideButton(int buttonId)
    {
        View button = mButtons.get(buttonId);
        if (button != null)
        {
            button.setVisibility(GONE);
        }
    }

    public void show()
    {
        setVisibility(VISIBLE);
    }
}
