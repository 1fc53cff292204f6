/*
 * Fetches all projects through the Retrofit API client and lists the non-archived ones in a
 * RecyclerView. The progress bar and no-data label are switched according to the outcome. The list
 * stays invisible until a non-empty result arrives. Back navigation restarts HomeActivity when the
 * static isProjectChanged flag is set; onCreate clears that flag.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.Project;
import com.mivivan.smartbuild.recycler.ProjectListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProjectsActivity extends AppCompatActivity
{
    TextView textViewNoData;
    RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance and visible to other classes; it is reset on each
     * onCreate and read by onBackPressed.
     */
    public static boolean isProjectChanged=false;

   @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(this.getResources().getString(R.string.title_projects));
       getSupportActionBar().setHomeButtonEnabled(true);
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       isProjectChanged=false;

       textViewNoData = findViewById(R.id.noData_label);
        recyclerView = findViewById(R.id.recycler_projects);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
       progressBar = findViewById(R.id.progressBar);

        // The adapter starts empty so the RecyclerView has one before the asynchronous data
        // arrives; getData later casts it back to ProjectListAdapter.
        ProjectListAdapter adapter = new ProjectListAdapter(this, new ArrayList<Project>());
        recyclerView.setAdapter(adapter);

        textViewNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        getData();
    }


    void getData()
    {
        // The call is enqueued asynchronously, and Retrofit on Android delivers the callbacks on
        // the main thread, so they can touch views directly.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiInterface.getAllProjects();
        call.enqueue(new Callback<List<JsonObject>>()
        {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response)
            {
                progressBar.setVisibility(View.GONE);
                if(response.body() != null)
                {
                    List<JsonObject> object = response.body();
                    ArrayList<Project> projects = new ArrayList<>();
                    for(JsonObject object1 : object)
                    {
                        // Each element wraps the project under "object" and its links under
                        // "links". toString keeps the JSON form, so a string self link keeps its
                        // quote marks.
                        Project project = new Gson().fromJson(object1.get("object"), Project.class);
                        project.setSelf(((JsonObject) object1.get("links")).get("self").toString());

                        // An empty Project is inserted once, at index 0, on the first iteration,
                        // whether or not that first project is kept. For example, [archived A, B
                        // with archived null] yields [blank, B]. Because of this, the list is
                        // non-empty whenever the body has any element.
                        if(projects.isEmpty())
                        {
                            projects.add(new Project());
                        }
                        // Projects with archived false or null are kept; only archived true is
                        // dropped.
                        if (project.getArchived() != null && !project.getArchived())
                        {
                            projects.add(project);
                        }
                        if(project.getArchived() == null)
                        {
                            projects.add(project);
                        }
                    }

                    if(!projects.isEmpty())
                    {
                        ((ProjectListAdapter)recyclerView.getAdapter()).setData(projects);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);

                        if(textViewNoData.getVisibility() != View.GONE)
                        {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // Reached only for an empty body, because the placeholder fills the list
                        // otherwise.
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // A null body (for example, from an unsuccessful response) shows the no-data
                    // label and leaves the list invisible.
                    textViewNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t)
            {
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                Log.e("retro fail", t.toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The up arrow goes through onBackPressed, so the project-changed check applies there
            // too.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

   @Override
    public void onBackPressed()
    {
        // When a project changed, HomeActivity is started with CLEAR_TOP so the activities above
        // an existing instance are removed. Either way, this screen finishes.
        if(isProjectChanged)
        {
            Intent intent = new Intent(this,HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }
}
