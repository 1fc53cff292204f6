/*
 * Shows a browsable tree of folders and documents loaded with Retrofit, for a work step, a work
 * package, or the project or tenant level picked from a toolbar dropdown. Loading starts in
 * getDocumentsMetaData, which flattens the classification tree into arrChildren and then calls
 * getFolders. For a work package, getFolders chains into getTenantFolders, which appends to the
 * same allFolder list. Each response object becomes a Folder tree through
 * recursivelyFindChildFolders, whose documents come from parseDocumentList and pass through
 * getFilteredDocuments when DocumentFilterFragment reports an active filter. The adapter keeps the
 * navigation history that the back icon pops, and the search box narrows the adapter's current
 * rows by name.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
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
 * Acts as the search bar's query listener, so each edit of the search text re-filters the rows the
 * adapter is showing.
 */
public class FolderDocumentsListFragment extends Fragment implements SearchView.OnQueryTextListener {



    public static final int LEVEL_COMPANY = 0;
    public static final int LEVEL_PROJECT = 1;
    /**
     * Pattern for the documents' created-date strings: milliseconds and a literal Z. No time zone
     * is set on the formatters built from it, so they parse in the device's default zone.
     */
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView textViewNoData;
    /**
     * Top-level folders of the current load. getFolders replaces this list on every response, and
     * getTenantFolders appends to whatever getFolders left in it.
     */
    ArrayList<Folder> allFolder;
    /**
     * Flattened classification tree filled by recursivelyFindClassification_new. It is read when
     * document classification names are resolved and is handed to the filter screen.
     */
    ArrayList<Child> arrChildren = new ArrayList<>();

    /**
     * True when no "folder" argument was given. onResume uses it to keep the back icon hidden.
     */
    private boolean isFirstInstance;
    ArrayList<Folder> foldersArrayList;

    /**
     * Holds the last top-level folder built by recursivelyFindChildFolders. onResume also treats a
     * non-null value as "already loaded", and openFilter clears it to force a reload.
     */
    Folder rootFolder;
    private FolderDocumentListAdapter folderDocumentListAdapter;

    WorkPackage workPackage;
    private WorkStep workStep;
    private String[] localeArray;
    private int documentLevel;
    ImageView imageViewBack;
    /**
     * Replaced by every parseDocumentList call, so afterwards it holds only the last folder's
     * documents.
     */
    ArrayList<Document> documents;
    /**
     * Either "Project" or "Tenant". It is passed as the level to getFolders and chooses which
     * endpoint is called when there is no work step or work package.
     */
    String selectedFilter = "Project";

    private ListView wpOptionList;
    private Toolbar wpToolBar;
    private TextView wpToolBarTitle;
    /**
     * Toolbar title. It is replaced by a localized entry from document_level_options once the host
     * is a HomeActivity.
     */
    String title = "Project Level";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppCompatActivity callingActivity;
    SearchView searchView;
    /**
     * Search text from the previous onQueryTextChange call, compared by length to tell a deletion
     * from an addition.
     */
    private String seachQueryText = "";


