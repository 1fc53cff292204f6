/*
 * Shows an issue's assignees and their responses in a two-tab dialog, paging an
 * AssigneeListFragment and an AssigneeResponsesFragment under a SlidingTabLayout. The issue from
 * the arguments is copied into the static issue field in onCreate, and assigneeList is a static
 * list that IssueReplyDialogFragment searches and updates, so both fields are shared across
 * instances. When the dialog's view is destroyed, the parent fragment is told through
 * OnUserAddedListener.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.ui.SlidingTabLayout;

import java.util.ArrayList;

public class IssueResponseDialogFragment extends DialogFragment implements View.OnClickListener {


    /**
     * Static and public, so it lives outside any one dialog; IssueReplyDialogFragment finds the
     * logged-in user's entry here and updates it after a reply is saved.
     */
    public static ArrayList<IssueAssignee> assigneeList;
    /**
     * Overwritten in each instance's onCreate, so it refers to the issue of the most recently
     * created dialog.
     */
    public static Issue issue;
    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;

    public static IssueResponseDialogFragment newInstance(Issue issue) {
        IssueResponseDialogFragment fragment = new IssueResponseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("issue", issue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        issue = (Issue) getArguments().getSerializable("issue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflatedView = inflater.inflate(R.layout.fragment_work_packages, container, false);

        ((MainActivity) getActivity()).getSupportActionBar();

        // Reused while this fragment instance lives, so a recreated view keeps the same two tab
        // fragments.
        if (mPagerAdapter == null) {
            mPagerAdapter = new NavigationAdapter(getContext(), getChildFragmentManager());
        }
        // Set up the ViewPager, attaching the adapter.
        mPager = inflatedView.findViewById(R.id.pager);
        // No offscreen limit is set; the ViewPager default of one already keeps both pages loaded.
        mPager.setAdapter(mPagerAdapter);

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
    public void onClick(View view) {

    }

    /**
     * Notifies the parent before the view is torn down; the parent fragment must implement
     * OnUserAddedListener, or the cast throws.
     */
    @Override
    public void onDestroyView() {
        ((OnUserAddedListener) getParentFragment()).onItemAttached();
        super.onDestroyView();
    }

    public interface OnAttachItemListener {
        void onItemAttached(String pathUid, ArrayList<EditableIssueItem> mListItems);
    }

    /**
     * Implemented by the parent fragment and called with no arguments each time this dialog's view
     * is destroyed.
     */
    public interface OnUserAddedListener {
        void onItemAttached();
    }

    /**
     * The two titles fix the count at two: index 0 is the assignee tab with AssigneeListFragment,
     * and index 1 is the responses tab with AssigneeResponsesFragment, both created without
     * arguments.
     */
    private static class NavigationAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> workPackageListFragments = new ArrayList<>();
        private String[] titles;

        public NavigationAdapter(Context context, FragmentManager fm) {
            super(fm);
            titles = new String[2];
            titles[0] = context.getString(R.string.pager_title_assignee);
            titles[1] = context.getString(R.string.pager_title_responses);
            initializeFragments();
        }

        public ArrayList<Fragment> getWorkPackageListFragments() {
            return workPackageListFragments;
        }

        public void setWorkPackageListFragments(ArrayList<Fragment> workPackageListFragments) {
            this.workPackageListFragments = workPackageListFragments;
        }

        private void initializeFragments() {
            workPackageListFragments.add(new AssigneeListFragment());
            workPackageListFragments.add(new AssigneeResponsesFragment());
        }

        @Override
        public Fragment getItem(int position) {
            return getWorkPackageListFragments().get(position);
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
            // POSITION_NONE makes any notifyDataSetChanged re-add both pages; this class never
            // calls it itself.
            return POSITION_NONE;
        }
    }

}
