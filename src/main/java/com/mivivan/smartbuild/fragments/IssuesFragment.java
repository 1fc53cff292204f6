/*
 * Shows a project's issues in a view pager with one tab for each issue status plus an "ALL" tab,
 * and each tab is an IssuesListFragment. On resume it either loads the issue metadata or, once the
 * status tabs exist, reloads the issue list directly. The metadata gives the status names used as
 * tab titles and then triggers the issue load. getIssues parses each returned issue with Gson and
 * turns discipline, status, priority and responsible-user uids into display names from the
 * metadata's property set. Each tab then receives the subset whose status name matches its title.
 * The search text, metadata, property set id and users list are static, so they outlive any one
 * fragment instance.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.ui.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for displaying Issues List , with following requirement
 * {@link com.mivivan.smartbuild.activities.MainActivity} as container activity to {@link IssuesFragment} fragment.
 */

public class IssuesFragment extends Fragment implements SearchView.OnQueryTextListener {

    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;
    private ArrayList<Issue> issues;
    /**
     * Read from classification_tree.property_set in getIssuesMeta; it selects which entry of
     * property_sets getIssues uses for every display-name lookup.
     */
    public static String propertySetId;
    /**
     * Set only by a successful getIssuesMeta; getIssues reads it without a null check, and the
     * add-issue action shows a toast instead while it is null.
     */
    public static JsonObject issuesMeta;

    private SearchView searchView;
    /**
     * Static, so a typed query survives view recreation; onCreateOptionsMenu re-expands the search
     * view with it when it is non-empty.
     */
    static String searchQuery = "";



    /**
     * Filled by getUsersListOfProject; it is cleared and refilled on each successful response and
     * left unchanged on failure.
     */
    public static ArrayList<UserInfo> usersList;


    private void setUpToolBar() {
        ((MainActivity) getActivity()).setToolbarDisplay(getActivity().getResources().getString(R.string.title_issues),
                null, false);
    }

    SlidingTabLayout slidingTabLayout;
    /**
     * The three calls getIssues and getIssuesMeta make on each tab: onCallStarted before a load,
     * then success with that tab's filtered list or error with the failure's text.
     */
    public interface DataCallingListener {
        void onSuccessRetrievingData(ArrayList<Issue> issues);

        void onErrorGettingData(String errorMsg);

        void onCallStarted();
    }

    /**
     * Default  constructor
     */
    public IssuesFragment() {
    }

    /**
     * Navigation Adapter for Issues Fragment
     */
    private static class NavigationAdapter extends FragmentPagerAdapter {

        /**
         * One fragment per title, kept in title order; getItem indexes into it by pager position,
         * so position i must hold the fragment for titles[i].
         */
        private ArrayList<IssuesListFragment> issuesListFragments = new ArrayList<>();

        public String[] getTitles() {
            return titles;
        }

        /**
         * Puts "ALL" in front of the given status names, so n statuses give n+1 tabs; for example
         * ["Open","Closed"] becomes ["ALL","Open","Closed"].
         */
        public void setTitles(String[] titles) {
            this.titles = new String[titles.length + 1];  // +1 becuz we are adding title "ALL"
            // The loop runs to titles.length inclusive: index 0 gets "ALL" and every later index i
            // gets the incoming titles[i-1].
            for (int i = 0; i <= titles.length; i++) {
                if (i == 0)
                    this.titles[0] = "ALL";
                else
                    this.titles[i] = titles[i - 1];
            }
            // Appends one new fragment per title to the existing list; it does not remove
            // fragments already in it.
            initializeFragments();
        }

        private String titles[];

        /**
         * Starts with a single "all" tab and one fragment, so the pager has something to show
         * until the metadata supplies the status titles.
         */
        public NavigationAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            titles = new String[]{context.getString(R.string.pager_title_all)};
            initializeFragments();
        }

        public NavigationAdapter(Context context, FragmentManager fragmentManager, String[] titles) {
            super(fragmentManager);
            setTitles(titles);
        }

        public ArrayList<IssuesListFragment> getIssuesListFragments() {
            return issuesListFragments;
        }

        public void setIssuesListFragments(ArrayList<IssuesListFragment> issuesListFragments) {
            this.issuesListFragments = issuesListFragments;
        }

        private void initializeFragments() {

            if (issuesListFragments != null && !issuesListFragments.isEmpty()) {
            }
            // The title value is not used; the loop only makes the fragment count equal to the
            // title count.
            for (String tag : titles) {
                issuesListFragments.add(IssuesListFragment.newInstance());
            }


        }

