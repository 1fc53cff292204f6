/*
 * Shows one issue's details and lets the user reassign it, change its status, comment on it, close
 * it, and attach work packages, model elements, documents and photos. onCreate reads the issue,
 * the issue metadata JSON and the associated work packages from the intent, and binds the views.
 * It then loads the project's users (or reuses the list IssuesListFragment already holds), fills
 * the screen and asks PermissionMatrixController for permissions. The permission callback fetches
 * the routings that decide assignees and who may respond. Button handlers start other screens for
 * a result, and onActivityResult merges those results or sends batch requests built as JSON
 * arrays, with one shared progress dialog covering the longer network calls.
 */
package com.mivivan.smartbuild.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.PermissionMatrixController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.interaction.PermissionListner;
import com.mivivan.smartbuild.issue.EditIssueActivity;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.IssueCloseParam;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.PhotoEntity;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, so every view registered in onCreate and initializeViews
 * is handled by the single onClick switch on view id. As the PermissionListner, it gets the
 * permission lookup's answer through onSuccessRetrievingData or onErrorGettingData.
 */
public class IssueOverviewActivity extends AppCompatActivity implements View.OnClickListener, PermissionListner {

    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    /**
     * The issue on display. It is replaced wholesale after closing, after comments and on some
     * results, and changed in place after a status change, so code should always read this field
     * rather than keep its own copy.
     */
    private Issue issue;
    private TextView tv_subject, tv_description, issue_type, tv_status, tv_priority, tv_startDate, tv_dueDate, tv_createdOn, tv_createdBy, tv_official_response, tv_assignee;
    private TextView tvSubclassification, lblSubclassification;
    /**
     * These hold the uid and property set id of the classification-tree child whose display key
     * matches the issue type, and are set in initializeViews. propertySetId chooses which option
     * lists are searched by loadDatatoView, close_issue and ChangeStatusActivity, and close_issue
     * can overwrite it.
     */
    private String issueClassificationUid, propertySetId;
    private Button btn_reAssign, btn_change_status, btn_issue_comments, btn_addWorkPackage, btn_addFiles, btn_addComponents, btn_issue_close;
    /**
     * Only getRoutingInformation and getHasRespondPermission set this field. hasPermissionToRepond
     * calls the isIssueOwner method instead, which compares the issue's owner with the user
     * directly.
     */
    private boolean isIssueOwner;
    /**
     * Holds the project metadata: classification_tree, whose children map issue types to property
     * sets, and property_sets, which holds option lists such as status, priority, discipline and
     * responsible_user keyed by property set id.
     */
    private JsonObject issuesMeta;
    /**
     * Both lists are built once in onCreate from issuesMeta, and loadDatatoView uses them to look
     * up status and priority colours.
     */
    ArrayList<CommonWpFilterData> mListStatus;
    ArrayList<CommonWpFilterData> mListPriority;
    /**
     * These are the outputs of the respond checks. allHasresponded is true only when at least one
     * assignee routing exists and each one has answered. The respond flag can also arrive as an
     * extra from the comments screen.
     */
    private boolean loggedInUserHasPermissionToRespond;
    private boolean allHasresponded;
    /**
     * Holds routings as IssueAssignee objects, filled by getRoutingInformation or taken from the
     * reassign screen's result.
     */
    private ArrayList<IssueAssignee> issueAssignees;
    private ArrayList<WorkPackage> associatedWP;
    /**
     * Request codes for startActivityForResult. onActivityResult compares several of them as the
     * literals 103, 102, 106 and 104, so changing a value here also needs the matching literal
     * changed there.
     */
    private final static int REQUEST_CODE_REASSIGN = 103;
    private final static int REQUEST_CODE_STATUS_CHANGE = 102;
    private final static int REQUEST_CODE_COMMENTS = 104;
    private final static int REQUEST_CODE_CLOSE = 105;
    private final static int REQUEST_CODE_NEW_COMMENTS = 106;
    private final static int REQUEST_CODE_ASSSIGNEE_VIEW = 110;
    private AppBarLayout appBarLayout;
    private final static int REQUEST_CODE_ATTACH_ITEM = 101;
    /**
     * Holds the items picked on the attachment screen; each result replaces it. getAddedWPCount
     * counts the work packages in it, so work packages chosen in this session allow components to
     * be attached.
     */
    ArrayList<EditableIssueItem> associatedItemList;
    /**
     * Queue of uploaded photos waiting to be turned into batch entries; onActivityResult empties
     * it each time it builds them.
     */
    private ArrayList<PhotoEntity> associatedImagesWithIssue;
    /**
     * Created in initializeViews, so nothing may show it before that runs.
     */
    Dialog mDialog = null;
    LinearLayout issue_components, issues_workpackages, issue_files, cviPropertyHolder;
    TextView tv_issue_assignee_count, tv_verbalInstructionFrom, tv_attendant, tv_recorded_by, tv_acknowledgedBy, tv_implicationsOn;

    /**
     * Holds the users matched to assignee routings, in routing order. The same object from
     * usersList is added each time a routing names that user.
     */
    private ArrayList<UserInfo> assigneeList;
    /**
     * Static so other screens can read it. onCreate resets it to a new list, which is then either
     * swapped for IssuesListFragment's list or cleared and refilled from the server.
     */
    public static ArrayList<UserInfo> usersList;
    /**
     * mListAssignee is the subset of mListAllRouting whose assignee flag is TRUE. Both lists go to
     * NIssueAssignedActivity.
     */
    private ArrayList<IssueRoutingObject> mListAssignee;
    private ArrayList<IssueRoutingObject> mListAllRouting;
    PermissionMatrixController matrixController;
    /**
     * These start false and are only ever set to true, by onSuccessRetrievingData; any one of them
     * lets hasPermissionToRepond grant access.
     */
    private boolean isClosepermission = false, isresolvePermission = false, isvoidPermission = false;

    /**
     * issuesMeta is sent as its JSON text and parsed back in onCreate, while the issue and the
     * work package list go in as serializable extras.
     */
    public static void startActivity(AppCompatActivity activity, Issue issue, JsonObject issuesMeta, ArrayList<WorkPackage> associatedWP) {
        Intent intent = new Intent(activity, IssueOverviewActivity.class);
        intent.putExtra("issue", issue);
        intent.putExtra("issuesMeta", String.valueOf(issuesMeta));
        intent.putExtra("associatedWP", associatedWP);

        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The issue extra is in effect required: its name is read a few lines below, and
        // initializeViews reads its type.
        if (getIntent().hasExtra("issue")) {
            issue = (Issue) getIntent().getSerializableExtra("issue");
        }
        // issuesMeta is needed before setLists and initializeViews, which both read it.
        if (getIntent().hasExtra("issuesMeta")) {
            Gson gsonResult = new Gson();
            issuesMeta = gsonResult.fromJson(getIntent().getStringExtra("issuesMeta"), JsonObject.class);
        }

        if (getIntent().hasExtra("associatedWP")) {
            associatedWP = (ArrayList<WorkPackage>) getIntent().getSerializableExtra("associatedWP");
        }
        // These are built before the views are filled so that loadDatatoView can resolve status
        // and priority colours.
        mListStatus = UtilityFunctions.setLists(issuesMeta, "status");
        mListPriority = UtilityFunctions.setLists(issuesMeta, "priority");
        setContentView(R.layout.activity_issue_overview);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(issue.getName());

        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        findViewById(R.id.btn_toolbar_edit).setOnClickListener(this);
        associatedItemList = new ArrayList<>();
        // initializeViews needs both issue and issuesMeta, and it also creates mDialog, so it must
        // run before any call that shows the dialog.
        initializeViews();
        usersList = new ArrayList<>();
        matrixController = new PermissionMatrixController(this, this);
        // Both start paths follow the same order: users first, then loadDatatoView, then the
        // permission list, whose callback loads the routings and dismisses the dialog. With no
        // cached list, getUsersListOfProject shows the dialog itself and does the remaining steps
        // in its callback.
        if (IssuesListFragment.usersList == null) {
            getUsersListOfProject();
        } else {
            usersList = IssuesListFragment.usersList;
            loadDatatoView();
            mDialog.show();
            matrixController.getPermissionList();
        }
    }

