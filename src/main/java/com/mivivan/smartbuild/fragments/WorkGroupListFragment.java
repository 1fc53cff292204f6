/*
 * Shows the step groups of one work package, taken from the "workPackage" argument, as a list that
 * can be refreshed by swiping and that offers a menu action to open the model view. Each onResume
 * and each swipe runs getData, which requests the groups over Retrofit. The callback turns every
 * JSON entry into a StepGroup, places one blank StepGroup at the head, and hands the list to the
 * adapter. The progress bar, the swipe indicator, the "no data" label and the list's visibility
 * are switched by hand so that exactly one loading indicator shows at a time.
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

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.MainActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.StepGroup;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.recycler.WorkGroupListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for listing the step groups of a work package
 */

public class WorkGroupListFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Starts with an empty WorkGroupListAdapter attached in onCreateView; getData casts
     * getAdapter() back to that type to replace its data.
     */
    RecyclerView recyclerView;
    /**
     * Read from the arguments in onCreateView; getData, setUpToolBar and the model action all read
     * its uid or name, so the argument must be present.
     */
    WorkPackage workPackage;
    ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView textViewNoData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_work_grouplist, container, false);
        recyclerView = view.findViewById(R.id.recycler_stepGroup);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progressBar);
        textViewNoData = view.findViewById(R.id.noData_label);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);
        // An adapter is attached before any data arrives so the RecyclerView always has one, and
        // the response callback can swap in data without creating a new adapter.
        WorkGroupListAdapter workPackageListAdapter = new WorkGroupListAdapter(WorkGroupListFragment.this, new ArrayList<StepGroup>());
        recyclerView.setAdapter(workPackageListAdapter);
        // getArguments() must be non-null and hold a WorkPackage under "workPackage", otherwise
        // the cast or the later uid lookup fails.
        workPackage = (WorkPackage) getArguments().get("workPackage");
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpToolBar();
        // Keeps the list hidden while it loads; it becomes visible again only in a successful
        // non-null response, and is set GONE on failure.
        recyclerView.setVisibility(View.INVISIBLE);
        // Reloads on every resume, so returning from the model fragment via the back stack fetches
        // the groups again.
        getData();
    }

    /**
     * Method to call api for getting the step groups of the work package
     */

    private void getData() {
        // A swipe-triggered call already shows the swipe spinner, so the centre progress bar
        // appears only for calls from onResume, where isRefreshing() is false.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            textViewNoData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The request is scoped by the global project id and active role id as well as the package
        // uid, so those constants must be set before this fragment resumes.
        Call<List<JsonObject>> call = apiService.getStepGroups(AppConstants.projectId, String.valueOf(workPackage.getUid()), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    List<JsonObject> workPackagesJson = response.body();

                    ArrayList<StepGroup> stepGroups = new ArrayList<>();
                    for (JsonObject object : workPackagesJson) {
                        Gson gson = new Gson();

                        // Runs only on the first iteration, so the adapter's position 0 always
                        // holds an empty StepGroup ahead of the real groups. For 3 JSON entries
                        // the list has 4 items. For 0 entries the loop never runs, the list stays
                        // empty and the "no data" label is shown.
                        if (stepGroups.isEmpty()) {
                            stepGroups.add(new StepGroup());
                        }

                        StepGroup stepGroup = gson.fromJson(object.get("object"), StepGroup.class);
                        // toString() on the JSON element keeps the JSON quoting, so the stored
                        // self link includes its surrounding double quotes.
                        String self = ((JsonObject) object.get("links")).get("self").toString();
                        stepGroup.setSelf(self);
                        stepGroups.add(stepGroup);
                    }
                    if (!stepGroups.isEmpty()) {
                        ((WorkGroupListAdapter) recyclerView.getAdapter()).setData(stepGroups);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);

                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }

                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                }
                // Stops the swipe spinner on every response, including a null body; a null body
                // otherwise leaves the views as they were.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The snackbar appears only when the device reports no network; any other failure
                // just shows the "no data" label.
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    private void setUpToolBar() {

        ((MainActivity) getActivity()).setToolbarDisplay(workPackage.getName(), ContextCompat.getDrawable(getActivity(), R.drawable.ic_vector_arrow_left), true);
    }

    /**
     * Returning false from both search callbacks leaves query handling to the SearchView's default
     * behaviour; no filtering happens here.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that other fragments added before inflating this menu, so only the model
        // action appears.
        menu.clear();
        inflater.inflate(R.menu.menu_show_model, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_show_model) {
            // The uid is passed as a query fragment starting with "&", e.g. uid 42 gives
            // "&workpackageId=42", which ModelFragment.newInstance receives as is.
            openModelFragment("&workpackageId=" + workPackage.getUid());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces the activity's content container and adds to the back stack, so back navigation
     * returns to this list and triggers onResume again.
     */
    void openModelFragment(String query) {
        Fragment fragment = ModelFragment.newInstance(query);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.content_id, fragment);
        transaction.addToBackStack(null);
        // Commit the transaction
        transaction.commit();
    }
}
