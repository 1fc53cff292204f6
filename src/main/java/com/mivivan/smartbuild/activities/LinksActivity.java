/*
 * Lists the hyperlinks of one work step, received as the parcelable "workStep" extra. onCreate
 * sets the toolbar title and attaches an empty LinksAdapter, then getLinksOfWorkStep fetches the
 * links asynchronously through Retrofit. Each JSON item becomes a HyperLink and the whole list
 * replaces the adapter's data. Going back returns assignedUser as the result only when the static
 * isNameChanged flag is set.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.LinksAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinksActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so its value is shared by all instances and outlives this activity; here it is only
     * read in onBackPressed.
     */
    public static boolean isNameChanged;
    UserInfo assignedUser;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ArrayList<HyperLink> links;
    private LinksAdapter linksAdapter;
    private WorkStep workStep;
    private TextView tvToolbarTitle;
    TextView assigneeName;
    private String title;
    ImageButton buttonClearAssignee;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extra must be present: its name and self link are used without a null check.
        workStep = intent.getParcelableExtra("workStep");
        setContentView(R.layout.activity_links);

        appBarLayout = findViewById(R.id.appbar_assignee);

        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);

        // setting tool bar work step name
        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(workStep.getName());

        ImageButton buttonCloseAssignee = findViewById(R.id.btn_toolbar_close);

        buttonCloseAssignee.setOnClickListener(this);


        recyclerView = findViewById(R.id.recycler_links);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        progressBar = findViewById(R.id.progressBar);
        // Starts empty so the list renders before the response arrives.
        linksAdapter = new LinksAdapter(this, new ArrayList<HyperLink>());
        recyclerView.setAdapter(linksAdapter);

        getLinksOfWorkStep(workStep);
    }

    void getLinksOfWorkStep(WorkStep workStep) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The request is keyed by the step's self link and the role id currently held in
        // AppConstants.
        Call<List<JsonObject>> call = apiService.getHyperLinksForStep(workStep.getSelfLink(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, final Response<List<JsonObject>> response) {
                // A null body leaves the current list unchanged.
                if (response.body() != null) {
                    // Reused and cleared, so a repeated fetch replaces the entries instead of
                    // appending to them.
                    if (links != null) {
                        links.clear();
                    } else {
                        links = new ArrayList<>();
                    }
                    for (JsonObject data : response.body()) {
                        // Each item needs an "object" body and a "links.self" string; an item
                        // missing "links" throws inside this callback.
                        HyperLink link = new Gson().fromJson(data.get("object"), HyperLink.class);
                        link.setSelf(data.getAsJsonObject("links").get("self").getAsString());
                        links.add(link);
                    }
                    // Hands the list over and then triggers a full redraw.
                    linksAdapter.setData(links);
                    linksAdapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // Log error here since request failed
                Log.e("retro fail", t.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.btn_clear_assignee:
                Toast.makeText(this, "Please click following assignee names to Reassign", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; otherwise the
        // caller gets the default result with no data.
        if (isNameChanged) {
            Intent intent = new Intent();
            intent.putExtra("result", assignedUser);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
