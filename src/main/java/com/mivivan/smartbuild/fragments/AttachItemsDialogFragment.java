/*
 * A dialog that lists items an issue can be linked to, or shows what it is already linked to. Work
 * packages, model elements (tagged items) or documents are chosen by the attachment type passed to
 * newInstance. onCreateView picks one of several asynchronous fetches from that type, the issue
 * uid and, for work packages, a global plan-items flag. In edit mode with an issue uid, the
 * issue's current links are fetched first and merged into associatedItemList, and only then is the
 * full candidate list loaded, so the adapter can show existing selections. Attach passes the
 * adapter's editable list to the parent fragment through OnAttachItemListener. Cancel dismisses
 * the dialog and stops the tagged-item request if one was started.
 */
package com.mivivan.smartbuild.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.IssueAttachmentListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachItemsDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These three values are matched against attachmentType and also shown as the dialog title.
     * Any other value falls through to the documents branch in onCreateView.
     */
    public static final String TAGGED_ITEMS = "Model Elements";
    public static final String DOCUMENTS = "Documents";
    public static final String WORK_PACKAGES = "WorkPackages";

    /**
     * Set in onCreateView. The network callbacks reach the adapter through
     * recyclerView.getAdapter() rather than through this field.
     */
    private IssueAttachmentListAdapter issueAttachmentListAdapter;
    RecyclerView recyclerView;
    TextView textViewNoData, attachButton, cancelButton, title;
    ProgressBar progressBar;
    private ArrayList<WorkPackage> workPackages;
    private ArrayList<Document> documents;
    private ArrayList<TaggedItem> taggedItems;
    private String attachmentType;
    /**
     * Only getTaggedItemList assigns this, so Cancel can stop only that request. Requests started
     * by the other fetch methods are not kept anywhere.
     */
    Call lastCall;
    /**
     * Shared by every callback and handed to the adapter. It starts as the list passed in the
     * arguments, and edit-mode fetches append the issue's existing links to it.
     */
    ArrayList<EditableIssueItem> associatedItemList;
    private boolean isEditMode;
    private String issueUid;

    /**
     * The Bundle keys written here must match the ones onCreate reads back. Arguments in a Bundle
     * are restored when the fragment is recreated, unlike plain fields.
     */
    public static AttachItemsDialogFragment newInstance(boolean isEditMode, String uid, String attachmentType, ArrayList<EditableIssueItem> associatedItemList) {
        AttachItemsDialogFragment fragment = new AttachItemsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putBoolean("isEditMode", isEditMode);
        bundle.putString("attachmentType", attachmentType);
        bundle.putParcelableArrayList("associatedItemList",associatedItemList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance; without arguments, getArguments() returns
        // null and these reads throw.
        issueUid = getArguments().getString("uid");
        attachmentType = getArguments().getString("attachmentType");
        isEditMode=getArguments().getBoolean("isEditMode");
        associatedItemList=getArguments().getParcelableArrayList("associatedItemList");
        // A missing list is replaced with an empty one so the later isEmpty() and add() calls in
        // the callbacks never see null.
        if (associatedItemList==null){
            associatedItemList=new ArrayList<>();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_item_list, container);
        recyclerView = rootView.findViewById(R.id.recycler_items);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewNoData = rootView.findViewById(R.id.noData_label);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list, and the items passed in are only given to it when
        // there is at least one.
        issueAttachmentListAdapter = new IssueAttachmentListAdapter(attachmentType, isEditMode,false,(AppCompatActivity)getActivity(), new ArrayList<EditableIssueItem>());
        if (associatedItemList!=null&&associatedItemList.size()>0){
            issueAttachmentListAdapter.setEditableIssueItemArrayList(associatedItemList);
        }
        recyclerView.setAdapter(issueAttachmentListAdapter);
        attachButton = rootView.findViewById(R.id.dialog_action_attach);
        attachButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.dialog_action_cancel);
        cancelButton.setOnClickListener(this);
        // Outside edit mode the dialog is read-only, so only Cancel stays visible.
        if(!isEditMode){
            attachButton.setVisibility(View.GONE);
        }
        title = rootView.findViewById(R.id.dialog_title);
        title.setText(attachmentType);

        // Example: WORK_PACKAGES with uid "u1" calls getAssociatedWorkPackage. With a null or
        // empty uid it calls getWorkPackagesWithPlanItems when AppConstants.hasPlanItems is 1, and
        // getWorkPackageData otherwise.
        if (attachmentType.equals(WORK_PACKAGES)) {
            if (issueUid != null && !issueUid.isEmpty()) {
                getAssociatedWorkPackage(issueUid);
            }
            else {
                if (AppConstants.hasPlanItems == 1) {
                    getWorkPackagesWithPlanItems();
                } else {
                    getWorkPackageData();
                }
            }
        } else if (attachmentType.equals(TAGGED_ITEMS)) {
            if (issueUid != null && !issueUid.isEmpty()) {
                getAssociatedTaggedItems(issueUid);
            }
            else {
                getTaggedItemList();
            }
        } else {
            // The documents branch always loads the issue's own documents and passes issueUid even
            // when it is null or empty.
            getAssociatedDocuments(issueUid);
        }
        return rootView;
    }

    /**
     * Loads the work packages already linked to the issue. In edit mode their links are merged
     * into associatedItemList before the candidates load; otherwise they are shown directly.
     */
    void getAssociatedWorkPackage(String issueUid) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getWorkPackagesOfIssuesWithPlanItems(AppConstants.projectId, issueUid, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // A null body, for example from an unsuccessful HTTP status, leaves the list as it
                // was and only hides the progress bar.
                if (response.body() != null) {
                    if(isEditMode) {
                        EditableIssueItem editableIssueItem;
                        for (JsonObject object : response.body()) {
                            boolean isAlreadyExist = false;
                            // JsonElement.toString() prints a JSON string with its quotes, so the
                            // quotes are stripped here. The uid comes from the nested "object"
                            // member.
                            editableIssueItem = new EditableIssueItem(object.get("links").getAsJsonObject().get("traversed").toString().replace("\"", ""),
                                    object.get("links").getAsJsonObject().get("self").toString().replace("\"", ""), object.get("object").getAsJsonObject().get("uid").getAsString(), false, false,attachmentType,false);
                            // Duplicates are checked by uid only among items of the same type.
                            // Example: the list holds a document with uid 7 and a work package
                            // with uid 8. An incoming work package with uid 8 is skipped, while
                            // one with uid 7 is added because the document does not match its
                            // type.
                            if(!associatedItemList.isEmpty()) {
                                for (EditableIssueItem item : associatedItemList) {
                                    if (item.getTypeOfItem().equals(attachmentType)) {

                                        if (item.getUid().equals(editableIssueItem.getUid())) {
                                            isAlreadyExist = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isAlreadyExist){
                                    associatedItemList.add(editableIssueItem);
                                }
                            }
                            else {
                                associatedItemList.add(editableIssueItem);
                            }
                        }
                        // The candidate list is loaded only after the merge, so that fetch can
                        // hand the adapter a list that already includes the issue's existing
                        // links.
                        if(AppConstants.hasPlanItems == 1)
                            getWorkPackagesWithPlanItems();
                        else
                            getWorkPackageData();
                    } else {
                        // Outside edit mode, the linked work packages themselves become the rows.
                        List<JsonObject> jsonObjectList = response.body();
                        if (workPackages == null) {
                            workPackages = new ArrayList<>();
                        } else {
                            workPackages.clear();
                        }
                        for (JsonObject object : jsonObjectList) {
                            WorkPackage workPackage = new Gson().fromJson(object.get("object"), WorkPackage.class);
                            workPackage.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                            workPackages.add(workPackage);
                        }

                        // ArrayList.clone() gives the adapter its own shallow copy, so a later
                        // clear() of workPackages on the next fetch does not empty the rows being
                        // shown.
                        if (!workPackages.isEmpty()) {
                            ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                            ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            if (textViewNoData.getVisibility() != View.GONE) {
                                textViewNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // INVISIBLE keeps the list's layout space, while the failure path
                            // below uses GONE.
                            recyclerView.setVisibility(View.INVISIBLE);
                            textViewNoData.setVisibility(View.VISIBLE);


                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // The network check runs only while the dialog is still attached to a context.
                if (getContext() != null && !UtilityFunctions.isNetworkAvailable(getContext())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getContext(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Log.e("retro fail", t.toString());
            }
        });
    }
    /**
     * Same flow as getAssociatedWorkPackage, for model elements. In edit mode the merged links are
     * followed by getTaggedItemList, which records its call in lastCall.
     */
    void getAssociatedTaggedItems(String issueUid) {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getTaggedItemsOfIssues(AppConstants.projectId, issueUid, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    if(isEditMode) {
                        EditableIssueItem editableIssueItem;
                        for (JsonObject object : response.body()) {
                            boolean isAlreadyExist = false;
                            // The quotes from toString() are stripped so the stored links hold the
                            // bare link text. The uid is read from the nested "object" member.
                            editableIssueItem = new EditableIssueItem(object.get("links").getAsJsonObject().get("traversed").toString().replace("\"", ""),
                                    object.get("links").getAsJsonObject().get("self").toString().replace("\"", ""), object.get("object").getAsJsonObject().get("uid").getAsString(), false, false,attachmentType,false);
                            // Only items of the same attachment type are compared, and a match on
                            // uid means the link is not added a second time.
                            if(!associatedItemList.isEmpty()) {
                                for (EditableIssueItem item : associatedItemList) {
                                    if (item.getTypeOfItem().equals(attachmentType)) {

                                        if (item.getUid().equals(editableIssueItem.getUid())) {
                                            isAlreadyExist = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isAlreadyExist){
                                    associatedItemList.add(editableIssueItem);
                                }
                            }
                            else {
                                associatedItemList.add(editableIssueItem);
                            }
                        }
                        // This runs after the loop so that the full model-element list reaches the
                        // adapter together with the merged selections.
                        getTaggedItemList();
                    } else {
                        List<JsonObject> jsonObjectList = response.body();
                        if (taggedItems == null) {
                            taggedItems = new ArrayList<>();
                        } else {
                            taggedItems.clear();
                        }
                        for (JsonObject object : jsonObjectList) {
                            TaggedItem item = new Gson().fromJson(object.get("object"), TaggedItem.class);
                            item.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                            taggedItems.add(item);
                        }

                        // The clone keeps the adapter's rows independent of the next clear() of
                        // taggedItems.
                        if (!taggedItems.isEmpty()) {
                            ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<TaggedItem>) taggedItems.clone());
                            ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                            recyclerView.getAdapter().notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            if (textViewNoData.getVisibility() != View.GONE) {
                                textViewNoData.setVisibility(View.GONE);
                            }
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            textViewNoData.setVisibility(View.VISIBLE);
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // This network check gets its context through the parent fragment, so this path
                // expects the dialog to be shown as a child of a fragment.
                if (!UtilityFunctions.isNetworkAvailable(getParentFragment().getContext())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getParentFragment().getContext(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Log.e("retro fail", t.toString());
            }
        });
    }
    /**
     * Documents are only listed. No edit-mode merge happens, and the adapter's editable list is
     * not updated here.
     */
    void getAssociatedDocuments(String issueUid) {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getDocumentsOfIssues(AppConstants.projectId, issueUid, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    List<JsonObject> jsonObjectList = response.body();
                    if (documents == null) {
                        documents = new ArrayList<>();
                    } else {
                        documents.clear();
                    }
                    for (JsonObject object : jsonObjectList) {
                        Document timeline = new Gson().fromJson(object.get("object"), Document.class);
                        timeline.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                        documents.add(timeline);
                    }

                    // On an empty result only the no-data label is shown; the recycler's
                    // visibility is left as it was.
                    if (!documents.isEmpty()) {
                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<Document>) documents.clone());
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getParentFragment().getContext())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getParentFragment().getContext(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Log.e("retro fail", t.toString());
            }
        });
    }

    /**
     * Loads the candidate work packages whose assignee is the current user. The filter is sent as
     * a plain string built around the user id.
     */
    void getWorkPackageData() {
        ApiInterface apiClient = ApiClient.getClient().create(ApiInterface.class);
        String filter = "{assignee_uid : " + UserPreference.getInstance(getContext()).getUserId() + "}";
        apiClient.getWorkPackages(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, filter).enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // The progress bar is hidden before the body is checked, so it also disappears
                // when the body is null.
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    List<JsonObject> jsonObjectList = response.body();
                    if (workPackages == null) {
                        workPackages = new ArrayList<>();
                    } else {
                        workPackages.clear();
                    }
                    for (JsonObject object : jsonObjectList) {
                        WorkPackage workPackage = new Gson().fromJson(object.get("object"), WorkPackage.class);
                        workPackage.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                        workPackages.add(workPackage);
                    }

                    // Both the candidates and the merged selections are handed over before
                    // notifyDataSetChanged(), so rows are drawn with their selection state.
                    if (!workPackages.isEmpty()) {
                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        textViewNoData.setVisibility(View.VISIBLE);


                    }
                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (!UtilityFunctions.isNetworkAvailable(getParentFragment().getContext())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getParentFragment().getContext(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Log.e("retro fail", t.toString());
            }
        });

    }

    /**
     * Loads a tree of plan items, holding work steps and work packages assigned to the current
     * user, and flattens it into top-level packages through recursivelyFindWorkPackages.
     */
    void getWorkPackagesWithPlanItems() {
        progressBar.setVisibility(View.VISIBLE);
        // The label is hidden up front so an earlier empty result is not shown while this request
        // runs.
        textViewNoData.setVisibility(View.GONE);
        ApiInterface apiClient = ApiClient.getClient().create(ApiInterface.class);
        String filter = "{tree:{},filter={\"$or\": [{\"base_classification_id\": \"WorkStep\"}, {\"$and\": [{\"base_classification_id\": \"WorkPackage\"}," + "{\"assignee_uid\": \"" + UserPreference.getInstance(getContext()).getUserId() + "\"}]}], tree:{}}}";
        apiClient.getWorkPackagesWithPlanItems(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId, filter).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    // The list must be ready and empty before the recursion, because
                    // recursivelyFindWorkPackages appends top-level packages straight into this
                    // field.
                    if (workPackages == null) {
                        workPackages = new ArrayList<>();
                    } else {
                        workPackages.clear();
                    }
                    recursivelyFindWorkPackages(response.body(), null);

                    if (!workPackages.isEmpty()) {
                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<WorkPackage>) workPackages.clone());
                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        textViewNoData.setVisibility(View.VISIBLE);


                    }
                } else {
                    textViewNoData.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // The activity is used here as the context for the network check and the snackbar.
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Log.e("retro fail", t.toString());
            }
        });

    }

    /**
     * Loads all model elements that can be attached. The call is kept in lastCall so Cancel can
     * stop it.
     */
    void getTaggedItemList() {
        progressBar.setVisibility(View.VISIBLE);
        ApiInterface apiClient = ApiClient.getClient().create(ApiInterface.class);
        lastCall = apiClient.getTaggedItemList(AppConstants.projectId, UserPreference.getInstance(getContext()).getUserId(), AppConstants.activeRoleId);
        lastCall.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    // Each entry carries the item under "object" and its self link under "links".
                    // toString() keeps the link's JSON quotes.
                    List<JsonObject> jsonObjectList = response.body();
                    if (taggedItems == null) {
                        taggedItems = new ArrayList<>();
                    } else {
                        taggedItems.clear();
                    }
                    for (JsonObject object : jsonObjectList) {
                        TaggedItem item = new Gson().fromJson(object.get("object"), TaggedItem.class);
                        item.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                        taggedItems.add(item);
                    }

                    if (!taggedItems.isEmpty()) {
                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setData((ArrayList<TaggedItem>) taggedItems.clone());
                        ((IssueAttachmentListAdapter) recyclerView.getAdapter()).setEditableIssueItemArrayList(associatedItemList);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        textViewNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A null body shows the no-data label but leaves the recycler as it was.
                    textViewNoData.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                if (getContext() != null && !UtilityFunctions.isNetworkAvailable(getContext())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getContext(), getView());
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                Log.e("retro fail", t.toString());
            }
        });

    }

    /**
     * Handles the two dialog buttons by view id. Buttons other than these two are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_action_attach:
                // Attach does nothing, and the dialog stays open, while the adapter holds no
                // items.
                if (((IssueAttachmentListAdapter) recyclerView.getAdapter()).getEditableIssueItemArrayList() != null && ((IssueAttachmentListAdapter) recyclerView.getAdapter()).getEditableIssueItemArrayList().size() > 0) {
                    // With no parent fragment, the dialog is simply dismissed. Otherwise the
                    // parent must implement OnAttachItemListener, or the cast throws
                    // ClassCastException.
                    if (getParentFragment() != null) {
                        // Only work packages and model elements are delivered to the parent; for
                        // documents the dialog just closes.
                        if (attachmentType.equals(WORK_PACKAGES) || attachmentType.equals(TAGGED_ITEMS)) {
                            ((OnAttachItemListener) getParentFragment()).onItemAttached(attachmentType, ((IssueAttachmentListAdapter) recyclerView.getAdapter()).getEditableIssueItemArrayList());
                        }
                    }
                    getDialog().dismiss();
                }
                break;
            case R.id.dialog_action_cancel:
                getDialog().dismiss();
                // Retrofit reports a cancelled call through onFailure, so the tagged-item failure
                // callback still runs after this.
                if (lastCall != null) {
                    lastCall.cancel();
                }
                break;
        }
    }

    /**
     * Implemented by the hosting fragment to receive the chosen items along with their attachment
     * type.
     */
    public interface OnAttachItemListener {
        void onItemAttached(String type, ArrayList<EditableIssueItem> editableIssueItems);
    }

    /**
     * Walks the plan-item tree depth first. Work packages with no work-package parent go into the
     * workPackages field, and nested packages and steps go into their parent's child lists.
     * Example: package A holds step s1 and package B, and B holds step s2. The result is
     * workPackages=[A], A's steps [s1], A's child packages [B], B's steps [s2].
     */
    private void recursivelyFindWorkPackages(JsonArray planItemsJsonObj, WorkPackage parentWorkPackage) {

        for (JsonElement element : planItemsJsonObj) {
            JsonObject jsonObject = element.getAsJsonObject();
            boolean isWorkPackageFound = false;
            // This placeholder is never stored. It is passed to the recursion only when
            // isWorkPackageFound is true, in which case it has been replaced by the parsed
            // package.
            WorkPackage workPackage = new WorkPackage();
            if (jsonObject.getAsJsonObject("object").get("base_classification_id").getAsString().equalsIgnoreCase("WorkPackage")) {
                isWorkPackageFound = true;
                workPackage = new Gson().fromJson(jsonObject.getAsJsonObject("object"), WorkPackage.class);
                // getAsString() returns the link text without the JSON quotes that toString()
                // keeps.
                workPackage.setSelf(jsonObject.getAsJsonObject("links").get("self").getAsString());
                if (parentWorkPackage != null) {
                    if (parentWorkPackage.getChildWorkpackages() == null) {
                        parentWorkPackage.setChildWorkpackages(new ArrayList<>());
                    }
                    parentWorkPackage.getChildWorkpackages().add(workPackage);
                } else {
                    workPackages.add(workPackage);
                }
            }
            if (jsonObject.getAsJsonObject("object").get("base_classification_id").getAsString().equalsIgnoreCase("WorkStep")) {
                WorkStep workStep = new Gson().fromJson(jsonObject.getAsJsonObject("object"), WorkStep.class);
                workStep.setSelfLink(jsonObject.getAsJsonObject("links").get("self").getAsString());
                // A WorkStep whose parent is not a WorkPackage is not stored anywhere.
                if (parentWorkPackage != null) {
                    if (parentWorkPackage.getChildWorkSteps() == null) {
                        parentWorkPackage.setChildWorkSteps(new ArrayList<>());
                    }
                    parentWorkPackage.getChildWorkSteps().add(workStep);
                }
            }
            // Every node must carry relations.planitems with a count. Gson's getAsJsonObject
            // returns null for a missing member, and the next call then throws.
            if (jsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt() > 0) {
                JsonArray childJsonArray = jsonObject.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects");
                // Children of a node that is not a work package, such as a work step, get a null
                // parent. A work package found below such a node is therefore added to the
                // top-level list.
                recursivelyFindWorkPackages(childJsonArray, isWorkPackageFound ? workPackage : null);
            }
        }
    }

}
