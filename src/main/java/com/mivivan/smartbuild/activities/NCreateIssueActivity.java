/*
 * Builds and submits a new RFI or General issue from a form screen. onCreate wires the views,
 * reads the issue type and an optional work package from the intent, then either reuses the
 * metadata and user list held by AddItemActivity or fetches them before initValues fills the
 * dropdown popups and default values. Child screens report work packages, components, files,
 * hyperlinks, assignees and the owner through onActivityResult, and each result rebuilds a JSON
 * fragment string kept in a field. saveIssue checks the form, copies field values into the Issue
 * and joins the issue request with those fragments into one batch array. After the batch succeeds,
 * queued photos go through FileUploadService and are attached to the created issue by its uid.
 */
package com.mivivan.smartbuild.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.fragments.NewWorkPackageOverViewFragment;
import com.mivivan.smartbuild.interaction.TypeSelectListener;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.OptionItemIssueType;
import com.mivivan.smartbuild.model.PhotoEntity;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.rest.FileUploadService;
import com.mivivan.smartbuild.util.DropDownListAdapter;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NCreateIssueActivity extends AppCompatActivity implements View.OnClickListener, FileUploadService.OnFileUploadServiceListener, TypeSelectListener {
    /**
     * Request codes that onActivityResult matches. A result carrying any other code falls through
     * to the branches that recognise uploaded photos and documents by their extras, so those two
     * result kinds need no code of their own here.
     */
    private static final int REQUEST_CODE_ATTACH_ITEM = 101;
    private static final int REQUEST_CODE_ADD_ASSIGNEE = 102;
    private static final int REQUEST_CODE_ADD_OWNER = 103;
    private static final int REQUEST_CODE_ADD_HYPERLINK = 104;
    TextInputLayout mTypeLayout, mSubTypeLayout, mStatusLayout, mDisciplineLayout, mPriorityLayout, mDescriptionLayout;
    TextInputEditText mType, mSubType, mPriority, mDiscipline, mStartDate, mDueDate, mSubject, mStatus, mDescription;
    TextInputEditText mIssueOwner;
    ProgressDialog mDialog;
    /**
     * Type options for each issue kind, parsed from AppConstants.referenceDataSet; each type may
     * carry sub-type items, which onSelectDropdown moves into the sub-type popup.
     */
    List<OptionItem> mListRfiType;
    List<OptionItem> mListGeneralType;
    String mLblAssignee;
    String mLblAddWP;
    String mLblAddCom;
    String mLblAddFiles;
    String mLblAddHyperlinks;
    public PopupWindow mPopupIssueType, mPopUpSubType, mPopupIssuePriority, mPopupIssueDiscipline, mPopUpStatus;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView tvToolbarTitle;
    private TextView tvLblDescription;
    private TextView mBtnSubmit;
    private TextView mBtnCancel;
    private Issue issue;
    private WorkPackage workPackage;
    private TextView mBtnAddWp;
    private TextView mBtnAddComponent;
    private TextView mBtnAddFiles;
    private TextView mBtnAddAssignees;
    /**
     * Documents chosen for attachment. Each document result is appended with addAll and the list
     * is never cleared, so its size is the running document count and the whole list is turned
     * into the document fragment again each time.
     */
    ArrayList<Document> addedDocFile;
    /**
     * Photos stay local until the issue exists. They are uploaded after the batch call returns,
     * because attaching them needs the new issue's uid.
     */
    private ArrayList<PhotoEntity> associatedImagesWithIssue;
    private String issueType = null;
    /**
     * file_count is always image_count + doc_count; it drives the number shown on the files
     * button.
     */
    private int doc_count, image_count, file_count;//for showing count of docs,files on + file icon
    /**
     * Issue metadata JSON with "classification_tree" and "property_sets" members; it is taken from
     * AddItemActivity or fetched by getIssuesMeta, and initValues and updateIssueObject both read
     * it.
     */
    public JsonObject issuesMeta;
    /**
     * The five request fields below each hold zero or more JSON objects joined by commas, with no
     * enclosing brackets. saveIssue splices each one after the issue request, and an empty string
     * means that part is left out of the batch.
     */
    private String addWorkPackagesJsonrequestBody = "";
    private String addTaggedItemJsonrequestBody = "";
    private String addAssigneeJsonRequest = "";
    private String addDocumentJsonRequest = "";
    private String addHyperlinkJsonRequest = "";
    /**
     * Assignees returned by the assignee screen; null until that screen returns, which
     * generateIssueRoutingRequest treats as an empty list.
     */
    private ArrayList<IssueRoutingObject> mListAssignees ;
    private int assigneeCount = 0;
    private ProgressBar progressBar;
    public ArrayList<UserInfo> usersList;
    /**
     * User id of the issue owner; onCreate sets it to the current user and the owner screen can
     * replace it.
     */
    private String selected_issue_owner;
    private ArrayList<IssueAssignee> issueAssignees;
    public String propertySetId;
    /**
     * Uid of the classification_tree child whose id matches issueType; stays "" when no child
     * matches, and is then sent as the classification as it is.
     */
    private String issueClassificationUid = "";

    private int mYear, mMonth, mDay;
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    private TextView mSubjectLength, mDescriptionLength;
    private TextView mBtnAddHyperlink;
    ArrayList<HyperLink> mListHyperlink;

    /**
     * associatedItemList is whatever the attachment screen last returned;
     * previousAssociatedItemList holds the prior result so onItemAttached can tell whether the
     * chosen work packages changed.
     */
    ArrayList<EditableIssueItem> previousAssociatedItemList;
    ArrayList<EditableIssueItem> associatedItemList;

    /**
     * Launches the form and finishes the calling activity, so going back skips the caller. The
     * work package is optional and travels as a Serializable extra; onCreate pre-links it to the
     * new issue.
     */
    public static void startActivity(AppCompatActivity activity, String issueType, String communicationType, WorkPackage wp) {
        Intent intent = new Intent(activity, NCreateIssueActivity.class);
        intent.putExtra("ISSUE_TYPE", issueType);
        if (wp != null)
            intent.putExtra("workPackage", (Serializable) wp);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Must run after initView because it writes to the button views. Every counter starts at
     * "(0)"; onCreate later overwrites the work package label with "(1)" when a work package was
     * passed in.
     */
    public void setStringsForBtnLabels() {
        mLblAssignee = getResources().getString(R.string.btn_assignees);
        mLblAddWP = getResources().getString(R.string.title_task);
        mLblAddCom = getResources().getString(R.string.components);
        mLblAddFiles = getResources().getString(R.string.issue_files_add);
        mLblAddHyperlinks = getResources().getString(R.string.title_hyperlink);
        mBtnAddWp.setText(mLblAddWP + " (0)");
        mBtnAddComponent.setText(mLblAddCom + " (0)");
        mBtnAddFiles.setText(mLblAddFiles + " (0)");
        mBtnAddAssignees.setText(mLblAssignee + " (0)");
        mBtnAddHyperlink.setText(mLblAddHyperlinks + " (0)");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_n_create_issue);
        initView();

        initOnClickListner();
        setStringsForBtnLabels();

        // Shared static values from AddItemActivity. When issuesMeta is null the screen fetches it
        // further down; usersList may also be null and is then fetched inside getIssuesMeta.
        issuesMeta = AddItemActivity.issuesMeta;
        usersList = AddItemActivity.usersList;

        mListHyperlink = new ArrayList<>();

        issue = new Issue();
        // The caller must supply ISSUE_TYPE. It is trimmed here, and every later check compares it
        // case-insensitively with "RFI", so any other value is handled as a General issue.
        issueType = getIntent().getStringExtra("ISSUE_TYPE").trim();
        if (getIntent().hasExtra("workPackage")) {
            workPackage = (WorkPackage) getIntent().getSerializableExtra("workPackage");
        } else {
            workPackage = null;
        }

        // A work package passed in is seeded as a "WorkPackages" entry and its batch fragment is
        // built right away, so the issue is linked to it even if the user never opens the work
        // package picker.
        if (workPackage != null) {
            if (associatedItemList==null)
                associatedItemList = new ArrayList<>();
            // previousAssociatedItemList stays null here, so the first return from the attachment
            // screen never counts as a change of work packages and does not clear components.
            EditableIssueItem editableIssueItem = new EditableIssueItem(workPackage.getTraversed(),workPackage.getSelf(),workPackage.getUid(),true,false,"WorkPackages",false);
            associatedItemList.add(editableIssueItem);
            addWorkPackagesJsonrequestBody = getWorkPackageAddRequestObject(associatedItemList);
            mBtnAddWp.setText(mLblAddWP + " (1)");
        }

        addedDocFile =  new ArrayList<Document>();
        // set owned by current user
        selected_issue_owner = UserPreference.getInstance(this).getUserId();

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);

        file_count = image_count = doc_count = 0;
        // Only the title changes here; the RFI hint and type list are chosen in initValues once
        // metadata is present.
        if(issueType.equalsIgnoreCase("RFI"))
            tvToolbarTitle.setText(getString(R.string.rfi));
        else
            tvToolbarTitle.setText(getString(R.string.general));


        // Live length counter for the subject. It only displays the current length; typing "Leak"
        // shows "4/200". The text is re-read from the field, so the CharSequence argument is not
        // used.
        mSubject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String subject = mSubject.getText().toString();
                int sub_length = 0;
                if(subject!=null && !subject.isEmpty()){
                    sub_length = subject.length();
                }
                String sub_update = sub_length+"/200";
                mSubjectLength.setText(sub_update);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same counter for the description, shown against 1000; an empty field shows "0/1000".
        mDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String desc = mDescription.getText().toString();
                int desc_length = 0;
                if(desc!=null && !desc.isEmpty()){
                    desc_length = desc.length();
                }
                String desc_update = desc_length+"/1000";
                mDescriptionLength.setText(desc_update);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With no cached metadata, getIssuesMeta loads it (and the user list if needed) and then
        // calls initValues. Until that happens every popup field is null, and onClick ignores taps
        // on the dropdown fields.
        if (issuesMeta == null) {
            getIssuesMeta();
        } else {
            // Takes the root property set as a first value; initValues then replaces it with the
            // set of the classification child that matches issueType.
            this.propertySetId = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();
            initValues();
        }
    }

    /**
     * Requires issuesMeta to be loaded. If several classification children match issueType, the
     * last one wins for both the uid and the property set.
     */
    public void initValues() {

        for (JsonElement element : issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children")) {
            JsonObject jobj = (JsonObject) element;
            if (jobj.get("id").getAsString().equalsIgnoreCase(issueType.trim())) {
                issueClassificationUid = jobj.get("uid").getAsString();
                propertySetId = jobj.get("property_set").getAsString();
            }
        }

        // RFI issues relabel the description field as a question, and saveIssue stores it with
        // setQuestion. Type lists come from the reference data set, not from issuesMeta, and are
        // sorted before display.
        if(issueType.equalsIgnoreCase("RFI")){
            mDescriptionLayout.setHint(getResources().getString(R.string.question));
            mListRfiType = getTypeSubTypeData("RFI", AppConstants.referenceDataSet);
            mPopupIssueType = popupList(UtilityFunctions.sortOptions(mListRfiType), mType,null,"issue_type");
        }
        else{
            mListGeneralType = getTypeSubTypeData("General", AppConstants.referenceDataSet);
            mPopupIssueType = popupList(UtilityFunctions.sortOptions(mListGeneralType), mType,null,"issue_type");
        }
        // The sub-type popup starts with no rows and is filled by onSelectDropdown when a type is
        // picked. Its list type is "", so picking a sub-type does not trigger that reset again.
        mPopUpSubType = popupList(new ArrayList<>(),mSubType,null,"");
        mPopupIssueType.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        mPopUpSubType.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));


        // Priority preselects the option whose id matches "Low" ignoring case, and status the one
        // matching "open". When no option matches, getIssuepropertySetItemsId returns a new empty
        // OptionItem. Unlike the other lists, the status options are not sorted.
        mPopupIssuePriority = popupList(UtilityFunctions.sortOptions(getSpinnerData("priority")), mPriority, getIssuepropertySetItemsId("priority","Low"),"");
        mPopupIssuePriority.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        mPopupIssueDiscipline = popupList(UtilityFunctions.sortOptions(getTypeData("discipline", AppConstants.referenceDataSet)), mDiscipline, null,"");
        mPopupIssueDiscipline.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));

        mPopUpStatus = popupList(getSpinnerData("status"), mStatus, getIssuepropertySetItemsId("status","open"),"");

        // The start date defaults to today in yyyy-MM-dd form, the same pattern openDatePicker
        // parses and saveIssue extends with a time.
        mStartDate.setText(UtilityFunctions.getCurrentDatewithFormat(DATE_RANGE_FORMAT_PATTERN));
        mIssueOwner.setText(UtilityFunctions.getDisplayName(UserPreference.getInstance(this).getUserInfo()));

        // Builds the routing fragment now, so the owner routing goes into the batch even if the
        // assignee screen is never opened. mListAssignees is still null here, so only the owner
        // entry is produced.
        addAssigneeJsonRequest = "";
        addAssigneeJsonRequest = generateIssueRoutingRequest(selected_issue_owner,mListAssignees);
    }

    /**
     * Relies on the popup being built by popupList, so its content is a ListView backed by a
     * DropDownListAdapter. It returns whatever the adapter reports as selected, which can be null
     * when nothing was picked; the discipline and status lookups in saveIssue check for that.
     */
    public OptionItem getDrpdownSelectedValue(PopupWindow type) {
        ListView lv = (ListView) type.getContentView();
        DropDownListAdapter adapter = (DropDownListAdapter) lv.getAdapter();
        OptionItem selected = adapter.getSelectedItem();
        return selected;
    }

    /**
     * Must run first in onCreate, since the listeners, button labels and watchers all use these
     * views. The ProgressDialog is created here and shown during the batch call.
     */
    public void initView() {
        mType = findViewById(R.id.type);
        mTypeLayout = findViewById(R.id.outlinedTextFieldType);
        mSubType = findViewById(R.id.sub_type);
        mSubTypeLayout = findViewById(R.id.outlinedTextFieldSubType);

        mStatus = findViewById(R.id.status);
        mStatusLayout = findViewById(R.id.outlinedTextFieldStatus);
        mPriority = findViewById(R.id.priority);
        mPriorityLayout = findViewById(R.id.outlinedTextFieldPriority);
        mDiscipline = findViewById(R.id.discipline);
        mDisciplineLayout = findViewById(R.id.outlinedTextFielddiscipline);
        mStartDate = findViewById(R.id.start_date);
        mDueDate = findViewById(R.id.dueDate);
        mIssueOwner = findViewById(R.id.issueOwner);
        mSubject = findViewById(R.id.subject);
        mDescription = findViewById(R.id.description);
        mDescriptionLayout = findViewById(R.id.outlinedTextFieldDescription);
        mBtnAddWp = findViewById(R.id.btn_add_workpackages);
        mBtnAddComponent = findViewById(R.id.btn_add_components);
        mBtnAddFiles = findViewById(R.id.btn_add_files);
        mBtnAddAssignees = findViewById(R.id.btn_assign);
        mBtnSubmit = findViewById(R.id.add);
        mBtnCancel = findViewById(R.id.cancel);
        mSubjectLength = findViewById(R.id.subject_length);
        mDescriptionLength = findViewById(R.id.desacription_length);

        progressBar = findViewById(R.id.progressBar);

        mBtnAddHyperlink = findViewById(R.id.btn_add_hyperlink);

        mDialog = new ProgressDialog(this, false);
    }

    public void initOnClickListner() {
        mType.setOnClickListener(this);
        mSubType.setOnClickListener(this);
        mPriority.setOnClickListener(this);
        mDiscipline.setOnClickListener(this);
        mStartDate.setOnClickListener(this);
        mDueDate.setOnClickListener(this);
        mIssueOwner.setOnClickListener(this);
        mBtnAddHyperlink.setOnClickListener(this);
        mBtnAddWp.setOnClickListener(this);
        mBtnAddComponent.setOnClickListener(this);
        mBtnAddFiles.setOnClickListener(this);
        mBtnAddAssignees.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
    }

    /**
     * The adapter receives the target field, the popup and this activity as TypeSelectListener, so
     * choosing a row can fill the field, close the popup and report back through onSelectDropdown.
     * The fixed width of 800 is replaced with the layout width in onClick before each showing.
     */
    public PopupWindow popupList(List<OptionItem> customerData, TextInputEditText spinnerPopupViewText, OptionItem defaultSelectedItem, String listType) {
        PopupWindow popupWindow = new PopupWindow(this);
        // the drop down list is a list view
        ListView listViewSort = new ListView(this);
        listViewSort.setAdapter(new DropDownListAdapter(this, customerData, spinnerPopupViewText, popupWindow, defaultSelectedItem, listType,this));

        // some other visual settings for popup window
        popupWindow.setFocusable(true);
        popupWindow.setWidth(800);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(listViewSort);
        return popupWindow;
    }

    /**
     * Sets the window's soft input mode to hidden instead of dismissing the keyboard through
     * InputMethodManager.
     */
    private void hidekeyBoard() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    @Override
    public void onClick(View view) {
        // One handler for every wired view, dispatched by id. Popups are built only in initValues,
        // so the null checks make dropdown taps do nothing while metadata is still loading.
        switch (view.getId()) {
            case R.id.type:
                hidekeyBoard();
                if (mPopupIssueType == null) break;
                mPopupIssueType.setWidth(mTypeLayout.getWidth());
                mPopupIssueType.showAsDropDown(view, 0, 0);
                break;
            case R.id.sub_type:
                if (mPopUpSubType == null) break;
                mPopUpSubType.setWidth(mSubTypeLayout.getWidth());
                mPopUpSubType.showAsDropDown(view, 0, 0);
                break;
            case R.id.priority:
                hidekeyBoard();
                if (mPopupIssuePriority == null) break;
                mPopupIssuePriority.setWidth(mPriorityLayout.getWidth());
                mPopupIssuePriority.showAsDropDown(view, 0, 0);
                break;
            case R.id.discipline:
                hidekeyBoard();
                if (mPopupIssueDiscipline == null) break;
                mPopupIssueDiscipline.setWidth(mDisciplineLayout.getWidth());
                mPopupIssueDiscipline.showAsDropDown(view, 0, 0);
                break;
            case R.id.start_date:
                hidekeyBoard();
                openDatePicker((TextInputEditText) view);
                break;
            case R.id.dueDate:
                hidekeyBoard();
                openDatePicker((TextInputEditText) view);
                break;
            case R.id.issueOwner:
                hidekeyBoard();
                // The chosen owner id comes back under REQUEST_CODE_ADD_OWNER; the current owner
                // and the user list are passed so the picker can show them.
                AddIssueOwnerActivity.startActivityForResult(this, issueAssignees, this.selected_issue_owner, this.usersList, REQUEST_CODE_ADD_OWNER);
                break;
            case R.id.add:
                hidekeyBoard();
                saveIssue();
                break;
            case R.id.cancel:
                hidekeyBoard();
                openSaveAlertPopup();
                break;
            case R.id.btn_add_hyperlink:
                // Hands over the current list so earlier links can be edited; the returned list
                // replaces mListHyperlink as a whole.
                HyperLinkListActivity.startActivityForResult(this, mListHyperlink, null, "create",REQUEST_CODE_ADD_HYPERLINK);
                break;
            case R.id.btn_add_workpackages:
                // The attachment screen gets the whole associated list, both work packages and
                // components, and returns it updated with an "attachmentType" extra that
                // onItemAttached uses to pick which part to recount.
                IssueAttachmentActivity.startActivityForResult(this,true,issue.getUid(),"WorkPackages",this.associatedItemList,false,REQUEST_CODE_ATTACH_ITEM);
                break;
            case R.id.btn_add_components:
                // Components can be picked only after at least one work package entry is flagged
                // as added; otherwise an error snackbar is shown.
                if(getCountOfAddedWP(associatedItemList)>0)
                    IssueAttachmentActivity.startActivityForResult(this,true,issue.getUid(),"Model Elements",this.associatedItemList,false,REQUEST_CODE_ATTACH_ITEM);
                else{
                    UtilityFunctions.showErrorSnackBar(getApplicationContext(), appBarLayout.getRootView(), getString(R.string.add_component_error));
                }
                break;
            case R.id.btn_add_files:
                // The result is recognised in onActivityResult by its "uploadedFilePath" or
                // "documentsToBeAttached" extra, not by a request code.
                AddDocumentItemActivity.startActivityForResult(this, issue);
                hidekeyBoard();
                break;
            case R.id.btn_assign:
                hidekeyBoard();
                // The subject is copied into the Issue before the assignee screen opens, because
                // that screen receives the Issue object itself.
                issue.setSubject(!mSubject.getText().toString().trim().isEmpty() ? mSubject.getText().toString().trim() : "");
                NIssueAssignedActivity.startActivityForResult(this, this.issue, mListAssignees, null, this.usersList,"create", REQUEST_CODE_ADD_ASSIGNEE);
                break;
            case R.id.btn_toolbar_close:
                hidekeyBoard();
                openSaveAlertPopup();
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is reported: blank subject, blank type, blank
     * due date, then an error still set on the due date. openDatePicker sets that last error when
     * the start date moves past the due date. Sub-type, discipline and description are optional.
     */
    private void saveIssue() {
        if (mSubject.getText().toString().trim().isEmpty()) {
            mSubject.setError(getString(R.string.subject_blank_alert_prompt));
            mSubject.requestFocus();
        } else if (mType.getText().toString().trim().isEmpty()) {
            mType.setError(getString(R.string.issue_spinner_blank_error_prompt));
        } else if (mDueDate.getText().toString().trim().isEmpty()) {
            mDueDate.setError(getString(R.string.issue_spinner_blank_error_prompt));
        }  else if (mDueDate.getError() != null) {
            mDueDate.requestFocus();
        }
        else {

            // create issue object
            issue.setSubject(!mSubject.getText().toString().trim().isEmpty() ? mSubject.getText().toString().trim() : "");
            // RFI text goes to the question property and General text to the description; an empty
            // field is sent as "".
            if(issueType.equalsIgnoreCase("RFI"))
                issue.setQuestion(!mDescription.getText().toString().trim().isEmpty() ? mDescription.getText().toString().trim() : "");
            else
                issue.setDescription(!mDescription.getText().toString().trim().isEmpty() ? mDescription.getText().toString().trim() : "");
            if (issueType.equalsIgnoreCase("RFI")) {
                // The type field was checked as non-empty, so the type popup is expected to hold a
                // selection. The sub-type is read only when its field shows text, since its list
                // can be a single blank row.
                issue.setRfi_type(getDrpdownSelectedValue(mPopupIssueType).getUid());
                if(!mSubType.getText().toString().trim().isEmpty())
                    issue.setRfi_subtype(getDrpdownSelectedValue(mPopUpSubType).getUid());
            }
            else {
                issue.setGeneral_type(getDrpdownSelectedValue(mPopupIssueType).getUid());
                if(!mSubType.getText().toString().trim().isEmpty())
                    issue.setGeneral_subtype(getDrpdownSelectedValue(mPopUpSubType).getUid());
            }

            issue.setClassification(this.issueClassificationUid);
            issue.setOwnedByUser(selected_issue_owner);
            // Discipline and status fall back to "" when the adapter reports no selection.
            // Priority is read without that check and depends on the preselected option from
            // initValues.
            issue.setDiscipline(getDrpdownSelectedValue(mPopupIssueDiscipline)!=null?getDrpdownSelectedValue(mPopupIssueDiscipline).getUid():"");
            issue.setPriority(getDrpdownSelectedValue(mPopupIssuePriority).getUid());
            issue.setStatus(getDrpdownSelectedValue(mPopUpStatus)!=null?getDrpdownSelectedValue(mPopUpStatus).getUid():"");

            // Dates are sent as the chosen day plus the fixed suffix "T00:00:00.000Z"; an empty
            // start date is sent as "".
            issue.setStartDate(!mStartDate.getText().toString().trim().isEmpty() ? mStartDate.getText().toString().trim() + "T00:00:00.000Z" : "");
            issue.setDueDate(!mDueDate.getText().toString().trim().isEmpty() ? mDueDate.getText().toString().trim() + "T00:00:00.000Z" : "");

            issue.setIssuedByUser(UserPreference.getInstance(this).getUserId());
            String methodType = "", api="";

            // The batch is sent only if work packages, components or an owner are present. If all
            // three are empty, saveIssue returns without sending anything or showing a message.
            if (!addWorkPackagesJsonrequestBody.isEmpty()
                    ||  !addTaggedItemJsonrequestBody.isEmpty()
                    ||  !selected_issue_owner.equalsIgnoreCase("")) {
                methodType = "POST";
                api = "/tenant/projects/" + AppConstants.projectId + "/issues";
                // POST creates the issue; PUT is used instead when the Issue already carries a
                // uid.
                if (issue.getUid()!=null && !issue.getUid().isEmpty()) {
                    methodType = "PUT";
                    api = "/tenant/projects/" + AppConstants.projectId + "/issues/"+issue.getUid();
                }
                // The issue request comes first with id "issueObj", because every later entry
                // addresses the new issue through the "{{issueObj.body.links.self}}" placeholder.
                // Fragments then follow in a fixed order: work packages, hyperlinks, components,
                // routings, documents. Empty fragments add nothing, and concat closes the array in
                // both branches, so a form with one work package and only the owner gives three
                // entries.
                String issueCeateJsonBody = "[{\"path\":\"" + api + "\",\"method\":\"" + methodType + "\",\"id\":\"issueObj\",\"body\":" + new Gson().toJson(issue).toString() + "}" + (addWorkPackagesJsonrequestBody.isEmpty() ? "" : "," + addWorkPackagesJsonrequestBody + "") + (addHyperlinkJsonRequest.isEmpty() ? "" : "," + addHyperlinkJsonRequest + "") + (addTaggedItemJsonrequestBody.isEmpty() ? "" : "," + addTaggedItemJsonrequestBody + "") + (addAssigneeJsonRequest.isEmpty() ? "" : "," + addAssigneeJsonRequest + "") + (addDocumentJsonRequest.isEmpty() ? "" : "," + addDocumentJsonRequest + "").concat("]");
                postIssueDataToServerWithBatch(issueCeateJsonBody);
            }
        }
    }

    /**
     * The batch string is parsed into a JsonArray before sending, so a malformed fragment fails
     * here, before any request is made. Admin users send the admin role id, others the active role
     * id; the last argument is passed as given to callBatchWithIgnoreActions.
     */
    private void postIssueDataToServerWithBatch(String issueCeateJsonBody) {
        mDialog.showDialog();
        JsonArray arr = (JsonArray) new JsonParser().parse(issueCeateJsonBody);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        String activeRoleId = AppConstants.roleAdmin ? AppConstants.adminActiveID : AppConstants.activeRoleId;
        apiInterface.callBatchWithIgnoreActions(UserPreference.getInstance(this).getUserId(), activeRoleId, arr,"{PlanItemDatesRollUp}").enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.body() != null) {
                    // The first element of the response holds the issue result. It is used
                    // directly when it has "links", otherwise its "body" member is taken.
                    // updateIssueObject then stores the new issue, including its uid.
                    JsonObject issueObj = response.body().get(0).getAsJsonObject().has("links") ? response.body().get(0).getAsJsonObject() : response.body().get(0).getAsJsonObject().getAsJsonObject("body");
                    updateIssueObject(issueObj);

                    //code to add multiple images to server
                    if (associatedImagesWithIssue != null) {
                        for (PhotoEntity photoEntity : associatedImagesWithIssue) {
                            FileUploadService fileUploadService = new FileUploadService(NCreateIssueActivity.this, NCreateIssueActivity.this, null, DrawOnBitmapActivity.IMAGE_DESCRIPTION, AppConstants.tenantID, AppConstants.projectId, null);
                            fileUploadService.moveFileToVault(AppConstants.tenantID, AppConstants.projectId, photoEntity.getPath(), photoEntity);
                        }
                    }

                    UtilityFunctions.showSuccessSnackBar(NCreateIssueActivity.this, (View) appBarLayout.getParent(), getResources().getString(R.string.save_success_prompt));
                    //on some delay
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (workPackage!=null && NewWorkPackageOverViewFragment.updatetHandler != null)
                                NewWorkPackageOverViewFragment.updatetHandler.obtainMessage().sendToTarget();
                            mDialog.dismissDialog();
                            finish();
                        }
                    }, 2000);

                } else {
                    // A response with no body leaves the form open with its data intact, so the
                    // user can submit again.
                    mDialog.dismissDialog();
                    UtilityFunctions.showErrorSnackBar(NCreateIssueActivity.this, appBarLayout.getRootView(), getString(R.string.issue_create_error));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismissDialog();
                UtilityFunctions.showErrorSnackBar(NCreateIssueActivity.this, appBarLayout.getRootView(), t.toString());
            }
        });
    }

    /**
     * Looks in the current property set for the named property and returns its option whose id
     * matches selectedId ignoring case, e.g. ("priority", "Low"). It returns a new empty
     * OptionItem when the property is missing or no option matches. propertySetId must be
     * non-null.
     */
    public OptionItem getIssuepropertySetItemsId(String propertydisplayName, String selectedId) {

        List<OptionItem> items = null;

        OptionItem optionItem = new OptionItem();
        if (!propertySetId.isEmpty() && issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has(propertydisplayName)) {

            JsonArray statusOptions = issuesMeta.getAsJsonObject("property_sets")
                    .getAsJsonObject(propertySetId)
                    .getAsJsonObject(propertydisplayName)
                    .getAsJsonArray("options");
            Type listType = new TypeToken<List<OptionItem>>() {
            }.getType();
            items = new Gson().fromJson(statusOptions.toString(), listType);

            for(OptionItem item : items){
                if(item.getId().equalsIgnoreCase(selectedId)){
                    return item;
                }
            }
        }
        return  optionItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled child screen leaves every list, count and
        // fragment as it was.
        if (resultCode == Activity.RESULT_OK) {
             if (requestCode == REQUEST_CODE_ATTACH_ITEM) {
                 if (data!= null) {
                     String attachmentType = data.hasExtra("attachmentType") ? data.getStringExtra("attachmentType"): null;
                     ArrayList<EditableIssueItem> associatedItemList;
                     associatedItemList = data.hasExtra("associatedItemList")? data.<EditableIssueItem>getParcelableArrayListExtra("associatedItemList"): null;

                     onItemAttached(attachmentType,associatedItemList);
                 }
            } else if (requestCode == REQUEST_CODE_ADD_ASSIGNEE) {
                if (data != null) {
                    // The assignee fragment and count are rebuilt from scratch. The call after the
                    // bundle check runs in every case, so the fragment always matches
                    // mListAssignees plus the owner, even when the bundle is missing and the old
                    // list is kept.
                    addAssigneeJsonRequest = "";
                    assigneeCount = 0;
                    Bundle bundle = data.getBundleExtra("BUNDLE");
                    if (bundle != null) {
                        ArrayList<IssueRoutingObject> addeddAssignedIdList = (ArrayList<IssueRoutingObject>) bundle.getSerializable("selected_assignee");
                        mListAssignees = addeddAssignedIdList;
                        if (addeddAssignedIdList.size() > 0) {
                            mBtnAddAssignees.setText(mLblAssignee + " (" + addeddAssignedIdList.size() + ")");
                            assigneeCount = addeddAssignedIdList.size();
                            addAssigneeJsonRequest = generateIssueRoutingRequest(this.selected_issue_owner,mListAssignees);
                        } else {
                            mBtnAddAssignees.setText(mLblAssignee + " (0)");
                        }
                    }
                    addAssigneeJsonRequest = generateIssueRoutingRequest(this.selected_issue_owner,mListAssignees);
                }
            } else if (requestCode == REQUEST_CODE_ADD_HYPERLINK) {
                if (data != null) {
                    // A missing list leaves the current hyperlinks alone; otherwise the returned
                    // list replaces them and the fragment and label are rebuilt from it.
                    ArrayList<HyperLink> addedHyperLinkList = data.getParcelableArrayListExtra("hyperlinks");
                    if (addedHyperLinkList != null) {
                        mListHyperlink = data.getParcelableArrayListExtra("hyperlinks");
                        addHyperlinkJsonRequest = getHyperlinkJsonRequest(mListHyperlink);
                        mBtnAddHyperlink.setText(mLblAddHyperlinks + " (" + mListHyperlink.size() + ")");
                    }
                }
            } else if (requestCode == REQUEST_CODE_ADD_OWNER) {
                if (data != null) {
                    // The owner id is stored even when it is "", but the routing fragment and the
                    // shown name are refreshed only for a non-empty id. The name comes from
                    // usersList and is "" when the id is not found there.
                    String owner = data.getStringExtra("selected_owner");
                    this.selected_issue_owner = owner;
                    if (!owner.equalsIgnoreCase("")) {
                        addAssigneeJsonRequest = "";
                        addAssigneeJsonRequest = generateIssueRoutingRequest(this.selected_issue_owner,mListAssignees);
                        mIssueOwner.setText(getOwnerName(this.selected_issue_owner,usersList));
                    }
                }

            } else if (data != null && data.hasExtra("uploadedFilePath")) {
                String uploadedFilePath = data.getStringExtra("uploadedFilePath");
                String imageDescription = data.getStringExtra("imageDesc");

                PhotoEntity photoEntity = new PhotoEntity();
                photoEntity.setName(imageDescription);
                photoEntity.setPath(uploadedFilePath);

                if (associatedImagesWithIssue == null) {
                    associatedImagesWithIssue = new ArrayList<PhotoEntity>();
                }
                image_count = image_count + 1;
                file_count = image_count + doc_count;
                if (file_count > 0) {
                    mBtnAddFiles.setText(mLblAddFiles + " (" + file_count + ")");
                } else
                    mBtnAddFiles.setText(mLblAddFiles + " (0)");
                associatedImagesWithIssue.add(photoEntity);
            } else if (data != null && data.hasExtra("documentsToBeAttached")) {

                // Returned documents are appended to the earlier ones, and the fragment is built
                // from the full list. addAll keeps duplicates, so a document returned twice is
                // listed twice.
                ArrayList<Document> linkedDocumentsToBeAttached = (ArrayList<Document>) data.getSerializableExtra("documentsToBeAttached");
                addedDocFile.addAll(linkedDocumentsToBeAttached);
                addDocumentJsonRequest = getDocumentAddRequestObject(this.addedDocFile);
                doc_count = addedDocFile.size();
                file_count = image_count + doc_count;
                if (file_count > 0)
                    mBtnAddFiles.setText(mLblAddFiles + " (" + file_count + ")");
                else
                    mBtnAddFiles.setText(mLblAddFiles + " (0)");
            }
        }
    }

    /**
     * Marks every "Model Elements" entry as deleted and not added. That removes it from the
     * component count in onItemAttached and from getTaggedItemAddRequestObject, which emits only
     * added entries.
     */
    public void removeTaggedItemFromAssociatedList() {
        if (associatedItemList!=null && associatedItemList.size()>0) {
            for (int i = 0; i < associatedItemList.size(); i++) {
                if (associatedItemList.get(i).getTypeOfItem().equalsIgnoreCase("Model Elements")) {
                    associatedItemList.get(i).setDeleted(true);
                    associatedItemList.get(i).setAdded(false);
                }
            }
        }
    }

    /**
     * Replaces associatedItemList with the returned list, then recounts only the kind named by
     * attachmentType. An entry counts if it is added or not deleted: with A added, B neither added
     * nor deleted and C deleted but not added, the count is 2.
     */
    public void onItemAttached(String attachmentType,ArrayList<EditableIssueItem> editableIssueItemList) {

        associatedItemList = editableIssueItemList;
        int count = 0;
        if (attachmentType.equals("WorkPackages")) {
            // When the chosen work package uids differ from the previous result, the component
            // fragment, flags and label are cleared, because components are chosen under the
            // selected work packages. On the first return the previous list is null and nothing is
            // cleared.
            if (changeInWPSelection(associatedItemList,previousAssociatedItemList)) {
                addTaggedItemJsonrequestBody = "";
                removeTaggedItemFromAssociatedList();
                mBtnAddComponent.setText(mLblAddCom + " (0)");
            }

            for (EditableIssueItem item: associatedItemList){
                if (item.getTypeOfItem().equals(attachmentType)) {
                    if (item.isAdded() || !item.isDeleted()) {
                        count = count + 1;
                    }
                }
            }

            if(count>0){
                mBtnAddWp.setText(mLblAddWP + " (" + count + ")");
            }
            else {
                mBtnAddWp.setText(mLblAddWP + " (0)");
            }

            addWorkPackagesJsonrequestBody = getWorkPackageAddRequestObject(associatedItemList);

        } else if (attachmentType.equals("Model Elements")) {

            for (EditableIssueItem item: associatedItemList){
                if (item.getTypeOfItem().equals(attachmentType)) {
                    if (item.isAdded() || !item.isDeleted()) {
                        count = count + 1;
                    }
                }
            }

            if(count>0){
                mBtnAddComponent.setText(mLblAddCom + " (" + count + ")");
            }
            else {
                mBtnAddComponent.setText(mLblAddCom + " (0)");
            }

            addTaggedItemJsonrequestBody = getTaggedItemAddRequestObject(associatedItemList);
        }
        // The same list reference is kept as the baseline for the next comparison in
        // changeInWPSelection.
        previousAssociatedItemList = associatedItemList;
    }

    /**
     * Attaches one vault photo to an issue, sending a fixed "jpeg" extension and a fixed size of
     * 1000 with the given name and path. A successful reply needs no further action; a reply with
     * no body shows its status code and message in a toast.
     */
    private void attachPhotoToIssue(String issueUid, String photoName, String photoPath) {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        JsonObject docAttachObject = new JsonObject();
        docAttachObject.addProperty("extension", "jpeg");
        docAttachObject.addProperty("name", photoName);
        docAttachObject.addProperty("path", photoPath);
        docAttachObject.addProperty("size", 1000);

        Call<JsonObject> call = apiService.attachImageToIssue(AppConstants.projectId, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, issueUid, docAttachObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {
                    response.errorBody();
                } else {
                    Toast.makeText(NCreateIssueActivity.this, response.code() + " " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(NCreateIssueActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                Log.e("retro fail", t.toString());

            }
        });
    }


    /**
     * onSuccess is the only FileUploadService callback here that acts; progress, temp-path,
     * deletion, error and init events are left empty.
     */
    @Override
    public void onUploadProgress(int progress) {

    }

    /**
     * Called for each photo moved into the vault; the issue uid comes from updateIssueObject,
     * which ran before the uploads began.
     */
    @Override
    public void onSuccess(String path, String name) {

        String photoname, photopath;
        photoname = name;
        photopath = path;
        attachPhotoToIssue(this.issue.getUid(), photoname, photopath);
    }

    @Override
    public void uploadSuccessToTempPath(String path) {

    }

    @Override
    public void onSuccessTempFileDeletion(String path, int statusCode) {

    }

    @Override
    public void onError(String errorMessage, int errorCode) {
    }

    @Override
    public void onInit() {

    }

    /**
     * Only "WorkPackages" entries flagged both updated and added produce a request; updated
     * entries that are not added append "". Each path is the placeholder "$planitems" link
     * followed by the traversed path with "/project/" and quotes removed, using the entry's own
     * HTTP method. The final replace swaps "associatedworkpackages" for "planitems" anywhere in
     * the text.
     */
    public String getWorkPackageAddRequestObject(ArrayList<EditableIssueItem> allAssociatedItemList) {
        StringBuilder addWFJsonBody = new StringBuilder();

        String json, method;
        if (allAssociatedItemList!=null && allAssociatedItemList.size()>0) {
            for (EditableIssueItem item: allAssociatedItemList) {
                if (item.getTypeOfItem().equals("WorkPackages")) {
                    if (item.isUpdated()) {
                        if (item.isAdded()) {
                            if (!addWFJsonBody.toString().isEmpty()) {
                                addWFJsonBody.append(",");
                            }
                            json = "{\"path\":\"{{issueObj.body.links.self}}/$planitems" + item.getTraversed().replace("/project/", "").replace("\"", "") + "\",\"method\":\"" + item.getHttpMethodType() + "\",\"id\":\"issue_planitems\"}";
                        } else {
                            json = "";
                        }
                        addWFJsonBody.append(json);
                    }
                }
            }
        }
        return addWFJsonBody.toString().replace("associatedworkpackages", "planitems");
    }

    /**
     * One POST per link to the new issue's hyperlinks, with the link serialised by Gson as the
     * body; a null or empty list gives "".
     */
    public String getHyperlinkJsonRequest(ArrayList<HyperLink> mListHyperlink) {
        Gson gson = new Gson();
        String json;
        StringBuilder addWHJsonBody = new StringBuilder();

        if (mListHyperlink != null && mListHyperlink.size() > 0) {

            for (HyperLink link : mListHyperlink) {
                String requestBody = gson.toJson(link).toString();
                json = "{\"path\":\"{{issueObj.body.links.self}}/hyperlinks\",\"method\":\"POST\",\"body\":" + requestBody + "}";
                if (!addWHJsonBody.toString().isEmpty()) {
                    addWHJsonBody.append(",");
                }
                addWHJsonBody.append(json);
            }
        }
        return addWHJsonBody.toString();
    }

    /**
     * Loads metadata when none was cached. On success it stores the metadata and the root property
     * set, then calls initValues directly if the user list is known, or after
     * getUsersListOfProject otherwise. A reply with no body does nothing, and a failure shows a
     * no-network snackbar.
     */
    void getIssuesMeta() {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> call = apiService.getIssuesMeta(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    issuesMeta = response.body();
                    propertySetId = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();
                    // Expects the root property set to contain a "status" property with an
                    // "options" array; a missing member makes the JSON accessors fail at this
                    // point.
                    JsonArray statusOptions = issuesMeta.getAsJsonObject("property_sets")
                            .getAsJsonObject(propertySetId)
                            .getAsJsonObject("status")
                            .getAsJsonArray("options");
                    String[] strings = new String[statusOptions.size()];
                    for (int index = 0; index < statusOptions.size(); index++) {
                        strings[index] = statusOptions.get(index).getAsJsonObject().get("name").getAsString();
                    }
                    if (usersList != null) {
                        initValues();
                    } else {
                        getUsersListOfProject();
                    }
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UtilityFunctions.showErrorSnackBar(getApplicationContext(), appBarLayout.getRootView(), getString(R.string.error_no_network));
            }
        });
    }

    /**
     * Asks for users whose roles relate to the current project, via the filter string. Each reply
     * element's "object" member is turned into a UserInfo, existing entries are cleared first, and
     * initValues runs once the list is filled.
     */
    public void getUsersListOfProject() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String filter = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";
        Call<List<JsonObject>> call = apiService.getListOfUsersofProject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, AppConstants.projectId, filter);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    if (usersList == null) {
                        usersList = new ArrayList<UserInfo>();
                    } else {
                        usersList.clear();
                    }
                    for (JsonObject object : response.body()) {
                        JsonElement obj = object.get("object");
                        UserInfo info = new Gson().fromJson(obj, UserInfo.class);
                        usersList.add(info);
                    }
                    initValues();
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("retro fail", t.toString());
                UtilityFunctions.showErrorSnackBar(getApplicationContext(), appBarLayout.getRootView(), getString(R.string.error_no_network));
            }
        });
    }

    /**
     * Picks a relations key from subKeyName: "RFI" uses rfitypes with id "RFI", "discipline" uses
     * disciplines with a blank id, and any other value uses generaltypes with id "General". Every
     * item's id is overwritten with that value, and no sub-types are read. Null input or a missing
     * key gives an empty list.
     */
    public List<OptionItem> getTypeData( String subKeyName,String referenceDataSet) {
        String key_name, displayName = "";

        if (referenceDataSet == null || subKeyName == null)
            return new ArrayList<OptionItem>();

        if (subKeyName.equalsIgnoreCase("RFI")) {
            displayName = "RFI";
            key_name = "rfitypes";
        } else {
            displayName = "General";
            key_name = "generaltypes";
        }
        if(subKeyName.equalsIgnoreCase("discipline")){
            key_name = "disciplines";
            displayName = "";
        }
        Gson gson = new Gson();
        List<OptionItem> spinnerItems = new ArrayList<OptionItem>();
        JsonElement jsonElement = gson.fromJson(referenceDataSet, JsonElement.class);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        OptionItem item;
        if (jsonObject.getAsJsonObject("relations").has(key_name)) {
            JsonObject typeObjs = jsonObject.getAsJsonObject("relations").getAsJsonObject(key_name);
            //to add the types
            if (typeObjs.has("objects")) {
                for (JsonElement jsonEle : typeObjs.getAsJsonArray("objects")) {
                    item = gson.fromJson(jsonEle.getAsJsonObject().get("object").getAsJsonObject(), OptionItem.class);
                    item.setId(displayName);
                    spinnerItems.add(item);
                }
            }
        }
        return spinnerItems;
    }

    /**
     * Same key choice as getTypeData, and in addition each type's "relations.subtypes.objects"
     * entries become its sub-items, which onSelectDropdown later loads into the sub-type popup.
     * Every type element must have a "relations" object, even when it has no subtypes.
     */
    public List<OptionItem> getTypeSubTypeData( String subKeyName,String referenceDataSet) {
        String key_name, displayName = "";

        if (referenceDataSet == null || subKeyName == null)
            return new ArrayList<OptionItem>();

        if (subKeyName.equalsIgnoreCase("RFI")) {
            displayName = "RFI";
            key_name = "rfitypes";
        } else {
            displayName = "General";
            key_name = "generaltypes";
        }
        if(subKeyName.equalsIgnoreCase("discipline")){
            key_name = "disciplines";
            displayName = "";
        }
        Gson gson = new Gson();
        ArrayList<OptionItem> spinnerItems = new ArrayList<OptionItem>();
        JsonElement jsonElement = gson.fromJson(referenceDataSet, JsonElement.class);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        OptionItem item;
        if (jsonObject.getAsJsonObject("relations").has(key_name)) {
            JsonObject typeObjs = jsonObject.getAsJsonObject("relations").getAsJsonObject(key_name);
            //to add the types
            if (typeObjs.has("objects")) {
                for (JsonElement jsonEle : typeObjs.getAsJsonArray("objects")) {
                    item = gson.fromJson(jsonEle.getAsJsonObject().get("object").getAsJsonObject(), OptionItem.class);
                    item.setId(displayName);

                    // Sub-type items keep their own ids; only the parent type's id is overwritten
                    // with displayName.
                    if (jsonEle.getAsJsonObject().get("relations").getAsJsonObject().has("subtypes")) {
                        ArrayList<OptionItem> subItems = new ArrayList<OptionItem>();
                        for (JsonElement subEle : jsonEle.getAsJsonObject().get("relations").getAsJsonObject().getAsJsonObject("subtypes").getAsJsonArray("objects")) {
                            OptionItem subtypeItem = gson.fromJson(subEle.getAsJsonObject().get("object").getAsJsonObject(), OptionItem.class);
                            subItems.add(subtypeItem);
                        }
                        item.setSubItems(subItems);
                    }
                    spinnerItems.add(item);
                }
            }
        }
        return spinnerItems;
    }

    /**
     * When no property set is known, the one held by IssuesListFragment is used.
     * "classification_tree" returns the children as OptionItemIssueType items, "rfi_type" reads
     * the first RFI classification whose property set has it, and any other name is read from the
     * current set. It returns null when the property is not found and an empty list when metadata
     * is missing.
     */
    public List<OptionItem> getSpinnerData(String subKeyName) {
        if(this.propertySetId == null || this.propertySetId.isEmpty())
            this.propertySetId = IssuesListFragment.propertySetId;
        List<OptionItem> items = null;
        if (issuesMeta != null) {
            if (subKeyName.equals("classification_tree")) {
                JsonArray classifications = issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children");
                Type listType = new TypeToken<List<OptionItemIssueType>>() {
                }.getType();
                items = new Gson().fromJson(classifications.toString(), listType);
            } else if (subKeyName.equals("rfi_type")) {
                Type listType;
                for (JsonElement element : issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children")) {
                    JsonObject jobj = (JsonObject) element;
                    if (jobj.get("display_key_name").getAsString().equalsIgnoreCase("RFI")) {
                        String p_set = jobj.get("property_set").getAsString();
                        if (issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(p_set).has(subKeyName)) {
                            JsonArray statusOptions = issuesMeta.getAsJsonObject("property_sets")
                                    .getAsJsonObject(p_set)
                                    .getAsJsonObject(subKeyName)
                                    .getAsJsonArray("options");
                            listType = new TypeToken<List<OptionItem>>() {
                            }.getType();
                            items = new Gson().fromJson(statusOptions.toString(), listType);
                            return items;
                        }
                    }
                }
            } else {//for status , priority
                if (issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(this.propertySetId).has(subKeyName)) {
                    JsonArray statusOptions = issuesMeta.getAsJsonObject("property_sets")
                            .getAsJsonObject(this.propertySetId)
                            .getAsJsonObject(subKeyName)
                            .getAsJsonArray("options");
                    Type listType = new TypeToken<List<OptionItem>>() {
                    }.getType();
                    items = new Gson().fromJson(statusOptions.toString(), listType);
                }
            }
        } else {
            items = new ArrayList<OptionItem>();
        }
        return items;
    }

    /**
     * Works only when an owner id and a non-empty list are given; otherwise it returns an empty
     * list. The matching entry is flagged as owner and any other owner flag is cleared, changing
     * the given objects in place. The returned list is new but holds those same objects.
     */
    public ArrayList<IssueRoutingObject> mergeRoutingList(String issueOwnerId, ArrayList<IssueRoutingObject> listWithoutOwner){
        ArrayList<IssueRoutingObject> mergedList = new ArrayList<IssueRoutingObject>();
        if (issueOwnerId != null && !issueOwnerId.equals("") && listWithoutOwner!=null && listWithoutOwner.size()>0) {
            for (IssueRoutingObject routingObj : listWithoutOwner){
                if(routingObj.getRecipient_uid().equalsIgnoreCase(issueOwnerId)){
                    routingObj.setIs_owner(true);
                } else if (Boolean.TRUE.equals(routingObj.getIs_owner())) {
                    routingObj.setIs_owner(false);
                }
                mergedList.add(routingObj);
            }
        }
        return mergedList;
    }

    /**
     * Matches recipient uids against the owner id ignoring case; false for a blank owner or an
     * empty or null list.
     */
    public boolean isOwnerPresentInAssignee(String issueOwnerId, ArrayList<IssueRoutingObject> list){
        if (issueOwnerId != null && !issueOwnerId.equals("") && list!=null && list.size()>0) {
            for (IssueRoutingObject obj: list){
                if(obj.getRecipient_uid().equalsIgnoreCase(issueOwnerId)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One POST per routing object to the new issue's routings, with the object serialised by Gson
     * as the body; joined by commas, and "" for a null or empty list.
     */
    public String getAssignedRequestObject(ArrayList<IssueRoutingObject> allAssociatedItemList){
        StringBuilder addAssignedJsonBody = new StringBuilder();
        String json;

        if (allAssociatedItemList!=null) {
            for (IssueRoutingObject jObj: allAssociatedItemList) {
                json = "{\"path\":\"{{issueObj.body.links.self}}/routings\",\"method\":\"POST\",\"body\":"+new Gson().toJson(jObj).toString()+"}";
                if (!addAssignedJsonBody.toString().isEmpty()) {
                    addAssignedJsonBody.append(",");
                }
                addAssignedJsonBody.append(json);
            }
        }
        return addAssignedJsonBody.toString();
    }

    /**
     * Returns "" when there is no owner. If the owner is among the assignees, the flags are merged
     * and no extra entry is made: owner U with assignees [U, B] gives U flagged, then B. Otherwise
     * the owner flags on assignees are cleared and a new owner routing is appended: owner U with
     * [A, B] gives A, B, then U. With no assignees, only U is produced.
     */
    public String generateIssueRoutingRequest(String issueOwnerId, ArrayList<IssueRoutingObject> listWithoutOwner){
        ArrayList<IssueRoutingObject> mergedList = new ArrayList<IssueRoutingObject>();
        String reqJson = "", ownerJson = "", assignedJson = "";
        if (issueOwnerId != null && !issueOwnerId.equals("")) {
            if(isOwnerPresentInAssignee(issueOwnerId, listWithoutOwner)){
                mergedList = mergeRoutingList(issueOwnerId,listWithoutOwner);
            }else{
                if(listWithoutOwner == null || listWithoutOwner.size()<=0)
                    listWithoutOwner = new ArrayList<IssueRoutingObject>();
                for (IssueRoutingObject assignee : listWithoutOwner)
                    if (Boolean.TRUE.equals(assignee.getIs_owner())) assignee.setIs_owner(false);
                IssueRoutingObject routingObj = new IssueRoutingObject();
                routingObj.setRecipient_uid(issueOwnerId);
                routingObj.setIs_owner(true);
                // The owner routing is marked as viewed only when the owner is the signed-in user.
                if(issueOwnerId.equalsIgnoreCase(UserPreference.getInstance(this).getUserId()))
                    routingObj.setIs_viewed(true);
                ArrayList<IssueRoutingObject> routingObjList = new ArrayList<IssueRoutingObject>();
                routingObjList.add(routingObj);
                ownerJson = getAssignedRequestObject(routingObjList);
                mergedList = listWithoutOwner;
            }
            if(mergedList.size()>0){
               assignedJson = getAssignedRequestObject(mergedList);
            }

            if(!ownerJson.equals("")){
                if(!assignedJson.equalsIgnoreCase("")){
                    assignedJson+=","+ownerJson;
                }else{
                    assignedJson+=ownerJson;
                }
            }
            reqJson = assignedJson;
        }

        return reqJson;
    }

    /**
     * The picker opens on the field's date, or on today when the field is blank. Stored text has
     * one-based months while DatePickerDialog takes zero-based ones, hence the decrement: a stored
     * month "03" opens on index 2. mYear, mMonth and mDay are fields only so this method can hand
     * them to the dialog.
     */
    public void openDatePicker(TextInputEditText textInputEditText) {
        final Calendar c = Calendar.getInstance();
        if(textInputEditText.getText().toString().trim().equalsIgnoreCase("")){
            // Get Current Date
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }else{
            mYear = UtilityFunctions.getDayMonthYear(textInputEditText.getText().toString().trim(), 0);
            mMonth = UtilityFunctions.getDayMonthYear(textInputEditText.getText().toString().trim(), 1);
            mMonth -= 1;
            mDay = UtilityFunctions.getDayMonthYear(textInputEditText.getText().toString().trim(), 2);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, 4,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String strDate = "";
                        // Builds yyyy-MM-dd with zero padding, adding 1 to the zero-based month:
                        // monthOfYear 2 and day 5 give "-03-05".
                        strDate = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                        // A start date is always accepted. If it now falls after the due date, the
                        // due date gets an error, which saveIssue treats as blocking; otherwise
                        // any earlier due date error is cleared.
                        if(textInputEditText.getId()==R.id.start_date) {
                            try {
                                textInputEditText.setText(strDate);
                                textInputEditText.setError(null);
                                if(!mDueDate.getText().toString().isEmpty() && sdf.parse(strDate).after(sdf.parse(mDueDate.getText().toString()))){
                                    mDueDate.setError(getString(R.string.error_enddate_later_than_startdate));
                                    mDueDate.requestFocus();
                                }else{
                                    mDueDate.setError(null);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                // A due date strictly before the start date is not stored and only
                                // takes focus; a date equal to or after the start date is stored
                                // and clears the error.
                                if(!mStartDate.getText().toString().isEmpty() && !sdf.parse(strDate).equals(sdf.parse(mStartDate.getText().toString())) && !sdf.parse(strDate).after(sdf.parse(mStartDate.getText().toString()))){
                                    textInputEditText.requestFocus();
                                }else{
                                    textInputEditText.setText(strDate);
                                    textInputEditText.setError(null);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, mYear, mMonth, mDay);
        // The start date may not be earlier than now, less one second so today stays selectable.
        // The due date is bounded by the start date when one is set, else by now, so the picker
        // normally rules out invalid due dates before onDateSet runs.
        if(textInputEditText.getId()==R.id.start_date) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        }else{
            if(mStartDate.getText().toString().isEmpty()) {
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            }else{
                String strDate = mStartDate.getText().toString();
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                try {
                    long milliseconds = sdf.parse(strDate).getTime();
                    datePickerDialog.getDatePicker().setMinDate(milliseconds);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        datePickerDialog.show();
    }

    /**
     * Counts "WorkPackages" entries flagged as added. This rule is stricter than the
     * added-or-not-deleted rule in onItemAttached, so a label can show work packages while this
     * still returns 0.
     */
    public int getCountOfAddedWP(ArrayList<EditableIssueItem> allAssociatedItemList){
        int count = 0;
        if (allAssociatedItemList!=null && allAssociatedItemList.size()>0) {
            for (EditableIssueItem item: allAssociatedItemList){
                if (item.getTypeOfItem().equalsIgnoreCase("WorkPackages") && item.isAdded()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * One PUT per document under the new issue's "$documents" path. A traversed path containing
     * "tenant" is used as it is; any other has "/project/" removed and is prefixed with the tenant
     * project path for AppConstants.projectId. Every document in the list is emitted on every
     * call.
     */
    public String getDocumentAddRequestObject(ArrayList<Document> documentList) {
        StringBuilder addDocumentJsonBody = new StringBuilder();
        String json;
        if (documentList!=null && documentList.size()> 0) {
            for (Document document : documentList) {
                if (document.getTraversed().contains("tenant")) {
                    json = "{\"path\":\"{{issueObj.body.links.self}}/$documents" + document.getTraversed().replace("\"", "") + "\",\"method\":\"PUT\",\"id\":\"document\"}";
                }else{
                    String tempUri = document.getTraversed().replace("/project/", "");
                    json = "{\"path\":\"{{issueObj.body.links.self}}/$documents/tenant/projects/" + AppConstants.projectId + "/" + tempUri.replace("\"", "") + "\",\"method\":\"PUT\",\"id\":\"document\"}";
                }
                if (!addDocumentJsonBody.toString().isEmpty()) {
                    addDocumentJsonBody.append(",");
                }
                addDocumentJsonBody.append(json);
            }
        }
        return addDocumentJsonBody.toString().replace("associatedworkpackages", "planitems");
    }

    /**
     * The component counterpart of getWorkPackageAddRequestObject: only "Model Elements" entries
     * flagged updated and added are sent, under "$associatedtaggeditems" with id "taggeditem", and
     * no text replacement is applied.
     */
    public String getTaggedItemAddRequestObject(ArrayList<EditableIssueItem> allAssociatedItemList){
        StringBuilder addAssociatedItemJsonBody = new StringBuilder();
        String json;

        if (allAssociatedItemList!=null && allAssociatedItemList.size()>0) {
            for (EditableIssueItem item: allAssociatedItemList) {
                if (item.getTypeOfItem().equals("Model Elements")) {
                    if (item.isUpdated()) {
                        if (item.isAdded()) {
                            if (!addAssociatedItemJsonBody.toString().isEmpty()) {
                                addAssociatedItemJsonBody.append(",");
                            }
                            json = "{\"path\":\"{{issueObj.body.links.self}}/$associatedtaggeditems" + item.getTraversed().replace("/project/", "").replace("\"", "") + "\",\"method\":\"" + item.getHttpMethodType() + "\",\"id\":\"taggeditem\"}";
                        } else {
                            json = "";
                        }
                        addAssociatedItemJsonBody.append(json);
                    }
                }
            }
        }
        return addAssociatedItemJsonBody.toString();
    }

    /**
     * Returns true when the sets of selected work package uids differ, comparing sorted copies so
     * order is ignored: [B, A] against [A, B] gives false. If either list is null the result is
     * false, so nothing counts as changed.
     */
    public boolean changeInWPSelection(ArrayList<EditableIssueItem> allAssociatedItemList, ArrayList<EditableIssueItem> prevAllAssociatedItemList){
        boolean sameListFlag = false;
        if (allAssociatedItemList!=null && prevAllAssociatedItemList!=null) {
            ArrayList<String> currentSelectedWF = getSelectedWPUidList(allAssociatedItemList);
            ArrayList<String> prevSelectedWF = getSelectedWPUidList(prevAllAssociatedItemList);
            Collections.sort(currentSelectedWF);
            Collections.sort(prevSelectedWF);
            if(!currentSelectedWF.equals(prevSelectedWF)){
                sameListFlag = true;
            }
        }
        return sameListFlag;
    }

    /**
     * Uses the same added-or-not-deleted rule as the work package count in onItemAttached, so the
     * count shown and the uids compared agree.
     */
    public ArrayList<String> getSelectedWPUidList(ArrayList<EditableIssueItem> allAssociatedItemList){
        ArrayList<String> selectedWFList = new ArrayList<>();
        if (allAssociatedItemList!=null && allAssociatedItemList.size()>0) {
            for (EditableIssueItem item: allAssociatedItemList){
                if (item.getTypeOfItem().equals("WorkPackages")) {
                    if (item.isAdded() || !item.isDeleted()) {
                        String uid = item.getUid();
                        selectedWFList.add(uid);
                    }
                }
            }
        }
        return selectedWFList;
    }

    /**
     * Case-insensitive uid lookup; returns "" when the list is null or empty or has no match.
     */
    public String getOwnerName(String ownerId, ArrayList<UserInfo> users){
        if (users!=null && users.size()>0) {
            for (UserInfo obj : users){
                if(obj.getUid().equalsIgnoreCase(ownerId)){
                    return UtilityFunctions.getDisplayName(obj);
                }
            }
        }
        return "";
    }

    /**
     * Confirmation dialog for leaving the form. Its confirm button is relabelled to discard and
     * finishes without saving, while its cancel button only closes the dialog. The local button
     * views share the names of the form's fields but belong to the dialog layout.
     */
    public void openSaveAlertPopup() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.popup_alert, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        TextView mBtnSubmit = dialogView.findViewById(R.id.submit);
        TextView mBtnCancel = dialogView.findViewById(R.id.cancel);
        TextView mlable = dialogView.findViewById(R.id.et_imageName);

        TextView mheading = dialogView.findViewById(R.id.heading);
        mheading.setText(getResources().getString(R.string.discard_title));
        mlable.setText(getResources().getString(R.string.discard_message));
        mBtnSubmit.setText(getResources().getString(R.string.discard_btn));

        AlertDialog alertDialog = dialogBuilder.create();
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                finish();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Turns the batch reply into an Issue: the fields come from "object" and the self link from
     * "links". toString() on a JSON string keeps its surrounding quotes. The routing count is read
     * without checking that "relations" exists, so the reply must contain it.
     */
    private void updateIssueObject(JsonObject issueObj) {
        Issue updatedIssue = new Gson().fromJson(issueObj.getAsJsonObject("object"), Issue.class);
        updatedIssue.setSelf(((JsonObject) issueObj.get("links")).get("self").toString());
        if (issueObj.getAsJsonObject("relations").has("routings")) {
            updatedIssue.setRoutingCount(issueObj.getAsJsonObject("relations").getAsJsonObject("routings").get("count").getAsInt());
        }

        if (updatedIssue != null) {
            if (issueObj.has("relations") && issueObj.getAsJsonObject("relations").has("associatedtaggeditems"))
                updatedIssue.setAssociatedtaggeditems(issueObj.getAsJsonObject("relations").getAsJsonObject("associatedtaggeditems").get("count").getAsInt());
            if (issueObj.has("relations") && issueObj.getAsJsonObject("relations").has("associateddocuments"))
                updatedIssue.setAssociateddocuments(issueObj.getAsJsonObject("relations").getAsJsonObject("associateddocuments").get("count").getAsInt());
            // The image count is taken from "images" and falls back to "files" when images are
            // absent.
            if (issueObj.has("relations") && issueObj.getAsJsonObject("relations").has("images"))
                updatedIssue.setImages(issueObj.getAsJsonObject("relations").getAsJsonObject("images").get("count").getAsInt());
            else if (issueObj.has("relations") && issueObj.getAsJsonObject("relations").has("files"))
                updatedIssue.setImages(issueObj.getAsJsonObject("relations").getAsJsonObject("files").get("count").getAsInt());
            if (issueObj.has("relations") && issueObj.getAsJsonObject("relations").has("documents"))
                updatedIssue.setDocuments(issueObj.getAsJsonObject("relations").getAsJsonObject("documents").get("count").getAsInt());

            // Display names for status, priority and responsible user are looked up by uid in the
            // root property set's options; a uid with no matching option leaves its display name
            // unset.
            String p_set = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();
            if(updatedIssue.getDiscipline()!=null){
                updatedIssue.setDisciplineDisplayName(UtilityFunctions.getDisciplineName(updatedIssue.getDiscipline(),AppConstants.referenceDataSet));
            }
            if(updatedIssue.getStatus()!=null) {
                JsonArray statusOptions = issuesMeta.getAsJsonObject("property_sets")
                        .getAsJsonObject(p_set)
                        .getAsJsonObject("status")
                        .getAsJsonArray("options");
                for (JsonElement ele : statusOptions) {
                    if (ele.getAsJsonObject().get("uid").getAsString().equals(updatedIssue.getStatus())) {
                        updatedIssue.setStatusDisplayName(ele.getAsJsonObject().get("name").getAsString());
                    }
                }
            }

            if(updatedIssue.getPriority()!=null){
                JsonArray statusOptions = issuesMeta.getAsJsonObject("property_sets")
                        .getAsJsonObject(p_set)
                        .getAsJsonObject("priority")
                        .getAsJsonArray("options");
                for (JsonElement ele : statusOptions) {
                    if (ele.getAsJsonObject().get("uid").getAsString().equals(updatedIssue.getPriority())) {
                        updatedIssue.setPriorityDisplayName(ele.getAsJsonObject().get("name").getAsString().trim());
                    }
                }
            }

            if(updatedIssue.getResponsibleUser()!=null){
                JsonArray statusOptions = issuesMeta.getAsJsonObject("property_sets")
                        .getAsJsonObject(p_set)
                        .getAsJsonObject("responsible_user")
                        .getAsJsonArray("options");
                for (JsonElement ele : statusOptions) {
                    if (ele.getAsJsonObject().get("uid").getAsString().equals(updatedIssue.getResponsibleUser())) {
                        updatedIssue.setResponsibleUserDisplayName(ele.getAsJsonObject().get("name").getAsString().trim());
                    }
                }
            }

            // Replacing the field gives later steps, such as photo attachment in onSuccess and a
            // second save using PUT, the server's uid.
            this.issue = updatedIssue;
        }
    }


    /**
     * Only a change of issue type reacts: the sub-type text is cleared and the sub-type popup is
     * loaded with the chosen type's sub-items, or with getBlankList when it has none, so an
     * earlier type's sub-types cannot stay selectable.
     */
    @Override
    public void onSelectDropdown(OptionItem item, String listType) {
        if(listType.equalsIgnoreCase("issue_type")) {
            mSubType.setText("");
            ListView lv = (ListView) mPopUpSubType.getContentView();
            DropDownListAdapter adapter = (DropDownListAdapter) lv.getAdapter();

            if (item.getSubItems() != null && item.getSubItems().size() > 0)
                adapter.setData(item.getSubItems());
            else
                adapter.setData(getBlankList());

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the sub-type choices with a single OptionItem built from two empty strings instead
     * of an empty list.
     */
    public ArrayList<OptionItem> getBlankList(){
        ArrayList<OptionItem> list = new ArrayList<>();
        OptionItem ditem = new OptionItem("","");
        list.add(ditem);
        return list;
    }
}
