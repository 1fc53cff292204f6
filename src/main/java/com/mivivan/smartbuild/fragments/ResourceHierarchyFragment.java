/*
 * Shows a work step's resource items in an expandable list grouped by base classification id,
 * together with the names of their resource classifications written as full parent paths. Loading
 * is two chained Retrofit calls. getResourceItems fetches and parses the items and builds the
 * group titles and the item map. getHierarchy then asks for the classification tree of those items
 * and, in its callback, flattens it into mListHierrarchyData and installs a new adapter. The
 * progress bar and the pull-to-refresh spinner stay on until the second call ends or either call
 * fails.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.WorkStepOverviewActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.HierarchyData;
import com.mivivan.smartbuild.model.ResourceItem;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.CustomExpandableListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceHierarchyFragment extends Fragment {

    ExpandableListView expandableListView;
    CustomExpandableListAdapter expandableListAdapter;
    /**
     * Sorted distinct base classification ids; the adapter's group order follows this list.
     */
    List<String> expandableListTitle;
    /**
     * Maps each group title, a base classification id, to the items with that id; it is rebuilt on
     * every load that returns a body.
     */
    HashMap<String, ArrayList<ResourceItem>> expandableListDetail;
    WorkStep workStep;
    /**
     * Set in onAttach; used as the context for the network check and the snackbar when a request
     * fails.
     */
    WorkStepOverviewActivity callingActivity;
    ProgressBar progressBar;
    private TextView mNoData;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Flattened classification tree with one entry per node, parents before children, and names
     * joined by " > "; it is cleared and refilled on each hierarchy response.
     */
    private ArrayList <HierarchyData> mListHierrarchyData;

    /**
     * Stores the work step as a Serializable under "workStep", the key onCreateView reads back;
     * without it workStep stays null and the first load cannot build its request path.
     */
    public static Fragment newInstance(WorkStep workStep) {
        ResourceHierarchyFragment resourceItemsFragment = new ResourceHierarchyFragment();
        Bundle args = new Bundle();
        args.putSerializable("workStep", workStep);
        resourceItemsFragment.setArguments(args);
        return resourceItemsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be WorkStepOverviewActivity, or this cast throws ClassCastException.
        callingActivity = ((WorkStepOverviewActivity)getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_resources_hierarchy, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        expandableListView = rootView.findViewById(R.id.expandableListView);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);
        mNoData = rootView.findViewById(R.id.noData_label);

        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey("workStep")) {
                workStep = (WorkStep) bundle.get("workStep");
            }
        }
        // The first load starts as soon as the views exist; a swipe later repeats the same
        // two-call chain.
        getResourceItems();
        /**
         * Pull to refresh reloads the resource items
         */
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getResourceItems();
            }
        });

        return rootView;
    }

    void getResourceItems() {
        // During a swipe refresh the layout already shows its own spinner, so the separate
        // progress bar is shown only when no refresh is running.
        if(!mSwipeRefreshLayout.isRefreshing())
            progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // Quotes are removed from the self link because self links here are built with
        // JsonElement.toString, which keeps a JSON string's quotes, as setSelf below shows.
        Call<List<JsonObject>> call = apiService.getResourceItemsOfPlanItems(workStep.getSelfLink().replace("\"", ""), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // Retrofit also gives a null body for non-success status codes, so that case goes
                // to the else branch below rather than to onFailure, and it ends the loading state
                // there.
                if(response.body() != null){
                    List<JsonObject> resourceItemsJ = response.body();
                    ArrayList<ResourceItem> resourceItemsList = new ArrayList<ResourceItem>();
                    for(JsonObject e : resourceItemsJ){
                        Gson gson = new Gson();
                        // Each element wraps the item under "object" and its links under "links";
                        // toString on links.self keeps the surrounding JSON quotes.
                        ResourceItem resourceItem = gson.fromJson(e.get("object"), ResourceItem.class);
                        resourceItem.setSelf(((JsonObject)e.get("links")).get("self").toString());
                        resourceItemsList.add(resourceItem);
                    }
                    // An empty list still goes on to getHierarchy, so the adapter is rebuilt with
                    // no groups.
                    if(resourceItemsList.size() > 0) {
                        mNoData.setVisibility(View.GONE);
                    } else {
                        mNoData.setVisibility(View.VISIBLE);
                    }
                    // getHierarchy only enqueues its call, and Retrofit on Android runs the
                    // callback on the main thread after this method returns, so the item map and
                    // titles assigned on the next two lines are ready when the adapter is built
                    // there.
                    getHierarchy(resourceItemsList);
                    expandableListDetail = getDataAcctual(resourceItemsList);
                    expandableListTitle = getTitlesFromResourceItemList(resourceItemsList);
                } else {
                    progressBar.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                    if(mSwipeRefreshLayout.isRefreshing())
                        mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The snackbar appears only when the device reports no connection; any other
                // failure just shows the empty label.
                if(!UtilityFunctions.isNetworkAvailable(callingActivity)) {
                    UtilityFunctions.showNetworkErrorSnackBar(callingActivity, expandableListView.getRootView());
                }
                progressBar.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);
                if(mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void getHierarchy(ArrayList<ResourceItem> mListAll) {
        // Builds the tree query from the items' resource classification ids; see getOrchestration
        // for the exact string.
        String test_query = getOrchestration(mListAll);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getResourceClassification(UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, test_query);

        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                int statusCode = response.code();
                List<JsonObject> mListHierarchy = response.body();
                // Clearing first keeps a refresh from appending a second copy of the tree to the
                // list the adapter reads.
                if (mListHierrarchyData != null) {
                    mListHierrarchyData.clear();
                } else {
                    mListHierrarchyData = new ArrayList<>();
                }

                if (mListHierarchy != null) {
                    // Each top-level object is walked with an empty prefix, so roots keep their
                    // plain names; nodes are collected into mListHierrarchyData as a side effect.
                    for (JsonObject item : mListHierarchy) {
                        HierarchyData hierarchyData = recursivelyFindHierarchy(item, "");
                    }
                }
                // A new adapter is built on every response; with a null body the hierarchy list is
                // empty but the item groups still show.
                expandableListAdapter = new CustomExpandableListAdapter(getContext(), expandableListTitle, expandableListDetail, mListHierrarchyData);
                expandableListView.setAdapter(expandableListAdapter);
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);

            }

        // On failure no adapter is set, so the list keeps whatever adapter an earlier load
        // installed.
        @Override
        public void onFailure (Call < List < JsonObject >> call, Throwable t){
            if(mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    });

}

/**
 * Reads uid and name from item.object, adds the node to mListHierrarchyData, then recurses into
 * relations.resourceclassifications.objects, passing its own full name as the prefix. Example: a
 * root "Walls" with child "Brick", whose child is "Red", yields in order "Walls", "Walls > Brick"
 * and "Walls > Brick > Red". A null item returns an empty HierarchyData and adds nothing.
 */
public HierarchyData recursivelyFindHierarchy(JsonObject item, String finalString) {
    HierarchyData hierarchyDataReturned = new HierarchyData();
    if (null != item) {
        hierarchyDataReturned.setUid(item.get("object").getAsJsonObject().get("uid").getAsString());
        hierarchyDataReturned.setName(item.get("object").getAsJsonObject().get("name").getAsString());
        // An empty prefix marks a root, which keeps the bare name set above.
        if (finalString.equalsIgnoreCase("")) {
        } else {
            String finalString1 = finalString + " > " + item.get("object").getAsJsonObject().get("name").getAsString();
            hierarchyDataReturned.setName(finalString1);
        }
        // Created here too, so the walk works even if the list was never initialised.
        if (mListHierrarchyData == null) {
            mListHierrarchyData = new ArrayList<>();
        }
        mListHierrarchyData.add(hierarchyDataReturned);
        /* Walk the child classifications, adding each with its " > "-joined path name */
        if (item.has("relations")) {
            // Each level is checked with has, so a node missing relations, the classification key
            // or the objects array is treated as a leaf.
            if ((item.get("relations").getAsJsonObject().has("resourceclassifications"))) {
                if((item.get("relations").getAsJsonObject().get("resourceclassifications").getAsJsonObject()).has("objects")) {
                    JsonArray listOfChildRouteItems = (item.get("relations").getAsJsonObject().get("resourceclassifications").getAsJsonObject().get("objects").getAsJsonArray());

                    if (listOfChildRouteItems.size() > 0) {
                        for (JsonElement resourceClassificationItem : listOfChildRouteItems) {
                            JsonObject resourceClassificationItem1 = (JsonObject) resourceClassificationItem;
                            recursivelyFindHierarchy(resourceClassificationItem1, hierarchyDataReturned.getName());
                        }

                    }
                }
            }
        }

    }
    return hierarchyDataReturned;
}

/**
 * Joins a tree and treefilter expression, an $in over the uid list, and the trailing query
 * options. Example: classifications a and b give
 * {tree:{},treefilter:{uid:{$in:["a","b"]}}}}&no_relation_data=true&remove_empty_relations=true&fields=["name"].
 */
public String getOrchestration(ArrayList<ResourceItem> resourceItemArrayList) {
        String tree = "{tree:{},";
        String treeFilter = "treefilter:{uid:{$in:";
        String inList = getQueryUid(resourceItemArrayList);
        String restOfString = "}}}}&no_relation_data=true&remove_empty_relations=true&fields=[\"name\"]";
        String finalString = tree + treeFilter + inList + restOfString;
        return finalString;
    }
    /**
     * Builds an array of quoted resource classification ids; for distinct items a and b it yields
     * ["a","b"], and a null or empty list yields []. Comma placement uses indexOf, which returns
     * the position of the first equal element.
     */
    public String getQueryUid(ArrayList<ResourceItem> resourceItemArrayList) {
        String query = "[";
        if (null != resourceItemArrayList) {
            if (resourceItemArrayList.size() > 0) {
                for(ResourceItem resourceItemTemp : resourceItemArrayList) {
                    query = query + "\"" + resourceItemTemp.getResourceClassification() + "\"";
                    /**
                     * To check if it is last item in the list, if yes, do not add comma
                     */
                    if(!(resourceItemArrayList.indexOf(resourceItemTemp) < resourceItemArrayList.size() - 1)) {
                        query = query;
                    } else {
                        query = query + ",";
                    }
                }
            }
        }
        query = query + "]";
        return query;
    }
    /**
     * Keeps the items whose base classification id equals the given id, ignoring case; a null list
     * or null id gives an empty list.
     */
    private ArrayList<ResourceItem> filterResourceItemsWithClassification(ArrayList<ResourceItem> resourceItemArrayList, String resourceClassificationGuid) {
        ArrayList<ResourceItem> newFilteredList = new ArrayList<ResourceItem>();
        if(null != resourceItemArrayList && null != resourceClassificationGuid) {
            if (resourceItemArrayList.size() > 0) {
                for(ResourceItem resourceItemTemp : resourceItemArrayList) {
                    if(resourceItemTemp.getBaseClassificationId().equalsIgnoreCase(resourceClassificationGuid)) {
                        newFilteredList.add(resourceItemTemp);
                    }
                }
            }
        }
        return newFilteredList;
    }

    /**
     * The HashSet drops duplicate ids and the sort fixes the set's unspecified order, so ids b, a,
     * b give [a, b]; null input gives an empty list.
     */
    public ArrayList<String> getTitlesFromResourceItemList(ArrayList<ResourceItem> resourceItemArrayList) {
        ArrayList<String> titleStringList = new ArrayList<String>();
        if(null != resourceItemArrayList) {
            Set<String> stringSet = new HashSet<String>();
            for(ResourceItem resourceItemTemp : resourceItemArrayList) {
                stringSet.add(resourceItemTemp.getBaseClassificationId());
            }
            titleStringList.addAll(stringSet);
            Collections.sort(titleStringList);
        }
        return titleStringList;
    }

    /**
     * Titles come from the same list, so each key maps to a non-empty group; empty input gives an
     * empty map.
     */
    public HashMap<String, ArrayList<ResourceItem>> getDataAcctual(ArrayList<ResourceItem> resourceItemArrayList) {
        HashMap<String, ArrayList<ResourceItem>> newDataTemp = new HashMap<String, ArrayList<ResourceItem>>();

        ArrayList<String> mListClassification = getTitlesFromResourceItemList(resourceItemArrayList);
        for(String classificationString : mListClassification) {
            newDataTemp.put(classificationString, filterResourceItemsWithClassification(resourceItemArrayList, classificationString));
        }

        return newDataTemp;
    }
}