    /**
     * The view's background must be a GradientDrawable. mutate gives this view its own drawable
     * state, so recolouring it does not change other views built from the same background
     * resource. Both colour strings go through Color.parseColor, which throws on a string it
     * cannot parse.
     */
    public void setStatusBackground(TextView statusView, String bgColor, String strokeColor) {
        GradientDrawable drawable = (GradientDrawable) statusView.getBackground().mutate();
        drawable.setStroke(convertDpToPx(1), Color.parseColor(strokeColor));
        drawable.setColor(Color.parseColor(bgColor));
    }

    /**
     * The result is truncated: at a density of 2.75, 1 dp gives (int) 2.75 = 2 px.
     */
    private int convertDpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Refreshes the screen from issue, assigneeList and usersList. It is called again after every
     * change, so each toggled view is set both ways, visible or gone, instead of only one way.
     */
    private void loadDatatoView() {
        tv_subject.setText(issue.getSubject());
        // The leading space becomes part of the label, and the edit button later reads this text
        // back.
        issue_type.setText(" " + issue.getType());

        tv_status.setText(issue.getStatusDisplayName());
        tv_status.setTextColor(Color.parseColor("#111111"));
        // Fill and stroke colours are looked up by the issue's status uid, using the fillcolor and
        // stroke keys of the matching status entry.
        setStatusBackground(tv_status, UtilityFunctions.getIssueStatusNewColorCode(mListStatus, issue.getStatus(), "fillcolor"), UtilityFunctions.getIssueStatusNewColorCode(mListStatus, issue.getStatus(), "stroke"));
        tv_priority.setText(issue.getPriorityDisplayName() + " ");
        tv_priority.setTextColor(Color.parseColor(UtilityFunctions.getIssueStatusColorCode(mListPriority, issue.getPriority())));
        tv_priority.setTextColor(Color.parseColor("#111111"));
        UserInfo userInfo = UserPreference.getInstance(this).getUserInfo();
        // The close button is offered on an open issue to its creator or to a user whose info says
        // they may close. The check at the end of this method hides it again for a closed issue.
        if (!issue.isClosed() && (issue.getCreatedBy().equals(userInfo.getUid()) || userInfo.getAbleToClose())) {
            btn_issue_close.setVisibility(View.VISIBLE);
        } else {
            btn_issue_close.setVisibility(View.GONE);
        }

        // Reassigning and adding files, work packages or components are offered only while the
        // issue is open.
        if (issue.isClosed()) {
            btn_reAssign.setVisibility(View.GONE);
            btn_addFiles.setVisibility(View.GONE);
            btn_addWorkPackage.setVisibility(View.GONE);
            btn_addComponents.setVisibility(View.GONE);
        } else {
            btn_reAssign.setVisibility(View.VISIBLE);
            btn_addFiles.setVisibility(View.VISIBLE);
            btn_addWorkPackage.setVisibility(View.VISIBLE);
            btn_addComponents.setVisibility(View.VISIBLE);
        }

        // The whole official-response row, the text view's parent, is hidden when the issue has no
        // answer.
        if (issue.getAnswer() != null) {
            ((ViewGroup) tv_official_response.getParent()).setVisibility(View.VISIBLE);
            tv_official_response.setText(issue.getAnswer());
        } else {
            ((ViewGroup) tv_official_response.getParent()).setVisibility(View.GONE);
        }

        if (issue.isClosed()) {
            btn_change_status.setVisibility(View.GONE);
        } else {
            btn_change_status.setVisibility(View.VISIBLE);
        }

        tv_startDate.setText(UtilityFunctions.convertDateAsAppStandard(issue.getStartDate()));
        tv_dueDate.setText(UtilityFunctions.convertDateAsAppStandard(issue.getDueDate()));
        tv_createdOn.setText(UtilityFunctions.convertDateAsAppStandard(issue.getCreatedDate()));

        // The creator's name is found by uid among the loaded users. With no match, the field
        // keeps whatever text it already had.
        if (usersList != null) {
            for (UserInfo userInfo1 : usersList) {
                if (userInfo1.getUid().equals(issue.getCreatedBy())) {
                    tv_createdBy.setText(UtilityFunctions.getDisplayName(userInfo1));
                    break;
                }
            }
        }
        // An RFI shows its RFI type name and question. Other types resolve the subclassification
        // uid through the property set's options and show the description.
        if (issue.getType().equalsIgnoreCase("RFI")) {
            String lblSubClassificationText = getResources().getString(R.string.rfi_type_over);
            lblSubclassification.setText(lblSubClassificationText);
            tvSubclassification.setText(issue.getRfiTypeName());
            tv_description.setText(issue.getQuestion());
        } else {
            String lblSubClassificationText = getResources().getString(R.string.over_issue_type);
            lblSubclassification.setText(lblSubClassificationText);
            tvSubclassification.setText(getNameOfCVIPropertyUser("issue_subclassification", issue.getIssueSubclassificationid()));
            tv_description.setText(issue.getDescription());
        }

        // The CVI fields are filled only when their uid is present. Each uid is mapped to a user
        // name, and an unknown uid shows an empty string.
        if (issue.getType().equalsIgnoreCase("CVI")) {
            if (issue.getVerbal_instruction_from() != null) {
                tv_verbalInstructionFrom.setText(getNameOfCVIProperty(issue.getVerbal_instruction_from()));
            }
            if (issue.getAttendant() != null) {
                tv_attendant.setText(getNameOfCVIProperty(issue.getAttendant()));
            }
            if (issue.getRecorded_by() != null) {
                tv_recorded_by.setText(getNameOfCVIProperty(issue.getRecorded_by()));
            }
            if (issue.getAcknowledged_by() != null) {
                tv_acknowledgedBy.setText(getNameOfCVIProperty(issue.getAcknowledged_by()));
            }

            // The text depends on which flags are set: time and cost gives "time, cost", only one
            // gives that word, and neither leaves the text empty.
            String implications = "";
            if (issue.isImpact_time() && issue.isImpact_cost()) {
                implications = getResources().getString(R.string.time) + ", " + getResources().getString(R.string.cost);
            }
            if (issue.isImpact_time() && !issue.isImpact_cost()) {
                implications = getResources().getString(R.string.time);

            }
            if (!issue.isImpact_time() && issue.isImpact_cost()) {
                implications = getResources().getString(R.string.cost);

            }

            tv_implicationsOn.setText(implications);


        }

        // Shows the first user's display name, plus an underlined "+ n" link when there are more.
        // n is the number of distinct users minus the one shown, so [A, B, A] gives a set of 2 and
        // the label "+ 1" followed by the "more" string. A null or empty list leaves the row
        // unchanged.
        if (assigneeList != null && !assigneeList.isEmpty()) {

            if (assigneeList.size() > 0)
                tv_assignee.setText(UtilityFunctions.getDisplayName(assigneeList.get(0)));

            if (assigneeList.size() > 1) {
                tv_assignee.setText(UtilityFunctions.getDisplayName(assigneeList.get(0)));
                tv_issue_assignee_count.setVisibility(View.VISIBLE);
                tv_issue_assignee_count.setText("+ " + (getUniqueAssigneeNameCount(assigneeList) - 1) + getResources().getString(R.string.more));
                tv_issue_assignee_count.setPaintFlags(tv_issue_assignee_count.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                tv_issue_assignee_count.setVisibility(View.GONE);
            }

        }

        // This runs last and hides the close button again whenever the issue is closed.
        if (issue.isClosed())
            btn_issue_close.setVisibility(View.GONE);
    }

    /**
     * Counts distinct entries with a HashSet. Because assigneeList holds the objects taken from
     * usersList, two routings to the same user add the same object and are counted once.
     */
    private int getUniqueAssigneeNameCount(ArrayList<UserInfo> assigneeList) {
        Set<UserInfo> set = new HashSet<>();
        set.addAll(assigneeList);
        return set.size();
    }

    /**
     * Finds the option list of the named property in the issue's property set and returns the name
     * of the option whose uid matches. It returns an empty string when the set has no such
     * property or no option matches, and it relies on initializeViews having set propertySetId.
     */
    private String getNameOfCVIPropertyUser(String value, String uidToCheck) {
        if (issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).has(value)) {
            JsonArray array = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject(value).getAsJsonArray("options");
            Gson gsonResult = new Gson();
            Type type = new TypeToken<List<OptionItem>>() {
            }.getType();
            List<OptionItem> selectList = gsonResult.fromJson(array.toString(), type);
            for (OptionItem optionItem : selectList) {
                if (optionItem.getUid().equals(uidToCheck)) {
                    return optionItem.getName();
                }
            }
        }
        return "";
    }

