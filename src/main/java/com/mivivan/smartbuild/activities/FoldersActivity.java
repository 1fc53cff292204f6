/*
 * Shows the hyperlinks attached to one work step. startActivity packs the step and its work
 * package into the launch intent, and onCreate unpacks them and builds the toolbar and an
 * initially empty list. It then requests the step's links from the REST API, and the asynchronous
 * callback converts each returned JSON element into a HyperLink and pushes the result into
 * LinksAdapter. The toolbar close button routes through onBackPressed. That method hands
 * assignedUser back to the caller only when the static isNameChanged flag is set.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.Child;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.Folder;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.FolderDocumentListAdapter;
import com.mivivan.smartbuild.recycler.LinksAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FoldersActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int LEVEL_PROJECT = 1;
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final int LEVEL_COMPANY = 0;
    /**
     * Read in onBackPressed to decide whether a result is returned; being static, its value is
     * shared by every instance in the process rather than reset per screen.
     */
    public static boolean isNameChanged = false;
    ImageButton buttonClearAssignee;
    ArrayList<Child> arrChildren = new ArrayList<>();
    String selectedFilter = "Project";
    String title = "Project";
    private boolean isFirstInstance;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    Folder rootFolder;
    ArrayList<Folder> foldersArrayList;

    //folder documents list
    ArrayList<Document> documents;
    private FolderDocumentListAdapter folderDocumentListAdapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;

    private TextView textViewNoData;
    private AppBarLayout appBarLayout;
    private ListView wpOptionList;
    ImageView imageViewBack;
    private int documentLevel;
    private ProgressBar progressBar;

    private ArrayList<HyperLink> links;
    private LinksAdapter linksAdapter;
    private AppCompatActivity callingActivity;
    WorkPackage workPackage;
    private WorkStep workStep;
    UserInfo assignedUser;

    TextView assigneeName;


    /**
     * The extra keys "workStep" and "workPackage" must match the ones onCreate reads. The step
     * goes in as Serializable and the package as Parcelable, so each is read back with the
     * matching getter.
     */
    public static void startActivity(AppCompatActivity activity, WorkPackage workPackage, WorkStep workStep) {
        Intent intent = new Intent(activity, FoldersActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("workStep", workStep);
        bundle.putParcelable("workPackage", workPackage);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When an extra is absent the field stays null; getLinksOfWorkStep then needs a non-null
        // step to build its request.
        if (getIntent().hasExtra("workStep"))
            workStep = (WorkStep) getIntent().getSerializableExtra("workStep");
        if (getIntent().hasExtra("workPackage"))
            workPackage = getIntent().getParcelableExtra("workPackage");

        setContentView(R.layout.activity_folder);
        appBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);

        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText("Documents");
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_links);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        progressBar = findViewById(R.id.progressBar);
        // The adapter starts with an empty list so the screen renders immediately and fills in
        // once the response arrives.
        linksAdapter = new LinksAdapter(this, new ArrayList<HyperLink>());
        recyclerView.setAdapter(linksAdapter);

        // The request is asynchronous, so onCreate returns before any links are loaded.
        getLinksOfWorkStep(workStep);
    }

    void getLinksOfWorkStep(WorkStep workStep) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // The step's self link identifies the resource and the active role id is passed alongside
        // it, so the result depends on the role current when the call is made.
        Call<List<JsonObject>> call = apiService.getHyperLinksForStep(workStep.getSelfLink(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A null body leaves the previously shown links untouched instead of clearing the
                // list.
                if (response.body() != null) {
                    // The same list is reused across calls and cleared first, so a repeated
                    // request replaces the links rather than appending duplicates.
                    if (links != null) {
                        links.clear();
                    } else
                        links = new ArrayList<>();
                    for (JsonObject object : response.body()) {
                        // Each element wraps the link data under "object" and its URL under
                        // "links.self". The self URL lies outside the mapped object, so it is
                        // copied in separately; for example, a response of three elements yields
                        // three HyperLinks in the same order.
                        HyperLink link = new Gson().fromJson(object.get("object"), HyperLink.class);
                        link.setSelf(object.getAsJsonObject("links").get("self").getAsString());
                        links.add(link);
                    }

                    // setData alone does not redraw; notifyDataSetChanged forces the RecyclerView
                    // to rebind every row.
                    linksAdapter.setData(links);
                    linksAdapter.notifyDataSetChanged();
                }
            }

            // Network failures are only logged, so the user keeps seeing whatever list was shown
            // before, with no message.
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
            // This button only shows a hint toast; reassignment happens through the assignee names
            // instead.
            case R.id.btn_clear_assignee:
                Toast.makeText(this, "Please click following assignee names to Reassign", Toast.LENGTH_SHORT).show();
                break;

            // Closing from the toolbar goes through onBackPressed so that it returns the same
            // result as the system back key.
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // setResult must run before super.onBackPressed finishes the activity. When the flag is
        // false no result is set, so the caller receives the default cancelled result.
        if (isNameChanged) {
            Intent intent = new Intent();
            intent.putExtra("result", assignedUser);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

}
