// Stand-in for the PDF SDK's com.pdftron.pdf.config.ViewerBuilder2, written from the app's callers only:
// withUri(...) and the using... setters (each returns the builder) collect the file, custom toolbar menus,
// navigation icon, ViewerConfig and theme; build(context) returns a stand-in PdfViewCtrlTabHostFragment2 with
// those values in its arguments Bundle (keys as that class reads them).
package com.pdftron.pdf.config;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.pdftron.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.pdftron.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType;

import java.util.ArrayList;

public class ViewerBuilder2
{
    private final Uri mUri;
    private int[] mCustomToolbarMenus = new int[0];
    private int mNavIcon;
    private ViewerConfig mConfig;
    private int mTheme;

    private ViewerBuilder2(Uri uri)
    {
        mUri = uri;
    }

    public static ViewerBuilder2 withUri(Uri uri)
    {
        return new ViewerBuilder2(uri);
    }

    public ViewerBuilder2 usingCustomToolbar(int[] menuRes)
    {
        mCustomToolbarMenus = menuRes;
        return this;
    }

    public ViewerBuilder2 usingNavIcon(int iconRes)
    {
        mNavIcon = iconRes;
        return this;
    }

    public ViewerBuilder2 usingConfig(ViewerConfig config)
    {
        mConfig = config;
        return this;
    }

    public ViewerBuilder2 usingTheme(int themeRes)
    {
        mTheme = themeRes;
        return this;
    }

    public PdfViewCtrlTabHostFragment2 build(Context context)
    {
        Bundle args = new Bundle();
        args.putParcelable("uri", mUri);
        args.putIntArray("custom_toolbar_menus", mCustomToolbarMenus);
        args.putInt("nav_icon", mNavIcon);
        args.putInt("theme", mTheme);
        ArrayList<String> toolButtons = new ArrayList<>();
        if (mConfig != null)
        {
            args.putBoolean("show_app_bar", mConfig.mShowAppBar);
            args.putString("toolbar_title", mConfig.mToolbarTitle);
            for (AnnotationToolbarBuilder builder : mConfig.mToolbarBuilders)
            {
                for (ToolbarButtonType type : builder.toolButtonTypes())
                {
                    toolButtons.add(type.name());
                }
            }
        }
        args.putStringArrayList("tool_buttons", toolButtons);
        PdfViewCtrlTabHostFragment2 fragment = new PdfViewCtrlTabHostFragment2();
        fragment.setArguments(args);
        return fragment;
    }
}
