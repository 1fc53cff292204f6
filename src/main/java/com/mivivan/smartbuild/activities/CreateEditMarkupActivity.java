/*
 * Hosts a PDF viewer with an annotation toolbar so the user can mark up the file passed by path,
 * then sends the markup as XFDF to MarkupSaveController, either as a new markup or as an update of
 * the one held in AppConstants.editMarkupData. onCreate reads the intent extras, builds the viewer
 * fragment and registers this activity as its tab host listener; when the document loads,
 * onTabDocumentLoaded attaches the annotation listener and, in edit mode, merges the stored markup
 * into the document. The listener keeps mEditCount, which decides whether the save button shows
 * and whether leaving asks for confirmation. The controller's callbacks close the progress dialog
 * and, on success, finish with a result intent that carries the server response.
 */
package com.mivivan.smartbuild.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.MarkupSaveController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.MarkupSaveListener;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.pdftron.common.PDFNetException;
import com.pdftron.fdf.FDFDoc;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.config.ViewerBuilder2;
import com.pdftron.pdf.config.ViewerConfig;
import com.pdftron.pdf.controls.PdfViewCtrlTabFragment2;
import com.pdftron.pdf.controls.PdfViewCtrlTabHostFragment2;
import com.pdftron.pdf.model.FileInfo;
import com.pdftron.pdf.tools.AnnotManager;
import com.pdftron.pdf.tools.ToolManager;
import com.pdftron.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

