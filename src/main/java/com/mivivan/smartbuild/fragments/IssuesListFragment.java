/*
 * Shows a project's issues, or its drafts, fetched from a REST API with Retrofit and parsed with
 * Gson, and lets the user narrow them by name search, by a scope option list and by a separate
 * filter screen. Loading is a chain: onCreateView calls getIssuesMeta, whose success starts
 * getUsersListOfProject, whose response calls getIssues, and getIssues turns each JSON element
 * into an Issue before onSuccessRetrievingData hands a copy to the adapter. The metadata, property
 * set id, user list and search text are static, so they outlive any one instance. The filter menu
 * and the add action wait until both metadata and users have loaded. Every request's query string
 * is rebuilt by getFilterQueryString from the current tab, scope and filter-screen selections.
 */
package com.mivivan.smartbuild.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.AddItemActivity;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.IssueFilterActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.IssueListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the search bar's query listener and the two tab buttons' click listener, and implements
 * the start, success and error callbacks that getIssues drives itself.
 */
public class IssuesListFragment extends Fragment implements SearchView.OnQueryTextListener, View.OnClickListener, IssuesFragment.DataCallingListener {
    /**
     * Static, so the last search text survives recreation of the fragment; onResume writes it back
     * into both search widgets, which reapplies the filter.
     */
    public static String searchQuery = "";
    /**
     * Null until getIssuesMeta succeeds; holds the classification tree and the property sets that
     * supply display names and filter options, and gates refresh, filtering and issue creation.
     */
    public static JsonObject issuesMeta = null;
    /**
     * Key into issuesMeta's property_sets, read from classification_tree.property_set when
     * metadata arrives; status, priority and responsible-user options are looked up under it.
     */
    public static String propertySetId;
    /**
     * Null until the first users response with a body; together with issuesMeta it decides whether
     * actions may run or must reload metadata first.
     */
    public static ArrayList<UserInfo> usersList = null;
    HomeActivity callingActivity;
    private SearchView searchView;
    EditText customSearch;
    private ListView wpOptionList;
    ProgressBar progressBar;
    String title;
    TextView issueOption;
    String issueOptionTitle;
    String[] localeArray;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView recyclerView;
    TextView textViewNoData;
    private ArrayList<WorkPackage> associatedWp;
    private ArrayList<Issue> issues;
    private IssueListAdapter issueListAdapter;
    LinearLayout btnIssues;
    LinearLayout btnDraft;
    TextView lblIssues;
    TextView lblDraft;
    View issuesView;
    View draftView;
    Resources res;
    /**
     * Scope values chosen through the option list; getFilterQueryString compares the current one
     * against these to pick the ownership clause.
     */
    final String FILTER_ALL = "all";
    final String FILTER_CREATED_BY = "created_by";
    final String FILTER_ASSIGNED = "assignee_uid";
    /**
     * Empty until metadata loads; every query either excludes this classification (issues tab) or
     * requires it (drafts tab), and onResume refetches only once it is set.
     */
    String draftClassificationID="";
    String selectedFilter = FILTER_ALL;
    /**
     * Day picked on the filter screen, or empty for no due-date limit; only the issues tab applies
     * it.
     */
    String dueDate;
    /**
     * Options offered on the filter screen; built lazily from metadata the first time it opens,
     * then replaced by the edited lists it returns.
     */
    ArrayList<CommonWpFilterData>mListStatus;
    ArrayList<CommonWpFilterData>mListPriority;
    ArrayList<CommonWpFilterData>mListCategory;
    ArrayList<CommonWpFilterData>mListSubCategory;
    /**
     * Subsets of the status, priority and category options marked selected or partially selected,
     * recomputed after each filter-screen result.
     */
    ArrayList<CommonWpFilterData> selectedStatusList;
    ArrayList<CommonWpFilterData> selectedPriorityList;
    ArrayList<CommonWpFilterData> selectedCategoryList;
    TextView textfilterItemCount;
    MenuItem menuItem;
    /**
     * Number of active filter groups (status, priority, category, due date), so 0 to 4; setupBadge
     * hides the badge at 0.
     */
    int mSelectedItemCount = 0;
    boolean isFilterSelected = false;
    /**
     * Either "issues" or "drafts"; switches the query between excluding and requiring the draft
     * classification and tells the adapter which rows to draw.
     */
    String  viewType="issues";
    /**
     * The most recent issues request; responses that arrive for any older call are dropped so a
     * slow earlier request cannot overwrite newer results.
     */
    private Call<List<JsonObject>> issuesCall;


    public static IssuesListFragment newInstance() {
        IssuesListFragment fragment = new IssuesListFragment();
        return fragment;
    }

    public IssuesListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu never runs and menuItem, used by both tab switches,
        // stays null.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_issue_list, container, false);

