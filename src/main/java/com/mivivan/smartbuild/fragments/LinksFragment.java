/*
 * Shows the hyperlinks attached to one work step or work package as a list. A factory method
 * stores the owner in the arguments, onCreateView reads it back and installs an empty adapter, and
 * every onResume fetches the owner's links again through the REST service, using its self link and
 * the active role id. The asynchronous callback turns each item into a HyperLink, hands the list
 * to the adapter and switches between progress bar, list and no-data label. When a pager shows it,
 * the fragment locks portrait orientation.
 */
package com.mivivan.smartbuild.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.LinksAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinksFragment extends Fragment {

    RecyclerView recyclerView;
    private LinksAdapter linksAdapter;
    TextView textViewNoData;
    /**
     * Reused across replies: it is cleared on each successful reply rather than replaced, then
     * passed to the adapter through setData.
     */
    private ArrayList<HyperLink> links;
    private ProgressBar progressBar;
    WorkStep workStep;
    WorkPackage workPackage;

    /**
     * Stores the package as a Parcelable under the "workPackage" key, the key onCreateView reads
     * back.
     */
    public static LinksFragment newInstance(WorkPackage wp){
        LinksFragment fragment = new LinksFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("workPackage", wp);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the step as a Serializable under "workStep"; onCreateView checks this key first.
     */
    public static LinksFragment newInstance(WorkStep wp){
        LinksFragment fragment = new LinksFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("workStep", wp);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View  view = inflater.inflate(R.layout.fragment_labor, container, false);

        // Arguments are expected from one of the factory methods, since getArguments() is used
        // without a null check; only one owner field gets set.
        if(getArguments().containsKey("workStep")) {
            workStep = (WorkStep) getArguments().get("workStep");
        }
        else if(getArguments().containsKey("workPackage")){
            workPackage = (WorkPackage) getArguments().get("workPackage");
        }
        textViewNoData = view.findViewById(R.id.noData_label);
        recyclerView = view.findViewById(R.id.recycler_labor);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = view.findViewById(R.id.progressBar);
        // Starts empty so the RecyclerView has an adapter before the reply arrives; getData fills
        // it later.
        linksAdapter = new LinksAdapter((AppCompatActivity) getActivity(), new ArrayList<>());
        recyclerView.setAdapter(linksAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title changes only when the fragment shows a package, and it uses the
        // package name.
        if (workPackage != null && workStep == null) {
            setUpToolBar(workPackage);
        }
        textViewNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        // A step's getSelfLink takes precedence over a package's getSelf; with neither set, no
        // request is sent and the progress bar stays visible.
        String uri = null;
        if(workStep != null){
            uri = workStep.getSelfLink();
        }else if(workPackage != null){
            uri = workPackage.getSelf();
        }

        if(uri != null){
            // Self links may carry JSON quote characters, so every double quote is removed before
            // the request.
            getData(uri.replaceAll("\"", ""));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Locks portrait when a pager selects this page, whereas ModelFragment unlocks orientation
        // when it becomes visible.
        if (isVisibleToUser && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Builds a fresh service from ApiClient on each call and sends the link with
     * AppConstants.activeRoleId; the result arrives on the callback.
     */
    void getData(String uri) {

        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);

        Call<List<JsonObject>> getLinksCall = service.getLinksOfObject(uri, AppConstants.activeRoleId);

        getLinksCall.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {

                    if (links != null) {
                        links.clear();
                    } else {
                        links = new ArrayList<>();
                    }

                    // Each element needs an "object" member with the link fields and a "links"
                    // object with a "self" string; getAsString returns that string without JSON
                    // quotes, unlike toString.
                    for (JsonObject obj : response.body()) {

                        JsonElement links_item = obj.get("object");
                        JsonElement links_item_self = obj.getAsJsonObject("links").get("self");
                        Gson gson = new Gson();
                        HyperLink material = gson.fromJson(links_item, HyperLink.class);
                        material.setSelf(links_item_self.getAsString());
                        links.add(material);
                    }
                    // An empty reply array ends here and shows the no-data label instead of the
                    // list.
                    if (!links.isEmpty()) {

                        progressBar.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.VISIBLE);
                        linksAdapter.setData(links);
                        linksAdapter.notifyDataSetChanged();
                    } else {

                        textViewNoData.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // On failure the no-data label stays hidden, so the snackbar with the exception
                // message is the only feedback.
                Log.e("retro fail", t.toString());
                UtilityFunctions.showErrorSnackBar(getContext(), getView(), t.getMessage());

                textViewNoData.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);

            }
        });

    }

    private void setUpToolBar(WorkPackage wp) {

        // Only a HomeActivity host gets the back-arrow toolbar; with any other host the toolbar is
        // left as is.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setToolbarDisplay(wp.getName(),ContextCompat.getDrawable(getActivity(), R.drawable.ic_vector_arrow_left),true);
        }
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
        // Removes items the host added, so this screen shows none.
        menu.clear();
        super.onCreateOptionsMenu(null, null);
    }
}
