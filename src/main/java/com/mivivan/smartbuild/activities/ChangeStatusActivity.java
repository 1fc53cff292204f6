/*
 * Lets the user pick a new status for one issue and send it to the server, returning the updated
 * issue to the caller. The static starter packs the issue, the metadata JSON as text, a property
 * set id and the assignees into the intent, and onCreate unpacks them. onCreate also reads the
 * status options from the metadata and asks PermissionMatrixController for the user's permissions.
 * onSuccessRetrievingData then builds the filtered, sorted list shown in the RecyclerView. The
 * button either routes a Closed choice through NewCommentsActivity or calls the update endpoint.
 * changeStatusFlag and recent_issue carry the outcome to onBackPressed, which sets the activity
 * result.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.PermissionMatrixController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.PermissionListner;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueStatusChange;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.recycler.IssueStatusChangeAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeStatusActivity extends AppCompatActivity
        implements View.OnClickListener, PermissionListner {

    Button btn_change_issue;
    /**
     * Options the user may choose from; update_status scans it for the first entry whose
     * isSelected is true.
     */
    private ArrayList<IssueStatusChange> statusOptionList;
    private RecyclerView recyclerView;
    IssueStatusChangeAdapter mAdapter;
    String propertySetId;
    JsonObject issuesMeta;

    private Issue issue;
    TextView tvTitle;
    PermissionMatrixController matrixController;
    ProgressBar progressBar;
    ImageButton btn_close;
    /**
     * Set only after a successful update or a confirmed close from the comment screen;
     * onBackPressed returns recent_issue only when this is true.
     */
    boolean changeStatusFlag = false;
    /**
     * These three flags come from the permission ids in onSuccessRetrievingData and gate the
     * Closed, Resolved and Void options.
     */
    private boolean isClosepermission = false;
    private boolean isresolvePermission = false;
    private boolean isvoidPermission = false;
    boolean isIssueOwner = false;
    boolean isAssignee = false;
    ArrayList<UserInfo> assigneeList;
    Issue recent_issue;

    /**
     * Every status option of this property set, taken from the metadata before permissions are
     * applied.
     */
    List<OptionItem> mListStatusOption;

    public static void startActivityForResult(AppCompatActivity activity, Issue issue, JsonObject issuesMeta1, String propertySetId, ArrayList<UserInfo> assignee, int REQ_CODE_STATUS) {
        Intent intent = new Intent(activity, ChangeStatusActivity.class);
        intent.putExtra("issue", issue);
        // The metadata goes through the intent as JSON text and onCreate parses it back into a
        // JsonObject.
        intent.putExtra("issuesMeta", String.valueOf(issuesMeta1));
        intent.putExtra("propertySetID", propertySetId);
        intent.putExtra("assignee", assignee);
        activity.startActivityForResult(intent, REQ_CODE_STATUS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_issue_status);

        if (getIntent().hasExtra("issue")) {
            this.issue = (Issue) getIntent().getSerializableExtra("issue");
        }
        if (getIntent().hasExtra("assignee")) {
            this.assigneeList = (ArrayList<UserInfo>) getIntent().getSerializableExtra("assignee");
        }
        if (getIntent().hasExtra("issuesMeta")) {
            this.issuesMeta = new Gson().fromJson(getIntent().getStringExtra("issuesMeta"), JsonObject.class);
        }
        if (getIntent().hasExtra("propertySetID")) {
            this.propertySetId = getIntent().getStringExtra("propertySetID");
        }

        UserInfo userInfo = UserPreference.getInstance(this).getUserInfo();
        // The issue extra must be present, since its owner is compared case-insensitively with the
        // signed-in user's uid to set isIssueOwner.
        if (issue.getOwnedByUser().equalsIgnoreCase(userInfo.getUid())) {
            isIssueOwner = true;
        }

        tvTitle = findViewById(R.id.toolbar_title);
        btn_close = findViewById(R.id.btn_toolbar_close);
        btn_close.setOnClickListener(this);
        btn_change_issue = findViewById(R.id.btn_change_issue);
        btn_change_issue.setOnClickListener(this);
        tvTitle.setText(issue.getName());
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recycler_status);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // getStatuses runs twice here, and each call parses the options again; with this shown
        // code it returns a list on every path it completes.
        if (getStatuses() != null) {
            mListStatusOption = getStatuses();
        }
        // Starts empty, so a click before permissions arrive finds no selection and shows the
        // error toast.
        statusOptionList = new ArrayList<>();
        // The spinner stays visible until onSuccessRetrievingData or onErrorGettingData hides it.
        progressBar.setVisibility(View.VISIBLE);
        matrixController = new PermissionMatrixController(this, this);
        matrixController.getPermissionList();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.btn_change_issue:
                if (UtilityFunctions.isNetworkAvailable(this)) {
                    update_status();
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(this, btn_change_issue.getRootView());
                }

                break;
        }

    }

    private void update_status() {
        // status_id holds the option's id, such as "Closed", and selected_id holds its uid, which
        // is the value sent to the server.
        String status_id = "", selected_id = "";
        boolean is_selected = false;
        for (IssueStatusChange issueStatusChange : statusOptionList) {
            if (issueStatusChange.isSelected()) {
                is_selected = true;
                selected_id = issueStatusChange.getUid();
                status_id = issueStatusChange.getId();
                issueStatusChange.getName();
                break;
            }
        }
        // With nothing selected status_id stays "", so this check fails and the toast branch runs;
        // a Closed choice opens the comment screen with request code 105 instead of calling the
        // API.
        if (status_id.equalsIgnoreCase("Closed")) {
            NewCommentsActivity.startActivityForResult(ChangeStatusActivity.this, "Official Response", issue, null, 105);
        } else {
            if (is_selected) {
                progressBar.setVisibility(View.VISIBLE);
                update_api_call(selected_id, status_id);
            } else {
                Toast.makeText(ChangeStatusActivity.this, getResources().getString(R.string.status_change_error_msg), Toast.LENGTH_LONG).show();
            }
        }

    }

    private void update_api_call(final String selected_id, final String status_id) {
        JsonObject jsonObject1 = new JsonObject();
        // The request body is a single field, the chosen option's uid, for example {"status":
        // uid}.
        jsonObject1.addProperty("status", selected_id);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        String orgId = UserPreference.getInstance(ChangeStatusActivity.this).getUserId();
        String roleId = AppConstants.activeRoleId;

        // Quotes are stripped from the self link because it is stored via JsonElement.toString,
        // which keeps the JSON quotes (see the setSelf call below).
        Call<JsonObject> call1 = apiService.updateRoutingToObject(orgId, roleId, issue.getSelf().replaceAll("\"", ""), jsonObject1);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                response.code();

                // When the body is null, changeStatusFlag stays false, so the activity closes
                // without returning a result.
                if (response.body() != null) {
                    JsonObject jsonObject = response.body();
                    Gson gson = new Gson();

                    recent_issue = gson.fromJson(jsonObject.get("object"), Issue.class);
                    // Stores the link in its quoted toString form, the same form that
                    // update_api_call strips before its request.
                    recent_issue.setSelf(((JsonObject) jsonObject.get("links")).get("self").toString());

                    // Finds the option whose uid equals the returned status and copies its name
                    // and id onto the issue; an id of Closed also marks the issue closed.
                    JsonObject production_sets = issuesMeta.getAsJsonObject("property_sets");
                    JsonObject object = production_sets.getAsJsonObject(propertySetId);
                    if (object.has("status")) {
                        JsonArray statusOptions = object.getAsJsonObject("status").getAsJsonArray("options");
                        for (JsonElement o : statusOptions) {
                            JsonObject jsonObject2 = o.getAsJsonObject();
                            if (jsonObject2.get("uid").getAsString().equals(recent_issue.getStatus())) {
                                recent_issue.setStatusDisplayName(jsonObject2.get("name").getAsString());
                                recent_issue.setStatusIDName(jsonObject2.get("id").getAsString());
                                if (recent_issue.getStatusIDName().equalsIgnoreCase("Closed"))
                                    recent_issue.setClosed(true);

                            }
                        }
                    }
                    changeStatusFlag = true;

                }
                // Any response, with or without a body, ends the screen.
                progressBar.setVisibility(View.GONE);
                onBackPressed();

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed call keeps the screen open so the user can retry.
                progressBar.setVisibility(View.GONE);
                UtilityFunctions.showNetworkErrorSnackBar(ChangeStatusActivity.this, btn_change_issue.getRootView());
            }
        });

    }

    /**
     * Follows property_sets, then propertySetId, then status, then options, and deserializes that
     * array into OptionItem objects through a TypeToken. It returns an empty list when the
     * metadata is null or has no status key.
     */
    public List<OptionItem> getStatuses() {
        if (issuesMeta != null && issuesMeta
                .getAsJsonObject("property_sets")
                .getAsJsonObject(this.propertySetId)
                .has("status")) {
            JsonArray options = this.issuesMeta
                    .getAsJsonObject("property_sets")
                    .getAsJsonObject(this.propertySetId)
                    .getAsJsonObject("status").getAsJsonArray("options");
            Type objectType = new TypeToken<List<OptionItem>>() {
            }.getType();
            List<OptionItem> options1 = new Gson().fromJson(options.toString(), objectType);
            return options1;
        }
        return new ArrayList<>();
    }

    @Override
    public void onSuccessRetrievingData(ArrayList<OptionItem> PermissionViewsList) {
        // With a null or empty permission list no options are built, and only the spinner is
        // hidden.
        if (PermissionViewsList != null && PermissionViewsList.size() > 0) {
            for (OptionItem optionItem : PermissionViewsList) {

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

            // Clearing the list means a repeated callback does not duplicate the entries.
            if (statusOptionList != null) {
                statusOptionList.clear();
            } else {
                statusOptionList = new ArrayList<>();
            }
            UserInfo userInfo = UserPreference.getInstance(this).getUserInfo();
            // Marks the user as an assignee when their uid matches any assignee, compared
            // case-insensitively.
            if (assigneeList != null) {
                for (UserInfo userInfo1 : assigneeList) {
                    if (userInfo1.getUid().equalsIgnoreCase(userInfo.getUid())) {
                        isAssignee = true;
                        break;
                    }

                }
            }
            // Open, OnHold and InProgress are always offered. Closed needs CloseIssue or
            // ownership, Resolved needs ResolveIssue, assignment or ownership, and Void needs
            // VoidIssue or ownership; any other id is dropped. For example, an assignee with no
            // permissions sees Open, OnHold, InProgress and Resolved.
            for (OptionItem optionItem : mListStatusOption) {
                IssueStatusChange issueStatusChange = new IssueStatusChange();

                issueStatusChange.setId(optionItem.getId());
                issueStatusChange.setName(optionItem.getName());
                issueStatusChange.setUid(optionItem.getUid());
                issueStatusChange.setSelected(false);
                if (issueStatusChange.getId().equalsIgnoreCase("Open")) {
                    statusOptionList.add(issueStatusChange);
                }
                if (issueStatusChange.getId().equalsIgnoreCase("OnHold")) {
                    statusOptionList.add(issueStatusChange);
                }
                if (issueStatusChange.getId().equalsIgnoreCase("InProgress")) {
                    statusOptionList.add(issueStatusChange);
                }

                if (issueStatusChange.getId().equalsIgnoreCase("Closed")) {
                    if (isClosepermission || isIssueOwner)
                        statusOptionList.add(issueStatusChange);
                }

                if (issueStatusChange.getId().equalsIgnoreCase("Resolved")) {
                    if (isresolvePermission || isAssignee || isIssueOwner)
                        statusOptionList.add(issueStatusChange);
                }
                if (issueStatusChange.getId().equalsIgnoreCase("Void")) {
                    if (isvoidPermission || isIssueOwner)
                        statusOptionList.add(issueStatusChange);
                }
            }
            // sortList sorts in place and returns the same list, or a fresh empty one when it had
            // no entries, so the result is reassigned before it goes to the adapter.
            statusOptionList = sortList(statusOptionList);
            mAdapter = new IssueStatusChangeAdapter(this, statusOptionList);
            recyclerView.setAdapter(mAdapter);
        }
        // Hidden whether or not permissions were found.
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onErrorGettingData(String msg) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Without the flag, no result is set, so the caller gets the default result,
        // RESULT_CANCELED.
        if (changeStatusFlag) {
            Intent intent = new Intent();
            intent.putExtra("issue", recent_issue);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    /**
     * Orders options by name using case-sensitive String.compareTo, so "In Progress" comes before
     * "Open" and uppercase names sort before lowercase ones. Null names go first.
     */
    public ArrayList<IssueStatusChange> sortList(ArrayList<IssueStatusChange> duplicate) {
        ArrayList<IssueStatusChange> result = new ArrayList<>();
        if (duplicate != null && duplicate.size() > 0) {
            Collections.sort(duplicate, new Comparator<IssueStatusChange>() {
                @Override
                public int compare(IssueStatusChange obj1, IssueStatusChange obj2) {
                    // Ascending order by name, null names first
                    if (obj1.getName() == null)
                        return obj2.getName() == null ? 0 : -1;
                    if (obj2.getName() == null)
                        return 1;
                    return obj1.getName().compareTo(obj2.getName());

                }
            });
            // The sorted argument itself is returned, so the caller's list and the result are the
            // same object.
            result = duplicate;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 105 matches the request that update_status makes for Closed. Only when the
                // comment screen returns an issue and close_status is true is that issue adopted
                // and this screen closed; otherwise the user stays here.
                case 105:
                    if (data != null && data.hasExtra("issue")) {
                        if (data.hasExtra("close_status")) {
                            if (data.getBooleanExtra("close_status", false)) {
                                recent_issue = (Issue) data.getSerializableExtra("issue");
                                changeStatusFlag = true;
                                onBackPressed();
                            }
                        }
                    }
                    break;
            }
        }


    }
}
