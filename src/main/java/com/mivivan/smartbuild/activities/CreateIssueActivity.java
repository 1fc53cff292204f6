/*
 * Builds and submits a new issue of one classification type (RFI, CVI or any other, treated as
 * general) together with its work packages, model elements, owner, assignees, documents and
 * photos. onCreate reads the type and an optional work package from the Intent, then either reuses
 * metadata and users held in AddItemActivity's static fields or fetches them (getIssuesMeta, then
 * getUsersListOfProject), and each path ends in initViews, which fills the spinners from the
 * metadata's property sets. Pickers opened from onClick report back through onActivityResult,
 * which rebuilds JSON fragment strings kept in fields. saveIssue validates the form, copies it
 * into the Issue and joins those fragments behind an "issueObj" entry into one batch array for
 * postIssueDataToServerWithBatch. After that succeeds, queued photos are moved to the vault and
 * attached in the upload listener callbacks.
 */
package com.mivivan.smartbuild.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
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
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.OptionItemIssueType;
import com.mivivan.smartbuild.model.PhotoEntity;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.SpinAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.rest.FileUploadService;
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

/**
 * Implements the upload listener so that each photo moved to the vault after the batch call
 * reports back through onSuccess, which then links the stored file to the saved issue.
 */
public class CreateIssueActivity extends AppCompatActivity implements View.OnClickListener, FileUploadService.OnFileUploadServiceListener {
    private TextInputLayout textInput_Question, textInput_Answer;
    private EditText editTextSubject, editTextDescription, editTextAnswer, editTextQuestion, editTextStartDate, editTextEndDate;
    private Spinner spinnerIssueDiscipline, spinnerIssuePriority, spinnerIssueStatus, spinnerIssueInstructedBy, spinnerIssueAcknowledgedBy, spinnerIssueAttendant, spinnerIssueRecordedBy;
    private Spinner spinnerIssueRFIType, spinnerIssueType;
    private TextView btnAddAssign, btnAddComponents, btnAddWorkPackages, btnAddFiles, btnIssueOwner;
    private TextView mDescriptionLength, mSubjectLength;
    private Button btnAddComments, btnCreate, buttonClearStartDate, buttonClearEndDate;
    private ProgressBar progressBar;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    /**
     * Only read in populateSpinner: when true and no uid is preselected, a spinner selects
     * position 1, the first entry after a leading blank one, or 0 if the list has a single entry.
     */
    private boolean hasAnswerSupport;
    /**
     * Issue metadata with a "classification_tree" object (a root "property_set" id plus "children"
     * subtypes) and a "property_sets" object keyed by id whose entries hold "options" arrays.
     */
    private JsonObject issuesMeta;
    /**
     * Starts empty, is filled field by field in saveIssue and is replaced by the server's copy in
     * updateIssueObject, which supplies the uid that attachPhotoToIssue needs.
     */
    private Issue issue;
    private ArrayList<IssueAssignee> issueAssignees;
    private WorkPackage workPackage;
    private TextView countIssueWp, countIssueAssignee, countIssueOwner, countIssueFiles, countIssueCmp, tvLblDescription, tvImplicationsonTime, tvImplicationsonCost;
    /**
     * Trimmed Intent value, compared case-insensitively with each subtype's display_key_name and
     * with the ISSUE_TYPE_ constants.
     */
    private String issueType = null;
    private TextView lbl_discipline;
    private int mYear, mMonth, mDay;
    /**
     * Each of these is either empty or a comma-joined run of batch entries without brackets;
     * saveIssue puts a comma before each non-empty one and wraps them all in one JSON array.
     */
    private String addWorkPackagesJsonrequestBody = "", addTaggedItemJsonrequestBody = "",addAssigneeJsonRequest="", addDocumentJsonRequest = "";
    /**
     * Request codes that let onActivityResult tell picker results apart; document and photo
     * results are recognised by their extras instead.
     */
    private static final int REQUEST_CODE_ATTACH_ITEM = 101;
    private static final int REQUEST_CODE_ADD_ASSIGNEE = 102;
    private static final String ARG_ISSUE = "issue";
    private static final String ARG_ISSUE_META = "issuesMeta";
    /**
     * Used both to display picked dates and to parse them back when comparing start and end dates.
     */
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    public static final String ISSUE_TYPE_RFI = "RFI";
    public static final String ISSUE_TYPE_CVI = "CVI";
    public static final String ISSUE_TYPE_GENERAL = "General";
    /**
     * Holds work package and model element entries in one list, told apart by getTypeOfItem; the
     * previous list is what the last onItemAttached saw, used to detect a change in the work
     * package selection.
     */
    ArrayList<EditableIssueItem> associatedItemList, previousAssociatedItemList;
    /**
     * addedDocFile accumulates every document returned by the document picker, so the document
     * fragment is rebuilt from the full set each time.
     */
    ArrayList<Document> addedDocFile, associatedDocList;
    /**
     * file_count is kept as doc_count plus image_count and is the number shown on the files badge.
     */
    private int assigneeCount = 0, doc_count, file_count;

    /**
     * Project users, taken from AddItemActivity or loaded by getUsersListOfProject; feeds the CVI
     * user spinners and the owner and assignee pickers.
     */
    public ArrayList<UserInfo> usersList;
    /**
     * Property set whose options fill most spinners; first set from the classification root and
     * later switched to the matching subtype's set by initIssueTypeProperty.
     */
    private String propertySetId;
    /**
     * Photos picked before the issue exists; they are only uploaded after the batch call returns
     * an issue.
     */
    private ArrayList<PhotoEntity> associatedImagesWithIssue;
    private MenuItem menuItemEdit;
    private MenuItem menuItemReply;
    private MenuItem menuItemSave;
    private MenuItem menuItemDelete;
    private boolean allHasresponded;

