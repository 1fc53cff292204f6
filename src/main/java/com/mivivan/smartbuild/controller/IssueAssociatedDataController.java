/*
 * Gathers what is linked to one issue through a chain of asynchronous requests: work packages,
 * tagged items, hyperlinks and attached documents. Each stage passes its results on to the next.
 * In "all" mode the chain starts at getWorkPackages and ends in getAttachments, which hands all
 * four lists to the listener in one call. Any other call type stops after the stage it was given
 * to and reports only the data gathered so far. Every request is keyed by the shared project id or
 * the issue's self link, the issue's uid, the stored user id and a role id.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.IssueAssociatedListener;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The issue must be set before any request, since each request reads its uid or self link. The
 * no-argument constructor leaves it null.
 */
public class IssueAssociatedDataController {
    Context mContext;
    IssueAssociatedListener mListener;
    Issue mIssue;

    public IssueAssociatedDataController() {
    }

    public IssueAssociatedDataController(Context context, IssueAssociatedListener listener, Issue dm) {
        this.mContext = context;
        this.mListener = listener;
        this.mIssue = dm;
    }

    public void getAllAssociatedIssues() {
        getWorkPackages("all");
    }

    /**
     * Each response element carries the entity under "object" and its links under "links". The
     * "self" and "traversed" links are stored through Gson's toString, so they keep the JSON
     * string's surrounding quotes.
     */
    public void getWorkPackages(final String call_type) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        String projID = AppConstants.projectId;
        Call<List<JsonObject>> call = apiInterface.getWorkPackagesOfIssuesWithPlanItems(projID, mIssue.getUid(), UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    List<JsonObject> responses = response.body();
                    ArrayList<WorkPackage> packages = new ArrayList<WorkPackage>();
                    for (JsonObject jsonObject : responses) {
                        WorkPackage pack = new Gson().fromJson(jsonObject.get("object"), WorkPackage.class);
                        pack.setSelf(jsonObject.get("links").getAsJsonObject().get("self").toString());
                        pack.setTraversed(jsonObject.get("links").getAsJsonObject().get("traversed").toString());
                        packages.add(pack);
                    }
                    // In "all" mode the packages move on to getComponents; in any other mode only
                    // they are reported.
                    if (call_type.equalsIgnoreCase("all")) {
                        getComponents(call_type, packages);
                    } else mListener.onSuccessRetrievingDataIssueAssociated(call_type, packages, null, null, null);
                } else {
                    mListener.onErrorGettingDataAssociated("");
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // In "all" mode a network failure does not stop the chain. getComponents runs with
                // null work packages, so the listener can receive null for that list.
                if (call_type.equalsIgnoreCase("all")) {
                    getComponents(call_type, null);
                } else mListener.onErrorGettingDataAssociated("");
            }
        });
    }

    /**
     * wps is only carried forward to the next stage. Tagged items keep their quoted self link, the
     * same as work packages.
     */
    public void getComponents(final String call_type, final ArrayList<WorkPackage> wps) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        String projID = AppConstants.projectId;
        Call<List<JsonObject>> call = apiInterface.getTaggedItemsOfIssues(projID, mIssue.getUid(), UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    List<JsonObject> responses = response.body();
                    ArrayList<TaggedItem> items = new ArrayList<TaggedItem>();
                    for (JsonObject jsonObject : responses) {
                        TaggedItem tagged = new Gson().fromJson(jsonObject.get("object"), TaggedItem.class);
                        tagged.setSelf(jsonObject.get("links").getAsJsonObject().get("self").toString());
                        items.add(tagged);
                    }
                    if (call_type.equalsIgnoreCase("all")) {
                        getHyperLink(call_type, wps, items);
                    } else
                        mListener.onSuccessRetrievingDataIssueAssociated(call_type, null, items, null, null);
                } else {
                    mListener.onErrorGettingDataAssociated("");
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // As with work packages, a failure in "all" mode continues to getHyperLink with
                // null tagged items.
                if (call_type.equalsIgnoreCase("all")) {
                    getHyperLink(call_type, wps, null);
                } else mListener.onErrorGettingDataAssociated("");
            }
        });
    }


    /**
     * call_uid serves as the call type here. Unlike the two earlier stages, a network failure ends
     * the chain with an error in every mode. Outside "all" mode, the tagged items passed in are
     * reported together with the links.
     */
    public void getHyperLink(final String call_uid, final ArrayList<WorkPackage> WPs, final ArrayList<TaggedItem> taggedItems) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        String projID = AppConstants.projectId;
        Call<List<JsonObject>> call = apiInterface.getHyperlinkOfIssues(projID, mIssue.getUid(), UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.body() != null) {
                    List<JsonObject> responses = response.body();
                    ArrayList<HyperLink> links = getHyperlinkListFromResponse(responses);
                    if (call_uid.equalsIgnoreCase("all")) {
                        getAttachments(call_uid, WPs, taggedItems, links);
                    } else
                        mListener.onSuccessRetrievingDataIssueAssociated(call_uid, null, taggedItems, null, links);
                } else {
                    mListener.onErrorGettingDataAssociated("");
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                mListener.onErrorGettingDataAssociated("");
            }
        });
    }

    /**
     * A null list yields an empty list rather than null. Each entry is parsed like the other
     * stages: the entity from "object" and the quoted self link from "links".
     */
    public ArrayList<HyperLink> getHyperlinkListFromResponse(List<JsonObject> responses) {
        ArrayList<HyperLink> links = new ArrayList<HyperLink>();
        if (responses != null) {
            for (JsonObject jsonObject : responses) {
                HyperLink link = new Gson().fromJson(jsonObject.get("object"), HyperLink.class);
                link.setSelf(jsonObject.get("links").getAsJsonObject().get("self").toString());
                links.add(link);
            }
        }
        return links;
    }


    /**
     * Documents are looked up by the issue's self link rather than its uid. Admins query with
     * adminActiveID and everyone else with the active role. The reply's "relations" holds two
     * arrays, "documents" and "files", and both are merged into one list.
     */
    public void getAttachments(final String call_type, final ArrayList<WorkPackage> WPs, final ArrayList<TaggedItem> taggedItems, final ArrayList<HyperLink> linksfinal) {
        final ArrayList<Document> documents = new ArrayList<Document>();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The stored self link keeps its JSON quotes, so they are removed before the link is used
        // in the request.
        String iss_self = mIssue.getSelf().replace("\"", "");
        String role = "";
        if (AppConstants.roleAdmin) {
            role = AppConstants.adminActiveID;
        } else role = AppConstants.activeRoleId;
        Call<JsonObject> call = apiInterface.getDocumentsWithFilesOfIssues(iss_self, UserPreference.getInstance(mContext).getUserId(), role);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    JsonObject jsonObject = response.body();
                    JsonArray array = jsonObject.getAsJsonObject("relations").getAsJsonObject("documents").getAsJsonArray("objects");
                    for (JsonElement element : array) {
                        JsonObject object = element.getAsJsonObject();
                        Document d = new Gson().fromJson(object.get("object"), Document.class);
                        d.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                        // A document's file details sit under relations.fileinfo.object.object.
                        // Gson's getAsJsonObject gives null for a missing member, which is what
                        // these null checks rely on.
                        if (object.getAsJsonObject("relations") != null && object.getAsJsonObject("relations").getAsJsonObject("fileinfo") != null && object.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object") != null) {
                            if (object.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object") != null) {
                                JsonObject jsonObject1 = object.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("object");
                                // Name and extension lose every quote character, while path and
                                // uid only have doubled quotes collapsed to one, so their
                                // surrounding quotes remain. For example, a JSON name "site plan"
                                // is stored as site plan.
                                d.setFileInfoName(jsonObject1.has("name") ? jsonObject1.get("name").toString().replaceAll("\"", "") : null);
                                d.setFileInfoPath(jsonObject1.has("path") ? jsonObject1.get("path").toString().replace("\"\"", "\"") : null);
                                d.setFileInfoUid(jsonObject1.has("uid") ? jsonObject1.get("uid").toString().replace("\"\"", "\"") : null);
                                d.setExtension(jsonObject1.has("extension") ? jsonObject1.get("extension").toString().replaceAll("\"", "") : null);
                                // A document is listed only when that nested file object exists;
                                // documents without file details are parsed but not added.
                                documents.add(d);
                            }
                            // The file's own self link comes from the links beside the file object
                            // inside the fileinfo wrapper.
                            if (object.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links") != null) {
                                d.setFileSelfpath(object.getAsJsonObject("relations").getAsJsonObject("fileinfo").getAsJsonObject("object").getAsJsonObject("links").get("self").toString());
                            }
                        }
                    }
                    JsonArray filesArr = jsonObject.getAsJsonObject("relations").getAsJsonObject("files").getAsJsonArray("objects");
                    for (JsonElement element : filesArr) {
                        JsonObject object = element.getAsJsonObject();
                        // Each entry in "files" becomes a bare Document whose self and file self
                        // path are both the file's own self link. Its fields are cleaned the same
                        // way as document file details.
                        Document d = new Document();
                        d.setSelf(object.get("links").getAsJsonObject().get("self").toString());
                        d.setFileSelfpath(object.get("links").getAsJsonObject().get("self").toString());
                        JsonObject fileobject = object.getAsJsonObject("object");
                        d.setFileInfoName(fileobject.has("name") ? fileobject.get("name").toString().replaceAll("\"", "") : null);
                        d.setFileInfoPath(fileobject.has("path") ? fileobject.get("path").toString().replace("\"\"", "\"") : null);
                        d.setFileInfoUid(fileobject.has("uid") ? fileobject.get("uid").toString().replace("\"\"", "\"") : null);
                        d.setExtension(fileobject.has("extension") ? fileobject.get("extension").toString().replaceAll("\"", "") : null);
                        documents.add(d);
                    }
                    // The callback receives the merged documents along with whatever work
                    // packages, tagged items and links were passed down, any of which may be null.
                    mListener.onSuccessRetrievingDataIssueAssociated(call_type, WPs, taggedItems, documents, linksfinal);
                } else {
                    mListener.onErrorGettingDataAssociated("");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mListener.onErrorGettingDataAssociated("");
            }
        });
    }
}
