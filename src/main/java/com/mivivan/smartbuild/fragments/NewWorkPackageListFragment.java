/*
 * Shows a filterable list of work packages inside a MainActivity and loads them through a
 * DependencyController. onCreateView builds the views, adapter, toolbar dropdown and controller,
 * then issues the first request. The controller reports back through the listener callbacks, which
 * toggle the progress bar and then fill the adapter or show a toast. Choosing a dropdown option
 * changes the filter key, and getPlanItemsData turns that key and a fixed relation spec into query
 * strings before calling the controller again.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.controller.DependencyController;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.DependecyListner;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.WorkPackageDependecyAdapter;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements DependecyListner so this fragment itself receives the controller's start, success and
 * error callbacks.
 */
public class NewWorkPackageListFragment extends Fragment implements DependecyListner {


    public static final int
            NEW = 1,
            IN_PROGRESS = 2,
            COMPLETED = 3,
            ALL = -1;
    /**
     * Both fields are static, so every instance of this fragment shares the same values.
     */
    static String searchQuery = "";
    public static JsonObject workpackageMeta;
    final String FILTER_CREATED_BY = "created_by";
    final String FILTER_ASSIGNED = "assignee_uid";
    final String FILTER_COMPLETED = "completed";
    final String FILTER_ALL = "";
    /**
     * The list starts on the assigned filter, and that filter is used for the first request in
     * onCreateView.
     */
    String selectedFilter = FILTER_ASSIGNED;
    String title = "Assigned";
    MainActivity callingActivity;
    ListView wpOptionList;
    boolean isFilterSelected = false;
    boolean isWbsSelected = false;
    Toolbar wpToolBar;
    TextView wpToolBarTitle;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    DependencyController mController;
    String[] localeArray;
    int mSelectedItemCount = 0;
    int progressStatus;
    ArrayList<CommonWpFilterData> selectedPurposeList, selectedDisciplineList;
    ArrayList<CommonWpFilterData> selectedStatusList, mListUsers, mListDiscipline, mListPurpose, mListWbs, mListStatus;
    private ArrayList<WorkPackage> workPackages;
    TextView textViewNoData;
    private WorkPackage recentWorkPackage;

    private String planned_start_date_begin;
    private String planned_start_date_end;
    private String planned_end_date_begin;
    private String planned_end_date_end;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SearchView searchView;
    TextView textfilterItemCount;
    private WorkPackageDependecyAdapter workPackageListAdapter;