    /**
     * Builds an instance for the project or company listing. onCreate reads the level back under
     * the "documentLevel" key.
     */
    public static FolderDocumentsListFragment newInstance(int documentLevel) {
        FolderDocumentsListFragment myFragment = new FolderDocumentsListFragment();

        Bundle args = new Bundle();
        args.putInt("documentLevel", documentLevel);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Builds an instance scoped to a work package. getFolders then loads that package's folders
     * followed by its tenant folders.
     */
    public static FolderDocumentsListFragment newInstance(WorkPackage workPackage) {
        FolderDocumentsListFragment myFragment = new FolderDocumentsListFragment();

        Bundle args = new Bundle();
        args.putParcelable("workPackage", workPackage);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Builds an instance scoped to a work step. Because workStep is non-null, the toolbar title is
     * left alone and getFolders uses the step's own folder endpoint.
     */
    public static FolderDocumentsListFragment newInstance(WorkStep workStep) {
        FolderDocumentsListFragment fragment = new FolderDocumentsListFragment();

        Bundle args = new Bundle();
        args.putSerializable("workStep", workStep);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Only the first key found is read, checked in the order workStep, documentLevel, folder,
        // workPackage, so a bundle holding several of these keys yields only one scope.
        if (bundle != null) {
            if (bundle.containsKey("workStep")) {
                workStep = (WorkStep) bundle.getSerializable("workStep");
            } else if (bundle.containsKey("documentLevel")) {
                documentLevel = bundle.getInt("documentLevel", -1);
            } else if (bundle.containsKey("folder")) {
                rootFolder = (Folder) bundle.getParcelable("folder");
            } else if (bundle.containsKey("workPackage")) {
                workPackage = (WorkPackage) bundle.getParcelable("workPackage");
            }
            // The three factories above never put a "folder" argument, so instances made through
            // them start with isFirstInstance true.
            isFirstInstance = rootFolder == null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // callingActivity is set in onAttach, which runs before this method, so only a
        // HomeActivity host gets this fragment's options menu.
        setHasOptionsMenu(callingActivity instanceof HomeActivity);
        View rootView = inflater.inflate(R.layout.fragment_folder, container, false);
        wpOptionList = rootView.findViewById(R.id.document_option_list);
        wpToolBar = rootView.findViewById(R.id.wp_toolbar);
        wpToolBarTitle = rootView.findViewById(R.id.wp_toolbar_title);
        recyclerView = rootView.findViewById(R.id.recycler_document);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewNoData = rootView.findViewById(R.id.noData_label);
        imageViewBack = rootView.findViewById(R.id.iv_back_icon);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the query first makes the level that is restored next appear
                // unfiltered.
                searchView.setQuery("",false);
                // The adapter's history acts as a stack whose last entry is the level on screen.
                // With history [A, B, C], C is removed and B is shown, and the icon stays visible.
                // With [A, B], B is removed and A is shown, and the icon is hidden because the top
                // level is reached.
                if (folderDocumentListAdapter != null && folderDocumentListAdapter.getRootFolderHistory() != null && folderDocumentListAdapter.getRootFolderHistory().size() >= 1) {
                    Folder removeFolder = folderDocumentListAdapter.getRootFolderHistory().get(folderDocumentListAdapter.getRootFolderHistory().size() - 1);
                    folderDocumentListAdapter.getRootFolderHistory().remove(removeFolder);
                    if (folderDocumentListAdapter.getRootFolderHistory().size() > 0) {
                        folderDocumentListAdapter.setData(folderDocumentListAdapter.getRootFolderHistory()
                                .get(folderDocumentListAdapter.getRootFolderHistory().size() - 1));
                        if (folderDocumentListAdapter.getRootFolderHistory().size() == 1) {
                            imageViewBack.setVisibility(View.GONE);
                        }
                    } else {
                        imageViewBack.setVisibility(View.GONE);
                        v.setVisibility(View.GONE);
                    }
                }
            }
        });
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);

        // rootFolder is still null on a fresh instance. Rows arrive later through setData once the
        // network calls finish.
        folderDocumentListAdapter = new FolderDocumentListAdapter((AppCompatActivity) getActivity(),
                this, rootFolder, imageViewBack);