        /**
         * FragmentPagerAdapter calls this only when no fragment is already attached for the
         * position, so the prebuilt instance is used on first display.
         */
        @Override
        public Fragment getItem(int position) {
            return getIssuesListFragments().get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, which is needed
         * after setTitles changes the number and order of tabs.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super can return a fragment the child FragmentManager already holds, for example
            // after restoration, instead of the one from getItem.
            IssuesListFragment fragment = (IssuesListFragment) super.instantiateItem(container, position);
            // Writing the attached instance back keeps the list pointing at the fragments that are
            // actually displayed, which search and getIssues then update.
            issuesListFragments.set(position, fragment);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_issues, container, false);

        MainActivity activity = (MainActivity) getActivity();
        activity.getSupportActionBar();
        // The adapter is kept across view recreation, for example when returning from the back
        // stack, so existing tabs and their fragments are reused.
        if (mPagerAdapter == null)
            mPagerAdapter = new NavigationAdapter(getContext(), getChildFragmentManager());
        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // Keeps up to four pages on each side alive; getIssues only delivers data to fragments
        // that are added, so pages outside this range get nothing until a later load.
        mPager.setOffscreenPageLimit(4);

        slidingTabLayout = view.findViewById(R.id.sliding_tabs);
        ViewCompat.setElevation(slidingTabLayout, getResources().getDimension(R.dimen.toolbar_elevation));

