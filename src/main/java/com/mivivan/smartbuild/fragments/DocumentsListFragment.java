/*
 * Lists documents for a work step, a work package, the current project or the whole tenant,
 * depending on which factory argument the fragment was built with. On each resume it first loads
 * the classification tree into a flat list. Only once that arrives does it fetch documents, so
 * each document's classification id can be turned into a display name. The fetch runs through
 * either getData or getTenantDocuments; for a step or package, getTenantDocuments also chains
 * getProjectDocuments, and the two results are merged in the shared documents field. Results pass
 * through getFilteredDocuments, driven by static filter state in DocumentFilterFragment, before
 * reaching the adapter.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.Child;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.DocumentListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.mivivan.smartbuild.core.AppConstants.OLD_FILE_SYSTEM;
import static com.mivivan.smartbuild.core.AppConstants.activeRoleId;
import static com.mivivan.smartbuild.core.AppConstants.projectId;
import static com.mivivan.smartbuild.fragments.DocumentFilterFragment.endDate;
import static com.mivivan.smartbuild.fragments.DocumentFilterFragment.isFiltered;
import static com.mivivan.smartbuild.fragments.DocumentFilterFragment.startDate;

public class DocumentsListFragment extends Fragment {

    /**
     * Working list shared by the response callbacks. getProjectDocuments appends to whatever it
     * already holds rather than replacing it, so the tenant callback must fill it first.
     */
    ArrayList<Document> documents;
    private WorkStep workStep;
    private WorkPackage workPackage;
    private LinearLayout messageView;
    /**
     * Read only when neither workStep nor workPackage is set. It stays 0, which equals
     * LEVEL_COMPANY, when the arguments carry no level.
     */
    private int documentLevel;
    public static final int LEVEL_COMPANY = 0;
    public static final int LEVEL_PROJECT = 1;
    private RecyclerView recyclerView;
    private DocumentListAdapter documentListAdapter;
    private ProgressBar progressBar;
    private TextView textViewNoData;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppCompatActivity callingActivity;
    /**
     * Format of createdDate strings. The trailing Z is quoted, so it is matched as a literal
     * letter and the time is read in the device's default time zone.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Flattened classification tree in pre-order, rebuilt by getDocumentsMetaData. It is used to
     * resolve classification names and is handed to the filter screen.
     */
    ArrayList<Child> arrChildren = new ArrayList<>();

    /**
     * Each factory stores exactly one argument key. onCreateView tests workStep, then workPackage,
     * then documentLevel, so only the first present key takes effect.
     */
    public static DocumentsListFragment newInstance(int documentLevel) {
        DocumentsListFragment fragment = new DocumentsListFragment();
        Bundle args = new Bundle();
        args.putInt("documentLevel", documentLevel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The work package is passed as a Serializable and read back in onCreateView. Its self link
     * then selects the plan-item endpoints.
     */
    public static DocumentsListFragment newInstance(WorkPackage workPackage) {
        DocumentsListFragment fragment = new DocumentsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("workPackage", workPackage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the base Fragment type but builds the same class, keyed by "workStep".
     */
    public static Fragment newInstance(WorkStep workStep) {
        DocumentsListFragment fragment = new DocumentsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("workStep", workStep);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called, which supplies the filter action.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_document, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("workStep")) {
                workStep = (WorkStep) bundle.get("workStep");
                // Step and package views hide the assignee app bar; company and project levels
                // keep it.
                rootView.findViewById(R.id.appbar_assignee).setVisibility(View.GONE);

            } else if (bundle.containsKey("workPackage")) {
                workPackage = (WorkPackage) bundle.get("workPackage");
                rootView.findViewById(R.id.appbar_assignee).setVisibility(View.GONE);

            } else if (bundle.containsKey("documentLevel")) {
                documentLevel = bundle.getInt("documentLevel", -1);
            }
        }
        documents = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recycler_document);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressBar = rootView.findViewById(R.id.progressBar);
        textViewNoData = rootView.findViewById(R.id.noData_label);
        messageView = rootView.findViewById(R.id.message_value);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);
        // The adapter starts with an empty list. The response callbacks replace its rows through
        // setData instead of creating a new adapter.
        documentListAdapter = new DocumentListAdapter((AppCompatActivity) getActivity(), new ArrayList<Document>());
        recyclerView.setAdapter(documentListAdapter);
        // Pull-to-refresh refetches documents only. It reuses the classification list from the
        // last metadata call instead of reloading it.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getDataFromAppropriateServer();
                    }
                }
        );
        return rootView;
    }

    private void getDataFromAppropriateServer() {
        // Empties the previous result in place before a new fetch starts.
        if (documents != null && documents.size() > 0) {
            documents.clear();
        }
        // Picks the request family by the configured server. If its address contains any entry of
        // OLD_FILE_SYSTEM, getData is used; otherwise getTenantDocuments, which requests documents
        // with file info.
        if (Arrays.stream(OLD_FILE_SYSTEM).parallel().anyMatch(AppConstants.server::contains)) {
            getData();

        } else getTenantDocuments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callingActivity = (AppCompatActivity) getActivity();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The list stays hidden until a callback has rows to show. Fetching metadata first means
        // documents load only after classification names are available.
        recyclerView.setVisibility(View.INVISIBLE);
        getDocumentsMetaData();
    }

    private void setUpToolBar() {
        if (workStep == null) {
            ((HomeActivity) getActivity()).setToolbarDisplay(getActivity().getResources().getString(R.string.title_documents), null, true);
        }
    }

    /**
     * Single-request path. Documents arrive without file info, receive classification names and
     * are filtered, and a blank entry is placed in front before they reach the adapter.
     */
    void getData() {
        Call<List<JsonObject>> call = null;

        // The centre progress bar is shown only when the swipe spinner is not already running, so
        // a pull-to-refresh shows a single indicator.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            textViewNoData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        if (workStep != null)
            call = apiService.getDocumentsForStep(workStep.getSelfLink().replace("\"", ""), activeRoleId);
        // The branches follow the same precedence as onCreateView: step, then package, then
        // project level, then company level. Step and package both use their self link, with JSON
        // quotes stripped, as the request path.
        if (workStep != null) {
            call = apiService.getDocumentsForStep(workStep.getSelfLink().replace("\"", ""), activeRoleId);
        } else if (workPackage != null) {
            call = apiService.getDocumentsForStep(workPackage.getSelf().replace("\"", ""), activeRoleId);
        } else if (documentLevel == DocumentsListFragment.LEVEL_PROJECT) {
            call = apiService.getDocumentForProject(projectId, activeRoleId);
        } else if (documentLevel == DocumentsListFragment.LEVEL_COMPANY) {
            call = apiService.getDocumentForTenant(activeRoleId);
        }

        // enqueue runs the request in the background and delivers onResponse or onFailure on the
        // main thread, so views are updated directly in the callbacks.
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                progressBar.setVisibility(View.GONE);
                // A null body, as Retrofit gives for a non-success status, shows the no-data label
                // without clearing the rows already in the adapter.
                if (response.body() != null) {
                    List<JsonObject> materialsList = response.body();
                    // Replaces the list rather than appending to it. Each item is a wrapper whose
                    // "object" holds the document fields and whose "links.self" holds its link.
                    documents = new ArrayList<>();
                    for (JsonObject m : materialsList) {
                        Gson gson = new Gson();
                        Document document = gson.fromJson(m.get("object"), Document.class);
                        // toString on a JSON string keeps its surrounding quotes, so the link is
                        // stored quoted. Such links have their quotes stripped where they are used
                        // as request paths.
                        document.setSelf(m.get("links").getAsJsonObject().get("self").toString());
                        // Resolves the name from arrChildren, which getDocumentsMetaData filled
                        // before this fetch. An id with no match gives "".
                        document.setClassificationName(getClassificationNameById(document.getClassificationId()));
                        documents.add(document);
                    }
                    ArrayList<Document> filterDocuments = new ArrayList<>();
                    if (!documents.isEmpty()) {
                        if (isFiltered) {
                            // getFilteredDocuments receives the documents field itself here, so
                            // its clear() calls can empty documents as well.
                            filterDocuments = getFilteredDocuments(documents);
                            if (!filterDocuments.isEmpty()) {
                                // A blank Document is inserted at index 0 only when at least one
                                // document remains, so the adapter receives this empty item as its
                                // first row.
                                filterDocuments.add(0, new Document());
                            }
                        } else {
                            // Unfiltered, filterDocuments is the same list as documents, so the
                            // blank entry is also added to the documents field.
                            filterDocuments = documents;
                            filterDocuments.add(0, new Document());
                        }
                    }
                    // If the list is empty after filtering, the no-data label is shown and the
                    // recycler keeps whatever visibility it already had.
                    if (!(filterDocuments.isEmpty())) {
                        ((DocumentListAdapter) recyclerView.getAdapter()).setData(filterDocuments);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);

                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }

                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                // Stops the swipe spinner on every response path.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The snackbar appears only when the device reports no network. Other failures
                // just show the no-data label and hide the list.
                if (!UtilityFunctions.isNetworkAvailable(getActivity()))
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                mSwipeRefreshLayout.setRefreshing(false);
                Log.e("retro fail", t.toString());
            }
        });
    }

    /**
     * Fetches documents with file info and appends them to documents without resetting it. When
     * called from the tenant callback, the rendered list therefore combines tenant and project
     * documents. It shows and hides the same indicators as getData.
     */
    void getProjectDocuments() {
        Call<List<JsonObject>> call = null;

        if (!mSwipeRefreshLayout.isRefreshing()) {
            textViewNoData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        if (workStep != null) {
            call = apiService.getProjectDocumentsForPlanItemsWithFileInfo(workStep.getSelfLink().replace("\"", ""), activeRoleId);
        } else if (workPackage != null) {
            call = apiService.getProjectDocumentsForPlanItemsWithFileInfo(workPackage.getSelf().replace("\"", ""), activeRoleId);

        } else if (documentLevel == DocumentsListFragment.LEVEL_PROJECT) {
            call = apiService.getDocumentsWithFileInfoOfProject(projectId, activeRoleId);

        } else if (documentLevel == DocumentsListFragment.LEVEL_COMPANY) {
            call = apiService.getDocumentsWithFileInfoOfTenant(activeRoleId);
        }
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    List<JsonObject> materialsList = response.body();
                    // Only items carrying relations.fileinfo.object.object are added; the others
                    // are parsed but not listed. fileSelfpath starts as the document's own link
                    // and is replaced by the file info link when relations.fileinfo.object.links
                    // exists.
                    for (JsonObject m : materialsList) {
                        Gson gson = new Gson();
                        Document document = gson.fromJson(m.get("object"), Document.class);
                        document.setSelf(m.get("links").getAsJsonObject().get("self").toString());
                        document.setFileSelfpath(m.get("links").getAsJsonObject().get("self").toString());
                        if (m.getAsJsonObject("relations") != null && m.getAsJsonObject("relations").getAsJsonObject("fileinfo") != null && m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object") != null) {
                            if (m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object") != null) {
                                JsonObject fileInfoObj = m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object");
                                // toString returns each string quoted; replace collapses any
                                // doubled quote pair into one, so a name stays wrapped in its
                                // quotes. The extension has every quote removed, so "pdf" becomes
                                // pdf.
                                document.setFileInfoName(fileInfoObj.has("name") ? fileInfoObj.get("name").toString().replace("\"\"", "\"") : null);
                                document.setFileInfoPath(fileInfoObj.has("path") ? fileInfoObj.get("path").toString().replace("\"\"", "\"") : null);
                                document.setFileInfoUid(fileInfoObj.has("uid") ? fileInfoObj.get("uid").toString().replace("\"\"", "\"") : null);
                                document.setExtension(fileInfoObj.has("extension") ? fileInfoObj.get("extension").toString().replaceAll("\"", "") : null);
                                document.setClassificationName(getClassificationNameById(document.getClassificationId()));
                                documents.add(document);
                            }
                            if (m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links") != null) {
                                document.setFileSelfpath(m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links").get("self").toString());
                            }
                        }

                    }
                    ArrayList<Document> filterDocuments = new ArrayList<>();
                    if (documents == null)
                        documents = new ArrayList<>();
                    if (!documents.isEmpty()) {
                        if (isFiltered) {
                            filterDocuments = getFilteredDocuments(documents);
                        } else
                            filterDocuments = documents;
                    }
                    if (!(filterDocuments.isEmpty())) {
                        // For a package, the message view is shown when fewer documents remain
                        // than the package's documentsCount, for example 3 listed against a count
                        // of 5.
                        if (workPackage != null && filterDocuments.size() < workPackage.getDocumentsCount())
                            messageView.setVisibility(View.VISIBLE);
                        ((DocumentListAdapter) recyclerView.getAdapter()).setData(filterDocuments);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                } else if (documents != null && documents.size() == 0) {
                    // With a null body, the no-data label appears only when documents is empty, so
                    // rows already shown from the tenant result stay in place.
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getActivity()))
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                mSwipeRefreshLayout.setRefreshing(false);
                Log.e("retro fail", t.toString());
            }
        });
    }

    /**
     * Tenant-endpoint fetch. An admin role sends adminActiveID instead of activeRoleId for step,
     * package and company level. The project level always sends activeRoleId.
     */
    void getTenantDocuments() {
        Call<List<JsonObject>> call = null;
        if (!mSwipeRefreshLayout.isRefreshing()) {
            textViewNoData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // For a step or package, the plan item's self link with its quotes stripped is the request
        // path.
        if (workStep != null) {
            String planItemId = workStep.getSelfLink().replace("\"", "");
            String projectIde = projectId;
            if (AppConstants.roleAdmin) {
                projectIde = planItemId.replace("/project/", "");
                call = apiService.getTenantDocumentsForPlanItemsWithFileInfo(planItemId, AppConstants.adminActiveID);
            } else {
                call = apiService.getTenantDocumentsForPlanItemsWithFileInfo(planItemId, activeRoleId);
            }

        } else if (workPackage != null) {
            String planItemId = projectId;
            String workPackageId = workPackage.getSelf().replace("\"", "");
            if (AppConstants.roleAdmin) {
                planItemId = workPackageId.replace("/project/", "");
                call = apiService.getTenantDocumentsForPlanItemsWithFileInfo(workPackageId, AppConstants.adminActiveID);
            } else {
                call = apiService.getTenantDocumentsForPlanItemsWithFileInfo(workPackageId, activeRoleId);
            }

        } else if (documentLevel == DocumentsListFragment.LEVEL_PROJECT) {
            call = apiService.getDocumentsWithFileInfoOfProject(projectId, activeRoleId);

        } else if (documentLevel == DocumentsListFragment.LEVEL_COMPANY) {
            if (AppConstants.roleAdmin)
                call = apiService.getDocumentsWithFileInfoOfTenant(AppConstants.adminActiveID);
            else
                call = apiService.getDocumentsWithFileInfoOfTenant(activeRoleId);
        }

        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // For a package, the progress bar and swipe spinner are left running here, because
                // getProjectDocuments renders the combined list and stops both.
                if (workPackage == null)
                    progressBar.setVisibility(View.GONE);
                // For a step or package, runs before the tenant list is reset below. Retrofit
                // delivers Android callbacks on the main thread, so the project callback runs only
                // after this method returns. It then appends the project documents to the tenant
                // list built here and renders the combined list.
                if (workStep != null || workPackage != null)
                    getProjectDocuments();
                if (response.body() != null) {
                    List<JsonObject> materialsList = response.body();
                    // Rebuilds the tenant list. The chained project callback later appends to this
                    // same list.
                    documents = new ArrayList<>();
                    for (JsonObject m : materialsList) {
                        Gson gson = new Gson();
                        Document document = gson.fromJson(m.get("object"), Document.class);
                        document.setSelf(m.get("links").getAsJsonObject().get("self").toString());
                        document.setFileSelfpath(m.get("links").getAsJsonObject().get("self").toString());
                        if (m.getAsJsonObject("relations") != null && m.getAsJsonObject("relations").getAsJsonObject("fileinfo") != null && m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object") != null) {
                            if (m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object") != null) {
                                JsonObject fileInfoObj = m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object");
                                document.setFileInfoName(fileInfoObj.has("name") ? fileInfoObj.get("name").toString().replace("\"\"", "\"") : null);
                                document.setFileInfoPath(fileInfoObj.has("path") ? fileInfoObj.get("path").toString().replace("\"\"", "\"") : null);
                                document.setFileInfoUid(fileInfoObj.has("uid") ? fileInfoObj.get("uid").toString().replace("\"\"", "\"") : null);
                                document.setExtension(fileInfoObj.has("extension") ? fileInfoObj.get("extension").toString().replaceAll("\"", "") : null);
                                document.setClassificationName(getClassificationNameById(document.getClassificationId()));
                                documents.add(document);
                            }
                            if (m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links") != null) {
                                document.setFileSelfpath(m.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links").get("self").toString());
                            }
                        }
                    }
                    ArrayList<Document> filterDocuments = new ArrayList<>();
                    if (!(documents.isEmpty())) {
                        if (isFiltered) {
                            // A copy is passed so that filtering cannot empty documents, which the
                            // project callback still appends to.
                            filterDocuments = getFilteredDocuments(new ArrayList<>(documents));
                        } else
                            filterDocuments = documents;
                    }
                    // For a package nothing is rendered here; the combined list is rendered by
                    // getProjectDocuments. For a step, the tenant result is shown now and replaced
                    // when the project result arrives.
                    if (workPackage == null) {

                        if (!(filterDocuments.isEmpty())) {
                            ((DocumentListAdapter) recyclerView.getAdapter()).setData(filterDocuments);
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
                if (workPackage == null)
                    mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getActivity()))
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                mSwipeRefreshLayout.setRefreshing(false);
                Log.e("retro fail", t.toString());
            }
        });
    }


    /**
     * Fetches the classification tree and flattens it into arrChildren. Only on success does it
     * start the document fetch, so after a failure no documents are requested and the no-data
     * label is shown.
     */
    void getDocumentsMetaData() {
        Call<JsonObject> call = null;

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        call = apiService.getDocumentMetaForProject(activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // Cleared before flattening so that repeated resumes do not accumulate
                    // entries.
                    arrChildren.clear();
                    JsonObject m = response.body().getAsJsonObject("classification_tree");
                    JsonArray children = m.getAsJsonArray("children");
                    for (JsonElement child : children) {
                        JsonObject childObj = (JsonObject) child;
                        // Top-level nodes get level 0 and parent id "0". The tree's own root
                        // object is not added.
                        recursivelyFindClassification_new(childObj, 0, "0");
                    }
                    getDataFromAppropriateServer();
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
     * Pre-order flattening: a node is added before its descendants, and each child gets level plus
     * one and its parent's uid. For example, a top-level node A with child B yields A at level 0
     * with parent "0", then B at level 1 with A's uid as parent.
     */
    void recursivelyFindClassification_new(JsonObject obj, int level, String parentId) {
        if (obj != null) {
            Gson gson = new Gson();
            Child child = gson.fromJson(obj, Child.class);
            child.setLevel(level);
            child.setParentId(parentId);
            // Any "children" key marks the node as a parent, even when its array is empty.
            if (obj.get("children") != null) {
                child.setHasChildren(true);
                arrChildren.add(child);
                JsonArray inChildren = obj.getAsJsonArray("children");
                for (JsonElement child1 : inChildren) {
                    JsonObject childObj = (JsonObject) child1;
                    recursivelyFindClassification_new(childObj, level + 1, child.getUid());
                }
            } else {
                arrChildren.add(child);
            }
        }
    }

    /**
     * Linear scan comparing uids with surrounding whitespace trimmed. The first match wins, and ""
     * is returned when nothing matches, including when arrChildren is still empty.
     */
    String getClassificationNameById(String classificationId) {
        String classificationName = "";
        for (Child child : arrChildren) {
            if (child.getUid().trim().equals(classificationId.trim())) {
                return child.getDisplayKeyName();
            }
        }
        return classificationName;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Locks the host activity to portrait whenever this fragment becomes visible. The
        // orientation is not changed back when it is hidden.
        if (isVisibleToUser) {
            if (getActivity() != null)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items contributed by the activity or other fragments so that only this fragment's
        // menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_document, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button triggers the activity's back handling.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.action_filter:
                openFilter();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Passes the current flattened tree so the filter screen can list classifications. The filter
     * fragment replaces this one on the back stack. When it is popped, this fragment resumes and
     * refetches, which applies the static filter state the filter screen set.
     */
    private void openFilter() {
        Fragment fragment = DocumentFilterFragment.newInstance(arrChildren);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right);
        transaction.replace(R.id.content_id, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Applies start date, end date, classification and sorting in that order, each step narrowing
     * or reordering the result of the one before. It calls clear() on the list it receives, so a
     * caller's list can be emptied, and the returned list may be a different object.
     */
    private ArrayList<Document> getFilteredDocuments(ArrayList<Document> mDocuments) {
        ArrayList<Document> udpatedFilteredDocuments = null;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);

/*===================================filter by date started=========================================*/
        SimpleDateFormat sdfEventDate = new SimpleDateFormat("yyyy-MM-dd");
        // Keeps documents created at or after midnight, local time, at the start of the start
        // date. A createdDate that fails to parse is skipped, so that document drops out.
        if (!DocumentFilterFragment.startDate.isEmpty()) {
            udpatedFilteredDocuments = null;
            for (Document filteredDoc : mDocuments) {
                try {
                    if (sdf.parse(filteredDoc.getCreatedDate().toString()).after(sdfEventDate.parse(startDate))
                            || sdf.parse(filteredDoc.getCreatedDate().toString()).equals(sdfEventDate.parse(startDate))) {
                        if (udpatedFilteredDocuments == null) {
                            udpatedFilteredDocuments = new ArrayList<>();
                        }
                        udpatedFilteredDocuments.add(filteredDoc);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // If nothing matches, the list is emptied and every later step sees an empty list.
            if (udpatedFilteredDocuments == null) {
                mDocuments.clear();
            } else {
                mDocuments.clear();
                mDocuments = (ArrayList<Document>) udpatedFilteredDocuments.clone();
                udpatedFilteredDocuments = null;
            }
        }

        // The end date is made inclusive by comparing against midnight at the start of the
        // following day. With an end date of day D, a document created at 23:59 on D is kept and
        // one created at 00:00 on D+1 is not.
        if (!DocumentFilterFragment.endDate.isEmpty()) {
            for (Document filteredDoc : mDocuments) {
                try {
                    Calendar dayAfterEnd = Calendar.getInstance();
                    dayAfterEnd.setTime(sdfEventDate.parse(endDate));
                    dayAfterEnd.add(Calendar.DAY_OF_MONTH, 1);
                    if (sdf.parse(filteredDoc.getCreatedDate().toString()).before(dayAfterEnd.getTime())) {
                        if (udpatedFilteredDocuments == null) {
                            udpatedFilteredDocuments = new ArrayList<>();
                        }
                        udpatedFilteredDocuments.add(filteredDoc);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (udpatedFilteredDocuments != null) {
                mDocuments.clear();
                mDocuments = (ArrayList<Document>) udpatedFilteredDocuments.clone();
            } else {
                mDocuments.clear();
                udpatedFilteredDocuments = null;
            }
        }
/*===================================filter by date completed=========================================*/

        if (DocumentFilterFragment.hasClassificationFilter) {
            // A document is added once for each selected classification whose display name equals
            // its classification name, and the result is grouped in the order of the selection
            // list. If no classification is selected, the list is emptied.
            udpatedFilteredDocuments = null;
            //creating seperate array which has all new documents classifications which are filtered
            for (Child selectedColumn : DocumentFilterFragment.filrededDocClassifications) {
                if (selectedColumn.isSelected()) {
                    for (Document m1 : mDocuments) {
                        if (m1.getClassificationName().equals(selectedColumn.getDisplayKeyName())) {
                            if (udpatedFilteredDocuments == null) {
                                udpatedFilteredDocuments = new ArrayList<>();
                            }
                            udpatedFilteredDocuments.add(m1);
                        }
                    }
                }
            }
            if (udpatedFilteredDocuments == null) {
                mDocuments.clear();
            } else {
                mDocuments = (ArrayList<Document>) udpatedFilteredDocuments.clone();
            }

        }


        // A SORTING_ORDER of -1 keeps the order left by the previous steps. 0 sorts by name
        // ascending, 1 by name descending (sort, then reverse), 2 by createdDate newest first, and
        // 3 by createdDate oldest first.
        if (DocumentFilterFragment.SORTING_ORDER != -1 && !mDocuments.isEmpty()) {
            switch (DocumentFilterFragment.SORTING_ORDER) {
                case 0:
                    Collections.sort(mDocuments, new Comparator<Document>() {
                        @Override
                        public int compare(Document lhs, Document rhs) {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    break;

                case 1:
                    Collections.sort(mDocuments, new Comparator<Document>() {
                        @Override
                        public int compare(Document lhs, Document rhs) {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    Collections.reverse(mDocuments);
                    break;

                case 2:
                    Collections.sort(mDocuments, new Comparator<Document>() {
                        @Override
                        public int compare(Document lhs, Document rhs) {

                            try {
                                // If either createdDate fails to parse, the comparison returns 0
                                // and treats the pair as equal.
                                if (sdf.parse(lhs.getCreatedDate()).before(sdf.parse(rhs.getCreatedDate())))
                                    return 1;
                                else if (sdf.parse(lhs.getCreatedDate()).after(sdf.parse(rhs.getCreatedDate())))
                                    return -1;
                                else
                                    return 0;

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    break;

                case 3:
                    Collections.sort(mDocuments, new Comparator<Document>() {
                        @Override
                        public int compare(Document lhs, Document rhs) {

                            try {
                                if (sdf.parse(lhs.getCreatedDate()).after(sdf.parse(rhs.getCreatedDate())))
                                    return 1;
                                else if (sdf.parse(lhs.getCreatedDate()).before(sdf.parse(rhs.getCreatedDate())))
                                    return -1;
                                else
                                    return 0;

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return 0;
                        }
                    });
                    break;

            }
        }
        return mDocuments;
    }


}