public class CreateEditMarkupActivity extends AppCompatActivity implements View.OnClickListener,
        MarkupSaveListener, PdfViewCtrlTabHostFragment2.TabHostListener{
    /**
     * Custom-data key under which each newly added annotation records the current user's UID.
     */
    private static final String Review_Name = "userUID";
    public static final String NOTES_TOOLBAR_TAG = "notes_toolbar";
    /**
     * Local PDF path; it stays empty when the intent has no path extra, and is used both for the
     * viewer URI and for reopening the file in update_viewer.
     */
    String mFilePath="";

    private PdfViewCtrlTabHostFragment2 mPdfViewCtrlTabHostFragment;
    private Document mDocument;


    /**
     * Running count of annotation adds and modifications minus removals; at zero the save button
     * is hidden and back closes without asking. Example: add two annotations, then remove one, and
     * the count is 1, so save stays visible.
     */
    private int mEditCount=0;
    /**
     * isEdit comes from the "editMode" extra and picks update over create; isModificationDone
     * turns true only in onSuccessRetrievingData, which lets backAction finish with RESULT_OK.
     */
    private boolean isEdit=false,isModificationDone=false;

    private EditText popupEditName;
    ProgressDialog mDialog;
    String mDocName;

    /**
     * Body of the last successful save response, returned to the caller under "response_message".
     */
    private String mResponseMessage = "";

    /**
     * Set only by update_viewer, to the reopened document that holds the merged stored markup.
     */
    private PDFDoc mPdfDoc;
    MarkupSaveController mMarkupSaveController;

    /**
     * Registered in onTabDocumentLoaded and removed in onDestroy; it counts edits for the save
     * menu and tags new annotations with the user UID.
     */
    private ToolManager.AnnotationModificationListener mAnnotationModificationListener = new ToolManager.AnnotationModificationListener() {
        @Override
        public void onAnnotationsAdded(Map<Annot, Integer> annots) {
            // Each batch of additions counts as one edit, and the count is then positive, so the
            // menu is rebuilt and onToolbarPrepareOptionsMenu shows save.
            mEditCount++;
            if (mEditCount >0) {
                invalidateOptionsMenu();
            }
            // Every annotation in the batch is tagged; if tagging one throws, the error is logged
            // and the loop goes on to the rest.
            Iterator it = annots.keySet().iterator();
            while (it.hasNext()) {
                Annot annot = (Annot) it.next();
                try {
                    annot.setCustomData(Review_Name, UserPreference.getInstance(CreateEditMarkupActivity.this).getUserInfo().getUid());
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAnnotationsPreModify(Map<Annot, Integer> map) {

        }



        @Override
        public void onAnnotationsRemoved(Map<Annot, Integer> annots) {

            // A removal lowers the count, and when it falls to zero or below the menu is rebuilt;
            // onToolbarPrepareOptionsMenu hides save only when the count is exactly zero.
            mEditCount--;
            if (mEditCount <=0) {
                invalidateOptionsMenu();
            }
            if(mEditCount<0){
                invalidateOptionsMenu();
            }
        }

        @Override
        public void onAnnotationsRemovedOnPage(int i) {

        }

        @Override
        public void onAnnotationsModified(Map<Annot, Integer> annots, Bundle bundle) {
            // A modification counts as an edit just like an addition, so moving the same
            // annotation twice raises the count by two.
            mEditCount++;
            if (mEditCount >0) {
                invalidateOptionsMenu();
            }

        }


        @Override
        public void annotationsCouldNotBeAdded(String s) {

        }

        @Override
        public void onAnnotationsPreRemove(Map<Annot, Integer> map) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_edit_markup);
        // The document extra is optional; without it mDocName stays null and the controller is
        // built with a null document.
        if (getIntent().hasExtra(AppConstants.document))
            mDocument = (Document) getIntent().getSerializableExtra(AppConstants.document);
        if ((getIntent().getStringExtra(AppConstants.path)) != null) {
            mFilePath = getIntent().getStringExtra(AppConstants.path);
        }
        if(getIntent().hasExtra("editMode")){
            isEdit=getIntent().getExtras().getBoolean("editMode");
        }

        // The toolbar title prefers the document name and falls back to its file info name.
        if (mDocument != null && mDocument.getName() != null)
            mDocName = mDocument.getName();
        if(mDocName==null && mDocument != null && mDocument.getFileInfoName() != null){
            mDocName = mDocument.getFileInfoName();
        }
        // Created here because onCallStarted and both result callbacks use it.
        mDialog = new ProgressDialog(CreateEditMarkupActivity.this, false);

        // The path becomes a file URI for the viewer; when no path extra was given, this is the
        // URI of an empty path.
        Uri fileUri = Uri.fromFile(new File(mFilePath));
        ViewerConfig config = new ViewerConfig.Builder()
                .showBottomToolbar(false)
                .toolManagerBuilderStyleRes(R.style.AppTheme)
                .addToolbarBuilder(buildNotesToolbar())
                .toolbarTitle(mDocName)
                .build();


        // The controller reports progress and results back through this activity's
        // MarkupSaveListener methods.
        mMarkupSaveController = new MarkupSaveController(this, CreateEditMarkupActivity.this, mDocument);

        // The custom toolbar uses save_menu, whose action_save and action_cancel items are handled
        // in onToolbarOptionsItemSelected and whose save item is shown or hidden in
        // onToolbarPrepareOptionsMenu.
        mPdfViewCtrlTabHostFragment = ViewerBuilder2.withUri(fileUri)
                .usingCustomToolbar(new int[]{R.menu.save_menu})
                .usingNavIcon(R.drawable.ic_chevron_left)
                .usingConfig(config)
                .usingTheme(R.style.CustomAppTheme)
                .build(this);
        // This registration is what routes onTabDocumentLoaded and the toolbar callbacks to this
        // activity.
        mPdfViewCtrlTabHostFragment.addHostListener(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, mPdfViewCtrlTabHostFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onCallStarted() {
        // Shown when the controller starts a request and dismissed in both the success and the
        // error callback.
        mDialog.showDialog();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tool manager is looked up through the current tab, so it can be null here, in which
        // case there is nothing to unregister.
        ToolManager toolManager = getToolManager();
        if (toolManager != null) {
            toolManager.removeAnnotationModificationListener(mAnnotationModificationListener);
        }
        if (mPdfViewCtrlTabHostFragment != null) {
            mPdfViewCtrlTabHostFragment.removeHostListener(this);
        }
    }


    @Override
    public void onSuccessRetrievingData(String URL, String responseData) {
        // On success the edits count as saved, and backAction then discards the viewer's copy and
        // finishes with the response.
        mDialog.dismissDialog();
        mResponseMessage=responseData;
        isModificationDone=true;
        backAction();
    }

    @Override
    public void onErrorGettingData(String URL, String errorMessage) {
        mDialog.dismissDialog();
        // On error the screen stays open with mEditCount unchanged, so the user can press save
        // again.
        UtilityFunctions.showErrorSnackBar(this,getPdfViewCtrl().getRootView(),errorMessage);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean canShowFileCloseSnackbar() {
        return false;
    }

    @Override
    public void onShowFileInFolder(String folderPath, String filePath, int page) {

    }

    @Override
    public boolean canShowFileInFolder() {
        return false;
    }

    @Override
    public void onJumpToSdCardFolder() {

    }

    @Override
    public void onTabDocumentLoaded(String s) {
        ToolManager toolManager = getToolManager();

        if (toolManager != null) {
            // Turns on the annotation manager with getTitleName() and a fixed name string, and
            // with a sync listener that does nothing.
            toolManager.enableAnnotManager(getTitleName(), "UserName", new AnnotManager.AnnotationSyncingListener() {
                @Override
                public void onLocalChange(String s, String s1, String s2) {

                }
            });
            toolManager.addAnnotationModificationListener(mAnnotationModificationListener);
            // The stored markup is merged only once the tab's viewer exists, because update_viewer
            // swaps the document in that viewer.
            if(isEdit){
                update_viewer();
            }
        }
    }

    @Override
    public void onTabChanged(String s) {

    }

    @Override
    public void onTabPaused(FileInfo fileInfo, boolean b) {

    }


    @Override
    public void onTabHostHidden() {

    }

    @Override
    public void onTabHostShown() {

    }

    @Override
    public void onNavButtonPressed() {
        // The nav icon goes through onBackPressed, so it gets the same unsaved-changes check as
        // the back key.
        onBackPressed();
    }

    @Override
    public boolean onToolbarCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        return false;
    }

    @Override
    public boolean onToolbarPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu call; save is hidden only when the count is zero.
        MenuItem saveButton = menu.findItem(R.id.action_save);

        if (mEditCount==0) {
            saveButton.setVisible(false);
        }
        else {
            saveButton.setVisible(true);
        }
        return false;
    }

    @Override
    public boolean onToolbarOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_save) {
            // In edit mode the markup is updated at once under its stored name and UID with no
            // name prompt; otherwise the user is asked for a name first.
            if(mEditCount!=0){
                if(isEdit){
                    // Exports the current viewer's annotations as XFDF.
                    String xfdf_markup=getXfdfmarkup(mPdfViewCtrlTabHostFragment.getCurrentPdfViewCtrlFragment().getPDFViewCtrl());
                    String markupName=AppConstants.editMarkupData.getMarkUpName();
                    String id=AppConstants.editMarkupData.getMarkupUID();

                    mMarkupSaveController.updateMarkupApi(xfdf_markup,markupName,id);
                }
                else {
                    openPopupForSave("","save");
                }

            }else {
                Toast.makeText(this,"Please add some annotation",Toast.LENGTH_SHORT).show();
            }
        }
        if (menuItem.getItemId() == R.id.action_cancel) {

            // Cancel takes the same path as back, including the confirmation when edits are
            // unsaved.
            backAction();
        }
        return false;
    }

    @Override
    public boolean onOpenDocError() {
        return false;
    }

    @Override
    public void onLastTabClosed() {

    }

    @Override
    public boolean canRecreateActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the activity is finishing, so no second popup or second result is
        // produced.
        if (isFinishing()) {
            return;
        }

        backAction();
    }


    public void backAction(){
        try {
            // Discards the viewer's annotation changes when they have already been saved or the
            // count is zero, before the screen closes.
            if (isModificationDone || mEditCount == 0) {
                getPdfViewCtrl().revertAllChanges();
            }
        } catch (PDFNetException e) {
            e.printStackTrace();
        }
        // After a save the caller gets the response message, the edit flag and, in edit mode, the
        // stored markup name.
        if(isModificationDone){
            Intent in=new Intent();
            in.putExtra("response_message",mResponseMessage);
            in.putExtra("editmode",isEdit);
            if(isEdit){
                in.putExtra("markup_name",AppConstants.editMarkupData.getMarkUpName());
            }
            setResult(Activity.RESULT_OK,in);
            finish();
        }
        else {
            // With a nonzero count and nothing saved, the user must confirm before the screen
            // closes.
            if(mEditCount==0) {
                this.finish();
            }
            else {
                openSaveAlertPopup("back");
            }

        }
    }

    /**
     * The confirm button reverts all viewer changes and finishes without a result; the cancel
     * button only closes the dialog and leaves the edits in place.
     */
    public void openSaveAlertPopup(String data){

        View alertPopView = LayoutInflater.from(this)
                .inflate(R.layout.popup_alert, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(alertPopView);
        TextView submit_button = alertPopView.findViewById(R.id.submit);
        TextView cancel_button = alertPopView.findViewById(R.id.cancel);

        final AlertDialog alertD = alertBuilder.create();
        submit_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    getPdfViewCtrl().revertAllChanges();
                } catch (PDFNetException e) {
                    e.printStackTrace();
                }
                CreateEditMarkupActivity.this.finish();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertD.cancel();
            }
        });
        alertD.show();
    }

    /**
     * Extracts the document's annotations into an FDF document and writes them out as XFDF; on any
     * exception it returns the empty string, and callers send that string on as is.
     */
    public String getXfdfmarkup(PDFViewCtrl pdfViewCtrl_temp) {
        String xfdf = "";
        try {
            PDFDoc pdfDoc = pdfViewCtrl_temp.getDoc();
            FDFDoc fdfDoc = pdfDoc.fdfExtract(1);
            xfdf = fdfDoc.saveAsXFDF();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return xfdf;
    }

    /**
     * A blank or whitespace-only name shows the error text and keeps the dialog open. Otherwise
     * the trimmed name and the XFDF go to updateMarkupApi when type equals "update", ignoring
     * case, or to saveMarkupApi for any other type; the dialog then closes and onCallStarted shows
     * progress.
     */
    public void openPopupForSave(String data, final String type){

        View alertPopView = LayoutInflater.from(CreateEditMarkupActivity.this)
                .inflate(R.layout.popup_edit_image_name, null);

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setView(alertPopView);
        popupEditName = alertPopView.findViewById(R.id.et_imageName);
        TextView head=alertPopView.findViewById(R.id.heading);

        head.setText(R.string.markup_title);
        popupEditName.setHint(R.string.markup_title);

        TextView submit_button = alertPopView.findViewById(R.id.submit);
        TextView cancel_button = alertPopView.findViewById(R.id.cancel);
        final TextView errorString=alertPopView.findViewById(R.id.error_string);

        final AlertDialog alertD = alertBuilder.create();
        submit_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(popupEditName.getText().toString().trim().equalsIgnoreCase("")) {
                    errorString.setVisibility(View.VISIBLE);
                }
                else {
                    errorString.setVisibility(View.GONE);
                    String xfdfmarkup = getXfdfmarkup(mPdfViewCtrlTabHostFragment.getCurrentPdfViewCtrlFragment().getPDFViewCtrl());
                    if(type.equalsIgnoreCase("update")){
                        String id=AppConstants.editMarkupData.getMarkupUID();
                        mMarkupSaveController.updateMarkupApi(xfdfmarkup,popupEditName.getText().toString().trim(),id);
                    }
                    else {
                        mMarkupSaveController.saveMarkupApi(xfdfmarkup, popupEditName.getText().toString().trim());
                    }
                    alertD.cancel();
                }
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertD.cancel();
            }
        });
        alertD.show();
    }

    public void update_viewer(){
        try {
            // Opens a fresh PDFDoc from the same path, merges the saved XFDF into it and swaps it
            // into the viewer. On any exception the error is reported and the screen closes, so
            // the stored markup is not overwritten.
            mPdfDoc = new PDFDoc(mFilePath);
            FDFDoc fdfDoc = FDFDoc.createFromXFDF(AppConstants.editMarkupData.getMarkUp());
            mPdfDoc.fdfMerge(fdfDoc);
            mPdfViewCtrlTabHostFragment.getCurrentPdfViewCtrlFragment().getPDFViewCtrl().setDoc(mPdfDoc);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,R.string.error_message_generic,Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Returns the user's display name, or else the name, or else an empty string.
     */
    public String getTitleName(){
        String titleName="";
        if(UserPreference.getInstance(this).getUserInfo().getDisplay_name()!=null){
            titleName = UserPreference.getInstance(this).getUserInfo().getDisplay_name();
        }
        else if(UserPreference.getInstance(this).getUserInfo().getName()!=null){
            titleName = UserPreference.getInstance(this).getUserInfo().getName();
        }
        return titleName;
    }

    /**
     * Builds the annotation toolbar with the tool buttons in the fixed order given by their
     * numbers 1 to 22; undo and redo are added as sticky buttons.
     */
    private AnnotationToolbarBuilder buildNotesToolbar() {
        return AnnotationToolbarBuilder.withTag(NOTES_TOOLBAR_TAG)
                .setToolbarName("")
                .addToolButton(ToolbarButtonType.PAN, 1)
                .addToolButton(ToolbarButtonType.TEXT_HIGHLIGHT, 2)
                .addToolButton(ToolbarButtonType.TEXT_UNDERLINE, 3)
                .addToolButton(ToolbarButtonType.TEXT_STRIKEOUT, 4)
                .addToolButton(ToolbarButtonType.TEXT_SQUIGGLY, 5)
                .addToolButton(ToolbarButtonType.STICKY_NOTE, 6)
                .addToolButton(ToolbarButtonType.INK, 7)
                .addToolButton(ToolbarButtonType.SQUARE, 8)
                .addToolButton(ToolbarButtonType.CIRCLE, 9)
                .addToolButton(ToolbarButtonType.POLYGON, 10)
                .addToolButton(ToolbarButtonType.POLY_CLOUD, 11)
                .addToolButton(ToolbarButtonType.LINE, 12)
                .addToolButton(ToolbarButtonType.POLYLINE, 13)
                .addToolButton(ToolbarButtonType.ARROW, 14)
                .addToolButton(ToolbarButtonType.SIGNATURE, 15)
                .addToolButton(ToolbarButtonType.STAMP, 16)
                .addToolButton(ToolbarButtonType.IMAGE, 17)
                .addToolButton(ToolbarButtonType.ATTACHMENT, 18)
                .addToolButton(ToolbarButtonType.FREE_TEXT, 19)
                .addToolButton(ToolbarButtonType.MULTI_SELECT, 20)
                .addToolStickyButton(ToolbarButtonType.UNDO, 21)
                .addToolStickyButton(ToolbarButtonType.REDO, 22);
    }


    /**
     * Returns null when there is no host fragment; each helper below queries the current tab again
     * on every call, so after a tab change they reflect the new tab.
     */
    private PdfViewCtrlTabFragment2 getPdfViewCtrlTabFragment() {
        if (mPdfViewCtrlTabHostFragment != null) {
            return mPdfViewCtrlTabHostFragment.getCurrentPdfViewCtrlFragment();
        }
        return null;
    }

    private PDFViewCtrl getPdfViewCtrl() {
        if (getPdfViewCtrlTabFragment() != null) {
            return getPdfViewCtrlTabFragment().getPDFViewCtrl();
        }
        return null;
    }

    /**
     * Reads the document from the current tab fragment, or returns null when there is none.
     */
    private PDFDoc getPdfDoc() {
        if (getPdfViewCtrlTabFragment() != null) {
            return getPdfViewCtrlTabFragment().getPdfDoc();
        }
        return null;
    }

    /**
     * Used by onTabDocumentLoaded and onDestroy to add and remove the annotation listener on the
     * same tab's tool manager.
     */
    private ToolManager getToolManager() {
        if (getPdfViewCtrlTabFragment() != null) {
            return getPdfViewCtrlTabFragment().getToolManager();
        }
        return null;
    }

    @Override
    public void onStartSearchMode() {

    }

    @Override
    public void onExitSearchMode() {

    }
}
