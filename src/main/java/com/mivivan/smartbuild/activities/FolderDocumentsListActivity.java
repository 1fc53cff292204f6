/*
 * Shows a browsable tree of server folders and their documents at project or company level, and
 * returns the documents the user picks to the calling screen. onCreate wires the views and calls
 * getDocumentsMetaData, which flattens the classification tree into arrChildren and only then
 * calls getFolders. getFolders builds Folder objects depth-first with recursivelyFindChildFolders,
 * which uses parseDocumentList to attach documents and their classification names looked up in
 * arrChildren. The top-level folders are wrapped in one unnamed root Folder that is handed to the
 * adapter. The adapter's folder history drives the back icon, the search bar narrows the adapter's
 * current data set by name, and leaving the screen returns any selected documents.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.fragments.DocumentFilterFragment;
import com.mivivan.smartbuild.model.Child;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.Folder;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.FolderDocumentListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the SearchView's query listener, so every edit in the search bar reaches
 * onQueryTextChange.
 */
public class FolderDocumentsListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    public static final int LEVEL_COMPANY = 0;
    public static final int LEVEL_PROJECT = 1;
    private WorkStep workStep;
    WorkPackage workPackage;
    ArrayList<Folder> foldersArrayList;
    ArrayList<Folder> allFolder;
    /**
     * Set by recursivelyFindChildFolders whenever it parses a top-level tree, so after a load it
     * holds the last top-level folder parsed.
     */
    Folder rootFolder;
    /**
     * Replaced by each parseDocumentList call, so it holds the documents of the most recently
     * parsed folder.
     */
    ArrayList<Document> documents;
    /**
     * Flat list of every classification node, filled by getDocumentsMetaData and searched by
     * getClassificationNameById.
     */
    ArrayList<Child> arrChildren = new ArrayList<>();
    private Toolbar wpToolBar;
    private TextView wpToolBarTitle;
    private ListView wpOptionList;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FolderDocumentListAdapter folderDocumentListAdapter;
    private ProgressBar progressBar;
    private TextView textViewNoData;
    private ImageView iv_back_icon;
    private SearchView searchView;
    /**
     * Either "Project" or "Tenant"; getFolders uses it to choose the endpoint when no work step or
     * work package is set.
     */
    String selectedFilter = "Project";
    //true while no root folder is known; hides the folder back icon.
    private boolean isFirstInstance;
    /**
     * Level labels in the current locale, indexed the same way as the English copy read in the
     * option click handler.
     */
    private String[] localeArray;
    ImageView imageViewBack;
    private int documentLevel;
    /**
     * Last query seen, compared with the new one to detect that characters were deleted.
     */
    private String seachQueryText = "";
    private AppCompatActivity callingActivity;
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    String title = "Project Level";

    /**
     * The caller receives the selected documents in onActivityResult under this request code, in
     * the extra "documentsToBeAttached".
     */
    public static void startActivityForResult(AppCompatActivity callerActivity, int DOCUMENT_ATTACHMENT_REQUEST_CODE) {
        Intent i = new Intent(callerActivity, FolderDocumentsListActivity.class);
        callerActivity.startActivityForResult(i, DOCUMENT_ATTACHMENT_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_document);
        wpOptionList = findViewById(R.id.document_option_list);
        wpToolBar = findViewById(R.id.wp_overview_toolbar);
        wpToolBarTitle = findViewById(R.id.toolbar_title);
        recyclerView = findViewById(R.id.recycler_document);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progressBar);
        textViewNoData = findViewById(R.id.noData_label);
        imageViewBack = findViewById(R.id.btn_toolbar_close);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        iv_back_icon = findViewById(R.id.iv_back_icon);
        // In a newly created activity rootFolder has not been loaded yet, so this is true here and
        // becomes false in onResume once folders have been parsed.
        isFirstInstance = rootFolder == null ? true : false;
        iv_back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last history entry is the folder on screen, so going back removes it and
                // shows the entry before it. Example: history [root, A, B] loses B and shows A;
                // the size is 2, so the icon stays. From [root, A] it loses A and shows root; the
                // size is 1, so the icon is hidden.
                if (folderDocumentListAdapter != null && folderDocumentListAdapter.getRootFolderHistory() != null
                        && folderDocumentListAdapter.getRootFolderHistory().size() >= 1) {
                    Folder folder = folderDocumentListAdapter.getRootFolderHistory().get(folderDocumentListAdapter.getRootFolderHistory().size() - 1);
                    folderDocumentListAdapter.getRootFolderHistory().remove(folder);
                    if (folderDocumentListAdapter.getRootFolderHistory().size() > 0) {
                        folderDocumentListAdapter.setData(folderDocumentListAdapter.getRootFolderHistory().get(folderDocumentListAdapter.getRootFolderHistory().size() - 1));
                        if (folderDocumentListAdapter.getRootFolderHistory().size() == 1) {
                            iv_back_icon.setVisibility(View.GONE);
                        }
                    } else {
                        iv_back_icon.setVisibility(View.GONE);
                    }
                }
            }
        });
        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);
        // The adapter starts with no data and a null root, because folders arrive asynchronously
        // and are passed in later through setData.
        folderDocumentListAdapter = new FolderDocumentListAdapter(this, null, rootFolder, iv_back_icon);
        recyclerView.setAdapter(folderDocumentListAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        // Pulling to refresh only stops the spinner; it does not reload anything.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        localeArray = getResources().getStringArray(R.array.document_level_options);
        // Index 0 is the default level, which matches the "Project" value selectedFilter starts
        // with.
        title = localeArray[0];
        wpToolBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title toggles the level list and turns the arrow, the third child of
                // the title's parent, to 0 when the list is open and 180 when it is closed.
                if (wpOptionList.getVisibility() == View.VISIBLE) {
                    wpOptionList.setVisibility(View.INVISIBLE);
                    ((ViewGroup) wpToolBarTitle.getParent()).getChildAt(2).setRotation(180);
                } else {
                    wpOptionList.setVisibility(View.VISIBLE);
                    ((ViewGroup) wpToolBarTitle.getParent()).getChildAt(2).setRotation(0);
                }

            }
        });
        // Configure the searchView
        searchView = findViewById(R.id.search_bar);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);

        wpOptionList.setSelection(0);
        wpOptionList.setSelected(true);
        wpOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the search so the newly loaded level is not filtered by an old query.
                searchView.setQuery("", false);
                // The English label at the same position identifies the option whatever the
                // display language.
                String english = UtilityFunctions.getLocaleStringResource(Locale.ENGLISH, R.array.document_level_options, FolderDocumentsListActivity.this)[position];
                title = localeArray[position];
                wpToolBarTitle.setText(title);
                wpOptionList.setVisibility(View.INVISIBLE);
                ((ViewGroup) wpToolBarTitle.getParent()).getChildAt(2).setRotation(180);

                // Only these two labels change the filter; any other label reloads with the
                // previous selectedFilter.
                if (english.equalsIgnoreCase("Project Level")) {
                    selectedFilter = "Project";

                }
                else if (english.equalsIgnoreCase("Company Level")) {
                    selectedFilter = "Tenant";
                }

                // A new level starts at its own root, so the navigation history is cleared and the
                // back icon hidden before reloading.
                iv_back_icon.setVisibility(View.GONE);
                if (folderDocumentListAdapter != null && folderDocumentListAdapter.getRootFolderHistory() != null) {
                    folderDocumentListAdapter.clearRootFolderHistory();
                }
                // Reloads the metadata first, which then reloads the folders.
                getDocumentsMetaData(selectedFilter);
            }
        });
        wpToolBarTitle.setText(title);
        // The first load also loads metadata first, so arrChildren is filled before documents are
        // parsed.
        getDocumentsMetaData(selectedFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rootFolder != null) {
            isFirstInstance = false;
        }
        // The icon shows only when more than one folder is in the history, that is, when the user
        // is inside a subfolder.
        iv_back_icon.setVisibility(isFirstInstance || folderDocumentListAdapter.getRootFolderHistory() == null
                || folderDocumentListAdapter.getRootFolderHistory().size() <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Picks the folder endpoint in priority order: work step, then work package, then project,
     * then tenant. With neither work object set, selectedFilter must be "Project" or "Tenant"
     * (case ignored), because call is assigned only in those branches.
     */
    void getFolders(String selectedFilter) {
        if (!mSwipeRefreshLayout.isRefreshing()) {
            textViewNoData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface retroApiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = null;
        if (workStep != null) {
            // fetch folders at workstep level.
            String objUid = workStep.getSelfLink().replace("\"", "");
            call = retroApiInterface.getFoldersOfObject(objUid, AppConstants.activeRoleId);
        } else if (workPackage != null) {
            // fetch folders at workpackage level.
            String objUid = workPackage.getSelf().replace("\"", "");
            call = retroApiInterface.getFoldersOfObject(AppConstants.activeRoleId, objUid);
        } else if (selectedFilter.equalsIgnoreCase("project")) {
            // fetch folders at Project level
            call = retroApiInterface.getFoldersProjectLevel(AppConstants.projectId, AppConstants.activeRoleId);
        } else if (selectedFilter.equalsIgnoreCase("Tenant")) {
            // fetch folders at Tenant level
            if (AppConstants.roleAdmin) {
                call = retroApiInterface.getFoldersTenantLevel(AppConstants.adminActiveID);
            } else {
                call = retroApiInterface.getFoldersTenantLevel(AppConstants.activeRoleId);
            }
        }

        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                progressBar.setVisibility(View.GONE);
                // Rebuilt on every response, so a reload never mixes in folders from the previous
                // level.
                allFolder = new ArrayList<>();
                if (response.body() != null && response.body().size() > 0) {
                    for (int i = 0; i < response.body().size(); i++) {
                        JsonObject treeRootJson = response.body().get(i);
                        // A null parent makes the parsed tree's top folder become rootFolder,
                        // which is then collected. Example: two trees in the body give allFolder
                        // [topA, topB].
                        recursivelyFindChildFolders(null, treeRootJson);
                        allFolder.add(rootFolder);
                    }
                    // An unnamed folder whose children are the top-level folders serves as the
                    // adapter's root.
                    Folder folder = new Folder();
                    folder.setChildFolders(allFolder);
                    folderDocumentListAdapter.setData(folder);
                } else {
                    // An empty body still sets an empty root, so the previous level's content is
                    // cleared before the no-data label appears.
                    Folder folder = new Folder();
                    folder.setChildFolders(allFolder);
                    folderDocumentListAdapter.setData(folder);
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The network snackbar appears only when there is no connection; other failures
                // only show the no-data label and log the error.
                if (!UtilityFunctions.isNetworkAvailable(FolderDocumentsListActivity.this)) {
                    UtilityFunctions.showNetworkErrorSnackBar(FolderDocumentsListActivity.this, wpToolBar);
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                Log.e("retro fail", t.toString());

            }
        });
    }

    /**
     * Folders are loaded only after metadata returns a non-null body. A failure or empty body
     * leaves the folder list unloaded and shows the no-data label.
     */
    void getDocumentsMetaData(String selectedFilter) {
        ApiInterface retroApiInterface = ApiClient.getClient().create(ApiInterface.class);
        retroApiInterface.getDocumentMetaForProject(AppConstants.activeRoleId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // Expects the classification tree under classification_tree.children.
                    JsonArray arrCategories = response.body().getAsJsonObject("classification_tree").getAsJsonArray("children");
                    // Cleared first so a reload does not append a second copy of every
                    // classification.
                    arrChildren.clear();
                    for (JsonElement element : arrCategories) {
                        JsonObject categoryJ = (JsonObject) element;
                        // Top-level categories get level 0 and the parent id "0".
                        recursivelyFindClassification_new(categoryJ, 0, "0");
                    }
                    getFolders(selectedFilter);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each node JSON carries object, links.self, relations.documents.objects and relations.folders
     * with empty and objects. Nodes are built depth-first: a null parent marks the tree's top,
     * which goes into rootFolder, and any other node is appended to its parent's child list.
     */
    void recursivelyFindChildFolders(Folder parent, JsonObject response) {
        Gson gson = new Gson();
        Folder child = gson.fromJson(response.getAsJsonObject("object"), Folder.class);
        // toString keeps the surrounding quotes of the JSON string.
        child.setSelf(((JsonObject) response.get("links")).get("self").toString());
        JsonArray documentArray = response.getAsJsonObject("relations").getAsJsonObject("documents").getAsJsonArray("objects");
        ArrayList<Document> docs = parseDocumentList(documentArray);
        child.setDocuments(docs);
        if (parent == null) {
            rootFolder = child;
        } else {
            // A parent's child list is created only when its first subfolder arrives, so folders
            // without subfolders keep a null list.
            if (parent.getChildFolders() == null) parent.setChildFolders(new ArrayList<Folder>());
            parent.getChildFolders().add(child);
        }
        // The empty flag decides whether to descend; the objects array is read only when it is
        // false.
        Boolean folderEmpty = response.getAsJsonObject("relations").getAsJsonObject("folders").get("empty").getAsBoolean();
        if (!folderEmpty) {
            JsonArray folderArray = response.getAsJsonObject("relations").getAsJsonObject("folders").getAsJsonArray("objects");
            for (JsonElement folderJson : folderArray) {
                recursivelyFindChildFolders(child, folderJson.getAsJsonObject());
            }
        }
    }

    /**
     * Flattens the tree in pre-order, each node with its depth and its parent's uid. Example: A
     * with children B and C gives [A(level 0, parent "0"), B(1, A's uid), C(1, A's uid)]. A null
     * node adds nothing.
     */
    void recursivelyFindClassification_new(JsonObject cat, int level, String parentId) {
        if (cat != null) {
            Gson gson = new Gson();
            Child category = gson.fromJson(cat, Child.class);
            category.setLevel(level);
            category.setParentId(parentId);
            // The presence of a children key alone marks the node as having children, even if the
            // array is empty.
            if (cat.get("children") != null) {
                category.setHasChildren(true);
                arrChildren.add(category);
                JsonArray childrenArray = cat.getAsJsonArray("children");
                for (JsonElement element : childrenArray) {
                    JsonObject childNode = (JsonObject) element;
                    recursivelyFindClassification_new(childNode, level + 1, category.getUid());
                }
            } else {
                arrChildren.add(category);
            }
        }
    }

    /**
     * Linear scan that compares ids with whitespace trimmed. The first match wins, and an unknown
     * id yields an empty name. The argument must be non-null.
     */
    String getClassificationNameById(String classificationId) {
        for (Child child : arrChildren) {
            if (child.getUid().trim().equals(classificationId.trim())) {
                return child.getDisplayKeyName();
            }
        }
        return "";
    }

    private ArrayList<Document> getFilteredDocuments(ArrayList<Document> documents) {
        ArrayList<Document> filteredListOnTheBasisOfDate = null;
        ArrayList<Document> filteredListOnTheBasisOfClassification = null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        // Both bounds are parsed as the start of the given day; the end bound takes in that whole
        // day. A document whose date fails to parse is left out.
        if (!DocumentFilterFragment.startDate.isEmpty()) {
            for (Document doc : documents) {
                try {
                    if (format.parse(doc.getCreatedDate().toString()).after(format1.parse(DocumentFilterFragment.startDate)) ||
                            (format.parse(doc.getCreatedDate().toString()).equals(format1.parse(DocumentFilterFragment.startDate)))) {
                        if (filteredListOnTheBasisOfDate == null) {
                            filteredListOnTheBasisOfDate = new ArrayList<>();
                        }
                        filteredListOnTheBasisOfDate.add(doc);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (filteredListOnTheBasisOfDate == null) {
                documents.clear();
            } else {
                documents.clear();
                documents = (ArrayList<Document>) filteredListOnTheBasisOfDate.clone();
                filteredListOnTheBasisOfDate = null;
            }
        }
        if (!DocumentFilterFragment.endDate.isEmpty()) {
            for (Document doc : documents) {
                try {
                    Calendar dayAfterEnd = Calendar.getInstance();
                    dayAfterEnd.setTime(format1.parse(DocumentFilterFragment.endDate));
                    dayAfterEnd.add(Calendar.DATE, 1);
                    if (format.parse(doc.getCreatedDate().toString()).before(dayAfterEnd.getTime())) {
                        if (filteredListOnTheBasisOfDate == null) {
                            filteredListOnTheBasisOfDate = new ArrayList<>();
                        }
                        filteredListOnTheBasisOfDate.add(doc);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (filteredListOnTheBasisOfDate != null) {
                documents.clear();
                documents = (ArrayList<Document>) filteredListOnTheBasisOfDate.clone();
            } else {
                documents.clear();
            }
        }
        if (DocumentFilterFragment.hasClassificationFilter) {
            for (Child child : DocumentFilterFragment.filrededDocClassifications) {
                if (child.isSelected()) {
                    for (Document doc : documents) {
                        if (doc.getClassificationName().equals(child.getDisplayKeyName())) {
                            if (filteredListOnTheBasisOfClassification == null) {
                                filteredListOnTheBasisOfClassification = new ArrayList<>();
                            }
                            filteredListOnTheBasisOfClassification.add(doc);
                        }
                    }
                }
            }
            if (filteredListOnTheBasisOfClassification == null) {
                documents.clear();
            } else {
                documents = (ArrayList<Document>) filteredListOnTheBasisOfClassification.clone();
            }
        }
        if (DocumentFilterFragment.SORTING_ORDER != -1 && !documents.isEmpty()) {
            switch (DocumentFilterFragment.SORTING_ORDER) {
                case 0:
                    Collections.sort(documents, new Comparator<Document>() {
                        @Override
                        public int compare(Document o1, Document o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    break;
                case 1:
                    Collections.sort(documents, new Comparator<Document>() {
                        @Override
                        public int compare(Document o1, Document o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    Collections.reverse(documents);
                    break;
                case 2:
                    Collections.sort(documents, new Comparator<Document>() {
                        @Override
                        public int compare(Document o1, Document o2) {
                            try {
                                if (format.parse(o1.getCreatedDate()).before(format.parse(o2.getCreatedDate())))
                                    return 1;
                                else if (format.parse(o1.getCreatedDate()).after(format.parse(o2.getCreatedDate())))
                                    return -1;
                            } catch (ParseException e) {
                                e.printStackTrace();
                                return 0;
                            }
                            return 0;
                        }
                    });
                    break;
                case 3:
                    Collections.sort(documents, new Comparator<Document>() {
                        @Override
                        public int compare(Document o1, Document o2) {
                            try {
                                if (format.parse(o1.getCreatedDate()).after(format.parse(o2.getCreatedDate())))
                                    return 1;
                                else if (format.parse(o1.getCreatedDate()).before(format.parse(o2.getCreatedDate())))
                                    return -1;
                            } catch (ParseException e) {
                                e.printStackTrace();
                                return 0;
                            }
                            return 0;
                        }
                    });
                    break;


            }
        }
        return documents;
    }

    /**
     * Assigns a new list to documents on every call and returns it, so each folder gets its own
     * list. Documents without relations.fileinfo.object.object are dropped.
     */
    ArrayList<Document> parseDocumentList(JsonArray documentArray) {
        documents = new ArrayList<>();
        for (JsonElement documentJson : documentArray) {
            JsonObject obj = documentJson.getAsJsonObject();
            Gson gson = new Gson();
            Document doc = gson.fromJson(obj.get("object"), Document.class);
            doc.setSelf(((JsonObject) obj.get("links")).get("self").toString());
            doc.setTraversed(((JsonObject) obj.get("links")).get("traversed").toString());
            if (obj.getAsJsonObject("relations") != null && obj.getAsJsonObject("relations").getAsJsonObject("fileinfo") != null
                    && obj.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object") != null
                    && obj.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object") != null) {

                JsonObject objectJson = obj.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object");
                // For name, path and uid only a doubled quote is collapsed, so the outer JSON
                // quotes stay. Extension has every quote removed, so "pdf" in JSON becomes pdf.
                doc.setFileInfoName(objectJson.has("name") ? objectJson.get("name").toString().replace("\"\"", "\"") : null);
                doc.setFileInfoPath(objectJson.has("path") ? objectJson.get("path").toString().replace("\"\"", "\"") : null);
                doc.setFileInfoUid(objectJson.has("uid") ? objectJson.get("uid").toString().replace("\"\"", "\"") : null);
                doc.setExtension(objectJson.has("extension") ? objectJson.get("extension").toString().replace("\"", "") : null);

                // Ids missing from arrChildren give an empty classification name.
                doc.setClassificationName(getClassificationNameById(doc.getClassificationId()));
                documents.add(doc);
            }
        }
        return documents;
    }

    @Override
    public void onBackPressed() {
        // With selections, they are returned with RESULT_OK. Otherwise no result is set, and the
        // caller gets the default RESULT_CANCELED.
        if (folderDocumentListAdapter.getDocumentsToBeAttached() != null && !folderDocumentListAdapter.getDocumentsToBeAttached().isEmpty()) {
            Intent i = new Intent();
            i.putExtra("documentsToBeAttached", folderDocumentListAdapter.getDocumentsToBeAttached());
            setResult(RESULT_OK, i);
            super.onBackPressed();
        }
        finish();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filtering narrows the adapter's current data set, so a shorter query (a deletion) first
        // restores the root's data. Example: going from "plan" to "pla" resets to the root and
        // then filters by "pla", while typing "plans" narrows the already filtered list.
        if (seachQueryText.length() > query.length()) {
            folderDocumentListAdapter.setData(folderDocumentListAdapter.getRootFolder());
        }
        seachQueryText = query;
        // With nothing to filter it returns false and leaves the list untouched.
        if (folderDocumentListAdapter.getDataSet() != null && !folderDocumentListAdapter.getDataSet().isEmpty()) {
            final ArrayList<Object> filteredData = filter(folderDocumentListAdapter.getDataSet(), query);
            folderDocumentListAdapter.setDataSet(filteredData);
            folderDocumentListAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Case-insensitive substring match on names, keeping list order. Folders and documents with a
     * null name, and objects of any other type, are dropped; an empty query keeps every named
     * item.
     */
    private ArrayList<Object> filter(ArrayList<Object> documents, String query) {
        query = query.toLowerCase();
        final ArrayList<Object> filteredDocs = new ArrayList<>();
        for (Object item : documents) {
            if (item instanceof Folder && ((Folder) item).getName() != null) {
                final String text = ((Folder) item).getName().toLowerCase();
                if (text.contains(query)) {
                    filteredDocs.add(item);
                }
            } else if (item instanceof Document && ((Document) item).getName() != null) {
                final String text = ((Document) item).getName().toLowerCase();
                if (text.contains(query)) {
                    filteredDocs.add(item);
                }
            }
        }
        return filteredDocs;
    }


}
