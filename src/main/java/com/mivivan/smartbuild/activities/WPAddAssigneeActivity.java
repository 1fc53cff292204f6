/*
 * Shows the project users who are not yet assignees of a work package, lets the user filter them
 * by display name and tick some, and sends one batch request that makes them assignees. Intent
 * extras supply the existing routings, the project users, the package's self link, its status uid
 * and its name. onCreate keeps the assignee routings and trims the user list before handing it to
 * WPAddassigneeAdapter. Tapping Add reads the adapter's selection, turns it into routing objects
 * and builds a JSON batch that updates reviewer routings, posts new ones and, for an open package,
 * switches the status to the Assigned uid. A 207 reply marks the activity as having added someone,
 * so leaving it returns RESULT_OK.
 */
package com.mivivan.smartbuild.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.NewWorkPackageOverViewFragment;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackageStatus;
import com.mivivan.smartbuild.recycler.WPAddassigneeAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick project users and add them as assignees of a work package.
 */
public class WPAddAssigneeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created only when userList has entries; the search watcher and addAssignee both read from
     * it.
     */
    WPAddassigneeAdapter mAdapter;
    private RecyclerView recyclerView;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private TextView tvToolbarWPname;
    EditText mSearchView;
    TextView noDataLabel;
    LinearLayout bottomLayout;
    /**
     * Only the routings from the "routings" extra whose assignee flag is true; used to hide users
     * who are already assigned.
     */
    private ArrayList<AssigneeRoutingObjects> mListAssignees;
    /**
     * Project users from the intent after getRemainingAssignee trims them; searching filters
     * clones of it, so this list stays whole.
     */
    ArrayList<UserInfo> userList;
    ArrayList<UserInfo> mListSelectedAssignee;
    /**
     * Self link of the work package, used as the path prefix of every batch entry; stays "" when
     * the extra is absent.
     */
    String workPackageSelf = "";
    /**
     * Status uid of the package, compared against the "open" option to decide whether the batch
     * also sets the status.
     */
    String workPackageStatus = "";
    ArrayList<WorkPackageStatus> mListStatus;
    TextView btnAdd, btnCancel;
    /**
     * Progress dialog shown while the batch request runs and dismissed in both callbacks.
     */
    Dialog mDialog = null;
    /**
     * Set on a 207 reply; onBackPressed reads it to return RESULT_OK.
     */
    boolean issAdded = false;

    public String searchQuery = "";
    /**
     * The full routing list from the intent, reviewers included; the request builder looks here to
     * choose PUT or POST per user.
     */
    private ArrayList<AssigneeRoutingObjects> routings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_assignee);

        appBarLayout = this.findViewById(R.id.appbar_assignee);
        toolbar = this.findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);


        tvToolbarTitle = this.findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.add_assignee));
        View toolbarClose = this.findViewById(R.id.btn_toolbar_close);
        toolbarClose.setOnClickListener(this);


        recyclerView = this.findViewById(R.id.recycler_assignee_list);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        noDataLabel = this.findViewById(R.id.noData_label);
        bottomLayout = this.findViewById(R.id.bottom_layout);
        btnAdd = this.findViewById(R.id.add);
        btnCancel = this.findViewById(R.id.cancel);
        btnAdd.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Built without a title and not cancelable, so the user cannot dismiss it while the
        // request is pending.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);



        tvToolbarWPname = this.findViewById(R.id.wp_name);

        mSearchView = this.findViewById(R.id.search_view);

        if (mListStatus == null) {
            mListStatus = new ArrayList<>();
        } else {
            mListStatus.clear();
        }
        // Status options are parsed from the shared metadata string each time the activity is
        // created.
        mListStatus = populateWorkpackageStatus();
        mListSelectedAssignee = new ArrayList<>();
        if (getIntent().hasExtra("routings")) {
            // When this extra is missing, routings stays null and getAssigneeList returns an empty
            // list.
            routings = (ArrayList<AssigneeRoutingObjects>) getIntent().getSerializableExtra("routings");
        }

        if (getIntent().hasExtra("project_users")) {
            userList = (ArrayList<UserInfo>) getIntent().getSerializableExtra("project_users");
        }

        if (getIntent().hasExtra("self_link")) {
            workPackageSelf = getIntent().getStringExtra("self_link");
        }

        if (getIntent().hasExtra("status_uid")) {
            workPackageStatus = getIntent().getStringExtra("status_uid");
        }

        mListAssignees = getAssigneeList(routings);

        if (getIntent().hasExtra("workpackage_name")) {
            // A null or empty name leaves the subtitle blank.
            if (getIntent().getStringExtra("workpackage_name") != null
                    && !getIntent().getStringExtra("workpackage_name").equalsIgnoreCase("")) {
                tvToolbarWPname.setText(getIntent().getStringExtra("workpackage_name"));
            } else {
                tvToolbarWPname.setText("");
            }

        }


        // Hide users who are already assignees
        if (mListAssignees != null && userList != null && userList.size() > 0) {
            // Example: users [A, B, C] with an assignee routing for B leaves [A, C] to show.
            userList = getRemainingAssignee(userList);
        }


        if (userList != null && userList.size() > 0) {
            mAdapter = new WPAddassigneeAdapter(this, userList, mListSelectedAssignee);
            recyclerView.setAdapter(mAdapter);
        } else {
            // With no users left there is no adapter; the empty label shows and the bottom bar is
            // hidden.
            noDataLabel.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }


        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change trims the query and filters a clone of userList, so both narrowing
                // and widening the search start from the full list.
                searchQuery = mSearchView.getText().toString().trim();
                if (userList == null || userList.isEmpty()) return;
                ArrayList<UserInfo> filteredList = filter(((ArrayList<UserInfo>) userList.clone()), searchQuery);
                mAdapter.setData(filteredList);
                mAdapter.notifyDataSetChanged();
                // An empty result shows the label and hides the bottom bar; any match restores
                // them.
                if (filteredList.size() == 0) {
                    noDataLabel.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    noDataLabel.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                recyclerView.scrollToPosition(0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Case-insensitive substring match on the display name; an empty query keeps everyone, since
     * contains("") is true. Example: "ann" matches "Joanna Smith".
     */
    public ArrayList<UserInfo> filter(ArrayList<UserInfo> list, String query) {
        query = query.toLowerCase();
        ArrayList<UserInfo> filteredList = new ArrayList<>();
        for (UserInfo user : list) {
            String name = UtilityFunctions.getDisplayName(user);
            if (name.toLowerCase().contains(query)) {
                filteredList.add(user);
            }
        }
        return filteredList;
    }


    /**
     * Removes, in place, users whose uid equals the recipient uid of an assignee routing, then
     * returns the same list object.
     */
    public ArrayList<UserInfo> getRemainingAssignee(ArrayList<UserInfo> userList) {

        for (int j = 0; j < mListAssignees.size(); j++) {
            AssigneeRoutingObjects iterat_routing = mListAssignees.get(j);
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getUid().equals(iterat_routing.getRecipient_uid())) {
                    userList.remove(i);
                }
            }
        }
        return userList;
    }

    @Override
    public void onClick(View v) {

        // Close goes through onBackPressed so the result can be set; Cancel finishes without
        // setting any result.
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.add:
                addAssignee();
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }


    /**
     * Reads statuses from the metadata JSON: it finds the classification class with id
     * "WorkPackage", looks up its property set, and reads that set's status options. It returns an
     * empty list when the metadata is null or lacks that class, set or status.
     */
    public ArrayList<WorkPackageStatus> populateWorkpackageStatus() {
        ArrayList<WorkPackageStatus> mListStatus;
        mListStatus = new ArrayList<>();
        String metaDataStr = AppConstants.workpackageMeta;
        if (metaDataStr != null) {
            Gson gson = new Gson();
            JsonObject mMetadataInfo = gson.fromJson(metaDataStr, JsonElement.class).getAsJsonObject();
            JsonObject mClassificationTree = (JsonObject) mMetadataInfo.get("classification_tree");
            if (mClassificationTree.has("children") && mClassificationTree.get("children").getAsJsonArray().size() > 0) {
                JsonArray jsonArrayOfClasses = mClassificationTree.get("children").getAsJsonArray();
                for (int i = 0; i < jsonArrayOfClasses.size(); i++) {
                    JsonObject classType = (JsonObject) jsonArrayOfClasses.get(i);
                    if (classType.get("id").getAsString().equals("WorkPackage")) {
                        String property_sets_key = classType.get("property_set").getAsString();
                        JsonObject property_sets = mMetadataInfo.getAsJsonObject("property_sets");
                        if (property_sets.has(property_sets_key)) {
                            JsonObject cur_obj = property_sets.getAsJsonObject(property_sets_key);
                            if (cur_obj.has("status")) {
                                JsonObject sub_obj = cur_obj.getAsJsonObject("status");
                                JsonArray options = sub_obj.getAsJsonArray("options");
                                for (int j = 0; j < options.size(); j++) {
                                    // Each option object is mapped by Gson onto a
                                    // WorkPackageStatus.
                                    WorkPackageStatus mWorkPackageStatus = gson.fromJson(options.get(j).getAsJsonObject(), WorkPackageStatus.class);
                                    mListStatus.add(mWorkPackageStatus);
                                }
                            }
                        }
                    }
                }
            }
        }
        return mListStatus;
    }


    @Override
    public void onBackPressed() {

        // After a successful add, the caller receives RESULT_OK with "assignee_add" set to
        // "added".
        if (issAdded) {
            Intent intent = new Intent();
            intent.putExtra("assignee_add", "added");
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Keeps routings whose assignee Boolean is true; a null flag counts as false, and null or
     * empty input yields an empty list.
     */
    private ArrayList<AssigneeRoutingObjects> getAssigneeList(ArrayList<AssigneeRoutingObjects> temp_list) {
        ArrayList<AssigneeRoutingObjects> mList = new ArrayList<>();
        if (temp_list != null && temp_list.size() > 0) {
            for (AssigneeRoutingObjects routng : temp_list) {
                if (routng.getAssignee() != null && routng.getAssignee()) {
                    mList.add(routng);
                }
            }

        }
        return mList;
    }

    public void addAssignee() {
        // The selection comes from the adapter; when it is empty nothing is sent and the dialog is
        // not shown.
        mListSelectedAssignee = mAdapter.getSelectedUsers();

        if (mListSelectedAssignee != null && mListSelectedAssignee.size() > 0) {
            mDialog.show();
            upDateAssigneeToServer(convertUserToRouting(mListSelectedAssignee));
        }

    }

    /**
     * Each selected user becomes a routing for that recipient with assignee and notifications on
     * and responded and viewed off.
     */
    public ArrayList<AssigneeRoutingObjects> convertUserToRouting(ArrayList<UserInfo> userObject) {
        ArrayList<AssigneeRoutingObjects> mRoutingObject = new ArrayList<>();
        for (UserInfo mUser : userObject) {
            AssigneeRoutingObjects mRouting = new AssigneeRoutingObjects();
            mRouting.setRecipient_uid(mUser.getUid());
            mRouting.setAssignee(true);
            mRouting.setNotifications(true);
            mRouting.setAssignee_responded(false);
            mRouting.setAssignee_viewed(false);
            mRoutingObject.add(mRouting);
        }
        return mRoutingObject;
    }

    /**
     * Returns the users whose selected flag is true; null or empty input gives an empty list.
     */
    public ArrayList<UserInfo> getSelectedUsers(ArrayList<UserInfo> mSelectedObject) {
        ArrayList<UserInfo> user = new ArrayList<>();

        if (mSelectedObject != null && mSelectedObject.size() > 0) {

            for (UserInfo userinfo : mSelectedObject) {
                if (userinfo.getSelected()) {
                    user.add(userinfo);
                }
            }
        }
        return user;
    }

    /**
     * True when some routing for this recipient, matched case-insensitively, has its reviewer flag
     * set.
     */
    public boolean userIsProgressApprover(ArrayList<AssigneeRoutingObjects> routings, String recipient_uid) {

        if (routings != null && routings.size() > 0) {
            for (AssigneeRoutingObjects routing : routings) {
                if (routing.getReviewer() != null && routing.getReviewer() && routing.getRecipient_uid().equalsIgnoreCase(recipient_uid)) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Uid of the first routing whose recipient matches case-insensitively, or "" when none does.
     */
    public String getRoutingUid(ArrayList<AssigneeRoutingObjects> routings, String recipient_uid) {

        if (routings != null && routings.size() > 0) {
            for (AssigneeRoutingObjects routing : routings) {
                if (routing.getRecipient_uid().equalsIgnoreCase(recipient_uid)) {
                    return routing.getUid();
                }


            }
        }
        return "";
    }

    // Builds the batch request: existing reviewers' routings are updated, other users get new routings,
    // and an open work package is moved to the "Assigned" status.
    private JsonArray getAssignedUserRequestObject(String url,
                                                   ArrayList<AssigneeRoutingObjects> routings) {
        String memberJson = null;
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        for (AssigneeRoutingObjects add_routing : routings) {
            // A user who already reviews gets a PUT to the existing routing; everyone else gets a
            // POST to the routings collection. Example: link "/wp/1" and routing uid "r9" give
            // path "/wp/1/routings/r9". Quotes are stripped from the link before it is spliced in.
            if (userIsProgressApprover(this.routings, add_routing.getRecipient_uid())) {
                String temp_routing_uid = getRoutingUid(this.routings, add_routing.getRecipient_uid());
                memberJson = "{\"path\":\"" + url.replaceAll("\"", "") + "/routings/" + temp_routing_uid + "\",\"method\":\"PUT\",\"body\":" + new Gson().toJson(add_routing).toString() + "}";
            } else {
                memberJson = "{\"path\":\"" + url.replaceAll("\"", "") + "/routings\",\"method\":\"POST\",\"body\":" + new Gson().toJson(add_routing).toString() + "}";
            }

            // Adds a comma before each entry after the first; the indexOf test is always true, so
            // only the "[" check decides.
            if (!builder.toString().equals("[") && routings.indexOf(add_routing) < routings.size()) {
                builder.append(",");
            }
            builder.append(memberJson);
        }

        // For an open package, an extra PUT on the package itself sets its status to the Assigned
        // uid.
        if (isOpenStatus(workPackageStatus, mListStatus)) {

            builder.append(",{\"path\":\"" + url.replaceAll("\"", "") + "\",\"method\":\"PUT\",\"body\":{\"status\": \"" + getAssignedUid() + "\"}}");

        }

        builder.append("]");
        // The assembled text is parsed into the JsonArray sent as the request body.
        JsonArray json = (JsonArray) new JsonParser().parse(builder.toString());

        return json;
    }

    /**
     * Uid of the status whose id is "Assigned", ignoring case, or "" when the list has none.
     */
    public String getAssignedUid() {
        for (WorkPackageStatus mStatus : mListStatus) {
            if (mStatus.getId().equalsIgnoreCase("Assigned")) {
                return mStatus.getUid();

            }
        }
        return "";
    }

    /**
     * Compares the uid with the first status whose id is "open"; it returns false for a null uid,
     * an empty list, or no such status.
     */
    private boolean isOpenStatus(String uid, ArrayList<WorkPackageStatus> statusList) {

        if (uid != null && statusList != null && statusList.size() > 0) {

            for (WorkPackageStatus mStatus : statusList) {
                if (mStatus.getId().equalsIgnoreCase("open")) {
                    return uid.equalsIgnoreCase(mStatus.getUid());
                }
            }


        }
        return false;
    }


    void upDateAssigneeToServer(ArrayList<AssigneeRoutingObjects> routings) {

        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        // Sends the batch with the stored user id and the active role id.
        Call<JsonArray> call = service.callBatch(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId,
                getAssignedUserRequestObject(workPackageSelf, routings));
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                int statusCode = response.code();
                // The dialog is closed for any reply; only 207 is treated as success, and other
                // codes leave the screen open with no message.
                mDialog.dismiss();
                if (statusCode == 207) {
                    issAdded = true;
                    // The fragment's handler gets an empty message only when the batch also
                    // changed the status, that is, when the package was open.
                    if (isOpenStatus(workPackageStatus, mListStatus)) {

                        Handler updatetHandler = NewWorkPackageOverViewFragment.updatetHandler;
                        if (updatetHandler != null) {
                            updatetHandler.obtainMessage().sendToTarget();
                        }

                    }
                    // Leaves through onBackPressed so that the RESULT_OK set from issAdded reaches
                    // the caller.
                    onBackPressed();

                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismiss();
                // A snackbar appears only when the network is unavailable; other failures just
                // close the dialog.
                if (!UtilityFunctions.isNetworkAvailable(WPAddAssigneeActivity.this)) {
                    UtilityFunctions.showNetworkErrorSnackBar(WPAddAssigneeActivity.this, btnAdd.getRootView());

                }

            }
        });
    }
}
