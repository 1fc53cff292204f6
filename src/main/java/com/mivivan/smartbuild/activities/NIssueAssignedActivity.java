/*
 * Shows the assignees of an issue in a list and lets the user add more through
 * NIssueAssigneeActivity. The issue, user list, assignee and routing lists and a mode string
 * arrive as intent extras, and each assignee gets a display name resolved from the user list. For
 * an issue with a non-empty uid, returning from the add screen reloads routings from the server.
 * Otherwise the returned selection replaces the local list. On back, the result sent to the caller
 * follows the same split: an empty bundle for a saved issue, or the local list under
 * "selected_assignee". mListAssignees and mListRoute are shared by both paths and replaced or
 * cleared in place.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueRoutingObject;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.NIssueAssignedAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NIssueAssignedActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * onActivityResult checks this code only in the branch for an issue without a uid.
     */
    private static final int REQUEST_CODE_ADD_ASSIGNEE = 101;
    FloatingActionButton btnAddAssignee;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView mTvToolbarTitle, mTvToolbarIssueName,txtNodata;
    private Issue mIssue;
    NIssueAssignedAdapter mAdapter;
    private RecyclerView recyclerView;
    private String mType;
    private ArrayList<IssueRoutingObject> mListAssignees;
    ArrayList<IssueRoutingObject> mListRoute;
    ArrayList<UserInfo> mUsersList;
    ProgressDialog mDialog;


    /**
     * Null assignee or route lists are not put at all, so onCreate leaves those fields null; the
     * users list and type are always put.
     */
    public static void startActivityForResult(AppCompatActivity from, Issue argWp, ArrayList<IssueRoutingObject> argListAssignee, ArrayList<IssueRoutingObject> argListAllRoute, ArrayList<UserInfo> userList, String type, int reqCode) {
        Intent intent = new Intent(from, NIssueAssignedActivity.class);
        intent.putExtra("issue", argWp);
        intent.putExtra("users",userList);
        if (argListAssignee != null) {
            intent.putExtra("assignee", argListAssignee);
        }
        if (argListAllRoute != null) {
            intent.putExtra("allRoute", argListAllRoute);
        }
        intent.putExtra("type", type);
        from.startActivityForResult(intent, reqCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned);

        if (getIntent().hasExtra("issue")) {
            mIssue = (Issue) getIntent().getSerializableExtra("issue");
        }
        if (getIntent().hasExtra("users")){
            mUsersList= (ArrayList<UserInfo>) getIntent().getSerializableExtra("users");
        }
        if (getIntent().hasExtra("type")) {
            mType = getIntent().getStringExtra("type");
        }
        // When this extra is absent the field stays null, and showNoDataMessage then makes the
        // empty label visible.
        if (getIntent().hasExtra("assignee")) {
            mListAssignees = (ArrayList<IssueRoutingObject>) getIntent().getSerializableExtra("assignee");
        }
        if (getIntent().hasExtra("allRoute")) {
            mListRoute = (ArrayList<IssueRoutingObject>) getIntent().getSerializableExtra("allRoute");
        }
        initView();

        // In view-only mode assignees cannot be added
        if (mType.equalsIgnoreCase("view")) {
            btnAddAssignee.setVisibility(View.GONE);
        } else {
            btnAddAssignee.setVisibility(View.VISIBLE);
        }
        mTvToolbarTitle.setText(getResources().getString(R.string.btn_assignees));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        btnAddAssignee.setOnClickListener(this);
        // A null issue, a null subject or an empty subject all fall back to the new-issue label.
        if (mIssue!=null && mIssue.getSubject()!=null && !mIssue.getSubject().equalsIgnoreCase(""))
        mTvToolbarIssueName.setText(mIssue.getSubject());
        else
            mTvToolbarIssueName.setText(getString(R.string.lbl_new_issue));
        recyclerView.setLayoutManager(new LinearLayoutManager(NIssueAssignedActivity.this));
        // The return value is ignored here; the call matters because it sets display names on the
        // very objects the adapter receives next.
        getUpdatedListWithDisplayName(mListAssignees,mUsersList);
        mAdapter = new NIssueAssignedAdapter(NIssueAssignedActivity.this, mListAssignees, "",mUsersList);
        recyclerView.setAdapter(mAdapter);
        showNoDataMessage(mListAssignees,txtNodata);

    }


    /**
     * The label is visible for a null list or for a list with zero items, and hidden once at least
     * one item exists.
     */
    public void showNoDataMessage(ArrayList<IssueRoutingObject> list, TextView txtNodata) {
        if (list != null && list.size()>0) {
            txtNodata.setVisibility(View.GONE);
        } else {
            txtNodata.setVisibility(View.VISIBLE);

        }
    }

    void initView() {
        appBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        mTvToolbarTitle = findViewById(R.id.toolbar_title);
        mTvToolbarIssueName = findViewById(R.id.wp_name);
        txtNodata= findViewById(R.id.noData_label);
        recyclerView = findViewById(R.id.recycler_assignee_list);
        btnAddAssignee = findViewById(R.id.floating_action_button);
        mDialog=new ProgressDialog(this,false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.floating_action_button:
                // The current lists are handed over, and the add screen's result comes back
                // through onActivityResult.
                NIssueAssigneeActivity.startActivityForResult(this, mIssue, mListAssignees, mListRoute,mUsersList, REQUEST_CODE_ADD_ASSIGNEE);
                break;
        }
    }



    @Override
    public void onBackPressed() {
        // A saved issue returns an empty bundle, so the caller gets no list from here. An unsaved
        // issue returns its local selection. setResult has to run before super.onBackPressed
        // finishes the activity.
        if (mIssue != null && mIssue.getUid() != null && !mIssue.getUid().isEmpty()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtra("BUNDLE", bundle);
            setResult(RESULT_OK, intent);
        } else {
            actionDoneCreateIssueAssign();
        }
        super.onBackPressed();
    }

    void actionDoneCreateIssueAssign() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // This makes sure the caller always receives a non-null list, empty when nothing was
        // assigned.
        if (mListAssignees == null) {
            mListAssignees = new ArrayList<>();
        }
        bundle.putSerializable("selected_assignee", mListAssignees);
        intent.putExtra("BUNDLE", bundle);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (mIssue != null && mIssue.getUid() != null && !mIssue.getUid().isEmpty()) {
                // For a saved issue the local list is not taken from the result. A refetch happens
                // only when the add screen sets "assignee_add", so the server decides the
                // contents.
                if (data.hasExtra("assignee_add"))
                    getRoutingInfo();
            } else {
                // For an unsaved issue the selection returned by the add screen replaces the local
                // list entirely.
                if(requestCode==REQUEST_CODE_ADD_ASSIGNEE && data!=null) {
                    Bundle bundle = data.getBundleExtra("BUNDLE");
                    mListAssignees = (ArrayList<IssueRoutingObject>) bundle.getSerializable("selected_assignee");
                   showNoDataMessage(mListAssignees,txtNodata);
                    getUpdatedListWithDisplayName(mListAssignees,mUsersList);
                    // The adapter still holds the old list reference, so it must be given the new
                    // one before being notified.
                    mAdapter.setdata(mListAssignees);
                    mAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    public void getRoutingInfo() {
        mDialog.showDialog();
        // The empty label is hidden while loading and set again by showNoDataMessage after either
        // outcome.
        txtNodata.setVisibility(View.GONE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The issue's self path gets "/routings" appended, and any double quotes are stripped. For
        // example, a self of "/issues/7" with quotes becomes api/issues/7/routings.
        String url = ("api" + mIssue.getSelf() + "/routings").replaceAll("\"", "");
        Call<List<JsonObject>> call = apiService.getIssueAssigneeRoutingObject(UserPreference.getInstance(NIssueAssignedActivity.this).getUserId(), AppConstants.activeRoleId, url);

        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A non-200 response or an empty body leaves both lists untouched, but the dialog
                // is still dismissed and the label refreshed below.
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // The existing lists are cleared rather than reallocated, so a repeated
                        // fetch does not add duplicate entries.
                        if (mListRoute == null) {
                            mListRoute = new ArrayList<>();
                        } else {
                            mListRoute.clear();
                        }
                        if (mListAssignees== null) {
                            mListAssignees = new ArrayList<>();
                        } else {
                            mListAssignees.clear();
                        }
                        for (JsonObject jsonObject : response.body()) {
                            // Each element carries the routing under "object" and its links under
                            // "links"; a new Gson instance parses each one.
                            IssueRoutingObject obj = new Gson().fromJson(jsonObject.get("object"), IssueRoutingObject.class);

                            JsonObject linksObject = (JsonObject) jsonObject.get("links");
                            // toString on the JSON element keeps the surrounding quote characters,
                            // so stored self paths include them.
                            obj.setSelfPath(linksObject.get("self").toString());
                            mListRoute.add(obj);

                            // Only routings flagged as assignee are listed
                            if (obj.getAssignee() != null && obj.getAssignee())
                                mListAssignees.add(obj);

                        }
                        getUpdatedListWithDisplayName(mListAssignees,mUsersList);
                        mAdapter.setdata(mListAssignees);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                mDialog.dismissDialog();
                showNoDataMessage(mListAssignees,txtNodata);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // On failure the lists from before the call remain, and the label reflects them.
                mDialog.dismissDialog();
                showNoDataMessage(mListAssignees,txtNodata);
                Log.e("Routing information", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Each routing's display name is looked up from its recipient uid in the user list. The input
     * objects are modified in place and also collected into a new list. A null or empty input
     * yields an empty list.
     */
    public ArrayList<IssueRoutingObject> getUpdatedListWithDisplayName(ArrayList<IssueRoutingObject> _listAssignee, ArrayList<UserInfo> userInfoList) {
        ArrayList<IssueRoutingObject> mList = new ArrayList<>();
            if (_listAssignee != null && _listAssignee.size() > 0) {
                for (IssueRoutingObject model : _listAssignee) {
                    model.setDisplay_name(UtilityFunctions.getUserName(model.getRecipient_uid(), userInfoList));
                    mList.add(model);
                }
            }
        return mList;
    }
}
