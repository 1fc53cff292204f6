/*
 * Shows one work step of a work package as a tabbed pager with an overview, links, documents and a
 * resource tab, under a toolbar naming the package and the step. The static launcher packs the
 * step, the package and the sibling steps into the intent. onCreate unpacks them, hands the
 * siblings to the package, builds the toolbar and the private pager adapter, then calls
 * getResourceItems. That request is asynchronous, and only its success or failure callback
 * attaches the adapter to the pager and the tab strip, so the tabs appear once the call returns.
 * On success the resource tab's title gains the number of items received.
 */
package com.mivivan.smartbuild.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.fragments.DocumentsListFragment;
import com.mivivan.smartbuild.fragments.LinksFragment;
import com.mivivan.smartbuild.fragments.NewWorkStepOverViewFragment;
import com.mivivan.smartbuild.fragments.ResourceHierarchyFragment;
import com.mivivan.smartbuild.fragments.ResourceItemStepFragment;
import com.mivivan.smartbuild.model.ResourceItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.ui.SlidingTabLayout;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkStepOverviewActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String KEY_WORKSTEP = "workStep";
    private static final String KEY_WORKPACKAGE = "workPackage";
    private static final String KEY_WORKSTEPS = "workSteps";
    private TextView tvToolbarTitle, wpName;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private WorkStep workStep;
    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;
    private SlidingTabLayout slidingTabLayout;
    private WorkPackage workPackage;
    private ProgressBar progressBar;
    private String title;
    private ArrayList<WorkStep> workSteps;

    /**
     * The work step and the step list go in as Serializable and the package as Parcelable;
     * onCreate reads each key with the matching getter, so a change on one side needs the same
     * change on the other.
     */
    public static void startActivity(AppCompatActivity parent, WorkPackage workPackage, WorkStep workStep, ArrayList<WorkStep> workSteps) {
        Intent intent = new Intent(parent, WorkStepOverviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_WORKSTEP, workStep);
        bundle.putParcelable(KEY_WORKPACKAGE, workPackage);
        bundle.putSerializable(KEY_WORKSTEPS, workSteps);
        intent.putExtras(bundle);
        parent.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workStep = (WorkStep) getIntent().getSerializableExtra(KEY_WORKSTEP);
        workPackage = getIntent().getParcelableExtra(KEY_WORKPACKAGE);
        workSteps = (ArrayList<WorkStep>) getIntent().getSerializableExtra(KEY_WORKSTEPS);
        // The sibling list travels separately and is attached here before the adapter is built,
        // because the overview fragment gets it back through workPackage.getChildWorkSteps().
        if (workPackage!=null)
            workPackage.setChildWorkSteps(workSteps);
        setContentView(R.layout.activity_wp_overview);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        // Elevation is zeroed on the app bar, the toolbar and the action bar, and both bars are
        // brought to front, which leaves the tab strip, given toolbar_elevation below, as the
        // raised element.
        appBarLayout.setElevation(0);
        appBarLayout.bringToFront();
        toolbar.setElevation(0);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        wpName = findViewById(R.id.wp_name);
        wpName.setText(workPackage.getName());
        wpName.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(workStep.getName());
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);

        // The add button gets the listener but is made invisible, which keeps its layout space;
        // onClick handles only the close button.
        findViewById(R.id.btn_toolbar_add).setOnClickListener(this);
        findViewById(R.id.btn_toolbar_add).setVisibility(View.INVISIBLE);
        if (mPagerAdapter == null) {
            mPagerAdapter = new NavigationAdapter(this, getSupportFragmentManager(), workStep, workPackage);
        }
        mPager = findViewById(R.id.pager);
        progressBar = findViewById(R.id.progressBar);
        slidingTabLayout = findViewById(R.id.sliding_tabs);
        ViewCompat.setElevation(slidingTabLayout, getResources().getDimension(R.dimen.toolbar_elevation));
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.new_light_theme_blue));
        slidingTabLayout.setDistributeEvenly(false);
        // The pager has no adapter until this call's success or failure callback sets one.
        getResourceItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                finish();
                break;
        }
    }

    /**
     * Collects the distinct base classification ids in HashSet iteration order, so the input order
     * is not kept; duplicates collapse, e.g. ids A, B, A give two titles, and an empty input gives
     * an empty list.
     */
    public ArrayList<String> getTitlesFromResourceItemList(ArrayList<ResourceItem> resourceItems) {
        ArrayList<String> titles = new ArrayList<>();
        Set<String> baseClassificationIds = new HashSet<>();
        for (ResourceItem resourceItem : resourceItems) {
            baseClassificationIds.add(resourceItem.getBaseClassificationId());
        }
        titles.addAll(baseClassificationIds);
        return titles;
    }

    void getResourceItems() {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Any double quotes in the stored self link are removed before it is passed as the request
        // argument, along with the active role id.
        Call<List<JsonObject>> call = apiService.getResourceItemsOfPlanItems(workStep.getSelfLink().replace("\"", ""),AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                progressBar.setVisibility(View.GONE);
                ArrayList<ResourceItem> resourceItemsList = new ArrayList<>();
                // A null body leaves the list empty, so the resource tab title then shows a count
                // of 0.
                if (response.body() != null) {
                    Gson gson = new Gson();
                    for (JsonObject json : response.body()) {
                        // Each element wraps the item under "object"; its self link is taken from
                        // links.self with toString, which for a JSON string keeps the surrounding
                        // quotes.
                        ResourceItem resourceItem = gson.fromJson(json.get("object"), ResourceItem.class);
                        resourceItem.setSelf(json.get("links").getAsJsonObject().get("self").toString());
                        resourceItemsList.add(resourceItem);
                    }
                }
                // Renames the resource tab to its label plus the item count, e.g. with 3 items the
                // label followed by "( 3 )"; this runs before setAdapter so the tab strip reads
                // the new title.
                mPagerAdapter.setPositionTitle(getString(R.string.ws_overview_title), getString(R.string.ws_overview_title) + "( " + resourceItemsList.size() + " )");
                mPager.setAdapter(mPagerAdapter);
                // A limit of 4 exceeds the distance between any two of the four tabs, so every
                // page stays alive once created instead of being destroyed on swiping away.
                mPager.setOffscreenPageLimit(4);
                slidingTabLayout.setViewPager(mPager);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {

                if (!UtilityFunctions.isNetworkAvailable(WorkStepOverviewActivity.this)) {
                    UtilityFunctions.showNetworkErrorSnackBar(WorkStepOverviewActivity.this, mPager.getRootView());
                }
                progressBar.setVisibility(View.GONE);

                mPager.setAdapter(mPagerAdapter);
                mPager.setOffscreenPageLimit(4);
                slidingTabLayout.setViewPager(mPager);
            }
        });
    }


    /**
     * Holds the tab titles and a parallel list of fragments built in advance; getItem picks
     * fragments by position while getCount counts titles, so both lists must keep the same length
     * and order.
     */
    private static class NavigationAdapter extends FragmentStatePagerAdapter {
        Context context;
        private ArrayList<Fragment> workStepItems = new ArrayList<>();
        private ArrayList<String> titles = new ArrayList<>();
        private WorkStep workStep;
        private WorkPackage workPackage;
        private ArrayList<ResourceItem> resourceItems;

        public NavigationAdapter(Context context, FragmentManager supportFragmentManager, WorkStep workStep, WorkPackage workPackage) {
            super(supportFragmentManager);
            this.workStep = workStep;
            this.context = context;
            this.workPackage = workPackage;
            // These four labels are also the keys that initializeFragments matches on, so the
            // fragment order follows this order.
            titles.add(context.getString(R.string.overview));
            titles.add(context.getString(R.string.title_hyperlink));
            titles.add(context.getString(R.string.title_documents));
            titles.add(context.getString(R.string.ws_overview_title));

            initializeFragments();

        }

        /**
         * Inserts extra titles after the four base tabs and rebuilds the fragment list; an added
         * title only gets a fragment if it equals one of the four labels.
         */
        public void setTitles(ArrayList<String> titleList) {
            this.titles.addAll(4, titleList);
            initializeFragments();
        }

        public ArrayList<Fragment> getResourceItemFragment() {
            return workStepItems;
        }

        public void setIssuesListFragments(ArrayList<Fragment> workStepItems) {
            this.workStepItems = workStepItems;
        }

        /**
         * Matches by case-insensitive substring rather than equality, so every title containing
         * oldTitle is replaced; set() does not change the list size, so it is allowed inside the
         * for-each. Fragments are not rebuilt.
         */
        public void setPositionTitle(String oldTitle, String newTitle) {
            for (CharSequence title : titles) {
                if (title.toString().toLowerCase().contains(oldTitle.toLowerCase())) {
                    int index = titles.indexOf(title);
                    titles.set(index, newTitle);

                }

            }
        }

        /**
         * Clears and refills workStepItems in title order, creating a fresh fragment for each
         * known label and skipping titles that match none.
         */
        private void initializeFragments() {
            if (workStepItems != null && !workStepItems.isEmpty()) {
                workStepItems.clear();
            }
            for (String title : titles) {
                if (title.equalsIgnoreCase(context.getString(R.string.overview))) {
                    workStepItems.add(NewWorkStepOverViewFragment.newInstance(workPackage, workStep, workPackage.getChildWorkSteps()));
                } else if (title.equalsIgnoreCase(context.getString(R.string.title_hyperlink))) {
                    workStepItems.add(LinksFragment.newInstance(workStep));
                } else if (title.equalsIgnoreCase(context.getString(R.string.title_documents))) {
                    workStepItems.add(DocumentsListFragment.newInstance(workStep));
                } else if (title.equalsIgnoreCase(context.getString(R.string.ws_overview_title))) {
                    workStepItems.add(new ResourceHierarchyFragment().newInstance(workStep));
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment built in advance rather than a new one; for a
            // ResourceItemStepFragment it attaches the step's self link, the list from
            // setResourceItems and this tab's title as the classification.
            Fragment fragment = workStepItems.get(position);
            if (fragment instanceof ResourceItemStepFragment && fragment != null) {
                Bundle arguments = new Bundle();
                arguments.putSerializable("selfLink", workStep.getSelfLink());
                arguments.putParcelableArrayList("resourceItems", resourceItems);
                arguments.putString("itemClassification", titles.get(position));
                fragment.setArguments(arguments);
            }
            return fragment;
        }

        //  Return total number of fragments.
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void setResourceItems(ArrayList<ResourceItem> resourceItems) {
            this.resourceItems = resourceItems;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Replaces only the activity's reference; the adapter and its fragments keep the package
     * passed at construction.
     */
    public void update_workpackage(WorkPackage workpackage) {
        workPackage=workpackage;
    }
}