        wpOptionList = view.findViewById(R.id.wp_option_list);
        recyclerView = view.findViewById(R.id.dramaRV);
        progressBar = view.findViewById(R.id.progressBar);
        textViewNoData = view.findViewById(R.id.noData_label);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);

        customSearch=view.findViewById(R.id.search_view);
        searchView = view.findViewById(R.id.search_bar);

        btnIssues = view.findViewById(R.id.btn_issues);
        btnDraft = view.findViewById(R.id.btn_draft);
        lblIssues = view.findViewById(R.id.lbl_issues);
        lblDraft = view.findViewById(R.id.lbl_draft);
        issuesView = view.findViewById(R.id.issues_view);
        draftView = view.findViewById(R.id.draft_view);


        issueOption = view.findViewById(R.id.issue_option);

        searchView.setOnQueryTextListener(this);
        btnIssues.setOnClickListener(this);
        btnDraft.setOnClickListener(this);
        searchView.setIconifiedByDefault(false);
        // An empty adapter is attached right away so the list has one before any data arrives; the
        // tab switches replace it.
        issueListAdapter = new IssueListAdapter(getContext(),new ArrayList<Issue>(), null,viewType);
        recyclerView.setAdapter(issueListAdapter);

        localeArray = getResources().getStringArray(R.array.issue_option);
        title = getResources().getString(R.string.issue_title);
        // Index 0 is the default title; makeDraftActive pairs the same index with FILTER_ALL when
        // it resets the scope.
        issueOptionTitle = localeArray[0];

        // Asynchronous; the views it touches are already bound above, and its callback fills the
        // list later through the users request and getIssues.
        getIssuesMeta();
        dueDate = "";
        mListStatus = new ArrayList<>();
        mListPriority = new ArrayList<>();
        mListCategory = new ArrayList<>();
        mListSubCategory = new ArrayList<>();
        selectedStatusList= new ArrayList<>();
        selectedPriorityList= new ArrayList<>();
        selectedCategoryList = new ArrayList<>();
        associatedWp = new ArrayList<>();
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads just the issues when both metadata and users are present, otherwise
                // restarts the whole chain, which also ends in getIssues.
                if(issuesMeta != null && usersList != null)
                    getIssues();
                else
                    getIssuesMeta();

            }
        });

        // callingActivity is set in onAttach, which runs before onCreateView.
        callingActivity.setToolbarIssueWithTitle(title, null, false);
        final ViewGroup parent = (ViewGroup) issueOption.getParent();
        issueOption.setText(issueOptionTitle);
        (parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The parent row toggles the option list; its child at index 1 is rotated 180
                // degrees while the list is hidden and 0 while it is shown.
                if (wpOptionList.getVisibility() == View.VISIBLE) {
                    wpOptionList.setVisibility(View.INVISIBLE);
                    parent.getChildAt(1).setRotation(180);
                } else {
                    wpOptionList.setVisibility(View.VISIBLE);
                    parent.getChildAt(1).setRotation(0);
                }
            }
        });

        wpOptionList.setSelection(0);
        wpOptionList.setSelected(true);
        wpOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The English option text decides the filter, whatever the display language
                String[] localeArrayENG = UtilityFunctions.getLocaleStringResource(Locale.ENGLISH, R.array.issue_option, getActivity());
                // Substring checks run in order "created", "assigned", "all"; if the English text
                // matches none of them, selectedFilter keeps its previous value.
                String locale = localeArrayENG[position];
                issueOptionTitle = localeArray[position];
                issueOption.setText(issueOptionTitle);
                wpOptionList.setVisibility(View.INVISIBLE);
                parent.getChildAt(1).setRotation(180);
                if (locale.toLowerCase().contains("created"))
                    selectedFilter = FILTER_CREATED_BY;
                else if (locale.toLowerCase().contains("assigned"))
                    selectedFilter = FILTER_ASSIGNED;
                else if (locale.toLowerCase().contains("all"))
                    selectedFilter = FILTER_ALL;

                // With metadata and users loaded only the issues are refetched; otherwise the
                // metadata chain runs and fetches them at its end.
                if(issuesMeta!= null && usersList != null){
                    getIssues();
                }
                else
                    getIssuesMeta();

            }
        });

        customSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters locally on every keystroke with trimmed text; no request is made, and
                // the static query is kept for later reloads.
                searchQuery= customSearch.getText().toString().trim();
                if (issues!=null && !issues.isEmpty()) {

                        // A clone is passed so the adapter never shares the issues list that later
                        // reloads clear and refill.
                        ArrayList<Issue> filteredModelList = filter((ArrayList<Issue>)issues.clone(), searchQuery);
                        issueListAdapter.animateTo(filteredModelList);
                        recyclerView.scrollToPosition(0);
                    }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_issues:
                makeIssueActive();
                break;
            case R.id.btn_draft:
                makeDraftActive();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity; the cast throws otherwise, and the toolbar calls depend
        // on it.
        callingActivity = (HomeActivity) getActivity();
        res = context.getResources();
    }

    @Override
    public void onResume() {
        callingActivity.setToolbarIssueWithTitle(title, null, true);
        // Writing the saved text into customSearch fires its TextWatcher, which filters the
        // current list again.
        if(searchQuery!=null){
            searchView.setQuery(searchQuery,false);
            customSearch.setText(searchQuery);
        }

        // Before metadata has loaded, no fetch happens here; the chain started in onCreateView
        // loads the list instead.
        if (issuesMeta!=null && !draftClassificationID.equalsIgnoreCase("")) {
            getIssues();
        }

        super.onResume();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returns true only when there were loaded issues to filter, otherwise false so the view's
        // default handling applies.
        searchQuery = query;
        if (issues!=null && !issues.isEmpty()) {
            ArrayList<Issue> filteredModelList = filter((ArrayList<Issue>)issues.clone(), query);
            issueListAdapter.animateTo(filteredModelList);
            recyclerView.scrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Nothing happens on submit because filtering already follows every text change.
        return false;
    }


    /**
     * Switches to the drafts tab: hides the scope selector, resets the scope to all, and hides the
     * filter action, so menuItem must already exist. Filter-screen selections stay stored but are
     * not applied to drafts.
     */
    public void makeDraftActive() {
        draftView.setVisibility(View.VISIBLE);
        issuesView.setVisibility(View.GONE);
        ((ViewGroup) issueOption.getParent()).setVisibility(View.GONE);
        lblDraft.setTextColor(Color.parseColor("#026BE3"));
        lblIssues.setTextColor(Color.parseColor("#000000"));
        viewType="drafts";
        selectedFilter = FILTER_ALL;
        issueOptionTitle = localeArray[0];
        issueOption.setText(issueOptionTitle);
        if(issueListAdapter!=null)
            issueListAdapter.setViewType(viewType);
        menuItem.setVisible(false);
        // When rows are showing, the adapter is discarded and rebuilt for the new view type so no
        // rows drawn for the old tab are reused; the new one gets the metadata again since it
        // starts without it.
        if (issues!=null && issues.size()>0) {
            issues.clear();
            issueListAdapter.notifyDataSetChanged();
            recyclerView.removeAllViewsInLayout();
            issueListAdapter = null;
            recyclerView.setAdapter(null);
            issueListAdapter = new IssueListAdapter(getContext(), new ArrayList<Issue>(), null,viewType);
            issueListAdapter.setIssuesMeta(issuesMeta);
            recyclerView.setAdapter(issueListAdapter);
        }
        getIssues();


    }

    /**
     * Mirror of makeDraftActive for the issues tab; it leaves the current scope as it is and shows
     * the filter action again.
     */
    public void makeIssueActive() {
        draftView.setVisibility(View.INVISIBLE);
        issuesView.setVisibility(View.VISIBLE);
        lblIssues.setTextColor(Color.parseColor("#026BE3"));
        lblDraft.setTextColor(Color.parseColor("#000000"));
        ((ViewGroup) issueOption.getParent()).setVisibility(View.VISIBLE);
        viewType="issues";
        menuItem.setVisible(true);
        if(issueListAdapter!=null)
            issueListAdapter.setViewType(viewType);
        if (issues!=null && issues.size()>0) {
            issues.clear();
            issueListAdapter.notifyDataSetChanged();
            recyclerView.removeAllViewsInLayout();
            issueListAdapter = null;
            recyclerView.setAdapter(null);
            issueListAdapter = new IssueListAdapter(getContext(), new ArrayList<Issue>(), null,viewType);
            issueListAdapter.setIssuesMeta(issuesMeta);
            recyclerView.setAdapter(issueListAdapter);
        }
        getIssues();
    }
    /**
     * Case-insensitive substring match on the issue name. Example: query "Pump" becomes "pump" and
     * matches the name "Water pump leak". An empty query returns the same list object, and a null
     * query throws on isEmpty.
     */
    private ArrayList<Issue> filter(ArrayList<Issue> models, String query) {
        if (!query.isEmpty()) {
            query = query.toLowerCase();
            final ArrayList<Issue> filteredModelList = new ArrayList<>();
            for (Issue model : models) {
                if(model.getName() != null && model.getName() != "")
                {
                    final String text = model.getName().toLowerCase();
                    if (text.contains(query)) {
                        filteredModelList.add(model);
                    }
                }


            }
            return filteredModelList;
        }
        return models;
    }

    @Override
    public void onCallStarted()
    {
        // getView is null once the view is destroyed, so late callbacks do nothing; during a swipe
        // refresh the refresh spinner is shown instead of the progress bar.
        if(getView() != null) {
            if(!mSwipeRefreshLayout.isRefreshing()){
                progressBar.setVisibility(View.VISIBLE);
                textViewNoData.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onSuccessRetrievingData(ArrayList<Issue> result)
    {
        if(getView() != null) {
            if(result!=null && result.size()>0) {
                // result is the list getIssues just filled, and it becomes the base for later
                // local searches; the adapter receives a clone, filtered by the saved query if
                // there is one.
                issues=result;
                if(searchQuery!=null && !searchQuery.isEmpty()){
                    issueListAdapter.setData(filter((ArrayList<Issue>)issues.clone(),searchQuery));
                }
                else
                    issueListAdapter.setData((ArrayList<Issue>)issues.clone());
                issueListAdapter.notifyDataSetChanged();
                textViewNoData.setVisibility(View.GONE);

            }
            else{
                // An empty response still resets both issues and the adapter, so rows from an
                // earlier load disappear, and the no-data label appears.
                if(issues!=null)
                    issues.clear();
                else
                    issues = new ArrayList<>();
                if(searchQuery!=null && !searchQuery.isEmpty()){
                    issueListAdapter.setData(filter((ArrayList<Issue>)issues.clone(),searchQuery));
                }
                else
                    issueListAdapter.setData((ArrayList<Issue>)issues.clone());
                issueListAdapter.notifyDataSetChanged();
                textViewNoData.setVisibility(View.VISIBLE);

            }
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorGettingData(String error_message)
    {
        // The network snackbar appears only when the device is offline; either way the list is
        // hidden and the no-data label shown.
        if(!UtilityFunctions.isNetworkAvailable(getActivity())) {
            UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
        }
        progressBar.setVisibility(View.GONE);
        textViewNoData.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

    }
    /**
     * Builds the query from the current scope and tab, sends it with the active project and role,
     * and parses the response on the main thread.
     */
    void getIssues() {

        onCallStarted();
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        String logged_in_user = UserPreference.getInstance(getContext()).getUserId();

        Call<List<JsonObject>> result;
        String filter = getFilterQueryString(selectedFilter);
        result = api.getIssueListOfProject(AppConstants.projectId,filter,AppConstants.activeRoleId);
        // Stored before enqueueing so the callbacks can tell whether they belong to the latest
        // request.
        issuesCall = result;


        result.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> wpCall, Response<List<JsonObject>> response) {

                // Example: switching tabs twice quickly leaves two requests in flight; only the
                // one stored last may replace the list.
                if (wpCall != issuesCall)
                    return;
                if (response.body() != null) {
                    List<JsonObject> fileList = response.body();
                    if(issues!=null)
                        issues.clear();
                    else
                        issues = new ArrayList<>();

                    // Each element wraps the issue under "object" and its related records under
                    // "relations", each relation carrying a count and usually an objects array.
                    for (JsonObject object : fileList) {
                        Gson gson = new Gson();
                        Issue issueData = gson.fromJson(object.get("object"), Issue.class);
                        // Keeps the JSON text of links.self; toString on a Gson element gives its
                        // JSON form rather than a bare string value.
                        issueData.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                        if(object.has("relations")&&object.getAsJsonObject("relations").has("routings"))
                        {
                            // Viewed and owner flags come from the routing assignees and are set
                            // only when the count is above zero; logged_in_user was read once
                            // before the request was sent.
                            int routingCount=object.getAsJsonObject("relations").getAsJsonObject("routings").get("count").getAsInt();
                            issueData.setRoutingCount(routingCount);
                            if(routingCount>0) {
                                ArrayList<IssueAssignee> arrayList = new ArrayList<>();
                                for (JsonElement r : object.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects")) {
                                    JsonObject jsonObject = r.getAsJsonObject().getAsJsonObject("object");
                                    IssueAssignee issueAssignee=gson.fromJson(jsonObject,IssueAssignee.class);
                                    arrayList.add(issueAssignee);
                                }
                                issueData.setViewed(UtilityFunctions.setIsViewed(logged_in_user,issueData.getCreatedBy(),arrayList));
                                issueData.setOwnedByUser(UtilityFunctions.getIssueOwner(arrayList));
                            }
                        }
                        if(object.has("relations")&&object.getAsJsonObject("relations").has("associatedtaggeditems"))
                        {
                            issueData.setAssociatedtaggeditems(object.getAsJsonObject("relations").getAsJsonObject("associatedtaggeditems").get("count").getAsInt());
                        }
                        if(object.has("relations")&&object.getAsJsonObject("relations").has("associateddocuments"))
                        {
                            issueData.setAssociateddocuments(object.getAsJsonObject("relations").getAsJsonObject("associateddocuments").get("count").getAsInt());
                        }
                        if(object.has("relations")&&object.getAsJsonObject("relations").has("planitems"))
                        {
                            issueData.setPlanitems(object.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt());
                            ArrayList<WorkPackage> arrayList = new ArrayList<>();
                            for (JsonElement r : object.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects")) {
                                JsonObject jsonObject = r.getAsJsonObject().getAsJsonObject("object");
                                WorkPackage workpackage=gson.fromJson(jsonObject,WorkPackage.class);
                                arrayList.add(workpackage);

                            }
                            issueData.setAssociatedWPList(arrayList);
                        }
                        // An images count takes precedence; a files count is used only when there
                        // is no images relation.
                        if(object.has("relations")&&object.getAsJsonObject("relations").has("images"))
                        {
                            issueData.setImages(object.getAsJsonObject("relations").getAsJsonObject("images").get("count").getAsInt());
                        }
                        else if(object.has("relations")&&object.getAsJsonObject("relations").has("files")) {
                            issueData.setImages(object.getAsJsonObject("relations").getAsJsonObject("files").get("count").getAsInt());
                        }
                        if(object.has("relations")&&object.getAsJsonObject("relations").has("documents"))
                        {
                            issueData.setDocuments(object.getAsJsonObject("relations").getAsJsonObject("documents").get("count").getAsInt());
                        }
                        if(object.has("relations")&&object.getAsJsonObject("relations").has("comments"))
                        {
                            int commentCount = object.getAsJsonObject("relations").getAsJsonObject("comments").get("count").getAsInt();
                            issueData.setCommentCount(commentCount);
                            // Comment objects are parsed only for a positive count; otherwise just
                            // the count is stored.
                            if(commentCount>0){
                                ArrayList<Comments> commentsArray = new ArrayList<>();
                                for (JsonElement r : object.getAsJsonObject("relations").getAsJsonObject("comments").getAsJsonArray("objects")) {
                                    JsonObject jsonObject = r.getAsJsonObject().getAsJsonObject("object");
                                    Comments comments=gson.fromJson(jsonObject,Comments.class);
                                    commentsArray.add(comments);
                                }
                                issueData.setCommentList(commentsArray);
                            }
                        }

                        // Display names are resolved only when the metadata holds the current
                        // property set; otherwise issues keep their raw ids.
                        if (issuesMeta != null && issuesMeta.has("property_sets") && issuesMeta.getAsJsonObject("property_sets").has(propertySetId)) {
                            JsonObject property_set = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId);
                            String displayDisciplineName=UtilityFunctions.getDisciplineName(issueData.getDiscipline(),AppConstants.referenceDataSet);
                            issueData.setDisciplineDisplayName(displayDisciplineName);
                            if(property_set.has("status")) {
                                for (JsonElement r : property_set.getAsJsonObject("status").getAsJsonArray("options")) {
                                    // The issue's status uid is matched against each status
                                    // option; an option whose id is "Closed", ignoring case, also
                                    // marks the issue closed.
                                    if (r.getAsJsonObject().get("uid").getAsString().equals(issueData.getStatus())) {
                                        issueData.setStatusDisplayName(r.getAsJsonObject().get("name").getAsString());
                                        issueData.setStatusIDName(r.getAsJsonObject().get("id").getAsString());
                                        if(issueData.getStatusIDName().equalsIgnoreCase("Closed"))
                                        {
                                            issueData.setClosed(true);
                                        }

                                    }
                                }
                            }
                            if(property_set.has("priority")) {
                                for (JsonElement r : property_set.getAsJsonObject("priority").getAsJsonArray("options")) {
                                    if (r.getAsJsonObject().get("uid").getAsString().equals(issueData.getPriority())) {
                                        issueData.setPriorityDisplayName(r.getAsJsonObject().get("name").getAsString().trim());

                                    }
                                }
                            }
                            if(property_set.has("responsible_user")) {
                                for (JsonElement r : property_set.getAsJsonObject("responsible_user").getAsJsonArray("options")) {
                                    if (r.getAsJsonObject().get("uid").getAsString().equals(issueData.getResponsibleUser())) {
                                        issueData.setResponsibleUserDisplayName(r.getAsJsonObject().get("name").getAsString().trim());

                                    }
                                }
                            }
                            String issue_type = issueData.getGeneral_type();
                            String issue_sub_type = issueData.getGeneral_subtype();
                            String  parent_Type= "generaltypes";

                            // A non-empty RFI type overrides the general type: both type and
                            // subtype then come from the RFI fields and are looked up under
                            // "rfitypes" instead of "generaltypes".
                            if(issueData.getRfi_type()!=null && !issueData.getRfi_type().equalsIgnoreCase("")) {
                                issue_type = issueData.getRfi_type();
                                issue_sub_type=issueData.getRfi_subtype();
                                parent_Type = "rfitypes";
                            }

                            String subClassificationTypeName = UtilityFunctions.getIssueTypeName(parent_Type,issue_type, AppConstants.referenceDataSet);
                            issueData.setSubclassification_type_name(subClassificationTypeName);
                            String subtypename=UtilityFunctions.getSubTypeName(parent_Type,issue_type,issue_sub_type,AppConstants.referenceDataSet);
                            issueData.setSub_type_name(subtypename);

                        }

                        issues.add(issueData);
                    }

                    // issues itself is passed, so onSuccessRetrievingData receives the freshly
                    // filled list.
                    onSuccessRetrievingData(issues);
                }
                else if (getView() != null)
                    onErrorGettingData(response.message());
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {

                // Every failure is logged, but only the latest call with a live view updates the
                // screen.
                Log.e("retro fail", t.toString());
                if (call == issuesCall && getView() != null)
                    onErrorGettingData(t.toString());
            }

        });
    }
        /**
         * First step of the load chain; on success it fills the static metadata, the draft id and
         * the property set id before the issues request can run.
         */
        void getIssuesMeta() {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            UserPreference userPreference = UserPreference.getInstance(getContext());
            String logged_in_user = userPreference.getUserId();
        Call<JsonObject> result = api.getIssuesMeta(logged_in_user,AppConstants.activeRoleId);

        result.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> wpCall, Response<JsonObject> response) {

                if (response.body() != null) {
                    // The users request is enqueued before the draft id and property set id are
                    // assigned, but Retrofit on Android runs callbacks on the main thread, so its
                    // response is handled only after this callback has set them.
                    issuesMeta = response.body();
                    getUsersListOfProject();
                    draftClassificationID= UtilityFunctions.getDraftClassificationUid(issuesMeta,"Draft");
                    propertySetId = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();
                    // Requires a status property under the current property set.
                    JsonArray tasksData=issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("status").getAsJsonArray("options");
                    String taskStatusList[]=new String[tasksData.size()];
                    for(int i=0;i<tasksData.size();i++){
                        taskStatusList[i]=tasksData.get(i).getAsJsonObject().get("name").getAsString();
                    }
                    // The adapter needs the metadata to draw its rows.
                    issueListAdapter.setIssuesMeta(issuesMeta);


                }
                else if (getView() != null)
                    onErrorGettingData(response.message());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                Log.e("retro fail", t.toString());
                onErrorGettingData(t.toString());
            }

        });
    }

    /**
     * Counts routing objects whose assignee_responded is true. Example: count 3 with two objects
     * responded true returns 2; a count of 0 or less returns 0 without reading objects.
     */
    int getResponseCount(JsonObject object)
    {
        int resCount=0;
        int routingCount= object.get("count").getAsInt();
        if(routingCount>0){
            for (JsonElement r : object.getAsJsonArray("objects")) {
                boolean isRespondedYes = r.getAsJsonObject().get("object").getAsJsonObject().get("assignee_responded").getAsBoolean();
                if(isRespondedYes){
                    resCount++;
                }
            }

        }
        return resCount;
    }

    public void getUsersListOfProject(){

        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // Limits users to those holding a role in the active project; the project id is placed
        // unquoted inside the filter text.
        String filter="{relations:{roles:{filter:{relations:{project:{uid:"+AppConstants.projectId+"}}}}}}";
        Call<List<JsonObject>> result = api.getListOfUsersofProject(UserPreference.getInstance(getActivity()).getUserId(),
                AppConstants.activeRoleId,AppConstants.projectId, filter);
        result.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> usersCall, Response<List<JsonObject>> response) {

                // A response with a body replaces the static list in place, creating it on first
                // use; an empty body leaves usersList as it was, possibly null.
                if (response.body() != null) {
                    if(usersList == null){
                        usersList = new ArrayList<>();
                    }
                    else{
                        usersList.clear();
                    }
                    for (JsonObject object : response.body()) {
                        Gson gson = new Gson();
                        UserInfo usersData = gson.fromJson(object.get("object"), UserInfo.class);

                        usersList.add(usersData);
                    }

                }
                // Issues are loaded whether or not users arrived, so the list still fills after a
                // failed users request.
                getIssues();


            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {

                Log.e("retro fail", t.toString());
                if (getView() != null)
                    getIssues();
            }


        });

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        // Clearing first stops items inflated by the host or another fragment from remaining next
        // to this menu.
        menu.clear();
        menuInflater.inflate(R.menu.menu_issues, menu);
        menuItem = menu.findItem(R.id.action_issue_filter);
        // The filter item uses a custom action view holding the badge; such a view takes the click
        // itself, so the listener below forwards it to onOptionsItemSelected.
        View view = MenuItemCompat.getActionView(menuItem);
        textfilterItemCount = view.findViewById(R.id.filter_badge);
        // Restores the badge count when the menu is recreated.
        setupBadge();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_issue_filter:
                // The filter screen's options come from the metadata, so it opens only after
                // metadata and users are loaded; otherwise a toast explains it cannot be opened
                // yet.
                if(issuesMeta != null && usersList != null){
                    redirect_to_filter();
                    return true;
                }
                else {
                    Toast.makeText(callingActivity, res.getString(R.string.issue_filter_error), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_search:
                return true;
            case R.id.action_add_issue:
                if(issuesMeta != null && usersList != null){
                    Intent i = new Intent(getActivity(), AddItemActivity.class);
                    getActivity().startActivity(i);
                    return true;
                }
                else{
                    Toast.makeText(callingActivity, res.getString(R.string.issue_create_error), Toast.LENGTH_SHORT).show();
                }

            default:
                break;
        }
        return false;
    }
    private void redirect_to_filter() {
        // Each option list is built only while empty, since the builders append; after a
        // filter-screen result these lists carry its selections.
        if (mListStatus!=null && mListStatus.size()==0){
            setStatusList();
        }
        if (mListPriority!=null && mListPriority.size()==0){
            setPriorityList();
        }
        if (mListCategory!=null&& mListCategory.size()==0){
            setCategoryList();
        }
        Intent intent = new Intent(getContext(), IssueFilterActivity.class);
        intent.putExtra("status_list", mListStatus);
        intent.putExtra("priority_list", mListPriority);
        intent.putExtra("category_list", mListCategory);
        intent.putExtra("sub_category_list", mListSubCategory);
        intent.putExtra("due_date", dueDate);
        // Request code 2 is the one onActivityResult checks for the filter result.
        startActivityForResult(intent,2);
    }
    private void setupBadge() {

        // textfilterItemCount is null until the options menu is created, so calls before that do
        // nothing.
        if (textfilterItemCount != null) {
            if (mSelectedItemCount == 0) {
                if (textfilterItemCount.getVisibility() != View.GONE) {
                    textfilterItemCount.setVisibility(View.GONE);
                }
            } else {
                // Caps the displayed number at 99; with at most four filter groups the real count
                // stays below that.
                textfilterItemCount.setText(String.valueOf(Math.min(mSelectedItemCount, 99)));
                if (textfilterItemCount.getVisibility() != View.VISIBLE) {
                    textfilterItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Copies each status option's id, name and uid into filter entries; propertySetId must already
     * be set, so this works only after metadata has loaded.
     */
    private void setStatusList() {
        if(issuesMeta!=null &&issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(IssuesListFragment.propertySetId).has("status"))
        {
            JsonArray options = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(IssuesListFragment.propertySetId).getAsJsonObject("status").getAsJsonArray("options");

            for (JsonElement r : options) {
                JsonObject optionJSON = r.getAsJsonObject();
                CommonWpFilterData optionData = new CommonWpFilterData();
                optionData.setId(optionJSON.get("id").getAsString());
                optionData.setName(optionJSON.get("name").getAsString());
                optionData.setUid(optionJSON.get("uid").getAsString());
                mListStatus.add(optionData);

            }
        }

    }
    /**
     * Same as setStatusList but for the priority options.
     */
    private void setPriorityList() {
        if(issuesMeta!=null && issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(IssuesListFragment.propertySetId).has("priority")) {

            JsonArray options = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(IssuesListFragment.propertySetId).getAsJsonObject("priority").getAsJsonArray("options");
            for (JsonElement r : options) {
                JsonObject optionJSON = r.getAsJsonObject();
                CommonWpFilterData optionData = new CommonWpFilterData();
                optionData.setId(optionJSON.get("id").getAsString());
                optionData.setName(optionJSON.get("name").getAsString());
                optionData.setUid(optionJSON.get("uid").getAsString());
                mListPriority.add(optionData);

            }
        }

    }
    /**
     * Keeps only top-level classifications whose id is "General" or "RFI", ignoring case, and adds
     * each one's types from reference data as sub categories; issuesMeta must be loaded, since it
     * is read without a null check.
     */
    public void setCategoryList() {
        Gson gson = new Gson();
        JsonObject classificationTree =issuesMeta.getAsJsonObject("classification_tree");
        if(classificationTree.has("children"))
        {
            JsonArray children=classificationTree.getAsJsonArray("children");
            for (JsonElement r : children) {
                JsonObject optionJSON = r.getAsJsonObject();
                CommonWpFilterData optionData = new CommonWpFilterData();
                optionData.setId(optionJSON.get("id").getAsString());
                optionData.setName(optionJSON.get("display_key_name").getAsString());
                optionData.setUid(optionJSON.get("uid").getAsString());
                optionData.setProperty_set(optionJSON.get("property_set").getAsString());
                // The display key name becomes the visible name while the id is kept, because
                // getQueryIssueCategory tests the id for "RFI".
                if (optionData.getId().equalsIgnoreCase("General") || optionData.getId().equalsIgnoreCase("RFI")) {
                    mListCategory.add(optionData);
                }
            }

        }

        if(mListCategory!=null && mListCategory.size()>0)
        {
            for(CommonWpFilterData c : mListCategory)
            {
                // getSelectedSubClassificationArray later pairs these sub categories with a
                // category by comparing their id to the category id.
                ArrayList<CommonWpFilterData> arrayList = UtilityFunctions.getTypeList(AppConstants.referenceDataSet,c.getId());
                mListSubCategory.addAll(arrayList);
            }

        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2 && resultData != null)
            {
                // The edited lists replace the stored ones, so selections persist into the next
                // visit to the filter screen; dueDate is expected to come back non-null, as it is
                // compared below.
                mListStatus = (ArrayList<CommonWpFilterData>)resultData.getSerializableExtra("status_list");
                mListPriority = (ArrayList<CommonWpFilterData>)resultData.getSerializableExtra("priority_list");
                mListCategory=(ArrayList<CommonWpFilterData>) resultData.getSerializableExtra("category_list");
                mListSubCategory=(ArrayList<CommonWpFilterData>) resultData.getSerializableExtra("sub_category_list");
                dueDate=resultData.getStringExtra("due_date");
                selectedStatusList=getSelectedCommonFilterData(mListStatus);
                selectedPriorityList=getSelectedCommonFilterData(mListPriority);
                selectedCategoryList=getSelectedCommonFilterData(mListCategory);

                if (selectedStatusList.size()==0 && selectedPriorityList.size()==0 && selectedCategoryList.size()==0 && dueDate.equalsIgnoreCase(""))
                    isFilterSelected = false;
                else
                    isFilterSelected = true;
                // Counts groups, not items. Example: two statuses and a due date give 2, one for
                // the status group and one for the date.
                mSelectedItemCount = 0;
                if(selectedStatusList.size()>0)
                    mSelectedItemCount ++;
                if(selectedPriorityList.size()>0)
                    mSelectedItemCount ++;
                if(selectedCategoryList.size()>0)
                    mSelectedItemCount ++;

                if(!dueDate.equalsIgnoreCase(""))
                    mSelectedItemCount ++;
                // The new selections take effect in queries on the next getIssues call; this
                // method does not start one.
                setupBadge();



            }

        }
    }

    /**
     * Returns a new list holding entries marked selected or partially selected; null or empty
     * input gives an empty list.
     */
    public ArrayList<CommonWpFilterData> getSelectedCommonFilterData(ArrayList<CommonWpFilterData> list){
        ArrayList<CommonWpFilterData> selectedDataList = new ArrayList<>();
        if (list!=null && list.size()>0) {
            for (int i=0;i<list.size();i++){
                if(list.get(i).isSelected() || list.get(i).isPertiallySelected() )
                    selectedDataList.add(list.get(i));
            }
        }
        return selectedDataList;
    }
    /**
     * role receives the scope value. Example, for the issues tab, scope all, a project manager, no
     * filter-screen selections and draft id D: {$and:[ {"$not":{"classification":"D"}}]}.
     */
    public String getFilterQueryString(String role)
    {
        UserPreference userPreference = UserPreference.getInstance(getContext());
        String  loggedInUser = userPreference.getUserId();


        String filter = "";

        if(viewType.equalsIgnoreCase("issues"))
            filter = "{$and:[ {\"$not\":{\"classification\":\""+draftClassificationID+"\"}}";
        else
            filter = "{$and:[{\"classification\":\""+draftClassificationID+"\"}";

        // Assigned scope needs a routing to the user as assignee, created scope needs the user as
        // creator, and all scope limits users who are not project managers to issues they created
        // or that were routed to them.
        if (role.equals(FILTER_ASSIGNED))
        {
            filter += ",{relations:{routings:{recipient_uid:'"+loggedInUser+"', isAssignee:true}}}";
        }
        else
        if (role.equals(FILTER_CREATED_BY))
        {
            filter += ",{object:{created_by: '"+loggedInUser+"'}}";
        }
        else if(!AppConstants.isProjectManager)
        {
            filter += ",{$or:[{object:{created_by: '"+loggedInUser+"'}},{relations:{routings:{recipient_uid:'"+loggedInUser+"'}}}]}";
        }

        // Filter-screen conditions apply only on the issues tab, each appended as one more term in
        // the $and array.
        if(viewType.equalsIgnoreCase("issues")) {

            String filterString;

            if (selectedStatusList.size() > 0) {
                filterString = getCommonquery("status", selectedStatusList);
                filter += "," + filterString;
            }

            if (selectedPriorityList.size() > 0) {
                filterString = getCommonquery("priority", selectedPriorityList);
                filter += "," + filterString;
            }

            if (selectedCategoryList.size() > 0) {
                filterString = getQueryIssueCategory();
                filter += "," + filterString;
            }


            if (!dueDate.equalsIgnoreCase("")) {
                // The picked day is extended to the last second of that day in UTC, so issues due
                // at any time that day still match $lte.
                String dueData = dueDate + "T23:59:59.000Z";
                filterString = "{object:{due_date:{$lte:\"" + dueData + "\"}}}";
                filter += "," + filterString;
            }
        }

        filter += "]}";

        return filter;
    }
    /**
     * One uid gives {key:uid}; several give {$or:[{key:u1},{key:u2}]}, with uids unquoted; a null
     * or empty list gives an empty string.
     */
    public String getCommonquery(String key,ArrayList<CommonWpFilterData> wpCommonFieldData)
    {
        String filter = "";
        if (wpCommonFieldData != null && wpCommonFieldData.size() > 0) {
            if(wpCommonFieldData.size()==1)
            {
                filter="{"+key+":"+wpCommonFieldData.get(0).getUid()+"}";
            }
            else {
                for (int i = 0; i < wpCommonFieldData.size(); i++) {
                    String commonFilter = "{" + key + ":" + wpCommonFieldData.get(i).getUid() + "}";
                    filter += commonFilter;
                    if (i!=wpCommonFieldData.size()-1){
                        filter += ",";
                    }
                }
                filter = "{$or:[" + filter + "]}";
            }
        }
        return filter;
    }
    /**
     * Combines the selected categories with $or. Example: General and RFI both selected give
     * {$or:[clauseA,clauseB]}, where the RFI clause tests rfi_type and the other tests
     * general_type.
     */
    public String getQueryIssueCategory(){

        String filter ="";
        for (int i = 0; i < selectedCategoryList.size(); i++) {
            String classificationType="general_type";
            if (selectedCategoryList.get(i).getId().equalsIgnoreCase("RFI")){
                classificationType="rfi_type";
            }
            String filterData = getClassification(selectedCategoryList.get(i).getUid(),selectedCategoryList.get(i).getId(),classificationType);
            filter += filterData;
            if (i!=selectedCategoryList.size()-1){
                filter += ",";
            }
        }
        filter = "{$or:["+filter+"]}";
        return filter;
    }
    /**
     * Builds {$and:[{classification:[uid]},{type: [sub uids]}]}, requiring both the category and
     * one of its selected sub types.
     */
    public String getClassification(String classificationUid, String classificationId,String classificationType){
        String filter="{$and:[{" + "classification:"+"["+classificationUid+"]" + "}";
        String subClassifications=getSubClassifications(classificationId,classificationType);
        filter+="," + subClassifications+"]}";
        return filter;
    }
    /**
     * Joins the selected sub type uids with commas inside the field named by type; with none
     * selected the array is written empty, as in {general_type: []}.
     */
    public String getSubClassifications(String key,String type){
        String filter="{"+type+": [";
        ArrayList<CommonWpFilterData> selectedSubClassificationArray =  getSelectedSubClassificationArray(key);
        String subClassifications="";
        for(int i=0;i<selectedSubClassificationArray.size();i++)
        {
            subClassifications+=selectedSubClassificationArray.get(i).getUid();
            if(i!=selectedSubClassificationArray.size()-1){
                subClassifications+=",";
            }
        }

        filter+=subClassifications+"]}";

        return filter;

    }
    /**
     * Only fully selected sub categories count here, unlike getSelectedCommonFilterData, which
     * also takes partially selected entries; the id comparison ignores case.
     */
    public  ArrayList<CommonWpFilterData> getSelectedSubClassificationArray(String classificationId){
        ArrayList<CommonWpFilterData> selectedDataList = new ArrayList<>();
        if (mListSubCategory!=null && mListSubCategory.size()>0) {
            for (CommonWpFilterData t: mListSubCategory) {
                if(t.getId().equalsIgnoreCase(classificationId) && t.isSelected())
                    selectedDataList.add(t);
            }
        }
        return selectedDataList;
    }
}