        // Each tab label is inflated from tab_indicator, and the text goes into its
        // android.R.id.text1 view.
        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);

        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(getActivity(), R.color.tabSelection));
        slidingTabLayout.setDistributeEvenly(false);
        //set up view pager adapters
        slidingTabLayout.setViewPager(mPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume so the toolbar title is reset after returning from a screen that
        // changed it.
        setUpToolBar();

        // status tabs already exist once the meta data has been loaded
        if (mPagerAdapter.getIssuesListFragments().size() > 1) {
            // On the first resume getIssuesMeta runs instead, and it calls getIssues itself once
            // titles are known, so the metadata request is not repeated on later resumes.
            getIssues();
        } else {
            getIssuesMeta();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Stored before forwarding so the query can be restored when the menu is rebuilt.
        searchQuery = newText;
        if (mPagerAdapter!=null) {
            // Every tab receives the new text, whether or not it is added; the method returns
            // false only when no adapter exists yet.
            for (IssuesListFragment fragment : mPagerAdapter.getIssuesListFragments()) {
                fragment.onQueryTextChange(newText);
            }
            return true;
        } else
            return false;
    }
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the SearchView, because filtering already happens
        // on each text change.
        return false;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears items added by other menu contributors so only this screen's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_issues, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        if(!searchQuery.isEmpty()){
            // The action view is expanded first so the restored query is visible in an open search
            // field.
            searchView.onActionViewExpanded();
            searchView.setQuery(searchQuery, false);
        }
            // The listener is attached after the restore, so the restored text is not sent to the
            // tabs again here.
            searchView.setOnQueryTextListener(this);




        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Opens CreateIssueFragment with the loaded metadata in place of the current content;
            // adding it to the back stack lets Back return to this list.
            case R.id.action_add_issue:

                if (issuesMeta != null) {
                    CreateIssueFragment createIssueFragment = CreateIssueFragment.newInstance(null, issuesMeta, null);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fTransaction = fragmentManager.beginTransaction();
                    fTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fTransaction.replace(R.id.content_id, createIssueFragment);
                    fTransaction.addToBackStack(null);
                    fTransaction.commit();
                } else {
                    Toast.makeText(getContext(), "Unable to create issue, as issues meta data is not available", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_search:

                // The search item is consumed here; its expansion is handled by the SearchView
                // itself.
                return true;

        }

        return false;
    }

    /**
     * For "ALL" (any case), the input list object itself is returned; for any other name it builds
     * a new list. For example, title "Open" keeps only issues whose status uid resolved to "Open"
     * in the metadata.
     */
    public ArrayList<Issue> filterIssueWithProgress(ArrayList<Issue> issues, String name) {
        ArrayList<Issue> filteredIssues = new ArrayList<>();
        filteredIssues.clear();
        //  All the issues
        if (name.equalsIgnoreCase("ALL")) {
            return issues;
        } else {
            //  Filter
            for (Issue issue : issues) {
                // Issues with no classification, or whose status uid matched no metadata option,
                // have no status name and are left out of every status tab; only "ALL" shows them.
                if (issue.getClassification() != null && issue.getStatusDisplayName() != null) {
                    if (issue.getStatusDisplayName().equalsIgnoreCase(name)) {
                        filteredIssues.add(issue);
                    }
                }
            }
        }
        return filteredIssues;
    }
        //Method to call web service for getting issuesJsonObject
        void getIssuesMeta() {
            // Starts the users request in parallel; nothing below waits for its result.
            getUsersListOfProject();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<JsonObject> call = apiInterface.getIssuesMeta(UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                    if (response.body() != null) {
                        issuesMeta = response.body();
                        // The property set named by the classification tree supplies the status
                        // options, and their names in server order become the tab titles.
                        propertySetId = issuesMeta.getAsJsonObject("classification_tree").get("property_set").getAsString();
                        JsonArray jsonArray = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId).getAsJsonObject("status").getAsJsonArray("options");
                        String[] titles = new String[jsonArray.size()];
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Adding all statuses of project as tab titles
                            titles[i] = jsonArray.get(i).getAsJsonObject().get("name").getAsString();
                        }

                        // If the fragment has lost its view by the time the response arrives, the
                        // metadata is kept but tabs and issues are not loaded.
                        if (isAdded() && getView() != null && mPagerAdapter!=null && mPager!=null) {
                            // The title change is posted to the thread's message queue, so
                            // getIssues below runs first and its onCallStarted loop still sees the
                            // old fragment list. Its network response is queued later, so it
                            // arrives after the new tabs exist.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPagerAdapter!=null) {
                                        mPagerAdapter.setTitles(titles);
                                        mPagerAdapter.notifyDataSetChanged();
                                    }
                                    // The tab strip is reattached so it rebuilds its tabs from the
                                    // adapter's new titles.
                                    slidingTabLayout.setViewPager(mPager);
                                }
                            });


                            //after adding title to the adapter module calling issues list web service
                            getIssues();
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Unlike getIssues, this sends the error to every tab without checking whether
                    // it is added.
                    for (IssuesListFragment fragment : mPagerAdapter.getIssuesListFragments()) {
                        fragment.onErrorGettingData(t.toString());

                    }
                    Log.e("retro fail", t.toString());
                }
            });
        }



    //Method to call web service for getting issues list
    void getIssues() {
        // Only tabs that are added are told a load has started.
        for (IssuesListFragment fragment : mPagerAdapter.getIssuesListFragments()) {
            if (fragment.isAdded())
                fragment.onCallStarted();
        }


        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiInterface.getIssueListOfProject(AppConstants.projectId, "", AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    List<JsonObject> issueList = response.body();
                    // The list is reused and cleared so that repeated loads replace issues instead
                    // of duplicating them.
                    if (issues == null) {
                        issues = new ArrayList<>();
                    } else {
                        issues.clear();
                    }

                    for (JsonObject object : issueList) {

                        Gson gson = new Gson();
                        // Each element wraps the issue under "object"; its links.self element is
                        // stored via toString, which keeps the quotes of a JSON string.
                        Issue item = gson.fromJson(object.get("object"), Issue.class);
                        item.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                        // Every relation count is optional and is set only when both "relations"
                        // and that key are present; otherwise the Issue keeps its parsed value.
                        if (object.has("relations")&&object.getAsJsonObject("relations").has("routings")) {
                            item.setRoutingCount(object.getAsJsonObject("relations").getAsJsonObject("routings").get("count").getAsInt());
                        }

                        if (object.has("relations")&&object.getAsJsonObject("relations").has("associatedtaggeditems")) {
                            item.setAssociatedtaggeditems(object.getAsJsonObject("relations").getAsJsonObject("associatedtaggeditems").get("count").getAsInt());
                        }

                        if (object.has("relations")&&object.getAsJsonObject("relations").has("associateddocuments")) {
                            item.setAssociateddocuments(object.getAsJsonObject("relations").getAsJsonObject("associateddocuments").get("count").getAsInt());
                        }

                        // The image count comes from "images" when present and falls back to
                        // "files" only when "images" is absent.
                        if (object.has("relations")&&object.getAsJsonObject("relations").has("images")) {
                            item.setImages(object.getAsJsonObject("relations").getAsJsonObject("images").get("count").getAsInt());
                        } else if (object.has("relations")&&object.getAsJsonObject("relations").has("files")) {
                            item.setImages(object.getAsJsonObject("relations").getAsJsonObject("files").get("count").getAsInt());
                        }

                        if (object.has("relations")&&object.getAsJsonObject("relations").has("documents")) {
                            item.setDocuments(object.getAsJsonObject("relations").getAsJsonObject("documents").get("count").getAsInt());
                        }

                        // The same planitems setter is fed from either "planitems" or
                        // "associatedworkpackages", depending on the global hasPlanItems flag.
                        if (AppConstants.hasPlanItems == 1){
                            if (object.has("relations")&&object.getAsJsonObject("relations").has("planitems")) {
                                item.setPlanitems(object.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt());
                            }

                        } else {
                            if (object.has("relations")&&object.getAsJsonObject("relations").has("associatedworkpackages")) {
                                item.setPlanitems(object.getAsJsonObject("relations").getAsJsonObject("associatedworkpackages").get("count").getAsInt());
                            }
                        }



                        // Depends on issuesMeta and propertySetId from getIssuesMeta. Each block
                        // scans one field's options for the issue's uid and copies that option's
                        // name; with no match the display name is left unset.
                        JsonObject propertySetJsonObject = issuesMeta.getAsJsonObject("property_sets").getAsJsonObject(propertySetId);
                        if (propertySetJsonObject.has("discipline")) {
                            JsonArray jsonArray = propertySetJsonObject.getAsJsonObject("discipline").getAsJsonArray("options");
                            for (JsonElement ele : jsonArray) {
                                if (ele.getAsJsonObject().get("uid").getAsString().equals(item.getDiscipline())) {
                                    String name = ele.getAsJsonObject().get("name").getAsString();
                                    item.setDisciplineDisplayName(name);
                                }
                            }
                        }

                        if (propertySetJsonObject.has("status")) {
                            JsonArray jsonArray = propertySetJsonObject.getAsJsonObject("status").getAsJsonArray("options");
                            for (JsonElement ele : jsonArray) {
                                if (ele.getAsJsonObject().get("uid").getAsString().equals(item.getStatus())) {
                                    String name = ele.getAsJsonObject().get("name").getAsString();
                                    item.setStatusDisplayName(name);
                                }
                            }
                        }

                        if (propertySetJsonObject.has("priority")) {
                            JsonArray jsonArray = propertySetJsonObject.getAsJsonObject("priority").getAsJsonArray("options");
                            for (JsonElement ele : jsonArray) {
                                if (ele.getAsJsonObject().get("uid").getAsString().equals(item.getPriority())) {
                                    // Priority and responsible-user names are trimmed, while
                                    // discipline and status names are used as they are.
                                    String name = ele.getAsJsonObject().get("name").getAsString().trim();
                                    item.setPriorityDisplayName(name);
                                }
                            }
                        }

                        if (propertySetJsonObject.has("responsible_user")) {
                            JsonArray jsonArray = propertySetJsonObject.getAsJsonObject("responsible_user").getAsJsonArray("options");
                            for (JsonElement ele : jsonArray) {
                                if (ele.getAsJsonObject().get("uid").getAsString().equals(item.getResponsibleUser())) {
                                    String name = ele.getAsJsonObject().get("name").getAsString().trim();

                                    item.setResponsibleUserDisplayName(name);
                                }
                            }
                        }


                        issues.add(item);

                    }


                    // Fragment i is paired with page title i, so each tab gets
                    // filterIssueWithProgress of all issues for its own title. Tabs that are not
                    // added are skipped and keep their old data.
                    for (int i = 0; i < mPagerAdapter.getIssuesListFragments().size(); i++) {
                        IssuesListFragment fragment = mPagerAdapter.getIssuesListFragments().get(i);

                        if (fragment.isAdded())
                            fragment.onSuccessRetrievingData(filterIssueWithProgress(issues,mPagerAdapter.getPageTitle(i).toString()));
                    }

                }


            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // Only tabs that are added receive the error text; the failure is also logged.
                for (IssuesListFragment fragment : mPagerAdapter.getIssuesListFragments()) {
                    if (fragment.isAdded())
                        fragment.onErrorGettingData(t.toString());
                }

                Log.e("retro fail", t.toString());
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void getUsersListOfProject() {

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The project id is inserted into a nested filter string; for example, project id 42 gives
        // "{relations:{roles:{filter:{relations:{project:{uid:42}}}}}}".
        String relationsFields = "{relations:{roles:{filter:{relations:{project:{uid:" + AppConstants.projectId + "}}}}}}";
        Call<List<JsonObject>> call = apiInterface.getListOfUsersofProject(UserPreference.getInstance(getActivity()).
                        getUserId(),

                AppConstants.activeRoleId,
                AppConstants.projectId, relationsFields);


        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    List<JsonObject> userslist = response.body();

                    // The static list is created on first use and otherwise cleared, so a
                    // successful response fully replaces it.
                    if (usersList == null) {
                        usersList = new ArrayList<
                                UserInfo
                                >();
                    } else {
                        usersList.clear();
                    }


                    for (JsonObject object : userslist) {
                        Gson gson = new Gson();
                        // Only each element's "object" part is mapped to UserInfo; links and
                        // relations are ignored.
                        UserInfo userInfo = gson.fromJson(object.get("object"), UserInfo.class);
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
