/*
 * Shows resource items passed in the arguments, narrowed to one base classification, in a
 * RecyclerView. onCreateView reads the "selfLink", "resourceItems" and "itemClassification"
 * arguments, filters the items and installs the adapter. onResume then hides the progress bar and
 * the empty label so the list is visible. getData requests the materials of the step at selfLink
 * and uses the parsed result to decide between refreshing the list and showing the empty label.
 * The options menu is cleared, and the home button goes back.
 */
package com.mivivan.smartbuild.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.Material;
import com.mivivan.smartbuild.model.ResourceItem;
import com.mivivan.smartbuild.recycler.ResourceItemsAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceItemStepFragment extends Fragment {
    String selfLink;
    RecyclerView recyclerView;
    private ArrayList<ResourceItem> resourceItems;
    private ArrayList<ResourceItem> resourceItemswithSpecificClassification;
    private ProgressBar progressBar;
    private TextView textViewNoData;
    private String classification;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_material, container, false);
        // getArguments is not null-checked, so the fragment needs an arguments bundle; a missing
        // key leaves its field null.
        selfLink = (String) getArguments().get("selfLink");
        resourceItems = (ArrayList<ResourceItem>) getArguments().get("resourceItems");
        classification = (String) getArguments().get("itemClassification");
        recyclerView = rootView.findViewById(R.id.recycler_material);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewNoData = rootView.findViewById(R.id.noData_label);

        // With no item list no adapter is set, and the RecyclerView stays empty.
        if(null != resourceItems) {
            resourceItemswithSpecificClassification = filterResourceItemsWithClassification(resourceItems, classification);
            ResourceItemsAdapter resourceItemsAdapter = new ResourceItemsAdapter(getActivity(), resourceItemswithSpecificClassification);
            recyclerView.setAdapter(resourceItemsAdapter);
        }
        return rootView;
    }
    private ArrayList<ResourceItem> filterResourceItemsWithClassification(ArrayList<ResourceItem> resourceItemArrayList, String resourceClassificationGuid) {
        ArrayList<ResourceItem> newFilteredList = new ArrayList<ResourceItem>();
        // There is no null guard here: a null list throws, and a null classification matches
        // nothing because equalsIgnoreCase(null) returns false.
        for(ResourceItem resourceItemTemp : resourceItemArrayList) {
            if(resourceItemTemp.getBaseClassificationId().equalsIgnoreCase(resourceClassificationGuid)) {
                newFilteredList.add(resourceItemTemp);
            }
        }
        return newFilteredList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets the screen to the list state, whatever the last request showed.
        textViewNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void populateData() {
        resourceItemswithSpecificClassification = new ArrayList<>();
    }

    private void setUpToolBar() {
        ((MainActivity)getActivity()).setToolbarDisplay("Materials", ContextCompat.getDrawable(getActivity(), R.drawable.ic_vector_arrow_left), false);
    }

    void getData() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // Quotes are stripped from the self link, which matches how setSelf values below keep the
        // JSON quotes from toString.
        Call<List<JsonObject>> call = apiService.getMaterialForStep(selfLink.replace("\"", ""), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                progressBar.setVisibility(View.GONE);
                if(response.body() != null){
                    List<JsonObject> materialsJ = response.body();
                    ArrayList<Material> materialList = new ArrayList<Material>();
                    for(JsonObject e : materialsJ){
                        Gson gson = new Gson();
                        Material material = gson.fromJson(e.get("object"), Material.class);
                        material.setSelf(((JsonObject)e.get("links")).get("self").toString());
                        materialList.add(material);
                    }
                    // The material list only decides between showing the list and showing the
                    // empty label; the adapter is given the filtered resource items. The cast
                    // relies on onCreateView having installed a ResourceItemsAdapter.
                    if(!materialList.isEmpty()) {
                        ((ResourceItemsAdapter)recyclerView.getAdapter()).setData(resourceItemswithSpecificClassification);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if(textViewNoData.getVisibility() != View.GONE)
                            textViewNoData.setVisibility(View.GONE);
                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The snackbar appears only when offline; every failure hides the list and shows
                // the empty label.
                if(!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's up button; it is routed to the activity's back
        // handling, and the event still reaches super.
        if(id ==  android.R.id.home){
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items added by other menu owners, so this screen shows no actions;
        // setHasOptionsMenu(true) in onCreateView is what makes this callback run.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