    /**
     * The status is stored under the "progressStatus" key in the arguments bundle, so it is
     * restored when the system recreates the fragment.
     */
    public static NewWorkPackageListFragment newInstance(int progressStatus) {
        NewWorkPackageListFragment fragment = new NewWorkPackageListFragment();
        Bundle args = new Bundle();
        args.putInt("progressStatus", progressStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_work_package_list, container, false);
        // initViews must run before initAdapter because initAdapter attaches the adapter to the
        // RecyclerView that initViews finds.
        initViews(view); 
        initAdapter();
        // callingActivity was set in onAttach, which runs before onCreateView, so it is non-null
        // here.
        View rl = callingActivity.setToolbarWithOptionTitle(title, null, true);

        // The returned toolbar view's parent is the click target that opens the dropdown, and its
        // child at index 1 is the view rotated as an indicator.
        ViewGroup parent = (ViewGroup) rl.getParent();
        ((MainActivity) getActivity()).updateStatusBarColor(callingActivity.getResources().getString(R.color.primary_dark));
        // The controller is created before the first getPlanItemsData call at the end of this
        // method, which depends on it.
        mController = new DependencyController(callingActivity, this, "");


        localeArray = getResources().getStringArray(R.array.work_package_options);
        title = localeArray[0];

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the list is shown, the indicator sits at 0 degrees. When it is hidden, the
                // indicator is rotated to 180 degrees.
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


                // Hides the soft keyboard using the clicked row's window token, so an open search
                // field does not keep it on screen.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // The filter is picked from the English label, the title from the localized one
                String strSelectedOption = UtilityFunctions.getLocaleStringResource(Locale.ENGLISH, R.array.work_package_options, getActivity())[position];

                // The title uses the localized label at the same position, so the toolbar shows
                // the user's language while the filter logic matches English text.
                title = localeArray[position];
                callingActivity.setToolbarWithOptionTitle(title, null, true);
                wpOptionList.setVisibility(View.INVISIBLE);
                parent.getChildAt(1).setRotation(180);

                // The checks are made in order: an exact "All" first, then substring matches. A
                // label that matches none of them leaves selectedFilter unchanged, and the
                // previous filter is requested again.
                if (strSelectedOption.equalsIgnoreCase("All")) {
                    selectedFilter = FILTER_ALL;
                } else if (strSelectedOption.toLowerCase().contains("created")) {
                    selectedFilter = FILTER_CREATED_BY;
                } else if (strSelectedOption.toLowerCase().contains("complete")) {
                    selectedFilter = FILTER_COMPLETED;
                } else if (strSelectedOption.toLowerCase().contains("assigned")) {
                    selectedFilter = FILTER_ASSIGNED;
                }

                getPlanItemsData(selectedFilter);
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        getPlanItemsData(selectedFilter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so the activity's own items do not stack with this fragment's
        // filter menu.
        menu.clear();
        inflater.inflate(R.menu.menu_new_filter, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_wp_filter);
        View actionView = MenuItemCompat.getActionView(menuItem);
        textfilterItemCount = actionView.findViewById(R.id.filter_badge);
        // An item with a custom action view does not get onOptionsItemSelected on its own, so the
        // click is forwarded by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Both query strings are built on each call. With FILTER_ASSIGNED, for example, the filter
     * includes the current user id and the relation spec is always the same fixed string.
     */
    public void getPlanItemsData(String filterKey) {
        String filterString = getFilterQueryString(filterKey);
        String orchestrateString = getOrchistrateString("");
        mController.getPlanItemsWithMeta(true, filterString, orchestrateString, false);
    }

    public void initViews(View view) {

        wpOptionList = view.findViewById(R.id.wp_option_list);
        wpToolBar = view.findViewById(R.id.wp_toolbar);
        wpToolBarTitle = view.findViewById(R.id.wp_toolbar_title);
        recyclerView = view.findViewById(R.id.dramaRV);
        progressBar = view.findViewById(R.id.progressBar);
        textViewNoData = view.findViewById(R.id.noData_label);
        // A RecyclerView draws nothing until it has a layout manager, so one is set here as a
        // vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);
        mSwipeRefreshLayout.setEnabled(true);

    }

    public void initAdapter() {
        // Starts with an empty list so the RecyclerView has an adapter before any data arrives.
        // onSuccessRetrievingData replaces the contents later.
        workPackageListAdapter = new WorkPackageDependecyAdapter(callingActivity, new ArrayList<>(), null, "");
        recyclerView.setAdapter(workPackageListAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the fragment is hosted by any activity other than MainActivity.
        callingActivity = (MainActivity) getActivity();
    }

    @Override
    public void onCallStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccessRetrievingData(ArrayList<WorkPackage> dependecyArrayList) {
        progressBar.setVisibility(View.GONE);
        // After the adapter's data is replaced, the adapter is set on the RecyclerView again,
        // which rebinds the visible rows.
        workPackageListAdapter.setData(dependecyArrayList);
        recyclerView.setAdapter(workPackageListAdapter);
    }

    @Override
    public void onErrorGettingData(String errorMessage) {
        // The progress bar is hidden and the error message is shown.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(callingActivity, errorMessage, Toast.LENGTH_LONG).show();
    }

    public String getFilterQueryString(String filterKey) {
        String filterString = "";
        // Only the all and assigned keys produce a query string. Any other key, such as created_by
        // or completed, returns the empty string.
        if (filterKey.equals(FILTER_ALL)) {
            filterString = "{$and : [{base_classification_id:WorkPackage}]}";
        } else if (filterKey.equals(FILTER_ASSIGNED)) {
            // Matches work packages that have a routing whose recipient_uid is the stored user id
            // from UserPreference. The id is inserted without quotes into this brace-style query.
            filterString = "{$and :[{base_classification_id:WorkPackage},{relations:{routings:{$and:[{recipient_uid:"+ UserPreference.getInstance(getContext()).getUserId() +"}]}}}]}";
        }
        return filterString;
    }

    public String getOrchistrateString(String filterQuery) {

        // The filterQuery argument is ignored. Every call asks for routings and for plan items
        // along with their nested resource items.
        return "{relations:{planitems:{relations:{resourceitems:{}}}, routings:{}}}";
    }
}
