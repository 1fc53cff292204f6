/*
 * Shows one local file in a PDF viewer fragment, with a custom annotation toolbar, and a bottom
 * sheet listing the markups of the Document passed in the intent. onCreate reads the document and
 * path extras, builds the viewer config and tab host fragment, and hands the sheet's views to
 * BottomSheet. update_viewer swaps the displayed PDFDoc for a fresh copy of the file with the XFDF
 * of every markup in AppConstants.markupList merged in. Adding or editing a markup launches
 * CreateEditMarkupActivity, and its result refreshes the sheet. Export first checks storage write
 * permission, then shows the export popup or downloads only the PDF.
 */
package com.mivivan.smartbuild.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.MarkupListData;
import com.mivivan.smartbuild.util.BottomSheet;
import com.mivivan.smartbuild.util.PopupExport;
import com.pdftron.fdf.FDFDoc;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.config.ViewerBuilder2;
import com.pdftron.pdf.config.ViewerConfig;
import com.pdftron.pdf.controls.PdfViewCtrlTabFragment2;
import com.pdftron.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.pdftron.pdf.model.FileInfo;
import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType;
import com.pdftron.pdf.widget.toolbar.component.DefaultToolbars;

import java.io.File;
import java.util.ArrayList;

public class PdftronViewerActivity extends AppCompatActivity implements View.OnClickListener, PdfViewCtrlTabHostFragment2.TabHostListener
{
    /**
     * Request code that onActivityResult matches against results returned by
     * CreateEditMarkupActivity.
     */
    private static final int REQUEST_CODE_CREATE_EDIT_MARKUP = 101;

    BottomSheetBehavior mBottomSheetBehavior;

    /**
     * Replaced by AppConstants.markupList on each update_viewer call.
     */
    ArrayList<MarkupListData> mSelectedItems;
    /**
     * Names of the selected markups: rebuilt by update_viewer and appended to (without duplicates)
     * when an edit result returns.
     */
    ArrayList<String> selectedList;

    String mFilePath = "", mDocName;

    private TextView mtoolbarTitle;

    TextView mMarkupTitle, mNoData;
    RecyclerView mRecycler;

    private ImageButton mBtnBack, mEdit;
    ImageButton mBtnExport;
    ImageView mBtnRefresh;
    ProgressBar mProgressBar;
    FloatingActionButton mBtnAddAnnot;

    /**
     * Set by editMarkUp and consumed by the next actionBtnAdd, which resets it, so only one launch
     * carries the edit flag.
     */
    private boolean isEdit = false;
    /**
     * Set to true when a create result returns; nothing in this class resets it.
     */
    public boolean isCreateNew = false;

    private PdfViewCtrlTabHostFragment2 mPdfViewCtrlTabHostFragment;
    /**
     * The document most recently installed by update_viewer; it is closed when the next one
     * replaces it.
     */
    private PDFDoc mPdfDoc;
    private Switch mViewSwitch;
    BottomSheet mBootomSheet;
    PopupExport mPopupExport;

    private Document mDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Immersive flags are applied here and again on every focus change.
        hideSystemUI(this.getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdftron_viewer);

        if (getIntent().hasExtra(AppConstants.document))
        {
            mDocument = (Document) getIntent().getSerializableExtra(AppConstants.document);
        }
        if (getIntent().getStringExtra(AppConstants.path) != null)
        {
            mFilePath = getIntent().getStringExtra(AppConstants.path);
        }
        // The display name prefers the document name, falls back to its file info name, and
        // otherwise stays null; setTitle then shows an empty string.
        if (mDocument != null && mDocument.getName() != null)
        {
            mDocName = mDocument.getName();
        }
        if (mDocName == null)
        {
            if (mDocument != null && mDocument.getFileInfoName() != null)
            {
                mDocName = mDocument.getFileInfoName();
            }
        }

        initializeViews();
        setClickListener();

        // Must follow initializeViews, because the popup is anchored to mBtnExport.
        mPopupExport = new PopupExport(this, mDocName, mFilePath, mBtnExport);

        mBtnRefresh.setVisibility(View.GONE);

