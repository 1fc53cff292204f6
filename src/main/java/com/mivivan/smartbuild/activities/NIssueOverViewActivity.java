/*
 * Shows one issue's details and lets the user change its assignees, status, comments, hyperlinks,
 * work packages, model elements and files. onCreate reads the issue and its metadata from the
 * intent, then reuses a cached user list or fetches one. After that, three requests run in a
 * chain, each started from the previous one's callback: permissions, then associated data, then
 * routings. The routing step ends the chain and dismisses the progress dialog. Each add action
 * opens another screen for a result, and onActivityResult turns the returned selection into a
 * batch request whose success reloads only the affected section.
 */
package com.mivivan.smartbuild.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.IssueAssociatedDataController;
import com.mivivan.smartbuild.controller.PermissionMatrixController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.interaction.IssueAssociatedListener;
import com.mivivan.smartbuild.interaction.PermissionListner;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.PhotoEntity;
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity serves as the click listener for every button, as the PermissionListner for
 * PermissionMatrixController and as the IssueAssociatedListener for IssueAssociatedDataController,
 * so results from all three come back into the methods below.
 */
public class NIssueOverViewActivity extends AppCompatActivity implements View.OnClickListener, PermissionListner, IssueAssociatedListener {
    /**
     * Request codes given to the child screens started from onClick and matched again in
     * onActivityResult; they must stay distinct because several result branches tell results apart
     * only by code.
     */
    private static final int REQUEST_CODE_ATTACH_ITEM = 101;
    private static final int REQUEST_CODE_STATUS_CHANGE = 102;
    private static final int REQUEST_CODE_REASSIGN = 103;
    private static final int REQUEST_CODE_COMMENTS = 104;
    private static final int REQUEST_CODE_CLOSE = 105;
    private static final int REQUEST_CODE_NEW_COMMENTS = 106;
    private static final int REQUEST_CODE_ADD_HYPERLINK = 107;
    private AppBarLayout mAppBarLayout;
    TextView mTxtViewSubject;
    TextView mTxtViewDescription;
    TextView mShowMore;
    TextView mCommentsLebelCount;
    TextView mHyperlinkLebelCount;
    TextView mHyperlinkName;
    TextView mShowMoreOfficialResp;
    TextView mOfficialResponse;
    TextView mClosedOn;
    TextView mTxtViewStartDate;
    TextView mTxtViewDueDate;
    TextView mTxtViewType;
    TextView mTxtViewSubType;
    TextView mTxtViewDiscipline;
    TextView mTxtViewPriority;
    TextView mTxtViewOwner;
    TextView mTxtViewIssueStatus;
    ImageButton mBtnBack;
    LinearLayout mBtnAddAssignee, mBtnChangeStatus, mBtnAddWP, mBtnViewWp, mBtnAddAttachments,
            mBtnViewComponents, mBtnAddComponnent, mBtnAddComments;
    TextView mTxtViewCreatedOn;
    TextView mAssigneeLebelCount;
    TextView mAssigneesName;
    TextView mWorkpackagesLebelCount;
    TextView mWorkpackagesName;
    TextView mModelLebelCount;
    TextView mModelComponentName;
    TextView mAttachmentLebelCount;
    TextView mAttachmentName;
    TextView mTxtViewAssignees;
    TextView mCountMore;
    LinearLayout mBtnViewAttachments;
    LinearLayout mBtnAddHyperLink;
    LinearLayout mBtnViewHyperlink;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    ProgressDialog mDialog;
    /**
     * The issue on display; onCreate takes it from the intent and onActivityResult either updates
     * its fields or, after new comments, replaces it. Click handlers and every batch builder read
     * it, so it must be set before any of them run.
     */
    Issue mIssue;
    /**
     * Property set of the classification child matched in onCreate; it is passed to
     * ChangeStatusActivity and stays null when no child matches.
     */
    private String propertySetId;
    JsonObject mIssuesMeta;
    private String issueClassificationUid;
    ArrayList<CommonWpFilterData> mListStatus;
    ArrayList<CommonWpFilterData> mListPriority;
    /**
     * Project users. Being public and static, this list is visible to other classes and outlives
     * this screen. onCreate replaces it with the cached list or refills it from the server, and
     * owner and assignee names are resolved against it by uid.
     */
    public static ArrayList<UserInfo> usersList;
    /**
     * Users whose uid equals the recipient of an assignee routing, in routing order.
     * getRoutingInfo rebuilds it, and it is null until the first routing response.
     * hasPermissionToRepond and ChangeStatusActivity receive it.
     */
    private ArrayList<UserInfo> assigneeList;
    /**
     * Display names of assigneeList joined with " ,", rebuilt alongside that list.
     */
    String mStrAssignees = "";
    /**
     * Every routing of the issue, assignee or not; each carries its own self path, which the
     * viewed-flag update uses.
     */
    private ArrayList<IssueRoutingObject> mListAllRouting;
    /**
     * The routings of mListAllRouting flagged as assignee; "+ more" opens the assignee screen only
     * when this holds more than one entry.
     */
    private ArrayList<IssueRoutingObject> mListAssignee;
    /**
     * Photos reported by uploadedFilePath results, held only until onActivityResult starts an
     * attachments reload and clears them.
     */
    private ArrayList<PhotoEntity> associatedImagesWithIssue;
    /**
     * Selection returned by IssueAttachmentActivity. It is handed back when that screen opens
     * again, and getAddedWPCount counts the work packages in it.
     */
    ArrayList<EditableIssueItem> associatedItemList;
    /**
     * Hyperlinks last returned by the hyperlink screen or by the associated-data callback; they
     * are handed to HyperLinkListActivity whenever it opens.
     */
    ArrayList<HyperLink> mAssociatedHyperlink;
    /**
     * Work packages passed in through the intent; counted together with those in
     * associatedItemList before the model-element screen may open.
     */
    private ArrayList<WorkPackage> mAssociatedWP;

    PermissionMatrixController matrixController;
    IssueAssociatedDataController mAssociatedController;
    /**
     * Each flag is set by onSuccessRetrievingData when its option id arrives and is never reset.
     * Any one of them alone lets hasPermissionToRepond return true.
     */
    private boolean isClosepermission = false;
    private boolean isresolvePermission = false;
    private boolean isvoidPermission = false;
    /**
     * Prefixes for the section count texts, read from string resources in onCreate before any
     * section is drawn.
     */
    String mLblAssignee;
    String mLblAddWP;
    String mLblAddCom;
    String mLblAddFiles;
    String mLblHyperlink;
    String mLblComments;