        recyclerView.setAdapter(folderDocumentListAdapter);
        recyclerView.setVisibility(View.VISIBLE);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always returns to the top level, so the history is dropped and the
                // back icon hidden before reloading.
                imageViewBack.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.GONE);
                if (folderDocumentListAdapter != null && folderDocumentListAdapter.getRootFolderHistory() != null) {
                    folderDocumentListAdapter.clearRootFolderHistory();
                }
                // For a work package the list is emptied right away, because getTenantFolders
                // appends to allFolder. The search is not cleared on this branch.
                if (workPackage != null) {
                    allFolder = new ArrayList<>();
                    Folder folder = new Folder();
                    folder.setChildFolders(allFolder);
                    folderDocumentListAdapter.setData(folder);
                } else {
                    clearSearch();
                }
                // Only folders are refetched. The classification list loaded earlier in
                // arrChildren is reused to name the documents.
                getFolders(selectedFilter);
                // The swipe spinner is stopped at once. getFolders shows the progress bar for the
                // rest of the load.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        if (callingActivity instanceof HomeActivity) {
            // The toolbar title's parent acts as a dropdown toggle. Its second child is turned 0
            // degrees while the option list is shown and 180 degrees while it is hidden.
            ViewGroup parent = (ViewGroup) ((HomeActivity) callingActivity).setToolbarWithOptionTitle(title, null, true).getParent();
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchView.setQuery("",false);
                    if (wpOptionList.getVisibility() == View.VISIBLE) {
                        wpOptionList.setVisibility(View.INVISIBLE);
                        parent.getChildAt(1).setRotation(180);

                    } else {
                        wpOptionList.setVisibility(View.VISIBLE);
                        parent.getChildAt(1).setRotation(0);
                    }

                }
            });
            localeArray = getResources().getStringArray(R.array.document_level_options);
            // The title is recomputed from the localized array after the toolbar was first set
            // with the default "Project Level" text. Index 1 is used for the tenant filter,
            // otherwise index 0.
            title = localeArray[selectedFilter.equals("Tenant") ? 1 : 0];
            wpOptionList.setSelection(0);
            wpOptionList.setSelected(true);
            wpOptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The tapped position is matched against the English version of the same
                    // array, so the choice works in any device language. The localized array is
                    // used only for display. For example, position 1 maps to "Company Level",
                    // which sets the filter to "Tenant".
                    String[] enStringArray = UtilityFunctions.getLocaleStringResource(Locale.ENGLISH, R.array.document_level_options, getActivity());
                    String selectedName = enStringArray[position];
                    title = localeArray[position];
                    ((HomeActivity) callingActivity).setToolbarWithOptionTitle(title, null, true);
                    wpOptionList.setVisibility(View.INVISIBLE);
                    parent.getChildAt(1).setRotation(180);
                    if (selectedName.equalsIgnoreCase("Project Level")) {
                        selectedFilter = "Project";
                    } else if (selectedName.equalsIgnoreCase("Company Level")) {
                        selectedFilter = "Tenant";
                    }
                    imageViewBack.setVisibility(View.GONE);
                    if (folderDocumentListAdapter != null && folderDocumentListAdapter.getRootFolderHistory() != null) {
                        folderDocumentListAdapter.clearRootFolderHistory();
                    }
                    // Switching level reloads the classification metadata as well as the folders,
                    // unlike a swipe refresh.
                    getDocumentsMetaData(selectedFilter);
                }
            });
        }

        // searchView is assigned after the click listeners that use it. Those listeners only run
        // on later user events, by which time it is set.
        searchView = rootView.findViewById(R.id.search_bar);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(false);

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cached here so onCreateView and onResume can check for HomeActivity.
        callingActivity = (AppCompatActivity) getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Locks the host to portrait whenever this fragment becomes visible to the user.
        if (isVisibleToUser && getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (callingActivity instanceof HomeActivity) {
            if (workStep == null) {
                ((HomeActivity) callingActivity).setToolbarWithOptionTitle(title, null, true);
            }
        }
        // Folder loading always goes through getDocumentsMetaData first. Once a load has run,
        // rootFolder is set by recursivelyFindChildFolders, so later resumes skip reloading and
        // show the back icon below the top level.
        if (rootFolder == null) {
            // On the first resume, and after openFilter cleared rootFolder, the full
            // metadata-then-folders load runs.
            getDocumentsMetaData(selectedFilter);
        } else {
            isFirstInstance = false;
        }
        // The back icon shows only when this is not a first instance and the adapter's history
        // holds more than one level.
        imageViewBack.setVisibility(isFirstInstance || folderDocumentListAdapter.getRootFolderHistory() == null
                || folderDocumentListAdapter.getRootFolderHistory().size() <= 1 ? View.GONE : View.VISIBLE);
    }

    private void setUpToolBar(String title) {
        // Work-step screens keep their own toolbar. This cast requires the host to be a
        // HomeActivity.
        if (workStep == null) {
            ((HomeActivity) getActivity()).setToolbarDisplay(title, null, true);
        }
    }



    /**
     * Picks the endpoint by precedence: work step first, then work package, then the "project" or
     * "Tenant" level string compared without regard to case.
     */
    void getFolders(String level) {
        // A user-driven refresh already hid the no-data label, so this check only matters for
        // other callers.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            textViewNoData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.VISIBLE);
        Call<List<JsonObject>> ft = null;
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        if (workStep != null) {
            // The self link is stored with its JSON quotes, so they are stripped before the link
            // is used as a path.
            ft = apiService.getFoldersOfObject(workStep.getSelfLink().replace("\"", ""), AppConstants.activeRoleId);
        } else if (workPackage != null) {
            String projectHeader = AppConstants.projectId;
            // Removing the "/tenant/projects/<projectId>" prefix leaves a path relative to the
            // project, because the project id is passed separately as the first argument.
            String selfLink = workPackage.getSelf().replace("\"", "").replace("/tenant/projects/" + AppConstants.projectId, "");
            // Admin roles are sent with adminActiveID and other roles with activeRoleId. The same
            // choice is made for the tenant-level and tenant-folder calls.
            ft = AppConstants.roleAdmin ? apiService.getFoldersOfWorkPackageWithProjectFolder1(projectHeader, AppConstants.adminActiveID, selfLink) : apiService.getFoldersOfWorkPackageWithProjectFolder1(projectHeader, AppConstants.activeRoleId, selfLink);
        } else if (level.equalsIgnoreCase("project")) {
            ft = apiService.getFoldersProjectLevel(AppConstants.projectId, AppConstants.activeRoleId);
        } else if (level.equalsIgnoreCase("Tenant")) {
            ft = AppConstants.roleAdmin ? apiService.getFoldersTenantLevel(AppConstants.adminActiveID) : apiService.getFoldersTenantLevel(AppConstants.activeRoleId);
        }
        ft.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // The previous load's folders are discarded before the new trees are built.
                allFolder = new ArrayList<>();
                if (response.body() != null && response.body().size() > 0) {
                    for (int i = 0; i < response.body().size(); i++) {
                        JsonObject mainObject = response.body().get(i);
                        // Each top-level object is built into a tree whose root is left in
                        // rootFolder, then that root is appended. So N objects give N top-level
                        // folders.
                        recursivelyFindChildFolders(null, mainObject);
                        allFolder.add(rootFolder);
                    }
                    // For a work package, getTenantFolders finishes the load: it hides the
                    // progress bar and sets the adapter data after appending tenant folders.
                    if (workPackage != null) {
                        getTenantFolders();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // A nameless wrapper Folder carries the top-level list, because the
                        // adapter takes a single Folder as its data.
                        Folder folder = new Folder();
                        folder.setChildFolders(allFolder);
                        folderDocumentListAdapter.setData(folder);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // Even an empty result sets an empty wrapper, so rows from the previous level
                    // do not stay on screen.
                    if (workPackage != null) {
                        getTenantFolders();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Folder folder = new Folder();
                        folder.setChildFolders(allFolder);
                        folderDocumentListAdapter.setData(folder);
                        textViewNoData.setVisibility(View.VISIBLE);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The snackbar appears only when the device is offline. Other failures are just
                // logged.
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                Log.e("retro fail", t.toString());
            }
        });

    }

    /**
     * Expects allFolder to hold the work package's project folders from getFolders. It appends the
     * tenant folders and shows both together.
     */
    void getTenantFolders() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        String projectHeader = AppConstants.projectId;
        String selfLink = workPackage.getSelf().replace("\"", "").replace("/tenant/projects/" + AppConstants.projectId, "");
        Call<List<JsonObject>> ft = AppConstants.roleAdmin ? apiService.getTenantFoldersOfWorkPackageWithProjectFolder1(projectHeader, AppConstants.adminActiveID, selfLink) : apiService.getTenantFoldersOfWorkPackageWithProjectFolder1(projectHeader, AppConstants.activeRoleId, selfLink);
        ft.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                if (response.body() != null && response.body().size() > 0) {
                    for (int i = 0; i < response.body().size(); i++) {
                        JsonObject mainObject = response.body().get(i);
                        // As in getFolders, each returned object becomes one tree, and its root is
                        // appended after the project-level folders.
                        recursivelyFindChildFolders(null, mainObject);
                        allFolder.add(rootFolder);
                    }
                    Folder folder = new Folder();
                    folder.setChildFolders(allFolder);
                    folderDocumentListAdapter.setData(folder);
                } else {
                    // The no-data label appears only when both calls came back empty. For example,
                    // 2 project folders and 0 tenant folders still show the 2 folders.
                    if (allFolder != null && allFolder.size() == 0) {
                        textViewNoData.setVisibility(View.VISIBLE);
                    } else {
                        Folder folder = new Folder();
                        folder.setChildFolders(allFolder);
                        folderDocumentListAdapter.setData(folder);
                    }
                }

                progressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                progressBar.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                // On failure, whatever getFolders already collected is still displayed.
                if (allFolder != null && allFolder.size() == 0) {
                    textViewNoData.setVisibility(View.VISIBLE);
                } else {
                    Folder folder = new Folder();
                    folder.setChildFolders(allFolder);
                    folderDocumentListAdapter.setData(folder);
                }
            }
        });
    }

    /**
     * The level is only passed through. The metadata request is the same for every level and
     * scope.
     */
    void getDocumentsMetaData(String level) {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> ft = apiService.getDocumentMetaForProject(AppConstants.activeRoleId);
        ft.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The bar is hidden here but shown again by getFolders, so it stays visible across
                // the whole chained load.
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    arrChildren.clear();

                    // Each top-level classification starts at depth 0 with parent id "0".
                    JsonArray metaTreeChildren = response.body().getAsJsonObject("classification_tree").getAsJsonArray("children");

                    for (JsonElement el : metaTreeChildren) {
                        recursivelyFindClassification_new((JsonObject) el, 0, "0");
                    }
                    // Folders load only after arrChildren is filled, because parseDocumentList
                    // resolves each document's classification name from it. A null body stops the
                    // chain without loading any folders.
                    getFolders(level);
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
     * Builds Folder trees depth-first. A null parent marks a top-level object, which becomes
     * rootFolder. Otherwise the new folder is added to the parent's child list, which is created
     * on first use.
     */
    void recursivelyFindChildFolders(Folder test, JsonObject obj) {
        Gson gson = new Gson();
        Folder tempFolder = gson.fromJson(obj.getAsJsonObject("object"), Folder.class);
        // toString keeps the JSON quotes around the link, which is why callers later strip quotes
        // from self links.
        tempFolder.setSelf(((((JsonObject) obj.get("links"))).get("self")).toString());
        // The documents are parsed, and filtered when a filter is active, while the folder is
        // being built. That way every level of the tree shows filtered contents.
        tempFolder.setDocuments(parseDocumentList(obj.getAsJsonObject("relations").getAsJsonObject("documents").getAsJsonArray("objects")));
        if (test == null) {
            rootFolder = tempFolder;
        } else {
            if (test.getChildFolders() == null) {
                test.setChildFolders(new ArrayList<Folder>());
            }
            test.getChildFolders().add(tempFolder);
        }
        // Recursion runs only when the relation reports it is not empty. Each child is attached to
        // its parent before the child's own subfolders are walked.
        boolean isEmptyFolder = obj.getAsJsonObject("relations").getAsJsonObject("folders").get("empty").getAsBoolean();
        if (!isEmptyFolder) {
            for (JsonElement el : obj.getAsJsonObject("relations").getAsJsonObject("folders").getAsJsonArray("objects")) {
                recursivelyFindChildFolders(tempFolder, el.getAsJsonObject());
            }
        }

    }

    /**
     * Flattens the classification tree in pre-order, recording each node's depth and its parent's
     * uid. For a root R with child C, the result is [R at level 0 with parent "0", C at level 1
     * with parent R's uid].
     */
    void recursivelyFindClassification_new(JsonObject obj, int level, String parent) {
        if (obj != null) {
            Child p = new Gson().fromJson(obj, Child.class);
            p.setLevel(level);
            p.setParentId(parent);
            // Any node that has a "children" key is marked as having children, even if the array
            // turns out to be empty.
            if (obj.get("children") != null) {
                p.setHasChildren(true);
                arrChildren.add(p);
                JsonArray mainobject = obj.getAsJsonArray("children");
                for (JsonElement el : mainobject) {
                    recursivelyFindClassification_new((JsonObject) el, level + 1, p.getUid());
                }
            } else {
                arrChildren.add(p);
            }
        }
    }

    /**
     * Linear search over the flattened classifications, comparing trimmed ids. It returns the
     * first matching display name, or "" when no classification has that id.
     */
    String getClassificationNameById(String id) {
        for (Child p : arrChildren) {
            if (p.getUid().trim().equals(id.trim())) {
                return p.getDisplayKeyName();
            }
        }
        return "";
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items already added by the host do not appear alongside
        // this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.menu_document, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_filter:
                openFilter();
                break;

        }

        return processed;
    }

    private void openFilter() {
        // The filter screen receives the flattened classification list, so it can offer the same
        // classifications that documents are named from.
        DocumentFilterFragment filterFragment = DocumentFilterFragment.newInstance(arrChildren);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
        // Cleared so that the list is loaded again, and filtered, when this fragment comes back.
        rootFolder = null;
        // The filter replaces this fragment in the shared container and is added to the back
        // stack, so pressing Back returns here and onResume reloads.
        ft.replace(R.id.fragment_container, filterFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Applies the static DocumentFilterFragment state in a fixed order: start date, end date,
     * classification, then sort. Each stage narrows the output of the previous one.
     */
    private ArrayList<Document> getFilteredDocuments(ArrayList<Document> documents) {
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        // Document timestamps use the full pattern, while filter dates are plain days. A filter
        // day therefore becomes midnight at the start of that day, in the device zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (!DocumentFilterFragment.startDate.isEmpty()) {
            ArrayList<Document> resultDoc0 = null;
            //if start date is specified, collect all documents created on or after it
            for (Document d : documents) {
                try {
                    // A document created exactly at midnight of the start day passes through
                    // equals. Any later time passes through after.
                    if (sdf.parse(d.getCreatedDate().toString()).after(simpleDateFormat.parse(DocumentFilterFragment.startDate))
                            || sdf.parse(d.getCreatedDate().toString()).equals(simpleDateFormat.parse(DocumentFilterFragment.startDate))) {
                        if (resultDoc0 == null) {
                            resultDoc0 = new ArrayList<Document>();
                        }
                        resultDoc0.add(d);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The caller's list is emptied in place. When some documents match, a copy of the
            // matches is then used for the next stages.
            if (resultDoc0 == null) {
                documents.clear();
            } else {
                documents.clear();
                documents = (ArrayList<Document>) resultDoc0.clone();
                resultDoc0 = null;
            }

        }
        if (!DocumentFilterFragment.endDate.isEmpty()) {
            ArrayList<Document> resultDoc0 = null;
            //if end date is specified, collect all documents created on or before it
            for (Document d : documents) {
                try {
                    Calendar dayAfterEnd = Calendar.getInstance();
                    dayAfterEnd.setTime(simpleDateFormat.parse(DocumentFilterFragment.endDate));
                    // The bound is midnight at the start of the day after the end date, so
                    // everything created during the end day itself still passes. For example, a
                    // document created late in the evening of the end day is kept.
                    dayAfterEnd.add(Calendar.DATE, 1);
                    if (sdf.parse(d.getCreatedDate().toString()).before(dayAfterEnd.getTime())) {
                        if (resultDoc0 == null) {
                            resultDoc0 = new ArrayList<Document>();
                        }
                        resultDoc0.add(d);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (resultDoc0 == null) {
                documents.clear();
            } else {
                documents.clear();
                documents = (ArrayList<Document>) resultDoc0.clone();
            }

        }

        if (DocumentFilterFragment.hasClassificationFilter) {
            ArrayList<Document> resultDocClass = null;
            // Matches are grouped in the order of the selected classifications, comparing each
            // document's resolved classification name with the classification's display name.
            for (Child child : DocumentFilterFragment.filrededDocClassifications) {
                if (child.isSelected()) {
                    for (Document d : documents) {
                        if (d.getClassificationName().equals(child.getDisplayKeyName())) {
                            if (resultDocClass == null) {
                                resultDocClass = new ArrayList<Document>();
                            }
                            resultDocClass.add(d);
                        }
                    }
                }
            }
            // When a classification filter is active but nothing matches, no documents remain.
            if (resultDocClass == null) {
                documents.clear();
            } else {
                documents = (ArrayList<Document>) resultDocClass.clone();
            }
        }//classification filter ends.

        // A sort order of -1 leaves the list in the order left by the previous stages.
        if (DocumentFilterFragment.SORTING_ORDER != -1 && !documents.isEmpty()) {
            switch (DocumentFilterFragment.SORTING_ORDER) {
                case 0:
                    // ascending
                    Collections.sort(documents, new Comparator<Document>() {
                        @Override
                        public int compare(Document p1, Document p2) {
                            return p1.getName().compareTo(p2.getName());
                        }
                    });
                    break;
                case 1:
                    // descending
                    Collections.sort(documents, new Comparator<Document>() {
                        @Override
                        public int compare(Document p1, Document p2) {
                            return p1.getName().compareTo(p2.getName());
                        }
                    });
                    // Descending name order is produced by sorting ascending and then reversing
                    // the list.
                    Collections.reverse(documents);
                    break;
                case 2:
                    // newest first
                    Collections.sort(documents, new Comparator<Document>() {
                        @Override
                        public int compare(Document p1, Document p2) {
                            try {
                                // Returning 1 when p1 is earlier puts later dates first. Two dates
                                // that cannot be parsed, or are equal, compare as 0.
                                if (sdf.parse(p1.getCreatedDate()).before(sdf.parse(p2.getCreatedDate())))
                                    return 1;
                                else if (sdf.parse(p1.getCreatedDate()).after(sdf.parse(p2.getCreatedDate())))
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
                    // oldest first
                    Collections.sort(documents, new Comparator<Document>() {
                        @Override
                        public int compare(Document p1, Document p2) {
                            try {
                                // This is the mirror of the newest-first comparator, so earlier
                                // dates come first.
                                if (sdf.parse(p1.getCreatedDate()).after(sdf.parse(p2.getCreatedDate())))
                                    return 1;
                                else if (sdf.parse(p1.getCreatedDate()).before(sdf.parse(p2.getCreatedDate())))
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
        return documents;
    }

    /**
     * Builds Document objects from a folder's document relation. A document is kept only when its
     * fileinfo object carries an inner "object", and its classification name is resolved from
     * arrChildren at this point.
     */
    ArrayList<Document> parseDocumentList(JsonArray objects) {
        documents = new ArrayList<>();
        for (JsonElement el : objects) {
            JsonObject tempObject = el.getAsJsonObject();
            Gson gson = new Gson();
            Document document = gson.fromJson((tempObject).get("object"), Document.class);
            // Both links start as the document's own self link, and the file path is replaced by
            // the fileinfo's self link when one is present.
            document.setSelf(((((JsonObject) tempObject.get("links"))).get("self")).toString());
            document.setFileSelfpath(((((JsonObject) tempObject.get("links"))).get("self")).toString());
            if (tempObject.getAsJsonObject("relations") != null && tempObject.getAsJsonObject("relations").getAsJsonObject("fileinfo") != null && tempObject.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object") != null) {
                if (tempObject.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object") != null) {
                    JsonObject fileInfoObject = tempObject.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object");
                    // Name, path and uid keep the quoting that toString adds, with only doubled
                    // quote pairs collapsed. The extension has every quote removed.
                    document.setFileInfoName(fileInfoObject.has("name") ? fileInfoObject.get("name").toString().replace("\"\"", "\"") : null);
                    document.setFileInfoPath(fileInfoObject.has("path") ? fileInfoObject.get("path").toString().replace("\"\"", "\"") : null);
                    document.setFileInfoUid(fileInfoObject.has("uid") ? fileInfoObject.get("uid").toString().replace("\"\"", "\"") : null);
                    document.setExtension(fileInfoObject.has("extension") ? fileInfoObject.get("extension").toString().replace("\"", "") : null);
                    // If arrChildren has no entry for the id, the classification name becomes "",
                    // and a classification filter will not match that document.
                    document.setClassificationName(getClassificationNameById(document.getClassificationId()));
                    documents.add(document);
                }
                if (tempObject.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links") != null) {
                    document.setFileSelfpath(((((JsonObject) tempObject.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links"))).get("self")).toString());
                }
            }
        }
        // The filter runs here, once per folder, so each folder's document list is filtered and
        // sorted independently.
        return DocumentFilterFragment.isFiltered ? getFilteredDocuments(documents) : documents;
    }

    public void setVisibilityMessage() {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering only narrows the adapter's current rows, so a deletion first restores the
        // adapter's root folder. For example, going from "abc" to "ab" restores the full list and
        // then filters by "ab", while going from "ab" to "abc" filters the already narrowed rows.
        if(seachQueryText.length() > newText.length()){
            folderDocumentListAdapter.setData(folderDocumentListAdapter.getRootFolder());
        }
        seachQueryText = newText;
        // With no rows there is nothing to narrow, and false is returned without touching the
        // adapter.
        if(folderDocumentListAdapter.getDataSet() != null && !folderDocumentListAdapter.getDataSet().isEmpty()) {
            ArrayList<Object> filter = filter(folderDocumentListAdapter.getDataSet(), newText);
            folderDocumentListAdapter.setDataSet(filter);
            folderDocumentListAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            return true;
        }else{
            return false;
        }
    }

    public void clearSearch() {
        // The stored text is reset before the view's query, so a text-change callback caused by
        // setQuery is not treated as a deletion.
        seachQueryText = "";
        searchView.setQuery("",false);
    }

    /**
     * Case-insensitive substring match on folder and document names, lowercased with the default
     * locale. Items with a null name, or of any other type, are dropped. An empty query keeps
     * every named folder and document. For example, the query "Plan" keeps "Site plans", because
     * "plan" is contained in "site plans".
     */
    private ArrayList<Object> filter(ArrayList<Object> dataSet, String query) {
        query = query.toLowerCase();
        ArrayList<Object> filteredList = new ArrayList<>();
        for (Object item : dataSet) {
            String text = "";
            if(item instanceof Folder) {
                Folder folder = (Folder) item;
                if(folder.getName()!=null){
                    text = folder.getName();
                }else{
                    continue;
                }
            } else if (item instanceof Document) {
                Document document = (Document) item;
                if(document.getName()!=null){
                    text = document.getName();
                }else{
                    continue;
                }
            } else {
                continue;
            }
            text = text.toLowerCase();
            if (text.contains(query)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

}