        setTitle(mDocName, mtoolbarTitle);

        Uri uri = Uri.fromFile(new File(mFilePath));

        // The viewer's own app bar and bottom toolbar are hidden because the activity layout
        // supplies the title and close button; only the notes annotation toolbar is added.
        ViewerConfig config = new ViewerConfig.Builder()
                .showBottomToolbar(false)
                .toolManagerBuilderStyleRes(R.style.AppTheme)
                .addToolbarBuilder(buildNotesToolbar())
                .showAppBar(false)
                .toolbarTitle(mDocName)
                .build();

        mPdfViewCtrlTabHostFragment = ViewerBuilder2.withUri(uri)
                .usingCustomToolbar(new int[]{R.menu.save_menu})
                .usingNavIcon(R.drawable.ic_star_white_24dp)
                .usingConfig(config)
                .usingTheme(R.style.CustomAppTheme)
                .build(this);

        // Registering this activity as host listener is what lets onTabDocumentLoaded switch each
        // loaded document to read-only.
        mPdfViewCtrlTabHostFragment.addHostListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, mPdfViewCtrlTabHostFragment);
        // The commit is asynchronous, so the current tab fragment may not exist yet right after
        // onCreate; the getters below null-check for that reason.
        transaction.commit();

        // Created here so onActivityResult and getSelectedList never see null lists before
        // update_viewer runs.
        mSelectedItems = new ArrayList<>();
        selectedList = new ArrayList<>();

        // Without a document the file info uid is passed as null.
        mBootomSheet = new BottomSheet(PdftronViewerActivity.this, mRecycler, mNoData, mMarkupTitle, mBottomSheetBehavior,
                mViewSwitch, mProgressBar, mDocument != null ? mDocument.getFileInfoUid() : null, mFilePath,
                mDocument, mBtnRefresh);
        // Markups belong to a document; a file opened without one (a photo) has none to list.
        if (mDocument != null) mBootomSheet.openMarkupList();
    }

    /**
     * Delegates to the bottom sheet, exactly like getAllMarkupList.
     */
    public ArrayList<MarkupListData> getAllList()
    {
        return mBootomSheet.getAllMarkupList();
    }


    protected void initializeViews()
    {
        mtoolbarTitle = findViewById(R.id.toolbar_title);
        mViewSwitch = findViewById(R.id.switch_view);

        mBtnBack = findViewById(R.id.btn_toolbar_close);

        mRecycler = findViewById(R.id.recycler_markup_list);
        mNoData = findViewById(R.id.noData_label);
        mMarkupTitle = findViewById(R.id.mm);

        // BottomSheetBehavior.from requires the view to sit in a CoordinatorLayout with a bottom
        // sheet behavior, or it throws.
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));

        mProgressBar = findViewById(R.id.progressBar);
        mBtnRefresh = findViewById(R.id.btn_refresh);
        mBtnAddAnnot = findViewById(R.id.floating_action_button);
        mBtnExport = findViewById(R.id.btn_export);
    }

    protected void setClickListener()
    {
        mBtnAddAnnot.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
        mBtnExport.setOnClickListener(this);
    }

    /**
     * Writes an empty string for a null name, so the TextView never shows the text "null".
     */
    public void setTitle(String name, TextView textView)
    {
        textView.setText(name == null ? "" : name);
    }

    public static final String NOTES_TOOLBAR_TAG = "notes_toolbar";

    /**
     * Builds the annotation toolbar tagged NOTES_TOOLBAR_TAG: thirteen tool buttons with ids 1 to
     * 13 in display order, then undo and redo as sticky buttons with ids 14 and 15.
     */
    private AnnotationToolbarBuilder buildNotesToolbar()
    {
        return AnnotationToolbarBuilder.withTag(NOTES_TOOLBAR_TAG)
                .setToolbarName("")
                .addToolButton(ToolbarButtonType.INK, 1)
                .addToolButton(ToolbarButtonType.STICKY_NOTE, 2)
                .addToolButton(ToolbarButtonType.TEXT_HIGHLIGHT, 3)
                .addToolButton(ToolbarButtonType.TEXT_UNDERLINE, 4)
                .addToolButton(ToolbarButtonType.TEXT_STRIKEOUT, 5)
                .addToolButton(ToolbarButtonType.SIGNATURE, 6)
                .addToolButton(ToolbarButtonType.SQUARE, 7)
                .addToolButton(ToolbarButtonType.CIRCLE, 8)
                .addToolButton(ToolbarButtonType.LINE, 9)
                .addToolButton(ToolbarButtonType.POLYGON, 10)
                .addToolButton(ToolbarButtonType.POLYLINE, 11)
                .addToolButton(ToolbarButtonType.STAMP, 12)
                .addToolButton(ToolbarButtonType.IMAGE, 13)
                .addToolStickyButton(ToolbarButtonType.UNDO, 14)
                .addToolStickyButton(ToolbarButtonType.REDO, 15);
    }

    public static final String SHAPES_TOOLBAR_TAG = "shapes_toolbar";

    /**
     * Builds a shapes toolbar whose button ids come from DefaultToolbars.ButtonId instead of
     * sequential numbers.
     */
    private AnnotationToolbarBuilder buildShapesToolbar()
    {
        return AnnotationToolbarBuilder.withTag(SHAPES_TOOLBAR_TAG)
                .setToolbarName("Shapes Toolbar")
                .addToolButton(ToolbarButtonType.SQUARE, DefaultToolbars.ButtonId.SQUARE.value())
                .addToolButton(ToolbarButtonType.CIRCLE, DefaultToolbars.ButtonId.CIRCLE.value())
                .addToolButton(ToolbarButtonType.LINE, DefaultToolbars.ButtonId.LINE.value())
                .addToolButton(ToolbarButtonType.POLYGON, DefaultToolbars.ButtonId.POLYGON.value())
                .addToolButton(ToolbarButtonType.POLYLINE, DefaultToolbars.ButtonId.POLYLINE.value())
                .addToolStickyButton(ToolbarButtonType.UNDO, DefaultToolbars.ButtonId.UNDO.value())
                .addToolStickyButton(ToolbarButtonType.REDO, DefaultToolbars.ButtonId.REDO.value());
    }

    public ArrayList<String> getSelectedList()
    {
        return selectedList;
    }

    /**
     * Reads the shared AppConstants.markupList, so callers must set it first. With markups, it
     * opens a fresh PDFDoc from mFilePath and merges each markup's XFDF in list order; for
     * example, markups A and B produce the file with A's annotations, then B's. An empty or null
     * list shows the bare file. The new doc is set on the view before the old one is closed, so
     * the view never holds a closed document. On any exception the new doc is closed, a toast is
     * shown and the previous doc stays displayed.
     */
    public void update_viewer()
    {
        mSelectedItems = AppConstants.markupList;
        selectedList = getSelectedMarkupNameList(mSelectedItems);
        PDFDoc doc = null;
        if (mSelectedItems != null && mSelectedItems.size() > 0)
        {
            try
            {
                doc = new PDFDoc(mFilePath);
                for (MarkupListData markupListData : mSelectedItems)
                {
                    FDFDoc fdfdoc = FDFDoc.createFromXFDF(markupListData.getMarkUp());
                    doc.fdfMerge(fdfdoc);
                }
                mPdfViewCtrlTabHostFragment.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().setDoc(doc);
                closeDoc(mPdfDoc);
                mPdfDoc = doc;
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                closeDoc(doc);
                Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            try
            {
                doc = new PDFDoc(mFilePath);
                mPdfViewCtrlTabHostFragment.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().setDoc(doc);
                closeDoc(mPdfDoc);
                mPdfDoc = doc;
            }
            catch (Exception exp)
            {
                exp.printStackTrace();
                closeDoc(doc);
                Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Tolerates null and swallows close errors, so cleanup never interrupts the caller.
     */
    private static void closeDoc(PDFDoc doc)
    {
        try
        {
            if (doc != null) doc.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the markup names in list order; for null or empty input it returns an empty list,
     * never null.
     */
    ArrayList<String> getSelectedMarkupNameList(ArrayList<MarkupListData> mSelectedItems)
    {
        ArrayList<String> selectedNames = new ArrayList<>();
        if (mSelectedItems != null && mSelectedItems.size() > 0)
        {
            for (MarkupListData markupListData : mSelectedItems)
            {
                selectedNames.add(markupListData.getMarkUpName());
            }
        }
        return selectedNames;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_toolbar_close:
                finish();
                break;
            case R.id.floating_action_button:
                actionBtnAdd();
                break;
            case R.id.btn_refresh:
                mBootomSheet.openMarkupList();
                break;
            case R.id.btn_export:
                action_export();
                break;
        }
    }

    /**
     * Opens the create/edit screen with the file path and, if present, the document under the key
     * "document". The result comes back through onActivityResult with
     * REQUEST_CODE_CREATE_EDIT_MARKUP.
     */
    public void actionBtnAdd()
    {
        Intent intent = new Intent(PdftronViewerActivity.this, CreateEditMarkupActivity.class);
        intent.putExtra(AppConstants.path, mFilePath);

        // Pass Document data
        Bundle bundle = new Bundle();
        if (mDocument != null) bundle.putSerializable("document", mDocument);
        intent.putExtras(bundle);

        // Pass the edit flag if in Edit mode
        if (isEdit)
        {
            intent.putExtra("editMode", isEdit);
            // Reset right away, so a later plain add is treated as a create.
            isEdit = false;
        }
        startActivityForResult(intent, REQUEST_CODE_CREATE_EDIT_MARKUP);
    }

    /**
     * If permission is held, the popup appears only when the bottom sheet has at least one markup;
     * otherwise only the PDF is downloaded. Without permission, request code 1 is used and the
     * flow continues in onRequestPermissionsResult.
     */
    public void action_export()
    {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission == PackageManager.PERMISSION_GRANTED)
        {
            if (mBootomSheet.getAllMarkupList() != null && mBootomSheet.getAllMarkupList().size() > 0)
            {
                mPopupExport.showPopup();
            }
            else
            {
                mPopupExport.downloadOnlyPdf();
            }
        }
        else
        {
            ActivityCompat.requestPermissions(PdftronViewerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Rechecks the permission itself instead of reading grantResults or requestCode, so any
     * permission callback can trigger the same export branch as action_export.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Check if we have write permission
        if (ContextCompat.checkSelfPermission(PdftronViewerActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED)
        {
            if (mBootomSheet.getAllMarkupList() != null && mBootomSheet.getAllMarkupList().size() > 0)
            {
                mPopupExport.showPopup();
            }
            else
            {
                mPopupExport.downloadOnlyPdf();
            }
        }
        else
        {
            // An empty permissions array means the request was interrupted; nothing is done.
            if (permissions.length == 0)
            {
                return;
            }
            // If user checks Don't Ask Again then simply exit activity
            if (!shouldShowRequestPermissionRationale(permissions[0]))
            {
                finish();
            }
            else
            {
                // Permission was denied but user didn't check Don't Ask Again, so ask again
                ActivityCompat.requestPermissions(PdftronViewerActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * Exposes the bottom sheet's full markup list.
     */
    public ArrayList<MarkupListData> getAllMarkupList()
    {
        return mBootomSheet.getAllMarkupList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for this request code that carry data are handled.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_CREATE_EDIT_MARKUP)
            {
                if (data != null)
                {
                    if (data.hasExtra("response_message"))
                    {
                        String responseMessage = data.getStringExtra("response_message");
                    }
                    // The edit case records the returned markup name (once) and refreshes the
                    // list. The create case sets isCreateNew, refreshes the list and expands the
                    // sheet so the new markup is visible.
                    boolean mIsEdited = data.getBooleanExtra("editmode", false);
                    if (mIsEdited)
                    {
                        if (selectedList.contains(data.getStringExtra("markup_name")) == false)
                        {
                            selectedList.add(data.getStringExtra("markup_name"));
                        }
                        mBootomSheet.openMarkupList();
                    }
                    else
                    {
                        isCreateNew = true;
                        mBootomSheet.openMarkupList();
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        }
    }

    /**
     * Passes the markup through the shared AppConstants.editMarkupData field, then uses the same
     * launch path as adding, with the edit flag set.
     */
    public void editMarkUp(MarkupListData editMarkUp)
    {
        AppConstants.editMarkupData = editMarkUp;
        isEdit = true;
        actionBtnAdd();
    }

    /**
     * Extracts the current document's annotations as an XFDF string; returns "" if extraction or
     * saving fails.
     */
    public String getXfdfmarkup(PDFViewCtrl pdfViewCtrl)
    {
        String xfdf = "";
        try
        {
            FDFDoc fdfDocument = pdfViewCtrl.getDoc().fdfExtract(1);
            xfdf = fdfDocument.saveAsXFDF();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return xfdf;
    }

    /**
     * These host callbacks return false or do nothing, turning off the fragment's file-close
     * snackbar, file-in-folder action, activity recreation and toolbar menu hooks.
     */
    @Override
    public boolean canShowFileCloseSnackbar()
    {
        return false;
    }

    @Override
    public boolean onToolbarCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        return false;
    }

    @Override
    public boolean onToolbarPrepareOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public void onJumpToSdCardFolder()
    {
    }

    @Override
    public void onTabPaused(@Nullable FileInfo currentFileInfo, boolean hasOtherUserFiles)
    {
    }

    /**
     * Each document loaded in a tab starts read-only. It is skipped if no tab fragment is
     * available yet.
     */
    @Override
    public void onTabDocumentLoaded(String tag)
    {
        // Set read-only to avoid editing by default
        ToolManager toolManager = getToolManager();
        if (toolManager != null)
        {
            toolManager.setReadOnly(true);
        }
    }

    private ToolManager getToolManager()
    {
        if (getPdfViewCtrlTabFragment() != null)
        {
            return getPdfViewCtrlTabFragment().getToolManager();
        }
        return null;
    }

    private PDFDoc getPdfDoc()
    {
        if (getPdfViewCtrlTabFragment() != null)
        {
            return getPdfViewCtrlTabFragment().getPdfDoc();
        }
        return null;
    }

    public PDFViewCtrl getPdfViewCtrl()
    {
        if (getPdfViewCtrlTabFragment() != null)
        {
            return getPdfViewCtrlTabFragment().getPDFViewCtrl();
        }
        return null;
    }

    /**
     * The getters below return null until the host fragment exists and has a current tab.
     */
    private PdfViewCtrlTabFragment2 getPdfViewCtrlTabFragment()
    {
        PdfViewCtrlTabFragment2 ctrlTabFragment = null;
        if (mPdfViewCtrlTabHostFragment != null)
        {
            ctrlTabFragment = mPdfViewCtrlTabHostFragment.getCurrentPdfViewCtrlFragment();
        }
        return ctrlTabFragment;
    }

    @Override
    public boolean onToolbarOptionsItemSelected(MenuItem menuItem)
    {
        return false;
    }

    @Override
    public void onTabChanged(String tag)
    {
    }

    @Override
    public void onLastTabClosed()
    {
    }

    @Override
    public void onTabHostShown()
    {
    }

    @Override
    public void onTabHostHidden()
    {
    }

    @Override
    public void onNavButtonPressed()
    {
    }

    @Override
    public boolean onOpenDocError()
    {
        return false;
    }

    @Override
    public boolean canShowFileInFolder()
    {
        return false;
    }

    @Override
    public boolean canRecreateActivity()
    {
        return false;
    }

    @Override
    public void onShowFileInFolder(String s, String s1, int i)
    {
    }

    @Override
    public void onStartSearchMode()
    {
    }

    @Override
    public void onExitSearchMode()
    {
    }

    /**
     * Reapplies the immersive flags every time focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI(this.getWindow());
    }

    public void hideBottombar()
    {
        hideSystemUI(this.getWindow());
    }

    /**
     * Static and window-based, so any screen can apply the same sticky immersive mode to its own
     * window.
     */
    public static void hideSystemUI(Window window)
    {
        // Sticky immersive mode: hide the status and navigation bars and keep
        // the layout stable while they are hidden or shown.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
