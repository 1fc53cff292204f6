// Stand-in for the PDF SDK's com.pdftron.pdf.widget.toolbar.builder.AnnotationToolbarBuilder, written from the
// app's callers only: withTag, setToolbarName, addToolButton and addToolStickyButton collect a toolbar description
// and return the builder. The button ids are kept but not used. toolButtonTypes() is stand-in plumbing (not called
// by the app): ViewerBuilder2 reads the button kinds from it for the stand-in viewer's tool row.
package com.pdftron.pdf.widget.toolbar.builder;

import java.util.ArrayList;
import java.util.List;

public class AnnotationToolbarBuilder
{
    private final String mTag;
    private String mToolbarName = "";
    private final List<ToolbarButtonType> mTypes = new ArrayList<>();
    private final List<Integer> mIds = new ArrayList<>();

    private AnnotationToolbarBuilder(String tag)
    {
        mTag = tag;
    }

    public static AnnotationToolbarBuilder withTag(String tag)
    {
        return new AnnotationToolbarBuilder(tag);
    }

    public AnnotationToolbarBuilder setToolbarName(String toolbarName)
    {
        mToolbarName = toolbarName;
        return this;
    }

    public AnnotationToolbarBuilder addToolButton(ToolbarButtonType type, int id)
    {
        mTypes.add(type);
        mIds.add(id);
        return this;
    }

    public AnnotationToolbarBuilder addToolStickyButton(ToolbarButtonType type, int id)
    {
        return addToolButton(type, id);
    }

    /** Stand-in plumbing: the button kinds in the order added. */
    public List<ToolbarButtonType> toolButtonTypes()
    {
        return new ArrayList<>(mTypes);
    }
}
