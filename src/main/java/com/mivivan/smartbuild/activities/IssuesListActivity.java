/*
 * Lists the issues of one work package passed in the intent, with live name search and
 * pull-to-refresh. On create, getIssuesMeta starts loading the project's users and then the issue
 * metadata into static fields, and then chains into getIssues. getIssues turns each returned JSON
 * element into an Issue, resolving status, priority, responsible user and type names against that
 * metadata. It hands the list to onSuccessRetrievingData, which gives the adapter a copy that is
 * filtered by the current search text. Any later reload, on resume or swipe, depends on the
 * metadata having arrived first.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.IssuesFragment;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.IssueListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the fragment's DataCallingListener callbacks, but here its own request methods call
 * them directly.
 */
public class IssuesListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, IssuesFragment.DataCallingListener {

    //Variables
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView textViewNoData;
    private IssueListAdapter issueListAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    WorkPackage workPackage;
    /**
     * issuesMeta and propertySetId are static, so they outlive this instance. getIssues
     * dereferences both, so they must be set before it runs.
     */
    public static JsonObject issuesMeta;
    public static String propertySetId;
    private ArrayList<Issue> issues;
    /**
     * Static, so the last typed query survives into a new instance and is reapplied to freshly
     * loaded data.
     */
    static String searchQuery = "";
    final String FILTER_CREATED_BY = "created_by", FILTER_ASSIGNED = "assignee_uid", FILTER_COMPLETED = "completed", FILTER_ALL = "";
    /**
     * Filled by getUsersListOfProject and refilled in place on each successful load.
     */
    public static ArrayList<UserInfo> usersList;
    MainActivity callingActivity;
    private Toolbar toolbar;
    private TextView tvTitle;
    String title;

    public IssuesListActivity() {
    }