    /**
     * The issue and the work-package list travel as serializable extras. The metadata travels as
     * its JSON text, which onCreate parses back with Gson.
     */
    public static void startActivity(AppCompatActivity activity, Issue mIssue, JsonObject mIssuesMeta, ArrayList<WorkPackage> mAssociatedWP) {
        Intent intent = new Intent(activity, NIssueOverViewActivity.class);
        intent.putExtra("issue", mIssue);
        intent.putExtra("issuesMeta", String.valueOf(mIssuesMeta));
        intent.putExtra("associatedWP", mAssociatedWP);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before init_views, whose findViewById lookups only find
        // views that exist in it.
        setContentView(R.layout.activity_new_issue_overview);
        if (getIntent().hasExtra("issue")) {
            // Each extra is read only if present; an absent one leaves its field null.
            mIssue = (Issue) getIntent().getSerializableExtra("issue");
        }
        if (getIntent().hasExtra("issuesMeta")) {
            mIssuesMeta = new Gson().fromJson(getIntent().getStringExtra("issuesMeta"), JsonObject.class);
        }
        if (getIntent().hasExtra("associatedWP")) {
            mAssociatedWP = (ArrayList<WorkPackage>) getIntent().getSerializableExtra("associatedWP");
        }

        // The uid and property set come from the classification child that is the issue's
        // classification, or whose display_key_name equals the issue type (derived from the name),
        // ignoring case. If several match, the last one wins. mIssue must be non-null whenever
        // meta is present.
        if (mIssuesMeta != null) {
            // Each child of classification_tree must carry uid, display_key_name and property_set;
            // the string reads fail on a child missing any of them.
            for (JsonElement jsonObject : mIssuesMeta.getAsJsonObject("classification_tree").getAsJsonArray("children")) {
                JsonObject childobj = (JsonObject) jsonObject;
                if (childobj.get("uid").getAsString().equals(mIssue.getClassification()) || childobj.get("display_key_name").getAsString().equalsIgnoreCase(mIssue.getType())) {
                    issueClassificationUid = childobj.get("uid").getAsString();
                    propertySetId = childobj.get("property_set").getAsString();
                }
            }
        }
        // Views are bound first, because the listener setup and loadDatatoView both write to them.
        init_views();
        setOnClickListener();
        mLblAssignee = getResources().getString(R.string.btn_assignees);
        mLblAddWP = getResources().getString(R.string.title_task);
        mLblAddCom = getResources().getString(R.string.components);
        mLblAddFiles = getResources().getString(R.string.issue_files_add);
        mLblHyperlink = getResources().getString(R.string.title_hyperlink);
        mLblComments = getResources().getString(R.string.comments);
        // The status list supplies the badge colors in loadDatatoView, so it has to exist before
        // that method runs.
        mListStatus = UtilityFunctions.setLists(mIssuesMeta, "status");
        mListPriority = UtilityFunctions.setLists(mIssuesMeta, "priority");


        // Both controllers report back to this activity. The permission controller calls
        // onSuccessRetrievingData or onErrorGettingData, and the associated-data controller calls
        // the two IssueAssociated callbacks.
        matrixController = new PermissionMatrixController(this, this);
        mAssociatedController = new IssueAssociatedDataController(this, this, mIssue);
        // Replaced right below, either by a cached list or by the contents fetched in
        // getUsersListOfProject.
        usersList = new ArrayList<>();
        mAssociatedHyperlink = new ArrayList<>();
        // The cached path needs both list screens' static user lists to be non-null, and it then
        // takes the fragment's list, since the inner test repeats a condition already known true.
        // Otherwise the users are fetched first. Either way, the dialog shown here or in
        // getUsersListOfProject stays up until the routing step ends the chain.
        if (IssuesListFragment.usersList != null && IssuesListActivity.usersList != null) {
            if (IssuesListFragment.usersList != null) {
                usersList = IssuesListFragment.usersList;
            } else {
                usersList = IssuesListActivity.usersList;
            }
            mDialog.showDialog();
            // Starts the chain of permissions, associated data and routing. loadDatatoView runs
            // right after the request is queued and needs usersList to name the owner.
            matrixController.getPermissionList();
            loadDatatoView(mIssue);
        } else {
            getUsersListOfProject();
        }
    }

    //Intialization of views
    void init_views() {
        // Every id looked up here must exist in activity_new_issue_overview, since
        // setOnClickListener calls methods on these fields right after.
        mTxtViewIssueStatus = findViewById(R.id.issue_status);
        mTxtViewPriority = findViewById(R.id.issue_priority);
        mTxtViewSubject = findViewById(R.id.issue_subject);
        mTxtViewDescription = findViewById(R.id.issue_description);
        mShowMore = findViewById(R.id.show_more);
        mTxtViewCreatedOn = findViewById(R.id.issue_created_on);
        mTxtViewType = findViewById(R.id.issue_type);
        mTxtViewSubType = findViewById(R.id.issue_subtype);
        mTxtViewDiscipline = findViewById(R.id.issue_discipline);
        mTxtViewStartDate = findViewById(R.id.issue_start_date);
        mTxtViewDueDate = findViewById(R.id.issue_due_date);
        mTxtViewOwner = findViewById(R.id.issue_owner);
        mTxtViewAssignees = findViewById(R.id.issue_assignees);
        mCountMore = findViewById(R.id.count_more);
        mCommentsLebelCount = findViewById(R.id.comments_lebel_count);
        mHyperlinkLebelCount = findViewById(R.id.hyperlink_lebel_count);
        mHyperlinkName = findViewById(R.id.hyperlink_name);
        mOfficialResponse = findViewById(R.id.official_response);
        mClosedOn = findViewById(R.id.closed_on);
        mShowMoreOfficialResp = findViewById(R.id.show_more_official_response);

        mAssigneeLebelCount = findViewById(R.id.assignee_lebel_count);
        mAssigneesName = findViewById(R.id.assignees_name);

        mWorkpackagesLebelCount = findViewById(R.id.workpackages_lebel_count);
        mWorkpackagesName = findViewById(R.id.workpackages_name);

        mModelLebelCount = findViewById(R.id.model_lebel_count);
        mModelComponentName = findViewById(R.id.model_component_name);

        mAttachmentLebelCount = findViewById(R.id.attachment_lebel_count);
        mAttachmentName = findViewById(R.id.attachment_name);

        mBtnBack = findViewById(R.id.btn_toolbar_close);
        mBtnViewWp = findViewById(R.id.issues_view_workpackages);
        mBtnViewComponents = findViewById(R.id.issue_view_components);
        mBtnViewAttachments = findViewById(R.id.issue_view_files);
        mBtnViewHyperlink = findViewById(R.id.issues_view_hyperlink);
        mBtnAddAssignee = findViewById(R.id.btn_add_assignee);
        mBtnAddWP = findViewById(R.id.btn_add_workpackages);
        mBtnAddAttachments = findViewById(R.id.btn_add_attachments);
        mBtnAddComponnent = findViewById(R.id.btn_add_component);
        mBtnAddHyperLink = findViewById(R.id.btn_add_hyperlink);
        mBtnAddComments = findViewById(R.id.btn_comments);
        mBtnChangeStatus = findViewById(R.id.btn_change_status);
        mAppBarLayout = findViewById(R.id.appbar);
        mToolbar = findViewById(R.id.wp_overview_toolbar);
        // mToolbar becomes the action bar, while the title text goes into the separate
        // toolbar_title view.
        setSupportActionBar(mToolbar);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        // This one dialog is shared by every request in the class, so each path that shows it must
        // reach a dismiss.
        mDialog = new ProgressDialog(this, false);
    }

    //Initialize onclick listeners
    void setOnClickListener() {
        // Every source gets this activity as listener, and onClick tells them apart by view id.
        mBtnBack.setOnClickListener(this);
        mBtnViewWp.setOnClickListener(this);
        mBtnViewComponents.setOnClickListener(this);
        mBtnViewAttachments.setOnClickListener(this);
        mBtnAddAssignee.setOnClickListener(this);
        mBtnAddWP.setOnClickListener(this);
        mBtnAddAttachments.setOnClickListener(this);
        mBtnAddComponnent.setOnClickListener(this);
        mBtnAddHyperLink.setOnClickListener(this);
        mBtnAddComments.setOnClickListener(this);
        mBtnChangeStatus.setOnClickListener(this);
        mCountMore.setOnClickListener(this);
        mShowMore.setOnClickListener(this);
        mBtnViewHyperlink.setOnClickListener(this);
        mShowMoreOfficialResp.setOnClickListener(this);
    }

