// Stand-in for the PDF SDK's com.pdftron.pdf.config.ViewerConfig, written from the app's callers only: a value
// made by ViewerConfig.Builder (each setter returns the builder). ViewerBuilder2 hands the app bar flag, the
// toolbar title and the annotation toolbars' buttons to the stand-in viewer; the bottom toolbar flag and the tool
// manager style are kept and not used (the stand-in viewer has neither).
package com.pdftron.pdf.config;

import com.pdftron.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;

import java.util.ArrayList;
import java.util.List;

public class ViewerConfig
{
    boolean mShowBottomToolbar = true;
    int mToolManagerBuilderStyleRes;
    final List<AnnotationToolbarBuilder> mToolbarBuilders = new ArrayList<>();
    boolean mShowAppBar = true;
    String mToolbarTitle;

    private ViewerConfig()
    {
    }

    public static class Builder
    {
        private final ViewerConfig mConfig = new ViewerConfig();

        public Builder()
        {
        }

        public Builder showBottomToolbar(boolean show)
        {
            mConfig.mShowBottomToolbar = show;
            return this;
        }

        public Builder toolManagerBuilderStyleRes(int styleRes)
        {
            mConfig.mToolManagerBuilderStyleRes = styleRes;
            return this;
        }

        public Builder addToolbarBuilder(AnnotationToolbarBuilder builder)
        {
            mConfig.mToolbarBuilders.add(builder);
            return this;
        }

        public Builder showAppBar(boolean show)
        {
            mConfig.mShowAppBar = show;
            return this;
        }

        public Builder toolbarTitle(String title)
        {
            mConfig.mToolbarTitle = title;
            return this;
        }

        public ViewerConfig build()
        {
            return mConfig;
        }
    }
}
