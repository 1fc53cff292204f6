// Stand-in for the PDF SDK's viewer fragment com.pdftron.pdf.controls.PdfViewCtrlTabHostFragment2, written from
// the app's callers only. Not a renderer: an androidx Fragment (made by the stand-in ViewerBuilder2) whose view,
// built in code, is a column of
// - an app bar (androidx Toolbar; left out when the ViewerConfig said showAppBar(false)) with the toolbar title,
//   the navigation icon and the custom toolbar menus; its items go to onToolbarOptionsItemSelected, the icon to
//   onNavButtonPressed; onToolbarCreateOptionsMenu and onToolbarPrepareOptionsMenu are called when it is built and
//   onToolbarPrepareOptionsMenu again after each annotation change;
// - a stand-in AnnotationToolbar with the buttons of the ViewerConfig's AnnotationToolbarBuilders;
// - one PdfViewCtrlTabFragment2 child showing the file (file name and page count).
// When that tab has opened its document the listeners get onTabDocumentLoaded(file path), or onOpenDocError() if
// the file could not be opened. No other TabHostListener method is called (there are no tabs to switch or close,
// no search, no file browser). The theme given to ViewerBuilder2 is applied to the views built here.
package com.pdftron.pdf.controls;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.pdftron.pdf.Annot;
import com.pdftron.pdf.model.FileInfo;
import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds its view from the arguments Bundle in onCreateView. onViewCreated then asks each listener
 * to fill the app bar menu and adds the single tab under TAB_TAG, or reuses a restored one. When
 * the tab reports back through onTabReady, this fragment sets up the annotation toolbar and
 * subscribes mMenuRefresher to the tab's ToolManager before notifying the listeners.
 * mMenuRefresher reposts refreshMenu on later annotation changes.
 */
public class PdfViewCtrlTabHostFragment2 extends Fragment
{
    // Argument keys, as the stand-in ViewerBuilder2 writes them.
    private static final String ARG_URI = "uri";
    private static final String ARG_CUSTOM_TOOLBAR_MENUS = "custom_toolbar_menus";
    private static final String ARG_NAV_ICON = "nav_icon";
    private static final String ARG_THEME = "theme";
    private static final String ARG_SHOW_APP_BAR = "show_app_bar";
    private static final String ARG_TOOLBAR_TITLE = "toolbar_title";
    private static final String ARG_TOOL_BUTTONS = "tool_buttons";

    /** Fixed id of the tab's container, so a restored child tab finds it again. */
    private static final int TAB_CONTAINER_ID = 0x00FD0001;
    private static final String TAB_TAG = "pdf_view_ctrl_tab";

    private final List<TabHostListener> mListeners = new ArrayList<>();
    private Toolbar mToolbar;
    private AnnotationToolbar mAnnotationToolbar;
    private PdfViewCtrlTabFragment2 mCurrentTab;

    private final ToolManager.AnnotationModificationListener mMenuRefresher = new ToolManager.AnnotationModificationListener()
    {
        @Override
        public void onAnnotationsAdded(Map<Annot, Integer> annots)
        {
            refreshMenuLater();
        }

        @Override
        public void onAnnotationsPreModify(Map<Annot, Integer> annots)
        {
        }

        @Override
        public void onAnnotationsModified(Map<Annot, Integer> annots, Bundle extra)
        {
            refreshMenuLater();
        }

        @Override
        public void onAnnotationsPreRemove(Map<Annot, Integer> annots)
        {
        }

        @Override
        public void onAnnotationsRemoved(Map<Annot, Integer> annots)
        {
            refreshMenuLater();
        }

        @Override
        public void onAnnotationsRemovedOnPage(int pageNum)
        {
            refreshMenuLater();
        }

        @Override
        public void annotationsCouldNotBeAdded(String errorMessage)
        {
        }
    };

    public PdfViewCtrlTabHostFragment2()
    {
    }

    public void addHostListener(TabHostListener listener)
    {
        if (!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }
    }

    public void removeHostListener(TabHostListener listener)
    {
        mListeners.remove(listener);
    }