    /**
     * Maps a user uid to that user's plain name from usersList, not the display name used
     * elsewhere. It returns an empty string when usersList is null or no uid matches.
     */
    private String getNameOfCVIProperty(String uidToCheck) {
        if (usersList != null) {
            for (UserInfo userInfo1 : usersList) {
                if (userInfo1.getUid().equals(uidToCheck)) {
                    return userInfo1.getName();
                }
            }
        }
        return "";
    }

    private void initializeViews() {
        tv_subject = findViewById(R.id.subject_issue);
        tv_description = findViewById(R.id.desc_issue);
        issue_type = findViewById(R.id.issue_type);
        tv_status = findViewById(R.id.issue_status);
        tv_priority = findViewById(R.id.issue_priority);
        tv_startDate = findViewById(R.id.issue_start_date);
        tv_dueDate = findViewById(R.id.issue_end_date);
        tv_createdOn = findViewById(R.id.issue_creation_date);
        tv_createdBy = findViewById(R.id.issue_created_by);
        tv_official_response = findViewById(R.id.official_resp__issue);
        tv_assignee = findViewById(R.id.issue_assignee);
        tv_issue_assignee_count = findViewById(R.id.issue_assignee_count);
        // The "+ n" assignee label is clickable and opens the read-only assignee list in onClick.
        tv_issue_assignee_count.setOnClickListener(this);
        lblSubclassification = findViewById(R.id.lbl_subclassification);
        tvSubclassification = findViewById(R.id.subclassification);

        btn_reAssign = findViewById(R.id.btn_issue_assign);
        btn_reAssign.setOnClickListener(this);

        btn_issue_comments = findViewById(R.id.btn_issue_comments);
        btn_issue_comments.setOnClickListener(this);

        btn_addWorkPackage = findViewById(R.id.btn_add_workpackages);
        btn_change_status = findViewById(R.id.btn_issue_change_status);
        btn_addComponents = findViewById(R.id.btn_add_components);
        btn_addComponents.setOnClickListener(this);
        btn_addWorkPackage.setOnClickListener(this);

        btn_change_status.setOnClickListener(this);

        btn_addFiles = findViewById(R.id.btn_add_files);
        btn_addFiles.setOnClickListener(this);

        btn_issue_close = findViewById(R.id.btn_issue_close);
        btn_issue_close.setOnClickListener(this);

        issue_components = findViewById(R.id.issue_components);
        issue_components.setOnClickListener(this);

        issues_workpackages = findViewById(R.id.issues_workpackages);
        issues_workpackages.setOnClickListener(this);

        issue_files = findViewById(R.id.issue_files);
        issue_files.setOnClickListener(this);

        cviPropertyHolder = findViewById(R.id.cvi_property_holder);
        // The CVI-only block is shown or hidden here, based on the issue type at start-up.
        if (issue.getType().equalsIgnoreCase("CVI")) {
            cviPropertyHolder.setVisibility(View.VISIBLE);
        } else {
            cviPropertyHolder.setVisibility(View.GONE);
        }
        tv_verbalInstructionFrom = findViewById(R.id.issue_verbal_instruction_from);
        tv_attendant = findViewById(R.id.issue_attendant);
        tv_recorded_by = findViewById(R.id.issue_recorded_by);
        tv_acknowledgedBy = findViewById(R.id.issue_acknowledged_by);
        tv_implicationsOn = findViewById(R.id.issue_implications);


        // Looks for the classification-tree child whose display_key_name equals the issue type,
        // ignoring case. There is no break, so if several match, the last one wins; if none match,
        // both ids stay null.
        for (JsonElement jsonElement : issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children")) {
            JsonObject jsonObject = (JsonObject) jsonElement;
            if (jsonObject.get("display_key_name").getAsString().equalsIgnoreCase(issue.getType())) {
                issueClassificationUid = jsonObject.get("uid").getAsString();
                propertySetId = jsonObject.get("property_set").getAsString();
            }
        }
        // The progress dialog has no title, a transparent window and cannot be cancelled. The user
        // cannot dismiss it, so every path that shows it must reach a dismiss in each callback
        // outcome.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

    }

    /**
     * Counts onResume calls; only whether it is zero matters.
     */
    int routing_call_count = 0;

