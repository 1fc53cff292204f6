/*
 * Lets the user pick one issue owner from the project's users and returns the chosen uid to the
 * launching activity. A caller starts it through the static helper with the current owner uid.
 * onCreate loads the users asynchronously into usersList, which the adapter shows and the search
 * box filters by name. selected_uid is the shared state: it seeds the adapter, is replaced through
 * set_selected_id, decides which filtered row is marked selected, and is sent back as
 * "selected_owner" only after Done is pressed with a non-empty value.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.IssueOwnerData;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.AddIssueOwnerAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddIssueOwnerActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private TextView tvToolbarTitle;
    private ProgressBar progressBar;
    AddIssueOwnerAdapter mAdapter;
    /**
     * Full, unfiltered user list from the server; search results are built from a copy of it, so
     * clearing the query brings every row back.
     */
    private ArrayList<IssueOwnerData> usersList;
    EditText customSearch;
    TextView noDataLabel;
    /**
     * Set only by the Done button; onBackPressed reads it to decide whether to attach RESULT_OK,
     * so the close button and system back leave it false and return no owner.
     */
    private boolean pressDone = false;
    /**
     * Uid of the chosen owner, read from the launch intent and replaced by set_selected_id; an
     * empty string means nothing is chosen and blocks Done.
     */
    String selected_uid;
    /**
     * Trimmed text of the search box, refreshed on every keystroke.
     */
    public String searchQuery = "";


    /**
     * Launches the picker for a result under the caller's request code; the routings list goes in
     * a serializable bundle under "routings" and the current owner uid under "selected_id", which
     * onCreate reads back.
     */
    public static void startActivityForResult(AppCompatActivity requestingActivity, ArrayList<IssueAssignee> routingsList,
                                              String selected_id, ArrayList<UserInfo> usersList,
                                              int REQUEST_CODE_ADD_ISSUE_OWNER) {
        Intent issue = new Intent(requestingActivity, AddIssueOwnerActivity.class);
        ArrayList<IssueAssignee> assigneeList = routingsList;
        Bundle bundle = new Bundle();
        bundle.putSerializable("routings", assigneeList);
        issue.putExtra("selected_id", selected_id);
        issue.putExtras(bundle);
        requestingActivity.startActivityForResult(issue, REQUEST_CODE_ADD_ISSUE_OWNER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_issue_owner);
        appBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        findViewById(R.id.action_done).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_assignee_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);
        customSearch = findViewById(R.id.search_view);
        noDataLabel = findViewById(R.id.noData_label);
        // The uid chosen before this screen opened; it is handed to the adapter and compared
        // case-insensitively with row uids during filtering.
        selected_uid = getIntent().getStringExtra("selected_id");
        tvToolbarTitle.setText(getString(R.string.owner));
        // Whichever branch runs, this list object is handed to the adapter below and later
        // refilled in place by the network callback.
        if (usersList != null) {
            usersList.clear();
        } else {
            usersList = new ArrayList<>();
        }

        // The spinner stays visible until the callback of getUsersOfProject hides it on success or
        // failure.
        progressBar.setVisibility(View.VISIBLE);


        mAdapter = new AddIssueOwnerAdapter(AddIssueOwnerActivity.this, usersList,selected_uid);
        recyclerView.setAdapter(mAdapter);
        // The request is asynchronous, so the list is still empty when the search listener below
        // is attached.
        getUsersOfProject();


        customSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the whole list; an empty query matches every user
                // because any string contains the empty string.
                searchQuery = customSearch.getText().toString().trim();
                // Before the users have loaded, typing changes nothing, so the current rows and
                // label stay as they are.
                if (usersList != null && !usersList.isEmpty()) {
                    // ArrayList.clone is a shallow copy: filter builds a new list, but the
                    // IssueOwnerData objects are shared, so selection flags set while filtering
                    // also change the rows in usersList.
                    ArrayList<IssueOwnerData> filteredList = filter((ArrayList<IssueOwnerData>) usersList.clone(), searchQuery);
                    mAdapter.setData(filteredList);
                    mAdapter.notifyDataSetChanged();
                    // An empty result shows the no-data label; otherwise the label is hidden and
                    // the list jumps back to the top so the first match is in view.
                    if (filteredList.size() == 0)
                        noDataLabel.setVisibility(View.VISIBLE);
                    else {
                        noDataLabel.setVisibility(View.GONE);
                        recyclerView.scrollToPosition(0);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Marks only the rows whose uid equals selected_uid ignoring case and clears the flag on every
     * other row, changing the objects in place; with selected_uid "AB12", a row with uid "ab12" is
     * selected. A null or empty input yields a new empty list rather than null.
     */
    public ArrayList<IssueOwnerData> getLastCheckedList(ArrayList<IssueOwnerData> filteredList, String selected_uid) {
        if (filteredList != null && filteredList.size() > 0) {
            for (IssueOwnerData data : filteredList) {
                if (data.getUid().equalsIgnoreCase(selected_uid)) {
                    data.setSelected(true);
                } else {
                    data.setSelected(false);
                }
            }
            return filteredList;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Case-insensitive substring match on the name built by UtilityFunctions.getIssueOwnerName;
     * the query "Ann" becomes "ann" and keeps a user named "Joanne Smith". Matches keep their
     * original order, and when an owner is chosen the result goes through getLastCheckedList so
     * the chosen row stays marked after filtering. Null or empty input returns an empty list.
     */
    public ArrayList<IssueOwnerData> filter(ArrayList<IssueOwnerData> models, String query) {
        query = query.toLowerCase();
        ArrayList<IssueOwnerData> filteredModelList = new ArrayList<>();
        if (models != null && models.size() > 0) {
            for (IssueOwnerData model : models) {
                final String text = UtilityFunctions.getIssueOwnerName(model).toLowerCase();
                if (text.contains(query)) {
                    filteredModelList.add(model);
                }
            }
            if (!selected_uid.equalsIgnoreCase("")) {
                filteredModelList = getLastCheckedList(filteredModelList, selected_uid);
            }
        }

        return filteredModelList;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.action_done:
                // Done requires a chosen owner; with an empty uid only a toast is shown and the
                // screen stays open.
                if (selected_uid.equalsIgnoreCase("")) {
                    Toast.makeText(this, "Please select Issue owner", Toast.LENGTH_LONG).show();
                } else {
                    // The flag has to be set before onBackPressed runs, because that method is
                    // what attaches the result.
                    pressDone = true;
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without Done no result is set, which Android delivers to the caller as RESULT_CANCELED.
        if (pressDone) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            data.putExtra("BUNDLE", bundle);
            data.putExtra("selected_owner", selected_uid);
            setResult(RESULT_OK, data);
        }
        // Finishing comes after setResult, so the result travels with the closing activity.
        super.onBackPressed();
    }

    /**
     * Fetches the users of the active project for the active role; the relations string limits
     * each user's roles to those tied to AppConstants.projectId.
     */
    void getUsersOfProject() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final String relations = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";
        Call<List<JsonObject>> call1 = apiService.getUsersOfProjectWithRoles(AppConstants.projectId, AppConstants.activeRoleId, UserPreference.getInstance(this).getUserId(), relations);
        call1.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // The list is refilled in place when it already exists, so anything holding the
                // list object from onCreate sees the new contents.
                if (response.body() != null) {
                    if (usersList == null)
                        usersList = new ArrayList<>();
                    else
                        usersList.clear();

                    for (JsonObject userObject : response.body()) {
                        // Each element carries the user under "object" and the roles under
                        // relations.roles.objects; only the first role's name is kept, so a user
                        // with several roles shows just one.
                        JsonObject object = userObject.get("object").getAsJsonObject();
                        Gson gson = new Gson();
                        IssueOwnerData data = gson.fromJson(object, IssueOwnerData.class);

                        JsonArray jsonArray = userObject.getAsJsonObject("relations")
                                .getAsJsonObject("roles").getAsJsonArray("objects");
                        String roleName = jsonArray.get(0).getAsJsonObject().getAsJsonObject("object").get("name").getAsString();
                        data.setUserRoleName(roleName);
                        // Selection flags start false here; the pass through getLastCheckedList
                        // inside filter is what sets them from selected_uid.
                        data.setSelected(false);
                        usersList.add(data);
                    }
                }

                // An empty response leaves the adapter untouched; the progress bar is hidden
                // either way, but the no-data label is shown only on failure.
                if (usersList.size() > 0) {
                    mAdapter.setDataSet(usersList);
                    mAdapter.notifyDataSetChanged();
                }
                progressBar.setVisibility(View.GONE);

            }


            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Replaces the chosen uid; onClick checks it, onBackPressed returns it, and later searches
     * mark this uid's row.
     */
    public void set_selected_id(String uid) {
        selected_uid = uid;
    }
}