    public static void startActivity(AppCompatActivity activity, WorkPackage workPackage) {
        Intent intent = new Intent(activity, IssuesListActivity.class);
        intent.putExtra("workPackage", (Serializable) workPackage);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_list);
        toolbar = findViewById(R.id.overview_toolbar);
        tvTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // Without the extra, workPackage stays null. The screen then shows the generic title and,
        // because of the guards below, makes no requests.
        if (getIntent().hasExtra("workPackage"))
            workPackage = (WorkPackage) getIntent().getSerializableExtra("workPackage");
        else
            workPackage = null;
        if (workPackage != null) {
            tvTitle.setText(workPackage.getName());
        } else {
            tvTitle.setText(getString(R.string.title_issues));
        }
        recyclerView = findViewById(R.id.dramaRV);
        progressBar = findViewById(R.id.progressBar);
        textViewNoData = findViewById(R.id.noData_label);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Set the colour scheme of the swipeRefreshingLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);
        title = getResources().getString(R.string.pager_title_all);
        SearchView searchView = findViewById(R.id.search_bar);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        // The adapter starts empty, and rows arrive later through setData.
        issueListAdapter = new IssueListAdapter(this, new ArrayList<Issue>(), null, "issues");
        recyclerView.setAdapter(issueListAdapter);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Only the metadata request is started here; its success callback then calls getIssues.
        if (workPackage != null)
            getIssuesMeta();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (workPackage != null) {
                    getIssues();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // When issuesMeta is still null, the first load comes from the getIssuesMeta chain.
        // Because the field is static, metadata left by an earlier instance lets this fetch run as
        // well.
        if (issuesMeta != null && workPackage != null) {
            getIssues();
        }

        super.onResume();

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Stored so that a later reload in onSuccessRetrievingData reapplies the same filter.
        searchQuery = newText;
        if (null != issues && !issues.isEmpty()) {
            // Filters a shallow clone, so the full issues list stays intact for the next query.
            // When nothing is loaded it returns false and leaves the adapter untouched.
            final ArrayList<Issue> filteredModelList = filter((ArrayList<Issue>) issues.clone(), newText);
            issueListAdapter.animateTo(filteredModelList);
            recyclerView.scrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Does a case-insensitive substring match on the issue name, and issues with a null name are
     * dropped. For example, the query "Leak" keeps "Roof leak" and drops "Door jam". An empty
     * query returns the given list unchanged.
     */
    private ArrayList<Issue> filter(ArrayList<Issue> openDramaModels, String query) {
        if (!query.isEmpty()) {
            query = query.toLowerCase();
            final ArrayList<Issue> filteredModelList = new ArrayList<>();
            for (Issue model : openDramaModels) {
                if (model.getName() != null && model.getName() != "") {
                    final String text = model.getName().toLowerCase();
                    if (text.contains(query)) {
                        filteredModelList.add(model);
                    }
                }
            }
            return filteredModelList;
        }
        return openDramaModels;
    }

    @Override
    public void onCallStarted() {
        // During a swipe refresh the swipe spinner already shows progress, so the centre progress
        // bar is shown only for other loads.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
            textViewNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccessRetrievingData(ArrayList<Issue> list) {

        // getIssues passes its own issues field, so this assignment keeps the same list object. In
        // both branches the adapter gets a clone, which is filtered when a search query is set.
        if (list != null && list.size() > 0) {
            this.issues = list;
            if (null != searchQuery && !searchQuery.isEmpty()) {
                issueListAdapter.setData(filter((ArrayList<Issue>) issues.clone(), searchQuery));
            } else {
                issueListAdapter.setData((ArrayList<Issue>) issues.clone());
            }
            issueListAdapter.notifyDataSetChanged();
        } else {
            // For a null or empty result, the held list is emptied or created. Searches then run
            // over nothing and the adapter shows no rows, while the no-data label stays hidden.
            if (issues != null)
                issues.clear();
            else
                issues = new ArrayList<>();
            if (null != searchQuery && !searchQuery.isEmpty()) {
                issueListAdapter.setData(filter((ArrayList<Issue>) issues.clone(), searchQuery));
            } else {
                issueListAdapter.setData((ArrayList<Issue>) issues.clone());
            }
            issueListAdapter.notifyDataSetChanged();
            textViewNoData.setVisibility(View.GONE);
        }

        // Both branches end here, showing the list and stopping both progress indicators.
        recyclerView.setVisibility(View.VISIBLE);
        textViewNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onErrorGettingData(String message) {
        // The snackbar appears only when the network is down. Any other failure just swaps the
        // list for the no-data label.
        if (!UtilityFunctions.isNetworkAvailable(this)) {
            UtilityFunctions.showNetworkErrorSnackBar(this, recyclerView.getRootView());
        }
        progressBar.setVisibility(View.GONE);
        textViewNoData.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fetches the issues linked to the work package for the active role. Double quotes are
     * stripped from the self link because self strings taken with JsonElement.toString, as done
     * for issues below, keep their JSON quotes.
     */
    void getIssues() {
        onCallStarted();

        Call<List<JsonObject>> response =
                ApiClient.getClient().create(ApiInterface.class)
                        .getIssuesOfObject(workPackage.getSelf().replace("\"", ""),
                                AppConstants.activeRoleId);

        response.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A null body, such as from a non-success HTTP status, goes to the error path with
                // the HTTP message.
                if (response.body() != null) {
                    List<JsonObject> jsonArray = response.body();

                    // The list is reused and cleared, which does not affect the adapter because
                    // the adapter only ever receives clones.
                    if (issues == null)
                        issues = new ArrayList<>();
                    else
                        issues.clear();
                    for (JsonObject jsonObject : jsonArray) {
                        Gson gson = new Gson();
                        // Each response element holds the entity under "object", its links under
                        // "links" and optional related counts and lists under "relations".
                        Issue issue = gson.fromJson(jsonObject.get("object"), Issue.class);
                        JsonObject jsonObject1 = (JsonObject) jsonObject.get("links");
                        // toString on a string element keeps its surrounding quotes, so the stored
                        // self is quoted.
                        String self = jsonObject1.get("self").toString();
                        issue.setSelf(self);
                        // The viewed flag and ownership are worked out from the routing assignees
                        // only when the routing count is above zero. An issue with no routings
                        // keeps the Issue defaults for both.
                        if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("routings")) {
                            int routingCount = jsonObject.getAsJsonObject("relations").getAsJsonObject("routings").get("count").getAsInt();
                            issue.setRoutingCount(routingCount);
                            if (routingCount > 0) {
                                JsonArray routingArray = jsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects");
                                ArrayList<IssueAssignee> assignees = new ArrayList<>();
                                for (JsonElement assignee : routingArray) {
                                    IssueAssignee issueAssignee = gson.fromJson(assignee.getAsJsonObject().getAsJsonObject("object"), IssueAssignee.class);
                                    assignees.add(issueAssignee);
                                }
                                issue.setViewed(UtilityFunctions.setIsViewed(UserPreference.getInstance(IssuesListActivity.this).getUserId(), issue.getCreatedBy(), assignees));
                                issue.setOwnedByUser(UtilityFunctions.getIssueOwner(assignees));

                            }

                        }
                        // Each relation block is optional, and when one is absent the matching
                        // Issue count keeps its default.
                        if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("associatedtaggeditems")) {
                            int image_count = jsonObject.getAsJsonObject("relations").getAsJsonObject("associatedtaggeditems").get("count").getAsInt();
                            issue.setAssociatedtaggeditems(image_count);
                        }
                        if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("associateddocuments")) {
                            int tagged_items_count = jsonObject.getAsJsonObject("relations").getAsJsonObject("associateddocuments").get("count").getAsInt();
                            issue.setAssociateddocuments(tagged_items_count);
                        }
                        // The plan item objects are parsed into WorkPackage instances and attached
                        // to the issue alongside their count.
                        if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("planitems")) {
                            int plan_item_count = jsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt();
                            issue.setPlanitems(plan_item_count);

                            JsonArray plan_item_array = jsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects");
                            ArrayList<WorkPackage> assignees = new ArrayList<>();
                            for (JsonElement plan_item : plan_item_array) {
                                WorkPackage pl_item = gson.fromJson(plan_item.getAsJsonObject().getAsJsonObject("object"), WorkPackage.class);
                                assignees.add(pl_item);
                            }

                            issue.setAssociatedWPList(assignees);
                        }
                        // The image count comes from "images" when present and otherwise from
                        // "files". Because of the else-if, "files" is ignored whenever "images"
                        // exists.
                        if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("images")) {
                            int image_count = jsonObject.getAsJsonObject("relations").getAsJsonObject("images").get("count").getAsInt();
                            issue.setImages(image_count);
                        } else if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("files")) {
                            int image_count = jsonObject.getAsJsonObject("relations").getAsJsonObject("files").get("count").getAsInt();
                            issue.setImages(image_count);
                        }
                        // Comment objects are parsed only when the count is above zero, so an
                        // issue with no comments gets no comment list set here.
                        if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("comments")) {
                            int commentCount = jsonObject.getAsJsonObject("relations").getAsJsonObject("comments").get("count").getAsInt();
                            issue.setCommentCount(commentCount);
                            if (commentCount > 0) {
                                JsonArray comments = jsonObject.getAsJsonObject("relations").getAsJsonObject("comments").getAsJsonArray("objects");

                                ArrayList<Comments> commentList = new ArrayList<>();
                                for (JsonElement comment : comments) {
                                    Comments C = gson.fromJson(comment.getAsJsonObject().getAsJsonObject("object"), Comments.class);
                                    commentList.add(C);
                                }
                                issue.setCommentList(commentList);
                            }
                        }
                        if (jsonObject.has("relations") && jsonObject.getAsJsonObject("relations").has("documents")) {
                            int document_count = jsonObject.getAsJsonObject("relations").getAsJsonObject("documents").get("count").getAsInt();
                            issue.setDocuments(document_count);
                        }

                        // This needs issuesMeta and propertySetId already loaded by getIssuesMeta,
                        // because the lookup dereferences both.
                        JsonObject temp = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId);
                        issue.setDisciplineDisplayName(UtilityFunctions.getDisciplineName(issue.getDiscipline(), AppConstants.referenceDataSet));
                        if (temp.has("status")) {
                            JsonArray array = temp.getAsJsonObject("status").getAsJsonArray("options");
                            // The issue's status uid is matched against the options, and a match
                            // sets the display name and id name. An id of "Closed", in any case,
                            // marks the issue closed. The loop does not stop at a match, so a
                            // later option with the same uid overwrites the earlier one.
                            for (JsonElement element : array) {
                                if (element.getAsJsonObject().get("uid").getAsString().equals(issue.getStatus())) {
                                    issue.setStatusDisplayName(element.getAsJsonObject().get("name").getAsString());
                                    issue.setStatusIDName(element.getAsJsonObject().get("id").getAsString());
                                    if (issue.getStatusIDName().equalsIgnoreCase("Closed"))
                                        issue.setClosed(true);
                                }

                            }
                        }

                        // Priority and responsible user get their display names the same way, by
                        // uid match, with the names trimmed.
                        if (temp.has("priority")) {
                            for (JsonElement jsonElement : temp.getAsJsonObject("priority").getAsJsonArray("options")) {
                                if (jsonElement.getAsJsonObject().get("uid").getAsString().equals(issue.getPriority())) {
                                    issue.setPriorityDisplayName(jsonElement.getAsJsonObject().get("name").getAsString().trim());
                                }
                            }
                        }
                        if (temp.has("responsible_user")) {
                            for (JsonElement jsonElement : temp.getAsJsonObject("responsible_user").getAsJsonArray("options")) {
                                if (jsonElement.getAsJsonObject().get("uid").getAsString().equals(issue.getResponsibleUser())) {
                                    issue.setResponsibleUserDisplayName(jsonElement.getAsJsonObject().get("name").getAsString().trim());
                                }
                            }
                        }

                        // Type lookups default to general types. A non-empty rfi_type switches the
                        // type and subtype to the RFI fields. For example, rfi_type "A" with
                        // rfi_subtype "B" gives lookups on ("rfitypes", "A", "B"), while a null or
                        // empty rfi_type uses ("generaltypes", general_type, general_subtype).
                        String classification_type = "generaltypes";
                        String classification_type_id = issue.getGeneral_type();
                        String subclassification_type_id = issue.getGeneral_subtype();
                        if (null != issue.getRfi_type() && !issue.getRfi_type().equalsIgnoreCase("")) {
                            classification_type = "rfitypes";
                            classification_type_id = issue.getRfi_type();
                            subclassification_type_id = issue.getRfi_subtype();
                        }
                        issue.setSubclassification_type_name(UtilityFunctions.getIssueTypeName(classification_type, classification_type_id, AppConstants.referenceDataSet));
                        issue.setSub_type_name(UtilityFunctions.getSubTypeName(classification_type, classification_type_id, subclassification_type_id, AppConstants.referenceDataSet));
                        issues.add(issue);
                    }

                    // Retrofit delivers this callback on the Android main thread, so the UI
                    // updates in onSuccessRetrievingData can run directly.
                    onSuccessRetrievingData(issues);
                } else {
                    onErrorGettingData(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // Network or conversion failures end up in the same error display as an empty
                // body.
                Log.e("retro fail", t.toString());
                onErrorGettingData(t.toString());
            }
        });


    }

    /**
     * The user list request runs alongside the metadata request and does not gate getIssues, so
     * usersList may fill before or after the issues appear.
     */
    void getIssuesMeta() {
        getUsersListOfProject();
        Call<JsonObject> response =
                ApiClient.getClient().create(ApiInterface.class)
                        .getIssuesMeta(UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId);

        response.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    JsonObject jsonObject = response.body();
                    issuesMeta = jsonObject;
                    // The property_set id from classification_tree chooses which property set
                    // holds the option lists that getIssues resolves names against.
                    propertySetId = jsonObject.getAsJsonObject("classification_tree").get("property_set").getAsString();

                    // This lookup assumes the property set has a status block with options, and
                    // any missing step throws inside the callback.
                    JsonArray statusArray = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("status").getAsJsonArray("options");
                    String[] statuses = new String[statusArray.size()];
                    for (int i = 0; i < statusArray.size(); i++) {
                        statuses[i] = statusArray.get(i).getAsJsonObject().get("name").getAsString();
                    }

                    // The adapter receives the metadata before any issues are loaded into it.
                    issueListAdapter.setIssuesMeta(issuesMeta);

                    // getIssues is called only after both static fields are set, which meets its
                    // precondition. A null body starts no issue load at all.
                    getIssues();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("retro fail", t.toString());
                onErrorGettingData(t.toString());
            }
        });

    }

    /**
     * Counts the routing entries whose inner object has assignee_responded set to true. It expects
     * a block with "count" and "objects". For example, count 3 with two responders returns 2, and
     * count 0 returns 0 without reading objects.
     */
    int getResponseCount(JsonObject jsonObject) {
        int count = 0;
        int routingCount = jsonObject.get("count").getAsInt();
        if (routingCount > 0) {
            JsonArray routingArray = jsonObject.getAsJsonArray("objects");
            if (routingArray != null) {
                for (JsonElement jsonElement : routingArray) {
                    JsonObject object = ((JsonObject) jsonElement).get("object").getAsJsonObject();
                    boolean isResponese = object.get("assignee_responded").getAsBoolean();
                    if (isResponese)
                        count++;
                }
            }
        }
        return count;
    }

    public void getUsersListOfProject() {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The filter asks for users who hold roles in the current project. It is written as JSON
        // with unquoted keys and the project id inserted as is.
        String jsonParam = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";
        Call<List<JsonObject>> response =
                apiInterface.getListOfUsersofProject(UserPreference.getInstance(IssuesListActivity.this).getUserId(), AppConstants.activeRoleId, AppConstants.projectId, jsonParam);

        response.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A null body or a failure leaves usersList as it was, and a failure is only
                // logged.
                if (response.body() != null) {
                    // The static list is cleared in place, so any other holder of the same
                    // reference sees the new contents.
                    if (usersList == null)
                        usersList = new ArrayList<>();
                    else
                        usersList.clear();
                    for (JsonObject jsonObject : response.body()) {
                        Gson gson = new Gson();
                        UserInfo userInfo = gson.fromJson(jsonObject.get("object"), UserInfo.class);

                        usersList.add(userInfo);
                    }

                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("retro fail", t.toString());

            }
        });

    }

}