    private boolean isIssueOwner;
    /**
     * Uid of the classification child whose display_key_name matches issueType; stays empty when
     * no child matches.
     */
    private String issueClassificationUid = "";
    private static final int REQUEST_CODE_ADD_OWNER = 103;
    //Starts the issue creation screen for the given issue type
    public static void startActivity(AppCompatActivity activity, String mIssueType, String createObject, WorkPackage workPackage) {

        // The work package is passed as a Serializable extra, and the calling activity is finished
        // after the launch, so going back does not return to it.
        Intent intent = new Intent(activity, CreateIssueActivity.class);
        intent.putExtra("ISSUE_TYPE", mIssueType);
        if (workPackage != null) {
            intent.putExtra("workPackage", (Serializable) workPackage);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Defaults to the logged-in user's id in onCreate; an empty string means no owner, which
     * saveIssue rejects.
     */
    private String selected_issue_owner;
    public static boolean loggedInUserHasPermissionToRespond;

    /**
     * Order matters here: the Intent extras and preselected work package are read first, the views
     * that the text watchers and owner badge need are bound before the watchers are attached, and
     * the owner routing fragment is built last so a save without opening any picker still routes
     * to the owner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_issue);
        // ISSUE_TYPE must be present in the Intent, because the value is trimmed straight away.
        issueType = getIntent().getStringExtra("ISSUE_TYPE").trim();
        workPackage = getIntent().hasExtra("workPackage") ? (WorkPackage) getIntent().getSerializableExtra("workPackage") : null;

        // A work package passed in becomes the first associated item and its batch fragment is
        // built now, so it is linked even if the work package picker is never opened.
        if (workPackage != null) {
            if(associatedItemList==null)
            {
                associatedItemList = new ArrayList<>();
            }
            EditableIssueItem editableIssueItem = new EditableIssueItem(workPackage.getTraversed(),workPackage.getSelf(),workPackage.getUid(),true,false,"WorkPackages",false);
            associatedItemList.add(editableIssueItem);
            addWorkPackagesJsonrequestBody= getWorkPackageAddRequestObject(associatedItemList);
        }

        addedDocFile = new ArrayList<>();
        // The creator is the default owner; the owner picker can change or clear this.
        selected_issue_owner =  UserPreference.getInstance(this).getUserId();

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);

        // All three file counters start at zero; onActivityResult recomputes file_count from the
        // other two.
        file_count = 0;
        image_count = 0;
        doc_count = 0;

        String strTitle = getResources().getString(R.string.issue);
        // Title reads the localised issue label, a colon and the type, for example the label
        // followed by ": RFI".
        tvToolbarTitle.setText(strTitle + ": " + issueType);

        View closeButton = findViewById(R.id.btn_toolbar_close);
        closeButton.setOnClickListener(this);
        // Reusing data already loaded by AddItemActivity avoids two network calls; when the
        // metadata is missing the calls below load it.
        issuesMeta = AddItemActivity.issuesMeta;
        usersList = AddItemActivity.usersList;

        issue = new Issue();

        // Without metadata, initViews runs later from a network callback, so only the fields used
        // below in onCreate are bound here to keep the listeners and owner badge from hitting
        // unbound views.
        if (issuesMeta == null) {
            editTextSubject = findViewById(R.id.et_issue_subject);
            editTextDescription = findViewById(R.id.et_issue_description);
            mSubjectLength = findViewById(R.id.subject_length);
            mDescriptionLength = findViewById(R.id.desacription_length);
            countIssueOwner = findViewById(R.id.issue_owner_count);
            getIssuesMeta();

        } else {
            // Root property set of the classification tree; initViews then narrows it to the
            // chosen subtype's set.
            propertySetId = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();
            initViews();
        }

        hidekeyBoard();

        editTextSubject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter only reports length against 200 and does not cut input; 12 typed
                // characters show "12/200".
                String subjectString = editTextSubject.getText().toString();
                int numOfChar = subjectString != null && !subjectString.isEmpty() ? subjectString.length() : 0;
                mSubjectLength.setText(numOfChar + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String description = editTextDescription.getText().toString();
                int numOfChar = description != null && !description.isEmpty() ? description.length() : 0;
                // Same display-only counter for the description against 1000 characters.
                mDescriptionLength.setText(numOfChar + "/" + 1000);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The badge shows 1 because the current user is already set as owner.
        countIssueOwner.setVisibility(View.VISIBLE);
        countIssueOwner.setText("1");
        addAssigneeJsonRequest = "";
        // mListAssignees is still null at this point, so the fragment holds only the owner's
        // routing entry.
        addAssigneeJsonRequest = generateIssueRoutingRequest(selected_issue_owner,mListAssignees);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_toolbar_close:
                finish();
                break;

            // Both date fields open a picker on click instead of accepting typed text; the picker
            // validates the range.
            case R.id.et_startDate:
                EditText editTextStartDate = (EditText) v;
                openDatePicker(editTextStartDate);
                break;

            case R.id.et_endDate:
                EditText editTextEndDate = (EditText) v;
                openDatePicker(editTextEndDate);
                break;

            case R.id.btn_assign:
                // The subject is stored on the issue before launching so the assignee screen
                // receives it with the issue.
                issue.setSubject(!editTextSubject.getText().toString().trim().isEmpty() ? editTextSubject.getText().toString().trim() : "");
                // Current assignees are passed back in so the picker starts from the existing
                // selection; the result arrives under REQUEST_CODE_ADD_ASSIGNEE.
                NIssueAssignedActivity.startActivityForResult(this, issue,mListAssignees,null, usersList, "create", REQUEST_CODE_ADD_ASSIGNEE);
                break;

            case R.id.btn_issue_owner:
                // Passes the current owner id so the owner picker can show it; the new id comes
                // back as "selected_owner".
                AddIssueOwnerActivity.startActivityForResult(this,issueAssignees,selected_issue_owner, usersList, REQUEST_CODE_ADD_OWNER);
                break;

            case R.id.btn_create:
                hidekeyBoard();
                saveIssue();
                break;

            case R.id.btn_add_workpackages:
                // The whole mixed list is handed over so the picker can show what is already
                // attached; the result goes through onItemAttached.
                IssueAttachmentActivity.startActivityForResult(this, true, issue.getUid(), "WorkPackages", associatedItemList, false, REQUEST_CODE_ATTACH_ITEM);
                break;

            case R.id.btn_add_components:
                // Model elements can only be attached once at least one work package is flagged
                // added, as counted by getCountOfAddedWP.
                if(getCountOfAddedWP(associatedItemList)>0)
                {
                    IssueAttachmentActivity.startActivityForResult(this, true, issue.getUid(), "Model Elements", associatedItemList, false, REQUEST_CODE_ATTACH_ITEM);
                }else{
                    UtilityFunctions.showErrorSnackBar(getApplicationContext(),appBarLayout.getRootView(), getString(R.string.add_component_error));
                }
                break;

            case R.id.btn_add_files:
                // The result of this screen carries either "documentsToBeAttached" or
                // "uploadedFilePath", and onActivityResult recognises it by that extra rather than
                // by request code.
                AddDocumentItemActivity.startActivityForResult(this, issue);
                break;

        }
    }


    //To initialise all the view variables when the Activity starts
    private void initViews() {
        progressBar = findViewById(R.id.progressBar);
        editTextSubject = findViewById(R.id.et_issue_subject);
        editTextDescription = findViewById(R.id.et_issue_description);
        spinnerIssueRFIType = findViewById(R.id.spinner_rfi_type);
        spinnerIssueType = findViewById(R.id.spinner_issue_type);
        tvImplicationsonCost = findViewById(R.id.tv_implications_on_cost);
        tvImplicationsonTime = findViewById(R.id.tv_implications_on_time);
        lbl_discipline = findViewById(R.id.lbl_discipline);
        mSubjectLength = findViewById(R.id.subject_length);
        mDescriptionLength = findViewById(R.id.desacription_length);
        // Each tap flips the issue's cost flag and tints the chip title_color when it is now set,
        // light_grey when it is not.
        tvImplicationsonCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 issue.setImpact_cost(!issue.isImpact_cost());
                 if(issue.isImpact_cost())
                 {
                     ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(getResources().getColor(R.color.title_color)));
                 }else{
                     ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(getResources().getColor(R.color.light_grey)));
                 }
            }
        });
        // Same toggle for the time flag, with the same two tints.
        tvImplicationsonTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                issue.setImpact_time(!issue.isImpact_time());
                if(issue.isImpact_time())
                {
                    ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(getResources().getColor(R.color.title_color)));
                }else{
                    ViewCompat.setBackgroundTintList(v, ColorStateList.valueOf(getResources().getColor(R.color.light_grey)));
                }
            }
        });
        spinnerIssueDiscipline = findViewById(R.id.spinner_issue_discipline);
        spinnerIssuePriority = findViewById(R.id.spinner_issue_priority);
        spinnerIssueStatus = findViewById(R.id.spinner_issue_status);
        spinnerIssueInstructedBy = findViewById(R.id.spinner_instructed_by);
        spinnerIssueAttendant = findViewById(R.id.spinner_attendant);
        spinnerIssueRecordedBy = findViewById(R.id.spinner_recorded_by);
        spinnerIssueAcknowledgedBy = findViewById(R.id.spinner_acknowledged_by);
        // Optional lists get a blank first entry so nothing meaningful is preselected; the RFI
        // type options come from the RFI subtype's own property set whatever issueType is.
        populateSpinner(spinnerIssueRFIType, UtilityFunctions.sortOptions(getListwithEmptyForZeroIndex(getSpinnerData("rfi_type"))), issue.getRfi_type());
        // These lists are read while propertySetId still holds the classification root's set;
        // initIssueTypeProperty switches it to the subtype's set only afterwards.
        populateSpinner(spinnerIssueType, UtilityFunctions.sortOptions(getListwithEmptyForZeroIndex(getSpinnerData("issue_subclassification"))),null);
        populateSpinner(spinnerIssueDiscipline, UtilityFunctions.sortOptions(getListwithEmptyForZeroIndex(getSpinnerData("discipline"))),  issue.getDiscipline());
        // Priority has no blank entry and preselects the option whose id is "Low"; status
        // preselects "Open" and is then disabled, so a new issue starts in that status.
        populateSpinner(spinnerIssuePriority, UtilityFunctions.sortOptions(getSpinnerData("priority")), getIssuePrioritySetItemsId("Low"));
        populateSpinner(spinnerIssueStatus, getSpinnerData("status"), getIssuepropertySetItemsId("Open"));
        spinnerIssueStatus.setEnabled(false);
        textInput_Question = findViewById(R.id.input_et_issue_question);
        textInput_Answer = findViewById(R.id.input_et_issue_answer);

        editTextAnswer = findViewById(R.id.et_issue_answer);
        editTextEndDate = findViewById(R.id.et_endDate);
        editTextStartDate = findViewById(R.id.et_startDate);

        // The start date defaults to today in the yyyy-MM-dd pattern, which the end date picker
        // then uses as its minimum.
        editTextStartDate.setText(UtilityFunctions.getCurrentDatewithFormat(DATE_RANGE_FORMAT_PATTERN));

        editTextStartDate.setOnClickListener(this);
        editTextEndDate.setOnClickListener(this);

        btnAddComponents = findViewById(R.id.btn_add_components);
        btnAddComponents.setOnClickListener(this);

        btnAddWorkPackages = findViewById(R.id.btn_add_workpackages);
        btnAddWorkPackages.setOnClickListener(this);

        btnAddFiles = findViewById(R.id.btn_add_files);
        btnAddFiles.setOnClickListener(this);

        btnAddComments = findViewById(R.id.btn_add_comments);
        btnAddComments.setOnClickListener(this);

        btnAddAssign = findViewById(R.id.btn_assign);
        btnAddAssign.setOnClickListener(this);

        btnCreate = findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(this);

        btnIssueOwner = findViewById(R.id.btn_issue_owner);
        btnIssueOwner.setOnClickListener(this);

        countIssueCmp = findViewById(R.id.issue_cmp_count);
        countIssueWp = findViewById(R.id.issue_wp_count);
        countIssueFiles = findViewById(R.id.issue_files_count);
        countIssueAssignee = findViewById(R.id.issue_assignee_count);
        countIssueOwner = findViewById(R.id.issue_owner_count);
        tvLblDescription = findViewById(R.id.tv_label_description);

        // Matches the work package preselected in onCreate.
        if (workPackage != null) {
            countIssueWp.setVisibility(View.VISIBLE);
            countIssueWp.setText("1");
        }

        // Runs after every view is bound, since it hides or shows spinner parents and the CVI
        // holder and fills the CVI user spinners.
        initIssueTypeProperty();

        // Making these focusable lets saveIssue move focus to them when their selection is
        // missing.
        spinnerIssueType.setFocusable(true);
        spinnerIssueType.setFocusableInTouchMode(true);

        spinnerIssueRFIType.setFocusable(true);
        spinnerIssueRFIType.setFocusableInTouchMode(true);
    }

    private void initIssueTypeProperty() {

        // Every child is checked and a later match overwrites an earlier one; with no match the
        // uid stays empty and propertySetId keeps its previous value.
        JsonArray subtypeArr = issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children");
        for (JsonElement subTypeElement : subtypeArr) {
            JsonObject subTypeObject = (JsonObject) subTypeElement;
            if (subTypeObject.get("display_key_name").getAsString().equalsIgnoreCase(issueType.toString().trim())) {
                issueClassificationUid = subTypeObject.get("uid").getAsString();
                propertySetId = subTypeObject.get("property_set").getAsString();
            }

        }

        // RFI shows the RFI type row and hides the subclassification row; CVI shows the CVI holder
        // and fills its four user spinners; any other type hides both RFI and CVI rows.
        if (issueType.toString().equalsIgnoreCase(ISSUE_TYPE_RFI)) {
            enableRFIPropertySet(true);
            ((ViewGroup)spinnerIssueType.getParent()).setVisibility(View.GONE);

        } else if (issueType.toString().equalsIgnoreCase(ISSUE_TYPE_CVI)) {
            enableCVIPropertySet(true);

            // All four lists come from usersList through the "project_user" key, which yields an
            // empty list when no users are loaded.
            populateSpinner(spinnerIssueInstructedBy, getSpinnerData("project_user"), issue.getVerbal_instruction_from());
            populateSpinner(spinnerIssueAttendant, getSpinnerData("project_user"), issue.getAttendant());
            populateSpinner(spinnerIssueRecordedBy, getSpinnerData("project_user"), issue.getRecorded_by());
            populateSpinner(spinnerIssueAcknowledgedBy, getSpinnerData("project_user"), issue.getAcknowledged_by());

        } else {
            enableCVIPropertySet(false);
            enableRFIPropertySet(false);
        }
    }

    /**
     * Enabling shows the RFI type row and hides the CVI holder; disabling hides the row and makes
     * the description visible again. The two enable methods only call each other with false, and
     * the false branches call nothing, so they never recurse.
     */
    private void enableRFIPropertySet(boolean enable) {
        if (enable) {
               ((ViewGroup)spinnerIssueRFIType.getParent()).setVisibility(View.VISIBLE);
                enableCVIPropertySet(false);

        } else {
            editTextDescription.setVisibility(View.VISIBLE);
            ((ViewGroup)spinnerIssueRFIType.getParent()).setVisibility(View.GONE);

        }
    }

    /**
     * Enabling shows the CVI holder and hides the RFI row; disabling only hides the holder.
     */
    private void enableCVIPropertySet(boolean enable) {
        if (enable) {
            findViewById(R.id.cvi_property_holder).setVisibility(View.VISIBLE);
               enableRFIPropertySet(false);
        } else {
            findViewById(R.id.cvi_property_holder).setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the uid of the priority option whose id matches itemName ignoring case, for example
     * "Low" gives that option's uid. Returns "" when propertySetId is empty, when the set has no
     * priority property, or when no option matches.
     */
    String getIssuePrioritySetItemsId(String itemName) {
        String uid = "";
        if (!propertySetId.isEmpty() && issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has("priority")) {

            JsonArray optionsArr = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("priority").getAsJsonArray("options");
            Type listType = new TypeToken<List<OptionItem>>() {
            }.getType();
            // Gson turns the raw options array into OptionItem objects so ids and uids can be
            // compared.
            List<OptionItem> optionItemList = new Gson().fromJson(optionsArr.toString(), listType);

            for (OptionItem optionItem : optionItemList) {
                if (optionItem.getId().equalsIgnoreCase(itemName)) {
                    uid = optionItem.getUid();
                    break;
                }
            }
        }
        return uid;
    }

    /**
     * Same lookup as the priority one but over the "status" options, used to preselect "Open".
     */
    String getIssuepropertySetItemsId(String itemName) {
        String uid = "";
        if (!propertySetId.isEmpty() && issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has("status")) {

            JsonArray optionsArr = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("status").getAsJsonArray("options");
            Type listType = new TypeToken<List<OptionItem>>() {
            }.getType();
            List<OptionItem> optionItemList = new Gson().fromJson(optionsArr.toString(), listType);

            for (OptionItem optionItem : optionItemList) {
                if (optionItem.getId().equalsIgnoreCase(itemName)) {
                    uid = optionItem.getUid();
                    break;
                }
            }
        }
        return uid;

    }

    /**
     * Resolves a spinner key to options by checking keys in order: the classification children,
     * then users for responsible_user when the property set lacks it, then project users, then the
     * RFI subtype's rfi_type, then any key in the current property set. It returns null when
     * nothing matches, and populateSpinner skips a null list.
     */
    private List<OptionItem> getSpinnerData(String key) {

        // When no property set is known yet, the id stored by IssuesListFragment is used instead.
        if (propertySetId == null || propertySetId.isEmpty()) {
            propertySetId = IssuesListFragment.propertySetId;
        }
        if (key.equals("classification_tree")) {
            JsonArray optionsArr = issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children");
            Type listType = new TypeToken<List<OptionItemIssueType>>() {
            }.getType();
            // The children are parsed as OptionItemIssueType elements and handed back as an
            // OptionItem list.
            List<OptionItem> optionItemList = new Gson().fromJson(optionsArr.toString(), listType);
            return optionItemList;

        } else if (key.equals("responsible_user") && !issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has(key)) {
            List<OptionItem> optionItemList = new ArrayList<>();
            if(usersList!=null)
            {
                for (UserInfo user : usersList)
                {
                    optionItemList.add(new OptionItem(user.getUid(),user.getName()));
                }
            }
            return optionItemList;

        } else if (key.equalsIgnoreCase("project_user")) {
            List<OptionItem> optionItemList = new ArrayList<>();
            if(usersList!=null)
            {
                for (UserInfo user : usersList)
                {
                    optionItemList.add(new OptionItem(user.getUid(),user.getName()));
                }
            }
            return optionItemList;
        } else if (key.equals("rfi_type")) {
            // Finds the child whose display_key_name is RFI and reads rfi_type from that child's
            // property set; null if there is no such child or property.
            JsonArray subtypeArr = issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children");
            for (JsonElement subTypeElement : subtypeArr) {
                JsonObject subTypeObject = (JsonObject) subTypeElement;
                if (subTypeObject.get("display_key_name").getAsString().equalsIgnoreCase(ISSUE_TYPE_RFI)) {
                    String rfiPropertySetid = subTypeObject.get("property_set").getAsString();
                    if (issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(rfiPropertySetid).has(key)) {
                        JsonArray optionsArr = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(rfiPropertySetid).getAsJsonObject(key).getAsJsonArray("options");
                        Type listType = new TypeToken<List<OptionItem>>() {
                        }.getType();
                        List<OptionItem> optionItemList = new Gson().fromJson(optionsArr.toString(), listType);
                        return optionItemList;
                    }
                }

            }
            return null;

        } else if (issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has(key)) {
            JsonArray optionsArr = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject(key).getAsJsonArray("options");
            Type listType = new TypeToken<List<OptionItem>>() {
            }.getType();
            List<OptionItem> optionItemList = new Gson().fromJson(optionsArr.toString(), listType);
            return optionItemList;
        }
        return null;
    }

    /**
     * Prepends a blank option: [A, B] becomes [blank, A, B], and a null or empty input still
     * yields a one-entry list holding only the blank.
     */
    public List<OptionItem> getListwithEmptyForZeroIndex(List<OptionItem> optionItemList)
    {
        List<OptionItem> itemList = new ArrayList<>();
        itemList.add(new OptionItem("", ""));
        if(optionItemList!= null && optionItemList.size()>0)
        {
            for (OptionItem item : optionItemList)
            {
                itemList.add(item);
            }
        }
        return itemList;
    }

    //Utility method to populate spinner with data, and also to show spinners with labels with certain text color
    private void populateSpinner(Spinner spinner, List<OptionItem> optionItemList, String selectedItem_uid) {

        if (optionItemList != null) {
            final SpinAdapter spinnerAdapter = new SpinAdapter(this, R.layout.spinner_item, optionItemList);
            // Status gets its own grey label colour, matching its disabled state.
            if (spinner.getId() == R.id.spinner_issue_status) {
                spinnerAdapter.setLabelColor("#989696");
            }


            spinner.setAdapter(spinnerAdapter);

            if (selectedItem_uid != null && !selectedItem_uid.isEmpty()) {
                for (OptionItem optionItem : optionItemList) {
                    if (optionItem.getUid().equals(selectedItem_uid)) {
                        spinner.setSelection(spinnerAdapter.getPosition(optionItem));
                    }
                }
            } else {
                if (optionItemList != null && hasAnswerSupport) {
                    spinner.setSelection(optionItemList.size() > 1 ? 1 : 0);
                }
            }
            spinner.requestLayout();

            // The adapter keeps its own selected index, so every selection is pushed into it and
            // the list redrawn to reflect it.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    spinnerAdapter.setSelectedIndex(position);
                    spinnerAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    //To open datepicker for selecting the date from the user
    public void openDatePicker(final EditText editTextDate) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // The dialog opens on today's date whatever the field already holds.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(CreateIssueActivity.this,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Month is zero-based in the picker, so 1 is added; month index 2 and day
                        // 7 become the padded parts 03 and 07 of the yyyy-MM-dd pattern.
                        String date = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);

                        // A new start date is always accepted. If it falls after a filled end
                        // date, the end field gets an error and focus, and that error blocks
                        // saveIssue until a valid end date clears it.
                        if (editTextDate.getId() == R.id.et_startDate) {
                            try {

                                editTextDate.setText(date);
                                editTextDate.setError(null);
                                if (!editTextEndDate.getText().toString().isEmpty() && sdf.parse(date).after(sdf.parse(editTextEndDate.getText().toString()))) {
                                    editTextEndDate.setError(getString(R.string.subject_blank_alert_prompt));
                                    editTextEndDate.requestFocus();
                                } else {
                                    editTextEndDate.setError(null);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        } else {
                            // An end date is kept only when it equals or follows the start date;
                            // otherwise the field keeps its old text and just takes focus. With no
                            // start date any end date is accepted.
                            try {
                                if (!editTextStartDate.getText().toString().isEmpty()) {
                                    if (sdf.parse(date).equals(sdf.parse(editTextStartDate.getText().toString())) || sdf.parse(date).after(sdf.parse(editTextStartDate.getText().toString()))) {
                                        editTextDate.setText(date);
                                        editTextDate.setError(null);
                                    } else {
                                        editTextDate.requestFocus();
                                    }
                                } else {
                                    editTextDate.setText(date);
                                    editTextDate.setError(null);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }


                    }


                }, mYear, mMonth, mDay);
        // The start picker's minimum is one second before now so today stays selectable; the end
        // picker's minimum is the start date parsed at local midnight, or now when no start is
        // set.
        if (editTextDate.getId() == R.id.et_startDate) {
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        } else {
            if (editTextStartDate.getText().toString().isEmpty()) {
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            } else {
                String minDate = editTextStartDate.getText().toString();
                SimpleDateFormat f = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                try {
                    long milliseconds = f.parse(minDate).getTime();
                    datePickerDialog.getDatePicker().setMinDate(milliseconds);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        datePickerDialog.show();
    }

    //To hide keyboard when the activity loads
    private void hidekeyBoard() {
        // Sets the soft input state to hidden for the window.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    //To validate all the input fields ans save the issue to the server
    private void saveIssue() {


        if (editTextSubject.getText().toString().trim().isEmpty()) {
            editTextSubject.setError(getString(R.string.subject_blank_alert_prompt));
            editTextSubject.requestFocus();
        } else if (spinnerIssueDiscipline.getAdapter().getItem(spinnerIssueDiscipline.getSelectedItemPosition()).toString().trim().equals("Select")) {
            TextView errorText = (TextView) spinnerIssueDiscipline.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(getString(R.string.issue_spinner_blank_error_prompt));
        } else if (spinnerIssuePriority.getAdapter().getItem(spinnerIssuePriority.getSelectedItemPosition()).toString().trim().equals("Select")) {
            TextView errorText = (TextView) spinnerIssuePriority.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText(getString(R.string.issue_spinner_blank_error_prompt));
        } else if (spinnerIssueStatus.getAdapter().getItem(spinnerIssueStatus.getSelectedItemPosition()).toString().trim().equals("Select")) {
            TextView errorText = (TextView) spinnerIssueStatus.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText(getString(R.string.issue_spinner_blank_error_prompt));
        } else if (editTextEndDate.getText().toString().trim().isEmpty()) {
            editTextEndDate.setError(getString(R.string.subject_blank_alert_prompt));
            editTextEndDate.requestFocus();
        } else if (editTextEndDate.getError() != null) {
            editTextEndDate.requestFocus();
        }else if(selected_issue_owner.equalsIgnoreCase(""))
        {
            UtilityFunctions.showErrorSnackBar(this, appBarLayout, getString(R.string.issue_owner_prompt));
        }

        else if (!issueType.toString().equalsIgnoreCase(ISSUE_TYPE_RFI) && spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition()).toString().trim().equals("")) {
            TextView errorText = (TextView) spinnerIssueType.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText(getString(R.string.issue_spinner_blank_error_prompt));
            spinnerIssueType.requestFocus();
        }else if (issueType.toString().equalsIgnoreCase(ISSUE_TYPE_RFI) && spinnerIssueRFIType.getAdapter().getItem(spinnerIssueRFIType.getSelectedItemPosition()).toString().trim().equals("")) {
            TextView errorText = (TextView) spinnerIssueRFIType.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);
            errorText.setText(getString(R.string.issue_spinner_blank_error_prompt));
            spinnerIssueRFIType.requestFocus();
        } else {

            issue.setSubject(!editTextSubject.getText().toString().trim().isEmpty() ? editTextSubject.getText().toString().trim() : "");

                // For RFI issues the description box supplies the question; other types store it
                // as the description.
                if (issueType.toString().equalsIgnoreCase(ISSUE_TYPE_RFI)) {
                    issue.setQuestion(!editTextDescription.getText().toString().trim().isEmpty() ? editTextDescription.getText().toString().trim() : "");
                } else {
                    issue.setDescription(!editTextDescription.getText().toString().trim().isEmpty() ? editTextDescription.getText().toString().trim() : "");
                }

            if (issueType.toString().equalsIgnoreCase(ISSUE_TYPE_RFI)) {
                // Stores the uid of the chosen option, or "" when its text reads "Select"; the
                // same pattern is used for every spinner below.
                issue.setRfi_type(!spinnerIssueRFIType.getAdapter().getItem(spinnerIssueRFIType.getSelectedItemPosition()).toString().trim().equals("Select") ?
                        ((OptionItem)spinnerIssueRFIType.getAdapter().getItem(spinnerIssueRFIType.getSelectedItemPosition())).getUid() : "");
            }

            else
            {
                issue.setIssueSubclassificationid(!spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition()).toString().trim().equals("Select") ?
                        ((OptionItem)spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition())).getUid() : "");
            }
            // The classification uid found in initIssueTypeProperty; empty when no subtype
            // matched.
            issue.setClassification(issueClassificationUid);

            issue.setOwnedByUser(selected_issue_owner);

            issue.setDiscipline(!spinnerIssueDiscipline.getAdapter().getItem(spinnerIssueDiscipline.getSelectedItemPosition()).toString().trim().equals("Select") ?
                    ((OptionItem)spinnerIssueDiscipline.getAdapter().getItem(spinnerIssueDiscipline.getSelectedItemPosition())).getUid() : "");

            issue.setPriority(!spinnerIssuePriority.getAdapter().getItem(spinnerIssuePriority.getSelectedItemPosition()).toString().trim().equals("Select") ?
                    ((OptionItem)spinnerIssuePriority.getAdapter().getItem(spinnerIssuePriority.getSelectedItemPosition())).getUid() : "");

            issue.setStatus(!spinnerIssueStatus.getAdapter().getItem(spinnerIssueStatus.getSelectedItemPosition()).toString().trim().equals("Select") ?
                    ((OptionItem)spinnerIssueStatus.getAdapter().getItem(spinnerIssueStatus.getSelectedItemPosition())).getUid() : "");

                // Dates are sent as the picked day followed by a midnight UTC time suffix, for
                // example the yyyy-MM-dd text plus "T00:00:00.000Z".
                issue.setStartDate(!editTextStartDate.getText().toString().trim().isEmpty() ? editTextStartDate.getText().toString().trim() + "T00:00:00.000Z" : "");
            issue.setDueDate(!editTextEndDate.getText().toString().trim().isEmpty() ? editTextEndDate.getText().toString().trim() + "T00:00:00.000Z" : "");
            // The issuer is always the logged-in user, while the owner may be someone else.
            issue.setIssuedByUser(UserPreference.getInstance(this).getUserId());



            // The four CVI user fields are only read when the CVI holder was shown and filled.
            if (issueType.toString().equalsIgnoreCase(ISSUE_TYPE_CVI)) {

                issue.setVerbal_instruction_from(!spinnerIssueInstructedBy.getAdapter().getItem(spinnerIssueInstructedBy.getSelectedItemPosition()).toString().trim().equals("Select") ?
                        ((OptionItem)spinnerIssueInstructedBy.getAdapter().getItem(spinnerIssueInstructedBy.getSelectedItemPosition())).getUid() : "");

                issue.setAttendant(!spinnerIssueAttendant.getAdapter().getItem(spinnerIssueAttendant.getSelectedItemPosition()).toString().trim().equals("Select") ?
                        ((OptionItem)spinnerIssueAttendant.getAdapter().getItem(spinnerIssueAttendant.getSelectedItemPosition())).getUid() : "");


                issue.setRecorded_by(!spinnerIssueRecordedBy.getAdapter().getItem(spinnerIssueRecordedBy.getSelectedItemPosition()).toString().trim().equals("Select") ?
                        ((OptionItem)spinnerIssueRecordedBy.getAdapter().getItem(spinnerIssueRecordedBy.getSelectedItemPosition())).getUid() : "");

                issue.setAcknowledged_by(!spinnerIssueAcknowledgedBy.getAdapter().getItem(spinnerIssueAcknowledgedBy.getSelectedItemPosition()).toString().trim().equals("Select") ?
                        ((OptionItem)spinnerIssueAcknowledgedBy.getAdapter().getItem(spinnerIssueAcknowledgedBy.getSelectedItemPosition())).getUid() : "");
            }


            // Because an empty owner was already rejected above, this condition is met on every
            // pass that reaches it.
            if(!addWorkPackagesJsonrequestBody.isEmpty() || !addTaggedItemJsonrequestBody.isEmpty() || !selected_issue_owner.equalsIgnoreCase(""))
            {
                //Create or update the issue together with its relations in one batch
                String method = issue.getUid() !=null && !issue.getUid().isEmpty() ? "PUT" : "POST";
                // An issue with a uid is updated with PUT at its own path; otherwise it is created
                // with POST on the project's issues collection.
                String url = issue.getUid() !=null && !issue.getUid().isEmpty() ?"/tenant/projects/"+AppConstants.projectId+"/issues/"+ issue.getUid() : "/tenant/projects/"+AppConstants.projectId+"/issues";
                // The issue entry comes first with id "issueObj" and the other fragments follow,
                // each after a comma. For example one work package plus the owner gives [issue
                // entry, planitems entry, routing entry], and the later entries point at the new
                // issue through {{issueObj.body.links.self}}.
                String issueBody =
                        "[{" +
                                "\"path\":\""+url+"\","+
                                "\"method\":\""+method+"\","+
                                "\"id\":\"issueObj\","+
                                "\"body\":"+new Gson().toJson(issue).toString()+
                                "}" +
                                "" +
                                (!addWorkPackagesJsonrequestBody.isEmpty() ?
                                        ","+ addWorkPackagesJsonrequestBody :"")+

                                (!addTaggedItemJsonrequestBody.isEmpty() ?
                                        ","+ addTaggedItemJsonrequestBody :"")+
                                (!addAssigneeJsonRequest.isEmpty()? ","+addAssigneeJsonRequest:"")+
                                (!addDocumentJsonRequest.isEmpty()? ","+addDocumentJsonRequest :"")
                                +
                                "]";
                postIssueDataToServerWithBatch(issueBody);
            }

        }
    }

    //Posts the issue on its own, without relations

    private void postIssueDataToServer() {
        // Sends the issue alone: edit when it already has a name, create otherwise.
        progressBar.setVisibility(View.VISIBLE);
        String issueJsonRequest = new Gson().toJson(issue);
        // The API takes a JsonObject, so the Gson output is parsed back into one.
        JsonObject jsonObj = (JsonObject) new JsonParser().parse(issueJsonRequest); // json object
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = issue.getName() != null && !issue.getName().isEmpty() ?
                apiInterface.editIssue(AppConstants.projectId,
                        UserPreference.getInstance(this).getUserId(),
                        AppConstants.activeRoleId,
                        issue.getUid(),
                        jsonObj)
                :
                apiInterface.createIssue(AppConstants.projectId,
                        UserPreference.getInstance(this).getUserId(),
                        AppConstants.activeRoleId,
                        jsonObj);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null && response.errorBody() == null) {
                    // The issue is read from the top level when it has "links", otherwise from the
                    // nested "body" object.
                    JsonObject body = response.body().getAsJsonObject().has("links") ? response.body().getAsJsonObject() :response.body().getAsJsonObject().getAsJsonObject("body");
                    updateIssueObject(body);
                    UtilityFunctions.showSuccessSnackBar(CreateIssueActivity.this, (View) appBarLayout.getParent(), getResources().getString(R.string.save_success_prompt));
                    // Finishing after two seconds leaves the success snackbar visible first.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    // Non-success responses show the status code and message.
                    UtilityFunctions.showErrorSnackBar(CreateIssueActivity.this, (View) appBarLayout.getParent(), response.code() + ":" + response.message());
                }

                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("retro fail", t.toString());
                progressBar.setVisibility(View.INVISIBLE);
                UtilityFunctions.showErrorSnackBar(CreateIssueActivity.this, (View) appBarLayout.getParent(), t.toString());
            }
        });
    }

    //updating issue object with the response obtained after issue creation
    private void updateIssueObject(JsonObject responseBody) {
        Issue responseIssue = new Gson().fromJson(responseBody.getAsJsonObject("object"), Issue.class);
        // The self link is the JSON element's toString, so a string value keeps its quotes.
        responseIssue.setSelf(((JsonObject) responseBody.get("links")).get("self").toString());
        if (responseBody.getAsJsonObject("relations").has("routings")) {
            responseIssue.setRoutingCount(responseBody.getAsJsonObject("relations").getAsJsonObject("routings").get("count").getAsInt());

        }
        if (responseIssue != null) {
            // Each relation count is copied only when present; the image count falls back to
            // "files" when "images" is absent.
            if (responseBody.has("relations") && responseBody.getAsJsonObject("relations").has("associatedtaggeditems")
                )
            {
                responseIssue.setAssociatedtaggeditems(responseBody.getAsJsonObject("relations").getAsJsonObject("associatedtaggeditems").get("count").getAsInt());
            }
            if (responseBody.has("relations") && responseBody.getAsJsonObject("relations").has("associateddocuments")
                    )
            {
                responseIssue.setAssociateddocuments(responseBody.getAsJsonObject("relations").getAsJsonObject("associateddocuments").get("count").getAsInt());
            }


            if (responseBody.has("relations") && responseBody.getAsJsonObject("relations").has("images")
                    )
            {
                responseIssue.setImages(responseBody.getAsJsonObject("relations").getAsJsonObject("images").get("count").getAsInt());
            }
            else if (responseBody.has("relations") && responseBody.getAsJsonObject("relations").has("files")
                    )
            {
                responseIssue.setImages(responseBody.getAsJsonObject("relations").getAsJsonObject("files").get("count").getAsInt());
            }
            if (responseBody.has("relations") && responseBody.getAsJsonObject("relations").has("documents")
            )
            {
                responseIssue.setDocuments(responseBody.getAsJsonObject("relations").getAsJsonObject("documents").get("count").getAsInt());
            }

            // Display names are looked up in the root property set by matching option uid to the
            // stored uid; a later matching option overwrites an earlier one.
            String propsetId = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();
            if (responseIssue.getDiscipline() != null)
                for (JsonElement elem : issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propsetId).getAsJsonObject("discipline").getAsJsonArray("options")) {
                    if (elem.getAsJsonObject().get("uid").getAsString().equals(responseIssue.getDiscipline())) {
                        responseIssue.setDisciplineDisplayName(elem.getAsJsonObject().get("name").getAsString());
                    }
                }

            if (responseIssue.getStatus() != null)
                for (JsonElement elem : issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propsetId).getAsJsonObject("status").getAsJsonArray("options")) {
                    if (elem.getAsJsonObject().get("uid").getAsString().equals(responseIssue.getStatus()))
                        responseIssue.setStatusDisplayName(elem.getAsJsonObject().get("name").getAsString());
                }

            if (responseIssue.getPriority() != null)
                for (JsonElement elem : issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propsetId).getAsJsonObject("priority").getAsJsonArray("options")) {
                    if (elem.getAsJsonObject().get("uid").getAsString().equals(responseIssue.getPriority())) {

                        responseIssue.setPriorityDisplayName(elem.getAsJsonObject().get("name").getAsString().trim());
                    }
                }

