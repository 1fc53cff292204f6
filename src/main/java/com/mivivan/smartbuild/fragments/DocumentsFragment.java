/*
 * Shows documents in two tabs, a project tab and a company tab, each a DocumentsListFragment paged
 * by a ViewPager under a SlidingTabLayout strip. The toolbar search box writes its text into the
 * static searchQuery, which outlives this fragment's views and is put back into the search box
 * whenever the options menu is rebuilt. On every resume the adapter is told its data changed, and
 * because getItemPosition answers POSITION_NONE, the pager re-adds both pages.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.ui.SlidingTabLayout;

import java.util.ArrayList;

public class DocumentsFragment extends Fragment implements SearchView.OnQueryTextListener {
    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;
    private SearchView searchView;

    /**
     * Static and package-visible, so the last typed query survives view and fragment recreation;
     * an empty string means no search is restored into the menu.
     */
    static String searchQuery = "";

    /**
     * Casts the host to MainActivity, so this fragment only works inside that activity; it puts
     * the documents title on the shared toolbar each time the fragment resumes.
     */
    private void setUpToolBar() {
        ((MainActivity) getActivity()).setToolbarDisplay(getActivity().getResources().getString(R.string.title_documents), null, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);

        View inflatedView = inflater.inflate(R.layout.fragment_work_packages, container, false);
        ((MainActivity) getActivity()).getSupportActionBar();

        // The adapter is kept for as long as this fragment instance lives, so recreating the view
        // reuses the same two page fragments instead of building new ones.
        if (mPagerAdapter == null) {
            mPagerAdapter = new NavigationAdapter(getContext(), getChildFragmentManager());
        }
        // Set up the ViewPager, attaching the adapter.
        mPager = inflatedView.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // With only two pages, a limit of 2 keeps both pages loaded whichever tab is shown.
        mPager.setOffscreenPageLimit(2);

        //Give the SlidingTabLayout the ViewPager
        SlidingTabLayout slidingTabLayout =
                inflatedView.findViewById(R.id.sliding_tabs);

        //Style the layout
        ViewCompat.setElevation(slidingTabLayout, getResources().getDimension(R.dimen.toolbar_elevation));
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator_evenly_distributed, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getActivity(), R.color.tabSelection));
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mPager);

        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPagerAdapter != null) {
            // Paired with getItemPosition returning POSITION_NONE, the pager treats both pages as
            // removed and instantiates them again, so the lists are rebuilt each time the screen
            // comes back.
            mPagerAdapter.notifyDataSetChanged();
        }
        setUpToolBar();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default action; the query is
        // already stored on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Stored on every keystroke, including the empty string when the box is cleared, which
        // stops the box from being reopened on the next menu rebuild.
        searchQuery = query;
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that the activity or other fragments added, so only the items
        // from this menu resource show.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem itemProjectMetaItems = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(itemProjectMetaItems);

        // A non-empty saved query re-expands the search box and refills it without submitting,
        // since the second argument is false.
        if (!searchQuery.isEmpty()){
            searchView.onActionViewExpanded();
            searchView.setQuery(searchQuery,false);

        }
        // Attached after setQuery, so restoring the text does not call onQueryTextChange back on
        // this fragment.
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back; the search item is handled by its action view.
        int id = item.getItemId();
        // Returning true for the search item marks the click as consumed; home triggers the
        // activity's back handling but still returns false, as do unknown ids.
        switch (id) {
            case R.id.action_search:
                return true;
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return false;
    }

    /**
     * The two titles fix the page count at two, and initializeFragments fills the list to match:
     * index 0, titled project, holds newInstance(1), and index 1, titled company, holds
     * newInstance(0).
     */
    private static class NavigationAdapter extends FragmentPagerAdapter {
        private ArrayList<DocumentsListFragment> documentsListFragments = new ArrayList<>();
        private String[] titles;

        public NavigationAdapter(Context context, FragmentManager fm) {
            super(fm);
            titles = new String[2];
            titles[0] = context.getString(R.string.pager_title_project);
            titles[1] = context.getString(R.string.pager_title_company);
            initializeFragments();
        }

        public ArrayList<DocumentsListFragment> getDocumentsListFragments() {
            return documentsListFragments;
        }

        public void setDocumentsListFragments(ArrayList<DocumentsListFragment> documentsListFragments) {
            this.documentsListFragments = documentsListFragments;
        }

        private void initializeFragments() {
            documentsListFragments.add(DocumentsListFragment.newInstance(1));
            documentsListFragments.add(DocumentsListFragment.newInstance(0));
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance for the position; a list given through
            // setDocumentsListFragments that is shorter than the two titles makes this throw
            // IndexOutOfBoundsException.
            return getDocumentsListFragments().get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged drop and re-add each page rather than
            // keep its current view.
            return POSITION_NONE;
        }
    }

}
