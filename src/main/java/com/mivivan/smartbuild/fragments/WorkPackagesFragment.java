/*
 * Hosts three tabbed lists of work packages in a ViewPager and shares one search query across
 * them. A static NavigationAdapter builds one WorkPackageListFragment per tab. It keeps the list
 * of fragments in step with whatever instances the FragmentManager actually shows, so that
 * onQueryTextChange can forward each query to every live tab. The query lives in a static field,
 * so it outlives the view, and onCreateOptionsMenu uses it to reopen the search box with the text
 * already filled in.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.ui.SlidingTabLayout;

import java.util.ArrayList;

/**
 * Fragment showing the work package lists in tabs
 */

public class WorkPackagesFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Static, so every instance of this fragment shares the last query, and it survives the view
     * being destroyed and rebuilt. An empty string means no search is active.
     */
    static String searchQuery = "";

    private SearchView searchView;
    private static class NavigationAdapter extends FragmentPagerAdapter {
        private String[] titles;
        /**
         * Index i holds the fragment for titles[i]; instantiateItem overwrites entries with the
         * instances actually attached, so queries reach the fragments on screen.
         */
        private ArrayList<WorkPackageListFragment> workPackageListFragments = new ArrayList<>();

        public NavigationAdapter(Context context, FragmentManager fm) {
            super(fm);
            titles = new String[]{context.getString(R.string.pager_title_new),
                    context.getString(R.string.pager_title_in_progress),
                    context.getString(R.string.pager_title_complete_title)};
            // Creates tab i with WorkPackageListFragment.newInstance(i + 1), so the three
            // fragments line up with the three titles by index.
            initializeFragments();
        }

        public ArrayList<WorkPackageListFragment> getWorkPackageListFragments() {
            return workPackageListFragments;
        }

        public void setWorkPackageListFragments(ArrayList<WorkPackageListFragment> workPackageListFragments) {
            this.workPackageListFragments = workPackageListFragments;
        }

        private void initializeFragments() {
            workPackageListFragments.add(WorkPackageListFragment.newInstance(1));
            workPackageListFragments.add(WorkPackageListFragment.newInstance(2));
            workPackageListFragments.add(WorkPackageListFragment.newInstance(3));
        }

        @Override
        public Fragment getItem(int position) {
            return getWorkPackageListFragments().get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array, so titles and workPackageListFragments
            // must keep the same length of three.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Answering POSITION_NONE for every page makes notifyDataSetChanged in onResume drop
            // and re-instantiate all pages instead of keeping them.
            return PagerAdapter.POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super.instantiateItem may return a fragment the FragmentManager restored by tag
            // rather than the one built in initializeFragments. Storing it back keeps the list
            // pointing at the live instance.
            WorkPackageListFragment fragment = (WorkPackageListFragment) super.instantiateItem(container, position);
            workPackageListFragments.set(position, fragment);
            return fragment;
        }
    }

    private NavigationAdapter mPagerAdapter;
    private ViewPager mPager;

    private void setUpToolBar() {

        ((MainActivity) getActivity()).setToolbarDisplay(getActivity().getResources().getString(R.string.title_work_packages), null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_work_packages, container, false);
        ((MainActivity) getActivity()).getSupportActionBar();
        // The adapter is created only once per fragment instance, so when the view is rebuilt
        // after returning from the back stack, the same adapter and fragment list are reused.
        if (mPagerAdapter == null)
            mPagerAdapter = new NavigationAdapter(getContext(), getChildFragmentManager());
        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // With three pages, a limit of 2 keeps every tab alive from any selected page, so each of
        // them receives forwarded search queries.
        mPager.setOffscreenPageLimit(2);
        SlidingTabLayout mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        ViewCompat.setElevation(mSlidingTabLayout, getResources().getDimension(R.dimen.toolbar_elevation));
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator_evenly_distributed, android.R.id.text1);
        mSlidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getActivity(), R.color.tabSelection));
        mSlidingTabLayout.setDistributeEvenly(true);
        // Must run after the pager has its adapter, because the tab strip reads the page count and
        // titles from it.
        mSlidingTabLayout.setViewPager(mPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPagerAdapter != null)
            mPagerAdapter.notifyDataSetChanged();
        setUpToolBar();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchQuery) {
        // Writes the static field, not a local copy, so the query is restored the next time the
        // menu is built.
        WorkPackagesFragment.searchQuery = searchQuery;
        if (mPagerAdapter != null) {
            // Forwards the query to all three tab fragments and returns true. It returns false
            // only when the adapter has not been created yet.
            for (WorkPackageListFragment fragment : mPagerAdapter.getWorkPackageListFragments()) {
                fragment.onQueryTextChange(searchQuery);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // A non-empty saved query expands the search view and refills its text without submitting,
        // so the menu reflects an ongoing search after the fragment returns.
        if (!searchQuery.isEmpty()) {
            searchView.onActionViewExpanded();
            searchView.setQuery(searchQuery, false);
        }
        // The listener is attached after the text is restored, so setQuery here does not call
        // onQueryTextChange.
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandle = false;
        // Only the search item reports true; home triggers back navigation, and it and any other
        // item return false.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_search:
                isHandle = true;
                break;
        }
        return isHandle;
    }
}
