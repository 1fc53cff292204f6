/*
 * Lists tagged items (components) either for one issue or for the whole current project. The issue
 * arrives as a serializable extra set by startActivity. If it carries a non-empty self link,
 * onCreate calls getData to fetch the items tagged on that object; otherwise getTaggedItemList
 * fetches the project list for the stored user and active role. Both requests run asynchronously
 * through the REST client. Each response entry's "object" is parsed into a TaggedItem with its
 * "links.self" value attached, and the result replaces the data of the adapter that onCreate
 * creates empty. The callbacks then toggle the progress bar, the empty label and the list.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.recycler.TaggedItemListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddComponentActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Issue issue;
    private TextView textViewNoData;
    private ProgressBar progressBar;
    private AppBarLayout appBarLayout;
    private ArrayList<TaggedItem> taggedItems;

    /**
     * Static entry point; the "Issue" key must match the one read in onCreate, which reads the
     * issue back with getSerializableExtra.
     */
    public static void startActivity(AppCompatActivity activity, Issue issue) {
        Intent intent = new Intent(activity, AddComponentActivity.class);
        intent.putExtra("Issue", issue);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_component);
        // Without the extra, issue stays null and the project-wide list is loaded instead.
        if (getIntent().hasExtra("Issue")) {
            issue = (Issue) getIntent().getSerializableExtra("Issue");
        }
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);
        TextView toolBarTitle = findViewById(R.id.toolbar_title);
        toolBarTitle.setText(getResources().getString(R.string.components));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_components);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);
        textViewNoData = findViewById(R.id.noData_label);
        // The adapter starts empty so the list is attached before any data arrives; the callbacks
        // cast getAdapter() back to TaggedItemListAdapter to replace its contents.
        TaggedItemListAdapter adapter = new TaggedItemListAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // Picks the request: an issue with a non-empty self link loads only that object's tagged
        // items. A null issue, a null link or "" falls back to the project-wide list.
        if (issue != null && issue.getSelf() != null && !issue.getSelf().isEmpty()) {
            getData(issue.getSelf());
        } else {
            getTaggedItemList();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the items tagged on the object at selfLink for the active role. Quotes are stripped
     * because self links taken with JsonElement.toString(), as the callbacks below do, keep the
     * JSON string quotes: a link stored as "\"/items/7\"" is sent as /items/7.
     */
    void getData(String selfLink) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getTaggedItemOfObject(selfLink.replace("\"", ""), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // The spinner is hidden on any response. That includes an error status with a null
                // body, where the list and label visibility stay as they were.
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    List<JsonObject> data = response.body();
                    ArrayList<TaggedItem> taggedItemArrayList = new ArrayList<>();
                    // Each entry is expected to carry an "object" member, parsed with a fresh
                    // Gson, and a "links" object holding "self".
                    for (Object jsonObject: data) {
                        TaggedItem taggedItem = new Gson().fromJson(((JsonObject) jsonObject).get("object"), TaggedItem.class);
                        // self is stored with toString(), so the string keeps its surrounding JSON
                        // quotes; getData strips them before reuse.
                        taggedItem.setSelf(((JsonObject) ((JsonObject) jsonObject).get("links")).get("self").toString());
                        taggedItemArrayList.add(taggedItem);
                    }
                    // A non-empty result replaces the adapter data and shows the list; an empty
                    // one only shows the no-data label and leaves the list's current visibility.
                    if (!taggedItemArrayList.isEmpty()) {
                        ((TaggedItemListAdapter)recyclerView.getAdapter()).setData(taggedItemArrayList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The network error snackbar appears only when the device reports no connectivity;
                // other failures just show the no-data state.
                if (!UtilityFunctions.isNetworkAvailable(AddComponentActivity.this)) {
                    UtilityFunctions.showNetworkErrorSnackBar(AddComponentActivity.this, appBarLayout.getRootView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads every tagged item for the current project, the stored user id and the active role,
     * reusing the taggedItems field across calls.
     */
    void getTaggedItemList() {
        // Unlike getData, this path shows the spinner itself before sending the request.
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getTaggedItemList(AppConstants.projectId,
                UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    List<JsonObject> data = response.body();
                    // The list is created on the first response and cleared on later ones, so
                    // results do not pile up across repeated loads.
                    if (taggedItems == null) {
                        taggedItems = new ArrayList<>();
                    } else {
                        taggedItems.clear();
                    }
                    for (Object jsonObject: data) {
                        TaggedItem taggedItem = new Gson().fromJson(((JsonObject) jsonObject).get("object"), TaggedItem.class);
                        taggedItem.setSelf(((JsonObject) ((JsonObject) jsonObject).get("links")).get("self").toString());
                        taggedItems.add(taggedItem);
                    }
                    if (!taggedItems.isEmpty()) {
                        ((TaggedItemListAdapter)recyclerView.getAdapter()).setData(taggedItems);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty result hides the list with INVISIBLE, which keeps its layout
                        // space, while the failure path uses GONE.
                        recyclerView.setVisibility(View.INVISIBLE);
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                // The spinner is hidden last, after every branch of the response handling.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // Log error here since request failed
                if (!UtilityFunctions.isNetworkAvailable(AddComponentActivity.this)) {
                    UtilityFunctions.showNetworkErrorSnackBar(AddComponentActivity.this, appBarLayout.getRootView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // The failure cause is logged under the "retro fail" tag after the no-data state
                // is shown.
                Log.e("retro fail", t.toString());
            }
        });
    }
}
