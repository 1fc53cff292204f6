/*
 * Shows the labour entries of one work step, which is passed in the fragment arguments under
 * "workStep". Every resume shows the progress bar, hides the list and the no-data label, and
 * requests the labour for the step's self link. A non-empty response is parsed with Gson into
 * Labour objects and handed to LaborListAdapter. An empty result, a null body or a failure shows
 * the no-data label instead. The toolbar home item goes back through the activity.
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
import com.mivivan.smartbuild.model.Labour;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.LaborListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for displaying selected Step  Labours, with following requirement
 * {@link MainActivity} as container activity to {@link LaborFragment} fragment.
 */

public class LaborFragment extends Fragment {

    RecyclerView recyclerView;
    TextView textViewNoData;
    WorkStep workStep;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_labor, container, false);
        // The arguments must contain a WorkStep under "workStep"; without an arguments bundle,
        // getArguments() returns null and this line throws.
        workStep= (WorkStep) getArguments().get("workStep");
        textViewNoData= view.findViewById(R.id.noData_label);
        recyclerView = view.findViewById(R.id.recycler_labor);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progressBar);
        // The adapter starts with an empty list so the RecyclerView has an adapter before data
        // arrives; getData later casts it back to set the data.
        LaborListAdapter adapter= new LaborListAdapter(getActivity(), new ArrayList<Labour>());
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        textViewNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        // Called on every resume, so the list is refetched each time the screen becomes visible.
        getData();
    }

    //Method to call web service for the labour of the work step
    void getData(){

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Quote characters are removed from the self link before it is used in the request.
        Call<List<JsonObject>> call = apiInterface.getLabourForStep(workStep.getSelfLink().replace("\"",""),AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // The progress bar is hidden on every successful response, whether or not it has
                // data.
                progressBar.setVisibility(View.GONE);
                if(response.body() != null)
                {
                    List<JsonObject> returnedResponse = response.body();

                    ArrayList<Labour> labours = new ArrayList<>();
                    for(JsonObject object:returnedResponse)
                    {
                        Gson gson = new Gson();
                        // Before the first parsed entry, an empty Labour is placed at index 0, so
                        // n results give n+1 items and zero results leave the list empty.
                        if(labours.isEmpty())
                            labours.add(new Labour());
                        Labour labour=gson.fromJson(object.get("object"),Labour.class);
                        // The self link is stored via toString, so a JSON string keeps its quotes.
                        labour.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                        labours.add(labour);

                    }
                    // This is true only when at least one result came back, because the empty
                    // first entry is added only inside the loop.
                    if(!labours.isEmpty()){

                        ((LaborListAdapter) recyclerView.getAdapter()).setData(labours);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE)
                            textViewNoData.setVisibility(View.GONE);
                    }
                    else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                }
                else
                    textViewNoData.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The network snackbar appears only when the device reports no connection; in
                // every failure case the list is hidden and the no-data label is shown.
                if(!UtilityFunctions.isNetworkAvailable(getActivity()))
                {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(),getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });



    }


    /**
     * Sets the toolbar title to "Labour" with a left-arrow navigation icon.
     */
    private void setUpToolBar(){

              ((MainActivity)getActivity()).setToolbarDisplay("Labour", ContextCompat.getDrawable(getActivity(),R.drawable.ic_vector_arrow_left),false);

    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId())
    {
        // The toolbar home item returns through the activity's back handling; every item still
        // reaches the superclass.
        case android.R.id.home:
            getActivity().onBackPressed();
            break;
    }
		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from other fragments so this screen shows no menu actions.
        menu.clear();
        super.onCreateOptionsMenu(null, null);
    }

}
