/*
 * Lists the documents and files attached to the issue passed in through startActivity. On each
 * onResume the list is hidden and getDocumentsMetaData loads the project's classification tree,
 * flattening it into arrChildren. Only when that response has a body does getDataFromSPCServer
 * fetch the issue's relations. Both the "documents" and the "files" arrays of that response become
 * Document rows for DocumentListAdapter. A swipe refresh calls getDataFromSPCServer directly and
 * skips the tree reload. Server, role and admin settings come from static AppConstants fields.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Child;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.DocumentListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentsAttachedListActivity extends AppCompatActivity {
    private TextView textViewNoData, tvToolbarTitle;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private DocumentListAdapter documentListAdapter;
    private AppCompatActivity callingActivity;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressBar progressBar;
    private WorkPackage workPackage;
    private WorkStep workStep;
    /**
     * The flattened classification tree in depth-first order; it is cleared and rebuilt on each
     * metadata response that has a body.
     */
    ArrayList<Child> arrChildren = new ArrayList<>();
    Issue issue;
    private int documentLevel;
    public final static String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Replaced with a new list on every issue response that has a body, and then handed to the
     * adapter.
     */
    ArrayList<Document> documents;
    public static final int LEVEL_COMPANY = 0;
    public static final int LEVEL_PROJECT = 1;


    /**
     * onCreate reads the issue back with getSerializableExtra; if the extra is absent, issue stays
     * null.
     */
    public static void startActivity(final AppCompatActivity activity, Issue issue) {
        final Intent intent = new Intent(activity, DocumentsAttachedListActivity.class);
        intent.putExtra("issue", issue);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("issue")) {
            issue = (Issue) getIntent().getSerializableExtra("issue");
        }
        setContentView(R.layout.fragment_document);
        appBarLayout = findViewById(R.id.appbar_assignee);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);

        recyclerView = findViewById(R.id.recycler_document);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        progressBar = findViewById(R.id.progressBar);
        textViewNoData = findViewById(R.id.noData_label);

        findViewById(R.id.btn_toolbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);

        // The adapter starts empty; rows arrive later through setData in getDataFromSPCServer.
        documentListAdapter = new DocumentListAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(documentListAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromSPCServer();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // The list stays hidden until the issue response arrives, so old rows are not shown while
        // both requests reload.
        recyclerView.setVisibility(View.INVISIBLE);
        getDocumentsMetaData();
    }

    void getDataFromSPCServer() {
        // During a swipe refresh the swipe spinner is already showing, so the no-data label and
        // progress bar are left as they are.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            textViewNoData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = null;
        String id = null;
        // The issue id is its self link with the quotes removed; the role sent is the admin active
        // id when the admin flag is set, and the active role id otherwise.
        if (issue != null) {
            id = issue.getSelf().replace("\"", "");
            String roleId;
            if (AppConstants.roleAdmin)
                roleId = AppConstants.adminActiveID;
            else
                roleId = AppConstants.activeRoleId;
            call = apiService.getDocumentsWithFilesOfIssues(id, UserPreference.getInstance(DocumentsAttachedListActivity.this).getUserId(), roleId);
        }

        call.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // With a null body the no-data label is shown, otherwise the relations are
                    // parsed.
                    progressBar.setVisibility(View.GONE);
                    Document document;

                    if (response.body() != null) {
                        JsonObject rootObj = response.body();
                        documents = new ArrayList<>();
                        // Reads relations.documents.objects. Each element's "object" is mapped to
                        // a Document by Gson, and the element's links.self is stored as JSON text.
                        for (JsonElement element : rootObj.getAsJsonObject("relations").getAsJsonObject("documents").getAsJsonArray("objects")) {
                            JsonObject childObj = (JsonObject) element;
                            document = new Gson().fromJson(childObj.get("object"), Document.class
                            );

                            // The created date comes from object._on_relation.created_date when
                            // present; relations.object._on_relation.created_date below is written
                            // later and so wins when both exist.
                            if ((childObj.get("object").getAsJsonObject().has("_on_relation"))) {
                                if ((childObj.get("object").getAsJsonObject().get("_on_relation").getAsJsonObject().has("created_date"))) {
                                    document.setOn_relation_created_date(childObj.get("object").getAsJsonObject().get("_on_relation").getAsJsonObject().get("created_date").getAsString());
                                }
                            }
                            // toString keeps the surrounding JSON quotes; DocumentViewerActivity
                            // strips them before use.
                            document.setSelf(((JsonObject) childObj.get("links")).get("self").toString());


                            if (childObj.getAsJsonObject("relations") != null) {
                                childObj.getAsJsonObject("relations");
                                if (childObj.getAsJsonObject("relations").getAsJsonObject("object") != null) {
                                    if (childObj.getAsJsonObject("relations").getAsJsonObject("object").getAsJsonObject("_on_relation") != null
                                            && childObj.getAsJsonObject("relations").getAsJsonObject("object").getAsJsonObject("_on_relation").has("created_date")) {
                                        document.setOn_relation_created_date(childObj.getAsJsonObject("relations").getAsJsonObject("object").getAsJsonObject("_on_relation").get("created_date").getAsString());
                                    }
                                }

                                // A document is added to the list only when
                                // relations.fileinfo.object.object exists, so a document without a
                                // fileinfo relation never reaches the adapter.
                                if (childObj.getAsJsonObject("relations").getAsJsonObject("fileinfo") != null) {
                                    if (childObj.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object") != null) {
                                        if (childObj.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object") != null) {
                                            JsonObject obj = childObj.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object");
                                            // Name and extension have every quote removed, while
                                            // path and uid only have doubled quotes collapsed to
                                            // one, so their outer quotes stay for the viewer to
                                            // strip.
                                            document.setFileInfoName((obj.has("name")) ? obj.get("name").toString().replaceAll("\"", "") : null);
                                            document.setFileInfoPath((obj.has("path")) ? obj.get("path").toString().replace("\"\"", "\"") : null);
                                            document.setFileInfoUid((obj.has("uid")) ? obj.get("uid").toString().replace("\"\"", "\"") : null);
                                            document.setExtension((obj.has("extension")) ? obj.get("extension").toString().replaceAll("\"", "") : null);
                                            // The size text has its quotes removed, is parsed as
                                            // an int and formatted by readableMemoryValue; an
                                            // absent size becomes null.
                                            document.setSize((obj.has("size"))? UtilityFunctions.readableMemoryValue(Integer.valueOf(obj.get("size").toString().replaceAll("\"","")))  : null);
                                            documents.add(document);

                                        }
                                        // This runs after the add, but the list holds the same
                                        // object, so the listed document still gets its file self
                                        // path.
                                        if (childObj.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links") != null) {
                                            document.setFileSelfpath(childObj.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links").get("self").toString());
                                        }
                                    }

                                }

                            }
                        }

                        // This loop handles files attached directly to the issue. As in the
                        // documents loop, object._on_relation.created_date is read only when present.
                        for (JsonElement element : rootObj.getAsJsonObject("relations").getAsJsonObject("files").getAsJsonArray("objects")) {
                            JsonObject childObj = (JsonObject) element;
                            // Files have no document object, so a blank Document is filled only
                            // from the file JSON; its self link and file self path are the same
                            // link.
                            document = new Document();
                            document.setSelf(((JsonObject) childObj.get("links")).get("self").toString());

                            document.setFileSelfpath(((JsonObject) childObj.get("links")).get("self").toString());
                            JsonObject obj = childObj.getAsJsonObject("object");
                            if (obj.has("_on_relation") && obj.getAsJsonObject("_on_relation").has("created_date"))
                                document.setOn_relation_created_date(obj.get("_on_relation").getAsJsonObject().get("created_date").getAsString());
                            document.setFileInfoName((obj.has("name")) ? obj.get("name").toString().replaceAll("\"", "") : null);
                            document.setFileInfoPath((obj.has("path")) ? obj.get("path").toString().replace("\"\"", "\"") : null);
                            document.setFileInfoUid((obj.has("uid")) ? obj.get("uid").toString().replace("\"\"", "\"") : null);
                            document.setExtension((obj.has("extension")) ? obj.get("extension").toString().replaceAll("\"", "") : null);
                            document.setSize((obj.has("size"))? UtilityFunctions.readableMemoryValue(Integer.parseInt(obj.get("size").toString().replaceAll("\"","")))  : null);
                            documents.add(document);
                        }

                        // On an empty result the adapter rows are cleared and the no-data label
                        // is shown.
                        if (!documents.isEmpty()) {
                            ((DocumentListAdapter) recyclerView.getAdapter()).setData(documents);
                            // notifyDataSetChanged redraws every row from the list just passed to
                            // setData.
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            if (textViewNoData.getVisibility() != View.GONE) textViewNoData.setVisibility(View.GONE);
                        } else {
                            ((DocumentListAdapter) recyclerView.getAdapter()).setData(documents);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            textViewNoData.setVisibility(View.VISIBLE);
                        }

                    } else { // no data available
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                    // Stops the swipe animation whether or not the body was null.
                    mSwipeRefreshLayout.setRefreshing(false);

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // The network snackbar appears only when no connection is available; any other
                    // failure only shows the no-data label and is logged.
                    if (!com.mivivan.smartbuild.util.UtilityFunctions.isNetworkAvailable(DocumentsAttachedListActivity.this))
                        com.mivivan.smartbuild.util.UtilityFunctions.showNetworkErrorSnackBar(DocumentsAttachedListActivity.this, appBarLayout);
                    progressBar.setVisibility(View.GONE);
                    textViewNoData.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    Log.e("retro fail", t.toString());
                }


            });
    }

    void getDocumentsMetaData() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The tree is requested with the active role id even when the issue call later uses the
        // admin id.
        apiInterface.getDocumentMetaForProject(AppConstants.activeRoleId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    arrChildren.clear();
                    JsonObject rootObj = response.body();
                    // Each top-level node starts at level 0 with parent id "0".
                    for (JsonElement element : rootObj.getAsJsonObject("classification_tree").getAsJsonArray("children")) {
                        JsonObject childObj = (JsonObject) element;
                        recursivelyFindClassification_new(childObj, 0, "0");
                    }

                    // Issue documents are requested only after the tree has been parsed. With a
                    // null body or a failure nothing is requested, and the list stays hidden from
                    // onResume.
                    getDataFromSPCServer();

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Depth-first flattening: a node is added before its children, and each child gets the next
     * level and the node's uid as its parent id. For example, root A with child B yields A (level
     * 0, parent "0") and then B (level 1, parent A's uid). A present "children" key marks
     * hasChildren even when the array is empty, and a null node is skipped.
     */
    void recursivelyFindClassification_new(JsonObject childObj, int level, String parent_id) {

        if (childObj != null) {
            Child child = new Gson().fromJson(childObj, Child.class);
            child.setLevel(level);
            child.setParentId(parent_id);
            if (childObj.get("children") != null) {
                child.setHasChildren(true);
                arrChildren.add(child);
                for (JsonElement element : childObj.getAsJsonArray("children")) {
                    JsonObject childObj1 = (JsonObject) element;
                    recursivelyFindClassification_new(childObj1, (level + 1), child.getUid());
                }
            } else
                arrChildren.add(child);
        }
    }


}
