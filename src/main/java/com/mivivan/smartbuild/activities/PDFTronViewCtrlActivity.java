/*
 * Displays a project document in a PDFTron viewer and lets the user overlay saved markups, draw
 * new annotations and save them as XFDF through MarkupSaveController; a non-PDF file is converted
 * to a PDF first. onCreate wires the views, tool manager, annotation toolbar and bottom sheet in
 * that order, then loads the base file from mViewFilePath. Every markup view is rebuilt from that
 * base file: the selected markups, read from the shared AppConstants.markupList, are merged in
 * list order into a fresh PDFDoc and swapped in with showDoc. mEditCount, updated by the
 * annotation modification listener, decides whether the save button shows, which popup menu
 * appears and whether leaving asks for confirmation. Saving extracts XFDF from the displayed
 * document, and the controller's MarkupSaveListener callbacks drive the progress dialog and bottom
 * sheet.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.MarkupSaveController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.MarkupSaveListener;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.MarkupListData;
import com.mivivan.smartbuild.util.BottomSheet;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.pdftron.common.PDFNetException;
import com.pdftron.fdf.FDFDoc;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.Convert;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.config.ToolManagerBuilder;
import com.pdftron.pdf.controls.AnnotationToolbar;
import com.pdftron.pdf.controls.AnnotationToolbarButtonId;
import com.pdftron.pdf.tools.AnnotManager;
import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.tools.ToolManager.ToolMode;
import com.pdftron.sdf.SDFDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class PDFTronViewCtrlActivity extends AppCompatActivity implements View.OnClickListener, MarkupSaveListener {
    /**
     * Request code that ties the markup picker started in redirectOpenMarkup to its result in
     * onActivityResult.
     */
    private final static int REQUEST_CODE_OPEN_MARKUP = 101;
    private PDFViewCtrl mPdfViewCtrl;
    private Switch mViewSwitch;
    String mFileName = "";
    String mFilePath = "";
    /**
     * Path every reload opens: either the original PDF or the converted copy. Markups are always
     * merged onto a fresh document read from this file, so it has to stay free of saved
     * annotations.
     */
    String mViewFilePath = "";
    String mGeneratedFilePath = "";
    private TextView mtoolbarTitle;
    private ImageButton mBtnBack, mBtnOpenMarkup, mBtnSave, mEdit, mCreateAnnot;
    private AnnotationToolbar mAnnotationToolbar;
    RecyclerView mRecycler;
    TextView mNoData, mMarkupTitle;
    BottomSheetBehavior mBottomSheetBehavior;
    private PDFDoc mPdfDoc;
    private ToolManager mToolManager;
    /**
     * Running balance of annotation adds and modifications minus removals since the last reset. It
     * is zero after disableEdit, cancelFromTopMenuAction and a successful save.
     */
    private int mEditCount = 0;
    FloatingActionButton mBtnAddAnnot;
    ProgressDialog mDialog;
    /**
     * True only when update_viewer finds exactly one selected markup that is private and owned by
     * the current user. actionBtnAdd then keeps the merged document instead of reloading the bare
     * file.
     */
    boolean isEditMode = false;
    public boolean isCreateNew = false;
    private Document mDocument;
    /**
     * Names of the selected markups, kept in the same order as mSelectedItems and sent to the
     * markup picker as its current selection.
     */
    ArrayList<String> selectedList;
    /**
     * Markups currently merged into the view. Replaced by the shared AppConstants.markupList each
     * time the selection is refreshed.
     */
    ArrayList<MarkupListData> mSelectedItems;
    ProgressBar mProgressBar;
    BottomSheet mBootomSheet;
    private EditText popupEditName;
    MarkupSaveController mMarkupSaveController;
    String mFileExtension;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pdf_view_ctrl);

        // Views must be looked up before listeners are attached and before the tool manager is
        // built on mPdfViewCtrl.
        initializeViews();

        setClickListener();
        mDialog = new ProgressDialog(this, false);
        mSelectedItems = new ArrayList<>();
        selectedList = new ArrayList<>();
        if (getIntent().hasExtra(AppConstants.document)) {
            mDocument = (Document) getIntent().getSerializableExtra(AppConstants.document);
        }
        if (getIntent().getStringExtra(AppConstants.path) != null) {
            mFilePath = getIntent().getStringExtra(AppConstants.path);
        }

        // The tool manager has to exist before the toolbar setup, the annot manager and the
        // modification listener, because all three use it.
        setupToolManager();
        setupAnnotationToolbar();
        mBtnOpenMarkup.setVisibility(View.GONE);
        // The bottom sheet gets the views found above plus the document's uid and path, and
        // openMarkupList fills the markup list from them. mDocument is dereferenced here, so the
        // document extra is needed.
        mBootomSheet = new BottomSheet(this, mRecycler, mNoData, mMarkupTitle, mBottomSheetBehavior, mViewSwitch, mProgressBar, mDocument.getFileInfoUid(), mFilePath, null, null);
        mBootomSheet.openMarkupList();

        mMarkupSaveController = new MarkupSaveController(this, this, mDocument);
        // Title and converted file name both come from the document name minus its extension, so
        // "plan.dwg" becomes "plan".
        mFileName = FilenameUtils.removeExtension(UtilityFunctions.getDocumentName(mDocument));
        if(mDocument.getExtension()!=null){
            mFileExtension = "pdf";
        }else {
            mFileExtension = FilenameUtils.getExtension(mFilePath);
        }

        setTitle(mFileName, mtoolbarTitle);
        // Single continuous mode lays the pages out in one vertical scroll.
        mPdfViewCtrl.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE_CONT);

        // The toolbar was shown during setup but stays hidden until the user chooses to add or
        // edit annotations.
        mAnnotationToolbar.setVisibility(View.GONE);
        // The first argument is the current user's display name, falling back to the login name or
        // an empty string. The second is the fixed text "UserName". The sync callback does
        // nothing, so local changes are not forwarded anywhere from here.
        mToolManager.enableAnnotManager(getTitleName(), "UserName",
                new AnnotManager.AnnotationSyncingListener() {
                    @Override
                    public void onLocalChange(String xfdfCommand, String annotId, String uid) {
                    }
                });

        setModificationListener();

        try {
            // A document with an extension comes as its downloaded PDF copy and opens directly;
            // without one the file's own extension decides, and any type but "pdf" goes through the
            // conversion branch, which writes a PDF into the export directory so later reloads
            // from mViewFilePath open the converted file.
            if(mFileExtension.equalsIgnoreCase("pdf")){
                mViewFilePath = mFilePath;
                mPdfDoc = new PDFDoc(mViewFilePath);
            }else {
                // The converted copy goes to the app's external Pictures folder, for example
                // ".../Pictures/plan.pdf". A second conversion of a file with the same name
                // overwrites it.
                mGeneratedFilePath = getExportDirectory() + mFileName + ".pdf";
                mViewFilePath = mGeneratedFilePath;
                mPdfDoc = new PDFDoc();
                Convert.toPdf(mPdfDoc, mFilePath);
                // REMOVE_UNUSED drops unreferenced objects when the converted document is written.
                mPdfDoc.save(mGeneratedFilePath, SDFDoc.SaveMode.REMOVE_UNUSED, null);
                mPdfViewCtrl.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_HEIGHT);
            }

            mPdfViewCtrl.setDoc(mPdfDoc);
        } catch (Exception e) {
            // A failed open or conversion only shows a toast. The viewer is left without a
            // document.
            Toast.makeText(this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    public String getTitleName() {
        // Prefers the display name, then the login name, and returns "" when both are null. Each
        // check reads the user info from UserPreference again.
        return UserPreference.getInstance(this).getUserInfo().getDisplay_name() != null ? UserPreference.getInstance(this).getUserInfo().getDisplay_name() : UserPreference.getInstance(this).getUserInfo().getName() != null ? UserPreference.getInstance(this).getUserInfo().getName() : "";
    }


    protected void initializeViews() {

        mPdfViewCtrl = findViewById(R.id.pdfviewctrl);
        mAnnotationToolbar = findViewById(R.id.annotationToolbar);
        mtoolbarTitle = findViewById(R.id.toolbar_title);
        mBtnBack = findViewById(R.id.btn_toolbar_close);
        mCreateAnnot = findViewById(R.id.btn_ceate_annot);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnOpenMarkup = findViewById(R.id.file_open);
        mBtnAddAnnot = findViewById(R.id.floating_action_button);
        // Same view id as mCreateAnnot, so both fields point to the one button and mEdit receives
        // the click listener.
        mEdit = findViewById(R.id.btn_ceate_annot);
        mViewSwitch = findViewById(R.id.switch_view);
        mRecycler = findViewById(R.id.recycler_markup_list);
        mNoData = findViewById(R.id.noData_label);
        mMarkupTitle = findViewById(R.id.mm);
        // The behavior is taken from the bottom sheet container, and the BottomSheet helper and
        // onSuccessRetrievingData use it to expand or collapse the markup list.
        mBottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheetLayout));
        mProgressBar = findViewById(R.id.progressBar);

    }

    protected void setClickListener() {
        mBtnBack.setOnClickListener(this);
        mBtnOpenMarkup.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mBtnAddAnnot.setOnClickListener(this);
        mEdit.setOnClickListener(this);
    }

    protected void setModificationListener() {
        ToolManager.AnnotationModificationListener annotationModificationListener = new ToolManager.AnnotationModificationListener() {


            @Override
            public void annotationsCouldNotBeAdded(String reason) {


            }

            @Override
            public void onAnnotationsAdded(Map<Annot, Integer> annots) {
                // Every batch of added annotations counts as one edit, however many annotations it
                // holds, and any positive count reveals the save button.
                mEditCount = mEditCount + 1;
                if (mEditCount > 0) {
                    mBtnSave.setVisibility(View.VISIBLE);
                }

                // Tag each new annotation with the current user's id
                for (Annot annot : annots.keySet()
                ) {
                    try {
                        // Stores the current user's uid on each new annotation under "userUID". A
                        // failure is only logged, and that annotation stays untagged.
                        annot.setCustomData("userUID", UserPreference.getInstance(PDFTronViewCtrlActivity.this).getUserInfo().getUid());
                    } catch (PDFNetException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void onAnnotationsPreModify(Map<Annot, Integer> annots) {

            }

            @Override
            public void onAnnotationsModified(Map<Annot, Integer> annots, Bundle extra) {
                // A modification also counts as an edit, so moving an existing annotation makes
                // the save button appear.
                mEditCount = mEditCount + 1;
                if (mEditCount > 0) {
                    mBtnSave.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnnotationsPreRemove(Map<Annot, Integer> annots) {

            }

            @Override
            public void onAnnotationsRemoved(Map<Annot, Integer> annots) {
                // A removal undoes one counted edit. At exactly zero the save button is hidden.
                // Below zero, when removals outnumber counted additions, the first check hides it
                // and the second shows it again, so it ends up visible.
                mEditCount = mEditCount - 1;
                if (mEditCount <= 0) {
                    mBtnSave.setVisibility(View.GONE);
                }

                if (mEditCount < 0) {
                    mBtnSave.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnnotationsRemovedOnPage(int i) {

            }
        };
        mToolManager.addAnnotationModificationListener(annotationModificationListener);
    }


    public void setupAnnotationToolbar() {
        mAnnotationToolbar.setup(mToolManager);
        // The toolbar's close button is hidden, so leaving edit mode goes through the save popup's
        // cancel action instead.
        mAnnotationToolbar.hideButton(AnnotationToolbarButtonId.CLOSE);
        mAnnotationToolbar.show();
    }

    public void setupToolManager() {
        ToolManagerBuilder toolManagerBuilder = ToolManagerBuilder.from();
        mToolManager = toolManagerBuilder.build(this, mPdfViewCtrl);
    }

    public String getExportDirectory() {
        // Returns the app's external Pictures directory with a trailing separator, ready for a
        // file name to be appended.
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator;
    }

    /**
     * The new document is attached to the viewer and recorded before the old one is closed, so the
     * viewer never holds a closed document. If setDoc throws, mPdfDoc still points to the old
     * document.
     */
    private void showDoc(PDFDoc doc) throws PDFNetException {
        PDFDoc oldDoc = mPdfDoc;
        mPdfViewCtrl.setDoc(doc);
        mPdfDoc = doc;
        closeDoc(oldDoc);
    }

    private void closeDoc(PDFDoc doc) {
        // Skips null and the document currently shown, so closing after a swap, or from an error
        // path, never closes what the viewer is using. Close failures are only logged.
        if (doc != null && doc != mPdfDoc) {
            try {
                doc.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setTitle(String title, TextView textView) {
        // A null title is shown as an empty string.
        textView.setText(title == null ? "" : title);
    }

    public void redirectOpenMarkup(String id, String filePath, String type) {
        Intent intent = new Intent(this, OpenMarkupActivity.class);
        intent.putExtra(AppConstants.document_id, id);
        intent.putExtra(AppConstants.path, filePath);
        intent.putExtra(AppConstants.markup_message, type);
        // Passes the current selection names so the picker can start from what is already merged.
        intent.putStringArrayListExtra(AppConstants.selected_markup, selectedList);
        startActivityForResult(intent, REQUEST_CODE_OPEN_MARKUP);
    }

    public ArrayList<String> getSelectedList() {
        return selectedList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ceate_annot:

                // Only enables the annotation tool modes. The toolbar and save button are not
                // changed here.
                setDisable(false);

                break;

            case R.id.btn_save:
                openPopUpSaveMenu();
                break;

            case R.id.btn_toolbar_close:
                backAction();
                break;

            case R.id.file_open:
                // The markup picker button is hidden in onCreate, so this case runs only if
                // something makes it visible again.
                redirectOpenMarkup(mDocument.getFileInfoUid(), mFilePath, "");
                break;

            case R.id.floating_action_button:
                actionBtnAdd();
                break;
        }
    }

    public void backAction() {
        // With no counted edits the screen closes at once; otherwise a confirmation dialog asks
        // before unsaved annotations are dropped.
        if (mEditCount == 0) {
            finish();
        } else {
            openSaveAlertPopup("back");
        }
    }

    public void actionBtnAdd() {
        setDisable(false);
        mBtnSave.setVisibility(View.VISIBLE);
        // Stamper is disabled again right after setDisable(false) enabled it along with the other
        // modes.
        mToolManager.disableToolMode(new ToolMode[]{ToolMode.STAMPER});
        findViewById(R.id.bottomSheetLayout).setVisibility(View.GONE);
        mAnnotationToolbar.setVisibility(View.VISIBLE);
        if (!isEditMode) {
            try {
                // Outside edit mode the view is reloaded from the bare file, dropping any merged
                // markups, so the new markup holds only what the user draws now. Load failures are
                // ignored and the previous document stays shown.
                showDoc(new PDFDoc(mViewFilePath));
            } catch (Exception e) {

            }
            isCreateNew = true;
        }
        mBtnAddAnnot.setVisibility(View.GONE);
    }

    public void openPopUpSaveMenu() {
        PopupMenu pop = new PopupMenu(PDFTronViewCtrlActivity.this, mBtnSave);
        // Zero edits gives only a cancel menu. Edits plus exactly one selected markup give the
        // menu that can update that markup. Any other selection size gives the save-as-new menu.
        if(mEditCount==0){
            pop.getMenuInflater()
                    .inflate(R.menu.cancel_menu, pop.getMenu());
        }else {
            if(mSelectedItems!=null && mSelectedItems.size()==1){
                pop.getMenuInflater()
                        .inflate(R.menu.save_menu, pop.getMenu());
            }else {
                pop.getMenuInflater()
                        .inflate(R.menu.save_only_menu, pop.getMenu());
            }
        }


        pop.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_save) {
                    String xfdfCommand = getXfdfmarkup();
                    // Updates the first selected markup under its existing name, with the XFDF of
                    // everything in the displayed document.
                    String filename = mSelectedItems.get(0).getMarkUpName();
                    mMarkupSaveController.updateMarkupApi(xfdfCommand, filename, "");

                }
                if (item.getItemId() == R.id.action_only_save) {
                    // Asks for a name and saves the annotations as a new markup.
                    openPopupForEdit("", "save");

                }
                if (item.getItemId() == R.id.action_cancel) {

                    // mEditCount is the same value that picked the cancel menu above. It goes
                    // straight back to view mode when it is zero, and otherwise asks for
                    // confirmation first.
                    if (mEditCount==0) {
                        cancelFromTopMenuAction();
                    } else {
                        openSaveAlertPopup("menu_cancel");
                    }
                }
                return true;
            }
        });

        pop.show();
    }
    /**
     * Leaves annotation mode and reloads the view from the file. Any unsaved annotations are
     * discarded, because the previous document is replaced rather than edited.
     */
    public void cancelFromTopMenuAction(){
        findViewById(R.id.bottomSheetLayout).setVisibility(View.VISIBLE);
        mAnnotationToolbar.setVisibility(View.GONE);
        mBtnAddAnnot.setVisibility(View.VISIBLE);
        mBtnSave.setVisibility(View.GONE);
        setDisable(true);

        // When markups are selected they are merged again in list order onto a fresh copy of the
        // base file, as in update_viewer. The edit icon appears only for a single private markup
        // owned by the current user.
        if (mSelectedItems != null && mSelectedItems.size() > 0) {

            PDFDoc doc = null;
            try {
                doc = new PDFDoc(mViewFilePath);

                for (MarkupListData markupListData: mSelectedItems) {
                    FDFDoc fdfDoc = FDFDoc.createFromXFDF(markupListData.getMarkUp());
                    doc.fdfMerge(fdfDoc);
                }
                showDoc(doc);

                String userUid = UserPreference.getInstance(PDFTronViewCtrlActivity.this).getUserInfo().getUid();
                if (mSelectedItems.size() == 1 && !mSelectedItems.get(0).isPublic() && mSelectedItems.get(0).getUserUID().equalsIgnoreCase(userUid)) {
                    setEditIcon(R.drawable.ic_edit_white);
                } else {
                    setEditIcon(R.drawable.add_annotation);
                    mBtnAddAnnot.setVisibility(View.VISIBLE);
                }
                // disableEdit also shows the add button and hides the toolbar and save button
                // again, so the branch above only decides the icon.
                disableEdit();
                setDisable(true);

            } catch (Exception e) {
                // Closes the partly built document unless it already became the displayed one,
                // then reports a generic error.
                closeDoc(doc);
                Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                showDoc(new PDFDoc(mViewFilePath));
                disableEdit();
                setEditIcon(R.drawable.add_annotation);
            } catch (Exception e) {

            }

        }
        // The counter is cleared last, even when loading fails, so the next back press does not
        // ask for confirmation.
        mEditCount = 0;

    }

    public String getXfdfmarkup() {
        String markup = "";
        try {
            // Reads from the document currently in the viewer, so the XFDF covers the merged
            // markups as well as newly drawn annotations. Any failure yields an empty string.
            PDFDoc doc = mPdfViewCtrl.getDoc();
            FDFDoc fdfDoc = doc.fdfExtract(1);
            markup = fdfDoc.saveAsXFDF();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return markup;
    }

    public void openPopupForEdit(String name, String type) {
        LayoutInflater layoutInflater = LayoutInflater.from(PDFTronViewCtrlActivity.this);
        View popupInputDialogView = layoutInflater.inflate(R.layout.popup_edit_image_name, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PDFTronViewCtrlActivity.this);
        alertBuilder.setView(popupInputDialogView);
        popupEditName = popupInputDialogView.findViewById(R.id.et_imageName);
        TextView heading = popupInputDialogView.findViewById(R.id.heading);
        heading.setText(R.string.markup_title);
        popupEditName.setHint(R.string.markup_title);
        TextView submit = popupInputDialogView.findViewById(R.id.submit);
        TextView cancel = popupInputDialogView.findViewById(R.id.cancel);
        TextView textView = popupInputDialogView.findViewById(R.id.error_string);

        final AlertDialog alertD = alertBuilder.create();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows the error label and keeps the dialog open. The check uses
                // the untrimmed text, so a name of only spaces passes and is sent trimmed, as an
                // empty string.
                if (popupEditName.getText().toString().equalsIgnoreCase("")) {
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                    String xfdfCommand = getXfdfmarkup();
                    // Any type other than "update", in any letter case, creates a new markup
                    // instead of updating one.
                    if(type.equalsIgnoreCase("update")){
                        mMarkupSaveController.updateMarkupApi(xfdfCommand, popupEditName.getText().toString().trim(), "");
                    }else {
                        mMarkupSaveController.saveMarkupApi(xfdfCommand, popupEditName.getText().toString().trim());
                    }

                    alertD.cancel();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.cancel();
            }
        });
        alertD.show();
    }

    ArrayList<String> getSelectedMarkupNameList(ArrayList<MarkupListData> selectedMarkupList) {
        ArrayList<String> selectedIdsList = new ArrayList<>();
        // A null or empty input gives an empty list. Otherwise the names are kept in order,
        // duplicates included.
        if (selectedMarkupList != null && selectedMarkupList.size() > 0) {
            for (MarkupListData markupListData : selectedMarkupList) {
                selectedIdsList.add(markupListData.getMarkUpName());
            }
        }
        return selectedIdsList;
    }

    public void update_viewer() {
        // The selection is read from the shared static list that the markup list fills. The name
        // list is rebuilt from it so the two stay in step.
        mSelectedItems = AppConstants.markupList;
        selectedList = getSelectedMarkupNameList(mSelectedItems);

        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            PDFDoc doc = null;
            try {
                doc = new PDFDoc(mViewFilePath);

                for (MarkupListData markupListData: mSelectedItems) {
                    FDFDoc fdfDoc = FDFDoc.createFromXFDF(markupListData.getMarkUp());
                    doc.fdfMerge(fdfDoc);
                }

                showDoc(doc);
                String userUid = UserPreference.getInstance(PDFTronViewCtrlActivity.this).getUserInfo().getUid();
                // Edit mode needs exactly one markup that is private and whose owner uid matches
                // the current user, ignoring case. Public markups, other users' markups or several
                // selected markups show the add icon instead.
                if (mSelectedItems.size()==1 && !mSelectedItems.get(0).isPublic() && mSelectedItems.get(0).getUserUID().equalsIgnoreCase(userUid)) {
                    setEditIcon(R.drawable.ic_edit_white);
                    isEditMode = true;
                    disableEdit();
                } else {
                    isEditMode = false;
                    setEditIcon(R.drawable.add_annotation);
                }
                // disableEdit resets mEditCount, because merging markups through fdfMerge is not
                // meant to count as user edits.
                disableEdit();
                setDisable(true);

            } catch (Exception e) {
                // On failure the partly built document is closed, the view keeps its previous
                // document and the screen falls back to add mode.
                closeDoc(doc);
                isEditMode = false;
                setEditIcon(R.drawable.add_annotation);
                Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // With nothing selected the bare file is shown. Load failures are ignored
                // silently.
                showDoc(new PDFDoc(mViewFilePath));
                disableEdit();
                setEditIcon(R.drawable.add_annotation);
            } catch (Exception e) {

            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the markup picker that carries a result intent rebuilds
        // the view. The markups themselves come from AppConstants.markupList, not from the intent.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_OPEN_MARKUP) {
                if (data != null) {
                    mSelectedItems = AppConstants.markupList;
                    selectedList = getSelectedMarkupNameList(mSelectedItems);
                    if (mSelectedItems != null && mSelectedItems.size() > 0) {
                        PDFDoc doc = null;
                        try {
                            doc = new PDFDoc(mViewFilePath);

                            for (MarkupListData markupListData: mSelectedItems) {
                                FDFDoc fdfDoc = FDFDoc.createFromXFDF(markupListData.getMarkUp());
                                doc.fdfMerge(fdfDoc);
                            }

                            showDoc(doc);
                            // Here the edit icon is set for any non-empty selection without the
                            // ownership check done in update_viewer, and isEditMode is left
                            // unchanged.
                            setEditIcon(R.drawable.ic_edit_white);
                            disableEdit();
                        } catch (Exception e) {
                            closeDoc(doc);
                            Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            showDoc(new PDFDoc(mViewFilePath));
                            disableEdit();
                            setEditIcon(R.drawable.add_annotation);
                        } catch (Exception e) {

                        }

                    }
                }

            }

        }

    }

    public void setEditIcon(int icon) {
        // API 21 and later resolve the drawable against the activity theme; older versions use the
        // one-argument lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBtnAddAnnot.setImageDrawable(getResources().getDrawable(icon, getTheme()));
        } else {
            mBtnAddAnnot.setImageDrawable(getResources().getDrawable(icon));
        }
    }

    public void disableEdit() {
        // Returns to view mode: add button shown, toolbar and save button hidden, tools disabled
        // and the edit counter cleared.
        mBtnAddAnnot.setVisibility(View.VISIBLE);
        mAnnotationToolbar.setVisibility(View.GONE);
        mBtnSave.setVisibility(View.GONE);
        setDisable(true);
        mEditCount = 0;
    }

    public void setDisable(boolean isDisable) {
        ToolMode[] mMode = {ToolMode.ANNOT_EDIT, ToolMode.ANNOT_EDIT_LINE,
                ToolMode.ANNOT_EDIT_TEXT_MARKUP, ToolMode.ANNOT_EDIT_ADVANCED_SHAPE, ToolMode.ANNOT_EDIT_RECT_GROUP, ToolMode.FORM_FILL, ToolMode.RECT_LINK, ToolMode.INK_CREATE,
                ToolMode.FREE_HIGHLIGHTER, ToolMode.LINE_CREATE, ToolMode.ARROW_CREATE, ToolMode.RULER_CREATE, ToolMode.PERIMETER_MEASURE_CREATE,
                ToolMode.AREA_MEASURE_CREATE, ToolMode.RECT_AREA_MEASURE_CREATE, ToolMode.POLYLINE_CREATE, ToolMode.RECT_CREATE,
                ToolMode.OVAL_CREATE, ToolMode.SOUND_CREATE, ToolMode.FILE_ATTACHMENT_CREATE, ToolMode.POLYGON_CREATE, ToolMode.CLOUD_CREATE,
                ToolMode.TEXT_CREATE, ToolMode.CALLOUT_CREATE, ToolMode.TEXT_ANNOT_CREATE, ToolMode.TEXT_LINK_CREATE, ToolMode.FORM_CHECKBOX_CREATE,
                ToolMode.FORM_COMBO_BOX_CREATE, ToolMode.FORM_LIST_BOX_CREATE, ToolMode.FORM_SIGNATURE_CREATE, ToolMode.FORM_TEXT_FIELD_CREATE, ToolMode.FORM_RADIO_GROUP_CREATE, ToolMode.SIGNATURE,
                ToolMode.STAMPER, ToolMode.RUBBER_STAMPER, ToolMode.INK_ERASER, ToolMode.TEXT_HIGHLIGHT, ToolMode.TEXT_SQUIGGLY, ToolMode.TEXT_STRIKEOUT, ToolMode.TEXT_UNDERLINE, ToolMode.TEXT_REDACTION,
                ToolMode.RECT_REDACTION, ToolMode.FREE_TEXT_SPACING_CREATE, ToolMode.FREE_TEXT_DATE_CREATE};

        // The listed creation, editing, form and redaction modes are switched on or off as one
        // group. Modes that are not listed, such as PAN, are left untouched.
        if (isDisable) {
            mToolManager.disableToolMode(mMode);
        } else {
            mToolManager.enableToolMode(mMode);
        }
    }

    public void openSaveAlertPopup(String msg) {
        LayoutInflater layoutInflater = LayoutInflater.from(PDFTronViewCtrlActivity.this);
        View popupInputDialogView = layoutInflater.inflate(R.layout.popup_alert, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PDFTronViewCtrlActivity.this);
        alertBuilder.setView(popupInputDialogView);
        TextView submit = popupInputDialogView.findViewById(R.id.submit);
        TextView cancel = popupInputDialogView.findViewById(R.id.cancel);

        final AlertDialog alertD = alertBuilder.create();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming a back request closes the screen and drops unsaved edits. Any other
                // message dismisses the dialog and reverts to view mode through
                // cancelFromTopMenuAction.
                if (msg.equalsIgnoreCase("back")) {
                    finish();
                } else {
                    alertD.cancel();
                    cancelFromTopMenuAction();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.cancel();
            }
        });
        alertD.show();

    }

    @Override
    public void onCallStarted() {
        // Called by the save controller when a save or update request starts; the progress dialog
        // stays up until the success or error callback.
        mDialog.showDialog();

    }

    @Override
    public void onSuccessRetrievingData(String s, String update) {
        mDialog.dismissDialog();
        // After a successful save the markup sheet is shown again and expanded, and the edit
        // counter is cleared so leaving no longer asks for confirmation.
        findViewById(R.id.bottomSheetLayout).setVisibility(View.VISIBLE);
        mEditCount = 0;
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    @Override
    public void onErrorGettingData(String s, String error) {
        mDialog.dismissDialog();
        // The progress dialog is closed and the error text is shown in a snackbar on the root
        // view. The edit counter is kept, so the unsaved annotations can be saved again.
        UtilityFunctions.showErrorSnackBar(PDFTronViewCtrlActivity.this,mBtnBack.getRootView(),error);
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same confirmation path as the toolbar back button.
        backAction();
    }
}
