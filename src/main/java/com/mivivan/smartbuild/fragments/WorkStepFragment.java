/*
 * Shows one work step as a set of swipeable tabs. The step is read from the arguments into a
 * static field, which the static NavigationAdapter bundles into every tab fragment. When
 * AppConstants.hasPlanItems is 1, the tabs start as overview and documents. getResourceItems then
 * fetches the step's resource items, inserts one tab per distinct base classification id between
 * the two, and reattaches the adapter so the tabs are rebuilt. Otherwise four fixed tabs are shown
 * (overview, labor, material, documents), and their fragments are created anew on each getItem
 * call.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.ResourceItem;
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

public class WorkStepFragment extends Fragment {

    private NavigationAdapter mPagerAdapter;
    private ViewPager mPager;
    SlidingTabLayout slidingTabLayout;

    private Toolbar mToolbarView; // Tool bar
    /**
     * Static so the static NavigationAdapter can read it in getItem. It holds the step of the most
     * recently created WorkStepFragment and is set in onCreateView before the adapter exists.
     */
    private static WorkStep workStep;
    private ProgressBar progressBar;

    private static class NavigationAdapter extends FragmentStatePagerAdapter {
        Context context;
        private ArrayList<Fragment> workStepItems = new ArrayList<>();
        private ArrayList<String> titles = new ArrayList<>();
        /**
         * Null until getResourceItems succeeds, so fragments created earlier receive a null
         * "resourceItems" argument.
         */
        private ArrayList<ResourceItem> resourceItems;

        public NavigationAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
            // In plan-item mode the fragments are built up front from the titles and reused by
            // getItem. In the other mode the list stays empty and getItem creates a fresh fragment
            // each time.
            if (AppConstants.hasPlanItems == 1) {
                titles.add(context.getString(R.string.overview));
                titles.add(context.getString(R.string.title_documents));
                initializeFragments();
            } else {
                titles.add(context.getString(R.string.overview));
                titles.add(context.getString(R.string.labor));
                titles.add(context.getString(R.string.material));
                titles.add(context.getString(R.string.title_documents));
            }

        }

        public void setTitles(ArrayList<String> titles) {
            // Inserts the classification titles at index 1, between overview and documents. For
            // example, [Overview, Documents] plus {A, B} becomes [Overview, A, B, Documents], and
            // the fragments are rebuilt to match.
            this.titles.addAll(1, titles);
            initializeFragments();
        }

        public ArrayList<Fragment> getResourceItemFragment() {
            return workStepItems;
        }

        public void setIssuesListFragments(ArrayList<Fragment> workStepItems) {
            this.workStepItems = workStepItems;
        }

        private void initializeFragments() {
            if (workStepItems != null)
                if (!workStepItems.isEmpty()) ;
            // Clearing first lets the constructor and setTitles both call this method and still
            // end up with exactly one fragment per title.
            workStepItems.clear();

            // The fragment type is chosen by comparing each title with the overview and documents
            // strings, ignoring case; every other title gets a ResourceItemStepFragment.
            for (String title : titles) {
                if (title.equalsIgnoreCase(context.getString(R.string.overview)))
                    workStepItems.add(new WorkStepOverViewFragment());
                else if (title.equalsIgnoreCase(context.getString(R.string.title_documents)))
                    workStepItems.add(new DocumentsListFragment());
                else
                    workStepItems.add(new ResourceItemStepFragment());
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (AppConstants.hasPlanItems == 1)
                fragment = workStepItems.get(position);
            else {
                // Outside plan-item mode getCount is 4, so positions 0 to 3 map to overview,
                // labor, materials and documents; the default branch covers position 3.
                switch (position % 5) {
                    case 0:
                        fragment = new WorkStepOverViewFragment();
                        break;
                    case 1:
                        fragment = new LaborFragment();
                        break;
                    case 2:
                        fragment = new MaterialsFragment();
                        break;
                    default:
                        fragment = new DocumentsListFragment();
                        break;
                }
            }
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("workStep", workStep);
                bundle.putParcelableArrayList("resourceItems", resourceItems);
                // Each tab is told its own title, so a ResourceItemStepFragment can tell which
                // classification of the shared resourceItems list it shows.
                bundle.putString("itemClassification", titles.get(position));
                fragment.setArguments(bundle);
            }
            return fragment;
        }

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
    }

    private void setUpToolBar() {
        ((MainActivity) getActivity()).setToolbarDisplay(workStep.getName(), null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_work_step, container, false);
        // Must happen before the adapter is created and setUpToolBar runs, since both read the
        // static workStep.
        workStep = (WorkStep) getArguments().get("workStep");
        ((MainActivity) getActivity()).getSupportActionBar();
        mPagerAdapter = new NavigationAdapter(getContext(), getChildFragmentManager());
        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        progressBar = view.findViewById(R.id.progressBar);
        slidingTabLayout = view.findViewById(R.id.sliding_tabs);
        ViewCompat.setElevation(slidingTabLayout, getResources().getDimension(R.dimen.toolbar_elevation));
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getActivity(), R.color.new_light_theme_blue));
        slidingTabLayout.setDistributeEvenly(false);
        slidingTabLayout.setViewPager(mPager);
        setUpToolBar();
        // Only plan-item mode fetches resource items; the fixed four-tab layout needs no request.
        if (AppConstants.hasPlanItems == 1)
            getResourceItems();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    public ArrayList<String> getTitlesFromResourceItemList(ArrayList<ResourceItem> resourceItems) {
        ArrayList<String> titles = new ArrayList<>();
        // A HashSet removes duplicate classification ids, so ids [X, Y, X] give two titles.
        // HashSet order is unspecified, so the order of those tabs is not fixed, and an empty list
        // adds no tabs.
        Set<String> arraySet = new HashSet<>();
        for (ResourceItem resourceItem : resourceItems) {
            arraySet.add(resourceItem.getBaseClassificationId());
        }
        titles.addAll(arraySet);
        return titles;
    }

    void getResourceItems() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Strips double quotes from the stored self link before it is used in the request, since
        // links read with JsonElement.toString() keep their JSON quotes.
        Call<List<JsonObject>> call = apiService.getResourceItemsOfPlanItems(workStep.getSelfLink().replace("\"", ""), AppConstants.activeRoleId);

        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    List<JsonObject> workPackagesJson = response.body();

                    ArrayList<ResourceItem> resourceItems = new ArrayList<>();
                    for (JsonObject object : workPackagesJson) {
                        Gson gson = new Gson();
                        ResourceItem workPackage = gson.fromJson(object.get("object"), ResourceItem.class);
                        // Same parsing as for step groups: the entity comes from "object", and the
                        // quoted self link comes from "links"."self".
                        String self = ((JsonObject) object.get("links")).get("self").toString();
                        workPackage.setSelf(self);
                        resourceItems.add(workPackage);
                    }
                    // Titles are inserted first, then resource items are stored, and the adapter
                    // is set on the pager again. Reattaching it makes the pager and the tab strip
                    // re-read the new count and titles and create new fragments with the updated
                    // arguments.
                    mPagerAdapter.setTitles(getTitlesFromResourceItemList(resourceItems));
                    mPagerAdapter.setResourceItems(resourceItems);
                    mPager.setAdapter(mPagerAdapter);
                    slidingTabLayout.setViewPager(mPager);

                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // On failure the tabs stay at overview and documents; a snackbar appears only when
                // no network is available.
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }


}