    @Override
    protected void onResume() {

        // the first resume is covered by the permission callback, which loads the routings itself
        if (routing_call_count != 0) {
            // Later resumes, such as returning from a screen started here, reload the routings so
            // that changes made there appear.
            getRoutingInfo();
        }
        routing_call_count++;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_components:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, issue.getOwnedByUser(),
                            UserPreference.getInstance(this).getUserId())) {
                        // Components can be attached only when the issue has at least one work
                        // package, counting those passed in at launch plus those chosen on the
                        // attachment screen in this session. For example, no launch work packages
                        // and one chosen gives 0 + 1 = 1, so the screen opens.
                        if (workpackageCount(associatedWP, getAddedWPCount(associatedItemList)) > 0) {
                            IssueAttachmentActivity.startActivityForResult(this, true, issue.getUid(), "Model Elements", associatedItemList, true, associatedWP, REQUEST_CODE_ATTACH_ITEM);
                        } else {
                            UtilityFunctions.showErrorSnackBar(getApplicationContext(), appBarLayout.getRootView(), getString(R.string.add_component_error));
                        }
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, tv_subject.getRootView(), getString(R.string.no_permission_to_respond));

                    }
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, tv_subject.getRootView());
                }
                break;
            case R.id.btn_add_files:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, issue.getOwnedByUser(),
                            UserPreference.getInstance(this).getUserId())) {
                        AddDocumentItemActivity.startActivityForResult(this, issue);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, tv_subject.getRootView(), getString(R.string.no_permission_to_respond));

                    }
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, tv_subject.getRootView());
                }
                break;
            case R.id.btn_add_workpackages:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, issue.getOwnedByUser(),
                            UserPreference.getInstance(this).getUserId())) {
                        IssueAttachmentActivity.startActivityForResult(this, true, issue.getUid(), "WorkPackages", associatedItemList, true, REQUEST_CODE_ATTACH_ITEM);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, tv_subject.getRootView(), getString(R.string.no_permission_to_respond));

                    }
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, tv_subject.getRootView());
                }
                break;
            case R.id.btn_issue_assign:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, issue.getOwnedByUser(),
                            UserPreference.getInstance(this).getUserId())) {
                        NIssueAssignedActivity.startActivityForResult(this, issue, mListAssignee, mListAllRouting, usersList, "respond", REQUEST_CODE_REASSIGN);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, tv_subject.getRootView(), getString(R.string.no_permission_to_respond));

                    }
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, tv_subject.getRootView());
                }
                break;
            case R.id.btn_issue_change_status:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, issue.getOwnedByUser(),
                            UserPreference.getInstance(this).getUserId())) {
                        ChangeStatusActivity.startActivityForResult(this, issue, issuesMeta, propertySetId, assigneeList, REQUEST_CODE_STATUS_CHANGE);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, tv_subject.getRootView(), getString(R.string.no_permission_to_respond));

                    }
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, tv_subject.getRootView());
                }
                break;
            case R.id.btn_issue_close:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    // An RFI is closed through the comments screen titled Official Response, and
                    // its result comes back under REQUEST_CODE_CLOSE. Other types are closed at
                    // once by close_issue with an empty answer.
                    if (issue.getType().equalsIgnoreCase("rfi")) {
                        NewCommentsActivity.startActivityForResult(this, "Official Response", issue, usersList, REQUEST_CODE_CLOSE);
                    } else {
                        close_issue();
                    }
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, tv_subject.getRootView());
                }
                break;
            case R.id.btn_issue_comments:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, issue.getOwnedByUser(),
                            UserPreference.getInstance(this).getUserId())) {
                        NewCommentsActivity.startActivityForResult(this, "Comments", issue, usersList, REQUEST_CODE_NEW_COMMENTS);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, tv_subject.getRootView(), getString(R.string.no_permission_to_respond));

                    }
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, tv_subject.getRootView());
                }
                break;
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.btn_toolbar_edit:
                // Passes the type label text, which starts with the space loadDatatoView puts
                // before the type, and the metadata as JSON text. No request code is passed, so no
                // edit result is handled here.
                EditIssueActivity.startActivityForResult(this, issue_type.getText().toString(), issuesMeta.toString(), issue, usersList, null);
                break;
            case R.id.issue_assignee_count:
                // The read-only assignee list opens only when there is more than one assignee
                // routing. Its result still uses the reassign request code, so returning with
                // RESULT_OK reloads the routings.
                if (mListAssignee != null && mListAssignee.size() > 1) {
                    NIssueAssignedActivity.startActivityForResult(this, issue, mListAssignee, mListAllRouting, usersList, "view", REQUEST_CODE_REASSIGN);
                }
                break;
            // The component, work package and file rows open read-only lists, with no network or
            // permission check.
            case R.id.issue_components:
                IssueAttachmentActivity.startActivity(this, false, issue.getUid(), "Model Elements", null);
                break;
            case R.id.issues_workpackages:
                IssueAttachmentActivity.startActivity(this, false, issue.getUid(), "WorkPackages", null);
                break;
            case R.id.issue_files:
                DocumentsAttachedListActivity.startActivity(this, issue);
                break;
        }
    }

    /**
     * Finds the issue's property set by its classification uid, finds the status option whose id
     * is closed, and sends that status with an empty answer to the issue's own path. The response
     * becomes the new issue and the screen is redrawn.
     */
    public void close_issue() {
        mDialog.show();

        UserPreference.getInstance(this).getUserInfo();
        // Matches on the issue's classification uid and stops at the first match. This can change
        // propertySetId from the value initializeViews found by type, and later lookups use the
        // new value.
        for (JsonElement jsonElement : issuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children")) {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            String uid = jsonObject.get("uid").getAsString();
            if (uid.equals(issue.getClassification())) {
                propertySetId = jsonObject.get("property_set").getAsString();
                break;
            }
        }

        JsonObject statusObject = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("status");
        JsonArray statusOptionArray = statusObject.getAsJsonArray("options");
        // Stays empty if no status option has the id closed, and the request is sent anyway.
        String closedStatusUid = "";
        for (JsonElement jsonElement1 : statusOptionArray) {
            JsonObject jsonObject1 = jsonElement1.getAsJsonObject();
            String statusId = jsonObject1.get("id").getAsString();
            if (statusId.equalsIgnoreCase("closed")) {
                closedStatusUid = jsonElement1.getAsJsonObject().get("uid").getAsString();
                break;
            }
        }
        IssueCloseParam issueCloseParam = new IssueCloseParam();
        issueCloseParam.setAnswer("");
        issueCloseParam.setStatus(closedStatusUid);
        Gson gsonResult = new Gson();
        JsonParser parser = new JsonParser();
        // Turns the param object into a JsonObject body by writing it to JSON text and parsing it
        // back.
        JsonElement mJson1 = parser.parse(gsonResult.toJson(issueCloseParam));
        JsonObject gsonObject1 = (JsonObject) mJson1;
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The stored self path still carries quotes, because it was taken with
        // JsonElement.toString; they are removed before it is used as a path.
        apiInterface.updateRoutingToObject(UserPreference.getInstance(this).getUserId(),
                AppConstants.activeRoleId,
                issue.getSelf().replaceAll("\"", ""),
                gsonObject1).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int code = response.code();
                JsonObject responseObj = response.body();
                // A null body, as Retrofit gives for an unsuccessful status, leaves the screen
                // unchanged and only dismisses the dialog.
                if (responseObj == null) {
                    mDialog.dismiss();
                    return;
                }
                Gson gson = new Gson();
                // This local variable hides the issue field, which is reached through
                // IssueOverviewActivity.this.
                Issue issue = gson.fromJson(responseObj.get("object"), Issue.class);
                JsonObject linksObject = (JsonObject) responseObj.get("links");
                // links.self is a JSON string, so toString keeps its surrounding quotes. Every
                // later use of the path removes them.
                String newSelf = linksObject.get("self").toString();
                issue.setSelf(newSelf);
                // Relation counts are copied only for relations present in the response. The image
                // count falls back to the files relation when images is absent.
                if (responseObj.has("relations") && responseObj.getAsJsonObject("relations").has("routings")) {
                    issue.setRoutingCount(responseObj.getAsJsonObject("relations").getAsJsonObject("routings").get("count").getAsInt());
                }
                if (responseObj.has("relations") && responseObj.getAsJsonObject("relations").has("associatedtaggeditems")) {
                    issue.setAssociatedtaggeditems(responseObj.getAsJsonObject("relations").getAsJsonObject("associatedtaggeditems").get("count").getAsInt());
                }
                if (responseObj.has("relations") && responseObj.getAsJsonObject("relations").has("associateddocuments")) {
                    issue.setAssociateddocuments(responseObj.getAsJsonObject("relations").getAsJsonObject("associateddocuments").get("count").getAsInt());
                }
                if (responseObj.has("relations") && responseObj.getAsJsonObject("relations").has("planitems")) {
                    issue.setPlanitems(responseObj.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt());
                }
                if (responseObj.has("relations") && responseObj.getAsJsonObject("relations").has("images")) {
                    issue.setImages(responseObj.getAsJsonObject("relations").getAsJsonObject("images").get("count").getAsInt());
                } else if (responseObj.has("relations") && responseObj.getAsJsonObject("relations").has("files")) {
                    issue.setImages(responseObj.getAsJsonObject("relations").getAsJsonObject("files").get("count").getAsInt());
                }
                if (responseObj.has("relations") && responseObj.getAsJsonObject("relations").has("documents")) {
                    issue.setDocuments(responseObj.getAsJsonObject("relations").getAsJsonObject("documents").get("count").getAsInt());
                }
                if (responseObj.has("relations") && responseObj.getAsJsonObject("relations").has("comments")) {
                    issue.setCommentCount(responseObj.getAsJsonObject("relations").getAsJsonObject("comments").get("count").getAsInt());
                }
                // Discipline, status, priority and responsible-user names are found by uid in the
                // option lists of the property set chosen above. The closed flag is set when the
                // matching status option's id is Closed, ignoring case.
                JsonObject propertySet = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId);
                if (propertySet.has("discipline")) {
                    JsonArray disciplineArray = propertySet.getAsJsonObject("discipline").getAsJsonArray("options");
                    for (JsonElement element : disciplineArray) {
                        JsonObject disciplineObj = element.getAsJsonObject();
                        if (disciplineObj.get("uid").getAsString().equals(issue.getDiscipline())) {
                            issue.setDisciplineDisplayName(disciplineObj.get("name").getAsString());
                        }
                    }
                }
                if (propertySet.has("status")) {
                    JsonArray statusArray = propertySet.getAsJsonObject("status").getAsJsonArray("options");
                    for (JsonElement element : statusArray) {
                        JsonObject statusObj = element.getAsJsonObject();
                        if (statusObj.get("uid").getAsString().equals(issue.getStatus())) {
                            issue.setStatusDisplayName(statusObj.get("name").getAsString());
                            issue.setStatusIDName(statusObj.get("id").getAsString());
                            if (issue.getStatusIDName().equalsIgnoreCase("Closed")) {
                                issue.setClosed(true);
                            }
                        }
                    }
                }
                if (propertySet.has("priority")) {
                    JsonArray priorityArray = propertySet.getAsJsonObject("priority").getAsJsonArray("options");
                    for (JsonElement element : priorityArray) {
                        JsonObject priorityObj = element.getAsJsonObject();
                        if (priorityObj.get("uid").getAsString().equals(issue.getPriority())) {
                            issue.setPriorityDisplayName(priorityObj.get("name").getAsString().trim());
                        }
                    }
                }
                if (propertySet.has("responsible_user")) {
                    JsonArray responsibleUserArray = propertySet.getAsJsonObject("responsible_user").getAsJsonArray("options");
                    for (JsonElement element : responsibleUserArray) {
                        JsonObject priorityObj = element.getAsJsonObject();
                        if (priorityObj.get("uid").getAsString().equals(issue.getResponsibleUser())) {
                            issue.setResponsibleUserDisplayName(priorityObj.get("name").getAsString().trim());
                        }
                    }
                }

                // Keeps the comment list already held by the displayed issue, then swaps in the
                // new issue before redrawing.
                issue.setCommentList(IssueOverviewActivity.this.issue.getCommentList());
                IssueOverviewActivity.this.issue = issue;
                loadDatatoView();
                mDialog.dismiss();
                UtilityFunctions.showSuccessSnackBar(IssueOverviewActivity.this, appBarLayout.getRootView(), getResources().getString(R.string.issue_update_message));


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Loads the issue's routings and rebuilds mListAllRouting, mListAssignee and assigneeList,
     * then updates the assignee row. It also marks the logged-in user's first unviewed routing as
     * viewed. It ends the start-up sequence and is run again on resume and after reassign or
     * comment results.
     */
    public void getRoutingInfo() {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Removing the quotes turns a self value of "/a/b" into the path api/a/b/routings.
        String path = "api" + issue.getSelf() + "/" + "routings";
        path = path.replaceAll("\"", "");
        apiInterface.getIssueAssigneeRoutingObject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, path)
                .enqueue(new Callback<List<JsonObject>>() {
                    @Override
                    public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                        int code = response.code();
                        // Only a 200 response with a body rebuilds the lists. They are cleared and
                        // reused, so repeated loads replace the old entries instead of appending
                        // to them.
                        if (code == 200 && response.body() != null) {

                            if (mListAllRouting == null) {
                                mListAllRouting = new ArrayList<>();
                            } else {
                                mListAllRouting.clear();
                            }

                            if (assigneeList == null) {
                                assigneeList = new ArrayList<>();
                            } else {
                                assigneeList.clear();
                            }

                            if (mListAssignee == null) {
                                mListAssignee = new ArrayList<>();
                            } else {
                                mListAssignee.clear();
                            }
                            for (JsonObject jsonObject : response.body()) {
                                Gson gson = new Gson();
                                IssueRoutingObject issueRoutingObject = gson.fromJson(jsonObject.get("object"), IssueRoutingObject.class);
                                JsonObject linksObject = (JsonObject) jsonObject.get("links");
                                String newSelf = linksObject.get("self").toString();
                                issueRoutingObject.setSelfPath(newSelf);
                                mListAllRouting.add(issueRoutingObject);

                                // Only routings whose assignee flag is TRUE count as assignees,
                                // and a null flag counts as not assigned. For each one, every user
                                // in usersList with the recipient uid is added.
                                if (issueRoutingObject.getAssignee() != null && issueRoutingObject.getAssignee()) {
                                    mListAssignee.add(issueRoutingObject);

                                    if (usersList != null) {
                                        for (UserInfo userInfo : usersList) {
                                            if (userInfo.getUid().equals(issueRoutingObject.getRecipient_uid())) {
                                                assigneeList.add(userInfo);
                                            }
                                        }
                                    }

                                }
                            }


                            // Unlike loadDatatoView, an empty result here shows "-" and hides the
                            // count link.
                            if (assigneeList != null && !assigneeList.isEmpty()) {

                                if (assigneeList.size() > 0)
                                    tv_assignee.setText(UtilityFunctions.getDisplayName(assigneeList.get(0)));

                                if (assigneeList.size() > 1) {
                                    tv_assignee.setText(UtilityFunctions.getDisplayName(assigneeList.get(0)));
                                    tv_issue_assignee_count.setVisibility(View.VISIBLE);
                                    tv_issue_assignee_count.setText("+ " + (getUniqueAssigneeNameCount(assigneeList) - 1) + getResources().getString(R.string.more));
                                    tv_issue_assignee_count.setPaintFlags(tv_issue_assignee_count.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                } else {
                                    tv_issue_assignee_count.setVisibility(View.GONE);
                                }


                                tv_assignee.requestLayout();

                            } else {
                                tv_assignee.setText("-");
                                tv_issue_assignee_count.setVisibility(View.GONE);
                            }

                        }

                        // the dialog stays up while the viewed flag of the logged-in user is being updated
                        boolean assignedLoggedInUser = false;
                        // This runs even when the response was not a usable 200, over whatever
                        // routings the last successful load left behind.
                        if (mListAllRouting != null)
                        for (IssueRoutingObject object : mListAllRouting) {
                            // Recipient uids are compared ignoring case, and only the first
                            // unviewed routing of the logged-in user is updated.
                            if (object.getRecipient_uid().equalsIgnoreCase(UserPreference.getInstance(IssueOverviewActivity.this).getUserId())
                                    && (object.getIs_viewed() == null || !object.getIs_viewed())) {
                                updateViewFlagForAssignee(object.getSelfPath());
                                assignedLoggedInUser = true;
                                break;
                            }
                        }

                        if (!assignedLoggedInUser)
                            mDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                        mDialog.dismiss();
                        Log.e("Routing information", String.valueOf(t.getMessage()));
                    }
                });
    }

    /**
     * Sends is_viewed=true to the routing's own path. It dismisses the dialog whether the call
     * succeeds or fails, closing the dialog getRoutingInfo left open.
     */
    public void updateViewFlagForAssignee(String path) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonObject object = new JsonObject();
        object.addProperty("is_viewed", true);
        apiInterface.updateRoutingToObject(UserPreference.getInstance(this).getUserId(),
                AppConstants.activeRoleId, path.replaceAll("\"", ""), object).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * A form of the routing load that works with IssueAssignee objects and also computes the
     * respond state: allHasresponded, loggedInUserHasPermissionToRespond and isIssueOwner. It does
     * not check the status code, only that a body exists.
     */
    public void getRoutingInformation() {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        String path = "api" + issue.getSelf() + "/" + "routings";
        path = path.replaceAll("\"", "");
        apiInterface.getIssueAssigneeRoutingObject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, path)
                .enqueue(new Callback<List<JsonObject>>() {
                    @Override
                    public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                        if (response.body() != null) {

                            if (issueAssignees == null) {
                                issueAssignees = new ArrayList<>();
                            } else {
                                issueAssignees.clear();
                            }
                            // Both flags are reset before the scan, so a stale true from an
                            // earlier load cannot survive.
                            allHasresponded = true;
                            loggedInUserHasPermissionToRespond = false;

                            if (assigneeList == null) {
                                assigneeList = new ArrayList<>();
                            } else {
                                assigneeList.clear();
                            }
                            for (JsonObject jsonObject : response.body()) {
                                Gson gson = new Gson();
                                IssueAssignee issueAssignee = gson.fromJson(jsonObject.get("object"), IssueAssignee.class);
                                JsonObject linksObject = (JsonObject) jsonObject.get("links");
                                String newSelf = linksObject.get("self").toString();
                                issueAssignee.setSelfPath(newSelf);
                                if (issueAssignee.getAssignee() != null && issueAssignee.getAssignee()) {

                                    issueAssignees.add(issueAssignee);

                                    if (usersList != null) {
                                        for (UserInfo userInfo : usersList) {
                                            if (userInfo.getUid().equals(issueAssignee.getRecipientUid())) {
                                                assigneeList.add(userInfo);
                                            }
                                        }
                                    }
                                    // The logged-in user's unviewed routing is marked viewed
                                    // locally and sent through postAssigneeList. That method
                                    // updates it in place when it has a uid and self path, or
                                    // posts it as new otherwise.
                                    if (issueAssignee.getRecipientUid().equals(UserPreference.getInstance(IssueOverviewActivity.this).getUserId())) {
                                        if (issueAssignee.getViewed() == null || !issueAssignee.getViewed()) {
                                            issueAssignee.setViewed(true);
                                            postAssigneeList(issueAssignee, issue.getSelf());
                                        }
                                    }

                                }
                            }

                            if (assigneeList != null && !assigneeList.isEmpty()) {

                                if (assigneeList.size() > 0)
                                    tv_assignee.setText(UtilityFunctions.getDisplayName(assigneeList.get(0)));

                                if (assigneeList.size() > 1) {
                                    tv_assignee.setText(UtilityFunctions.getDisplayName(assigneeList.get(0)));
                                    tv_issue_assignee_count.setVisibility(View.VISIBLE);
                                    tv_issue_assignee_count.setText("+ " + (getUniqueAssigneeNameCount(assigneeList) - 1) + getResources().getString(R.string.more));
                                    tv_issue_assignee_count.setPaintFlags(tv_issue_assignee_count.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                } else {
                                    tv_issue_assignee_count.setVisibility(View.GONE);
                                }


                                tv_assignee.requestLayout();

                            } else {
                                tv_assignee.setText("-");
                                tv_issue_assignee_count.setVisibility(View.GONE);
                            }
                            // allHasresponded stays true only if the list is non-empty and every
                            // routing's responded flag is TRUE, and a null or false flag stops the
                            // scan. For example, flags [true, null] give false, and an empty list
                            // also gives false.
                            if (!issueAssignees.isEmpty()) {
                                for (IssueAssignee issueAssignee : issueAssignees) {

                                    if (issueAssignee.getAssigneeResponded() == null) {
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


                            // The scan stops at the first routing not created by the logged-in
                            // user, so isIssueOwner is true exactly when the first routing was
                            // created by them. In that case, the user may respond only if everyone
                            // has responded.
                            isIssueOwner = false;
                            for (IssueAssignee issueAssignee : issueAssignees) {
                                if (issueAssignee.getCreatedBy().equals(UserPreference.getInstance(IssueOverviewActivity.this).getUserId())) {
                                    if (allHasresponded) {
                                        loggedInUserHasPermissionToRespond = true;
                                    }
                                    isIssueOwner = true;
                                } else {
                                    break;
                                }
                            }
                        }

                        // The dialog is dismissed for every response, whether or not it had a
                        // body.
                        mDialog.dismiss();


                    }

                    @Override
                    public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                        mDialog.dismiss();
                        Log.e("Routing information", String.valueOf(t.getMessage()));
                    }
                });
    }

    /**
     * With a uid and self path, the routing is updated at that path; otherwise a new one is posted
     * under wpLinks. A non-null response body triggers a redraw, failures are only logged, and no
     * dialog is shown.
     */
    public void postAssigneeList(IssueAssignee issueAssignee, String wpLinks) {
        ApiInterface mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        Gson gsonResult = new Gson();
        JsonParser parser = new JsonParser();
        // Gson writes the routing to JSON text, which is parsed back into the JsonObject request
        // body.
        JsonElement mJson = parser.parse(gsonResult.toJson(issueAssignee));
        JsonObject gsonObject = (JsonObject) mJson;
        Call<JsonObject> call;
        if (issueAssignee.getUid() != null && !issueAssignee.getUid().isEmpty() && issueAssignee.getSelfPath() != null) {
            call = mApiInterface.updateRoutingToObject(UserPreference.getInstance(this).getUserId(),
                    AppConstants.activeRoleId, issueAssignee.getSelfPath().replaceAll("\"", ""), gsonObject);
        } else {
            call = mApiInterface.postRoutingToObject(UserPreference.getInstance(this).getUserId(),
                    AppConstants.activeRoleId, wpLinks.replaceAll("\"", ""), gsonObject);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                JsonObject responseObj = response.body();
                if (responseObj != null) {
                    loadDatatoView();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("Routing information", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A reassign result can bring the new assignee routings, and the routings are reloaded
            // from the server either way.
            if (requestCode == 103 && data != null) { //Reassign
                if (data.hasExtra("issueAssignees"))
                    issueAssignees = data.getParcelableArrayListExtra("issueAssignees");
                getRoutingInfo();
            }
            // Copies only the status, answer and closed fields onto the displayed issue, so
            // comments and relation counts stay as shown.
            if (requestCode == 102 && data != null) { //Change status
                if (data.hasExtra("issue")) {
                    Issue updatedIssue = (Issue) data.getSerializableExtra("issue");
                    if (updatedIssue != null) {
                        issue.setStatus(updatedIssue.getStatus());
                        issue.setStatusIDName(updatedIssue.getStatusIDName());
                        issue.setStatusDisplayName(updatedIssue.getStatusDisplayName());
                        issue.setAnswer(updatedIssue.getAnswer());
                        issue.setClosed(updatedIssue.isClosed());
                        loadDatatoView();
                    }
                }
            }
            // The returned issue is taken only when it brings more comments than the displayed
            // one, or when none were shown and it brings some, and its list is reversed in place
            // first. For example, 3 shown and 4 returned means the 4 are reversed and the issue
            // replaced, while 3 returned changes nothing. This block does not redraw.
            if (requestCode == 106 && data != null) { //New Comments
                if (data.hasExtra("issue")) {
                    Issue receivedIssue = (Issue) data.getSerializableExtra("issue");
                    if (receivedIssue.getCommentList() != null && issue.getCommentList() != null) {
                        if (receivedIssue.getCommentList().size() > issue.getCommentList().size()) {
                            ArrayList<Comments> commentsList = receivedIssue.getCommentList();
                            Collections.reverse(commentsList);
                            receivedIssue.setCommentList(commentsList);
                            issue = receivedIssue;
                        }
                    }
                    if (issue.getCommentList() == null) {
                        if (receivedIssue.getCommentList() != null && receivedIssue.getCommentList().size() > 0) {
                            ArrayList<Comments> commentsList = receivedIssue.getCommentList();
                            Collections.reverse(commentsList);
                            receivedIssue.setCommentList(commentsList);
                            issue = receivedIssue;
                        }
                    }
                }
            }
            // Takes the returned issue, starts a routing reload, reads the respond flag (false
            // when absent) and redraws. The redraw runs before the reload answers, so it uses the
            // current assigneeList.
            if (requestCode == 104 && data != null) { //Comments
                if (data.hasExtra("issue")) {
                    issue = (Issue) data.getSerializableExtra("issue");
                }
                getRoutingInfo();

                loggedInUserHasPermissionToRespond = data.getBooleanExtra("loggedInUserHasPermissionToRespond", false);
                loadDatatoView();

            }
            if (requestCode == REQUEST_CODE_ATTACH_ITEM && data != null) { //Attach WorkPackage/Components
                String typeToBeCreated = null;
                if (data.hasExtra("attachmentType"))
                    typeToBeCreated = data.getStringExtra("attachmentType");
                if (data.hasExtra("associatedItemList"))
                    associatedItemList = data.getParcelableArrayListExtra("associatedItemList");

                // For work packages, only new picks count (added and not previously added). For
                // model elements, every added item is sent, including ones added earlier.
                if (typeToBeCreated.equals("WorkPackages")) {

                    if (associatedItemList != null && associatedItemList.size() > 0) {
                        ArrayList<EditableIssueItem> newlyAddedWorkpackages = new ArrayList<>();
                        for (EditableIssueItem issueItem : associatedItemList) {
                            if (issueItem.getTypeOfItem().equals("WorkPackages") && !issueItem.getPreviouslyAdded() && issueItem.isAdded()) {
                                newlyAddedWorkpackages.add(issueItem);
                            }
                        }
                        if (newlyAddedWorkpackages != null && newlyAddedWorkpackages.size() > 0) {
                            // Nothing is sent when no item qualifies.
                            updateAssociatedItems(getWorkpackageGetRequest(newlyAddedWorkpackages), typeToBeCreated);
                        }
                    }
                } else {
                    if (associatedItemList != null && associatedItemList.size() > 0) {
                        ArrayList<EditableIssueItem> newlyAddedTaggedItems = new ArrayList<>();
                        for (EditableIssueItem issueItem : associatedItemList) {
                            if (issueItem.getTypeOfItem().equals("Model Elements") && issueItem.isAdded()) {
                                newlyAddedTaggedItems.add(issueItem);
                            }
                        }
                        if (newlyAddedTaggedItems != null && newlyAddedTaggedItems.size() > 0) {
                            updateAssociatedItems(taggedItemGetRequest(newlyAddedTaggedItems), typeToBeCreated);
                        }
                    }
                }
            }
            // The issue is replaced only when close_status is true; otherwise the result is
            // ignored.
            if (requestCode == REQUEST_CODE_CLOSE && data != null) {
                if (data.hasExtra("issue")) {
                    if (data.hasExtra("close_status") && data.getBooleanExtra("close_status", false)) {
                        issue = (Issue) data.getSerializableExtra("issue");
                        loadDatatoView();
                        UtilityFunctions.showSuccessSnackBar(this, appBarLayout.getRootView(), getResources().getString(R.string.issue_update_message));
                    }
                }
            }
            // Documents chosen on another screen are linked to the issue with one batch of PUT
            // entries.
            if (data != null && data.hasExtra("documentsToBeAttached")) {
                ArrayList<Document> documentsToBeAttached = (ArrayList<Document>) data.getSerializableExtra("documentsToBeAttached");
                if (documentsToBeAttached != null && documentsToBeAttached.size() > 0) {
                    updateEditAttachDoc(getAttachedDocGetRequest(documentsToBeAttached));
                }
            }
            // The uploaded photo is queued with its description as its name; the block below turns
            // the queue into batch entries.
            if (data != null && data.hasExtra("uploadedFilePath")) {
                String uploadedFilePath = data.getStringExtra("uploadedFilePath");
                String imageDesc = data.getStringExtra("imageDesc");
                PhotoEntity photoObject = new PhotoEntity();
                photoObject.setName(imageDesc);
                photoObject.setPath(uploadedFilePath);
                if (associatedImagesWithIssue == null) {
                    associatedImagesWithIssue = new ArrayList<>();
                }
                associatedImagesWithIssue.add(photoObject);
            }
            // This runs on every OK result, so queued photos are built into batch entries, the
            // queue is emptied, and the update message is shown.
            if (associatedImagesWithIssue != null && associatedImagesWithIssue.size() > 0) {
                getAttachedFile(associatedImagesWithIssue);
                associatedImagesWithIssue.clear();

                UtilityFunctions.showSuccessSnackBar(this, (View) appBarLayout.getParent(), getResources().getString(R.string.issue_update_message));


            }
        }

    }

    /**
     * Builds one batch entry per added item. The path is the issue path plus
     * /$associatedtaggeditems plus the item's own path, the method comes from the item, and the id
     * is its uid. Two items give [{...},{...}], and no added items give [].
     */
    private JsonArray taggedItemGetRequest(ArrayList<EditableIssueItem> addedItemList) {
        StringBuilder patchRequestFormat = new StringBuilder();
        patchRequestFormat.append("[");
        for (EditableIssueItem addedItem : addedItemList) {
            if (addedItem.isAdded()) {
                String itemGetRequest = "{\"path\": \"" + issue.getSelf().replaceAll("\"", "").trim() + "/$associatedtaggeditems"
                        + addedItem.getSelf().replace("\"", "").trim()
                        + "\",\"method\":\"" + addedItem.getHttpMethodType()
                        + "\",\"id\":\"" + addedItem.getUid() + "\"}";
                // A comma goes before every entry except the first. Once the builder holds more
                // than "[", indexOf of an item in the list is always below the list size.
                if (!patchRequestFormat.toString().equals("[")) {
                    if (addedItemList.indexOf(addedItem) < addedItemList.size()) {
                        patchRequestFormat.append(",");
                    }
                }
                patchRequestFormat.append(itemGetRequest);

            }
        }
        patchRequestFormat.append("]");
        String patchBody = patchRequestFormat.toString();
        JsonParser parser = new JsonParser();
        JsonArray gsonArray = (JsonArray) parser.parse(patchBody);
        return gsonArray;
    }

    /**
     * Builds one POST entry per photo to the issue path plus /files, with the photo as its JSON
     * body. Extension and size are fixed values here, not read from the file.
     */
    private JsonArray getAttachedFile(ArrayList<PhotoEntity> associatedImagesWithIssue) {
        StringBuilder patchRequestFormat = new StringBuilder();
        patchRequestFormat.append("[");
        for (PhotoEntity imageEntity : associatedImagesWithIssue) {
            PhotoEntity photoEntity = new PhotoEntity();
            photoEntity.setName(imageEntity.getName());
            photoEntity.setExtension("jpeg");
            photoEntity.setPath(imageEntity.getPath());
            photoEntity.setSize(1000);
            Gson gson = new Gson();
            String fileJSON = gson.toJson(photoEntity).toString();
            String itemGetRequest = "{\"path\":\"" + issue.getSelf().replaceAll("\"", "") + "/files\",\"method\":\"POST\",\"body\":" + fileJSON + "}";

            if (!patchRequestFormat.toString().equals("[")) {
                if (associatedImagesWithIssue.indexOf(imageEntity) < associatedImagesWithIssue.size()) {
                    patchRequestFormat.append(",");
                }
            }
            patchRequestFormat.append(itemGetRequest);
        }
        patchRequestFormat.append("]");
        String patchBody = patchRequestFormat.toString();
        JsonParser parser = new JsonParser();
        JsonArray gsonArray = (JsonArray) parser.parse(patchBody);
        return gsonArray;
    }

    /**
     * Builds one PUT entry per document. The path is the issue path plus /$documents plus the
     * document's traversed path, and the id is its uid; commas follow the same rule as the
     * tagged-item builder.
     */
    private JsonArray getAttachedDocGetRequest(ArrayList<Document> documentArrayList) {
        StringBuilder patchRequestFormat = new StringBuilder();
        patchRequestFormat.append("[");
        for (Document document : documentArrayList) {
            String itemGetRequest = "{\"path\": \"" + issue.getSelf().replaceAll("\"", "").trim() + "/$documents"
                    + document.getTraversed().replace("\"", "").trim()
                    + "\",\"method\":\"PUT\",\"id\":\"" + document.getUid() + "\"}";
            if (!patchRequestFormat.toString().equals("[")) {
                if (documentArrayList.indexOf(document) < documentArrayList.size()) {
                    patchRequestFormat.append(",");
                }
            }
            patchRequestFormat.append(itemGetRequest);
        }
        patchRequestFormat.append("]");
        String patchBody = patchRequestFormat.toString();
        JsonParser parser = new JsonParser();
        JsonArray gsonArray = (JsonArray) parser.parse(patchBody);
        return gsonArray;
    }

    /**
     * Same construction as the tagged-item builder, but under /$planitems. Only items flagged
     * added produce entries.
     */
    private JsonArray getWorkpackageGetRequest(ArrayList<EditableIssueItem> addedWorkpackages) {
        StringBuilder patchRequestFormat = new StringBuilder();
        patchRequestFormat.append("[");
        for (EditableIssueItem addedItem : addedWorkpackages) {
            if (addedItem.isAdded()) {
                String itemGetRequest = "{\"path\": \"" + issue.getSelf().replaceAll("\"", "").trim() + "/$planitems"
                        + addedItem.getSelf().replace("\"", "").trim()
                        + "\",\"method\":\"" + addedItem.getHttpMethodType()
                        + "\",\"id\":\"" + addedItem.getUid() + "\"}";
                if (!patchRequestFormat.toString().equals("[")) {
                    if (addedWorkpackages.indexOf(addedItem) < addedWorkpackages.size()) {
                        patchRequestFormat.append(",");
                    }
                }
                patchRequestFormat.append(itemGetRequest);
            }
        }
        patchRequestFormat.append("]");
        String patchBody = patchRequestFormat.toString();
        JsonParser parser = new JsonParser();
        JsonArray gsonArray = (JsonArray) parser.parse(patchBody);
        return gsonArray;
    }

    /**
     * Sends the batch and shows the update message for 200 or for 207 (Multi-Status); both item
     * types show the same message. Other codes and failures only close the dialog.
     */
    private void updateAssociatedItems(JsonArray gsonArray, String associated_type) {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.callBatch(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, gsonArray).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                int code = response.code();
                mDialog.dismiss();
                if (code == 207 || code == 200) {
                    if (associated_type.equals("WorkPackages")) {
                        UtilityFunctions.showSuccessSnackBar(IssueOverviewActivity.this, (View) appBarLayout.getParent(), getResources().getString(R.string.issue_update_message));

                    } else {
                        UtilityFunctions.showSuccessSnackBar(IssueOverviewActivity.this, (View) appBarLayout.getParent(), getResources().getString(R.string.issue_update_message));

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismiss();
            }
        });
    }

    private void updateEditAttachedFiles(JsonArray uploadedPhotoPostRequest) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.callBatch(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, uploadedPhotoPostRequest).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                int code = response.code();

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {

            }
        });

    }

    /**
     * Works like updateAssociatedItems, except that an admin role sends the admin id in place of
     * the active role id.
     */
    private void updateEditAttachDoc(JsonArray gsonArray) {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        String activeId = AppConstants.activeRoleId;
        if (AppConstants.roleAdmin)
            activeId = AppConstants.adminActiveID;
        apiInterface.callBatch(UserPreference.getInstance(this).getUserId(), activeId, gsonArray).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                int code = response.code();
                mDialog.dismiss();
                if (code == 207 || code == 200) {
                    UtilityFunctions.showSuccessSnackBar(IssueOverviewActivity.this, (View) appBarLayout.getParent(), getResources().getString(R.string.issue_update_message));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * For four recognised values, compared ignoring case, the background is first set to a plain
     * colour. The original background is then tinted with SRC_ATOP and set back, replacing that
     * plain colour. Other non-null values just reapply the current background, and null does
     * nothing.
     */
    private void getColorOfStatus(String statusName, TextView tv_status) {
        Drawable drawable = tv_status.getBackground();
        if (statusName != null) {
            if (statusName.equalsIgnoreCase("High")) {
                tv_status.setBackgroundColor(getResources().getColor(R.color.high_priority));
                drawable.setColorFilter(getResources().getColor(R.color.high_priority), PorterDuff.Mode.SRC_ATOP);
            } else if (statusName.equalsIgnoreCase("low")) {
                tv_status.setBackgroundColor(getResources().getColor(R.color.low_priority));
                drawable.setColorFilter(getResources().getColor(R.color.low_priority), PorterDuff.Mode.SRC_ATOP);
            } else if (statusName.equalsIgnoreCase("open")) {
                tv_status.setBackgroundColor(getResources().getColor(R.color.status_active));
                drawable.setColorFilter(getResources().getColor(R.color.status_active), PorterDuff.Mode.SRC_ATOP);
            } else if (statusName.equalsIgnoreCase("closed")) {
                tv_status.setBackgroundColor(getResources().getColor(R.color.status_closed));
                drawable.setColorFilter(getResources().getColor(R.color.status_closed), PorterDuff.Mode.SRC_ATOP);
            }
            tv_status.setBackground(drawable);
        }
    }

    /**
     * Grants access in this order: project manager, assignee of the issue, owner of the issue, or
     * any of the close, resolve or void permissions. For example, a user who is none of the first
     * three but whose permission list held ResolveIssue gets true. Before the routings load,
     * assignedUids is null, so the assignee test fails.
     */
    public boolean hasPermissionToRepond(boolean isProjectManager, ArrayList<UserInfo> assignedUids, String ownedByUser, String loggedinUser) {

        if (isProjectManager) {
            return true;
        } else if (isAssignee(assignedUids, loggedinUser)) {
            return true;
        } else if (isIssueOwner(ownedByUser, loggedinUser)) {
            return true;
        } else return isClosepermission || isresolvePermission || isvoidPermission;

    }


    /**
     * User uids are compared ignoring case. A null or empty list, or a null user id, gives false.
     */
    public boolean isAssignee(ArrayList<UserInfo> assignedUids, String loggedinUser) {
        boolean isAssignee = false;
        if (assignedUids != null && assignedUids.size() > 0 && loggedinUser != null) {
            for (UserInfo user : assignedUids) {
                if (user.getUid().equalsIgnoreCase(loggedinUser)) {
                    isAssignee = true;
                    break;
                }
            }
        }


        return isAssignee;
    }

    /**
     * The comparison ignores case and gives false when either id is null.
     */
    public boolean isIssueOwner(String issueOwner, String loggedinUser) {
        boolean isIssueOwner = false;
        if (issueOwner != null && loggedinUser != null) {
            if (loggedinUser.equalsIgnoreCase(issueOwner)) {
                isIssueOwner = true;
            }
        }
        return isIssueOwner;
    }


    /**
     * The logged-in user may respond when their routing has the respond permission and has not yet
     * responded. They may also respond when they created the first routing and every routing has
     * responded. The first loop stops at the first routing without a TRUE responded flag, so a
     * routing of the logged-in user after that point is not examined.
     */
    boolean getHasRespondPermission(ArrayList<IssueAssignee> issueAssignees) {
        allHasresponded = true;
        loggedInUserHasPermissionToRespond = false;
        if (!this.issueAssignees.isEmpty()) {
            for (IssueAssignee issueAssignee : issueAssignees) {

                if (issueAssignee.getRecipientUid() != null && issueAssignee.getRecipientUid().equals(UserPreference.getInstance(this).getUserId())) {
                    if (issueAssignee.getPermissionToRespond() != null) {
                        if (!Boolean.TRUE.equals(issueAssignee.getAssigneeResponded()) && issueAssignee.getPermissionToRespond()) {
                            loggedInUserHasPermissionToRespond = true;
                        }
                    }
                }
                if (issueAssignee.getAssigneeResponded() == null) {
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
        isIssueOwner = false;
        for (IssueAssignee issueAssignee : issueAssignees) {
            if (issueAssignee.getCreatedBy() != null && issueAssignee.getCreatedBy().equals(UserPreference.getInstance(this).getUserId())) {
                if (allHasresponded) {
                    loggedInUserHasPermissionToRespond = true;
                }
                isIssueOwner = true;
            } else {
                break;
            }
        }
        return loggedInUserHasPermissionToRespond;
    }

    /**
     * The filter selects users holding a role in the current project. Both success and failure go
     * on to load the permission list and redraw, so the screen fills even without user names. The
     * dialog shown here stays up until the routing load closes it.
     */
    public void getUsersListOfProject() {
        mDialog.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        String filter = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";

        apiInterface.getListOfUsersofProject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, AppConstants.projectId, filter)
                .enqueue(new Callback<List<JsonObject>>() {
                    @Override
                    public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {


                        // With no body, the list is left as it was.
                        if (response.body() != null) {
                            if (usersList == null) {
                                usersList = new ArrayList<>();
                            } else {
                                usersList.clear();
                            }

                            for (JsonObject jsonObject : response.body()) {
                                Gson gson = new Gson();
                                UserInfo userInfo = gson.fromJson(jsonObject.get("object"), UserInfo.class);
                                usersList.add(userInfo);
                            }
                        }
                        matrixController.getPermissionList();

                        loadDatatoView();

                    }

                    @Override
                    public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                        matrixController.getPermissionList();

                        loadDatatoView();
                        Log.e("retro fail", t.toString());
                    }
                });
    }

    /**
     * Adds the work packages passed in at launch, with null counted as 0, to those picked in this
     * session.
     */
    private int workpackageCount(ArrayList<WorkPackage> associatedWP, int addedWPCount) {
        int fetchedWPCount = 0;
        if (associatedWP != null && associatedWP.size() > 0) {
            fetchedWPCount = associatedWP.size();
        }
        return fetchedWPCount + addedWPCount;
    }

    /**
     * Counts items typed WorkPackages, ignoring case, whether or not they are flagged added.
     */
    private int getAddedWPCount(ArrayList<EditableIssueItem> associatedItemList) {
        int addedCount = 0;
        if (associatedItemList != null && associatedItemList.size() > 0) {
            for (EditableIssueItem addedItem : associatedItemList) {
                if (addedItem.getTypeOfItem().equalsIgnoreCase("WorkPackages")) {
                    addedCount = addedCount + 1;
                }
            }
        }
        return addedCount;
    }


    /**
     * Starts the routing load, then sets a flag for each of the ids CloseIssue, ResolveIssue and
     * VoidIssue it finds, ignoring case. Flags are never cleared, so a later call can only add
     * permissions.
     */
    @Override
    public void onSuccessRetrievingData(ArrayList<OptionItem> permissionsList) {

        getRoutingInfo();

        if (permissionsList != null && permissionsList.size() > 0) {
            for (OptionItem optionItem : permissionsList) {
                if (optionItem.getId().equalsIgnoreCase("CloseIssue")) {
                    isClosepermission = true;
                }
                if (optionItem.getId().equalsIgnoreCase("ResolveIssue")) {
                    isresolvePermission = true;
                }
                if (optionItem.getId().equalsIgnoreCase("VoidIssue")) {
                    isvoidPermission = true;
                }
            }
        }


    }

    /**
     * The permission flags stay false here, but the routings are still loaded, and that load
     * closes the dialog started in onCreate.
     */
    @Override
    public void onErrorGettingData(String options) {
        getRoutingInfo();
    }
}
