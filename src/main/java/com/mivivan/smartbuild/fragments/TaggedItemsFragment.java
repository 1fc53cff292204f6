/*
 * Lists the items tagged to an object in a RecyclerView, fetched once when the view is created.
 * The object's self link comes from a "workStep" argument if there is one, otherwise from the
 * "selfPath" string. An empty TaggedItemListAdapter is installed first, and getData's callback
 * fills it, or shows the empty label when nothing comes back or the request fails. Becoming
 * visible while attached locks the activity to portrait.
 */
package com.mivivan.smartbuild.fragments;

import android.content.pm.ActivityInfo;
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
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.TaggedItemListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaggedItemsFragment extends Fragment {
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    WorkStep workStep;
    private String objectSelfPath;
    private TextView textViewNoData;
    /**
     * Sets only the "selfPath" key, so fragments made here take the second branch in onCreateView.
     */
    public static TaggedItemsFragment newInstance(String string) {
        TaggedItemsFragment fragment = new TaggedItemsFragment();
        Bundle args = new Bundle();
        args.putString("selfPath", string);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_labor, container, false);

        // The work step key wins when both keys are present; with neither, objectSelfPath stays
        // null and getData sends an empty path. getArguments must not be null.
        if(getArguments().containsKey("workStep")) {
            workStep = (WorkStep) getArguments().get("workStep");
            objectSelfPath = workStep.getSelfLink();
        } else if (getArguments().containsKey("selfPath")) {
            objectSelfPath = (String) getArguments().get("selfPath");
        }
        recyclerView = rootView.findViewById(R.id.recycler_labor);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewNoData = rootView.findViewById(R.id.noData_label);
        // The adapter goes in empty before the request, so the callback can cast getAdapter to
        // TaggedItemListAdapter and swap in the data.
        TaggedItemListAdapter taggedItemListAdapter = new TaggedItemListAdapter(getActivity(), new ArrayList<TaggedItem>());
        recyclerView.setAdapter(taggedItemListAdapter);
        getData(objectSelfPath);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        // getActivity is null while the fragment is detached, so the lock applies only when it is
        // visible and attached.
        if (visible && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void setUpToolBar() {
        ((MainActivity)getActivity()).setToolbarDisplay("Materials", ContextCompat.getDrawable(getActivity(), R.drawable.ic_vector_arrow_left), false);
    }

    void getData(String selfLink) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // A null link becomes empty so the replace call below cannot throw.
        if(null == selfLink) {
            selfLink = "";
        }
        Call<List<JsonObject>> call = apiService.getTaggedItemOfObject(selfLink.replace("\"", ""), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // The progress bar is hidden for any response; a null body, which includes
                // non-success status codes, leaves the list and the label unchanged.
                progressBar.setVisibility(View.GONE);
                if(response.body() != null){
                    List<JsonObject> laborsJ = response.body();
                    ArrayList<TaggedItem> taggedItemList = new ArrayList<TaggedItem>();
                    for(JsonObject e : laborsJ){
                        Gson gson = new Gson();
                        TaggedItem taggedItem = gson.fromJson(e.get("object"), TaggedItem.class);
                        // toString on links.self keeps the JSON quotes, which is why self links
                        // have their quotes stripped before being reused as request paths.
                        taggedItem.setSelf(((JsonObject)e.get("links")).get("self").toString());
                        taggedItemList.add(taggedItem);
                    }
                    if(!taggedItemList.isEmpty()) {
                        ((TaggedItemListAdapter)recyclerView.getAdapter()).setData(taggedItemList);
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
        // android.R.id.home is the toolbar's up button; it triggers the activity's back handling
        // before the event goes on to super.
        if(id ==  android.R.id.home){
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes menu items added by other owners, so this screen shows no actions of
        // its own.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
