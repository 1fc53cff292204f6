/*
 * Shows the signed-in user's work packages in a list that can be searched, filtered and sorted,
 * with data fetched from a Retrofit API as Gson JSON. Loads start in onResume, swipe-refresh,
 * refreshList and toolbar option picks, and all of them run through getWPDataWithMeta. When the
 * shared metadata in AppConstants is missing, ReferenceDataSetController loads it first, and
 * onSuccessRetrievingData resumes the load. getDataWithPlanItems builds filter and orchestrate
 * query strings from the fragment's filter fields. It parses each returned item into a WorkPackage
 * in workPackages, sorts the list locally and gives the adapter a copy narrowed by the static
 * searchQuery. The filter and sort screens are started for a result, and onActivityResult writes
 * their choices back into those fields. The fetch that follows in onResume then uses them, except
 * after a sort, when the local re-sort is kept.
 */
package com.mivivan.smartbuild.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.WPSortActivity;
import com.mivivan.smartbuild.activities.WorkPackageFilterActivity;
import com.mivivan.smartbuild.controller.ReferenceDataSetController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.ReferenceDataListener;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.ResourceItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.model.WpCalender;
import com.mivivan.smartbuild.recycler.WorkPackageListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkPackageListFragment extends Fragment implements SearchView.OnQueryTextListener, ReferenceDataListener {
    /**
     * Request codes that onActivityResult uses to tell a return from the filter screen apart from
     * a return from the sort screen.
     */
    private static final int REQUEST_CODE_FILTER = 101;
    private static final int REQUEST_CODE_SORT = 102;

    /**
     * Static, so one query is shared by every instance of this fragment and outlives recreation.
     * Both the toolbar SearchView and the customSearch EditText write to it, and each fetch
     * narrows its result by it before showing the rows.
     */
    public static String searchQuery = "";


    public static final int NEW = 0x01;
    public static final int IN_PROGRESS = 0x02;
    public static final int COMPLETED = 0x03;
    public static final int ALL = -1;
    /**
     * Dropdown labels in the display language. Positions match the English work_package_options
     * array, and onItemClick relies on that to decide which filter a tap means.
     */
    String[] localeArray;
    private WorkPackageListAdapter workPackageListAdapter;
    private SearchView searchView;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView textViewNoData;
    EditText customSearch;
    int progressStatus;
    ListView wpOptionList;
    Toolbar wpToolBar;
    TextView wpToolBarTitle;
    TextView textfilterItemCount;
    MenuItem sortMenuItem;
    /**
     * workPackages holds the full parsed result of the last fetch. The adapter only ever gets
     * clones or filtered copies of it, so search can be cleared without a refetch.
     */
    private ArrayList<WorkPackage> workPackages, filteredWorkPackage;
    Context mContext;

    /**
     * The possible values of selectedFilter. FILTER_ALL is the empty string, which is why later
     * checks such as filter.equals("") and selectedFilter.equalsIgnoreCase("") mean "All".
     */
    final String FILTER_CREATED_BY = "created_by";
    final String FILTER_ASSIGNED = "assignee_uid";
    final String FILTER_COMPLETED = "completed";
    final String FILTER_ALL = "";
    String selectedFilter = FILTER_ASSIGNED;
    String title = "Assigned";

    /**
     * Filter option lists travel to WorkPackageFilterActivity and back as Serializable extras.
     * Each item carries its own selected flag, and the selected* lists are recomputed from those
     * flags in onActivityResult.
     */
    ArrayList<CommonWpFilterData> mListStatus, mListDiscipline, mListPurpose, mListWbs, mListUsers;
    ArrayList<CommonWpFilterData> selectedStatusList;
    ArrayList<CommonWpFilterData> selectedDisciplineList;
    ArrayList<CommonWpFilterData> selectedPurposeList;


    /**
     * isFilterSelected switches getFilterQueryString and getOrchistrateString from the plain
     * queries to the filtered ones. isWbsSelected makes the response be read as WBS nodes by
     * getChildWbs.
     */
    boolean isFilterSelected = false;
    boolean isWbsSelected = false;
    /**
     * "planned" sends the date ranges to the server inside the query. Any other value keeps them
     * out of the query and filters rows afterwards with isVisibleAfterFilter.
     */
    public String mSelectionType;
    /**
     * Counts filter categories in use, not options. It is at most five (status, discipline,
     * purpose, WBS, dates) and is shown on the filter badge.
     */
    int mSelectedItemCount = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Date bounds from the filter screen. An empty string means the bound is unset, and a range
     * only counts when both of its ends are non-empty.
     */
    public String planned_start_date_begin;
    public String planned_start_date_end;


    public String planned_end_date_begin;
    public String planned_end_date_end;


    /**
     * Local sort state handed to WPSortActivity and applied by getSortedList. The server request
     * itself always orders by planned_start_date descending.
     */
    String sortBy = "new_modified";
    String order = "ascending";

    /**
     * Filled from the metadata at the start of each getDataWithPlanItems call. Both are then
     * excluded through $ne clauses in the "All" and WBS queries.
     */
    String startMilestoneUid = "";
    String finishMilestoneUid = "";

    public static JsonObject workpackageMeta;

    /**
     * Set in onAttach, which runs before onCreateView, so the toolbar calls in onCreateView can
     * use it. The cast fails if the host is not a HomeActivity.
     */
    HomeActivity callingActivity;

    /**
     * Set when a sort result arrives. onActivityResult runs before onResume on return, so this
     * flag stops onResume from wiping the re-sorted list with a fresh fetch.
     */
    boolean isSortApplied = false;

    /**
     * Only progressStatus is put into the arguments here, so the "workPackages" argument read in
     * onCreateView is null for fragments made this way.
     */
    public static WorkPackageListFragment newInstance(int progressStatus) {
        WorkPackageListFragment fragment = new WorkPackageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("progressStatus", progressStatus);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment adds its own filter and sort items to the options menu, so it has to opt in
        // before the menu is built.
        this.setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_work_package_list, container, false);
        wpOptionList = view.findViewById(R.id.wp_option_list);
        wpToolBar = view.findViewById(R.id.wp_toolbar);
        wpToolBarTitle = view.findViewById(R.id.wp_toolbar_title);
        // This stays null until a fetch callback creates the list, unless a caller put a
        // "workPackages" argument into the bundle.
        workPackages = (ArrayList<WorkPackage>) getArguments().get("workPackages");
        progressStatus = getArguments().getInt("progressStatus");

        recyclerView = view.findViewById(R.id.dramaRV);
        progressBar = view.findViewById(R.id.progressBar);
        textViewNoData = view.findViewById(R.id.noData_label);
        customSearch = view.findViewById(R.id.search_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);
        // Starts with an empty adapter. Fetch callbacks fill it through setData once data arrives.
        workPackageListAdapter = new WorkPackageListAdapter(this, new ArrayList<WorkPackage>());
        recyclerView.setAdapter(workPackageListAdapter);


        // Holds only the first option, which is all that users who are neither project manager nor
        // planner get.
        String[] defaultWPOption = {getResources().getStringArray(R.array.work_package_options)[0]};


        localeArray = getToolbarFilterOption(AppConstants.isProjectManager, AppConstants.isProjectPlanner, defaultWPOption, getResources().getStringArray(R.array.work_package_options));

        // The first label becomes the initial toolbar title, matching the default selectedFilter
        // of FILTER_ASSIGNED.
        title = localeArray[0];
        //setup item list adapter
        ArrayAdapter<String> arrayAdapter = new
                ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, localeArray);
        wpOptionList.setAdapter(arrayAdapter);


        mListStatus = new ArrayList<>();
        mListDiscipline = new ArrayList<>();
        mListPurpose = new ArrayList<>();
        mListWbs = new ArrayList<>();

        selectedStatusList = new ArrayList<>();
        selectedDisciplineList = new ArrayList<>();
        selectedPurposeList = new ArrayList<>();

        planned_start_date_begin = "";
        planned_start_date_end = "";

        planned_end_date_begin = "";
        planned_end_date_end = "";
        mSelectionType = "planned";


        // Hides the soft keyboard whenever the list is touched. It returns false so the touch
        // still reaches the RecyclerView and scrolling works.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // Swipe-to-refresh swaps in a fresh empty adapter and refetches. The fetch methods check
        // isRefreshing to skip the centre progress bar, and they stop the swipe spinner when they
        // finish.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                workPackageListAdapter = null;
                recyclerView.setAdapter(null);
                workPackageListAdapter = new WorkPackageListAdapter(WorkPackageListFragment.this, new ArrayList<WorkPackage>());
                recyclerView.setAdapter(workPackageListAdapter);
                getWPDataWithMeta();
            }
        });


        // The toolbar title view's parent becomes the tap target that opens and closes the option
        // dropdown. Its second child is rotated 0 or 180 degrees to show which state the dropdown
        // is in.
        ViewGroup parent = (ViewGroup) callingActivity.setToolbarWithOptionTitle(title, null, true).getParent();
        final ViewGroup titleParent = parent;
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        // Picking an option retitles the toolbar, closes the dropdown, clears the list and
        // refetches with the new selectedFilter.
        wpOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The label is read from the English copy of the array so the checks below work in
                // any display language. For example, position 0 is compared in English even when
                // localeArray shows a translation.
                String option = UtilityFunctions.getLocaleStringResource(Locale.ENGLISH, R.array.work_package_options, getActivity())[position];
                title = localeArray[position];
                callingActivity.setToolbarWithOptionTitle(title, null, true);
                wpOptionList.setVisibility(View.INVISIBLE);
                titleParent.getChildAt(1).setRotation(180);

                // "All" hides the sort item. After an "All" fetch, getDataWithPlanItems also skips
                // the local sort and keeps the server's planned-start order. An option that is
                // neither "All" nor contains "assigned" leaves selectedFilter as it was.
                if (option.equalsIgnoreCase("All")) {
                    selectedFilter = FILTER_ALL;
                    // sortMenuItem is assigned in onCreateOptionsMenu, so this depends on the menu
                    // having been built before the first tap.
                    sortMenuItem.setVisible(false);
                } else if (option.toLowerCase().contains("assigned")) {
                    selectedFilter = FILTER_ASSIGNED;
                    sortMenuItem.setVisible(true);
                }


                clearRecyclerView();
                getWPDataWithMeta();
            }
        });
        searchView = view.findViewById(R.id.search_bar);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        searchView.setFocusable(false);
        // Each keystroke rebinds the adapter and animates it to the rows whose names contain the
        // trimmed text. Filtering works on a clone, so workPackages keeps every fetched row.
        customSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(workPackageListAdapter);
                searchQuery = customSearch.getText().toString().trim();
                if (!(workPackages == null || workPackages.isEmpty())) {
                    ArrayList<WorkPackage> filteredModelList = filter((ArrayList<WorkPackage>) workPackages.clone(), searchQuery);
                    workPackageListAdapter.animateTo(filteredModelList);
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        return view;
    }

    /**
     * Captures the host activity and context before any view work, because onCreateView and the
     * fetch callbacks use callingActivity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        callingActivity = (HomeActivity) getActivity();
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A normal resume reloads everything from the server. Returning from the sort screen skips
        // this block so the locally re-sorted list stays on screen.
        if (!isSortApplied) {
            searchView.clearFocus();
            searchView.setFocusable(false);
            // Restores the shared query into both search widgets after recreation. Setting
            // customSearch's text also runs its TextWatcher.
            if (searchQuery != null) {
                customSearch.setText(searchQuery);
                searchView.setQuery(searchQuery, false);
            }

            callingActivity.setToolbarWithOptionTitle(title, null, true);
            if (workPackages != null) {
                workPackages.clear();
            }
            // Clears the old rows and installs a new empty adapter before the fetch, so stale
            // packages do not show while the request is in flight.
            workPackageListAdapter.notifyDataSetChanged();
            recyclerView.removeAllViewsInLayout();
            workPackageListAdapter = null;
            recyclerView.setAdapter(null);
            workPackageListAdapter = new WorkPackageListAdapter(this, new ArrayList<WorkPackage>());
            recyclerView.setAdapter(workPackageListAdapter);
            getWPDataWithMeta();

            if (workPackages != null && !workPackages.isEmpty()) {
                if (searchQuery.isEmpty()) {
                    ((WorkPackageListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                } else {
                    ((WorkPackageListAdapter) recyclerView.getAdapter()).setData(filter((ArrayList<WorkPackage>) workPackages.clone(), searchQuery));
                }

            }
        }
        // The flag only covers the one resume that follows a sort result. The next resume reloads
        // again.
        if (isSortApplied)
            isSortApplied = false;
    }

    /**
     * Replaces the adapter with an empty one so the list shows nothing until the next fetch fills
     * it. It does nothing before onCreateView has made the first adapter.
     */
    public void clearRecyclerView() {
        if (workPackageListAdapter != null) {
            workPackageListAdapter = null;
            recyclerView.setAdapter(null);
            workPackageListAdapter = new WorkPackageListAdapter(this, new ArrayList<WorkPackage>());
            recyclerView.setAdapter(workPackageListAdapter);
            workPackageListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Returns true only when there were rows to filter. Otherwise the event is reported as
     * unhandled and only searchQuery is updated.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        searchQuery = newText;
        if (!(workPackages == null || workPackages.isEmpty())) {
            String userInput = newText;
            ArrayList<WorkPackage> filteredModelList = filter((ArrayList<WorkPackage>) workPackages.clone(), userInput);
            workPackageListAdapter.animateTo(filteredModelList);
            recyclerView.scrollToPosition(0);
            return true;
        }
        return false;
    }

    /**
     * Keeps models whose name contains the query as a case-insensitive substring, lowercased with
     * the default locale. For example, "slab" matches "Ground Slab Pour". An empty query keeps
     * every model with a name, and models with a null name are always dropped.
     */
    private ArrayList<WorkPackage> filter(ArrayList<WorkPackage> models, String query) {
        query = query.toLowerCase();

        final ArrayList<WorkPackage> filteredModelList = new ArrayList<>();
        for (WorkPackage model : models) {
            if (model.getName() != null) {
                if ((model.getName().toLowerCase()).contains(query)) {
                    filteredModelList.add(model);
                }
            }
        }
        return filteredModelList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so only this fragment's filter and sort items show.
        menu.clear();
        inflater.inflate(R.menu.menu_new_filter, menu);

        final MenuItem menuItem = menu.findItem(R.id.action_wp_filter);
        sortMenuItem = menu.findItem(R.id.action_wp_sort);

        // The filter item uses a custom action view to carry the badge. Clicks on such a view do
        // not reach onOptionsItemSelected by themselves, so the listener below forwards them.
        View actionView = MenuItemCompat.getActionView(menuItem);
        textfilterItemCount = actionView.findViewById(R.id.filter_badge);

        setupBadge();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the badge at zero and otherwise shows the count capped at 99. It is skipped while the
     * menu, and so the badge view, does not exist yet.
     */
    private void setupBadge() {

        if (textfilterItemCount != null) {
            if (mSelectedItemCount == 0) {
                if (textfilterItemCount.getVisibility() != View.GONE) {
                    textfilterItemCount.setVisibility(View.GONE);
                }
            } else {
                textfilterItemCount.setText(String.valueOf(Math.min(mSelectedItemCount, 99)));
                if (textfilterItemCount.getVisibility() != View.VISIBLE) {
                    textfilterItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false whether or not the item was handled here.
        switch (item.getItemId()) {
            case R.id.action_wp_filter:
                redirect_to_filter();
                break;
            case R.id.action_wp_sort:
                redirect_to_sort();
                break;
        }
        return false;
    }

    /**
     * Passes the current sort choice so the sort screen opens with it preselected. The result
     * comes back through onActivityResult with REQUEST_CODE_SORT.
     */
    public void redirect_to_sort() {
        Intent intent = new Intent(getContext(), WPSortActivity.class);
        intent.putExtra("sort_by", sortBy);
        intent.putExtra("sort_order", order);
        startActivityForResult(intent, REQUEST_CODE_SORT);
    }


    /**
     * The filter screen needs the work-package metadata. Without it only a toast is shown.
     */
    private void redirect_to_filter() {
        if (AppConstants.workpackageMeta != null) {
            // The option lists are built once, the first time they are empty. Later calls reuse
            // them, so selections made on the filter screen carry over.
            if (mListStatus != null && mListStatus.size() == 0) {
                setStatusList();
            }
            if (mListPurpose != null && mListPurpose.size() == 0) {
                setPurposeList();
            }
            if (mListDiscipline != null && mListDiscipline.size() == 0) {
                mListDiscipline = getDisciplineList(AppConstants.referenceDataSet);
            }
            Intent intent = new Intent(getContext(), WorkPackageFilterActivity.class);
            intent.putExtra("status_list", mListStatus);
            intent.putExtra("purpose_list", mListPurpose);
            intent.putExtra("discipline_list", mListDiscipline);
            intent.putExtra("wbs_list", mListWbs);
            intent.putExtra("selection_type", mSelectionType);
            intent.putExtra("start_day_begin", planned_start_date_begin);
            intent.putExtra("start_day_end", planned_start_date_end);
            intent.putExtra("end_day_begin", planned_end_date_begin);
            intent.putExtra("end_day_end", planned_end_date_end);
            startActivityForResult(intent, REQUEST_CODE_FILTER);
        } else {
            Toast.makeText(getContext(), "Please try again later", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Walks a nested plan-item tree. WorkPackages attach to the enclosing WorkPackage, or go to
     * workPackages when there is none. WorkSteps attach to their enclosing WorkPackage, and are
     * dropped when there is none. Every item needs
     * object.base_classification_id and relations.planitems.count; WorkPackages and WorkSteps also
     * need links.self.
     */
    private void recursivelyFindWorkPackages(JsonArray planitems, WorkPackage parentWorkPackage) {
        for (JsonElement element : planitems) {
            JsonObject planJsonObject = element.getAsJsonObject();
            boolean isWorkPackage = false;
            WorkPackage workPackage = new WorkPackage();
            if (planJsonObject.getAsJsonObject("object").get("base_classification_id").getAsString().equalsIgnoreCase("WorkPackage")) {
                isWorkPackage = true;
                workPackage = new Gson().fromJson(planJsonObject.getAsJsonObject("object"), WorkPackage.class);
                workPackage.setSelf(planJsonObject.getAsJsonObject("links").get("self").getAsString());
                if (parentWorkPackage != null) {
                    if (parentWorkPackage.getChildWorkpackages() == null) {
                        parentWorkPackage.setChildWorkpackages(new ArrayList<WorkPackage>());
                    }
                    parentWorkPackage.getChildWorkpackages().add(workPackage);
                } else {
                    workPackages.add(workPackage);
                }
            }
            if (planJsonObject.getAsJsonObject("object").get("base_classification_id").getAsString().equalsIgnoreCase("WorkStep")) {
                WorkStep workStep = new Gson().fromJson(planJsonObject.getAsJsonObject("object"), WorkStep.class);
                workStep.setSelfLink(planJsonObject.getAsJsonObject("links").get("self").getAsString());
                if (parentWorkPackage != null) {
                    if (parentWorkPackage.getChildWorkSteps() == null) {
                        parentWorkPackage.setChildWorkSteps(new ArrayList<WorkStep>());
                    }
                    parentWorkPackage.getChildWorkSteps().add(workStep);
                }
            }
            if (planJsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt() > 0) {
                JsonArray childPlanitems = planJsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects");
                // Only a WorkPackage passes itself down as the parent. Any other item passes null,
                // so a WorkPackage under a WorkStep lands in the top-level list even when a
                // WorkPackage sits further up.
                recursivelyFindWorkPackages(childPlanitems, (isWorkPackage) ? workPackage : null);
            }
        }
    }


    /**
     * Picks the fetch path from AppConstants.hasPlanItems. At 1 it uses the plan-items API; any
     * other value tries the older work-packages endpoint first.
     */
    public void getData() {
        switch (AppConstants.hasPlanItems) {
            case 1:
                getWPDataWithMeta();
                break;
            default:
                getDataWithWorkPackages(selectedFilter);
                break;
        }
    }

    /**
     * When reference data or metadata is missing, ReferenceDataSetController is asked to load it
     * with this fragment as its ReferenceDataListener, and onSuccessRetrievingData continues the
     * fetch. Otherwise the fetch starts at once with the current selectedFilter.
     */
    public void getWPDataWithMeta() {
        if (AppConstants.referenceDataSet == null || AppConstants.workpackageMeta == null)
            new ReferenceDataSetController(callingActivity, this).getAllMeta();
        else
            getDataWithPlanItems(selectedFilter);
    }

    /**
     * Requests plan-item metadata for the user and active role and stores the raw JSON text in
     * AppConstants.workpackageMeta. A null body or a failed call leaves the stored value as it
     * was.
     */
    public void getMetaWorkpackages() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> call = apiService.getMetaOfPlanItems(UserPreference.getInstance(getActivity()).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    JsonObject jsonObject = response.body();
                    AppConstants.workpackageMeta = jsonObject.toString();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }


    /**
     * Continues the load that getWPDataWithMeta deferred, once the listener is told the metadata
     * has arrived.
     */
    @Override
    public void onSuccessRetrievingData() {
        getDataWithPlanItems(selectedFilter);
    }

    @Override
    public void onErrorGettingData(String message) {

    }

    public AppCompatActivity getActivityInstance() {
        return callingActivity;
    }

    public void reInitRecyclerView(ArrayList<WorkPackage> filterdWpList) {
    }

    /**
     * Same reset-and-refetch as swipe-to-refresh, available to other callers.
     */
    public void refreshList() {
        workPackageListAdapter = null;
        recyclerView.setAdapter(null);
        workPackageListAdapter = new WorkPackageListAdapter(this, new ArrayList<WorkPackage>());
        recyclerView.setAdapter(workPackageListAdapter);
        getWPDataWithMeta();
    }

    /**
     * Anchors the snackbar to the list view, found through the host window's decor view.
     */
    public void showMessage(String message) {
        UtilityFunctions.showSuccessSnackBar(callingActivity, callingActivity.getWindow().getDecorView().findViewById(R.id.dramaRV), message);
    }

    @Deprecated
    public void getDataWithWorkPackages(String filter) {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.textViewNoData.setVisibility(View.GONE);
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Query restricting the results to packages whose assignee_uid is the current user.
        String query = "{assignee_uid : " + UserPreference.getInstance(getContext()).getUserId() + "}";
        Call<List<JsonObject>> call = apiService.getWorkPackages(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, query);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A 404 means the server has no work-packages endpoint. hasPlanItems becomes 1, so
                // this call and later getData calls use the plan-items path.
                if (response.code() == 404) {
                    // No work packages endpoint, fall back to plan items
                    AppConstants.hasPlanItems = 1;
                    getWPDataWithMeta();
                } else {
                    AppConstants.hasPlanItems = 0;
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        List<JsonObject> dataJsonList = response.body();
                        if (workPackages == null) {
                            workPackages = new ArrayList<>();
                        } else {
                            workPackages.clear();
                        }

                        for (JsonObject jsonObject : dataJsonList) {
                            WorkPackage wp = new Gson().fromJson(jsonObject.get("object"), WorkPackage.class);
                            // toString on a JsonElement keeps the surrounding JSON quotes in the
                            // self link, unlike getAsString.
                            String selfLink = ((JsonObject) jsonObject.get("links")).get("self").toString();
                            wp.setSelf(selfLink);
                            workPackages.add(wp);
                        }


                        // Shared display rule: a clone, narrowed by searchQuery when one is set,
                        // goes to the adapter. An empty result hides the list and shows the
                        // no-data label.
                        if (workPackages != null && !workPackages.isEmpty()) {
                            if (searchQuery.isEmpty()) {
                                ((WorkPackageListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                            } else {
                                ((WorkPackageListAdapter) recyclerView.getAdapter()).setData(filter((ArrayList<WorkPackage>) workPackages.clone(), searchQuery));
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            if (textViewNoData.getVisibility() != View.GONE)
                                textViewNoData.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            textViewNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }

                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The network snackbar only appears when the device is offline. Other failures
                // just show the empty state and log the throwable.
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
                Log.e("retro fail", t.toString());
            }
        });
    }

    public void getDataWithPlanItems(String filter) {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.textViewNoData.setVisibility(View.GONE);
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The milestone uids have to be resolved before the query strings are built, because both
        // builders splice these fields in. A missing option leaves the uid empty, and the empty
        // value goes into the $ne clause as it is.
        startMilestoneUid = getWpTypeUidById("StartMilestone", AppConstants.workpackageMeta);
        finishMilestoneUid = getWpTypeUidById("FinishMilestone", AppConstants.workpackageMeta);

        String filters = getFilterQueryString(filter);
        String orchistrate = getOrchistrateString(filter);


        // The server sorts by planned start date descending. Unless the filter is "All", that
        // order is replaced by getSortedList below.
        Call<List<JsonObject>> call = apiService.getWorkPackagesWithPlanItemsV1(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId,
                filters, "{property:planned_start_date,order:desc}", orchistrate);


        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    if (response.body() != null) {
                        List<JsonObject> dataJsonList = response.body();
                        if (workPackages == null) {
                            workPackages = new ArrayList<>();
                        } else {
                            workPackages.clear();
                        }

                        if (filteredWorkPackage == null) {
                            filteredWorkPackage = new ArrayList<>();
                        } else {
                            filteredWorkPackage.clear();
                        }
                        // With a WBS filter, the response items are WBS nodes whose filtered child
                        // plan items are the work packages, so they are unpacked by getChildWbs
                        // instead of the loop below.
                        if (isWbsSelected) {
                            getChildWbs(response.body());
                        } else {

                            // Computed once per response. It is true only for non-"planned"
                            // selection types with a complete range, and only then is each row
                            // tested by isVisibleAfterFilter.
                            boolean isDateFilterByPost = isDateFilterByLocal(mSelectionType, planned_start_date_begin, planned_start_date_end, planned_end_date_begin, planned_end_date_end);

                            for (JsonObject jsonObject : dataJsonList) {
                                Gson gson = new Gson();
                                WorkPackage wp = gson.fromJson(jsonObject.get("object"), WorkPackage.class);
                                // The "created_by" filter sends an empty query string, so the
                                // narrowing to the current user's packages happens here on the
                                // client. Every other filter keeps all rows.
                                if (!filter.equals("created_by") || (filter.equals("created_by") && wp.getCreatedBy() != null && wp.getCreatedBy().trim().equals(UserPreference.getInstance(getContext()).getUserId().trim()))) {
                                    String selfLink = ((JsonObject) jsonObject.get("links")).get("self").toString();
                                    wp.setSelf(selfLink);
                                    String traversed = ((JsonObject) jsonObject.get("links")).get("traversed").toString();
                                    wp.setTraversed(traversed);
                                    // Issues and comments are read without a presence check. The
                                    // orchestrate string's rel_data asks for them so they come
                                    // back with every item.
                                    wp.setIssueCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("issues").get("count").getAsInt());
                                    wp.setCommentsCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("comments").get("count").getAsInt());
                                    if (jsonObject.getAsJsonObject("relations").has("predecessors")) {
                                        wp.setPredecessorsCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("predecessors").get("count").getAsInt());
                                    }
                                    if (jsonObject.getAsJsonObject("relations").has("successors")) {
                                        wp.setSuccessorsCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("successors").get("count").getAsInt());
                                    }
                                    if (jsonObject.getAsJsonObject("relations").has("planitems")) {
                                        wp.setWorkstepsCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt());
                                    }
                                    if (jsonObject.getAsJsonObject("relations").has("taggeditems")) {
                                        wp.setTaggedItemCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("taggeditems").get("count").getAsInt());
                                    }
                                    if (jsonObject.getAsJsonObject("relations").has("hyperlinks")) {
                                        wp.setLinksCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("hyperlinks").get("count").getAsInt());
                                    }
                                    int routingSize = jsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").size();
                                    if (jsonObject.getAsJsonObject("relations").has("routings")) {
                                        if (jsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").size() > 0) {
                                            ArrayList<AssigneeRoutingObjects> routingList = new ArrayList<>();
                                            // Parses every routing with its self link. The current
                                            // user's routing then gives the status uid and self
                                            // link stored on the package.
                                            for (JsonElement object : jsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects")) {
                                                AssigneeRoutingObjects assigneeRoutingObjects = gson.fromJson(object.getAsJsonObject().getAsJsonObject("object"), AssigneeRoutingObjects.class);
                                                assigneeRoutingObjects.setSelfPath(object.getAsJsonObject().getAsJsonObject("links").get("self").getAsString());
                                                routingList.add(assigneeRoutingObjects);
                                            }
                                            // The routing status options are parsed from
                                            // AppConstants.routingMeta on first need and cached
                                            // there for all later rows and fetches.
                                            if (AppConstants.mListRoutingstatus == null)
                                                AppConstants.mListRoutingstatus = getStausMetaList(AppConstants.routingMeta);
                                            String statusUidForAssignedUser = getStatusUidForLoggedInUser(routingList, UserPreference.getInstance(getContext()).getUserId());
                                            wp.setRoutingSelfLinkLoggedInUser(getSelfLinkForLoggedInUser(routingList, UserPreference.getInstance(getContext()).getUserId()));
                                            // An empty status uid, meaning no routing matched the
                                            // user, is stored as it is. Otherwise it is translated
                                            // to the status id, which getNewModifiedSortList
                                            // groups on ("New", "Modified").
                                            if (statusUidForAssignedUser.equalsIgnoreCase("")) {
                                                wp.setRoutingStatusID(statusUidForAssignedUser);
                                            } else {
                                                wp.setRoutingStatusID(getStatusId(AppConstants.mListRoutingstatus, statusUidForAssignedUser));
                                            }
                                            wp.setRoutingObjects(routingList);
                                            // Assignee uid and name come from the first routing
                                            // object, whatever its recipient.
                                            wp.setAssigneeUid(jsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("object").get("recipient_uid").getAsString());
                                            wp.setAssigneeName(jsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("object").get("recipient_name").getAsString());
                                        }
                                    }

                                    ArrayList<WpCalender> wpCalenderList = new ArrayList();
                                    if (jsonObject.getAsJsonObject("relations").has("calendars")) {
                                        if (jsonObject.getAsJsonObject("relations").getAsJsonObject("calendars").has("objects")) {
                                            if (jsonObject.getAsJsonObject("relations").getAsJsonObject("calendars").getAsJsonArray("objects").size() > 0) {
                                                // The loop breaks after the first element, so at
                                                // most one calendar is kept per package.
                                                for (JsonElement object : jsonObject.getAsJsonObject("relations").getAsJsonObject("calendars").getAsJsonArray("objects")) {
                                                    WpCalender wpCalender = gson.fromJson(object.getAsJsonObject().getAsJsonObject("object"), WpCalender.class);
                                                    wpCalenderList.add(wpCalender);
                                                    break;
                                                }
                                                wp.setCalenderInfo(wpCalenderList);
                                            }
                                        }
                                    }

                                    if (jsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").has("objects")) {
                                        ArrayList<ResourceItem> resourceItemArrayList = new ArrayList<>();
                                        // Resource items from all child plan items are gathered
                                        // into one list, and the same list object is set on the
                                        // package. Each child must carry
                                        // relations.resourceitems.objects, which the orchestrate
                                        // string requests under planitems.
                                        for (JsonElement object : jsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects")) {
                                            for (JsonElement object1 : object.getAsJsonObject().getAsJsonObject("relations").getAsJsonObject("resourceitems").getAsJsonArray("objects")) {
                                                ResourceItem wpCalender = gson.fromJson(object1.getAsJsonObject().getAsJsonObject("object"), ResourceItem.class);
                                                resourceItemArrayList.add(wpCalender);
                                            }
                                            wp.setResourceItems(resourceItemArrayList);

                                        }
                                    }

                                    if (jsonObject.getAsJsonObject("relations").has("projectdocuments")) {
                                        wp.setDocumentsCount(jsonObject.getAsJsonObject("relations").getAsJsonObject("projectdocuments").get("count").getAsInt());
                                    }
                                    // Tenant documents are added to the project count. For
                                    // example, 3 project and 2 tenant documents give 5.
                                    if (jsonObject.getAsJsonObject("relations").has("tenantdocuments")) {
                                        wp.setDocumentsCount(wp.getDocumentsCount() + jsonObject.getAsJsonObject("relations").getAsJsonObject("tenantdocuments").get("count").getAsInt());
                                    }

                                    if (isDateFilterByPost) {
                                        if (isVisibleAfterFilter(wp, planned_start_date_begin, planned_start_date_end, planned_end_date_begin, planned_end_date_end)) {
                                            workPackages.add(wp);
                                        }
                                    } else {
                                        workPackages.add(wp);
                                    }
                                }

                            }
                        }
                        // Checks the field rather than the filter parameter. An "All" fetch keeps
                        // the server's planned-start order, and the others are re-sorted with the
                        // current sortBy and order.
                        if (!selectedFilter.equalsIgnoreCase(""))
                            workPackages = getSortedList(workPackages, sortBy, order);

                        if (workPackages != null && !workPackages.isEmpty()) {
                            if (searchQuery.isEmpty()) {
                                ((WorkPackageListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                            } else {
                                ((WorkPackageListAdapter) recyclerView.getAdapter()).setData(filter((ArrayList<WorkPackage>) workPackages.clone(), searchQuery));
                            }
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            if (textViewNoData.getVisibility() != View.GONE)
                                textViewNoData.setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            textViewNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }

                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    recyclerView.setVisibility(View.INVISIBLE);
                    textViewNoData.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }
                // Runs after every response, so the progress bar is hidden whichever branch ran.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
                Log.e("retro fail", t.toString());
            }
        });
    }

    /**
     * Reads the work packages nested under each WBS node's relations.planitems.objects and adds
     * them to workPackages with the same enrichment as the main loop. Here the issue, plan item,
     * tagged item, comment, predecessor, successor, hyperlink and routing relations are all read
     * without presence checks.
     */
    private void getChildWbs(List<JsonObject> dataJsonList) {
        for (JsonObject jsonObject : dataJsonList) {

            Gson gson = new Gson();
            Type itemsListType = new TypeToken<List<JsonObject>>() {
            }.getType();
            // Turns the nested JSON array into a List<JsonObject> by serialising it and parsing it
            // back with a TypeToken.
            List<JsonObject> planitems = gson.fromJson(jsonObject.get("relations").getAsJsonObject().get("planitems").getAsJsonObject().get("objects").getAsJsonArray().toString(), itemsListType);

            boolean isDateFilterByPost = isDateFilterByLocal(mSelectionType, planned_start_date_begin, planned_start_date_end, planned_end_date_begin, planned_end_date_end);
            for (JsonObject p : planitems) {

                WorkPackage wp = gson.fromJson(p.get("object"), WorkPackage.class);
                String selfLink = ((JsonObject) p.get("links")).get("self").toString();
                wp.setSelf(selfLink);
                String traversed = ((JsonObject) p.get("links")).get("traversed").toString();
                wp.setTraversed(traversed);
                wp.setIssueCount(p.getAsJsonObject("relations").getAsJsonObject("issues").get("count").getAsInt());
                wp.setWorkstepsCount(p.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt());
                wp.setTaggedItemCount(p.getAsJsonObject("relations").getAsJsonObject("taggeditems").get("count").getAsInt());
                wp.setCommentsCount(p.getAsJsonObject("relations").getAsJsonObject("comments").get("count").getAsInt());
                wp.setPredecessorsCount(p.getAsJsonObject("relations").getAsJsonObject("predecessors").get("count").getAsInt());
                wp.setSuccessorsCount(p.getAsJsonObject("relations").getAsJsonObject("successors").get("count").getAsInt());
                wp.setLinksCount(p.getAsJsonObject("relations").getAsJsonObject("hyperlinks").get("count").getAsInt());
                int routingSize = p.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").size();
                if (p.getAsJsonObject("relations").has("routings")) {
                    if (p.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").size() > 0) {
                        ArrayList<AssigneeRoutingObjects> routingList = new ArrayList<>();
                        for (JsonElement object : p.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects")) {

                            AssigneeRoutingObjects assigneeRoutingObjects = gson.fromJson(object.getAsJsonObject().getAsJsonObject("object"), AssigneeRoutingObjects.class);
                            routingList.add(assigneeRoutingObjects);
                        }
                        if (AppConstants.mListRoutingstatus == null)
                            AppConstants.mListRoutingstatus = getStausMetaList(AppConstants.routingMeta);
                        String statusUidForAssignedUser = getStatusUidForLoggedInUser(routingList, UserPreference.getInstance(getContext()).getUserId());
                        wp.setRoutingSelfLinkLoggedInUser(getSelfLinkForLoggedInUser(routingList, UserPreference.getInstance(getContext()).getUserId()));
                        if (statusUidForAssignedUser.equalsIgnoreCase("")) {
                            wp.setRoutingStatusID(statusUidForAssignedUser);
                        } else {
                            wp.setRoutingStatusID(getStatusId(AppConstants.mListRoutingstatus, statusUidForAssignedUser));
                        }
                        wp.setRoutingObjects(routingList);
                        wp.setAssigneeUid(p.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("object").get("recipient_uid").getAsString());
                        wp.setAssigneeName(p.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("object").get("recipient_name").getAsString());

                    }
                }
                ArrayList<WpCalender> wpCalenderList = new ArrayList();
                if (p.getAsJsonObject("relations").has("calendars")) {
                    if (p.getAsJsonObject("relations").getAsJsonObject("calendars").has("objects")) {
                        if (p.getAsJsonObject("relations").getAsJsonObject("calendars").getAsJsonArray("objects").size() > 0) {
                            for (JsonElement object : p.getAsJsonObject("relations").getAsJsonObject("calendars").getAsJsonArray("objects")) {
                                WpCalender wpCalender = gson.fromJson(object.getAsJsonObject().getAsJsonObject("object"), WpCalender.class);
                                wpCalenderList.add(wpCalender);
                                break;
                            }
                            wp.setCalenderInfo(wpCalenderList);
                        }
                    }
                }

                if (p.getAsJsonObject("relations").getAsJsonObject("planitems").has("objects")) {
                    ArrayList<ResourceItem> resourceItemArrayList = new ArrayList<>();
                    for (JsonElement object : p.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects")) {
                        for (JsonElement object1 : object.getAsJsonObject().getAsJsonObject("relations").getAsJsonObject("resourceitems").getAsJsonArray("objects")) {
                            ResourceItem wpCalender = gson.fromJson(object1.getAsJsonObject().getAsJsonObject("object"), ResourceItem.class);
                            resourceItemArrayList.add(wpCalender);
                        }
                        wp.setResourceItems(resourceItemArrayList);
                    }
                }
                if (p.getAsJsonObject("relations").has("projectdocuments")) {
                    wp.setDocumentsCount(p.getAsJsonObject("relations").getAsJsonObject("projectdocuments").get("count").getAsInt());
                }
                if (p.getAsJsonObject("relations").has("tenantdocuments")) {
                    wp.setDocumentsCount(wp.getDocumentsCount() + p.getAsJsonObject("relations").getAsJsonObject("tenantdocuments").get("count").getAsInt());
                }


                if (isDateFilterByPost) {
                    if (isVisibleAfterFilter(wp, planned_start_date_begin, planned_start_date_end, planned_end_date_begin, planned_end_date_end)) {
                        workPackages.add(wp);
                    }
                } else {
                    workPackages.add(wp);
                }

            }

        }
    }


    /**
     * Appends the purpose options from property_sets.planitemWP.purpose.options in the
     * work-package metadata. redirect_to_filter calls it only while the list is empty, so options
     * are not doubled.
     */
    private void setPurposeList() {
        String metaJson = AppConstants.workpackageMeta;
        JsonObject jsonObjectMeta = new Gson().fromJson(metaJson, JsonElement.class).getAsJsonObject();

        JsonObject propertySet = jsonObjectMeta.getAsJsonObject("property_sets");
        if (propertySet.has("planitemWP")) {
            if (propertySet.getAsJsonObject("planitemWP").has("purpose")) {
                for (JsonElement optionsJsonArray : propertySet.getAsJsonObject("planitemWP").getAsJsonObject("purpose").getAsJsonArray("options")) {
                    JsonObject optionsJsonObject = optionsJsonArray.getAsJsonObject();
                    CommonWpFilterData commonWpFilterData = new CommonWpFilterData();
                    commonWpFilterData.setId(optionsJsonObject.get("id").getAsString());
                    commonWpFilterData.setName(optionsJsonObject.get("name").getAsString());
                    commonWpFilterData.setUid(optionsJsonObject.get("uid").getAsString());
                    mListPurpose.add(commonWpFilterData);
                }
            }
        }
    }

    /**
     * Builds a new list from relations.disciplines.objects[].object in the reference data set. A
     * null reference set, or one without disciplines, gives an empty list.
     */
    public ArrayList<CommonWpFilterData> getDisciplineList(String referenceDataSet) {
        ArrayList<CommonWpFilterData> disciplineList = new ArrayList<>();
        if (referenceDataSet != null) {
            Gson gson = new Gson();
            JsonObject jsonObjectMain = gson.fromJson(referenceDataSet, JsonElement.class).getAsJsonObject();
            if (jsonObjectMain.getAsJsonObject("relations").has("disciplines")) {
                JsonObject disciplineObject = jsonObjectMain.getAsJsonObject("relations").getAsJsonObject("disciplines");
                if (disciplineObject.has("objects")) {
                    for (JsonElement elements : disciplineObject.getAsJsonArray("objects")) {
                        elements = elements.getAsJsonObject();
                        if (elements.getAsJsonObject().has("object")) {
                            disciplineList.add(gson.fromJson(elements.getAsJsonObject().get("object").getAsJsonObject(), CommonWpFilterData.class));
                        }
                    }
                }
            }
        }
        return disciplineList;
    }

    /**
     * Finds the option under property_sets.planitemWP.wp_type.options whose id matches wpTypeId
     * ignoring case, and returns its uid. It returns "" when the metadata, the id or the option is
     * missing. For example, "StartMilestone" gives the uid used in the $ne clauses.
     */
    public String getWpTypeUidById(String wpTypeId, String metaJson) {
        String uid = "";
        if (metaJson != null) {
            if (wpTypeId != null) {
                Gson gson = new Gson();
                JsonObject jsonObjectMeta = gson.fromJson(metaJson, JsonElement.class).getAsJsonObject();
                if (jsonObjectMeta.has("property_sets")) {
                    JsonObject property_sets = (JsonObject) jsonObjectMeta.get("property_sets");
                    if (property_sets.has("planitemWP")) {
                        JsonObject wbsWsObject = property_sets.get("planitemWP").getAsJsonObject();
                        if (wbsWsObject.has("wp_type")) {
                            JsonObject wpTypeObject = wbsWsObject.get("wp_type").getAsJsonObject();
                            for (JsonElement element : wbsWsObject.getAsJsonObject("wp_type").getAsJsonArray("options")) {
                                CommonWpFilterData commonWpFilterData = gson.fromJson(element.getAsJsonObject(), CommonWpFilterData.class);
                                if (commonWpFilterData.getId().equalsIgnoreCase(wpTypeId)) {
                                    uid = commonWpFilterData.getUid();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return uid;
    }

    /**
     * Finds the classification_tree child with id "WorkPackage", follows its property_set key into
     * property_sets, and appends that set's status options to mListStatus. The metadata has to
     * contain classification_tree, or the has check fails.
     */
    private void setStatusList() {
        String metaJson = AppConstants.workpackageMeta;
        Gson gson = new Gson();
        JsonObject jsonObjectMeta = gson.fromJson(metaJson, JsonElement.class).getAsJsonObject();
        JsonObject classificationTreeObjs = (JsonObject) jsonObjectMeta.get("classification_tree");

        if (classificationTreeObjs.has("children")) {
            if (classificationTreeObjs.get("children").getAsJsonArray().size() > 0) {

                JsonArray children = classificationTreeObjs.get("children").getAsJsonArray();
                for (JsonElement jsonElement : children) {
                    JsonObject tempJsonObj = (JsonObject) jsonElement;
                    if (tempJsonObj.get("id").getAsString().equals("WorkPackage")) {
                        String propertySetKey = tempJsonObj.get("property_set").getAsString();
                        JsonObject propertySets = jsonObjectMeta.getAsJsonObject("property_sets");
                        if (propertySets.has(propertySetKey)) {
                            if (propertySets.getAsJsonObject(propertySetKey).has("status")) {
                                for (JsonElement prps : propertySets.getAsJsonObject(propertySetKey).getAsJsonObject("status").getAsJsonArray("options")) {
                                    CommonWpFilterData commonWpFilterData = gson.fromJson(prps.getAsJsonObject(), CommonWpFilterData.class);
                                    mListStatus.add(commonWpFilterData);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens change nothing. For RESULT_OK from either screen, the filter flags and
        // the badge are recomputed below.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CODE_SORT) {
                if (data != null) {
                    // Marks the next onResume to skip its reload so this local re-sort stays on
                    // screen.
                    isSortApplied = true;
                    sortBy = data.getStringExtra("sort_by");
                    order = data.getStringExtra("sort_order");
                    if (order.equalsIgnoreCase("ascending")) {
                        sortMenuItem.setIcon(R.drawable.ascending_sort);
                    } else {
                        sortMenuItem.setIcon(R.drawable.decending_sort);
                    }
                    // Re-sorts the rows already fetched without going back to the server.
                    // getSortedList sorts the list in place for most keys and builds a new list
                    // for "new_modified", so the result is assigned back.
                    workPackages = getSortedList(workPackages, sortBy, order);
                    if (workPackages != null && !workPackages.isEmpty()) {
                        if (searchQuery.isEmpty()) {
                            ((WorkPackageListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                        } else {
                            ((WorkPackageListAdapter) recyclerView.getAdapter()).setData(filter((ArrayList<WorkPackage>) workPackages.clone(), searchQuery));
                        }
                        recyclerView.getAdapter().notifyDataSetChanged();

                        if (workPackages != null && workPackages.size() > 0)
                            recyclerView.smoothScrollToPosition(0);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE)
                            textViewNoData.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (requestCode == REQUEST_CODE_FILTER) {
                if (data != null) {
                    // Replaces the option lists with the copies returned by the filter screen,
                    // selection flags included. The next onResume fetch builds its query from
                    // these fields.
                    mListStatus = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("status_list");
                    mListDiscipline = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("discipline_list");
                    mListPurpose = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("purpose_list");
                    mListWbs = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("wbs_list");
                    mSelectionType = data.getStringExtra("selection_type");
                    planned_start_date_begin = data.getStringExtra("start_day_begin");
                    planned_start_date_end = data.getStringExtra("start_day_end");
                    planned_end_date_begin = data.getStringExtra("end_day_begin");
                    planned_end_date_end = data.getStringExtra("end_day_end");
                }
            }

            selectedStatusList = getSelectedCommonFilterData(mListStatus);
            selectedDisciplineList = getSelectedCommonFilterData(mListDiscipline);
            selectedPurposeList = getSelectedCommonFilterData(mListPurpose);
            boolean isDateFilterByPost = isDateFilterByApi(mSelectionType, planned_start_date_begin, planned_start_date_end, planned_end_date_begin, planned_end_date_end);
            // Only "planned" date ranges count toward isFilterSelected, because only they change
            // the server query. Local date filtering works regardless of this flag.
            if (selectedStatusList.size() > 0 || selectedDisciplineList.size() > 0 || selectedPurposeList.size() > 0 || mListWbs.size() > 0 || isDateFilterByPost) {
                isFilterSelected = true;
            } else {
                isFilterSelected = false;
            }

            // Any WBS entry switches both the query shape and the response parsing to the WBS
            // path.
            if (mListWbs.size() > 0) {
                isWbsSelected = true;
            } else {
                isWbsSelected = false;
            }

            // One per category in use. For example, 2 statuses, 1 WBS and a complete start range
            // give 3, whatever the selection type.
            mSelectedItemCount = 0;

            if (selectedStatusList.size() > 0)
                mSelectedItemCount = mSelectedItemCount + 1;
            if (selectedDisciplineList.size() > 0)
                mSelectedItemCount = mSelectedItemCount + 1;
            if (selectedPurposeList.size() > 0)
                mSelectedItemCount = mSelectedItemCount + 1;
            if (mListWbs.size() > 0)
                mSelectedItemCount = mSelectedItemCount + 1;
            if ((!planned_start_date_begin.equalsIgnoreCase("") && !planned_start_date_end.equalsIgnoreCase("")) || (!planned_end_date_begin.equalsIgnoreCase("") && !planned_end_date_end.equalsIgnoreCase("")))
                mSelectedItemCount = mSelectedItemCount + 1;


            setupBadge();
        }
    }

    public boolean isDateFilterByApi(String selectionType, String planned_start_date_begin, String planned_start_date_end, String planned_end_date_begin, String planned_end_date_end) {
        // True when the type is "planned" and either range has both bounds. A null selectionType
        // throws before any date is looked at.
        if (selectionType.equalsIgnoreCase("planned") && (((!planned_start_date_begin.equalsIgnoreCase("") && !planned_start_date_end.equalsIgnoreCase(""))) || ((!planned_end_date_begin.equalsIgnoreCase("") && !planned_end_date_end.equalsIgnoreCase("")))))
            return true;
        else
            return false;
    }

    public boolean isDateFilterByLocal(String selectionType, String planned_start_date_begin, String planned_start_date_end, String planned_end_date_begin, String planned_end_date_end) {
        // Same grouping as isDateFilterByApi: true when the type is not "planned" and either range
        // has both bounds. Rows that pass this are checked one by one with isVisibleAfterFilter
        // after the fetch.
        if (!selectionType.equalsIgnoreCase("planned") && (((!planned_start_date_begin.equalsIgnoreCase("") && !planned_start_date_end.equalsIgnoreCase(""))) || ((!planned_end_date_begin.equalsIgnoreCase("") && !planned_end_date_end.equalsIgnoreCase("")))))
            return true;
        else
            return false;
    }

    /**
     * With isWbs, it joins the uids of mListWbs into a bracketed list, ignoring the other
     * arguments. For example, x and y give "[x,y]". Otherwise a single item gives "{status:a}" and
     * several give "{$or:[{status:a},{status:b}]}". Callers pass a non-empty list in the non-WBS
     * case.
     */
    public String getCommonquery(String mainKey, boolean isWbs, ArrayList<CommonWpFilterData> listCommonFilterData) {
        String datas = "";

        if (isWbs) {
            datas = "[";
            for (int wbs = 0; wbs < mListWbs.size(); wbs++) {
                datas = datas + mListWbs.get(wbs).getUid();
                if (wbs != mListWbs.size() - 1)
                    datas = datas + ",";
            }
            datas = datas + "]";
        } else {
            if (listCommonFilterData.size() == 1) {
                datas = "{" + mainKey + ":" + listCommonFilterData.get(0).getUid() + "}";
            } else {
                String subData = "";
                for (int ld = 0; ld < listCommonFilterData.size(); ld++) {
                    subData = subData + "{" + mainKey + ":" + listCommonFilterData.get(ld).getUid() + "}";
                    if (ld != listCommonFilterData.size() - 1)
                        subData = subData + ",";

                }
                datas = "{$or:[" + subData + "]}";
            }

        }

        return datas;
    }

    /**
     * Returns a new list holding the same item objects whose selected flag is set, in their
     * original order.
     */
    public ArrayList<CommonWpFilterData> getSelectedCommonFilterData(ArrayList<CommonWpFilterData> listCommonFilterData) {
        ArrayList<CommonWpFilterData> selected_listCommonFilterData = new ArrayList<>();
        for (int ld = 0; ld < listCommonFilterData.size(); ld++) {
            if (listCommonFilterData.get(ld).isSelected()) {
                selected_listCommonFilterData.add(listCommonFilterData.get(ld));
            }
        }
        return selected_listCommonFilterData;
    }

    /**
     * Builds the Mongo-style filter string sent to the plan-items API. Without filters, "All"
     * excludes the start and finish milestone types and "Assigned" matches routings whose
     * recipient is the current user. "created_by" gives an empty string and is narrowed on the
     * client.
     */
    public String getFilterQueryString(String filter) {
        String filterString = "";
        if (!isFilterSelected) {
            switch (filter) {
                case FILTER_ALL:
                    filterString = "{$and : [{base_classification_id:WorkPackage},{wp_type:{$ne:" + startMilestoneUid + "}},{wp_type:{$ne:" + finishMilestoneUid + "}}]}";
                    break;
                case FILTER_ASSIGNED:
                    filterString = "{$and :[{base_classification_id:WorkPackage},{relations:{routings:{$and:[{recipient_uid:" + UserPreference.getInstance(getContext()).getUserId() + "}]}}}]}";
                    break;
                case FILTER_CREATED_BY:
                    break;
            }
        } else {
            switch (filter) {
                case FILTER_ALL:
                    // A WBS selection replaces every other criterion with a uid $in match on the
                    // chosen WBS nodes. The per-package criteria are then applied inside
                    // getOrchistrateString.
                    if (isWbsSelected) {
                        String mainKey = "";
                        String datas = getCommonquery(mainKey, true, null);
                        filterString = "{uid:{$in:" + datas + "}}";
                    } else {
                        // The $and array is left open so each selected criterion can be added with
                        // a leading comma. The closing "]}" is added once at the end.
                        filterString = "{$and : [{base_classification_id:WorkPackage},{wp_type:{$ne:" + startMilestoneUid + "}},{wp_type:{$ne:" + finishMilestoneUid + "}}";
                        if (selectedStatusList.size() > 0) {
                            String mainKey = "status";
                            filterString = filterString + "," + getCommonquery(mainKey, false, selectedStatusList);
                        }
                        if (selectedPurposeList.size() > 0) {
                            String mainKey = "purpose";
                            filterString = filterString + "," + getCommonquery(mainKey, false, selectedPurposeList);
                        }
                        if (selectedDisciplineList.size() > 0) {
                            String mainKey = "discipline";
                            filterString = filterString + "," + getCommonquery(mainKey, false, selectedDisciplineList);
                        }
                        if (mSelectionType.equalsIgnoreCase("planned")) {
                            if ((!planned_start_date_end.equalsIgnoreCase("") && !planned_start_date_begin.equalsIgnoreCase("")))
                                filterString = filterString + "," + getDateQuery("", "", "planned_start_date");
                            if ((!planned_end_date_begin.equalsIgnoreCase("") || !planned_end_date_end.equalsIgnoreCase("")))
                                filterString = filterString + "," + getDateQuery("", "", "planned_end_date");
                        }
                        filterString = filterString + "]}";
                    }
                    break;
                case FILTER_ASSIGNED:
                    if (isWbsSelected) {
                        String mainKey = "";
                        String datas = getCommonquery(mainKey, true, null);
                        filterString = "{uid:{$in:" + datas + "}}";
                    } else {
                        String wpFilter = "{recipient_uid:" + UserPreference.getInstance(getContext()).getUserId() + "}";
                        // Same open-array pattern as the "All" branch, starting from the
                        // current-user routing clause instead of the milestone exclusions.
                        filterString = "{$and :[{base_classification_id:WorkPackage},{relations:{routings:{$and:[" + wpFilter + "]}}}";
                        if (selectedStatusList.size() > 0) {
                            String mainKey = "status";
                            filterString = filterString + "," + getCommonquery(mainKey, false, selectedStatusList);
                        }
                        if (selectedPurposeList.size() > 0) {
                            String mainKey = "purpose";
                            filterString = filterString + "," + getCommonquery(mainKey, false, selectedPurposeList);
                        }
                        if (selectedDisciplineList.size() > 0) {
                            String mainKey = "discipline";
                            filterString = filterString + "," + getCommonquery(mainKey, false, selectedDisciplineList);
                        }
                        if (mSelectionType.equalsIgnoreCase("planned")) {
                            if ((!planned_start_date_end.equalsIgnoreCase("") || !planned_start_date_begin.equalsIgnoreCase("")))
                                filterString = filterString + "," + getDateQuery("", "", "planned_start_date");
                            if ((!planned_end_date_begin.equalsIgnoreCase("") || !planned_end_date_end.equalsIgnoreCase("")))
                                filterString = filterString + "," + getDateQuery("", "", "planned_end_date");
                        }

                        filterString = filterString + "]}";
                    }
                    break;
                case FILTER_CREATED_BY:
                    break;
            }
        }
        return filterString;
    }

    /**
     * The default asks the server to embed child plan items with their resource items, routings
     * and calendars, plus counts for the rel_data relations. The parsing in getDataWithPlanItems
     * depends on these.
     */
    public String getOrchistrateString(String filter) {
        String orchistrate = "{relations:{planitems:{relations:{resourceitems:{}}}, routings:{},calendars:{}},rel_data:[issues,comments,predecessors,successors,planitems]}";
        // With a WBS filter, the status, purpose, discipline and date criteria move into a filter
        // on each WBS node's child plan items, wrapped as {object:...}. The nested relations
        // requested at the end are what getChildWbs reads.
        if (isFilterSelected && isWbsSelected) {
            orchistrate = "{relations:{planitems:{filter:{$and:[{object:{base_classification_id:WorkPackage}},{object:{wp_type:{$ne:" + startMilestoneUid + "}}},{object:{wp_type:{$ne:" + finishMilestoneUid + "}}}";
            // Every filter other than "All" also restricts child plan items to those routed to the
            // current user.
            if (!filter.equals("")) {
                orchistrate = orchistrate + ", {relations:{routings:{object:{recipient_uid:" + UserPreference.getInstance(getContext()).getUserId() + "}}}}";
            }
            if (selectedStatusList.size() > 0) {
                String mainKey = "status";
                orchistrate = orchistrate + "," + getOrchistrarteForWbs(mainKey, selectedStatusList);
            }
            if (selectedPurposeList.size() > 0) {
                String mainKey = "purpose";
                orchistrate = orchistrate + "," + getOrchistrarteForWbs(mainKey, selectedPurposeList);
            }
            if (selectedDisciplineList.size() > 0) {
                String mainKey = "discipline";
                orchistrate = orchistrate + "," + getOrchistrarteForWbs(mainKey, selectedDisciplineList);
            }

            if (mSelectionType.equalsIgnoreCase("planned")) {
                if ((!planned_start_date_end.equalsIgnoreCase("") || !planned_start_date_begin.equalsIgnoreCase("")))
                    orchistrate = orchistrate + "," + getDateQueryForWBS("", "", "planned_start_date");
                if ((!planned_end_date_begin.equalsIgnoreCase("") || !planned_end_date_end.equalsIgnoreCase("")))
                    orchistrate = orchistrate + "," + getDateQueryForWBS("", "", "planned_end_date");
            }
            orchistrate = orchistrate + "]},relations:{resourceitems:{},routings:{}, calendars:{}},rel_data:[issues,comments,predecessors,successors,planitems]}}}";
        }
        return orchistrate;
    }

    /**
     * Like getCommonquery, but it wraps each clause in {object:...} for filtering nested plan
     * items. For example, uids a and b under "status" give
     * "{$or:[{object:{status:a}},{object:{status:b}}]}".
     */
    public String getOrchistrarteForWbs(String mainKey, ArrayList<CommonWpFilterData> listCommonFilterData) {
        String datas = "";
        if (listCommonFilterData.size() == 1) {
            datas = "{object:{" + mainKey + ":" + listCommonFilterData.get(0).getUid() + "}}";
        } else {
            String subData = "";
            for (int ld = 0; ld < listCommonFilterData.size(); ld++) {
                subData = subData + "{object:{" + mainKey + ":" + listCommonFilterData.get(ld).getUid() + "}}";
                if (ld != listCommonFilterData.size() - 1)
                    subData = subData + ",";

            }
            datas = "{$or:[" + subData + "]}";
        }
        return datas;
    }

    /**
     * Returns a comma-separated $gte and $lte pair for the named planned date, built from the
     * planned_* fields and wrapped in {object:...}. An unknown dateFor gives "".
     */
    public String getDateQueryForWBS(String startDateStart, String startDateEnd, String dateFor) {
        String dateQuery = "";
        //for Planned Date
        if (dateFor.equalsIgnoreCase("planned_start_date")) {

            String startDateStartStringFormat = "{object:{planned_start_date:{$gte:\"" + planned_start_date_begin + "T00:00:00.000Z\"}}}";
            String endDateEndStringFormat = "{object:{planned_start_date: {$lte:\"" + planned_start_date_end + "T23:59:59.000Z\"}}}";
            dateQuery = startDateStartStringFormat + "," + endDateEndStringFormat;
        }
        if (dateFor.equalsIgnoreCase("planned_end_date")) {

            String startDateStartStringFormat = "{object:{planned_end_date:{$gte:\"" + planned_end_date_begin + "T00:00:00.000Z\"}}}";
            String endDateEndStringFormat = "{object:{planned_end_date: {$lte:\"" + planned_end_date_end + "T23:59:59.000Z\"}}}";
            dateQuery = startDateStartStringFormat + "," + endDateEndStringFormat;
        }
        return dateQuery;
    }

    /**
     * Same pair as getDateQueryForWBS without the object wrapper, for top-level work-package
     * queries. The begin bound gets T00:00:00.000Z and the end bound T23:59:59.000Z, so the whole
     * end day is included.
     */
    public String getDateQuery(String startDateStart, String startDateEnd, String dateFor) {
        String dateQuery = "";
        //for Planned Date
        if (dateFor.equalsIgnoreCase("planned_start_date")) {
            String startDateStartStringFormat = "{planned_start_date: {$gte:\"" + planned_start_date_begin + "T00:00:00.000Z\"}}";
            String endDateEndStringFormat = "{planned_start_date: {$lte:\"" + planned_start_date_end + "T23:59:59.000Z\"}}";
            dateQuery = startDateStartStringFormat + "," + endDateEndStringFormat;
        }
        if (dateFor.equalsIgnoreCase("planned_end_date")) {
            String startDateStartStringFormat = "{planned_end_date: {$gte:\"" + planned_end_date_begin + "T00:00:00.000Z\"}}";
            String endDateEndStringFormat = "{planned_end_date: {$lte:\"" + planned_end_date_end + "T23:59:59.000Z\"}}";
            dateQuery = startDateStartStringFormat + "," + endDateEndStringFormat;
        }
        return dateQuery;
    }


    public ArrayList<WorkPackage> getFilteredList(ArrayList<WorkPackage> originalArrayList, String pDateStart, String pDateEnd, String mDateStart, String mDateEnd) {
        ArrayList<WorkPackage> filteredWorkpackage = new ArrayList<>();
        if (!(pDateStart.equalsIgnoreCase("") || pDateEnd.equalsIgnoreCase("") || mDateStart.equalsIgnoreCase("") || mDateEnd.equalsIgnoreCase(""))) {

        } else {
            if (pDateStart.equalsIgnoreCase("") || pDateEnd.equalsIgnoreCase("")) {

            } else if (mDateStart.equalsIgnoreCase("") || mDateEnd.equalsIgnoreCase("")) {

            }
        }


        return filteredWorkpackage;
    }

    /**
     * The first pair of bounds is tested against the created date and the second pair against the
     * edited date. When both pairs are complete, matching either one is enough. A pair with an
     * empty end is ignored. A package missing either date, or with no complete pair, is hidden.
     */
    public boolean isVisibleAfterFilter(WorkPackage workPackage, String seletedPlannedStartDate, String selectedPlannedEndDate, String selectedModifiedStartDate, String selectedModifiedEndDate) {
        boolean isVisible = false;
        if (workPackage != null && workPackage.getCreatedDate() != null && workPackage.getEditedDate() != null) {
            if (!(seletedPlannedStartDate.equalsIgnoreCase("") || selectedPlannedEndDate.equalsIgnoreCase("") || selectedModifiedStartDate.equalsIgnoreCase("") || selectedModifiedEndDate.equalsIgnoreCase(""))) {
                isVisible = (UtilityFunctions.isInBetweenDate(seletedPlannedStartDate, selectedPlannedEndDate, workPackage.getCreatedDate())
                        || UtilityFunctions.isInBetweenDate(selectedModifiedStartDate, selectedModifiedEndDate, workPackage.getEditedDate()));
            } else {
                if (!(seletedPlannedStartDate.equalsIgnoreCase("") || selectedPlannedEndDate.equalsIgnoreCase(""))) {
                    isVisible = (UtilityFunctions.isInBetweenDate(seletedPlannedStartDate, selectedPlannedEndDate, workPackage.getCreatedDate()));
                } else if (!(selectedModifiedStartDate.equalsIgnoreCase("") || selectedModifiedEndDate.equalsIgnoreCase(""))) {
                    isVisible = (UtilityFunctions.isInBetweenDate(selectedModifiedStartDate, selectedModifiedEndDate, workPackage.getEditedDate()));
                }
            }
        }


        return isVisible;
    }

    /**
     * True when some routing has its assignee flag set and a recipient uid equal to loggedUserId,
     * ignoring case. Null or empty input gives false.
     */
    public boolean isAssigneeCurrentUser(ArrayList<AssigneeRoutingObjects> assigneeList, String loggedUserId) {
        boolean isAssigneeCurrentUser = false;
        if (assigneeList != null && assigneeList.size() > 0 && loggedUserId != null) {
            for (AssigneeRoutingObjects assigneeRoutingObjects : assigneeList) {
                if (assigneeRoutingObjects.getAssignee() != null) {
                    if (assigneeRoutingObjects.getAssignee()) {
                        if (assigneeRoutingObjects.getRecipient_uid().equalsIgnoreCase(loggedUserId)) {
                            isAssigneeCurrentUser = true;
                            break;
                        }
                    }
                }
            }
        }
        return isAssigneeCurrentUser;
    }


    /**
     * Returns the status of the first routing whose recipient uid matches the user ignoring case,
     * or "" when none matches or the input is null or empty.
     */
    public String getStatusUidForLoggedInUser(ArrayList<AssigneeRoutingObjects> assigneeList, String loggedUserId) {
        String statusUidForLoggedInUser = "";
        if (assigneeList != null && assigneeList.size() > 0 && loggedUserId != null) {
            for (AssigneeRoutingObjects assigneeRoutingObjects : assigneeList) {
                if (assigneeRoutingObjects.getRecipient_uid() != null) {
                    if (assigneeRoutingObjects.getRecipient_uid().equalsIgnoreCase(loggedUserId)) {
                        statusUidForLoggedInUser = assigneeRoutingObjects.getStatus();
                        break;
                    }
                }
            }
        }
        return statusUidForLoggedInUser;
    }

    /**
     * Same matching as getStatusUidForLoggedInUser, but returns that routing's self path.
     */
    public String getSelfLinkForLoggedInUser(ArrayList<AssigneeRoutingObjects> assigneeList, String loggedUserId) {
        String statusUidForLoggedInUser = "";
        if (assigneeList != null && assigneeList.size() > 0 && loggedUserId != null) {
            for (AssigneeRoutingObjects assigneeRoutingObjects : assigneeList) {
                if (assigneeRoutingObjects.getRecipient_uid() != null) {
                    if (assigneeRoutingObjects.getRecipient_uid().equalsIgnoreCase(loggedUserId)) {
                        statusUidForLoggedInUser = assigneeRoutingObjects.getSelfPath();
                        break;
                    }
                }
            }
        }
        return statusUidForLoggedInUser;
    }

    /**
     * Parses property_set.status.options, with property_set in the singular, from routing metadata
     * into OptionItems. Null or incomplete metadata gives an empty list.
     */
    public ArrayList<OptionItem> getStausMetaList(String metaJson) {
        ArrayList<OptionItem> mListRoutingstatus = new ArrayList<>();
        if (metaJson != null) {
            Gson gson = new Gson();
            JsonObject jsObj = gson.fromJson(metaJson, JsonElement.class).getAsJsonObject();
            if (jsObj.has("property_set")) {
                if (jsObj.getAsJsonObject("property_set").has("status")) {
                    JsonObject jsStatsObj = jsObj.getAsJsonObject("property_set").getAsJsonObject("status");
                    if (jsStatsObj.has("options")) {
                        for (JsonElement jsonElement : jsStatsObj.getAsJsonArray("options")) {
                            OptionItem optionItem = gson.fromJson(jsonElement.getAsJsonObject(), OptionItem.class);
                            mListRoutingstatus.add(optionItem);
                        }
                    }
                }
            }
        }
        return mListRoutingstatus;
    }

    /**
     * Maps a status uid to its id by scanning all options with no early exit, so the last match
     * wins. A null or empty list or uid, or no match, gives "".
     */
    public String getStatusId(ArrayList<OptionItem> mListStatus, String statusUid) {
        String statusId = "";
        if (mListStatus != null) {
            if (mListStatus.size() > 0) {
                if (statusUid != null) {
                    if (!statusUid.equalsIgnoreCase("")) {
                        for (OptionItem statusObj : mListStatus) {
                            if (statusObj.getUid().equalsIgnoreCase(statusUid)) {
                                statusId = statusObj.getId();
                            }
                        }
                    }
                }
            }
        }
        return statusId;
    }

    /**
     * Groups rows by routing status id into "New", "Modified" and the rest. Rows with a null
     * routing status id fall in no group and are left out of the result. Ascending puts New,
     * Modified, then the rest, each oldest-created first. Descending reverses both the group order
     * and the order inside groups.
     */
    public ArrayList<WorkPackage> getNewModifiedSortList(ArrayList<WorkPackage> nwpList, String order) {
        ArrayList<WorkPackage> nwpList_New_Modified_Sorted = new ArrayList<>();
        ArrayList<WorkPackage> nwpList_New = new ArrayList<>();
        ArrayList<WorkPackage> nwpList_Modified = new ArrayList<>();
        ArrayList<WorkPackage> nwpList_Rest = new ArrayList<>();

        nwpList_New = getListWithRoutingId(nwpList, "New");
        nwpList_Modified = getListWithRoutingId(nwpList, "Modified");
        nwpList_Rest = getNonNewModifiedListWithRoutingId(nwpList);
        if (order.equalsIgnoreCase("ascending")) {
            Collections.sort(nwpList_New, new Comparator<WorkPackage>() {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                @Override
                public int compare(WorkPackage o1, WorkPackage o2) {
                    try {
                        // Created-date strings that are equal ignoring case are ordered by planned
                        // start date. A date that fails to parse escapes the sort as an
                        // IllegalArgumentException.
                        if (o1.getCreatedDate().equalsIgnoreCase(o2.getCreatedDate())) {
                            return f.parse(o1.getPlannedStartDate()).compareTo(f.parse(o2.getPlannedStartDate()));
                        } else {
                            return f.parse(o1.getCreatedDate()).compareTo(f.parse(o2.getCreatedDate()));
                        }
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });
            nwpList_New_Modified_Sorted.addAll(nwpList_New);

            Collections.sort(nwpList_Modified, new Comparator<WorkPackage>() {
                        DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                        @Override
                        public int compare(WorkPackage o1, WorkPackage o2) {
                            try {
                                if (o1.getCreatedDate().equalsIgnoreCase(o2.getCreatedDate())) {
                                    return f.parse(o1.getPlannedStartDate()).compareTo(f.parse(o2.getPlannedStartDate()));
                                } else {
                                    return f.parse(o1.getCreatedDate()).compareTo(f.parse(o2.getCreatedDate()));
                                }
                            } catch (ParseException e) {
                                throw new IllegalArgumentException(e);
                            }
                        }
                    }
            );
            nwpList_New_Modified_Sorted.addAll(nwpList_Modified);

            Collections.sort(nwpList_Rest, new Comparator<WorkPackage>() {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                @Override
                public int compare(WorkPackage o1, WorkPackage o2) {
                    try {
                        if (o1.getCreatedDate().equalsIgnoreCase(o2.getCreatedDate())) {
                            return f.parse(o1.getPlannedStartDate()).compareTo(f.parse(o2.getPlannedStartDate()));
                        } else {
                            return f.parse(o1.getCreatedDate()).compareTo(f.parse(o2.getCreatedDate()));
                        }
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });
            nwpList_New_Modified_Sorted.addAll(nwpList_Rest);
        } else {
            // In descending order, the other statuses come first and New packages come last, each
            // group newest-created first.
            Collections.sort(nwpList_Rest, new Comparator<WorkPackage>() {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                @Override
                public int compare(WorkPackage o1, WorkPackage o2) {
                    try {
                        if (o2.getCreatedDate().equalsIgnoreCase(o1.getCreatedDate())) {
                            return f.parse(o2.getPlannedStartDate()).compareTo(f.parse(o1.getPlannedStartDate()));
                        } else {
                            return f.parse(o2.getCreatedDate()).compareTo(f.parse(o1.getCreatedDate()));
                        }
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });
            nwpList_New_Modified_Sorted.addAll(nwpList_Rest);
            Collections.sort(nwpList_Modified, new Comparator<WorkPackage>() {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                @Override
                public int compare(WorkPackage o1, WorkPackage o2) {
                    try {
                        if (o2.getCreatedDate().equalsIgnoreCase(o1.getCreatedDate())) {
                            return f.parse(o2.getPlannedStartDate()).compareTo(f.parse(o1.getPlannedStartDate()));
                        } else {
                            return f.parse(o2.getCreatedDate()).compareTo(f.parse(o1.getCreatedDate()));
                        }
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });
            nwpList_New_Modified_Sorted.addAll(nwpList_Modified);


            Collections.sort(nwpList_New, new Comparator<WorkPackage>() {
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                @Override
                public int compare(WorkPackage o1, WorkPackage o2) {
                    try {
                        if (o2.getCreatedDate().equalsIgnoreCase(o1.getCreatedDate())) {
                            return f.parse(o2.getPlannedStartDate()).compareTo(f.parse(o1.getPlannedStartDate()));
                        } else {
                            return f.parse(o2.getCreatedDate()).compareTo(f.parse(o1.getCreatedDate()));
                        }
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            });
            nwpList_New_Modified_Sorted.addAll(nwpList_New);
        }
        return nwpList_New_Modified_Sorted;
    }

    public ArrayList<WorkPackage> getNonNewModifiedListWithRoutingId(ArrayList<WorkPackage> nwpList) {
        ArrayList<WorkPackage> foundList = new ArrayList<>();
        if (nwpList != null) {
            if (nwpList.size() > 0)
                for (WorkPackage wp : nwpList) {
                    if (wp.getRoutingStatusID() != null) {
                        if (!wp.getRoutingStatusID().equalsIgnoreCase("New") && !wp.getRoutingStatusID().equalsIgnoreCase("Modified"))
                            foundList.add(wp);
                    }
                }
        }
        return foundList;
    }

    /**
     * Exact status-id match ignoring case, keeping input order. Rows whose routing status id is
     * null are skipped.
     */
    public ArrayList<WorkPackage> getListWithRoutingId(ArrayList<WorkPackage> nwpList, String name) {
        ArrayList<WorkPackage> foundList = new ArrayList<>();
        if (nwpList != null) {
            if (nwpList.size() > 0)
                for (WorkPackage wp : nwpList) {
                    if (wp.getRoutingStatusID() != null) {
                        if (wp.getRoutingStatusID().equalsIgnoreCase(name))
                            foundList.add(wp);
                    }
                }
        }
        return foundList;
    }

    /**
     * "new_modified" returns a new grouped list. "planned_date" and any other key sort nwpList in
     * place and return it, so callers assign the result back either way.
     */
    public ArrayList<WorkPackage> getSortedList(ArrayList<WorkPackage> nwpList, String sortBy, String order) {
        ArrayList<WorkPackage> newSortedWPList = new ArrayList<>();

        if (sortBy.equalsIgnoreCase("new_modified")) {
            nwpList = getNewModifiedSortList(nwpList, order);
        } else if (sortBy.equalsIgnoreCase("planned_date")) {

            // Planned start date decides first, then planned end date, then name order through
            // strSortReturn. Descending swaps the operands at every step.
            if (order.equalsIgnoreCase("ascending")) {
                Collections.sort(nwpList, new Comparator<WorkPackage>() {
                    DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                    @Override
                    public int compare(WorkPackage o1, WorkPackage o2) {
                        try {
                            if (o1.getPlannedStartDate().equalsIgnoreCase(o2.getPlannedStartDate())) {
                                if (o1.getPlannedEndDate().equalsIgnoreCase(o2.getPlannedEndDate())) {
                                    return strSortReturn(o1, o2);
                                } else {
                                    return f.parse(o1.getPlannedEndDate()).compareTo(f.parse(o2.getPlannedEndDate()));
                                }
                            } else {
                                return f.parse(o1.getPlannedStartDate()).compareTo(f.parse(o2.getPlannedStartDate()));
                            }
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                });
            } else {
                Collections.sort(nwpList, new Comparator<WorkPackage>() {
                    DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                    @Override
                    public int compare(WorkPackage o1, WorkPackage o2) {
                        try {
                            if (o2.getPlannedStartDate().equalsIgnoreCase(o1.getPlannedStartDate())) {
                                if (o2.getPlannedEndDate().equalsIgnoreCase(o1.getPlannedEndDate())) {
                                    return strSortReturn(o2, o1);
                                } else {
                                    return f.parse(o2.getPlannedEndDate()).compareTo(f.parse(o1.getPlannedEndDate()));
                                }
                            } else {
                                return f.parse(o2.getPlannedStartDate()).compareTo(f.parse(o1.getPlannedStartDate()));
                            }
                        } catch (ParseException e) {
                            throw new IllegalArgumentException(e);
                        }
                    }
                });
            }

        } else {
            // Any sort key other than the two above falls back to name order.
            if (order.equalsIgnoreCase("ascending")) {
                Collections.sort(nwpList, new Comparator<WorkPackage>() {
                    DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                    @Override
                    public int compare(WorkPackage o1, WorkPackage o2) {
                        return strSortReturn(o1, o2);
                    }
                });
            } else {
                Collections.sort(nwpList, new Comparator<WorkPackage>() {
                    DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

                    @Override
                    public int compare(WorkPackage o1, WorkPackage o2) {
                        return strSortReturn(o2, o1);
                    }
                });
            }
        }


        return nwpList;
    }

    /**
     * Name order. Names starting with a special character come first and compare by
     * String.compareTo among themselves. Next come names starting with an integer, ordered by that
     * integer, with equal integers falling back to compareTo. All other names come last, by
     * compareTo, which is case-sensitive. Names that are equal ignoring case are first tried by
     * planned start date; a parse failure falls through to the name rules. A null name throws.
     */
    public int strSortReturn(WorkPackage o1, WorkPackage o2) {

        // A new formatter is made per call because the comparison below parses dates with it.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        String str_o1 = o1.getName();
        String str_o2 = o2.getName();
        if (str_o1.equalsIgnoreCase(str_o2)) {
            try {
                return f.parse(o1.getPlannedStartDate()).compareTo(f.parse(o2.getPlannedStartDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (UtilityFunctions.isContainSpecialCharAtBegining(str_o1) && UtilityFunctions.isContainSpecialCharAtBegining(str_o2)) {
            return str_o1.compareTo(str_o2);
        } else if (UtilityFunctions.isContainSpecialCharAtBegining(str_o1) && !UtilityFunctions.isContainSpecialCharAtBegining(str_o2)) {
            return -1;
        } else if (!UtilityFunctions.isContainSpecialCharAtBegining(str_o1) && UtilityFunctions.isContainSpecialCharAtBegining(str_o2)) {
            return 1;
        } else {
            if (UtilityFunctions.isContainIntegerAtBegining(str_o1) && UtilityFunctions.isContainIntegerAtBegining(str_o2)) {
                if (UtilityFunctions.getIntValFromString(str_o1) == UtilityFunctions.getIntValFromString(str_o2)) {
                    return str_o1.compareTo(str_o2);
                }
                // The difference of the leading integers gives the order. For example, "3 Floors"
                // and "12 Floors" give 3 - 12 = -9, so "3 Floors" comes first.
                return (UtilityFunctions.getIntValFromString(str_o1) - UtilityFunctions.getIntValFromString(str_o2));
            } else if (UtilityFunctions.isContainIntegerAtBegining(str_o1) && !UtilityFunctions.isContainIntegerAtBegining(str_o2)) {
                return -1;
            } else if (!UtilityFunctions.isContainIntegerAtBegining(str_o1) && UtilityFunctions.isContainIntegerAtBegining(str_o2)) {
                return 1;
            } else {
                return str_o1.compareTo(str_o2);
            }
        }
    }

    /**
     * Project managers and planners get every option in the toolbar dropdown, and other users only
     * get the default one.
     */
    public String[] getToolbarFilterOption(boolean isProjectManager, boolean isProjectPlaner, String[] defaultWPOption, String[] allWPOption) {
        String[] localOptionArray;
        if (isProjectManager || isProjectPlaner) {
            localOptionArray = allWPOption;
        } else {
            localOptionArray = defaultWPOption;
        }
        return localOptionArray;
    }
}
