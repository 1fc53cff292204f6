/*
 * Lets the user pick assignees either for a work package (with its existing routing recipients) or
 * for an issue, from the users of the current project. A caller starts it through one of the two
 * startActivityForResult helpers; onCreate picks the mode from the intent extras, builds the
 * adapter and loads the project users from the server. Tapping done either returns the adapter's
 * selection to the caller through onBackPressed, or, for a saved issue, posts each assignee
 * routing and finishes once the call for the last list entry answers. The static isNameChanged
 * flag, set by the adapter through updateAssignee, decides which of these paths runs.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.AssigneeListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssigneeActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Mode markers stored in assigneeAssignTo; onCreate, the user callback and onClick compare
     * against them to branch between work package and issue handling.
     */
    public static String ASSIGNED_TO_ISSUE = "assignedToIssue";
    public static String ASSIGNED_TO_WORKPACKAGE = "assignedToWorkPackage";
    private String title;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView tvToolbarTitle, allowResponse;
    private AbstractList<UserInfo> usersList;
    private AssigneeListAdapter assigneeListAdapter;
    private AppBarLayout appBarLayout;
    ImageButton buttonClearAssignee;
    public WorkPackage workPackage;
    UserInfo assignedUser;
    ArrayList<IssueAssignee> changedIssueAssignees;
    boolean isEditable;
    Call<JsonObject> call;
    TextView assigneeName;
    /**
     * Static, so it outlives a single instance; onCreate resets it only on a fresh start, and it
     * keeps its value when the activity is recreated from saved state.
     */
    public static boolean isNameChanged;
    private ArrayList<AssigneeRoutingObjects> mListRoutingObjects;
    boolean isAssigned = false;
    HashSet<IssueAssignee> hashSet;

    ArrayList<AssigneeRoutingObjects> selected_assignee;
    private String assigneeAssignTo;
    private ArrayList<AssigneeRoutingObjects> routings;
    private Issue issue;
    private ArrayList<IssueAssignee> issueAssignees;

    /**
     * Work package mode: the routings list travels in a separate bundle under "routings", and
     * onCreate attaches it to the work package.
     */
    public static void startActivityForResult(final AppCompatActivity activity, ArrayList<AssigneeRoutingObjects> assigneeRoutingObjects, WorkPackage workPackage, int requestCode) {
        Intent intent = new Intent(activity, AssigneeActivity.class);
        intent.putExtra("workPackage", (Serializable) workPackage);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routings", assigneeRoutingObjects);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Issue mode: the assignee list is optional, and onCreate replaces a missing one with an empty
     * list.
     */
    public static void startActivityForResult(final AppCompatActivity activity, Issue context, ArrayList<IssueAssignee> issueAssignees, int requestCode) {
        Intent intent = new Intent(activity, AssigneeActivity.class);
        intent.putExtra("issue", context);
        if (issueAssignees != null) {
            intent.putExtra("assigneeResponses", issueAssignees);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset only on a fresh start so a selection made before a configuration change is kept.
        if (savedInstanceState == null) isNameChanged = false;


        // If both extras are present the issue block below overwrites the mode, so issue mode
        // wins. One of the two extras must be present, because assigneeAssignTo is dereferenced
        // further down.
        if (getIntent().hasExtra("workPackage")) {
            workPackage = getIntent().getParcelableExtra("workPackage");
            assigneeAssignTo = ASSIGNED_TO_WORKPACKAGE;
            if (getIntent().hasExtra("routings")) {
                routings = (ArrayList<AssigneeRoutingObjects>) getIntent().getSerializableExtra("routings");
            }
            // Runs even when no "routings" extra was sent, in which case the work package gets
            // null routing objects.
            workPackage.setRoutingObjects(routings);
        }
        if (getIntent().hasExtra("issue")) {
            issue = (Issue) getIntent().getSerializableExtra("issue");
            assigneeAssignTo = ASSIGNED_TO_ISSUE;
        }

        if (getIntent().hasExtra("assigneeResponses")) {
            issueAssignees = getIntent().getParcelableArrayListExtra("assigneeResponses");
        }
        if (issueAssignees == null && assigneeAssignTo.equals(ASSIGNED_TO_ISSUE)) {
            issueAssignees = new ArrayList<>();
        }
        setContentView(R.layout.activity_assignee);

        appBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        allowResponse = findViewById(R.id.lbl_allow_response);
        allowResponse.setVisibility(View.GONE);
        mListRoutingObjects = new ArrayList<>();
        if (assigneeAssignTo.equals(ASSIGNED_TO_WORKPACKAGE)) {
            tvToolbarTitle.setText(workPackage.getName());
            findViewById(R.id.issue_assign_header).setVisibility(View.GONE);
            findViewById(R.id.workPackage_assign_header).setVisibility(View.GONE);
            buttonClearAssignee = findViewById(R.id.btn_clear_assignee);

            buttonClearAssignee.setOnClickListener(this);

            assigneeName = findViewById(R.id.assignee_name);
            assigneeName.setText(workPackage.getAssigneeName());
        } else {
            tvToolbarTitle.setText(getResources().getString(R.string.pager_title_assignee));
            findViewById(R.id.issue_assign_header).setVisibility(View.VISIBLE);
            findViewById(R.id.workPackage_assign_header).setVisibility(View.GONE);
        }
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        findViewById(R.id.action_done).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_assignee_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);
        // isEditable stays false in work package mode and follows the issue's closed state
        // otherwise, so a closed issue opens read-only.
        if (issue != null)
            isEditable = !issue.isClosed();

        // The adapter starts empty and is filled when getUsersOfProject's callback delivers the
        // users.
        assigneeListAdapter = new AssigneeListAdapter(this, new ArrayList<UserInfo>(), issueAssignees, assigneeAssignTo, isEditable);
        recyclerView.setAdapter(assigneeListAdapter);
        getUsersOfProject();
    }

    void getUsersOfProject() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Relation filter limiting the returned users to those holding roles in the active
        // project.
        String filter = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";
        apiService.getUsersOfProjectWithRoles(AppConstants.projectId, AppConstants.activeRoleId, UserPreference.getInstance(this).getUserId(), filter).enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    // The list is reused across reloads: created on the first response and cleared
                    // on later ones.
                    if (usersList == null) {
                        usersList = new ArrayList<>();
                    } else {
                        usersList.clear();
                    }
                    for (JsonObject jsonObject : response.body()) {
                        UserInfo userInfo = new Gson().fromJson(jsonObject.get("object"), UserInfo.class);
                        // The role name is taken from the first role entry of each user's
                        // relations; a user with no role object here would make get(0) throw.
                        userInfo.setUserRoleName(jsonObject.getAsJsonObject("relations").getAsJsonObject("roles").getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("object").get("name").getAsString());
                        usersList.add(userInfo);
                    }
                    // In work package mode, users who are already routing recipients are dropped,
                    // so the list only offers people not yet on the routing. For example, with
                    // users A, B, C and a routing to B, only A and C are shown.
                    if (assigneeAssignTo.equals(ASSIGNED_TO_WORKPACKAGE)) {
                        if (workPackage.getRoutingObjects() != null && !workPackage.getRoutingObjects().isEmpty()) {
                            mListRoutingObjects = workPackage.getRoutingObjects();
                            // Leave out users that are already recipients of the work package routing
                            for (int i = 0; i < mListRoutingObjects.size(); i++) {
                                AssigneeRoutingObjects userInfo = mListRoutingObjects.get(i);

                                for (int j = 0; j < usersList.size(); j++) {

                                    if (usersList.get(j).getUid().equals(userInfo.getRecipient_uid())) {
                                        usersList.remove(j);
                                    }
                                }
                            }
                        }

                    }


                    // The cast holds because usersList is only ever assigned an ArrayList above.
                    assigneeListAdapter.setData((ArrayList<UserInfo>) usersList);
                    assigneeListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // On failure the list stays empty and only a log line is written; the user sees no
                // message.
                Log.e("retro fail", t.toString());
            }
        });
    }

    /**
     * Called by the adapter when a selection changes; the user argument is not stored, and only
     * the flag matters for onClick and onBackPressed.
     */
    public void updateAssignee(UserInfo user) {
        isNameChanged = true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_done) {
            // In work package mode done always returns the selection, whether or not anything
            // changed.
            if (assigneeAssignTo.equals(ASSIGNED_TO_WORKPACKAGE)) {
                isNameChanged = true;
            }
            if (isNameChanged) {
                // The adapter's selection is kept in a field because onBackPressed puts it into
                // the result intent.
                selected_assignee = assigneeListAdapter.getAssigedWorkPackageList();
                onBackPressed();
            } else {
                // Marks that done was pressed in issue mode, which onBackPressed checks before
                // returning the assignee list.
                isAssigned = true;

                // Disabling the button keeps a second tap from posting the same routings again
                // while the calls are pending.
                v.setEnabled(false);
                v.setClickable(false);
                // An issue without a uid is not saved on the server yet, so the assignees are
                // handed back to the caller instead of being posted.
                if (issue == null || issue.getUid() == null || issue.getUid().isEmpty()) {
                    onBackPressed();

                } else {
                    // The HashSet drops entries that are equal under IssueAssignee's equality, and
                    // copying it back into a list makes the order follow the set, not the adapter.
                    hashSet = new HashSet<>(assigneeListAdapter.getIssueAssignees());
                    changedIssueAssignees = new ArrayList<>(hashSet);

                    for (final IssueAssignee item : changedIssueAssignees) {
                        progressBar.setVisibility(View.VISIBLE);
                        // These response fields are set to null before serialising; the default
                        // Gson used in postAssigneeList leaves null fields out of the request
                        // body.
                        item.setPermissionToRespond(null);
                        item.setAssigneeResponded(null);
                        item.setIsAnswer(null);
                        // The recipient whose uid matches the issue's owner (case-insensitive) is
                        // flagged as owner before posting.
                        if (item.getRecipientUid().equalsIgnoreCase(issue.getOwnedByUser())) {
                            item.setOwner(true);
                        }
                        // One request per assignee, all sent at once; postAssigneeList's callbacks
                        // decide when the screen closes.
                        postAssigneeList(item, issue.getSelf());
                    }
                }
            }

        } else if (id == R.id.btn_clear_assignee) {
            Toast.makeText(this, "Please click following assignee names to Reassign", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.btn_toolbar_close) {
            onBackPressed();

        }
    }

    @Override
    public void onBackPressed() {
        // The caller reads the result from the "BUNDLE" extra under "result"; in issue mode that
        // entry is null unless the adapter changed the selection.
        if (isNameChanged) {
            Intent returnIntent = new Intent();
            Bundle bnd = new Bundle();
            bnd.putSerializable("result", selected_assignee);
            returnIntent.putExtra("BUNDLE", bnd);
            setResult(RESULT_OK, returnIntent);
        } else if (isAssigned && (issue.getUid() == null || issue.getUid().isEmpty())) {
            Intent returnIntent = new Intent();
            HashSet<IssueAssignee> hashSet = new HashSet<>(assigneeListAdapter.getIssueAssignees());
            ArrayList<IssueAssignee> changedIssueAssignees = new ArrayList<>(hashSet);
            returnIntent.putExtra("issueAssignees", changedIssueAssignees);
            setResult(RESULT_OK, returnIntent);
        }
        super.onBackPressed();
    }

    /**
     * Creates a routing when the assignee has no uid or self path, and otherwise updates it at its
     * own path. assigneeUrl is the issue's self link, with any double quotes stripped before use.
     */
    public void postAssigneeList(IssueAssignee item, String assigneeUrl) {

        progressBar.setVisibility(View.VISIBLE);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // The assignee is serialised to a JsonObject so it can be sent as the request body.
        JsonObject jsonAssignee = (JsonObject) parser.parse(gson.toJson(item));
        if (item.getUid() == null || item.getUid().isEmpty() || item.getSelfPath() == null) {
            call = apiService.postRoutingToObject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, assigneeUrl.replaceAll("\"", ""), jsonAssignee);
        } else {
            call = apiService.updateRoutingToObject(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, item.getSelfPath().replaceAll("\"", ""), jsonAssignee);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                response.body();
                progressBar.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    // The screen only reacts to the response for the item that sits last in
                    // changedIssueAssignees. That is not necessarily the last response to arrive,
                    // because all calls run in parallel.
                    if (changedIssueAssignees.contains(item) && changedIssueAssignees.indexOf(item) == changedIssueAssignees.size() - 1) {
                        // A failed request for the last item closes the screen without a success
                        // message; failures for other items are ignored.
                        onBackPressed();
                    }
                    return;
                }
                if (changedIssueAssignees.contains(item) && changedIssueAssignees.indexOf(item) == changedIssueAssignees.size() - 1) {
                    UtilityFunctions.showSuccessSnackBar(AssigneeActivity.this, appBarLayout, getResources().getString(R.string.assigned_success_msg));

                    // The 2000 ms delay keeps the success snackbar visible before the activity
                    // finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);

                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure on the last item closes the screen just as a non-success
                // response does.
                Log.e("Routing information", String.valueOf(t.getMessage()));
                progressBar.setVisibility(View.GONE);
                if (changedIssueAssignees.contains(item) && changedIssueAssignees.indexOf(item) == changedIssueAssignees.size() - 1) {
                    onBackPressed();
                }

            }
        });
    }

    /**
     * Sends the work package's assignee uid and name to its self link, with double quotes
     * stripped, through the work-step progress endpoint.
     */
    void upDateWorkPackageAssigneeToServer(WorkPackage workPackage) {

        if (progressBar.getVisibility() != View.VISIBLE)
            progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("assignee_uid", workPackage.getAssigneeUid());
        jsonObject.addProperty("assignee_name", workPackage.getAssigneeName());
        apiService.setProgressOfWorkStep(workPackage.getSelf().replaceAll("\"", ""), AppConstants.activeRoleId, jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                // The success snackbar needs a response body, so an error response only hides the
                // progress bar.
                if (response.body() != null) {
                    UtilityFunctions.showSuccessSnackBar(AssigneeActivity.this, appBarLayout, AssigneeActivity.this.getResources().getString(R.string.prompt_progress_update));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Only a missing network connection shows a message; other failures just hide the
                // progress bar.
                if (!UtilityFunctions.isNetworkAvailable(AssigneeActivity.this)) {
                    UtilityFunctions.showNetworkErrorSnackBar(AssigneeActivity.this, appBarLayout);
                }
            }
        });
    }
}
