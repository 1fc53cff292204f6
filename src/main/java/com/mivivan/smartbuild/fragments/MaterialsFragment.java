/*
 * Lists the materials needed for one work step, which the caller must put into the arguments under
 * "workStep". onCreateView installs an empty MaterialListAdapter; each onResume switches the views
 * to a progress state, and getData asks the REST service for the step's materials with the active
 * role id. The callback converts the reply into Material objects, puts them after a blank first
 * entry and hands them to the adapter. An empty, null or failed reply shows the no-data label
 * instead.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.Material;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.MaterialListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MaterialsFragment extends Fragment {

    RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textViewNoData;
    WorkStep workStep;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View  view = inflater.inflate(R.layout.fragment_material, container, false);

        // No factory method exists here, so the caller supplies the "workStep" argument.
        workStep = (WorkStep) getArguments().get("workStep");

        recyclerView = view.findViewById(R.id.recycler_material);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progressBar);
        textViewNoData = view.findViewById(R.id.noData_label);
        MaterialListAdapter materialListAdapter = new MaterialListAdapter(getActivity(), new ArrayList<Material>());
        recyclerView.setAdapter(materialListAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        textViewNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Fetches again on every resume, so the list is reloaded each time the screen returns.
        getData();
    }

    private void setUpToolBar(){
        ((MainActivity)getActivity()).setToolbarDisplay("Materials", ContextCompat.getDrawable(getActivity(), R.drawable.ic_vector_arrow_left), false);
    }

    void getData() {

        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);

        // Quote characters are stripped from the self link before it is used as the request URI.
        Call<List<JsonObject>> getMaterialsCall = service.getMaterialForStep(workStep.getSelfLink().replace("\"", ""), AppConstants.activeRoleId);

        getMaterialsCall.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // Hidden first so it goes away for every reply, with or without a body.
                progressBar.setVisibility(View.GONE);

                if (response.body() != null) {

                    List<JsonObject> responseBody = response.body();
                    ArrayList<Material> materials = new ArrayList<Material>();
                    for (JsonObject obj : responseBody) {

                        JsonElement material_item = obj.get("object");
                        Gson gson = new Gson();
                        // The list starts with an empty placeholder entry
                        if (materials.isEmpty()) {
                            // Added once, before the first parsed item: a reply with two objects
                            // yields three entries, with index 0 blank, while an empty reply
                            // leaves the list empty.
                            materials.add(new Material());
                        }
                        Material material = gson.fromJson(material_item, Material.class);
                        // toString keeps the JSON quotes around the self string, so stored links
                        // keep their quotes, like the step link that getData unquotes above.
                        material.setSelf(((JsonObject) obj.get("links")).get("self").toString());
                        materials.add(material);
                    }

                    // False only when the reply array was empty, because of the placeholder rule.
                    if (!materials.isEmpty()) {
                        ((MaterialListAdapter)recyclerView.getAdapter()).setData(materials);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if(textViewNoData.getVisibility() != View.GONE){
                            textViewNoData.setVisibility(View.GONE);
                        }
                    }else{
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
               // The network snackbar appears only when connectivity is missing; any other failure
               // just shows the no-data label.
               if(!UtilityFunctions.isNetworkAvailable(getActivity())){
                   UtilityFunctions.showNetworkErrorSnackBar(getActivity(),getView());
               }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
