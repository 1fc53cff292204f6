/*
 * Shows one issue's photos in a RecyclerView with a progress bar and a no-data label. newInstance
 * stores the Issue in the arguments, onCreate reads it back, and onCreateView builds the views and
 * adapter and then starts getPhotos, so the issue is set before any request. getPhotos picks the
 * endpoint from isIssueImageApiUpdated, maps each returned element to a PhotoEntity and hands the
 * list to PhotoListAdapter. A 404 from the first endpoint flips the flag and runs getPhotos once
 * more.
 */
package com.mivivan.smartbuild.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.PhotoEntity;
import com.mivivan.smartbuild.recycler.PhotoListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The photos attached to one issue, listed with PhotoListAdapter (which also deletes them). They
 * are read from the issue's "images" endpoint first; after a 404 the "files" endpoint is used, as
 * the attach and delete calls do.
 */
public class PhotosFragment extends Fragment {

    private static final String ARG_ISSUE = "issue";

    private Issue issue;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textViewNoData;
    private PhotoListAdapter photoListAdapter;
    /**
     * Once the "images" endpoint returns 404, the "files" endpoint is used from then on.
     */
    private boolean isIssueImageApiUpdated = false;

    /**
     * The framework needs an empty public constructor to recreate the fragment; newInstance is how
     * an issue is passed in.
     */
    public PhotosFragment() {
    }

    public static PhotosFragment newInstance(Issue issue) {
        PhotosFragment fragment = new PhotosFragment();
        Bundle args = new Bundle();
        // The Issue travels as a Serializable so it comes back when the fragment is recreated from
        // its arguments.
        args.putSerializable(ARG_ISSUE, issue);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments issue stays null, and getPhotos, which calls issue.getUid, cannot
            // run.
            issue = (Issue) getArguments().getSerializable(ARG_ISSUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_photos, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_issue_photos);
        progressBar = rootView.findViewById(R.id.progress_issue_photos);
        textViewNoData = rootView.findViewById(R.id.no_issue_photos_label);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list so the view can render before the reply arrives;
        // it also gets this fragment.
        photoListAdapter = new PhotoListAdapter(issue, this, new ArrayList<PhotoEntity>());
        recyclerView.setAdapter(photoListAdapter);
        // Runs on every view creation, so returning from the back stack reloads the list with the
        // endpoint already chosen.
        getPhotos();
        return rootView;
    }

    private void getPhotos() {
        progressBar.setVisibility(View.VISIBLE);
        textViewNoData.setVisibility(View.GONE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String userId = UserPreference.getInstance(getContext()).getUserId();
        Call<List<JsonObject>> call;
        if (isIssueImageApiUpdated) {
            call = apiService.getImagesOfIssues(AppConstants.projectId, issue.getUid(), userId, AppConstants.activeRoleId);
        } else {
            call = apiService.getImagesOfIssuesWithImagePath(AppConstants.projectId, issue.getUid(), userId, AppConstants.activeRoleId);
        }
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // The reply can arrive after the fragment is detached; touching its views or
                // activity then would fail, so the reply is dropped.
                if (!isAdded()) {
                    return;
                }
                // Retrofit gives a body only for successful replies, so this branch covers each of
                // them, an empty list included.
                if (response.body() != null) {
                    progressBar.setVisibility(View.GONE);
                    ArrayList<PhotoEntity> photos = new ArrayList<>();
                    Gson gson = new Gson();
                    // Each element holds the photo under "object", as the other list endpoints do.
                    for (JsonObject json : response.body()) {
                        photos.add(gson.fromJson(json.get("object"), PhotoEntity.class));
                    }
                    textViewNoData.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
                    // setData puts the adapter's placeholder row at index 0.
                    photoListAdapter.setData(photos);
                    photoListAdapter.notifyDataSetChanged();
                } else if (response.code() == 404 && !isIssueImageApiUpdated) {
                    // retry once with the other endpoint
                    isIssueImageApiUpdated = true;
                    // The flag is now true, so this second request cannot repeat; a 404 from it
                    // ends in the no-data branch below.
                    getPhotos();
                } else {
                    // Any other error code just shows the no-data label, with no message.
                    progressBar.setVisibility(View.GONE);
                    textViewNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                // The snackbar appears only when the device is offline; other failures are only
                // logged.
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                Log.e("retro fail", t.toString());
            }
        });
    }
}