    /*
    * method to set data to views*/
    void loadDatatoView(Issue issue) {
        // Redraws the issue fields from the given issue, but the toolbar title and the comment
        // count are read from mIssue, so callers pass mIssue; a null issue changes nothing.
        if (issue != null) {
            mToolbarTitle = UtilityFunctions.setTextViewValue(mToolbarTitle, mIssue.getName());
            mTxtViewIssueStatus = UtilityFunctions.setTextViewValue(mTxtViewIssueStatus, issue.getStatusDisplayName());
            // Fill and stroke colors are both looked up in mListStatus by the issue's status and
            // then parsed in setStatusBackground.
            setStatusBackground(mTxtViewIssueStatus, UtilityFunctions.getIssueStatusNewColorCode(mListStatus, issue.getStatus(), "fillcolor"), UtilityFunctions.getIssueStatusNewColorCode(mListStatus, issue.getStatus(), "stroke"));
            mTxtViewPriority = UtilityFunctions.setTextViewValue(mTxtViewPriority, issue.getPriorityDisplayName());
            mTxtViewSubject = UtilityFunctions.setTextViewValue(mTxtViewSubject, issue.getSubject());
            // Issues whose name contains "RFI" show their question text in the description slot;
            // all others show the description.
            if (issue.getName() != null && issue.getName().contains("RFI")) {

                mTxtViewDescription = UtilityFunctions.setTextViewValue(mTxtViewDescription, issue.getQuestion());
            } else {
                mTxtViewDescription = UtilityFunctions.setTextViewValue(mTxtViewDescription, issue.getDescription());
            }
            // The show-more link appears only when the description is laid out on exactly two
            // lines and line index 1 has ellipsized characters, meaning the text was cut. A
            // one-line text or an uncut two-line text hides it.
            if (mTxtViewDescription.getLineCount() == 2 && mTxtViewDescription.getLayout().getEllipsisCount(1) > 0) {
                mShowMore.setVisibility(View.VISIBLE);
                mShowMore.setPaintFlags(mShowMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                mShowMore.setVisibility(View.GONE);
            }
            mTxtViewCreatedOn = UtilityFunctions.setTextViewValue(mTxtViewCreatedOn,
                    UtilityFunctions.convertDateAsAppStandard(issue.getCreatedDate()), "-", getResources().getString(R.string.created_on) + " ", "");
            mTxtViewType = UtilityFunctions.setTextViewValue(mTxtViewType, issue.getSubclassification_type_name());
            mTxtViewSubType = UtilityFunctions.setTextViewValue(mTxtViewSubType, issue.getSub_type_name());
            mTxtViewDiscipline = UtilityFunctions.setTextViewValue(mTxtViewDiscipline, issue.getDisciplineDisplayName());
            mTxtViewStartDate = UtilityFunctions.setTextViewValue(mTxtViewStartDate, UtilityFunctions.convertDateAsAppStandard(issue.getStartDate()));
            mTxtViewDueDate = UtilityFunctions.setTextViewValue(mTxtViewDueDate, UtilityFunctions.convertDateAsAppStandard(issue.getDueDate()));

            // A null comment list counts as zero. mLblComments is already loaded because onCreate
            // reads the labels before any data load.
            if (mIssue.getCommentList() != null) {
                mCommentsLebelCount.setText(mLblComments + " ( " + mIssue.getCommentList().size() + " )");
            } else {
                mCommentsLebelCount.setText(mLblComments + " ( 0 )");
            }
            // The owner's name is resolved by uid against usersList, so the result depends on that
            // list having been filled before this runs.
            mTxtViewOwner = UtilityFunctions.setTextViewValue(mTxtViewOwner, UtilityFunctions.getIssueOwnerNameFromID(issue.getOwnedByUser(), usersList));

            // A closed issue hides the container of each add button except comments, and of the
            // status button. The official response block appears only for a closed issue with an
            // answer and is hidden in every other case.
            if (issue.isClosed()) {
                ((ViewGroup) mBtnAddAssignee.getParent()).setVisibility(View.GONE);
                ((ViewGroup) mBtnAddWP.getParent()).setVisibility(View.GONE);
                ((ViewGroup) mBtnAddAttachments.getParent()).setVisibility(View.GONE);
                ((ViewGroup) mBtnAddComponnent.getParent()).setVisibility(View.GONE);
                ((ViewGroup) mBtnAddHyperLink.getParent()).setVisibility(View.GONE);
                ((ViewGroup) mBtnChangeStatus.getParent()).setVisibility(View.GONE);
                if (issue.getAnswer() != null) {
                    ((ViewGroup) mOfficialResponse.getParent()).setVisibility(View.VISIBLE);
                    mOfficialResponse.setText(issue.getAnswer());
                    if (issue.getClosedDate() != null) {
                        // A closed date is converted from UTC to local before formatting; without
                        // one, the edited date is formatted as it is.
                        mClosedOn.setText(getResources().getString(R.string.closed_on) + " " + UtilityFunctions.convertDateAsAppStandard(UtilityFunctions.getUTCToLocalDate(issue.getClosedDate())));
                    } else {
                        mClosedOn.setText(getResources().getString(R.string.closed_on) + " " + UtilityFunctions.convertDateAsAppStandard(issue.getEditedDate()));
                    }
                    // Same two-line cut test as for the description, applied to the answer and its
                    // own link.
                    if (mOfficialResponse.getLineCount() == 2 && mOfficialResponse.getLayout().getEllipsisCount(1) > 0) {
                        mShowMoreOfficialResp.setVisibility(View.VISIBLE);
                        mShowMoreOfficialResp.setPaintFlags(mShowMoreOfficialResp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    } else {
                        mShowMoreOfficialResp.setVisibility(View.GONE);
                    }

                } else {
                    ((ViewGroup) mOfficialResponse.getParent()).setVisibility(View.GONE);
                }
            } else {
                ((ViewGroup) mOfficialResponse.getParent()).setVisibility(View.GONE);
            }
        }

    }


    public void setStatusBackground(TextView statusType, String fillcolor, String stroke) {

        // mutate() gives this view its own drawable state, so recoloring does not reach other
        // views sharing the same background. The background must be a GradientDrawable for the
        // cast, and Color.parseColor throws IllegalArgumentException on text it cannot parse.
        GradientDrawable drawableBtn = (GradientDrawable) statusType.getBackground().mutate();
        drawableBtn.setStroke(convertDpToPx(1), Color.parseColor(stroke));
        drawableBtn.setColor(Color.parseColor(fillcolor));

    }

    private int convertDpToPx(int dp) {
        // Uses the system display density and truncates the product: at density 2.75, 1 dp gives 2
        // px, and below density 1.0 it gives 0.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }


    @Override
    public void onClick(View view) {
        // Each add action checks the network first, then hasPermissionToRepond, and only then
        // opens its screen. The view actions skip both checks.
        switch (view.getId()) {

            case R.id.btn_add_assignee:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    // assigneeList is null until the first routing response, and until then only
                    // the role, owner and option flags can grant access.
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, mIssue.getOwnedByUser(), UserPreference.getInstance(this).getUserId())) {
                        NIssueAssignedActivity.startActivityForResult(this, mIssue, mListAssignee, mListAllRouting, usersList, "respond", REQUEST_CODE_REASSIGN);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, mTxtViewSubject.getRootView(), getString(R.string.no_permission_to_respond));
                    }
                } else
                    UtilityFunctions.showNetworkErrorSnackBar(this, mTxtViewSubject.getRootView());
                break;

            case R.id.btn_add_attachments:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, mIssue.getOwnedByUser(), UserPreference.getInstance(this).getUserId())) {
                        AddDocumentItemActivity.startActivityForResult(this, mIssue);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, mTxtViewSubject.getRootView(), getString(R.string.no_permission_to_respond));
                    }
                } else
                    UtilityFunctions.showNetworkErrorSnackBar(this, mTxtViewSubject.getRootView());
                break;

            case R.id.btn_add_component:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, mIssue.getOwnedByUser(), UserPreference.getInstance(this).getUserId())) {
                        // Model elements can be added only when some work package is linked,
                        // counting the intent's list plus WorkPackages entries in
                        // associatedItemList. With 2 passed-in packages and 1 such entry the count
                        // is 3 and the screen opens; with none of either the error bar shows.
                        if (workpackageCount(mAssociatedWP, getAddedWPCount(associatedItemList)) > 0) {
                            IssueAttachmentActivity.startActivityForResult(this, true, mIssue.getUid(), "Model Elements", associatedItemList, true, mAssociatedWP, REQUEST_CODE_ATTACH_ITEM);
                        } else {
                            UtilityFunctions.showErrorSnackBar(getApplicationContext(), mAppBarLayout.getRootView(), getString(R.string.add_component_error));
                        }
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, mTxtViewSubject.getRootView(), getString(R.string.no_permission_to_respond));
                    }
                } else
                    UtilityFunctions.showNetworkErrorSnackBar(this, mTxtViewSubject.getRootView());
                break;
            case R.id.btn_add_hyperlink:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, mIssue.getOwnedByUser(), UserPreference.getInstance(this).getUserId())) {
                        HyperLinkListActivity.startActivityForResult(this, mAssociatedHyperlink, mIssue, "respond", REQUEST_CODE_ADD_HYPERLINK);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, mTxtViewSubject.getRootView(), getString(R.string.no_permission_to_respond));
                    }
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, mTxtViewSubject.getRootView());
                }
                break;
            case R.id.btn_add_workpackages:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, mIssue.getOwnedByUser(), UserPreference.getInstance(this).getUserId())) {
                        // Passes the current selection so the screen opens with earlier picks. Its
                        // result comes back under REQUEST_CODE_ATTACH_ITEM, where attachmentType
                        // tells work packages from model elements.
                        IssueAttachmentActivity.startActivityForResult(this, true, mIssue.getUid(), "WorkPackages", associatedItemList, true, REQUEST_CODE_ATTACH_ITEM);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, mTxtViewSubject.getRootView(), getString(R.string.no_permission_to_respond));
                    }
                } else
                    UtilityFunctions.showNetworkErrorSnackBar(this, mTxtViewSubject.getRootView());
                break;
            case R.id.btn_change_status:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, mIssue.getOwnedByUser(), UserPreference.getInstance(this).getUserId())) {
                        ChangeStatusActivity.startActivityForResult(this, mIssue, mIssuesMeta, propertySetId, assigneeList, REQUEST_CODE_STATUS_CHANGE);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, mTxtViewSubject.getRootView(), getString(R.string.no_permission_to_respond));
                    }
                } else
                    UtilityFunctions.showNetworkErrorSnackBar(this, mTxtViewSubject.getRootView());
                break;
            case R.id.btn_comments:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    if (hasPermissionToRepond(AppConstants.isProjectManager, assigneeList, mIssue.getOwnedByUser(), UserPreference.getInstance(this).getUserId())) {
                        NewCommentsActivity.startActivityForResult(this, "Comments", mIssue, usersList, REQUEST_CODE_NEW_COMMENTS);
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, mTxtViewSubject.getRootView(), getString(R.string.no_permission_to_respond));
                    }
                } else
                    UtilityFunctions.showNetworkErrorSnackBar(this, mTxtViewSubject.getRootView());
                break;
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.count_more:
                // Opens the assignee list in "view" mode, and only when more than one assignee
                // routing exists. A RESULT_OK from it still triggers a routing reload in
                // onActivityResult.
                if (mListAssignee != null && mListAssignee.size() > 1)
                    NIssueAssignedActivity.startActivityForResult(this, mIssue, mListAssignee, mListAllRouting, usersList, "view", REQUEST_CODE_REASSIGN);
                break;
            case R.id.issue_view_components:
                // The view actions for components and work packages pass no selection and are not
                // started for a result.
                IssueAttachmentActivity.startActivity(this, false, mIssue.getUid(), "Model Elements", null);
                break;
            case R.id.issue_view_files:
                DocumentsAttachedListActivity.startActivity(this, mIssue);
                break;
            case R.id.issues_view_hyperlink:
                // Opened for a result even in view mode, so a hyperlink list it returns still
                // replaces mAssociatedHyperlink.
                HyperLinkListActivity.startActivityForResult(this, mAssociatedHyperlink, mIssue, "view", REQUEST_CODE_ADD_HYPERLINK);
                break;
            case R.id.issues_view_workpackages:
                IssueAttachmentActivity.startActivity(this, false, mIssue.getUid(), "WorkPackages", null);
                break;
            case R.id.show_more:
                handleGenericShowMore(mTxtViewDescription, mShowMore);
                break;
            case R.id.show_more_official_response:
                handleGenericShowMore(mOfficialResponse, mShowMoreOfficialResp);
                break;
            default:
                break;
        }
    }

    /**
     * When the text shows two lines with the second one cut, it expands to unlimited lines without
     * ellipsis and the link reads show_less. In any other state, an expanded one included, it
     * collapses to two lines ending in an ellipsis and the link reads show_more.
     */
    public void handleGenericShowMore(TextView textview, TextView showMoreButton) {
        if (textview.getLineCount() == 2 && textview.getLayout().getEllipsisCount(1) > 0) {
            textview.setMaxLines(Integer.MAX_VALUE);
            textview.setEllipsize(null);
            showMoreButton.setText(getResources().getString(R.string.show_less));
        } else {
            textview.setMaxLines(2);
            textview.setEllipsize(TextUtils.TruncateAt.END);
            showMoreButton.setText(getResources().getString(R.string.show_more));
        }
    }

    /**
     * The same toggle as handleGenericShowMore, bound to the description and its link.
     */
    private void handleShowMore() {
        if (mTxtViewDescription.getLineCount() == 2 && mTxtViewDescription.getLayout().getEllipsisCount(1) > 0) {
            mTxtViewDescription.setMaxLines(Integer.MAX_VALUE);
            mTxtViewDescription.setEllipsize(null);
            mShowMore.setText(getResources().getString(R.string.show_less));
        } else {
            mTxtViewDescription.setMaxLines(2);
            mTxtViewDescription.setEllipsize(TextUtils.TruncateAt.END);
            mShowMore.setText(getResources().getString(R.string.show_more));
        }
    }

    /*
     * method to count unique Assignees*/
    private int getUniqueAssigneeNameCount(ArrayList<UserInfo> assigneeInfo) {
        // Duplicates are removed through UserInfo's equals and hashCode; the same object added
        // twice counts once in any case. A user matched by two assignee routings sits twice in
        // assigneeList, so for [A, B, A] this returns 2 while the list size is 3.
        Set<UserInfo> uniqueSetOfProviders = new HashSet<UserInfo>();
        uniqueSetOfProviders.addAll(assigneeInfo);
        return uniqueSetOfProviders.size();
    }


    /*
     * method to Get Routing information of Issue
     * */
    public void getRoutingInfo() {
        // Reloads the issue's routings, rebuilds the three assignee collections and the assignee
        // section, then marks the current user's first unviewed routing as viewed. This step ends
        // the dialog chain started in onCreate or onActivityResult, either itself or through
        // updateViewFlagForAssignee.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The self path is prefixed with "api" and suffixed with "/routings". Double quotes are
        // stripped so that a path taken from JSON text still forms a usable request path.
        String strShelfPath = "api" + mIssue.getSelf() + "/routings";
        strShelfPath = strShelfPath.replaceAll("\"", "");
        Call<List<JsonObject>> call = apiInterface.getIssueAssigneeRoutingObject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, strShelfPath);

        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // Only a 200 with a body rebuilds the lists. Any other reply leaves the previous
                // lists and views in place, but the viewed-flag step below still runs.
                if (response.code() == 200 && response.body() != null){
                    // Each collection is emptied before refilling, so a reload after reassignment
                    // shows only the current routings.
                    if (mListAllRouting == null) {
                        mListAllRouting = new ArrayList<>();
                    }else{
                        mListAllRouting.clear();
                    }
                    if (assigneeList == null) {
                        assigneeList = new ArrayList<>();
                    }else{
                        assigneeList.clear();
                    }
                    mStrAssignees = "";
                    if (mListAssignee == null)
                        mListAssignee = new ArrayList<>();
                    else
                        mListAssignee.clear();
                    for (JsonObject object : response.body()) {
                            IssueRoutingObject routingInfo = new Gson().fromJson(object.get("object"), IssueRoutingObject.class);
                            // JsonElement.toString() keeps the quotes around a string value, which
                            // is why updateViewFlagForAssignee strips double quotes from this
                            // path.
                            routingInfo.setSelfPath(((JsonObject) object.get("links")).get("self").toString());
                            mListAllRouting.add(routingInfo);
                            // getAssignee() returns a Boolean, and a null counts as not an
                            // assignee.
                            if (routingInfo.getAssignee() != null && routingInfo.getAssignee()){
                                mListAssignee.add(routingInfo);
                                /*
                                * If issue has assignee, add to assignee list*/
                                if (usersList != null) {
                                    // Each matching user is appended once per routing, and names
                                    // join with " ,", so matches A then B give "A ,B".
                                    for (UserInfo user : usersList) {
                                        if (user.getUid().equals(routingInfo.getRecipient_uid())) {
                                            assigneeList.add(user);
                                            if (!mStrAssignees.equalsIgnoreCase(""))
                                                mStrAssignees = mStrAssignees + " ," + UtilityFunctions.getDisplayName(user);
                                            else
                                                mStrAssignees = UtilityFunctions.getDisplayName(user);
                                        }
                                    }
                                }
                            }

                    }
                    // The summary row shows the first assignee's name. "+ N" counts distinct
                    // assignees beyond the first, while the section label counts raw entries.
                    if (assigneeList != null && !assigneeList.isEmpty()) {
                        mAssigneesName.setVisibility(View.VISIBLE);
                        if (!mStrAssignees.equalsIgnoreCase("")){
                            mAssigneesName.setText(mStrAssignees);
                            mAssigneeLebelCount.setText(mLblAssignee + " ( " + assigneeList.size() + " )");
                        }

                        if (assigneeList.size() > 0) {
                            mTxtViewAssignees.setText(UtilityFunctions.getDisplayName(assigneeList.get(0)));
                        }
                        if (assigneeList.size() > 1) {
                            mCountMore.setVisibility(View.VISIBLE);
                            // With three distinct assignees the text is "+ 2" followed by the more
                            // string.
                            mCountMore.setText("+ " + (getUniqueAssigneeNameCount(assigneeList) - 1) + getResources().getString(R.string.more));
                            mCountMore.setPaintFlags(mCountMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                        } else {
                            mCountMore.setVisibility(View.GONE);
                        }
                        mTxtViewAssignees.requestLayout();
                    } else {
                        // With no matching users the count reads zero and the summary shows "-".
                        // This also happens when assignee routings exist but their recipients are
                        // missing from usersList.
                        mAssigneeLebelCount.setText(mLblAssignee + " ( 0 )");
                        mAssigneesName.setVisibility(View.GONE);
                        mTxtViewAssignees.setText("-");
                        mCountMore.setVisibility(View.GONE);
                    }

                }
                // b records whether the viewed-flag request went out; that request's callbacks
                // dismiss the dialog. Dismissing here only when nothing was sent keeps it to one
                // dismiss per path.
                boolean b = false;
                if (mListAllRouting != null && mListAllRouting.size()>0){
                    for (IssueRoutingObject routingInfo : mListAllRouting) {
                        // Only routings addressed to the current user count, compared ignoring
                        // case, with is_viewed null or false. The loop stops at the first match,
                        // so at most one request is sent.
                        if (routingInfo.getRecipient_uid() != null && routingInfo.getRecipient_uid().equalsIgnoreCase(UserPreference.getInstance(NIssueOverViewActivity.this).getUserId()) && (routingInfo.getIs_viewed()==null || !routingInfo.getIs_viewed())) {
                            updateViewFlagForAssignee(routingInfo.getSelfPath());
                            b = true;
                            break;
                        }

                    }
                }

                if (!b){
                    mDialog.dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // On failure the lists and views stay as they were, and only the dialog is closed.
                mDialog.dismissDialog();
                Log.e("Routing information", String.valueOf(t.getMessage()));
            }
        });
    }

    public void updateViewFlagForAssignee(String strSelfPath) {
        // Sends {"is_viewed": true} to the routing's own path with quotes removed. The dialog is
        // dismissed whatever the outcome, and the reply is not examined further.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("is_viewed", true);

        Call<JsonObject> call = apiInterface.updateRoutingToObject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, strSelfPath.replaceAll("\"", ""), jsonObject);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                mDialog.dismissDialog();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismissDialog();
            }
        });
    }

    /*
     * Method to get list of user of project
     * */
    public void getUsersListOfProject() {
        // Shows the dialog here because this path runs before the cached-users branch would have
        // shown it.
        mDialog.showDialog();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The filter limits users to those holding a role whose project uid is
        // AppConstants.projectId. Its keys are unquoted, and the text is sent exactly as built.
        String filterQuery = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";
        Call<List<JsonObject>> call = apiInterface.getListOfUsersofProject(UserPreference.getInstance(this).getUserId(),
                AppConstants.activeRoleId, AppConstants.projectId, filterQuery);

        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A body under any status code replaces the list's contents, while a null body
                // leaves it as it was.
                if (response.body() != null) {
                    if (usersList == null) {
                        usersList = new ArrayList<>();
                    } else {
                        usersList.clear();
                    }
                    for (JsonObject object : response.body()) {
                        UserInfo userInfo = new Gson().fromJson(object.get("object"), UserInfo.class);
                        usersList.add(userInfo);
                    }
                }
                // Both outcomes continue the chain, so the screen still loads after a failed user
                // request, only without names resolved from the user list.
                matrixController.getPermissionList();
                loadDatatoView(mIssue);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                matrixController.getPermissionList();
                loadDatatoView(mIssue);
                Log.e("retro fail", t.toString());
            }
        });
    }

    @Override
    public void onSuccessRetrievingData(ArrayList<OptionItem> options) {
        /*
         * api call to get Associated Data
         * */
        mAssociatedController.getAllAssociatedIssues();
        // Each of the three option ids, matched ignoring case, turns on its flag. Other ids are
        // ignored, and a null or empty list leaves all three flags unchanged. The flags are read
        // only by hasPermissionToRepond.
        if (options != null && options.size() > 0) {
            for (OptionItem item : options) {
                if (item.getId().equalsIgnoreCase("CloseIssue")) {
                    isClosepermission = true;
                }
                if (item.getId().equalsIgnoreCase("ResolveIssue")) {
                    isresolvePermission = true;
                }
                if (item.getId().equalsIgnoreCase("VoidIssue")) {
                    isvoidPermission = true;
                }
            }

        }
    }

    /**
     * A permission failure still starts the associated-data load, so the screen completes and only
     * the role, assignee and owner checks remain to grant responding.
     */
    @Override
    public void onErrorGettingData(String errorMessage) {
        /*
         * api call to get Associated Data*/
        mAssociatedController.getAllAssociatedIssues();
    }

    /*
     * Check is respond option enable for Assignee
     * */
    public boolean hasPermissionToRepond(boolean mIsProjectManager, ArrayList<UserInfo> assigneeList, String uid, String mUserId) {
        // Any one of six conditions is enough: the project-manager role, being in assigneeList,
        // owning the issue, or any of the three option flags.
        return mIsProjectManager || isAssignee(assigneeList, mUserId) || isIssueOwner(uid, mUserId) || isClosepermission || isresolvePermission || isvoidPermission;
    }

    /*
     * method to check the user is Assignee or not
     * */
    public boolean isAssignee(ArrayList<UserInfo> assigneeList, String mUserId) {
        // Uids are compared ignoring case; a null or empty list or a null user id gives false.
        if (assigneeList != null && assigneeList.size() > 0 && mUserId != null) {
            for (UserInfo assigneeInfo : assigneeList) {
                if (assigneeInfo.getUid().equalsIgnoreCase(mUserId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * method to check the user is owner or not of issue
     * */
    public boolean isIssueOwner(String uid, String mUserId) {
        // Both ids must be non-null, and they are compared ignoring case.
        if (uid != null && mUserId != null) {
            if (mUserId.equalsIgnoreCase(uid)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The checks below are separate ifs rather than a chain, so one result can satisfy several
        // of them. The documents and uploaded-photo checks look only at the extras, whatever the
        // request code.
        super.onActivityResult(requestCode, resultCode, data);
        /*
         * re-assign request is success
         * */
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REASSIGN) {
            // Only this branch also requires RESULT_OK. The dialog shown here is dismissed at the
            // end of getRoutingInfo.
            mDialog.showDialog();
            getRoutingInfo();
        }

        /*
         * Status change request is success
         * */
        if (requestCode == REQUEST_CODE_STATUS_CHANGE && data != null && data.hasExtra("issue")) {
            Issue issue_update = (Issue) data.getSerializableExtra("issue");
            if (issue_update != null) {
                // Copies only the status-related fields into mIssue instead of swapping the
                // object, so its comment list and other fields stay. The reload then reapplies the
                // closed state, which hides the edit buttons if the issue is now closed.
                mIssue.setStatus(issue_update.getStatus());
                mIssue.setStatusIDName(issue_update.getStatusIDName());
                mIssue.setStatusDisplayName(issue_update.getStatusDisplayName());
                mIssue.setEditedDate(issue_update.getEditedDate());
                mIssue.setAnswer(issue_update.getAnswer());
                mIssue.setClosed(issue_update.isClosed());
                loadDatatoView(mIssue);
            }
        }

        /*
         * New comment request is success
         * */
        if (requestCode == REQUEST_CODE_NEW_COMMENTS && data != null && data.hasExtra("issue")) {
            Issue issue = (Issue) data.getSerializableExtra("issue");
            // The returned issue replaces mIssue only when it brings more comments than mIssue
            // holds, or when mIssue has none and it has at least one; its list is reversed in
            // place first. With 3 held and 5 returned, the 5 are reversed and adopted; with 5 held
            // and 5 returned nothing changes.
            if (issue.getCommentList() != null && mIssue.getCommentList() != null && issue.getCommentList().size() > mIssue.getCommentList().size()) {
                ArrayList<Comments> commentslist1 = issue.getCommentList();
                Collections.reverse(commentslist1);
                issue.setCommentList(commentslist1);
                mIssue = issue;
            }

            if (mIssue.getCommentList() == null && issue.getCommentList() != null && issue.getCommentList().size() > 0) {
                ArrayList<Comments> commentslist2 = issue.getCommentList();
                Collections.reverse(commentslist2);
                issue.setCommentList(commentslist2);
                mIssue = issue;
            }

            // The count is refreshed from mIssue whether or not the returned issue was adopted.
            if (mIssue.getCommentList() != null) {
                mCommentsLebelCount.setText("Comments ( " + mIssue.getCommentList().size() + " )");
            }
        }

        /*
         * Add Hyperlink request is success
         * */
        if (requestCode == REQUEST_CODE_ADD_HYPERLINK && data != null && data.<HyperLink>getParcelableArrayListExtra("hyperlinks") != null) {
            // The returned list replaces the field in full, and the section is redrawn from it
            // without a server reload.
            mAssociatedHyperlink = data.<HyperLink>getParcelableArrayListExtra("hyperlinks");
            setAddHyperlinkButton(mAssociatedHyperlink, mHyperlinkLebelCount, mHyperlinkName);
        }

        /*
         * Add WorkPackages and ModelElements request is success*/
        if (requestCode == REQUEST_CODE_ATTACH_ITEM && data != null) {
            // attachmentType picks the branch below. associatedItemList is replaced only when the
            // result carries one; otherwise the previous selection is reused.
            String attachmentType = null;
            if (data.hasExtra("attachmentType")) {
                attachmentType  = data.getStringExtra("attachmentType");
            }
            if (data.hasExtra("associatedItemList")) {
                associatedItemList  = data.getParcelableArrayListExtra("associatedItemList");
            }
            if (attachmentType.equals("WorkPackages")) {
                if (associatedItemList != null && associatedItemList.size() > 0) {
                        ArrayList<EditableIssueItem> tempItemList = new ArrayList<>();
                        for (EditableIssueItem item : associatedItemList) {
                            // Work packages are sent only when newly picked: type WorkPackages,
                            // not previously added, and marked added. The model-element branch
                            // below has no previously-added test.
                            if (item.getTypeOfItem().equals("WorkPackages") && !item.getPreviouslyAdded() && item.isAdded()) {
                                tempItemList.add(item);
                            }
                        }
                    if (tempItemList.size() > 0) {
                        // The batch goes out only when at least one item qualifies, so a result
                        // with nothing new sends no request.
                        JsonArray addwpjson = getWorkpackageGetRequest(tempItemList);
                        updateAssociatedItems(addwpjson, attachmentType);
                    }
                }

            } else {
                if (associatedItemList != null && associatedItemList.size() > 0) {
                        ArrayList<EditableIssueItem> tempItemList = new ArrayList<>();
                        for (EditableIssueItem item : associatedItemList) {
                            if (item.getTypeOfItem().equals("Model Elements") && item.isAdded()) {
                                tempItemList.add(item);
                            }
                        }
                    if (tempItemList.size() > 0) {
                        JsonArray taggedJsonArray = taggedItemGetRequest(tempItemList);
                        updateAssociatedItems(taggedJsonArray, attachmentType);
                    }

                }
            }
        }

        /*
         * Add Attachments request is success*/
        if (data != null && data.hasExtra("documentsToBeAttached")) {
            // Each document becomes one PUT inside a single batch, and an empty list sends
            // nothing.
            ArrayList<Document> documentsToBeAttached = (ArrayList<Document>) data.getSerializableExtra("documentsToBeAttached");
            if (documentsToBeAttached != null && documentsToBeAttached.size() > 0) {
                JsonArray addDocumentjson = getAttachedDocGetRequest(documentsToBeAttached);
                updateEditAttachDoc(addDocumentjson);
            }
        }

        // The upload screen reports one path and description per result. They are kept as a
        // PhotoEntity until the block below runs.
        if (data != null && data.hasExtra("uploadedFilePath")) {
            String uploadedPath = data.getStringExtra("uploadedFilePath");
            String imageDesc = data.getStringExtra("imageDesc");
            PhotoEntity photoEntity = new PhotoEntity();
            photoEntity.setName(imageDesc);
            photoEntity.setPath(uploadedPath);
            if (associatedImagesWithIssue == null) {
                associatedImagesWithIssue = new ArrayList<>();
            }
            associatedImagesWithIssue.add(photoEntity);
        }
        // The photo editor has attached the held images already; this refreshes the list once for them.
        if (associatedImagesWithIssue != null && associatedImagesWithIssue.size() > 0) {
            getAttachedFile(associatedImagesWithIssue);
            // The dialog is dismissed from the attachments reply:
            // onSuccessRetrievingDataIssueAssociated handles any type other than all, wp, model
            // and hyperlinks in its final branch.
            mDialog.showDialog();
            mAssociatedController.getAttachments("attachments", null, null, null);
            associatedImagesWithIssue.clear();
        }
    }

    /*
     * Get json object request of added HyperLink
     * */
    public String getHyperlinkJsonRequest(ArrayList<HyperLink> attachedLinks) {
        // Builds a JSON array text of POST operations, one per link, each aimed at the issue's
        // self path plus "/hyperlinks" with the Gson-serialized link as body. Two links give
        // "[{...},{...}]"; a null or empty list gives an empty string rather than "[]".
        StringBuilder builder = new StringBuilder();
        if (attachedLinks != null && attachedLinks.size() > 0) {
            builder.append("[");
            for(HyperLink hyperLink : attachedLinks) {
                String strSelfPath = mIssue.getSelf();
                strSelfPath = strSelfPath.replaceAll("\"", "").trim();
                String addHyperLink = "{\"path\":\"" + strSelfPath + "/hyperlinks\",\"method\":\"POST\",\"body\":" + new Gson().toJson(hyperLink).toString() + "}";
                // A comma goes before each entry except the first, detected by the builder still
                // holding only "[".
                if (!builder.toString().equalsIgnoreCase("[")) {
                    builder.append(",");
                }
                builder.append(addHyperLink);
            }
            builder.append("]");
        }
        return builder.toString();
    }

    //Create batch request for associated workPackages
    private JsonArray getWorkpackageGetRequest(ArrayList<EditableIssueItem> mListAssociatedWP) {
        // Builds a batch that links work packages to the issue. Each added item yields {"path":
        // issueSelf + "/$planitems" + itemSelf, "method": its HTTP method, "id": its uid}, with
        // double quotes stripped from both paths. The item path follows the connector with no
        // separator added, and callers pass only non-empty, already filtered lists.
        StringBuilder builder = new StringBuilder();
        String connector = "$planitems";
        if (mListAssociatedWP != null && mListAssociatedWP.size() > 0) {
            builder.append("[");
            for (EditableIssueItem issuesEditableItem : mListAssociatedWP) {
                // Items not marked added are skipped, so a list with none added yields "[]".
                if (issuesEditableItem.isAdded()) {
                    String strSelfPath = mIssue.getSelf();
                    strSelfPath = strSelfPath.replaceAll("\"", "").trim();
                    String addChildPath = issuesEditableItem.getSelf();
                    String object = "{\"path\": \"" + strSelfPath + "/" + connector + addChildPath.replace("\"", "").trim()
                            + "\",\"method\":\"" + issuesEditableItem.getHttpMethodType() + "\",\"id\":\"" + issuesEditableItem.getUid() + "\"}";

                    // indexOf is below size for every element taken from the list, so only the "["
                    // test decides, and a comma precedes each entry but the first.
                    if (!builder.toString().equals("[") && mListAssociatedWP.indexOf(issuesEditableItem) < mListAssociatedWP.size()) {
                        builder.append(",");
                    }
                    builder.append(object);
                }

            }
            builder.append("]");
        }

        // The assembled text is parsed back into a Gson JsonArray for the batch call.
        return (JsonArray) new JsonParser().parse(builder.toString());
    }

    private void updateAssociatedItems(JsonArray jsonObject, String selectedType) {
        // The dialog shown here is dismissed in the error paths below or, on success, when the
        // controller reports the reloaded section.
        mDialog.showDialog();
        ApiClient.getClient().create(ApiInterface.class).callBatchWithIgnoreActions(
                        /*Id is picked from UserPreference class*/
                        UserPreference.getInstance(this).getUserId(),
                        /*Active role id retrieved from app constants*/
                        AppConstants.activeRoleId,
                        jsonObject,
                        "{PlanItemDatesRollUp}")
                .enqueue(new Callback<JsonArray>() {
                    @Override
                    public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                        int statusCode = response.code();
                        // 200 and 207 (Multi-Status) both count as success. The reload then
                        // fetches only the changed section, under the type key the callback
                        // switches on: WorkPackages maps to "wp", hyperlinks to "hyperlinks", and
                        // anything else to "model".
                        if (statusCode == 207 || statusCode == 200) {
                            if (selectedType.equals("WorkPackages")){
                                mAssociatedController.getWorkPackages("wp");
                            } else if (selectedType.equals("hyperlinks")) {
                                mAssociatedController.getHyperLink("hyperlinks", null, null);
                            } else {
                                mAssociatedController.getComponents("model", null);
                            }

                        } else {
                            mDialog.dismissDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonArray> call, Throwable t) {
                        mDialog.dismissDialog();
                    }
                });
    }



    //Crestaing batch request for associated taggedItem
    public JsonArray taggedItemGetRequest(ArrayList<EditableIssueItem> addedTaggedItems) {

        // Built the same way as getWorkpackageGetRequest, but with "/$associatedtaggeditems" as
        // the connector, for model elements.
        StringBuilder builder = new StringBuilder();
        String connector = "$associatedtaggeditems";
        if (addedTaggedItems != null && addedTaggedItems.size() > 0) {
            builder.append("[");
            for (EditableIssueItem issuesEditableItem : addedTaggedItems) {
                if (issuesEditableItem.isAdded()) {
                    String strSelfPath = mIssue.getSelf();
                    strSelfPath = strSelfPath.replaceAll("\"", "").trim();
                    String addChildPath = issuesEditableItem.getSelf();
                    String object = "{\"path\": \"" + strSelfPath + "/" + connector + addChildPath.replace("\"", "").trim()
                            + "\",\"method\":\"" + issuesEditableItem.getHttpMethodType() + "\",\"id\":\"" + issuesEditableItem.getUid() + "\"}";

                    if (!builder.toString().equals("[") && addedTaggedItems.indexOf(issuesEditableItem) < addedTaggedItems.size()) {
                        builder.append(",");
                    }
                    builder.append(object);
                }

            }
            builder.append("]");
        }

        return (JsonArray) new JsonParser().parse(builder.toString());
    }

    /*
     * Method to get count of workpackages
     * */
    public int workpackageCount(ArrayList<WorkPackage> hostWp, int pkgCount) {
        // Adds the size of the passed-in list to pkgCount, where a null or empty list adds
        // nothing: a list of 2 with pkgCount 1 gives 3.
        return pkgCount + (hostWp != null && hostWp.size() > 0 ? hostWp.size() : 0);
    }

    /*
     * Method to count workpackages in the associated item list
     * */
    public int getAddedWPCount(ArrayList<EditableIssueItem> associatedItemList) {
        // Counts WorkPackages entries, ignoring case, whether or not they are marked added; a null
        // or empty list gives 0.
        int associatedWP = 0;
        if (associatedItemList != null && associatedItemList.size() > 0) {
            for (EditableIssueItem item : associatedItemList) {
                if (item.getTypeOfItem().equalsIgnoreCase("WorkPackages")) {
                    associatedWP++;
                }
            }
        }
        return associatedWP;
    }

    //crestaing update json object of added attachments
    private JsonArray getAttachedDocGetRequest(ArrayList<Document> documentsToBeAttached) {

        // Each document yields a PUT to issueSelf + "/$documents" + its traversed path, with its
        // uid as id. Unlike the item builders there is no added test, so every document passed in
        // is included.
        StringBuilder builder = new StringBuilder();
        String connector = "$documents";
        if (documentsToBeAttached != null && documentsToBeAttached.size() > 0) {
            builder.append("[");
            for (Document document : documentsToBeAttached) {
                String strSelfPath = mIssue.getSelf();
                strSelfPath = strSelfPath.replaceAll("\"", "").trim();
                String addChildPath = document.getTraversed();
                String object = "{\"path\": \"" + strSelfPath + "/" + connector + addChildPath.replace("\"", "").trim()
                        + "\",\"method\":\"PUT\",\"id\":\"" + document.getUid() + "\"}";

                if (!builder.toString().equals("[") && documentsToBeAttached.indexOf(document) < documentsToBeAttached.size()) {
                    builder.append(",");
                }
                builder.append(object);

            }
            builder.append("]");
        }
        return (JsonArray) new JsonParser().parse(builder.toString());
    }

    private void updateEditAttachDoc(JsonArray jsonObject) {
        mDialog.showDialog();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Admin users send the batch under adminActiveID; all others use the active role id.
        String activeRoleId = AppConstants.activeRoleId;
        if (AppConstants.roleAdmin) {
            activeRoleId = AppConstants.adminActiveID;
        } else {
            activeRoleId = AppConstants.activeRoleId;
        }
        Call<JsonArray> call = apiInterface.callBatch(UserPreference.getInstance(this).getUserId(), activeRoleId, jsonObject);

        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                int statusCode = response.code();
                // The dialog closes before the attachments reload starts. The reload's callback,
                // when it arrives in the final branch, dismisses again and shows the success bar.
                mDialog.dismissDialog();
                if (statusCode == 207 || statusCode == 200) {
                    mAssociatedController.getAttachments("attachments", null, null, null);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismissDialog();
            }
        });
    }

    /**
     * Builds POST operations to issueSelf + "/files". Each body is a fresh PhotoEntity that copies
     * name and path and carries fixed extension and size values, and two photos give two
     * comma-separated entries.
     */
    private JsonArray getAttachedFile(ArrayList<PhotoEntity> associatedImagesWithIssue) {
        StringBuilder builder = new StringBuilder();
        if (associatedImagesWithIssue!=null && associatedImagesWithIssue.size()>0) {
            builder.append("[");
            for(PhotoEntity photoEntity : associatedImagesWithIssue) {
                PhotoEntity photoEntityObject = new PhotoEntity();
                photoEntityObject.setName(photoEntity.getName());
                photoEntityObject.setExtension("jpeg"/*needs to change*/);
                photoEntityObject.setPath(photoEntity.getPath());
                photoEntityObject.setSize(1000);/*needs to change*/
                String strSelfPath = mIssue.getSelf();
                strSelfPath = strSelfPath.replaceAll("\"", "");
                String addImageToIssue = "{\"path\":\"" + strSelfPath + "/files\",\"method\":\"POST\",\"body\":" + new Gson().toJson(photoEntityObject).toString() + "}";
                if (!builder.toString().equals("[") && (associatedImagesWithIssue.indexOf(photoEntity) < associatedImagesWithIssue.size())) {
                    builder.append(",");
                }
                builder.append(addImageToIssue);

            }
            builder.append("]");
        }
        return (JsonArray) new JsonParser().parse(builder.toString());
    }

    /*
     * In case of Error on getting associated data
     * */
    @Override
    public void onErrorGettingDataAssociated(String errorMessage) {
        // A failed associated-data load still proceeds to routing, so assignees are drawn and the
        // dialog is dismissed there.
        getRoutingInfo();
    }

    /*
     * Success in getting associated data
     * */
    @Override
    public void onSuccessRetrievingDataIssueAssociated(String type, ArrayList<WorkPackage> mAssociatedWP, ArrayList<TaggedItem> mAssociatedTaggedItem, ArrayList<Document> mAssociatedDocuments, ArrayList<HyperLink> mAssociatedHyperlink) {
        // Type "all" comes from the first load: all four sections are drawn and routing follows,
        // which ends the dialog. Every other type comes from a single-section reload after an
        // edit; that section alone is redrawn, then the dialog is dismissed and a success bar is
        // shown.
        if (type.equalsIgnoreCase("all")) {
            setAddWpButton(mAssociatedWP, mWorkpackagesLebelCount, mWorkpackagesName);
            setAddComponentButton(mAssociatedTaggedItem, mModelLebelCount, mModelComponentName);
            setAddAttachmentsButton(mAssociatedDocuments, mAttachmentLebelCount, mAttachmentName);
            setAddHyperlinkButton(mAssociatedHyperlink, mHyperlinkLebelCount, mHyperlinkName);
            getRoutingInfo();
        } else if (type.equalsIgnoreCase("wp")){
            setAddWpButton(mAssociatedWP, mWorkpackagesLebelCount, mWorkpackagesName);
            mDialog.dismissDialog();
            UtilityFunctions.showSuccessSnackBar(this, (View) mAppBarLayout.getParent(), getResources().getString(R.string.issue_update_message));
        } else if (type.equalsIgnoreCase("model")){
            setAddComponentButton(mAssociatedTaggedItem, mModelLebelCount, mModelComponentName);
            mDialog.dismissDialog();
            UtilityFunctions.showSuccessSnackBar(this, (View) mAppBarLayout.getParent(), getResources().getString(R.string.issue_update_message));
        } else if (type.equalsIgnoreCase("hyperlinks")){
            setAddHyperlinkButton(mAssociatedHyperlink, mHyperlinkLebelCount, mHyperlinkName);
            mDialog.dismissDialog();
            UtilityFunctions.showSuccessSnackBar(this, (View) mAppBarLayout.getParent(), getResources().getString(R.string.issue_update_message));
        } else {
            // Reached by every type other than the four above, attachments included, and redraws
            // the files section.
            setAddAttachmentsButton(mAssociatedDocuments, mAttachmentLebelCount, mAttachmentName);
            mDialog.dismissDialog();
            UtilityFunctions.showSuccessSnackBar(this, (View) mAppBarLayout.getParent(), getResources().getString(R.string.issue_update_message));
        }
        // The field is replaced only by a non-empty list, so an empty reply keeps the previously
        // held hyperlinks for the next hyperlink screen.
        if (mAssociatedHyperlink != null && mAssociatedHyperlink.size() > 0) {
            this.mAssociatedHyperlink = mAssociatedHyperlink;
        }
    }

    /*
     * method to populate associated workpackages list data into views
     * */
    public void setAddWpButton(ArrayList<WorkPackage> mAssociatedWP, TextView mWpLabelCount, TextView mWpName) {

        // Joins the names with " ," under a label of the form "<label> ( n  )": packages P and Q
        // give "P ,Q" and "<label> ( 2  )". A null or empty list writes a zero count, clears the
        // names and hides that view.
        if (mAssociatedWP != null && mAssociatedWP.size() > 0) {
            String strAssociatedWp = "";
            for (WorkPackage workPackage : mAssociatedWP) {
                if (!strAssociatedWp.equalsIgnoreCase("")) {
                    strAssociatedWp = strAssociatedWp + " ," + workPackage.getName();
                } else {
                    strAssociatedWp = workPackage.getName();
                }
            }
            mWpLabelCount.setText(mLblAddWP +
                    " ( " + mAssociatedWP.size() + "  )");
            mWpName.setVisibility(View.VISIBLE);
            mWpName.setText(strAssociatedWp);
        } else {
            mWpLabelCount.setText(mLblAddWP +
                    " ( 0  )");
            mWpName.setVisibility(View.GONE);
            mWpName.setText("");
        }
    }

    /*
     * method to populate associated model components list data into views
     * */
    public void setAddComponentButton(ArrayList<TaggedItem> mAssociatedTaggedItem, TextView mComLabelCount, TextView mComName) {
        // Same layout as setAddWpButton, filled from the tagged model items.
        if (mAssociatedTaggedItem != null && mAssociatedTaggedItem.size() > 0) {
            String strAssociatedCom = "";
            for (TaggedItem taggedItem : mAssociatedTaggedItem) {

                if (!strAssociatedCom.equalsIgnoreCase("")) {
                    strAssociatedCom = strAssociatedCom + " ," + taggedItem.getName();
                } else {
                    strAssociatedCom = taggedItem.getName();
                }
            }
            mComLabelCount.setText(mLblAddCom +
                    " ( " + mAssociatedTaggedItem.size() + "  )");
            mComName.setVisibility(View.VISIBLE);
            mComName.setText(strAssociatedCom);
        } else {
            mComLabelCount.setText(mLblAddCom +
                    " ( 0  )");
            mComName.setVisibility(View.GONE);
            mComName.setText("");
        }
    }


    /*
     * method to populate associated Hyperlink list data into views
     * */
    public void setAddHyperlinkButton(ArrayList<HyperLink> mAssociatedHyperlink, TextView mLinkLabelCount, TextView mLinkName) {
        // Same layout again, called both from the associated-data callback and directly with a
        // list returned by the hyperlink screen.
        if (mAssociatedHyperlink != null && mAssociatedHyperlink.size() > 0) {
            String strAssociatedHyperlink = "";
            for (HyperLink taggedItem : mAssociatedHyperlink) {
                if (!strAssociatedHyperlink.equalsIgnoreCase("")) {
                    strAssociatedHyperlink = strAssociatedHyperlink + " ," + taggedItem.getName();
                } else {
                    strAssociatedHyperlink = taggedItem.getName();
                }
            }
            mLinkLabelCount.setText(mLblHyperlink +
                    " ( " + mAssociatedHyperlink.size() + "  )");
            mLinkName.setVisibility(View.VISIBLE);
            mLinkName.setText(strAssociatedHyperlink);
        } else {
            mLinkLabelCount.setText(mLblHyperlink +
                    " ( 0  )");
            mLinkName.setVisibility(View.GONE);
            mLinkName.setText("");
        }
    }

    /*
     * Method to populate associated document list data into views
     * */
    public void setAddAttachmentsButton(ArrayList<Document> mAssociatedDocuments, TextView mAttachLabelCount, TextView mAttachName) {
        // Each document contributes its name, or its file info name when the name is null. The
        // rest is formatted like the other sections.
        if (mAssociatedDocuments != null && mAssociatedDocuments.size() > 0) {
            String strAssociatedDoc = "";
            for (Document document : mAssociatedDocuments) {
                if (!strAssociatedDoc.equalsIgnoreCase("")) {
                    if (document.getName() != null) {
                        strAssociatedDoc = strAssociatedDoc + " ," + document.getName();
                    } else {
                        strAssociatedDoc = strAssociatedDoc + " ," + document.getFileInfoName();
                    }

                } else {
                    if (document.getName() != null) {
                        strAssociatedDoc = document.getName();
                    } else {
                        strAssociatedDoc = document.getFileInfoName();
                    }
                }
            }
            mAttachLabelCount.setText(mLblAddFiles +
                    " ( " + mAssociatedDocuments.size() + "  )");
            mAttachName.setVisibility(View.VISIBLE);
            mAttachName.setText(strAssociatedDoc);
        } else {
            mAttachLabelCount.setText(mLblAddFiles +
                    " ( 0  )");
            mAttachName.setVisibility(View.GONE);
            mAttachName.setText("");
        }
    }

    /*
     * method to format a number with at least two digits
     * */
    public String doubleDigitFormat(int min) {
        // Values below 10 get a leading zero: 7 gives "07" and 12 gives "12".
        if (min < 10) {
            return "0" + min;
        } else {
            return "" + min;
        }
    }

}