    public PdfViewCtrlTabFragment2 getCurrentPdfViewCtrlFragment()
    {
        return mCurrentTab;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Context context = requireContext();
        if (args.getInt(ARG_THEME) != 0)
        {
            context = new ContextThemeWrapper(context, args.getInt(ARG_THEME));
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        mToolbar = null;
        if (args.getBoolean(ARG_SHOW_APP_BAR, true))
        {
            mToolbar = new Toolbar(context);
            mToolbar.setTitle(args.getString(ARG_TOOLBAR_TITLE));
            if (args.getInt(ARG_NAV_ICON) != 0)
            {
                mToolbar.setNavigationIcon(args.getInt(ARG_NAV_ICON));
            }
            mToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    for (TabHostListener listener : new ArrayList<>(mListeners))
                    {
                        listener.onNavButtonPressed();
                    }
                }
            });
            int[] menus = args.getIntArray(ARG_CUSTOM_TOOLBAR_MENUS);
            if (menus != null)
            {
                for (int menu : menus)
                {
                    mToolbar.inflateMenu(menu);
                }
            }
            mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    boolean handled = false;
                    for (TabHostListener listener : new ArrayList<>(mListeners))
                    {
                        handled |= listener.onToolbarOptionsItemSelected(item);
                    }
                    return handled;
                }
            });
            root.addView(mToolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        mAnnotationToolbar = new AnnotationToolbar(context);
        List<ToolbarButtonType> types = new ArrayList<>();
        List<String> names = args.getStringArrayList(ARG_TOOL_BUTTONS);
        if (names != null)
        {
            for (String name : names)
            {
                types.add(ToolbarButtonType.valueOf(name));
            }
        }
        mAnnotationToolbar.setToolButtons(types);
        mAnnotationToolbar.setVisibility(View.GONE);
        root.addView(mAnnotationToolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout tabContainer = new FrameLayout(context);
        tabContainer.setId(TAB_CONTAINER_ID);
        root.addView(tabContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (mToolbar != null)
        {
            MenuInflater menuInflater = requireActivity().getMenuInflater();
            for (TabHostListener listener : new ArrayList<>(mListeners))
            {
                listener.onToolbarCreateOptionsMenu(mToolbar.getMenu(), menuInflater);
            }
            refreshMenu();
        }
        Fragment tab = getChildFragmentManager().findFragmentByTag(TAB_TAG);
        if (tab == null)
        {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            Uri uri = args.getParcelable(ARG_URI);
            tab = PdfViewCtrlTabFragment2.newTab(uri == null || uri.getPath() == null ? "" : uri.getPath());
            getChildFragmentManager().beginTransaction().replace(TAB_CONTAINER_ID, tab, TAB_TAG).commitNow();
        }
        mCurrentTab = (PdfViewCtrlTabFragment2) tab;
    }

    /** Called by the tab once its view and document are there. */
    void onTabReady(PdfViewCtrlTabFragment2 tab, boolean opened)
    {
        mCurrentTab = tab;
        List<TabHostListener> listeners = new ArrayList<>(mListeners);
        if (!opened)
        {
            for (TabHostListener listener : listeners)
            {
                listener.onOpenDocError();
            }
            return;
        }
        ToolManager toolManager = tab.getToolManager();
        if (mAnnotationToolbar != null)
        {
            mAnnotationToolbar.setup(toolManager);
            mAnnotationToolbar.setVisibility(mAnnotationToolbar.hasButtons() ? View.VISIBLE : View.GONE);
        }
        toolManager.addAnnotationModificationListener(mMenuRefresher);
        for (TabHostListener listener : listeners)
        {
            listener.onTabDocumentLoaded(tab.getTabTag());
        }
    }

    private void refreshMenuLater()
    {
        View view = getView();
        if (view != null)
        {
            view.post(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshMenu();
                }
            });
        }
    }

    private void refreshMenu()
    {
        if (mToolbar != null)
        {
            for (TabHostListener listener : new ArrayList<>(mListeners))
            {
                listener.onToolbarPrepareOptionsMenu(mToolbar.getMenu());
            }
        }
    }

    public interface TabHostListener
    {
        boolean canShowFileCloseSnackbar();

        boolean onToolbarCreateOptionsMenu(Menu menu, MenuInflater inflater);

        boolean onToolbarPrepareOptionsMenu(Menu menu);

        void onJumpToSdCardFolder();

        void onTabPaused(FileInfo fileInfo, boolean isDocModifiedAfterOpening);

        void onTabDocumentLoaded(String tag);

        boolean onToolbarOptionsItemSelected(MenuItem item);

        void onTabChanged(String tag);

        void onLastTabClosed();

        void onTabHostShown();

        void onTabHostHidden();

        void onNavButtonPressed();

        boolean onOpenDocError();

        boolean canShowFileInFolder();

        boolean canRecreateActivity();

        void onShowFileInFolder(String fileName, String filepath, int itemSource);

        void onStartSearchMode();

        void onExitSearchMode();
    }
}
