/*
 * Lets the user pick issue assignees from a searchable user list, then either hands the chosen
 * routings back to the caller or, for an issue that already has a uid, sends them to the server.
 * startActivityForResult packs the issue, the current assignees, all routings and the users into
 * the intent. onCreate unpacks them, flags users who already appear as assignees and fills the
 * adapter, while the search box swaps in filtered copies of the list. Pressing Add reads the
 * selection from the adapter and checks it has a primary assignee; for a saved issue it also
 * builds one batch request through updateAssigneeList and postRouteDataToServerWithBatch. Every
 * result is set inside onBackPressed, so both paths end by calling it.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.NIssueAddAssigneeAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NIssueAssigneeActivity extends AppCompatActivity implements View.OnClickListener {

    private AppBarLayout mAppBarLayout;
    TextView mTvIssueName;
    private TextView tvToolbarTitle, tvToolbarWPname;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    ProgressDialog mDialog;
    TextView noDataLabel;
    LinearLayout bottomLayout;
    TextView btnAdd, btnCancel;
    /**
     * Set by Add once the adapter returns a non-empty selection; the unsaved-issue branch reads it
     * to choose between leaving at once and checking for a primary assignee.
     */
    boolean isAssigned = false;
    NIssueAddAssigneeAdapter mAdapter;
    EditText mSearchView;
    public String searchQuery = "";
    ArrayList<UserInfo> mUsersList;
    private Issue mIssue;
    /**
     * mListIssueAssignees starts as the routings passed in and is replaced by the adapter's
     * selection on Add; mListAllRoute holds the issue's existing routings, which the server branch
     * uses to skip recipients that are already routed.
     */
    private ArrayList<IssueRoutingObject> mListIssueAssignees, mListAllRoute;

    /**
     * The assignee and routing lists are only put when non-null, so onCreate leaves those fields
     * null otherwise. The result comes back either as a "BUNDLE" holding "selected_assignee" or as
     * an "assignee_add" extra, depending on whether the issue has a uid.
     */
    public static void startActivityForResult(AppCompatActivity context,
                                              Issue issue,
                                              ArrayList<IssueRoutingObject> assignees,
                                              ArrayList<IssueRoutingObject> mAllroutings,
                                              ArrayList<UserInfo> mUsersList, int requestCode) {
        Intent mIntent = new Intent(context, NIssueAssigneeActivity.class);
        mIntent.putExtra("issue", issue);
        if (assignees != null)
            mIntent.putExtra("assignee", assignees);
        if (mAllroutings != null)
            mIntent.putExtra("all_route", mAllroutings);
        mIntent.putExtra("users", mUsersList);
        context.startActivityForResult(mIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_assignee);
        initView();
        if (getIntent().hasExtra("issue")) {
            mIssue = (Issue) getIntent().getSerializableExtra("issue");
        }
        if (getIntent().hasExtra("users")) {
            mUsersList = (ArrayList<UserInfo>) getIntent().getSerializableExtra("users");
        }
        if (getIntent().hasExtra("assignee")) {
            mListIssueAssignees = (ArrayList<IssueRoutingObject>) getIntent().getSerializableExtra("assignee");
        }
        if (getIntent().hasExtra("all_route")) {
            mListAllRoute = (ArrayList<IssueRoutingObject>) getIntent().getSerializableExtra("all_route");
        }
        // A null or empty subject shows the new-issue label instead.
        if (mIssue != null && mIssue.getSubject() != null && !mIssue.getSubject().equalsIgnoreCase("")) {
            mTvIssueName.setText(mIssue.getSubject());
        } else {
            mTvIssueName.setText(getString(R.string.lbl_new_issue));
        }
        // With no users the adapter is never created and the bottom buttons are hidden; the search
        // listener checks the user list before touching mAdapter for that reason.
        if (mUsersList != null && mUsersList.size() > 0) {

            // Flags matching users before the adapter is built, so it receives them already marked
            // as selected.
            if (mListIssueAssignees != null && mListIssueAssignees.size() > 0) {
                this.setUserSelectedData();
            }
            mAdapter = new NIssueAddAssigneeAdapter(NIssueAssigneeActivity.this, mUsersList, mListIssueAssignees, mListAllRoute);
            recyclerView.setAdapter(mAdapter);
        } else {
            noDataLabel.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }

        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchQuery = mSearchView.getText().toString().trim();
                if (mUsersList != null && !mUsersList.isEmpty()) {
                    // filter always returns a new list, so mUsersList stays whole and each query
                    // is matched against every user; an empty query matches all of them because
                    // every string contains "".
                    ArrayList<UserInfo> filteredList = filter((ArrayList<UserInfo>) mUsersList.clone(), searchQuery);
                    mAdapter.setData(filteredList);
                    mAdapter.notifyDataSetChanged();
                    // No match hides the bottom buttons and shows the empty label; any match
                    // restores them and scrolls back to the top.
                    if (filteredList.size() == 0) {
                        noDataLabel.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        noDataLabel.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        recyclerView.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    /**
     * Case-insensitive substring match on the display name, e.g. query "MAN" keeps a user shown as
     * "Site Manager" because "site manager" contains "man".
     */
    private ArrayList<UserInfo> filter(ArrayList<UserInfo> users, String query) {
        query = query.toLowerCase();
        final ArrayList<UserInfo> filteredModeList = new ArrayList<>();
        for (UserInfo assignee : users) {
            final String text = UtilityFunctions.getDisplayName(assignee).toLowerCase();
            if (text.contains(query)) {
                filteredModeList.add(assignee);
            }
        }
        return filteredModeList;
    }

    /**
     * Flags each user whose uid matches a recipient uid in mListIssueAssignees; the list must be
     * non-null, which onCreate checks before calling.
     */
    public void setUserSelectedData() {

        for (UserInfo user : mUsersList) {
            if (isPresentInAssigneeList(user.getUid(), mListIssueAssignees)) {
                user.setSelected(true);
            }
        }
    }

    /**
     * Linear scan comparing recipient uids without regard to case; stops at the first match and
     * gives false for an empty list.
     */
    public boolean isPresentInAssigneeList(String mUserId, ArrayList<IssueRoutingObject> mListIssueAssignees) {
        boolean isPresent = false;
        for (IssueRoutingObject mIssueRoutingObject : mListIssueAssignees) {
            if (mIssueRoutingObject.getRecipient_uid().equalsIgnoreCase(mUserId)) {
                isPresent = true;
                break;
            } else {
                isPresent = false;
            }
        }
        return isPresent;
    }

    /***
     * Set up the toolbar, the assignee list and the bottom buttons.
     */
    public void initView() {
        mAppBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        mTvIssueName = findViewById(R.id.wp_name);
        tvToolbarTitle.setText(getResources().getString(R.string.add_assignee));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_assignee_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        noDataLabel = findViewById(R.id.noData_label);
        bottomLayout = findViewById(R.id.bottom_layout);
        btnAdd = findViewById(R.id.add);
        btnCancel = findViewById(R.id.cancel);
        btnAdd.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        mDialog = new ProgressDialog(this, false);
        mSearchView = findViewById(R.id.search_view);
    }

    /**
     * Stores the current list, which may be null, under "selected_assignee" in a bundle put as
     * "BUNDLE", and sets it as an OK result without finishing; onBackPressed finishes afterwards.
     */
    void actionDoneCreateIssueAssign() {
        Intent intent = new Intent();
        Bundle mPbundle = new Bundle();
        mPbundle.putSerializable("selected_assignee", mListIssueAssignees);
        intent.putExtra("BUNDLE", mPbundle);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.add:

                // Replaces the list handed in with the adapter's selection, so a later back press
                // returns this selection instead.
                mListIssueAssignees = mAdapter.getSelectedAssignees();
                if (mListIssueAssignees != null && mListIssueAssignees.size() > 0) {
                    isAssigned = true;
                }
                // No uid means the issue is not on the server yet, so the selection is only handed
                // back through onBackPressed.
                if (mIssue == null || mIssue.getUid() == null || mIssue.getUid().isEmpty()) {
                    // dont need to save on to server.
                    if (!isAssigned) {
                        onBackPressed();
                    } else {
                        if (validateWithatleastOnePrimaryAssignee(mListIssueAssignees)) {
                            onBackPressed();
                        } else {
                            // The screen stays open to show the snackbar; a later back press
                            // hands the selection back only once it has a primary assignee.
                            isAssigned = false;
                            UtilityFunctions.showErrorSnackBar(this, mAppBarLayout, getString(R.string.primary_assignee_min_count));
                        }
                    }
                } else {
                    // A saved issue goes on only when the selection holds more entries than the
                    // routings already flagged as assignees: with two such routings, a selection
                    // of two gives the minimum-count error and a selection of three moves on to
                    // the primary check.
                    if (mListIssueAssignees.size() > countAssigneeInAllRoute(mListAllRoute)) {
                        if (validateWithatleastOnePrimaryAssignee(mListIssueAssignees)) {
                            updateAssigneeList(mListIssueAssignees, mListAllRoute);
                        } else {
                            UtilityFunctions.showErrorSnackBar(this, mAppBarLayout, getString(R.string.primary_assignee_min_count));
                        }
                    } else {
                        UtilityFunctions.showErrorSnackBar(this, mAppBarLayout, getString(R.string.assignee_min_count));
                    }
                }
                break;
            // Leaves without going through onBackPressed, so no assignee result is set here.
            case R.id.cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An issue without a uid is not saved to the server. The current list is handed back as
        // the result whenever the screen is left through back or the toolbar close, unless it
        // has assignees but no primary one, which "Add" refuses. If "Add" was never pressed, this
        // is the list the screen was opened with.
        if (mIssue == null || mIssue.getUid() == null || mIssue.getUid().isEmpty()) {
            // dont need to save on to server.
            if (mListIssueAssignees == null || mListIssueAssignees.isEmpty() || validateWithatleastOnePrimaryAssignee(mListIssueAssignees))
                actionDoneCreateIssueAssign();
        }
        // True only after the batch request got a 207 response and the delay elapsed; the caller
        // then receives "assignee_add" instead of the list.
        if (isAdded) {
            Intent intent = new Intent();
            intent.putExtra("assignee_add", "added");
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }


    boolean isAdded = false;


    /**
     * Turns the selected routings into batch operations, looking only at entries without a uid,
     * which are not yet saved. For the issue owner, an existing routing is updated with PUT at
     * that routing's self link, and an owner without a routing is skipped. Any other recipient
     * gets a POST to the issue's routings path unless already routed. Operations are comma-joined
     * and wrapped in brackets to form a JSON array, e.g. two new recipients give "[{...},{...}]".
     * If every entry is skipped, nothing is sent and the screen stays open.
     */
    public void updateAssigneeList(ArrayList<IssueRoutingObject> mListIssueAssignees, ArrayList<IssueRoutingObject> mListAllRoutes) {

        String batchJson = "";
        String mSelfPath = "";
        String mMethodType = "";
        for (IssueRoutingObject mRoutingObject : mListIssueAssignees) {
            if (mRoutingObject.getUid() == null) {
                if (mRoutingObject.getRecipient_uid() != null && mIssue.getOwnedByUser() != null && mRoutingObject.getRecipient_uid().equalsIgnoreCase(mIssue.getOwnedByUser())) {
                    if (isPresentInRouting(mListAllRoutes, mRoutingObject.getRecipient_uid())) {
                        mSelfPath = getSelfLink(mRoutingObject.getRecipient_uid(), mListAllRoutes);
                        mMethodType = "PUT";
                    } else {
                        mSelfPath = "";
                    }
                } else {
                    if (!isPresentInRouting(mListAllRoutes, mRoutingObject.getRecipient_uid())) {
                        // Quotes are stripped from the issue's self link and put back around the
                        // extended path, because getJsonRequest inserts the path raw as the JSON
                        // value of "path".
                        mSelfPath = mIssue.getSelf().replace("\"", "");
                        mSelfPath = "\"" + mSelfPath + "/routings" + "\"";
                        mMethodType = "POST";
                    } else {
                        mSelfPath = "";
                    }
                }
                if (!mSelfPath.equalsIgnoreCase("")) {

                    if (batchJson.equalsIgnoreCase("")) {
                        batchJson = getJsonRequest(mSelfPath, mMethodType, mRoutingObject);
                    } else {
                        batchJson = batchJson + "," + getJsonRequest(mSelfPath, mMethodType, mRoutingObject);
                    }
                }
            }
        }
        if (!batchJson.equals("")) {
            String finalString = "[" + batchJson + "]";
            postRouteDataToServerWithBatch(finalString);
        }
    }

    /**
     * Shows the progress dialog, parses the string into a JsonArray and sends it with the stored
     * user id and active role id. Only status 207 counts as success: the toolbar close button is
     * disabled, a success message shows, and after 2000 ms isAdded is set and onBackPressed
     * returns the result. Any other status, or a failed call, dismisses the dialog and shows the
     * generic error, leaving the screen open.
     */
    void postRouteDataToServerWithBatch(String jsonString) {
        mDialog.showDialog();
        JsonArray jsonArray = (JsonArray) new JsonParser().parse(jsonString);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonArray> call = apiService.callBatch(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, jsonArray);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                int statusCode = response.code();
                mDialog.dismissDialog();
                if (statusCode == 207) {
                    findViewById(R.id.btn_toolbar_close).setEnabled(false);
                    UtilityFunctions.showSuccessSnackBar(NIssueAssigneeActivity.this, mAppBarLayout, getResources().getString(R.string.assigned_success_msg));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAdded = true;
                            onBackPressed();
                        }
                    }, 2000);
                } else {
                    UtilityFunctions.showErrorSnackBar(NIssueAssigneeActivity.this, mAppBarLayout, getString(R.string.error_message_generic));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismissDialog();
                UtilityFunctions.showErrorSnackBar(NIssueAssigneeActivity.this, mAppBarLayout, getString(R.string.error_message_generic));
            }
        });
    }

    /**
     * Builds one batch operation as
     * {"path":<path>,"method":"<method>","id":"issue_routings","body":<routing as JSON>}. The path
     * goes in unquoted, so the caller must pass it already as a JSON string literal. A null
     * routing gives an empty string.
     */
    public String getJsonRequest(String mSelfPath, String mMethod, IssueRoutingObject mRoutesObj) {
        String jsonString = "";
        if (mRoutesObj != null) {
            Gson gson = new Gson();
            String temp = gson.toJson(mRoutesObj).toString();
            jsonString = "{\"path\":" + mSelfPath + ",\"method\":" + "\"" + mMethod + "\"" + "," + "\"id\":\"issue_routings\"" + "," + "\"" + "body" + "\"" + ":" + temp + "}";
        }
        return jsonString;
    }

    /**
     * Returns the self path of the first routing whose recipient uid matches id, ignoring case.
     * Gives an empty string when id is null, the list is null or empty, or nothing matches.
     */
    public String getSelfLink(String id, ArrayList<IssueRoutingObject> mListAllRoutes) {
        String mRes = "";
        if (id != null && mListAllRoutes != null && mListAllRoutes.size() > 0) {
            for (IssueRoutingObject mRoute : mListAllRoutes) {
                if (mRoute.getRecipient_uid().equalsIgnoreCase(id)) {
                    mRes = mRoute.getSelfPath();
                    break;
                }
            }
        }
        return mRes;
    }

    /**
     * True when some routing's recipient uid equals id, ignoring case; false for a null or empty
     * list or an empty id.
     */
    public boolean isPresentInRouting(ArrayList<IssueRoutingObject> mListRoutes, String id) {
        if (mListRoutes != null && mListRoutes.size() > 0) {
            boolean isFound = false;
            if (!id.equals("")) {
                for (IssueRoutingObject mRouts : mListRoutes) {
                    if (mRouts.getRecipient_uid().equalsIgnoreCase(id)) {
                        isFound = true;
                        break;
                    }
                }
            }

            return isFound;
        }
        return false;
    }

    /**
     * Counts routings whose assignee flag is TRUE; null flags and a null list add nothing.
     */
    public int countAssigneeInAllRoute(ArrayList<IssueRoutingObject> mListRoutes) {
        int count = 0;
        if (mListRoutes != null && mListRoutes.size() > 0) {
            for (IssueRoutingObject mRoutingObject : mListRoutes) {
                if (mRoutingObject.getAssignee() != null) {
                    if (mRoutingObject.getAssignee()) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * True when at least one routing has is_primary TRUE. Null flags are skipped, and a null or
     * empty list gives false, which is why onBackPressed tests for emptiness separately.
     */
    public boolean validateWithatleastOnePrimaryAssignee(ArrayList<IssueRoutingObject> mListRoutes) {
        boolean mResult = false;
        if (mListRoutes != null && mListRoutes.size() > 0) {
            for (IssueRoutingObject mRoutingObject : mListRoutes) {
                if (mRoutingObject.getIs_primary() != null) {
                    if (mRoutingObject.getIs_primary()) {
                        mResult = true;
                        break;
                    }
                }
            }
        }
        return mResult;
    }
}
