/*
 * Shows one issue record in a form used to create it, view it read-only, edit it, reply to it or
 * delete it through Retrofit calls. onCreate takes the issue from the arguments (or a new Issue)
 * and the form metadata from IssuesListFragment.issuesMeta. initViews wires the widgets and
 * loadDataToView fills them from that metadata, while an existing issue starts an async routing
 * fetch that decides the reply and edit rights. saveIssue validates the form and sends either one
 * create or edit call or a batch that also changes linked items. Server replies pass through
 * updateIssueObject, which rebuilds the Issue and refills the form; the assignee list is static
 * state on IssueResponseDialogFragment.
 */
package com.mivivan.smartbuild.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.OptionItemIssueType;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.DocumentTreeAdapter;
import com.mivivan.smartbuild.recycler.SpinAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.ui.ExpandedListView;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as click listener for its own widgets and as the callback target of three dialogs: the
 * attach-items dialog (onItemAttached with a list), the assignee dialog (onItemAttached without
 * arguments) and the reply dialog (onIssueUpdatedWithAnswer).
 */
public class CreateIssueFragment extends Fragment implements View.OnClickListener,
        AttachItemsDialogFragment.OnAttachItemListener, IssueResponseDialogFragment.OnUserAddedListener,
        IssueReplyDialogFragment.OnIssueReply {
    /**
     * Key of the serialized Issue in the arguments; when absent, onCreate builds an empty Issue,
     * which is how a new issue is started.
     */
    private static final String ARG_ISSUE = "issue";
    private static final String ARG_ISSUE_META = "issuesMeta";

    public static final String ISSUE_TYPE_GENERAL = "general";
    public static final String ISSUE_TYPE_RFI = "rfi";
    public static final String ISSUE_TYPE_CVI = "cvi";
    /**
     * Pattern of the text in both date fields; saveIssue appends a midnight UTC time to it before
     * sending, and the date picker parses both fields with it to compare them.
     */
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    View rootView;
    ExpandedListView documentTree = null;
    DocumentTreeAdapter documentTreeAdapter = null;
    LinearLayout btn_assignee;
    /**
     * Last list handed back by the attach-items dialog; it is passed to the next dialog opened, so
     * earlier picks stay visible.
     */
    ArrayList<EditableIssueItem> associatedItemList;
    /**
     * Static, so it is shared by every instance; it is passed to the attach-items dialog and is
     * reset to false in onDestroy.
     */
    public static boolean isEditable;
    /**
     * Static; set true for a new issue in onCreate and recomputed from the routings in
     * getRoutingInformation for an existing one.
     */
    public static boolean loggedInUserHasPermissionToRespond;
    /**
     * True only after getRoutingInformation finds at least one routing and every routing has
     * assigneeResponded set to true; while true, the reply item stays hidden.
     */
    private boolean allHasresponded;
    /**
     * Set in getRoutingInformation from the createdBy of the routings; the edit item is shown only
     * when this and the respond permission are both true.
     */
    private boolean isIssueOwner;
    /**
     * The four menu items stay null until onPrepareOptionsMenu runs, which is why most code that
     * changes them checks for null first.
     */
    private MenuItem menuItemEdit;
    private MenuItem menuItemSave;
    private MenuItem menuItemDelete;
    private MenuItem menuItemReply;
    private EditText editTextSubject;
    private EditText editTextDescription;
    private EditText editTextStartDate;
    private EditText editTextEndDate;
    private Spinner spinnerIssueType;
    private Spinner spinnerIssueDiscipline;
    private Spinner spinnerIssueAssignedTo;
    private Spinner spinnerIssuePriority;
    private Spinner spinnerIssueStatus;
    private Spinner spinnerIssueInstructedBy;
    private Spinner spinnerIssueAttendant;
    private Spinner spinnerIssueRecordedBy;
    private Spinner spinnerIssueAcknowledgedBy;
    private CheckedTextView checkedTextImplicationOnTime;
    private CheckedTextView checkedTextImplicationOnCost;
    private Button buttonClearStartDate;
    private Button buttonClearEndDate;
    private Spinner spinnerIssueRFIType;
    /**
     * Working copy of the issue; saveIssue writes the form into it and updateIssueObject replaces
     * it with the server's version.
     */
    private Issue issue;
    private JsonObject issuesMeta;
    /**
     * Comma-joined batch entries for work package link changes, rebuilt by onItemAttached; an
     * empty string means no change is pending.
     */
    private String addWorkPackagesJsonrequestBody = "";
    /**
     * Same as the work package entries, but for tagged model element links.
     */
    private String addTaggedItemJsonrequestBody = "";
    private String addAssigneeJsonRequest = "";
    private TextView tv_associatedWorkPackages;
    private TextView tv_associatedDocuments;
    private TextView tv_associatedTaggedItems;
    private TextView tv_associatedImages;
    /**
     * Today's date, taken each time the date picker opens, used only as the picker's starting day.
     */
    private int mYear, mMonth, mDay;
    private TextInputLayout textInput_Question;
    private EditText editTextQuestion;
    private TextInputLayout textInput_Answer;
    private EditText editTextAnswer;
    private ProgressBar progressBar;
    /**
     * Set in initViews: true when the active property set has no responsible_user, which turns on
     * assignee routing, the assignee check in saveIssue and the fixed "Open" status of a new
     * issue.
     */
    private boolean hasAnswerSupport;
    /**
     * Property set of the issue type picked in the type spinner; getSpinnerData falls back to
     * IssuesListFragment.propertySetId while it is null or empty.
     */
    private String propertySetId;
    TextInputLayout textInput_StartDate;
    TextInputLayout textInput_EndDate;

    public CreateIssueFragment() {
        // Required empty public constructor

    }

    /**
     * The issue is stored whole through Serializable, so the fragment gets its own copy of the
     * fields as they were at this call; a null issue stores no key, so onCreate starts a new one.
     */
    public static CreateIssueFragment newInstance(Issue issue, JsonObject issuesMeta, String propertySetId) {
        CreateIssueFragment fragment = new CreateIssueFragment();
        Bundle args = new Bundle();
        if (issue != null) {
            args.putSerializable(ARG_ISSUE, issue);
        }
        if (issuesMeta != null) {
            args.putString(ARG_ISSUE_META, issuesMeta.toString());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the issue and the shared permission state before any view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this the fragment gets no onCreateOptionsMenu or onPrepareOptionsMenu calls, and
        // the menu item fields stay null.
        setHasOptionsMenu(true);
        // newInstance always sets an arguments bundle, possibly empty, so fragments made through
        // it always take this branch.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_ISSUE)) {
                issue = (Issue) getArguments().getSerializable(ARG_ISSUE);
            } else {
                // fresh instance for a new issue
                issue = new Issue();
            }

            // The metadata comes from the static field of the list screen, so that screen must
            // have loaded it before this one opens.
            issuesMeta = IssuesListFragment.issuesMeta;
            // A uid marks an issue that exists on the server: its routings are fetched in the
            // background and the form opens read-only.
            if (issue.getUid() != null) {
                getRoutingInformation();
                isEditable = false;
            } else {

                // A new issue needs the shared list to exist, because saveIssue and the post
                // callbacks loop over it.
                if (IssueResponseDialogFragment.assigneeList == null) {
                    IssueResponseDialogFragment.assigneeList = new ArrayList<IssueAssignee>();
                }
                // The creator of a new issue may always respond to it.
                loggedInUserHasPermissionToRespond = true;
                isEditable = true;
            }
        }
        // Passing null instead of the saved state means the superclass restores no saved child
        // fragment state.
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflates the layout and binds every widget before any data is loaded, since
        // loadDataToView uses all the fields.
        rootView = inflater.inflate(R.layout.fragment_create_issue, container, false);
        initViews(rootView);

        if (issue != null) {
            // Posting defers the first fill until after the current main-thread message, once the
            // view has been returned; onResume fills the form again later.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    loadDataToView(issue, issuesMeta);
                }
            });
        }
        return rootView;
    }

    /**
     * Binds every widget, attaches the listeners and decides once, from the list screen's property
     * set, whether the issue uses assignee routing or a single responsible user.
     */
    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        editTextSubject = view.findViewById(R.id.et_issue_subject);
        editTextDescription = view.findViewById(R.id.et_issue_description);
        spinnerIssueType = view.findViewById(R.id.spinner_issue_type);
        spinnerIssueRFIType = view.findViewById(R.id.spinner_rfi_type);
        // Runs for user picks and for selections made by populateSpinner, so each refill of the
        // type spinner also resets the RFI and CVI widgets.
        spinnerIssueType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // resolve the property set of the selected issue type, then toggle the RFI / CVI widgets
                for (JsonElement entryPropertySetId : issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children")
                ) {
                    JsonObject entryObj = entryPropertySetId.getAsJsonObject();
                    // The match ignores case and there is no break, so if two children share a
                    // display name the last one's property set wins.
                    if (entryObj.get("display_key_name").getAsString().equalsIgnoreCase(parent.getAdapter().getItem(position).toString())) {
                        propertySetId = entryObj.get("property_set").getAsString();
                    }
                }

                // RFI shows the question and RFI type, CVI shows its own block, and any other type
                // hides both.
                if (parent.getAdapter().getItem(position).toString().equalsIgnoreCase("RFI")) {
                    enableRFIPropertySet(true);
                } else if (parent.getAdapter().getItem(position).toString().equalsIgnoreCase("CVI")) {

                    enableCVIPropertySet(true);
                    // The CVI spinners are refilled here because getSpinnerData now reads the
                    // property set that was just resolved for CVI.
                    populateSpinner(spinnerIssueInstructedBy, getSpinnerData("verbal_instruction_from"), issue.getVerbal_instruction_from());
                    populateSpinner(spinnerIssueAttendant, getSpinnerData("attendant"), issue.getAttendant());
                    populateSpinner(spinnerIssueRecordedBy, getSpinnerData("recorded_by"), issue.getRecorded_by());
                    populateSpinner(spinnerIssueAcknowledgedBy, getSpinnerData("acknowledged_by"), issue.getAcknowledged_by());
                } else {

                    enableCVIPropertySet(false);
                    enableRFIPropertySet(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerIssueDiscipline = view.findViewById(R.id.spinner_issue_discipline);
        spinnerIssueAssignedTo = view.findViewById(R.id.spinner_issue_assigned_to);
        spinnerIssuePriority = view.findViewById(R.id.spinner_issue_priority);
        spinnerIssueStatus = view.findViewById(R.id.spinner_issue_status);
        spinnerIssueInstructedBy = view.findViewById(R.id.spinner_instructed_by);
        spinnerIssueAttendant = view.findViewById(R.id.spinner_attendant);
        spinnerIssueRecordedBy = view.findViewById(R.id.spinner_recorded_by);
        spinnerIssueAcknowledgedBy = view.findViewById(R.id.spinner_acknowledged_by);
        checkedTextImplicationOnTime = view.findViewById(R.id.checked_tv_implications_on_time);
        checkedTextImplicationOnCost = view.findViewById(R.id.checked_tv_implications_on_cost);

        // A CheckedTextView does not change state on click by itself, so both views toggle
        // themselves in their listener.
        checkedTextImplicationOnCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView) v).toggle();
            }
        });

        checkedTextImplicationOnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView) v).toggle();
            }
        });
        textInput_Question = view.findViewById(R.id.input_et_issue_question);
        editTextQuestion = view.findViewById(R.id.et_issue_question);
        // The watcher only clears the question error once text is typed; saveIssue sets that
        // error.
        editTextQuestion.addTextChangedListener(new GenericTextWatcher(editTextQuestion,textInput_Question));
        textInput_Answer = view.findViewById(R.id.input_et_issue_answer);
        editTextAnswer = view.findViewById(R.id.et_issue_answer);
        editTextEndDate = view.findViewById(R.id.et_endDate);
        editTextStartDate = view.findViewById(R.id.et_startDate);
        // Defaults the start date to today in the same pattern; loadDataToView overwrites it with
        // the issue's own start date when one exists.
        editTextStartDate.setText(UtilityFunctions.getCurrentDatewithFormat(DATE_RANGE_FORMAT_PATTERN));
        textInput_StartDate = view.findViewById(R.id.input_et_startDate);
        textInput_EndDate = view.findViewById(R.id.input_et_endDate);

        buttonClearEndDate = view.findViewById(R.id.btn_clear_end_date);
        buttonClearStartDate = view.findViewById(R.id.btn_clear_start_date);
        // All of these clicks go to onClick, which tells them apart by view id.
        editTextEndDate.setOnClickListener(this);
        editTextStartDate.setOnClickListener(this);
        buttonClearEndDate.setOnClickListener(this);
        buttonClearStartDate.setOnClickListener(this);
        btn_assignee = view.findViewById(R.id.button_assignee_holder);
        btn_assignee.setOnClickListener(this);
        tv_associatedWorkPackages = view.findViewById(R.id.associated_work_package);
        tv_associatedWorkPackages.setOnClickListener(this);
        tv_associatedDocuments = view.findViewById(R.id.associated_documents);
        tv_associatedDocuments.setOnClickListener(this);
        tv_associatedTaggedItems = view.findViewById(R.id.associated_tags);
        tv_associatedTaggedItems.setOnClickListener(this);
        tv_associatedImages = view.findViewById(R.id.associated_images);
        tv_associatedImages.setOnClickListener(this);

        // Without a responsible user property the issue is routed to assignees who answer it
        if (!issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(IssuesListFragment.propertySetId).has("responsible_user")) {
            // In routing mode the assignee button replaces the single assigned-to spinner.
            btn_assignee.setVisibility(View.VISIBLE);
            ((View) spinnerIssueAssignedTo.getParent()).setVisibility(View.GONE);
            // menuItemDelete is normally still null here because the menu is prepared later;
            // onPrepareOptionsMenu applies the same delete rule.
            if (menuItemDelete != null) menuItemDelete.setVisible(false);
            hasAnswerSupport = true;
        } else {
            btn_assignee.setVisibility(View.GONE);
            ((View) spinnerIssueAssignedTo.getParent()).setVisibility(View.VISIBLE);
            if (menuItemDelete != null) menuItemDelete.setVisible(true);
            hasAnswerSupport = false;
        }
    }

    /**
     * With true, swaps the description for the RFI question and RFI type and hides the CVI block;
     * with false, shows the description again. Only the true branch calls enableCVIPropertySet, so
     * the two methods never call each other in a loop.
     */
    private void enableRFIPropertySet(boolean shouldourntitled) {

        if (shouldourntitled) {
            editTextDescription.setVisibility(View.GONE);
            ((ViewGroup) spinnerIssueRFIType.getParent()).setVisibility(View.VISIBLE);
            textInput_Question.setVisibility(View.VISIBLE);
            enableCVIPropertySet(false);
            // The edit item is shown again only for the issue's owner who also has the right to
            // respond.
            if (menuItemEdit != null && loggedInUserHasPermissionToRespond && isIssueOwner) menuItemEdit.setVisible(true);

        } else {
            editTextDescription.setVisibility(View.VISIBLE);
            ((ViewGroup) spinnerIssueRFIType.getParent()).setVisibility(View.GONE);
            textInput_Question.setVisibility(View.GONE);
        }
    }

    /**
     * With true, shows the CVI block and hides the RFI widgets; with false, only hides the CVI
     * block.
     */
    private void enableCVIPropertySet(boolean shouldourntitled) {

        if (shouldourntitled) {
            rootView.findViewById(R.id.cvi_property_holder).setVisibility(View.VISIBLE);
            enableRFIPropertySet(false);
            // Reply is offered while the user may respond and not every assignee has answered yet.
            if (menuItemReply != null && loggedInUserHasPermissionToRespond && !allHasresponded) menuItemReply.setVisible(true);
        } else {
            rootView.findViewById(R.id.cvi_property_holder).setVisibility(View.GONE);

        }

    }

    /**
     * Checks the form in a fixed order and stops at the first failure: type, subject, discipline,
     * priority, status, assignees in routing mode, end date and, for RFI when
     * AppConstants.hasPlanItems is 1, the question. If all pass, it copies the form into the Issue
     * and sends it.
     */
    private void saveIssue() {

        // "Select" is the placeholder getSpinnerData puts at index 0, so a spinner still showing
        // it has no real choice.
        if (spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition()).toString().trim().equals("Select")) {
            // The error is shown on the selected item's view, which turns red and shows the prompt
            // text; the selection itself is not changed.
            TextView errorText = (TextView) spinnerIssueType.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.issue_type_blank_error_prompt);//changes the selected item text to this
        } else if (editTextSubject.getText().toString().trim().isEmpty()) {
            editTextSubject.setError(getString(R.string.subject_blank_alert_prompt));
            editTextSubject.requestFocus();
        } else if (spinnerIssueDiscipline.getAdapter().getItem(spinnerIssueDiscipline.getSelectedItemPosition()).toString().trim().equals("Select")) {
            TextView errorText = (TextView) spinnerIssueDiscipline.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.issue_spinner_blank_error_prompt);//changes the selected item text to this
        } else if (spinnerIssuePriority.getAdapter().getItem(spinnerIssuePriority.getSelectedItemPosition()).toString().trim().equals("Select")) {
            TextView errorText = (TextView) spinnerIssuePriority.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.issue_spinner_blank_error_prompt);//changes the selected item text to this
        } else if (spinnerIssueStatus.getAdapter().getItem(spinnerIssueStatus.getSelectedItemPosition()).toString().trim().equals("Select")) {
            TextView errorText = (TextView) spinnerIssueStatus.getSelectedView();
            errorText.setError("");
            errorText.setTextColor(Color.RED);//just to highlight that this is an error
            errorText.setText(R.string.issue_spinner_blank_error_prompt);//changes the selected item text to this
        } else if (hasAnswerSupport && (IssueResponseDialogFragment.assigneeList == null || IssueResponseDialogFragment.assigneeList.isEmpty() || !hasResponder(IssueResponseDialogFragment.assigneeList))) {
            btn_assignee.requestFocus();
            // The toast's own view is padded and given a red background so it reads as an error.
            Toast selectUserToast = Toast.makeText(getContext(),R.string.assignee_min_count_prompt,Toast.LENGTH_SHORT);
            View toastView = selectUserToast.getView();
            toastView.setPadding(20,20,20,20);
            toastView.setBackgroundColor(getResources().getColor(R.color.md_red_600));
            selectUserToast.show();
        } else if (editTextEndDate.getText().toString().trim().isEmpty()) {
            editTextEndDate.setError(getString(R.string.subject_blank_alert_prompt));
            editTextEndDate.requestFocus();
        } else if (AppConstants.hasPlanItems == 1 && spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition()).toString().trim().equalsIgnoreCase("RFI")
                && editTextQuestion.getText().toString().trim().isEmpty()) {
            editTextQuestion.setError(getString(R.string.question_blank_alert_prompt));
            editTextQuestion.requestFocus();
        } else if (AppConstants.hasPlanItems == 1 && spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition()).toString().trim().equalsIgnoreCase("RFI")
                && editTextQuestion.getText().toString().trim().isEmpty()) {
            editTextQuestion.setError(getString(R.string.question_blank_alert_prompt));
            editTextQuestion.requestFocus();

        } else {

            // Blank text is stored as an empty string, not null.
            issue.setSubject((!editTextSubject.getText().toString().trim().isEmpty()) ? editTextSubject.getText().toString().trim() : "");
            issue.setDescription((!editTextDescription.getText().toString().trim().isEmpty()) ? editTextDescription.getText().toString().trim() : "");
            issue.setDescription((!editTextDescription.getText().toString().trim().isEmpty()) ? editTextDescription.getText().toString().trim() : "");
            // Question and RFI type are written only for RFI; for other types the Issue keeps
            // whatever values it had.
            if (spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition()).toString().equalsIgnoreCase("RFI")) {
                issue.setQuestion(editTextQuestion.getText().toString().trim());
                // The cast needs the adapter to hold OptionItem values; the uid of the picked
                // option is stored, or "" when the placeholder is still shown.
                issue.setRfi_type((!spinnerIssueRFIType.getAdapter().getItem(spinnerIssueRFIType.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueRFIType.getAdapter().getItem(spinnerIssueRFIType.getSelectedItemPosition())).getUid() : "");
            }
            issue.setClassification((!spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition())).getUid() : "");
            issue.setDiscipline((!spinnerIssueDiscipline.getAdapter().getItem(spinnerIssueDiscipline.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueDiscipline.getAdapter().getItem(spinnerIssueDiscipline.getSelectedItemPosition())).getUid() : "");
            issue.setResponsibleUser((!spinnerIssueAssignedTo.getAdapter().getItem(spinnerIssueAssignedTo.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueAssignedTo.getAdapter().getItem(spinnerIssueAssignedTo.getSelectedItemPosition())).getUid() : "");
            issue.setPriority((!spinnerIssuePriority.getAdapter().getItem(spinnerIssuePriority.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssuePriority.getAdapter().getItem(spinnerIssuePriority.getSelectedItemPosition())).getUid() : "");
            issue.setStatus((!spinnerIssueStatus.getAdapter().getItem(spinnerIssueStatus.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueStatus.getAdapter().getItem(spinnerIssueStatus.getSelectedItemPosition())).getUid() : "");

            // A picked day in yyyy-MM-dd form is sent as that day at midnight UTC by appending
            // "T00:00:00.000Z"; a cleared field is sent as "".
            issue.setStartDate((!editTextStartDate.getText().toString().trim().isEmpty()) ? editTextStartDate.getText().toString().trim() + "T00:00:00.000Z" : "");
            issue.setDueDate((!editTextEndDate.getText().toString().trim().isEmpty()) ? editTextEndDate.getText().toString().trim() + "T00:00:00.000Z" : "");

            // The CVI fields and both impact flags are written only when CVI is the selected type.
            if (spinnerIssueType.getSelectedItem().toString().equalsIgnoreCase("CVI")) {
                issue.setVerbal_instruction_from((!spinnerIssueInstructedBy.getAdapter().getItem(spinnerIssueInstructedBy.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueInstructedBy.getAdapter().getItem(spinnerIssueInstructedBy.getSelectedItemPosition())).getUid() : "");
                issue.setAttendant((!spinnerIssueAttendant.getAdapter().getItem(spinnerIssueAttendant.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueAttendant.getAdapter().getItem(spinnerIssueAttendant.getSelectedItemPosition())).getUid() : "");
                issue.setRecorded_by((!spinnerIssueRecordedBy.getAdapter().getItem(spinnerIssueRecordedBy.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueRecordedBy.getAdapter().getItem(spinnerIssueRecordedBy.getSelectedItemPosition())).getUid() : "");
                issue.setAcknowledged_by((!spinnerIssueAcknowledgedBy.getAdapter().getItem(spinnerIssueAcknowledgedBy.getSelectedItemPosition()).toString().trim().equals("Select")) ? ((OptionItem) spinnerIssueAcknowledgedBy.getAdapter().getItem(spinnerIssueAcknowledgedBy.getSelectedItemPosition())).getUid() : "");
                issue.setImpact_time(checkedTextImplicationOnTime.isChecked());
                issue.setImpact_cost(checkedTextImplicationOnCost.isChecked());
            }

                // With no pending link changes a single create or edit call is enough; otherwise
                // every change goes in one batch.
                if (addWorkPackagesJsonrequestBody.isEmpty() && addTaggedItemJsonrequestBody.isEmpty()) {

                    postIssueDataToServer();

                } else {
                    // Construct batch json request
                    String method, requestPath;
                    // A new issue is created with POST on the collection; an existing one is
                    // replaced with PUT on its own path.
                    method = "POST";
                    requestPath = "/project/issues";

                    if (issue.getUid() != null && !issue.getUid().isEmpty()) {
                        method = "PUT";
                        requestPath = "/project/issues/" + issue.getUid();
                    }

                    // The issue entry comes first and carries the id "issueObj", which the later
                    // entries' paths name through {{issueObj...}} templates, so the order must
                    // stay. For one added work package the array is [issue entry,
                    // {"path":"/project/issues/{{issueObj.body.object.uid}}/$associatedworkpackages<self>","method":...,"id":"workpackage"}].
                    String requestJson = "[{\"path\":\"" + requestPath + "\",\"method\":\"" + method + "\",\"id\":\"issueObj\",\"body\":" + new Gson().toJson(issue).toString() + "}" +
                            ((!addWorkPackagesJsonrequestBody.isEmpty()) ? "," + addWorkPackagesJsonrequestBody : "") +
                            ((!addTaggedItemJsonrequestBody.isEmpty()) ? "," + addTaggedItemJsonrequestBody : "") +
                            ((!addAssigneeJsonRequest.isEmpty()) ? "," + addAssigneeJsonRequest : "") + "]";

                    postIssueDataToServerWithBatch(requestJson);
                }
        }
    }

    /**
     * Returns true as soon as one assignee has permissionToRespond set to true; a null flag counts
     * as false, and an empty list gives false.
     */
    private boolean hasResponder(ArrayList<IssueAssignee> assigneeList) {
        boolean hasResponder = false;
            for (IssueAssignee issueAssignee : assigneeList) {
                if (issueAssignee.getPermissionToRespond() != null && issueAssignee.getPermissionToRespond()) {
                    hasResponder = true;
                    break;
                }
            }
            return hasResponder;
    }

    /**
     * Sends the Issue alone, as an edit when it has a name and as a create otherwise. On success
     * it rebuilds the Issue from the reply, posts each assignee's routing to the new issue's self
     * link and leaves the screen.
     */
    private void postIssueDataToServer() {
        progressBar.setVisibility(View.VISIBLE);
        // Gson writes the Issue to text, and the text is parsed back into a JsonObject because
        // that is the body type the API methods take.
        String json = new Gson().toJson(issue);
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = (JsonObject) jsonParser.parse(json);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = (((issue.getName() != null) && !issue.getName().isEmpty()) ? apiInterface.editIssue(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, issue.getUid(), jsonObject) : apiInterface.createIssue(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, jsonObject));

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply can arrive after the fragment has been removed, when getContext and
                // getActivity would be null, so it is dropped then.
                if (!isAdded()) return;
                // Only a reply with a body and no error body counts as success; any other reply
                // shows its code and message.
                if ((response.body() != null) && (response.errorBody() == null)) {
                    updateIssueObject(response.body());
                    if (IssueResponseDialogFragment.assigneeList != null) {
                        for (IssueAssignee issueAssignee : IssueResponseDialogFragment.assigneeList) {
                            // Each assignee's routing is sent only after the issue exists, because
                            // new routings are posted under the issue's self link from this reply.
                            postAssigneeList(issueAssignee, response.body().getAsJsonObject("links").get("self").getAsString());
                        }
                    }

                    UtilityFunctions.showSuccessSnackBar(getContext(), getView(), getResources().getString(R.string.save_success_prompt));

                    // The screen is popped first; the menu item changes after it still act on the
                    // held MenuItem objects.
                    getActivity().getSupportFragmentManager().popBackStack();
                    if (!hasAnswerSupport)
                        menuItemEdit.setVisible(true);
                    menuItemSave.setVisible(false);
                } else {
                    UtilityFunctions.showErrorSnackBar(getContext(), getView(), response.code() + ":" + response.message());
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("retro fail", t.toString());
                if (!isAdded()) return;
                progressBar.setVisibility(View.INVISIBLE);
                UtilityFunctions.showErrorSnackBar(getContext(), getView(), t.toString());
            }
        });
    }

    /**
     * Sends the prepared batch text as a JSON array; the issue's own result is read from the first
     * reply element, matching the issue entry placed first by saveIssue.
     */
    private void postIssueDataToServerWithBatch(String jsonString) {

        progressBar.setVisibility(View.VISIBLE);

        JsonParser jsonParser = new JsonParser();
        // The text must be a valid JSON array, since the parsed value is cast to JsonArray.
        JsonArray jsonArray = (JsonArray) jsonParser.parse(jsonString);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonArray> call = apiInterface.callBatch(UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, jsonArray);

        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (!isAdded()) return;

                if (response.body() != null) {
                    JsonObject responseObj =null ;
                    // The first element is either the issue resource itself, marked by its links,
                    // or a wrapper holding that resource under "body".
                    if(response.body().get(0).getAsJsonObject().has("links"))
                        responseObj =response.body().get(0).getAsJsonObject();
                    else
                        responseObj = response.body().get(0).getAsJsonObject().getAsJsonObject("body");
                    updateIssueObject(responseObj);

                    // Routings are not part of the batch; they are sent one by one after it, under
                    // the self link of the saved issue.
                    if(IssueResponseDialogFragment.assigneeList !=null) {
                        for (IssueAssignee issueAssignee : IssueResponseDialogFragment.assigneeList) {
                            postAssigneeList(issueAssignee, responseObj.getAsJsonObject("links").get("self").getAsString());
                        }
                    }


                    UtilityFunctions.showSuccessSnackBar(getContext(), getView(), getResources().getString(R.string.save_success_prompt));
                    getActivity().getSupportFragmentManager().popBackStack();
                    if (!hasAnswerSupport)
                        menuItemEdit.setVisible(true);
                    menuItemSave.setVisible(false);
                } else {
                    UtilityFunctions.showErrorSnackBar(getContext(), getView(), response.code() + ":" + response.message());
                }

                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.INVISIBLE);
                UtilityFunctions.showErrorSnackBar(getContext(), getView(), t.toString());
            }
        });
    }

    // Populate the Spinner here.
    private void loadDataToView(Issue issue, JsonObject metaObject) {
        // Called on the first fill, from onResume, after the routing fetch and after every server
        // update, and each call builds fresh adapters. Spinners other than the type spinner get
        // their options from the property set in propertySetId, or the list screen's set if that
        // is still unset.
        populateSpinner(spinnerIssueType, getSpinnerData("classification_tree"), issue.getClassification());
        editTextSubject.setText(issue.getSubject());
        editTextDescription.setText(issue.getDescription());
        editTextQuestion.setText(issue.getQuestion());
        populateSpinner(spinnerIssueRFIType, getSpinnerData("rfi_type"), issue.getRfi_type());
        populateSpinner(spinnerIssueDiscipline, getSpinnerData("discipline"), issue.getDiscipline());
        populateSpinner(spinnerIssueAssignedTo, getSpinnerData("responsible_user"), issue.getResponsibleUser());
        populateSpinner(spinnerIssuePriority, getSpinnerData("priority"), issue.getPriority());
        populateSpinner(spinnerIssueInstructedBy, getSpinnerData("verbal_instruction_from"), issue.getVerbal_instruction_from());
        populateSpinner(spinnerIssueAttendant, getSpinnerData("attendant"), issue.getAttendant());
        populateSpinner(spinnerIssueRecordedBy, getSpinnerData("recorded_by"), issue.getRecorded_by());
        populateSpinner(spinnerIssueAcknowledgedBy, getSpinnerData("acknowledged_by"), issue.getAcknowledged_by());
        checkedTextImplicationOnTime.setChecked(issue.isImpact_time());
        checkedTextImplicationOnCost.setChecked(issue.isImpact_cost());

        // An issue that already has a status, or any issue outside routing mode, gets an editable
        // status spinner; a new routed issue is fixed to the "Open" option and locked.
        if ((issue.getStatus() != null && !issue.getStatus().isEmpty()) || !hasAnswerSupport) {
            populateSpinner(spinnerIssueStatus, getSpinnerData("status"), issue.getStatus());
            spinnerIssueStatus.setEnabled(true);
        } else {
            populateSpinner(spinnerIssueStatus, getSpinnerData("status"), getIssuepropertySetItemsId("Open"));
            spinnerIssueStatus.setEnabled(false);
        }
        // The first 10 characters of a stored timestamp are its yyyy-MM-dd part; with no stored
        // start date, today is shown.
        editTextStartDate.setText((issue.getStartDate() != null && !issue.getStartDate().isEmpty()) ? issue.getStartDate().substring(0, 10) : UtilityFunctions.getCurrentDatewithFormat(DATE_RANGE_FORMAT_PATTERN));
        // shouldViewsFocusable below enables or disables this field again, so this line only holds
        // until then.
        editTextStartDate.setEnabled(false);
        editTextEndDate.setText((issue.getDueDate() != null && !issue.getDueDate().isEmpty()) ? issue.getDueDate().substring(0, 10) : "");
        // The counts shown are the relation counts stored on the Issue by updateIssueObject.
        tv_associatedWorkPackages.setText(getString(R.string.title_work_packages) + " (" + issue.getPlanitems() + ") ");
        tv_associatedDocuments.setText(getString(R.string.title_documents) + " (" + issue.getDocuments() + ") ");
        tv_associatedTaggedItems.setText(getString(R.string.components) + " (" + issue.getAssociatedtaggeditems() + ") ");
        tv_associatedImages.setVisibility(View.VISIBLE);
        tv_associatedImages.setText(getString(R.string.images) + " (" + issue.getImages() + ") ");

        // The question field is shown when the selected type is RFI; the RFI handling in
        // enableRFIPropertySet toggles its layout.
        if (spinnerIssueType.getSelectedItem().toString().equalsIgnoreCase("RFI")) {
            editTextQuestion.setVisibility(View.VISIBLE);
        }
        // The answer block appears only once an answer exists.
        if (issue.getAnswer() != null && !issue.getAnswer().isEmpty()) {
            textInput_Answer.setVisibility(View.VISIBLE);
            editTextAnswer.setText(issue.getAnswer());
        } else {
            textInput_Answer.setVisibility(View.GONE);
        }
        ((TextView) btn_assignee.getChildAt(0)).setText(getString(R.string.pager_title_assignee) + "(" + getAssigneeCount(IssueResponseDialogFragment.assigneeList) + ")");

        // A saved issue opens read-only until Edit is chosen; a new issue is editable and has no
        // images row.
        if ((issue.getUid() != null && !issue.getUid().isEmpty())) {
            // existing entry is opened read-only
            shouldViewsFocusable(false);
        } else {
            tv_associatedImages.setVisibility(View.GONE);
            shouldViewsFocusable(true);
        }

        // A closed issue loses its options menu, so it can no longer be edited, replied to or
        // deleted from here.
        if (spinnerIssueStatus.getSelectedItem().toString().equalsIgnoreCase("closed")) {

            setHasOptionsMenu(false);
            issue.setClosed(true);
        }

    }

    /**
     * Counts distinct assignees by IssueAssignee.equals; for [A, B, A] the result is 2, and a null
     * list gives 0.
     */
    private int getAssigneeCount(ArrayList<IssueAssignee> assignees) {
        int count = 0;
        if (assignees != null) {

            List<IssueAssignee> issueAssignees = new ArrayList<>();
                for (IssueAssignee assignee : assignees) {
                    if (issueAssignees.isEmpty())
                        issueAssignees.add(assignee);
                    else if (!issueAssignees.contains(assignee)) {
                        issueAssignees.add(assignee);
                    }
                }
                    count = issueAssignees.size();
            }
            return count;
        }

    /**
     * Finds the property set of the type selected now (exact, case-sensitive name match), then
     * returns the uid of the status option named "Open" in any case; "" if the set, its status
     * options or that option are missing. The local propertySetId hides the field, which stays
     * unchanged.
     */
    String getIssuepropertySetItemsId(String itemKey) {

        String propertySetId = "";
        if (issuesMeta != null) {
            JsonArray jsonArray = issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children");

            for (JsonElement entryPropertySetId : jsonArray
            ) {
                JsonObject entryObj = entryPropertySetId.getAsJsonObject();
                // The adapter must hold OptionItem values; the label compared is the item's
                // toString.
                String selectedItem = ((OptionItem) spinnerIssueType.getAdapter().getItem(spinnerIssueType.getSelectedItemPosition())).toString();
                if (entryObj.get("display_key_name").getAsString().equals(selectedItem)) {
                    propertySetId = entryObj.get("property_set").getAsString();
                    break;
                }
            }

            if (!propertySetId.isEmpty() && issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has("status")) {
                JsonArray optionItemsMeta = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("status").getAsJsonArray("options");

                Type mapType = new TypeToken<List<OptionItem>>() { }.getType();
                List<OptionItem> issueTypes = new Gson().fromJson(optionItemsMeta.toString(), mapType);
                for (OptionItem item : issueTypes
                ) {
                    if (item.getName().equalsIgnoreCase("Open")) {
                        return item.getUid();
                    }
                }

            }

        }
        return "";
    }

    /**
     * Returns the options for one field, with the placeholder ("", "Select") at index 0, or null
     * when the field is not defined. A null result makes populateSpinner leave that spinner as it
     * is.
     */
    private List<OptionItem> getSpinnerData(String key) {

        // Once the type spinner has set the field, this fallback no longer applies.
        if (propertySetId == null || propertySetId.isEmpty()) {
            propertySetId = IssuesListFragment.propertySetId;
        }

        // The raw list type lets one variable hold both the OptionItemIssueType list and
        // OptionItem lists, and lets a plain OptionItem placeholder be added to the subtype list.
        ArrayList issueTypes;
        List<OptionItem>assignees;

        if (key.equals("classification_tree")) {

            JsonArray optionItemsMeta = issuesMeta.getAsJsonObject(key).getAsJsonArray("children");

            Type mapType = new TypeToken<List<OptionItemIssueType>>() { }.getType();
            issueTypes = new Gson().fromJson(optionItemsMeta.toString(), mapType);
            // Index 0 must stay the placeholder: the "Select" checks in saveIssue and the index 1
            // default in populateSpinner rely on it.
            issueTypes.add(0, new OptionItem("", "Select"));
        } else if (key.equals("responsible_user") && !issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has(key)) {
            List<OptionItem> users = new ArrayList<>();

            if(IssuesListFragment.usersList != null) {
                for (UserInfo user : IssuesListFragment.usersList
                ) {
                    users.add(new OptionItem(user.getUid(), user.getName()));
                }
            }
            users.add(0, new OptionItem("", "Select"));
            issueTypes = (ArrayList) users;
        } else if (hasAnswerSupport && key.equals("rfi_type")) {
            for (JsonElement entryPropertySetId : issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children")
            ) {
                JsonObject entryObj = entryPropertySetId.getAsJsonObject();
                if (entryObj.get("display_key_name").getAsString().equalsIgnoreCase("RFI")) {
                    String rfiPropertySetId = entryObj.get("property_set").getAsString();
                    if (issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(rfiPropertySetId).has(key)) {

                        JsonArray optionItemsMeta = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(rfiPropertySetId).getAsJsonObject(key).getAsJsonArray("options");
                        Type mapType = new TypeToken<List<OptionItem>>() { }.getType();
                        assignees = new Gson().fromJson(optionItemsMeta.toString(), mapType);
                        assignees.add(0, new OptionItem("", "Select"));
                        issueTypes = (ArrayList) assignees;
                        return issueTypes;
                    }
                }
            }
            // null when no RFI type is found or its set has no rfi_type field.
            return null;
        } else if (issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has(key)) {

            JsonArray optionItemsMeta = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject(key).getAsJsonArray("options");

            Type mapType = new TypeToken<List<OptionItem>>() { }.getType();
            assignees = new Gson().fromJson(optionItemsMeta.toString(), mapType);
            assignees.add(0, new OptionItem("", "Select"));
            issueTypes = (ArrayList) assignees;
        } else {
            return null;
        }
        return issueTypes;
    }

    /**
     * Installs a new adapter and selects the option whose uid equals selectedProperty. With no
     * stored value in routing mode it picks the first real option: for [Select, High, Low] that is
     * High, and for [Select] alone index 0. Otherwise the new adapter stays on its first entry,
     * the placeholder.
     */
    private void populateSpinner(Spinner spinnerName, List<OptionItem> spinnerValues, String selectedProperty) {

        if (spinnerValues != null) {
            SpinAdapter adapter = new SpinAdapter(getContext(), R.layout.spinner_item, spinnerValues);
            spinnerName.setAdapter(adapter);
            if (selectedProperty != null && !selectedProperty.isEmpty()) {
                for (OptionItem item : spinnerValues) {
                    // There is no break, so if two options share a uid the later one is selected.
                    if (item.getUid().equals(selectedProperty)) {
                        spinnerName.setSelection(adapter.getPosition(item));
                    }
                }
            } else if (spinnerValues != null && hasAnswerSupport) {
                spinnerName.setSelection(spinnerValues.size() <= 1 ? 0 : 1);
            }
            spinnerName.requestLayout();
        }
    }

    /**
     * Runs each time the screen comes back, such as after the photos screen or a dialog, so the
     * toolbar and form show the current Issue.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUpToolBar();
        loadDataToView(issue, issuesMeta);
    }

    /**
     * The shared assignee list is cleared so the next issue opened does not start with these
     * assignees.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        documentTree = null;
        documentTreeAdapter = null;
        IssueResponseDialogFragment.assigneeList =null;
    }

    /**
     * The host must be a HomeActivity; a named issue shows its name, a new one the create title.
     */
    private void setUpToolBar() {
        String toolbarTitle = ((issue.getName() != null) && !issue.getName().isEmpty()) ? issue.getName() : getActivity().getResources().getString(R.string.create_issue);
        ((HomeActivity) getActivity()).setToolbarDisplay(toolbarTitle, null, true);
    }

    /**
     * Opens a picker on today's date and writes the chosen day into the given field as yyyy-MM-dd,
     * unless it would put the start after the end. A rejected pick shows an error on that field's
     * layout and leaves its text unchanged.
     */
    public void openDatePicker(final EditText editTextDate) {


        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String month, day;
                        // The picker reports months from 0, so adding 1 and padding turns month 2
                        // and day 5 into "03" and "05".
                        monthOfYear = monthOfYear + 1;
                        month = String.format("%02d", monthOfYear);
                        day = String.format("%02d", dayOfMonth);
                        String dateSelected = year + "-" + month + "-" + day;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);

                        // A start date is rejected only when it is strictly after the end date;
                        // the same day is allowed, and any day is allowed while the end is empty.
                        if (editTextDate.getId() == R.id.et_startDate) {

                            try {
                                if ((!editTextEndDate.getText().toString().isEmpty()) &&
                                        (!simpleDateFormat.parse(dateSelected).equals(simpleDateFormat.parse(editTextEndDate.getText().toString()))) &&
                                        (!simpleDateFormat.parse(dateSelected).before(simpleDateFormat.parse(editTextEndDate.getText().toString())))) {
                                    editTextDate.requestFocus();
                                    textInput_StartDate.setError(getString(R.string.error_start_date_earlier_than_enddate));
                                } else {

                                    textInput_StartDate.setErrorEnabled(false);
                                    editTextDate.setText(dateSelected);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // An end date is rejected only when it is strictly before the start
                            // date; the same day is allowed, and any day is allowed while the
                            // start is empty.
                            try {
                                if ((!editTextStartDate.getText().toString().isEmpty()) &&
                                        (!simpleDateFormat.parse(dateSelected).equals(simpleDateFormat.parse(editTextStartDate.getText().toString()))) &&
                                        (!simpleDateFormat.parse(dateSelected).after(simpleDateFormat.parse(editTextStartDate.getText().toString())))) {
                                    editTextDate.requestFocus();
                                    textInput_EndDate.setError(getString(R.string.error_enddate_later_than_startdate));
                                } else {
                                    textInput_EndDate.setErrorEnabled(false);
                                    editTextDate.setText(dateSelected);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Sends each click to its action by view id; the ids are the ones wired in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                hidekeyBoard();
                saveIssue();
                break;
            case R.id.et_startDate:
            case R.id.et_endDate:
                openDatePicker((EditText) v);
                break;
            // Clearing the end date blocks saving until a new one is picked; a cleared start date
            // is sent as "".
            case R.id.btn_clear_end_date:
                editTextEndDate.setText("");
                break;
            case R.id.btn_clear_start_date:
                editTextStartDate.setText("");

                break;

            case R.id.button_assignee_holder:
                // Launch the dialog to pick the assignees of the issue.
                FragmentManager fm = getChildFragmentManager();
                // The dialog is shown in this fragment's child fragment manager and edits the
                // static assignee list directly.
                IssueResponseDialogFragment issueResponseDialogFragment = IssueResponseDialogFragment.newInstance(issue);
                issueResponseDialogFragment.show(fm, "fragment_alert");
                break;
            // The target strings must match the ones onItemAttached and the batch builders compare
            // against.
            case R.id.associated_work_package:
                openAttachItemsFragment(issue.getUid(), "WorkPackages");
                break;
            case R.id.associated_documents:
                openAttachItemsFragment(issue.getUid(), "Documents");
                break;
            case R.id.associated_tags:
                openAttachItemsFragment(issue.getUid(), "Model Elements");
                break;
            case R.id.associated_images:
                openPhotosFragment(issue);
                break;

        }

    }

    /**
     * Replaces the main content and adds the step to the back stack, so Back returns here and
     * onResume refreshes the form.
     */
    private void openPhotosFragment(Issue issue) {
        Fragment fragment =  PhotosFragment.newInstance(issue);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);


        transaction.replace(R.id.content_id, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Passes the edit state and the last attached list, so the dialog opens with the earlier
     * picks.
     */
    private void openAttachItemsFragment(String issueId, String target) {

        FragmentManager fm = getChildFragmentManager();
        AttachItemsDialogFragment attachItemsDialogFragment = AttachItemsDialogFragment.newInstance(isEditable, issueId, target, associatedItemList);
        attachItemsDialogFragment.show(fm, "fragment_alert");
    }

    /**
     * Stores the list, then counts the items of the given type that were added or are not deleted.
     * With three work packages, one deleted and not added, the label shows 2. The matching batch
     * entries are rebuilt too; other types change nothing else here.
     */
    @Override
    public void onItemAttached(String typeOfItem, ArrayList<EditableIssueItem> associatedItemsList) {

        this.associatedItemList = associatedItemsList;
        int count;
        if (typeOfItem.equals("WorkPackages")) {
            count = 0;

            for (EditableIssueItem item : associatedItemsList
            ) {
                count = (item.getTypeOfItem().equals("WorkPackages") && (item.isAdded() || !item.isDeleted())) ? count + 1 : count;
            }
            addWorkPackagesJsonrequestBody = getWorkPackageAddRequestObject(associatedItemsList);

            tv_associatedWorkPackages.setText(getString(R.string.title_work_packages) + " (" + count + ") ");
        } else if (typeOfItem.equals("Model Elements")) {
            count = 0;
            for (EditableIssueItem item : associatedItemsList
            ) {
                count = (item.getTypeOfItem().equals("Model Elements") && (item.isAdded() || !item.isDeleted())) ? count + 1 : count;
            }
            addTaggedItemJsonrequestBody = getTaggedItemAddRequestObject(associatedItemsList);
            tv_associatedTaggedItems.setText(getString(R.string.components) + " (" + count + ") ");
        }
    }

    /**
     * Builds one batch entry per updated model element: an added one goes to
     * $associatedtaggeditems followed by its self path without quotes, any other one goes to
     * associatedtaggeditems/ plus its uid, using the item's own HTTP method. Entries are
     * comma-joined without brackets because saveIssue wraps them; "" when nothing changed.
     */
    private String getTaggedItemAddRequestObject(ArrayList<EditableIssueItem> associatedItemsList) {

        String addlinkBatchObject = "";
        for (EditableIssueItem taggedItem : associatedItemsList
        ) {

            if (taggedItem.getTypeOfItem().equals("Model Elements") && taggedItem.isUpdated()) {

                if (taggedItem.isAdded()) {
                    addlinkBatchObject += ((!addlinkBatchObject.toString().isEmpty()) ? "," : "") + "{\"path\":\"/project/issues/{{issueObj.body.object.uid}}/$associatedtaggeditems" + taggedItem.getSelf().replace("\"", "") + "\",\"method\":\"" + taggedItem.getHttpMethodType() + "\",\"id\":\"taggeditem\"}";
                } else {
                    addlinkBatchObject += ((!addlinkBatchObject.toString().isEmpty()) ? "," : "") + "{\"path\":\"/project/issues/{{issueObj.body.object.uid}}/associatedtaggeditems/" + taggedItem.getUid() + "\",\"method\":\"" + taggedItem.getHttpMethodType() + "\",\"id\":\"taggeditem\"}";
                }

            }
        }
        return addlinkBatchObject;
    }

    /**
     * Builds one POST entry per assignee to the routings of the batch's issue, with the assignee
     * as JSON body, comma-joined in list order.
     */
    private String getAssignedUserRequestObject(ArrayList<IssueAssignee> assignees) {

        String addLinkBatchObject = "";
        for (IssueAssignee assignee : assignees
        ) {

            String connector = !addLinkBatchObject.toString().isEmpty() ? "," : "";
            addLinkBatchObject += connector + "{\"path\":\"{{issueObj.body.links.self}}/routings\",\"method\":\"POST\",\"body\":" + new Gson().toJson(assignee).toString() + "}";
        }
        return addLinkBatchObject;

    }

    /**
     * Builds work package link entries the same way as the model element ones. When
     * AppConstants.hasPlanItems is 1, every "associatedworkpackages" becomes "planitems", so
     * ".../$associatedworkpackages..." becomes ".../$planitems...".
     */
    private String getWorkPackageAddRequestObject(ArrayList<EditableIssueItem> associatedPlanItemsList) {

        String addlinkBatchObject = "";
        for (EditableIssueItem planItem : associatedPlanItemsList
        ) {
            if (planItem.getTypeOfItem().equals("WorkPackages") && planItem.isUpdated()) {
                if (planItem.isAdded()) {
                    addlinkBatchObject += ((!addlinkBatchObject.toString().isEmpty()) ? "," : "") + "{\"path\":\"/project/issues/{{issueObj.body.object.uid}}/$associatedworkpackages" + planItem.getSelf().replace("\"", "") + "\",\"method\":\"" + planItem.getHttpMethodType() + "\",\"id\":\"workpackage\"}";
                } else {
                    addlinkBatchObject += ((!addlinkBatchObject.toString().isEmpty()) ? "," : "") + "{\"path\":\"/project/issues/{{issueObj.body.object.uid}}/associatedworkpackages/" + planItem.getUid() + "\",\"method\":\"" + planItem.getHttpMethodType() + "\",\"id\":\"workpackage\"}";
                }
            }
        }
        if (AppConstants.hasPlanItems == 1) {

            addlinkBatchObject = addlinkBatchObject.toString().replace("associatedworkpackages", "planitems");
        }
        return addlinkBatchObject;
    }

    /**
     * The menu is cleared first so items from the host or an earlier inflate are not shown twice.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_issue, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Stores the items for later use. A saved issue shows Edit and Delete, a new one shows Save,
     * and Reply needs a saved issue, the right to respond and at least one pending answer. Last,
     * routing mode hides Delete, and any other mode shows Delete and hides Reply, even for a new
     * issue.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean editMode = ((issue.getUid() != null) && !issue.getUid().isEmpty());
        menuItemEdit = menu.findItem(R.id.action_edit_issue);

        if (menuItemEdit != null) {
            menuItemEdit.setVisible(editMode);
        }
        menuItemSave = menu.findItem(R.id.action_save_issue);

        if (menuItemSave != null) {
            menuItemSave.setVisible(!editMode);
        }
        menuItemReply = menu.findItem(R.id.action_reply_issue);
        if (menuItemReply != null) {
            if (editMode && loggedInUserHasPermissionToRespond && !allHasresponded) {
                menuItemReply.setVisible(true);
            } else {
                menuItemReply.setVisible(false);
            }
        }
        menuItemDelete = menu.findItem(R.id.action_delete_issue);
        if (menuItemDelete != null) {
            menuItemDelete.setVisible(editMode);
        }
        if (hasAnswerSupport) {
            if (menuItemDelete != null)
                menuItemDelete.setVisible(false);
        } else {
            if (menuItemDelete != null)
                menuItemDelete.setVisible(true);
            if (menuItemReply != null)
                menuItemReply.setVisible(false);
        }
    }

    //After click on menu item:
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit unlocks the form and swaps itself for Save. Save counts as sent when the progress
        // bar is up afterwards, which happens only once validation passes; then the form stops
        // being editable. Reply and Delete act only on a saved issue.
        switch (item.getItemId()) {
            case R.id.action_edit_issue:
                item.setVisible(false);
                menuItemSave.setVisible(true);
                shouldViewsFocusable(true);
                isEditable = true;
                break;
            case R.id.action_save_issue:
                saveIssue();
                if (progressBar.getVisibility() == View.VISIBLE) isEditable = false;
                break;
            case R.id.action_reply_issue:
                if ((issue.getUid() != null) && !issue.getUid().isEmpty()) {
                    openReplyWindow();
                }
                break;
            case R.id.action_delete_issue:
                if ((issue.getUid() != null) && !issue.getUid().isEmpty()) {
                    confirmDeleteIssue(issue.getUid());
                }
        }

        // Returning false leaves the selection open to the usual menu handling outside this
        // fragment.
        return false;
    }

    /**
     * The reply dialog gets the current Issue and reports back through onIssueUpdatedWithAnswer.
     */
    private void openReplyWindow() {

        FragmentManager fm = getChildFragmentManager();
        IssueReplyDialogFragment issueReplyDialogFragment = IssueReplyDialogFragment.newInstance(issue);
        issueReplyDialogFragment.show(fm, "reply_fragment");
    }

    /**
     * Asks before deleting; only the positive button calls the server, and tapping outside or
     * Cancel just closes the dialog.
     */
    private void confirmDeleteIssue(final String uid) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(R.string.alert_delete_issue_confirmation);
        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //async delete issue from server
                callDeleteIssueService(uid);
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();   //cancel clicked
            }
        });
        alert.setCancelable(true);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Deletes the issue by uid and, on success, leaves the screen through the activity's back
     * handling.
     */
    void callDeleteIssueService(String uid) {

        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.deleteIssue(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, uid);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) return;

                // Only 204 counts as a successful delete. Any other code shows the error, hides
                // the progress bar and leaves the screen open.
                if (response.code() == 204) {
                    Toast.makeText(getContext(), R.string.deletion_success_prompt, Toast.LENGTH_SHORT).show();
                    getActivity().onBackPressed();
                } else {
                    UtilityFunctions.showErrorSnackBar(getContext(), getView(), response.code() + ":" + response.message());
                }
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                progressBar.setVisibility(View.INVISIBLE);
                Log.e("retro fail", t.toString());
                UtilityFunctions.showErrorSnackBar(getContext(), getView(), t.toString());
            }
        });
    }

    /**
     * Turns a server issue resource into a new Issue: fields from "object", self link, relation
     * counts, and display names looked up in the metadata. It then makes it the current Issue and
     * refills the form. self is stored with toString, which keeps the JSON quotes, so code that
     * builds paths from it strips quotes first.
     */
    private void updateIssueObject(JsonObject jsonObject) {
        Issue issue = new Gson().fromJson(jsonObject.getAsJsonObject("object"), Issue.class);
        issue.setSelf(jsonObject.get("links").getAsJsonObject().get("self").toString());
        // The routing count is copied only when the reply lists routings among its relations.
        if (jsonObject.getAsJsonObject("relations").has("routings")) {

            issue.setRoutingCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("routings").get("count").getAsInt());
        }

        if (issue != null) {
            if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("associatedtaggeditems")) {

                issue.setAssociatedtaggeditems(jsonObject.getAsJsonObject("relations").getAsJsonObject("associatedtaggeditems").get("count").getAsInt());
            }
            if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("associateddocuments")) {

                issue.setAssociateddocuments(jsonObject.getAsJsonObject("relations").getAsJsonObject("associateddocuments").get("count").getAsInt());
            }
            // The image count comes from "images", or from "files" when there is no "images"
            // relation.
            if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("images")) {

                issue.setImages(jsonObject.getAsJsonObject("relations").getAsJsonObject("images").get("count").getAsInt());
            }else if(jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("files")){
                issue.setImages(jsonObject.getAsJsonObject("relations").getAsJsonObject("files").get("count").getAsInt());
            }
            if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("documents")) {

                issue.setDocuments(jsonObject.getAsJsonObject("relations").getAsJsonObject("documents").get("count").getAsInt());
            }

            if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("associatedworkpackages")) {

                issue.setPlanitems(jsonObject.getAsJsonObject("relations").getAsJsonObject("associatedworkpackages").get("count").getAsInt());
            }

            // Display names are looked up in the property set named at the top of the
            // classification tree, not in the selected type's set.
            String propertySetID = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();

            // Each lookup compares the stored uid with the option uids and has no break, so the
            // last match sets the name.
            if (issue.getDiscipline() != null) {
                for (JsonElement jsonElement : issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetID).getAsJsonObject("discipline").getAsJsonArray("options")
                ) {
                    if (jsonElement.getAsJsonObject().get("uid").getAsString().equals(issue.getDiscipline())) {
                        issue.setDisciplineDisplayName(jsonElement.getAsJsonObject().get("name").getAsString());
                    }
                }
            }

            if (issue.getStatus() != null) {
                for (JsonElement jsonElement : issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetID).getAsJsonObject("status").getAsJsonArray("options")
                ) {
                    if (jsonElement.getAsJsonObject().get("uid").getAsString().equals(issue.getStatus())) {
                        issue.setStatusDisplayName(jsonElement.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
            if (issue.getPriority() != null) {
                for (JsonElement jsonElement : issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetID).getAsJsonObject("priority").getAsJsonArray("options")
                ) {
                    if (jsonElement.getAsJsonObject().get("uid").getAsString().equals(issue.getPriority())) {
                        issue.setPriorityDisplayName(jsonElement.getAsJsonObject().get("name").getAsString().trim());
                    }
                }
            }
            if (issue.getResponsibleUser() != null) {
                for (JsonElement jsonElement : issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetID).getAsJsonObject("responsible_user").getAsJsonArray("options")
                ) {
                    if (jsonElement.getAsJsonObject().get("uid").getAsString().equals(issue.getResponsibleUser())) {
                        issue.setResponsibleUserDisplayName(jsonElement.getAsJsonObject().get("name").getAsString().trim());
                    }
                }
            }
            // From here the form and later saves use the server's version of the issue.
            this.issue = issue;

            if (!hasAnswerSupport) {
                menuItemDelete.setVisible(true);
            }

            loadDataToView(issue, issuesMeta);
        }
    }

    /**
     * Enables or disables every input together. The status spinner follows the flag only when the
     * status is present but empty, or outside routing mode; otherwise it stays locked. The
     * documents row is hidden while editing and shown when read-only.
     */
    void shouldViewsFocusable(boolean flag) {

        editTextSubject.setEnabled(flag);
        editTextDescription.setEnabled(flag);
        editTextQuestion.setEnabled(flag);
        spinnerIssueRFIType.setEnabled(flag);
        spinnerIssueType.setEnabled(flag);
        spinnerIssueDiscipline.setEnabled(flag);
        spinnerIssueAssignedTo.setEnabled(flag);
        spinnerIssuePriority.setEnabled(flag);
        spinnerIssueAcknowledgedBy.setEnabled(flag);
        spinnerIssueAttendant.setEnabled(flag);
        spinnerIssueRecordedBy.setEnabled(flag);
        spinnerIssueInstructedBy.setEnabled(flag);
        checkedTextImplicationOnCost.setEnabled(flag);
        checkedTextImplicationOnTime.setEnabled(flag);
        if ((this.issue.getStatus() != null && this.issue.getStatus().isEmpty()) || !hasAnswerSupport) {
          spinnerIssueStatus.setEnabled(flag);
        } else {
           spinnerIssueStatus.setEnabled(false);
        }
        editTextAnswer.setEnabled(flag);
        editTextStartDate.setEnabled(flag);
        editTextEndDate.setEnabled(flag);
        tv_associatedDocuments.setVisibility(flag?View.GONE:View.VISIBLE);
    }

    /**
     * Called by the assignee dialog after it changes the shared list; the label shows the plain
     * list size, duplicates included.
     */
    @Override
    public void onItemAttached() {

        ((TextView) btn_assignee.getChildAt(0)).setText(getString(R.string.pager_title_assignee) + "(" + IssueResponseDialogFragment.assigneeList.size() + ")");
        getAssignedUserRequestObject(IssueResponseDialogFragment.assigneeList);

    }

    /**
     * Sends one assignee's routing: one that has a uid and a stored self path is updated at that
     * path with quotes removed; any other one is posted under the given issue link. The reply is
     * not used and a failure is only logged.
     */
    public void postAssigneeList(IssueAssignee assignee, String links) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = (JsonObject) jsonParser.parse(new Gson().toJson(assignee));
        Call<JsonObject> call;
        if ((assignee.getUid() != null && !assignee.getUid().isEmpty()) && assignee.getSelfPath() != null) {
            //put object
            call = apiInterface.updateRoutingToObject(UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, assignee.getSelfPath().replaceAll("\"", ""), jsonObject);
        } else {
            //post object
            call = apiInterface.postRoutingToObject(UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, links, jsonObject);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                response.body();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("Routing information", String.valueOf(t.getMessage()));

            }
        });
    }

    /**
     * A non-null object is the updated issue from the reply dialog and refreshes the form; a null
     * one with no right to respond hides Reply and Edit.
     */
    @Override
    public void onIssueUpdatedWithAnswer(JsonObject jsonObject) {

        if (jsonObject != null) {
            updateIssueObject(jsonObject);
        } else if (!loggedInUserHasPermissionToRespond) {
            menuItemReply.setVisible(false);
            menuItemEdit.setVisible(false);
        }

    }

    /**
     * Loads the issue's routings into the shared assignee list, marks the signed-in user's routing
     * as viewed, and works out whether that user may respond or edit. The call runs in the
     * background, so menu items found null are left for onPrepareOptionsMenu.
     */
    public void getRoutingInformation() {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The stored self link holds JSON quotes, so they are removed after the path is built.
        String routingPath = "api" + issue.getSelf() + "/routings";
        routingPath = routingPath.replaceAll("\"", "");
        Call<List<JsonObject>> call = apiInterface.getIssueAssigneeRoutingObject(UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, routingPath);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    if (IssueResponseDialogFragment.assigneeList == null) {
                        IssueResponseDialogFragment.assigneeList = new ArrayList<>();
                    } else {
                        // The list is cleared in place, so any holder of the same list sees the
                        // new routings.
                        IssueResponseDialogFragment.assigneeList.clear();
                    }

                    // Both flags start from these values and are changed by the loops below.
                    allHasresponded = true;
                    loggedInUserHasPermissionToRespond = false;
                    for (JsonObject jsonObject : response.body()
                    ) {
                        IssueAssignee issueAssignee = new Gson().fromJson(jsonObject.get("object"), IssueAssignee.class);
                        issueAssignee.setSelfPath(jsonObject.getAsJsonObject().get("links").getAsJsonObject().get("self").toString());
                        IssueResponseDialogFragment.assigneeList.add(issueAssignee);

                        if(issueAssignee.getRecipientUid().equals(UserPreference.getInstance(getContext()).getUserId())){

                            // mark the routing as viewed by the logged in recipient
                            if(issueAssignee.getAssigneeViewed() == null || !issueAssignee.getAssigneeViewed()) {
                                // A routing is marked viewed only once: it has a uid and self
                                // path, so postAssigneeList sends an update, not a new routing.
                                issueAssignee.setAssigneeViewed(true);
                                postAssigneeList(issueAssignee,issue.getSelf());
                            }

                        }

                        // The user may respond when any routing names them as recipient with
                        // permission to respond.
                        if(issueAssignee.getRecipientUid().equals(UserPreference.getInstance(getContext()).getUserId()) && (issueAssignee.getPermissionToRespond() != null && issueAssignee.getPermissionToRespond() )){
                            loggedInUserHasPermissionToRespond = true;
                        }
                    }

                    // Every routing must have assigneeResponded set to true: for [true, null] the
                    // result is false, and an empty list also gives false.
                    if (!IssueResponseDialogFragment.assigneeList.isEmpty()) {
                        for (IssueAssignee issueAssignee : IssueResponseDialogFragment.assigneeList
                        ) {
                            if(issueAssignee.getAssigneeResponded() == null) {
                                allHasresponded = false;
                                break;
                            } else {
                                if (!issueAssignee.getAssigneeResponded()) {
                                    allHasresponded = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        allHasresponded = false;
                    }
                    // The loop stops at the first routing created by someone else, so [user,
                    // other] makes the user owner while [other, user] does not. An owner also gets
                    // the right to respond once all have answered.
                    isIssueOwner = false;
                    for (IssueAssignee issueAssignee : IssueResponseDialogFragment.assigneeList
                    ) {
                        if (issueAssignee.getCreatedBy().equals(UserPreference.getInstance(getContext()).getUserId())) {
                            if (allHasresponded) {
                                loggedInUserHasPermissionToRespond = true;
                            }

                            isIssueOwner = true;
                        } else {
                            if (menuItemEdit != null) menuItemEdit.setVisible(false);
                            break;
                        }
                    }

                    // These menu rules run after the flags are final; the last one shows Edit only
                    // to an owner who may respond.
                    if (loggedInUserHasPermissionToRespond) {
                        if (menuItemReply != null && !allHasresponded)
                            menuItemReply.setVisible(true);
                    } else {
                        if (menuItemReply != null)
                            menuItemReply.setVisible(false);
                        if (menuItemEdit != null) menuItemEdit.setVisible(false);
                    }
                    if (loggedInUserHasPermissionToRespond && isIssueOwner) {
                        if (menuItemEdit != null) menuItemEdit.setVisible(true);
                    } else {
                        if (menuItemEdit != null) menuItemEdit.setVisible(false);
                    }

                    // The form is refilled so the assignee count and the new permissions show.
                    loadDataToView(issue, issuesMeta);

                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("Routing information", String.valueOf(t.getMessage()));

            }
        });
    }

    /**
     * Resets the static edit flag so the next issue screen does not inherit edit mode.
     */
    @Override
    public void onDestroy() {
        isEditable = false;
        super.onDestroy();
    }

    /**
     * Only sets the window's soft input state to hidden; it does not call the input method
     * service.
     */
    private void hidekeyBoard() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * These accessors expose the CVI widgets; a setter only swaps the field, so a new widget gets
     * no click listener and is filled only by the next loadDataToView.
     */
    public Spinner getSpinnerIssueInstructedBy() {
        return spinnerIssueInstructedBy;
    }

    public void setSpinnerIssueInstructedBy(Spinner spinnerIssueInstructedBy) {
        this.spinnerIssueInstructedBy = spinnerIssueInstructedBy;
    }

    public Spinner getSpinnerIssueAttendant() {
        return spinnerIssueAttendant;
    }

    public void setSpinnerIssueAttendant(Spinner spinnerIssueAttendant) {
        this.spinnerIssueAttendant = spinnerIssueAttendant;
    }

    public Spinner getSpinnerIssueRecordedBy() {
        return spinnerIssueRecordedBy;
    }

    public void setSpinnerIssueRecordedBy(Spinner spinnerIssueRecordedBy) {
        this.spinnerIssueRecordedBy = spinnerIssueRecordedBy;
    }

    public Spinner getSpinnerIssueAcknowledgedBy() {
        return spinnerIssueAcknowledgedBy;
    }

    public void setSpinnerIssueAcknowledgedBy(Spinner spinnerIssueAcknowledgedBy) {
        this.spinnerIssueAcknowledgedBy = spinnerIssueAcknowledgedBy;
    }

    public CheckedTextView getCheckedTextImplicationOnTime() {
        return checkedTextImplicationOnTime;
    }

    public void setCheckedTextImplicationOnTime(CheckedTextView checkedTextImplicationOnTime) {
        this.checkedTextImplicationOnTime = checkedTextImplicationOnTime;
    }

    public CheckedTextView getCheckedTextImplicationOnCost() {
        return checkedTextImplicationOnCost;
    }

    public void setCheckedTextImplicationOnCost(CheckedTextView checkedTextImplicationOnCost) {
        this.checkedTextImplicationOnCost = checkedTextImplicationOnCost;
    }

    // Clears the error of the input layout once text is entered.
    private class GenericTextWatcher implements TextWatcher {
        private EditText view;
        private TextInputLayout inputLayout;

        private GenericTextWatcher(EditText view,TextInputLayout inputLayout) {
            this.view = view;
            this.inputLayout = inputLayout;
        }



        @Override
        public void afterTextChanged(Editable editable) {
            // The error is cleared once the text is not blank; clearing the text again does not
            // bring it back.
            if(!editable.toString().toString().trim().isEmpty()){
                inputLayout.setErrorEnabled(false);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

    }
}
