/*
 * Shows a list of work packages, tagged model elements or documents to attach to an issue, and
 * hands the edited selection back to the caller. Callers start it through the static starters,
 * which put the mode flags, issue uid, attachment type and current selection into intent extras.
 * onCreate reads these extras, builds one IssueAttachmentListAdapter, and starts one asynchronous
 * Retrofit fetch chosen by attachment type and by whether an issue uid was given. Each fetch
 * parses the JSON with Gson into the shared workPackages, taggedItems or documents list and passes
 * a clone of it to the adapter, usually together with associatedItemList. For work packages and
 * model elements in edit mode, the issue-scoped fetch first merges the issue's current links into
 * associatedItemList and then loads the full list to choose from.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.ResourceItem;
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.IssueAttachmentListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IssueAttachmentActivity extends AppCompatActivity implements View.OnClickListener {

        private AppBarLayout appBarLayout;
        private Toolbar toolbar;
        RecyclerView recyclerView;
        ProgressBar progressBar;
        /**
         * Current selection of attachable items. It comes in through the intent, is replaced by an
         * empty list when missing, grows during the edit-mode merges, and is handed to the
         * adapter, so it is never null once onCreate has passed that check.
         */
        ArrayList<EditableIssueItem> associatedItemList;
        private ArrayList<Document> documents;
        /**
         * These three values are compared with attachmentType. In onCreate, any type other than
         * WORK_PACKAGES or TAGGED_ITEMS takes the documents path, and getWPUIDs matches the
         * WORK_PACKAGES text while ignoring case.
         */
        public static final String DOCUMENTS = "Documents";
        public static final String WORK_PACKAGES = "WorkPackages";
        public static final String TAGGED_ITEMS = "Model Elements";
        /**
         * Set only from the "attachmentType" extra. onCreate and onBackPressed call equals on it,
         * so a launch without this extra throws a NullPointerException.
         */
        private String attachmentType;
        /**
         * Both flags stay false when their extras are missing. The plain startActivity starter
         * never sends isEditIssue, so that path always runs with isEditIssue false.
         */
        private boolean isEditMode, isEditIssue;
        /**
         * workPackages and taggedItems are created on first use and cleared on later fetches
         * rather than replaced. Code that already holds the reference, such as the search
         * listener, therefore always sees the latest results.
         */
        private ArrayList<WorkPackage> workPackages;
        private ArrayList<TaggedItem> taggedItems;
        private Issue issue;

        private IssueAttachmentListAdapter issueAttachmentListAdapter;
        /**
         * Optional work package from the "workPackage" extra. It is null unless the matching
         * starter received a non-null package. getTaggedItemList uses it to choose between the
         * project-wide query and the query for that package.
         */
        private WorkPackage workPackage;
        TextView textViewNoData;
        TextView title;
        EditText customSearch;
        /**
         * Last trimmed text from the search box. It is updated on every keystroke before
         * filtering.
         */
        public String searchQuery = "";

        /**
         * A null or empty uid makes onCreate pick the project-wide fetch for the chosen type
         * instead of the fetch scoped to this issue.
         */
        private String issueUid;
        /**
         * Read inside getWPUIDs, so onCreate must assign it before calling that method. Its uids
         * then help scope the model-element query.
         */
        private ArrayList<WorkPackage> associatedWP;

        /**
         * Launches the screen without expecting a result, so the selection set in onBackPressed is
         * not returned to anyone. The type string must match one of the constants above to pick
         * the matching fetch.
         */
        public static void startActivity(AppCompatActivity activity, boolean isEditMode, String uid, String type, ArrayList<EditableIssueItem> associatedItems) {
                Intent intent = new Intent(activity, IssueAttachmentActivity.class);
                intent.putExtra("isEditMode", isEditMode);
                intent.putExtra("uid", uid);
                intent.putExtra("attachmentType", type);
                intent.putExtra("associatedItemList", associatedItems);
                activity.startActivity(intent);
        }

        /**
         * Result-returning launch. The caller gets the selection under "associatedItemList"
         * together with "attachmentType" when the user leaves with a non-empty work-package or
         * model-element selection.
         */
        public static void startActivityForResult(AppCompatActivity activity, boolean isEditMode, String uid, String type, ArrayList<EditableIssueItem> associatedItems, boolean isEdit, int requestCode) {
                Intent intent = new Intent(activity, IssueAttachmentActivity.class);
                intent.putExtra("isEditMode", isEditMode);
                intent.putExtra("isEditIssue", isEdit);
                intent.putExtra("uid", uid);
                intent.putExtra("attachmentType", type);
                intent.putExtra("associatedItemList", associatedItems);
                activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Same as the variant above, but also sends a list of work packages whose uids are added
         * to selectedWorkPackageList. This widens the set of packages that the model-element query
         * reads tagged items from.
         */
        public static void startActivityForResult(AppCompatActivity activity, boolean isEditMode, String uid, String type, ArrayList<EditableIssueItem> associatedItems, boolean isEdit, ArrayList<WorkPackage> associatedWP, int requestCode) {
                Intent intent = new Intent(activity, IssueAttachmentActivity.class);
                intent.putExtra("isEditMode", isEditMode);
                intent.putExtra("isEditIssue", isEdit);
                intent.putExtra("uid", uid);
                intent.putExtra("attachmentType", type);
                intent.putExtra("associatedItemList", associatedItems);
                intent.putExtra("associatedWp", associatedWP);
                activity.startActivityForResult(intent, requestCode);
        }

        /**
         * The package is cast to Serializable for putExtra and is left out entirely when null.
         * onCreate then reads null through its hasExtra check.
         */
        public static void startActivityForResult(AppCompatActivity activity, boolean isEditMode, String uid, String type, ArrayList<EditableIssueItem> associatedItems, boolean isEdit, WorkPackage workPackage, int requestCode) {
                Intent intent = new Intent(activity, IssueAttachmentActivity.class);
                intent.putExtra("isEditMode", isEditMode);
                intent.putExtra("isEditIssue", isEdit);
                intent.putExtra("uid", uid);
                intent.putExtra("attachmentType", type);
                intent.putExtra("associatedItemList", associatedItems);
                if (workPackage != null) intent.putExtra("workPackage", (Serializable) workPackage);
                activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Uids of the work packages whose tagged items are offered when no issue uid is given or
         * after the edit-mode merge. getFilterQuery turns them into the server filter.
         */
        private ArrayList<String> selectedWorkPackageList;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_issue_attachment);
                // Each extra is read only when present. Missing values keep the field defaults:
                // null for the objects and false for the flags.
                if (getIntent().hasExtra("uid"))
                        issueUid = getIntent().getStringExtra("uid");
                if (getIntent().hasExtra("attachmentType"))
                        attachmentType = getIntent().getStringExtra("attachmentType");
                if (getIntent().hasExtra("isEditMode"))
                        isEditMode = getIntent().getBooleanExtra("isEditMode", false);
                if (getIntent().hasExtra("isEditIssue"))
                        isEditIssue = getIntent().getBooleanExtra("isEditIssue", false);
                // The cast from getSerializableExtra is unchecked. It holds only if the caller
                // used the starter that puts an ArrayList of WorkPackage under this key.
                if (getIntent().hasExtra("associatedWp"))
                        associatedWP = (ArrayList<WorkPackage>) getIntent().getSerializableExtra("associatedWp");
                workPackage = getIntent().hasExtra("workPackage") ? (WorkPackage) getIntent().getSerializableExtra("workPackage") : null;
                if (getIntent().hasExtra("associatedItemList"))
                        associatedItemList = getIntent().getParcelableArrayListExtra("associatedItemList");
                // Later code iterates this list and adds to it without null checks, so an absent
                // or null extra is replaced by an empty list here.
                if (associatedItemList == null) {
                        associatedItemList = new ArrayList<>();
                }
                selectedWorkPackageList = new ArrayList<>();
                // Replaces the list just created with the union built by getWPUIDs. It takes
                // selected items of the WorkPackages type and then the associatedWP uids, with
                // duplicates removed.
                selectedWorkPackageList = getWPUIDs(associatedItemList,workPackage);

                customSearch = findViewById(R.id.search_view);
                appBarLayout = findViewById(R.id.appbar);
                toolbar = findViewById(R.id.overview_toolbar);
                setSupportActionBar(toolbar);
                // The toolbar text is the components string only for "Model Elements". Work
                // packages, documents and any other type all get the work-packages title.
                TextView title = findViewById(R.id.toolbar_title);
                if (attachmentType.equals("Model Elements"))
                        title.setText(getResources().getString(R.string.components));
                else
                        title.setText(getResources().getString(R.string.title_work_packages));

                findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
                recyclerView = findViewById(R.id.recycler_components);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                progressBar = findViewById(R.id.progressBar);
                textViewNoData = findViewById(R.id.noData_label);
                // The adapter starts with an empty data list. Each fetch later calls setData with
                // a clone of its parsed list and then notifyDataSetChanged.
                issueAttachmentListAdapter = new IssueAttachmentListAdapter(attachmentType, isEditMode, isEditIssue, IssueAttachmentActivity.this, new ArrayList<>());
                // Preselects the incoming items so the adapter can reflect them before any network
                // data arrives.
                if (associatedItemList != null && associatedItemList.size() > 0) {
                        issueAttachmentListAdapter.setEditableIssueItemArrayList(associatedItemList);
                }
                recyclerView.setAdapter(issueAttachmentListAdapter);
                // Fetch choice. Work packages go to getAssociatedWorkPackage when an issue uid is
                // given, otherwise to getWorkPackagesWithPlanV1. Model elements go to
                // getAssociatedTaggedItems or getTaggedItemAssocitedWithWP in the same way. Any
                // other type goes to getAssociatedDocuments or getDocumentList.
                if (attachmentType.equals(WORK_PACKAGES)) {
                        // The search box is made visible only for work packages. The listener
                        // below filters only workPackages, which only the work-package fetches
                        // fill.
                        customSearch.setVisibility(View.VISIBLE);
                        if (issueUid != null && !issueUid.isEmpty()) getAssociatedWorkPackage(issueUid);
                        else getWorkPackagesWithPlanV1();
                } else if (attachmentType.equals(TAGGED_ITEMS)) {
                        if (issueUid != null && !issueUid.isEmpty()) getAssociatedTaggedItems(issueUid);
                        else {
                                getTaggedItemAssocitedWithWP();
                        }
                } else {
                        if (issueUid != null && !issueUid.isEmpty()) getAssociatedDocuments(issueUid);
                        else getDocumentList();
                }

                // The listener is attached after the fetch is started. Text typed before the
                // response arrives finds workPackages null or empty and changes nothing.
                customSearch.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Detaching and reattaching the same adapter makes the
                                // RecyclerView drop its current item views and bind them again
                                // before the filtered list is applied.
                                recyclerView.setAdapter(null);
                                recyclerView.setAdapter(issueAttachmentListAdapter);
                                searchQuery = customSearch.getText().toString().trim();
                                //search in workpackages
                                if (workPackages != null && !workPackages.isEmpty()) {
                                        // The filter runs on a clone and the adapter gets a
                                        // further clone, so workPackages keeps every loaded
                                        // package for the next query. For example, typing "roof"
                                        // keeps only packages whose name or description contains
                                        // "roof" in any case.
                                        ArrayList<WorkPackage> filteredList = filter((ArrayList<WorkPackage>) workPackages.clone(), searchQuery);
                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).animateTo((ArrayList<WorkPackage>) filteredList.clone());
                                        // The no-data label follows the filter result. It shows
                                        // when nothing matches and hides again once something
                                        // does.
                                        if (filteredList.size() == 0) textViewNoData.setVisibility(View.VISIBLE);
                                        else textViewNoData.setVisibility(View.GONE);
                                        // Jumps back to the top so the first match is visible
                                        // after the list shrinks or grows.
                                        recyclerView.scrollToPosition(0);
                                }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                });
        }

        //search functionality: matches work packages by name or description
        private ArrayList<WorkPackage> filter(ArrayList<WorkPackage> workPackages, String query) {
                // The query is lowercased once and compared with the lowercased name and
                // description, so matching ignores case.
                query = query.toLowerCase();

                final ArrayList<WorkPackage> filteredModelList = new ArrayList<>();
                // A package with a null name is left out even when its description matches. An
                // empty query matches every package that has a name, because any string contains
                // "".
                for (WorkPackage model : workPackages) {
                        if (model.getName() != null) {
                                final String name = model.getName().toLowerCase();
                                String description = "";
                                // A missing description counts as an empty string, so such a
                                // package can match only by its name.
                                if (model != null && model.getDescription() != null)
                                        description = model.getDescription().toLowerCase();
                                if (name.contains(query) || description.contains(query)) {
                                        filteredModelList.add(model);
                                }
                        }
                }
                return filteredModelList;
        }

        @Override
        public void onClick(View v) {
                // The close button goes through onBackPressed, so the selection result is set
                // exactly as it is for the system back action.
                if (v.getId() == R.id.btn_toolbar_close) onBackPressed();
        }

        /**
         * Loads the work packages linked to the issue. In edit mode it only merges them into
         * associatedItemList as links and then loads the whole project list. Otherwise it shows
         * just these packages. Unlike the other fetches, it does not make the progress bar visible
         * before the request.
         */
        void getAssociatedWorkPackage(String issueUid) {

                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                Call<List<JsonObject>> myCall = apiInterface.getWorkPackagesOfIssuesWithPlanItems(AppConstants.projectId, issueUid, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId);
                myCall.enqueue(new Callback<List<JsonObject>>() {
                        @Override
                        public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                                if (response.body() != null) {
                                        if (isEditMode) {
                                                for (JsonObject jsonObject : response.body()) {

                                                        // toString on a JsonElement string keeps its JSON
                                                        // quotes, so they are removed from the traversed and
                                                        // self links. The uid comes from object.uid through
                                                        // getAsString, which already returns it without
                                                        // quotes.
                                                        EditableIssueItem wp = new EditableIssueItem(jsonObject.get("links").getAsJsonObject().get("traversed").toString().replace("\"", ""), jsonObject.get("links").getAsJsonObject().get("self").toString().replace("\"", ""), jsonObject.get("object").getAsJsonObject().get("uid").getAsString(), false, false, attachmentType,true);

                                                        // Adds the issue's link only if no item of the same
                                                        // type with the same uid is already present. An
                                                        // entry the caller passed in is kept as it was and
                                                        // is not replaced.
                                                        boolean found = false;
                                                        if (!associatedItemList.isEmpty()) {
                                                                for (EditableIssueItem tempWP :
                                                                        associatedItemList) {
                                                                        if (tempWP.getTypeOfItem().equals(attachmentType) && tempWP.getUid().equals(wp.getUid())) {
                                                                                found = true;
                                                                                break;
                                                                        }
                                                                }
                                                                if (!found) {
                                                                        associatedItemList.add(wp);
                                                                }
                                                        } else {
                                                                associatedItemList.add(wp);
                                                        }
                                                }

                                                // The follow-up request fills workPackages and the
                                                // adapter with every project work package and passes
                                                // along the merged associatedItemList.
                                                getWorkPackagesWithPlanV1();
                                        } else {
                                                List<JsonObject> jsonObject = response.body();
                                                // Reuses the existing list object so the search
                                                // listener keeps working on the same reference.
                                                if(workPackages ==  null) workPackages = new ArrayList<>();
                                                else workPackages.clear();

                                                for (JsonObject wpJsonObject : jsonObject){

                                                        Gson gson = new Gson();
                                                        WorkPackage workPackage = gson.fromJson(wpJsonObject.get("object"), WorkPackage.class);
                                                        // Here self and traversed are stored through
                                                        // toString and so keep their surrounding quotes.
                                                        // getTaggedItemList strips quotes from getSelf
                                                        // before using it as a request path.
                                                        workPackage.setSelf(wpJsonObject.get("links").getAsJsonObject().get("self").toString());
                                                        workPackage.setTraversed(wpJsonObject.get("links").getAsJsonObject().get("traversed").toString());
                                                        // Every entry must carry these relation objects with
                                                        // a count, or getAsJsonObject returns null and the
                                                        // chained call throws. This fetch also reads
                                                        // predecessor and successor counts, which
                                                        // getWorkPackagesWithPlanV1 does not.
                                                        workPackage.setIssueCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("issues").get("count").getAsInt());
                                                        workPackage.setWorkstepsCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt());
                                                        workPackage.setTaggedItemCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("taggeditems").get("count").getAsInt());
                                                        workPackage.setLinksCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("hyperlinks").get("count").getAsInt());
                                                        workPackage.setCommentsCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("comments").get("count").getAsInt());
                                                        workPackage.setPredecessorsCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("predecessors").get("count").getAsInt());
                                                        workPackage.setSuccessorsCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("successors").get("count").getAsInt());
                                                        //Routings: assignee taken from the first routing
                                                        if(wpJsonObject.getAsJsonObject("relations").has("routings") && wpJsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").size() > 0) {
                                                                ArrayList<AssigneeRoutingObjects> arrayList = new ArrayList<>();
                                                                for (JsonElement jsonElement : wpJsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects")) {
                                                                        Gson gson1 = new Gson();
                                                                        AssigneeRoutingObjects assigneeRoutingObjects = gson1.fromJson(jsonElement.getAsJsonObject().getAsJsonObject("object"), AssigneeRoutingObjects.class);
                                                                        arrayList.add(assigneeRoutingObjects);
                                                                }
                                                                workPackage.setRoutingObjects(arrayList);
                                                                workPackage.setAssigneeUid(wpJsonObject.getAsJsonObject("relations")
                                                                        .getAsJsonObject("routings").getAsJsonArray("objects")
                                                                        .get(0).getAsJsonObject().getAsJsonObject("object")
                                                                        .get("recipient_uid").getAsString());
                                                                workPackage.setAssigneeName(wpJsonObject.getAsJsonObject("relations")
                                                                        .getAsJsonObject("routings").getAsJsonArray("objects")
                                                                        .get(0).getAsJsonObject().getAsJsonObject("object")
                                                                        .get("recipient_name").getAsString());
                                                        }
                                                        //WBS taken from the first parent
                                                        if(wpJsonObject.getAsJsonObject("relations").has("parent")) {
                                                                // The loop breaks after its first element, so only
                                                                // the first parent is used. Its name becomes the WBS
                                                                // id and its description the WBS name.
                                                                if(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("parent").has("objects")
                                                                        && wpJsonObject.getAsJsonObject("relations").getAsJsonObject("parent").getAsJsonArray("objects").size()>0) {
                                                                        Iterator<JsonElement> iterator = wpJsonObject.getAsJsonObject("relations").getAsJsonObject("parent").getAsJsonArray("objects").iterator();
                                                                        while (iterator.hasNext()) {
                                                                                JsonElement elem = iterator.next();
                                                                                workPackage.setWbsID(elem.getAsJsonObject().getAsJsonObject("object").get("name").getAsString());
                                                                                workPackage.setWbsName(elem.getAsJsonObject().getAsJsonObject("object").get("description").getAsString());
                                                                                break;
                                                                        }
                                                                }
                                                        }
                                                        //Resource items of all plan items
                                                        if(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").has("objects")){
                                                                ArrayList<ResourceItem> arrayList = new ArrayList<>();
                                                                Iterator<JsonElement> iterator = wpJsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects").iterator();
                                                                while (iterator.hasNext()){
                                                                        JsonElement jsonElement = iterator.next();
                                                                        for (JsonElement jsonElement1 : jsonElement.getAsJsonObject().getAsJsonObject("relations").getAsJsonObject("resourceitems").getAsJsonArray("objects")){
                                                                                ResourceItem resourceItems = gson.fromJson(jsonElement1.getAsJsonObject().getAsJsonObject("object"), ResourceItem.class);
                                                                                arrayList.add(resourceItems);
                                                                        }
                                                                        workPackage.setResourceItems(arrayList);
                                                                }
                                                        }
                                                        //checking for Documents in work package
                                                        if (wpJsonObject.getAsJsonObject("relations").has("projectdocuments")) {
                                                                workPackage.setDocumentsCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("projectdocuments").get("count").getAsInt());
                                                        }
                                                        if (wpJsonObject.getAsJsonObject("relations").has("tenantdocuments")) {
                                                                workPackage.setDocumentsCount(workPackage.getDocumentsCount() + wpJsonObject.getAsJsonObject("relations").getAsJsonObject("tenantdocuments").get("count").getAsInt());
                                                        }
                                                        workPackages.add(workPackage);
                                                }

                                                // The adapter gets a shallow clone, so clearing
                                                // workPackages on a later fetch does not empty the
                                                // list the adapter is showing.
                                                if (!workPackages.isEmpty()) {
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        if (textViewNoData.getVisibility() != View.GONE)
                                                                textViewNoData.setVisibility(View.GONE);
                                                } else {
                                                        // INVISIBLE hides the list but keeps its layout
                                                        // space while the no-data label is shown.
                                                        recyclerView.setVisibility(View.INVISIBLE);
                                                        textViewNoData.setVisibility(View.VISIBLE);
                                                }

                                                progressBar.setVisibility(View.GONE);

                                        }

                                } else {
                                        // A null body, such as from an error status, only hides
                                        // the spinner. The list and the label keep their current
                                        // state.
                                        progressBar.setVisibility(View.GONE);

                                 }
                        }

                        // The network snackbar appears only when no connection is detected. The
                        // spinner, the no-data label and the list are updated on every failure,
                        // whatever its cause.
                        @Override
                        public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                                // Log error here since request failed
                                if (!UtilityFunctions.isNetworkAvailable(appBarLayout.getContext()))
                                        UtilityFunctions.showNetworkErrorSnackBar(appBarLayout.getContext(), appBarLayout.getRootView());

                                progressBar.setVisibility(View.GONE);
                                textViewNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Log.e("retro fail", t.toString());
                        }
                });
        }

        /**
         * Same two-step pattern as getAssociatedWorkPackage, but for tagged model elements. In
         * edit mode it merges the issue's elements into associatedItemList and then loads the
         * elements of the selected work packages. Otherwise it shows only the issue's own
         * elements.
         */
        void getAssociatedTaggedItems(String issueUid) {
                progressBar.setVisibility(View.VISIBLE);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                Call<List<JsonObject>> myCall = apiInterface.getTaggedItemsOfIssues(AppConstants.projectId, issueUid, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId);
                myCall.enqueue(new Callback<List<JsonObject>>() {
                        @Override
                        public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                                if (response.body() != null) {
                                        if (isEditMode) {
                                                for (JsonObject jsonObject : response.body()) {

                                                        // Quotes are removed from the links as in the
                                                        // work-package merge. Deduplication is again by type
                                                        // and uid, so a caller-supplied entry wins over the
                                                        // issue's link.
                                                        EditableIssueItem wp = new EditableIssueItem(jsonObject.get("links").getAsJsonObject().get("traversed").toString().replace("\"", ""), jsonObject.get("links").getAsJsonObject().get("self").toString().replace("\"", ""), jsonObject.get("object").getAsJsonObject().get("uid").getAsString(), false, false, attachmentType,true);

                                                        boolean found = false;
                                                        if (!associatedItemList.isEmpty()) {
                                                                for (EditableIssueItem tempWP :
                                                                        associatedItemList) {
                                                                        if (tempWP.getTypeOfItem().equals(attachmentType) && tempWP.getUid().equals(wp.getUid())) {
                                                                                found = true;
                                                                                break;
                                                                        }
                                                                }
                                                                if (!found) {
                                                                        associatedItemList.add(wp);
                                                                }
                                                        } else {
                                                                associatedItemList.add(wp);
                                                        }
                                                }

                                                // The model elements offered come from
                                                // selectedWorkPackageList, which was built in
                                                // onCreate before any of this merge happened.
                                                getTaggedItemAssocitedWithWP();
                                        } else {
                                                List<JsonObject> jsonObject = response.body();
                                                if(taggedItems ==  null) taggedItems = new ArrayList<>();
                                                else taggedItems.clear();
                                                for (JsonObject taggedJsonObject : jsonObject){
                                                        Gson gson = new Gson();
                                                        // Only the self link is stored for these items.
                                                        // Traversed stays unset in this non-edit path.
                                                        TaggedItem taggedItem = gson.fromJson(taggedJsonObject.get("object"), TaggedItem.class);
                                                        taggedItem.setSelf(taggedJsonObject.get("links").getAsJsonObject().get("self").toString());
                                                        taggedItems.add(taggedItem);
                                                }

                                                if (!taggedItems.isEmpty()){
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<TaggedItem>)taggedItems.clone());
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        if (textViewNoData.getVisibility() != View.GONE) textViewNoData.setVisibility(View.GONE);
                                                }
                                                else {
                                                        recyclerView.setVisibility(View.INVISIBLE);
                                                        textViewNoData.setVisibility(View.VISIBLE);
                                                 }

                                                progressBar.setVisibility(View.GONE);

                                        }

                                } else {
                                        // Unlike the work-package version, a null body here also
                                        // shows the no-data label.
                                        progressBar.setVisibility(View.GONE);
                                        textViewNoData.setVisibility(View.VISIBLE);
                                }
                        }

                        @Override
                        public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                                // Log error here since request failed
                                if (!UtilityFunctions.isNetworkAvailable(IssueAttachmentActivity.this))
                                        UtilityFunctions.showNetworkErrorSnackBar(IssueAttachmentActivity.this, appBarLayout.getRootView());

                                progressBar.setVisibility(View.GONE);
                                textViewNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Log.e("retro fail", t.toString());
                        }
                });
        }

        /**
         * Project-wide work-package list, ordered by planned start date, newest first. The
         * relation string asks for the parts the parsing below reads, among them plan items with
         * their resource items, parents, routings and the counted relations.
         */
        void getWorkPackagesWithPlanV1() {
                progressBar.setVisibility(View.VISIBLE);
                textViewNoData.setVisibility(View.GONE);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                String filterQuery = "{$and :[{base_classification_id:WorkPackage}]}".replaceAll("\"", "");
                String order = "{property:planned_start_date,order:desc}";
                String relation = "{relations:{planitems:{relations:{resourceitems:{}}},parent:{} ,routings:{}},rel_data:[issues,comments,taggeditems,planitems,hyperlinks]}";
                Call<List<JsonObject>> myCall = apiInterface.getWorkPackagesWithPlanItemsV1(AppConstants.projectId, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, filterQuery, order, relation);
                myCall.enqueue(new Callback<List<JsonObject>>() {
                        @Override
                        public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                                // The parsing in this block matches getAssociatedWorkPackage
                                // except for the predecessor and successor counts. A change to one
                                // copy likely needs the same change in the other.
                                if (response.body()!= null){
                                        if (response.body() != null) {
                                                List<JsonObject> jsonObject = response.body();
                                                if(workPackages ==  null) workPackages = new ArrayList<>();
                                                else workPackages.clear();

                                                for (JsonObject wpJsonObject : jsonObject){

                                                        Gson gson = new Gson();
                                                        WorkPackage workPackage = gson.fromJson(wpJsonObject.get("object"), WorkPackage.class);
                                                        workPackage.setSelf(wpJsonObject.get("links").getAsJsonObject().get("self").toString());
                                                        workPackage.setTraversed(wpJsonObject.get("links").getAsJsonObject().get("traversed").toString());
                                                        workPackage.setIssueCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("issues").get("count").getAsInt());
                                                        workPackage.setWorkstepsCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt());
                                                        workPackage.setTaggedItemCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("taggeditems").get("count").getAsInt());
                                                        workPackage.setLinksCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("hyperlinks").get("count").getAsInt());
                                                        workPackage.setCommentsCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("comments").get("count").getAsInt());
                                                        //Routings: assignee taken from the first routing
                                                        if(wpJsonObject.getAsJsonObject("relations").has("routings") && wpJsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").size() > 0) {
                                                                ArrayList<AssigneeRoutingObjects> arrayList = new ArrayList<>();
                                                                for (JsonElement jsonElement : wpJsonObject.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects")) {
                                                                        Gson gson1 = new Gson();
                                                                        AssigneeRoutingObjects assigneeRoutingObjects = gson1.fromJson(jsonElement.getAsJsonObject().getAsJsonObject("object"), AssigneeRoutingObjects.class);
                                                                        arrayList.add(assigneeRoutingObjects);
                                                                }
                                                                workPackage.setRoutingObjects(arrayList);
                                                                workPackage.setAssigneeUid(wpJsonObject.getAsJsonObject("relations")
                                                                        .getAsJsonObject("routings").getAsJsonArray("objects")
                                                                        .get(0).getAsJsonObject().getAsJsonObject("object")
                                                                        .get("recipient_uid").getAsString());
                                                                workPackage.setAssigneeName(wpJsonObject.getAsJsonObject("relations")
                                                                        .getAsJsonObject("routings").getAsJsonArray("objects")
                                                                        .get(0).getAsJsonObject().getAsJsonObject("object")
                                                                        .get("recipient_name").getAsString());
                                                        }
                                                        //WBS taken from the first parent
                                                        if(wpJsonObject.getAsJsonObject("relations").has("parent")) {
                                                                if(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("parent").has("objects")
                                                                        && wpJsonObject.getAsJsonObject("relations").getAsJsonObject("parent").getAsJsonArray("objects").size()>0) {
                                                                        Iterator<JsonElement> iterator = wpJsonObject.getAsJsonObject("relations").getAsJsonObject("parent").getAsJsonArray("objects").iterator();
                                                                        while (iterator.hasNext()) {
                                                                                JsonElement elem = iterator.next();
                                                                                workPackage.setWbsID(elem.getAsJsonObject().getAsJsonObject("object").get("name").getAsString());
                                                                                workPackage.setWbsName(elem.getAsJsonObject().getAsJsonObject("object").get("description").getAsString());
                                                                                break;
                                                                        }
                                                                }
                                                        }
                                                        //Resource items of all plan items
                                                        if(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").has("objects")){
                                                                ArrayList<ResourceItem> arrayList = new ArrayList<>();
                                                                Iterator<JsonElement> iterator = wpJsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects").iterator();
                                                                while (iterator.hasNext()){
                                                                        JsonElement jsonElement = iterator.next();
                                                                        for (JsonElement jsonElement1 : jsonElement.getAsJsonObject().getAsJsonObject("relations").getAsJsonObject("resourceitems").getAsJsonArray("objects")){
                                                                                ResourceItem resourceItems = gson.fromJson(jsonElement1.getAsJsonObject().getAsJsonObject("object"), ResourceItem.class);
                                                                                arrayList.add(resourceItems);
                                                                        }
                                                                        workPackage.setResourceItems(arrayList);
                                                                }
                                                        }
                                                        //checking for Documents in work package
                                                        if (wpJsonObject.getAsJsonObject("relations").has("projectdocuments")) {
                                                                workPackage.setDocumentsCount(wpJsonObject.getAsJsonObject("relations").getAsJsonObject("projectdocuments").get("count").getAsInt());
                                                        }
                                                        if (wpJsonObject.getAsJsonObject("relations").has("tenantdocuments")) {
                                                                workPackage.setDocumentsCount(workPackage.getDocumentsCount() + wpJsonObject.getAsJsonObject("relations").getAsJsonObject("tenantdocuments").get("count").getAsInt());
                                                        }
                                                        workPackages.add(workPackage);
                                                }

                                                if (!workPackages.isEmpty()) {
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                                                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                                        recyclerView.setVisibility(View.VISIBLE);
                                                        if (textViewNoData.getVisibility() != View.GONE)
                                                                textViewNoData.setVisibility(View.GONE);
                                                } else {
                                                        recyclerView.setVisibility(View.INVISIBLE);
                                                        textViewNoData.setVisibility(View.VISIBLE);
                                                }

                                                progressBar.setVisibility(View.GONE);

                                        }
                                } else {
                                        // Unlike getAssociatedWorkPackage, a null body here
                                        // also shows the no-data label.
                                        progressBar.setVisibility(View.GONE);
                                        textViewNoData.setVisibility(View.VISIBLE);
                                }
                        }

                        @Override
                        public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                                // Log error here since request failed
                                if (!UtilityFunctions.isNetworkAvailable(IssueAttachmentActivity.this))
                                        UtilityFunctions.showNetworkErrorSnackBar(IssueAttachmentActivity.this, appBarLayout.getRootView());

                                progressBar.setVisibility(View.GONE);
                                textViewNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Log.e("retro fail", t.toString());
                        }
                });
        }


        /**
         * Requests a tree of WorkPackage and WorkStep items and rebuilds workPackages from it
         * through recursivelyFindWorkPackages. The spinner is hidden as soon as any response
         * arrives, before the body is checked.
         */
        void getWorkPackagesWithPlanItems() {
                progressBar.setVisibility(View.VISIBLE);
                textViewNoData.setVisibility(View.GONE);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                Call<JsonArray> myCall = apiInterface.getWorkPackagesWithPlanItems(AppConstants.projectId, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, "{tree:{},filter={\"$or\": [{\"base_classification_id\": \"WorkStep\"}, {\"$and\": [{\"base_classification_id\": \"WorkPackage\"}]}], tree:{}}}");
                myCall.enqueue(new Callback<JsonArray>() {
                        @Override
                        public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                                progressBar.setVisibility(View.GONE);
                                if (response.body() != null) {
                                        if(workPackages ==  null) workPackages = new ArrayList<>();
                                        else workPackages.clear();

                                        // Passing null as the parent makes every work package at
                                        // the top of the tree go straight into workPackages.
                                        recursivelyFindWorkPackages(response.body(), null);

                                        if(!workPackages.isEmpty()){
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>)workPackages.clone());
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                                recyclerView.setVisibility(View.VISIBLE);
                                                if (textViewNoData.getVisibility() != View.GONE) textViewNoData.setVisibility(View.GONE);
                                        }
                                        else {
                                                recyclerView.setVisibility(View.INVISIBLE);
                                                textViewNoData.setVisibility(View.VISIBLE);
                                         }

                                } else {
                                        textViewNoData.setVisibility(View.VISIBLE);
                                }

                        }

                        @Override
                        public void onFailure(Call<JsonArray> call, Throwable t) {
                                // Log error here since request failed
                                if (!UtilityFunctions.isNetworkAvailable(IssueAttachmentActivity.this))
                                        UtilityFunctions.showNetworkErrorSnackBar(IssueAttachmentActivity.this, appBarLayout.getRootView());

                                progressBar.setVisibility(View.GONE);
                                textViewNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Log.e("retro fail", t.toString());
                        }
                });
        }

        /**
         * Offers the tagged model elements of the work packages in selectedWorkPackageList. It
         * asks the work-package endpoint for just those packages with their taggeditems relation
         * and flattens the elements into taggedItems. An element tagged in several packages
         * appears only once.
         */
        void getTaggedItemAssocitedWithWP() {
                progressBar.setVisibility(View.VISIBLE);
                // With an empty uid list the filter still has an $or clause, but that clause holds
                // no terms. What the server returns for that case is decided on the server side.
                String filterQuery = getFilterQuery(selectedWorkPackageList);
                String order = "{property:planned_start_date,order:desc}";
                String relation = "{relations:{planitems:{relations:{resourceitems:{}}},taggeditems:{}}}";

                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                Call<List<JsonObject>> myCall = apiInterface.getWorkPackagesWithPlanItemsV1(AppConstants.projectId , UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, filterQuery, order, relation);
                myCall.enqueue(new Callback<List<JsonObject>>() {
                        @Override
                        public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                                int statusCode = response.code();
                                if (response.body() != null) {
                                        progressBar.setVisibility(View.GONE);
                                        if(taggedItems ==  null) taggedItems = new ArrayList<>();
                                        else taggedItems.clear();
                                        Gson gson = new Gson();
                                        for (JsonObject wpJsonObject : response.body()){
                                                //Checking Tagged Items in Work Packages
                                                if(wpJsonObject.getAsJsonObject("relations").has("taggeditems") && wpJsonObject.getAsJsonObject("relations").getAsJsonObject("taggeditems").getAsJsonArray("objects").size() > 0) {
                                                        for (JsonElement jsonElement : wpJsonObject.getAsJsonObject("relations").getAsJsonObject("taggeditems").getAsJsonArray("objects")) {
                                                                Gson gson1 = new Gson();
                                                                TaggedItem taggedItem = gson1.fromJson(jsonElement.getAsJsonObject().getAsJsonObject("object"), TaggedItem.class);
                                                                // Both links keep their JSON quotes because they are
                                                                // stored through toString.
                                                                taggedItem.setSelf(jsonElement.getAsJsonObject().getAsJsonObject("links").get("self").toString());
                                                                taggedItem.setTraversed(jsonElement.getAsJsonObject().getAsJsonObject("links").get("traversed").toString());
                                                                // The uid check ignores case, so "ab" and "AB" count
                                                                // as the same element and only the first one seen is
                                                                // kept.
                                                                if(!isAlreadyPresent(taggedItems, taggedItem)) taggedItems.add(taggedItem);
                                                        }
                                                }
                                        }
                                        if (!taggedItems.isEmpty()) {
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<TaggedItem>) taggedItems.clone());
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                                recyclerView.setVisibility(View.VISIBLE);
                                                if (textViewNoData.getVisibility() != View.GONE)
                                                        textViewNoData.setVisibility(View.GONE);
                                        } else {
                                                recyclerView.setVisibility(View.INVISIBLE);
                                                textViewNoData.setVisibility(View.VISIBLE);
                                                // Only this path swaps the label text for a prompt
                                                // about adding components. The other paths keep the
                                                // text the label already has.
                                                textViewNoData.setText(R.string.nodata_add_components);
                                        }
                                } else {
                                        progressBar.setVisibility(View.GONE);
                                        textViewNoData.setVisibility(View.VISIBLE);
                                }
                        }

                        @Override
                        public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                                // Log error here since request failed
                                if (!UtilityFunctions.isNetworkAvailable(IssueAttachmentActivity.this))
                                        UtilityFunctions.showNetworkErrorSnackBar(IssueAttachmentActivity.this, appBarLayout.getRootView());

                                progressBar.setVisibility(View.GONE);
                                textViewNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Log.e("retro fail", t.toString());
                        }
                });
        }
        /**
         * Linear scan over the list built so far, so collecting n elements costs up to n*n
         * comparisons. A match ends the scan early.
         */
        private boolean isAlreadyPresent(ArrayList<TaggedItem> temp, TaggedItem tagItems){
                boolean isPresent = false;
                for (TaggedItem value : temp){
                        if (value.getUid().equalsIgnoreCase(tagItems.getUid())) {
                                isPresent = true;
                                break;
                        }
                }
                return isPresent;
        }

        /**
         * Joins the uids into an $or list inside an $and with the WorkPackage classification. For
         * ["a1","b2"] it returns {$and :
         * [{base_classification_id:WorkPackage},{$or:[{uid:a1},{uid:b2}]}]}. Uids are placed into
         * the string as they are, without quotes.
         */
        private String getFilterQuery(ArrayList<String> wpUID){
                String filter = "";
                for (int i = 0; i<wpUID.size();i++){
                        filter = filter + "{uid:"+wpUID.get(i)+"}";
                        if (i != wpUID.size()-1){
                                filter = filter+",";
                        }
                }
                filter = "{$and : [{base_classification_id:WorkPackage},{$or:[" + filter +"]}]}";
                return  filter;
        }

        /**
         * Without a workPackage it asks for all tagged items of the project. With one, it uses
         * that package's self link as the request target, after stripping the quotes that toString
         * left and trimming spaces.
         */
        void getTaggedItemList() {
                progressBar.setVisibility(View.VISIBLE);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                Call<List<JsonObject>> myCall = workPackage == null ? apiInterface.getTaggedItemList(AppConstants.projectId, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId) : apiInterface.getTaggedItemListAssociatedWP(workPackage.getSelf().replaceAll("\"", "").trim(), UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId);
                myCall.enqueue(new Callback<List<JsonObject>>() {
                        @Override
                        public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                                if (response.body() != null) {
                                        List<JsonObject> jsonObject = response.body();
                                        if(taggedItems ==  null) taggedItems = new ArrayList<>();
                                        else taggedItems.clear();
                                        for (JsonObject wpJsonObject : jsonObject){
                                                Gson gson = new Gson();
                                                TaggedItem taggedItem = gson.fromJson(wpJsonObject.get("object"), TaggedItem.class);
                                                taggedItem.setSelf(wpJsonObject.get("links").getAsJsonObject().get("self").toString());
                                                taggedItem.setTraversed(wpJsonObject.get("links").getAsJsonObject().get("traversed").toString());
                                                taggedItems.add(taggedItem);
                                        }
                                        if (!taggedItems.isEmpty()){
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<TaggedItem>)taggedItems.clone());
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                                recyclerView.setVisibility(View.VISIBLE);
                                                if (textViewNoData.getVisibility() != View.GONE) textViewNoData.setVisibility(View.GONE);
                                        }
                                        else {
                                                recyclerView.setVisibility(View.INVISIBLE);
                                                textViewNoData.setVisibility(View.VISIBLE);
                                         }
                                } else {
                                        textViewNoData.setVisibility(View.VISIBLE);
                                 }
                                progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                                // Log error here since request failed
                                if (!UtilityFunctions.isNetworkAvailable(IssueAttachmentActivity.this))
                                        UtilityFunctions.showNetworkErrorSnackBar(IssueAttachmentActivity.this, appBarLayout.getRootView());

                                progressBar.setVisibility(View.GONE);
                                textViewNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Log.e("retro fail", t.toString());
                        }
                });
        }

        /**
         * Loads every project document. Unlike the other requests, this one sends only the project
         * and role ids, with no user id.
         */
        void getDocumentList() {
                progressBar.setVisibility(View.VISIBLE);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                Call<List<JsonObject>> myCall = apiInterface.getDocumentForProject(AppConstants.projectId, AppConstants.activeRoleId);
                myCall.enqueue(new Callback<List<JsonObject>>() {
                        @Override
                        public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                                if (response.body() != null) {
                                        List<JsonObject> jsonObject = response.body();
                                        // documents is created on first use and cleared
                                        // afterwards, in the same way as the other shared lists.
                                        if(documents ==  null) documents = new ArrayList<>();
                                        else documents.clear();

                                        for (JsonObject wpJsonObject : jsonObject){

                                                Gson gson = new Gson();
                                                Document document = gson.fromJson(wpJsonObject.get("object"), Document.class);
                                                document.setSelf(wpJsonObject.get("links").getAsJsonObject().get("self").toString());
                                                documents.add(document);
                                        }

                                        if (!documents.isEmpty()){
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<Document>)documents.clone());
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                                recyclerView.setVisibility(View.VISIBLE);
                                                if (textViewNoData.getVisibility() != View.GONE) textViewNoData.setVisibility(View.GONE);
                                        }
                                        else {
                                                recyclerView.setVisibility(View.INVISIBLE);
                                                textViewNoData.setVisibility(View.VISIBLE);
                                         }
                                }
                                else textViewNoData.setVisibility(View.VISIBLE);

                                progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                                // Log error here since request failed
                                if (!UtilityFunctions.isNetworkAvailable(IssueAttachmentActivity.this))
                                        UtilityFunctions.showNetworkErrorSnackBar(IssueAttachmentActivity.this, appBarLayout.getRootView());

                                progressBar.setVisibility(View.GONE);
                                textViewNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Log.e("retro fail", t.toString());
                        }
                });
        }

        /**
         * Flattens a tree of plan items depth-first. A work package at the top level, or under a
         * step or any other node that is not a work package, goes into workPackages. A work
         * package nested directly under another work package goes into that parent's child list
         * instead. A work step is attached to its tree parent when that is a work package, and is
         * dropped otherwise. Every node must carry
         * relations.planitems.count, or the walk throws.
         */
        private void recursivelyFindWorkPackages(JsonArray jsonArray, WorkPackage parentWP) {
                for (JsonElement element : jsonArray) {
                        JsonObject workPackagesJSON = element.getAsJsonObject();
                        // A fresh placeholder is used for nodes that are not work packages.
                        // isWorkPackage decides whether this node becomes the parent for the
                        // recursion below.
                        WorkPackage workPackage = new WorkPackage();
                        boolean isWorkPackage = false;

                        if (workPackagesJSON.getAsJsonObject("object").get("base_classification_id").getAsString().equalsIgnoreCase("WorkPackage")) {
                                isWorkPackage = true;
                                workPackage = new Gson().fromJson(workPackagesJSON.getAsJsonObject("object"), WorkPackage.class);
                                // Here the self link is read with getAsString and so has no
                                // quotes. This differs from the toString links stored by the other
                                // fetches.
                                workPackage.setSelf(workPackagesJSON.getAsJsonObject("links").get("self").getAsString());

                                if (parentWP != null) {
                                        if (parentWP.getChildWorkpackages() == null) {
                                                parentWP.setChildWorkpackages(new ArrayList<WorkPackage>());
                                        }
                                        parentWP.getChildWorkpackages().add(workPackage);
                                } else {
                                        workPackages.add(workPackage);
                                }
                        }

                        if (workPackagesJSON.getAsJsonObject("object").get("base_classification_id").getAsString().equalsIgnoreCase("WorkStep")) {

                                WorkStep step = new Gson().fromJson(workPackagesJSON.getAsJsonObject("object"), WorkStep.class);
                                step.setSelfLink(workPackagesJSON.getAsJsonObject("links").get("self").getAsString());
                                // A step is kept only when the node above it in the tree is a work
                                // package. Otherwise it is not stored anywhere.
                                if (parentWP != null) {
                                        if (parentWP.getChildWorkSteps() == null)
                                                parentWP.setChildWorkSteps(new ArrayList<WorkStep>());
                                        parentWP.getChildWorkSteps().add(step);
                                }
                        }

                        if (workPackagesJSON.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt() > 0) {
                                // Children of a step or other non-package node are given a null
                                // parent. Packages found under such a node therefore land in the
                                // top-level workPackages list.
                                recursivelyFindWorkPackages(workPackagesJSON.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects"), isWorkPackage ? workPackage : null);
                        }
                }
        }

        @Override
        public void onBackPressed() {
                // A result is set only for work packages or model elements, and only when the
                // adapter's selection is non-empty. Otherwise nothing is set and the caller
                // receives RESULT_CANCELED with no data.
                if (issueAttachmentListAdapter.getEditableIssueItemArrayList() != null && issueAttachmentListAdapter.getEditableIssueItemArrayList().size()>0 && (attachmentType.equals(WORK_PACKAGES) || attachmentType.equals(TAGGED_ITEMS))) {

                        Intent intent = new Intent();
                        intent.putExtra("attachmentType", attachmentType);
                        intent.putExtra("associatedItemList", issueAttachmentListAdapter.getEditableIssueItemArrayList());
                        // setResult must run before super.onBackPressed, which finishes the
                        // activity and delivers the result.
                        setResult(RESULT_OK, intent);
                }
                super.onBackPressed();
        }

        /**
         * Shows the documents linked to the issue. There is no edit-mode branch here and
         * associatedItemList is not passed to the adapter. A null body hides the spinner and
         * leaves the label and list unchanged.
         */
        void getAssociatedDocuments(String issueUid) {
                progressBar.setVisibility(View.VISIBLE);
                ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
                Call<List<JsonObject>> myCall = apiInterface.getDocumentsOfIssues(AppConstants.projectId, issueUid, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId);
                myCall.enqueue(new Callback<List<JsonObject>>() {
                        @Override
                        public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                                if (response.body() != null) {
                                        List<JsonObject> jsonObject = response.body();
                                        if(documents ==  null) documents = new ArrayList<>();
                                        else documents.clear();
                                        for (JsonObject wpJsonObject : jsonObject){
                                                Gson gson = new Gson();
                                                Document document = gson.fromJson(wpJsonObject.get("object"), Document.class);
                                                document.setSelf(wpJsonObject.get("links").getAsJsonObject().get("self").toString());
                                                documents.add(document);
                                        }
                                        if (!documents.isEmpty()){
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<Document>)documents.clone());
                                                ((IssueAttachmentListAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
                                                recyclerView.setVisibility(View.VISIBLE);
                                                if (textViewNoData.getVisibility() != View.GONE) textViewNoData.setVisibility(View.GONE);
                                        } else textViewNoData.setVisibility(View.VISIBLE);
                                }
                                progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                                // Log error here since request failed
                                if (!UtilityFunctions.isNetworkAvailable(IssueAttachmentActivity.this))
                                        UtilityFunctions.showNetworkErrorSnackBar(IssueAttachmentActivity.this, appBarLayout.getRootView());

                                progressBar.setVisibility(View.GONE);
                                textViewNoData.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Log.e("retro fail", t.toString());
                        }
                });
        }

        /**
         * Builds the uid set for the model-element filter. With items [WorkPackages A added,
         * WorkPackages B not added, Model Elements C added] and associatedWP [A, D], it returns
         * [A, D].
         */
        private ArrayList<String> getWPUIDs(ArrayList<EditableIssueItem> associatedItems, WorkPackage wp){
                ArrayList<String> wpUIDs = new ArrayList<>();
                if(associatedItems != null && associatedItems.size()>0) {
                        for (EditableIssueItem item : associatedItems
                        ) {
                                // The type is compared ignoring case, and only items marked as
                                // added count. Unselected work packages and items of other types
                                // are skipped.
                                if (item.getTypeOfItem().equalsIgnoreCase("WorkPackages") && item.isAdded()) {
                                        wpUIDs.add(item.getUid());
                                }
                        }
                }
                if (associatedWP != null && associatedWP.size()>0){
                        for (WorkPackage singleWp:associatedWP
                             ) {
                                // The duplicate check uses exact, case-sensitive equality, so a
                                // uid already taken from the selection is not added a second time.
                                if (!wpUIDs.contains(singleWp.getUid())){
                                        wpUIDs.add(singleWp.getUid());
                                }
                        }
                }
                return wpUIDs;
        }
}