            if (responseIssue.getResponsibleUser() != null)
                for (JsonElement elem : issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propsetId).getAsJsonObject("responsible_user").getAsJsonArray("options")) {
                    if (elem.getAsJsonObject().get("uid").getAsString().equals(responseIssue.getResponsibleUser())) {
                        responseIssue.setResponsibleUserDisplayName(elem.getAsJsonObject().get("name").getAsString().trim());

                    }
                }

            issue = responseIssue;
        }

    }

    /**
     * The create button stays disabled while the request runs, so repeated taps do not send a
     * second batch; only error paths re-enable it, and on success the screen finishes.
     */
    private void postIssueDataToServerWithBatch(String batch) {
        btnCreate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // The batch string must parse as a JSON array; the API call takes a JsonArray.
        JsonArray batchJsonObj = (JsonArray) new JsonParser().parse(batch); // json object

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Administrators send their admin role id, others the active role id.
        String roleID = AppConstants.roleAdmin ? AppConstants.adminActiveID : AppConstants.activeRoleId;
        Call<JsonArray> call = apiInterface.callBatch(UserPreference.getInstance(this).getUserId(), roleID, batchJsonObj);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {


                if (response.body() != null)
                {
                    // The first response element answers the first batch entry, the issue, and it
                    // may be wrapped in "body" like the single-call response.
                    JsonObject issueResponseBody = response.body().get(0).getAsJsonObject().has("links") ? response.body().get(0).getAsJsonObject() : response.body().get(0).getAsJsonObject().getAsJsonObject("body");
                    updateIssueObject(issueResponseBody);
                    // Each photo gets its own upload service; when a move succeeds, onSuccess
                    // attaches it using the uid updateIssueObject has just set.
                    if (associatedImagesWithIssue != null) {
                        for (PhotoEntity photoEntity : associatedImagesWithIssue) {
                            FileUploadService fileUploadService = new FileUploadService(CreateIssueActivity.this, CreateIssueActivity.this, null, DrawOnBitmapActivity.IMAGE_DESCRIPTION, AppConstants.tenantID, AppConstants.projectId, null);
                            fileUploadService.moveFileToVault(AppConstants.tenantID, AppConstants.projectId, photoEntity.getPath(), photoEntity);
                        }
                    }

                    UtilityFunctions.showSuccessSnackBar(CreateIssueActivity.this, (View) appBarLayout.getParent(), getResources().getString(R.string.save_success_prompt));
                    // After two seconds the work package overview is notified if this issue was
                    // created for a work package, then the screen closes.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (workPackage != null && NewWorkPackageOverViewFragment.updatetHandler != null) {
                                //Notify the work package overview that a new issue was added
                                NewWorkPackageOverViewFragment.updatetHandler.obtainMessage().sendToTarget();
                            }
                            finish();
                        }
                    }, 2000);
                } else {
                    btnCreate.setEnabled(true);
                    UtilityFunctions.showErrorSnackBar(CreateIssueActivity.this, (View) appBarLayout.getParent(), response.code() + ":" + response.message());
                }

                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // Network failure re-enables the button so the user can retry.
                btnCreate.setEnabled(true);
                progressBar.setVisibility(View.INVISIBLE);
                UtilityFunctions.showErrorSnackBar(CreateIssueActivity.this,appBarLayout.getRootView(), t.toString());
            }
        });
    }

    /**
     * Null until the assignee picker first returns; generateIssueRoutingRequest accepts null.
     */
    private ArrayList<IssueRoutingObject> mListAssignees;

    public void onItemAttached(String itemtype, ArrayList<EditableIssueItem> associatedItems) {
        associatedItemList = associatedItems;
        if(itemtype.equals("WorkPackages"))
        {
            // A change is detected only when the set of selected work package uids differs,
            // compared as sorted lists, so order does not matter: [b, a] and [a, b] count as the
            // same. When it does change, the pending component request is dropped and "Model
            // Elements" entries are marked deleted. On the first attach the previous list is null, so
            // nothing is cleared.
            if (changeInWPSelection(associatedItemList,previousAssociatedItemList))
            {
                addTaggedItemJsonrequestBody ="";
                removeTaggedItemFromAssociatedList();
                countIssueCmp.setVisibility(View.GONE);
            }
            // Counts work package entries that are flagged added or not flagged deleted; an entry
            // with both flags false counts, one marked deleted and not added does not.
            int addedItemCount = 0;
            for (EditableIssueItem item : associatedItems) {
                if (item.getTypeOfItem().equals("WorkPackages")) {
                    if (item.isAdded() || !item.isDeleted())
                        addedItemCount++;
                }
            }
            if(addedItemCount>0)
            {
                countIssueWp.setVisibility(View.VISIBLE);
                countIssueWp.setText(""+addedItemCount);
            }else{
                countIssueWp.setVisibility(View.GONE);
            }
            // The fragment is rebuilt from the full returned list, replacing whatever was built
            // before.
            addWorkPackagesJsonrequestBody = getWorkPackageAddRequestObject(associatedItems);

        }else if (itemtype.equals("Model Elements"))
        {
            // Same count for model elements, shown on the component badge.
            int addedItemCount = 0;
            for (EditableIssueItem item : associatedItems) {
                if (item.getTypeOfItem().equals("Model Elements"))
                {
                    if (item.isAdded() || !item.isDeleted())
                        addedItemCount++;
                }
            }

            if(addedItemCount>0)
            {
                countIssueCmp.setVisibility(View.VISIBLE);
                countIssueCmp.setText(""+addedItemCount);
            }else{
                countIssueCmp.setVisibility(View.GONE);
            }
            addTaggedItemJsonrequestBody= getTaggedItemAddRequestObject(associatedItems);

        }

        // Keeps this list as the baseline for the next work package comparison; it is the same
        // list object, not a copy.
        previousAssociatedItemList = associatedItemList;
    }

    /**
     * Produces one batch entry per work package that is both updated and added; an updated entry
     * that is not added appends nothing. The path is the issue's self placeholder plus
     * "/$planitems" and the traversed path with "/project/" and quotes removed, the method comes
     * from the item, and the id is "issue_planitems".
     */
    private String getWorkPackageAddRequestObject(ArrayList<EditableIssueItem> associatedItems)
    {
        StringBuilder requestObject = new StringBuilder();
        for(EditableIssueItem item : associatedItems)
        {
            if(item.getTypeOfItem().equals("WorkPackages")&& item.isUpdated())
            {
                String requestJson = "";

                if(item.isAdded())
                {
                    // A comma is written only before entries after the first, keeping the run
                    // valid once saveIssue wraps it in brackets.
                    if(!requestObject.toString().isEmpty())
                    {
                        requestObject.append(",");
                    }
                    requestJson =  "{\"path\":\"{{issueObj.body.links.self}}/$planitems"
                            +item.getTraversed().replace("/project/","").replace("\"", "")+"\",\"method\":\""+item.getHttpMethodType()+"\",\"id\":\"issue_planitems\"}";
                }
                requestObject.append(requestJson);
            }
        }
        // Any "associatedworkpackages" text in the result is renamed to "planitems".
        return requestObject.toString().replace("associatedworkpackages","planitems");
    }

    /**
     * Builds one PUT entry with id "document" per accumulated document. A traversed path
     * containing "tenant" is appended as is, without quotes; any other has "/project/" removed and
     * is placed under /tenant/projects/ plus the project id.
     */
    private String getDocumentAddRequestObject(ArrayList<Document> associatedDocuments)
    {
        StringBuilder requestObject = new StringBuilder();
        String requestJson = "";

        for(Document item : associatedDocuments)
        {
            if(item.getTraversed().contains("tenant"))
              requestJson =  "{\"path\":\"{{issueObj.body.links.self}}/$documents"+(item.getTraversed()).replace("\"", "")+"\",\"method\":\"PUT\",\"id\":\"document\"}";
            else{
                String parsedUri=item.getTraversed().replace("/project/","");
                requestJson= "{\"path\":\"{{issueObj.body.links.self}}/$documents/tenant/projects/"+AppConstants.projectId+"/"+parsedUri.replace("\"","") +"\",\"method\":\"PUT\",\"id\":\"document\"}";
            }
            if(!requestObject.toString().isEmpty())
            {
                requestObject.append(",");
            }

                requestObject.append(requestJson);

        }
        return requestObject.toString().replace("associatedworkpackages","planitems");
    }

    /**
     * Mirrors the work package builder for "Model Elements": only updated and added entries
     * produce an entry, posted under "$associatedtaggeditems" with id "taggeditem".
     */
    private String getTaggedItemAddRequestObject(ArrayList<EditableIssueItem> associatedItems)
    {
        StringBuilder requestObject = new StringBuilder();
        for(EditableIssueItem item : associatedItems)
        {
            if(item.getTypeOfItem().equals("Model Elements")&& item.isUpdated())
            {
                String requestJson = "";

                if(item.isAdded())
                {
                    if(!requestObject.toString().isEmpty())
                    {
                        requestObject.append(",");
                    }
                    requestJson =  "{\"path\":\"{{issueObj.body.links.self}}/$associatedtaggeditems"
                            +item.getTraversed().replace("/project/","").replace("\"", "")+"\",\"method\":\""+item.getHttpMethodType()+"\",\"id\":\"taggeditem\"}";
                }
                requestObject.append(requestJson);
            }
        }
        return requestObject.toString();
    }

    /**
     * Marks each assignee and emits one POST entry per assignee to the issue's routings path, with
     * the Gson form of the assignee as body; these entries carry no id.
     */
    public String getAssignedUserRequestObject(ArrayList<IssueAssignee> assigneeArrayList)
    {
        StringBuilder requestObject = new StringBuilder();

        for (IssueAssignee assignee : assigneeArrayList)
        {
            assignee.setAssignee(true);
            String requestJson =  "{\"path\":\"{{issueObj.body.links.self}}/routings\",\"method\":\"POST\"," +
                                  "\"body\":"+new Gson().toJson(assignee).toString()+"}";
            if(!requestObject.toString().isEmpty())
            {
                requestObject.append(",");
            }
            requestObject.append(requestJson);
        }
        return requestObject.toString();
    }
    /**
     * Returns true only when both lists exist and the sorted uid lists differ, so [b, a] against
     * [a, b] is no change while [a] against [a, b] is a change. A null on either side gives false.
     */
    public boolean changeInWPSelection(ArrayList<EditableIssueItem> associatedItems, ArrayList<EditableIssueItem> previousAssociatedItems)
    {
        boolean result = false;
        if(associatedItems!=null && previousAssociatedItems!=null)
        {
            ArrayList<String> currentWPList = getSelectedWPUidList(associatedItems);
            ArrayList<String> previousList = getSelectedWPUidList(previousAssociatedItems);
            Collections.sort(currentWPList);
            Collections.sort(previousList);
            result = !currentWPList.equals(previousList);
        }
        return result;
    }

    /**
     * Collects uids of work package entries that are added or not deleted, the same rule used for
     * the badge count; an empty list comes back for null input.
     */
    public ArrayList<String> getSelectedWPUidList(ArrayList<EditableIssueItem> associatedItems)
    {
        ArrayList<String> wpUidList= new ArrayList<>();
        if(associatedItems!=null && associatedItems.size()>0)
        {
            for(EditableIssueItem item : associatedItems)
            {
                if(item.getTypeOfItem().equals("WorkPackages"))
                {
                    if (item.isAdded()  || !item.isDeleted())
                        wpUidList.add(item.getUid());
                }
            }
        }
        return wpUidList;
    }
    /**
     * Number of photos returned by the picker; added to doc_count to give the files badge.
     */
    private int image_count;

    //on activity result for attaching items to issue
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String attachmentType;

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ATTACH_ITEM && data != null) {
                ArrayList<EditableIssueItem> listAssociatedItems;
                // Missing extras become null and are passed on to onItemAttached as they are.
                attachmentType = data.hasExtra("attachmentType") ? data.getStringExtra("attachmentType") : null;
                listAssociatedItems = data.hasExtra("associatedItemList") ? data.getParcelableArrayListExtra("associatedItemList") : null;

                onItemAttached(attachmentType, listAssociatedItems);

            } else if (requestCode == REQUEST_CODE_ADD_ASSIGNEE && data != null)
            {
                // The assignee fragment and count are reset first and rebuilt from the returned
                // selection.
                addAssigneeJsonRequest ="";
                assigneeCount = 0;
                Bundle bundle = data.getBundleExtra("BUNDLE");
                if (bundle != null) {
                    // The returned list replaces the previous selection entirely.
                    mListAssignees = (ArrayList<IssueRoutingObject>) bundle.getSerializable("selected_assignee");

                    if (mListAssignees.size() > 0) {
                        countIssueAssignee.setVisibility(View.VISIBLE);
                        countIssueAssignee.setText("" + mListAssignees.size());
                        assigneeCount = mListAssignees.size();
                    } else {
                        countIssueAssignee.setVisibility(View.GONE);
                    }
                }
                //To add issue routing
                addAssigneeJsonRequest = generateIssueRoutingRequest(selected_issue_owner,mListAssignees);

            }else if (requestCode == REQUEST_CODE_ADD_OWNER && data != null)
            {
                // An empty owner hides the badge and leaves the routing fragment unchanged; a
                // non-empty owner rebuilds it with the current assignees.
                selected_issue_owner = data.getStringExtra("selected_owner");
                if(selected_issue_owner.equalsIgnoreCase(""))
                {
                    countIssueOwner.setVisibility(View.GONE);
                }else{
                    countIssueOwner.setVisibility(View.VISIBLE);
                    countIssueOwner.setText("1");
                    addAssigneeJsonRequest ="";
                    addAssigneeJsonRequest = generateIssueRoutingRequest(selected_issue_owner,mListAssignees);
                }
            }
           else if (data != null && data.hasExtra("uploadedFilePath")) {

                String filePath = data.getStringExtra("uploadedFilePath");
                String imageDesc = data.getStringExtra("imageDesc");
                PhotoEntity photoEntity = new PhotoEntity();
                photoEntity.setName(imageDesc);
                photoEntity.setPath(filePath);
                if (associatedImagesWithIssue == null) {
                    associatedImagesWithIssue = new ArrayList<>();
                }
                image_count++;
                file_count = doc_count + image_count;
                if (file_count > 0) {
                    countIssueFiles.setVisibility(View.VISIBLE);
                    countIssueFiles.setText("" + file_count);
                } else {
                    countIssueFiles.setVisibility(View.GONE);
                }
                associatedImagesWithIssue.add(photoEntity);

            } else if (data != null && data.hasExtra("documentsToBeAttached")) {

                // New documents are appended to those already chosen and the fragment is rebuilt
                // from the whole list, so earlier picks stay in the batch.
                ArrayList<Document> addedDocList = (ArrayList<Document>) data.getSerializableExtra("documentsToBeAttached");
                addedDocFile.addAll(addedDocList);
                addDocumentJsonRequest = getDocumentAddRequestObject(addedDocFile);
                doc_count = addedDocFile.size();
                file_count = doc_count + image_count;
                if (file_count > 0) {
                    countIssueFiles.setVisibility(View.VISIBLE);
                    countIssueFiles.setText("" + file_count);
                } else {
                    countIssueFiles.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onUploadProgress(int currentPercentage) {

    }

    @Override
    public void onError(String message, int errorCode) {

    }

    @Override
    public void onSuccess(String path, String message) {
        // Called when a queued photo has been moved to the vault; the message is used as the file
        // name and path as the stored location.
        progressBar.setVisibility(View.GONE);
        attachPhotoToIssue(issue.getUid(), message, path);
    }

    @Override
    public void uploadSuccessToTempPath(String tempPath) {

    }

    @Override
    public void onSuccessTempFileDeletion(String message, int errorCode) {

    }

    //To attach images to the issue
    private void attachPhotoToIssue(String issueUid, String filename, String imagePath) {
        // The attachment always declares a jpeg extension and a size of 1000.
        ApiInterface apiInterface=  ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("extension","jpeg");
        jsonObj.addProperty("name",filename);
        jsonObj.addProperty("path", imagePath);
        jsonObj.addProperty("size", 1000);
        Call<JsonObject> call = apiInterface.attachImageToIssue(AppConstants.projectId, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId,issueUid, jsonObj);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only failures are reported, by toast; success is silent because the screen is
                // already closing.
                if (!response.isSuccessful()) {
                    Toast.makeText(CreateIssueActivity.this, response.code() + ":" + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Toast.makeText(CreateIssueActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                Log.e("retro fail", t.toString());
            }
        });
    }
    //Get Issues Metadata for filling the spinners
    void getIssuesMeta() {
        // On a response body this stores the metadata and root property set, then runs initViews
        // when users are known, or loads users first; getUsersListOfProject then calls initViews
        // itself.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.getIssuesMeta(UserPreference.getInstance(this).getUserId(),
                AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    issuesMeta = response.body();
                    propertySetId = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();
                    JsonArray optionsArr = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("status").getAsJsonArray("options");
                    String[] items = new String[optionsArr.size()];
                    for (int i = 0; i < optionsArr.size(); ++i){
                        items[i] = optionsArr.get(i).getAsJsonObject().get("name").getAsString();
                    }

                    // Users may already be set from AddItemActivity; otherwise they are loaded
                    // before the views that need them are built.
                    if(usersList!=null)
                    {
                        initViews();
                    }else{
                        getUsersListOfProject();
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UtilityFunctions.showErrorSnackBar(getApplicationContext(),appBarLayout.getRootView(), getString(R.string.error_no_network));
            }
        });
    }
    //To get list of all users of the project
    public void getUsersListOfProject() {
        ApiInterface apiInterface =ApiClient.getClient().create(ApiInterface.class);
        // Filter selecting users whose roles belong to the current project, with the project id
        // inserted.
        String projectFilter = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId+ "}}}}}}";
        Call<List<JsonObject>> call = apiInterface.getListOfUsersofProject(UserPreference.getInstance(this).getUserId(),
                AppConstants.activeRoleId, AppConstants.projectId,
                projectFilter);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                if (response.body() != null )
                {
                    // An existing list is cleared rather than replaced, so the same list object is
                    // refilled.
                    if (usersList == null) {
                        usersList = new ArrayList<>();
                    } else {
                        usersList.clear();
                    }
                    for (JsonObject obj : response.body()) {
                        // Each element's "object" member holds the user fields.
                        UserInfo user = new Gson().fromJson(obj.get("object"), UserInfo.class);

                        usersList.add(user);
                    }
                    initViews();
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("retro fail", t.toString());
                UtilityFunctions.showErrorSnackBar(getApplicationContext(),appBarLayout.getRootView(), getString(R.string.error_no_network));

            }
        });
    }

    /**
     * Counts only work package entries flagged added, which is stricter than the badge count in
     * onItemAttached that also counts entries not flagged deleted.
     */
    public int getCountOfAddedWP(ArrayList<EditableIssueItem> associatedItemList)
    {
        int count = 0;
        if(associatedItemList!=null && associatedItemList.size()>0)
        {
            for(EditableIssueItem item : associatedItemList)
            {
                if(item.getTypeOfItem().equalsIgnoreCase("WorkPackages")&&item.isAdded())
                {
                    count = count+1;
                }
            }
        }
        return count;
    }
    /**
     * Only entries typed "Model Elements" are marked deleted and un-added.
     */
    public void removeTaggedItemFromAssociatedList()
    {
        if(associatedItemList!=null && associatedItemList.size()>0)
        {
            for(int i=0;i<associatedItemList.size();i++)
            {
                if(associatedItemList.get(i).getTypeOfItem().equalsIgnoreCase("Model Elements"))
                {
                    // Entries change in place, so the shared associated list reflects the removal
                    // immediately.
                    associatedItemList.get(i).setDeleted(true);
                    associatedItemList.get(i).setAdded(false);
                }
            }
        }
    }

    /**
     * Returns "" when there is no owner. If the owner is already among the assignees, that
     * assignee is flagged owner and no extra entry is made; otherwise an owner entry follows the
     * assignees. With owner u1 and assignees [u2] the result is u2's entry, a comma, then u1's
     * owner entry; with assignees [u1] it is one entry with the owner flag.
     */
    public String  generateIssueRoutingRequest(String issueOwner, ArrayList<IssueRoutingObject> routingObjectArrayList)
    {
        String routingRequest ="";
        ArrayList<IssueRoutingObject>  list = new ArrayList<>();
        if(issueOwner!=null && !issueOwner.equals(""))
        {
            // When the owner is not an assignee, a non-empty assignee list is used as given, and a
            // null or empty one falls back to the empty list.
            list = isOwnerPresentInAssignee(issueOwner,routingObjectArrayList)? mergeRoutingList(issueOwner,routingObjectArrayList): (routingObjectArrayList!=null && routingObjectArrayList.size() >0 ? routingObjectArrayList : list);
            String requestForOwner = "";
            if(!isOwnerPresentInAssignee(issueOwner,routingObjectArrayList))
            {
                IssueRoutingObject ownerRoutingObject = new IssueRoutingObject();
                ownerRoutingObject.setRecipient_uid(issueOwner);
                ownerRoutingObject.setIs_owner(true);
                ArrayList<IssueRoutingObject> listOwner =new ArrayList<>();
                listOwner.add(ownerRoutingObject);
                requestForOwner = getAssignedRequestObject(listOwner);
            }
            String requestForAssignee = "";
            if(list.size()>0)
            {
                requestForAssignee = getAssignedRequestObject(list);
            }
            if(!requestForOwner.equals(""))
            {
                if(!requestForAssignee.equalsIgnoreCase(""))
                {
                    requestForAssignee =requestForAssignee+","+requestForOwner;
                }else{
                    requestForAssignee = requestForOwner;
                }
            }
            routingRequest= requestForAssignee;
        }
        return routingRequest;
    }

    /**
     * Copies the assignees into a new list while flagging the one whose uid matches the owner,
     * ignoring case; the flag is set on the original objects, so the caller's list sees it too. No
     * owner or no assignees gives an empty list.
     */
    public ArrayList<IssueRoutingObject> mergeRoutingList(String issueOwner, ArrayList<IssueRoutingObject> routingObjectArrayList)
    {
        ArrayList<IssueRoutingObject>  list = new ArrayList<>();
        if(issueOwner!=null && !issueOwner.equals(""))
        {
            if(routingObjectArrayList!=null && routingObjectArrayList.size()>0)
            {
                for(IssueRoutingObject routingObject : routingObjectArrayList)
                {
                    if( routingObject.getRecipient_uid().equalsIgnoreCase(issueOwner))
                    {
                        routingObject.setIs_owner(true);
                    }
                    list.add(routingObject);
                }
            }
        }
        return list;
    }
    /**
     * True when any assignee's recipient uid equals the owner ignoring case; false for an empty
     * owner or a null or empty list.
     */
    public boolean isOwnerPresentInAssignee(String issueOwner, ArrayList<IssueRoutingObject> routingObjectArrayList)
    {
        boolean result = false;
        if(issueOwner!=null && !issueOwner.equals(""))
        {
            if(routingObjectArrayList!=null && routingObjectArrayList.size() >0)
            {
                for(IssueRoutingObject routingObject : routingObjectArrayList)
                {
                    if( routingObject.getRecipient_uid().equalsIgnoreCase(issueOwner))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Emits one POST entry per routing object to the issue's routings path, comma-separated and
     * without ids; an empty list gives "".
     */
    public String getAssignedRequestObject(ArrayList<IssueRoutingObject> listofUsers)
    {
        StringBuilder requestObject = new StringBuilder();

        for (IssueRoutingObject assignee : listofUsers)
        {

            String requestJson =  "{\"path\":\"{{issueObj.body.links.self}}/routings\",\"method\":\"POST\"," +
                    "\"body\":"+new Gson().toJson(assignee).toString()+"}";
            if(!requestObject.toString().isEmpty())
            {
                requestObject.append(",");
            }
            requestObject.append(requestJson);
        }
        return requestObject.toString();
    }

    //Clears the error of an input layout once its field has text
    private class GenericTextWatcher implements TextWatcher {
        private EditText view;
        private TextInputLayout inputLayout;

        private GenericTextWatcher(EditText view, TextInputLayout inputLayout) {
            this.view = view;
            this.inputLayout = inputLayout;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Whitespace-only text leaves the error shown; any other text turns the layout's error
            // off.
            if (!editable.toString().trim().isEmpty()) {
                inputLayout.setErrorEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }
}
