/*
 * Saves a new markup, or updates an existing one, for a single document through the REST API.
 * Outcomes go to a MarkupSaveListener tagged "save" or "update". Both calls announce the start and
 * pick a role id from AppConstants and the document's self link. They build the same JSON body
 * from the document, markup text, name and project id, then send it with the stored user id.
 * Success needs a 200 reply whose body has a "message" key; for other statuses the server's error
 * description, when it can be read, goes to onErrorGettingData.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.MarkupSaveListener;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.ErrorReq;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarkupSaveController {

    MarkupSaveListener mListener;
    Context mContext;
    Document mDocument;

    public MarkupSaveController(Context mContext, MarkupSaveListener mListener, Document document) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mDocument = document;
    }

    public void saveMarkupApi(String markUpJson, String name) {
        mListener.onCallStarted();
        String roleID;
        // Double quotes are stripped from the self link before the role check, and again before it
        // is placed in the body.
        roleID = getActiveRoleId(AppConstants.roleAdmin, mDocument.getFileSelfpath().replaceAll("\"", ""));

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        JsonObject jsonObject = new JsonObject();
        // The document values may carry double quotes; these are removed so the bare value is
        // sent.
        jsonObject.addProperty("fileUID", mDocument.getFileInfoUid().replaceAll("\"", ""));
        jsonObject.addProperty("documentName", UtilityFunctions.getDocumentName(mDocument));
        jsonObject.addProperty("markUpName", name);
        jsonObject.addProperty("markUp", markUpJson);
        jsonObject.addProperty("projectUID", AppConstants.projectId);
        mDocument.getSelf();
        jsonObject.addProperty("fileSelfLink", mDocument.getFileSelfpath().replaceAll("\"", ""));

        Call<JsonObject> result = apiInterface.saveMarkUp(roleID, UserPreference.getInstance(mContext).getUserId(), jsonObject);
        result.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int statusCode = response.code();

                if (statusCode == 200) {
                    String message = "";
                    // Only the presence of a "message" key decides success; either way the
                    // listener gets the "save" tag with an empty detail string.
                    if (response.body() != null && response.body().has("message")) {
                        if (response.body().get("message").getAsString() != null) {
                            message = response.body().get("message").getAsString();
                        }

                        mListener.onSuccessRetrievingData("save", "");
                    } else {
                        mListener.onErrorGettingData("save", "");
                    }
                } else {
                    String markupError = "";
                    Gson gson = new Gson();
                    // The error body is read as a stream and mapped onto ErrorReq; a missing body
                    // or description leaves markupError as "".
                    ErrorReq errorReq = response.errorBody() == null ? null : gson.fromJson(UtilityFunctions.convert(response.errorBody().byteStream()), ErrorReq.class);
                    if (errorReq != null) {
                        if (errorReq.getDescription() != null) {
                            markupError = errorReq.getDescription();
                        }
                    }

                    mListener.onErrorGettingData("save", markupError);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network failures carry no detail text, only the "save" tag.
                mListener.onErrorGettingData("save", "");
            }
        });
    }

    /**
     * Same flow as saveMarkupApi, except it adds markupUid to the body, calls updateMarkUp and
     * tags every callback "update".
     */
    public void updateMarkupApi(String markUpJson, String name, String markupUid) {
        mListener.onCallStarted();
        String roleID;
        roleID = getActiveRoleId(AppConstants.roleAdmin, mDocument.getFileSelfpath().replaceAll("\"", ""));

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("fileUID", mDocument.getFileInfoUid().replaceAll("\"", ""));
        jsonObject.addProperty("documentName", UtilityFunctions.getDocumentName(mDocument));
        jsonObject.addProperty("markUpName", name);
        jsonObject.addProperty("markUp", markUpJson);
        jsonObject.addProperty("projectUID", AppConstants.projectId);
        jsonObject.addProperty("fileSelfLink", mDocument.getFileSelfpath().replaceAll("\"", ""));
        jsonObject.addProperty("markupUID", markupUid);

        Call<JsonObject> result = apiInterface.updateMarkUp(roleID, UserPreference.getInstance(mContext).getUserId(), jsonObject);
        result.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int statusCode = response.code();

                if (statusCode == 200) {
                    String message = "";
                    if (response.body() != null && response.body().has("message")) {
                        if (response.body().get("message").getAsString() != null) {
                            message = response.body().get("message").getAsString();
                        }

                        mListener.onSuccessRetrievingData("update", "");
                    } else {
                        mListener.onErrorGettingData("update", "");
                    }
                } else {
                    String markupError = "";
                    Gson gson = new Gson();
                    ErrorReq errorReq = response.errorBody() == null ? null : gson.fromJson(UtilityFunctions.convert(response.errorBody().byteStream()), ErrorReq.class);
                    if (errorReq != null) {
                        if (errorReq.getDescription() != null) {
                            markupError = errorReq.getDescription();
                        }
                    }

                    mListener.onErrorGettingData("update", markupError);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mListener.onErrorGettingData("update", "");
            }
        });
    }

    /**
     * Admin users get adminActiveID only when the self link contains "tenant" anywhere; every
     * other case gets activeRoleId. E.g. roleAdmin true with ".../tenant/files/x" gives
     * adminActiveID, and with ".../projects/x" gives activeRoleId.
     */
    public String getActiveRoleId(boolean roleAdmin, String fileSelfLink) {
        String roleID = "";
        if (roleAdmin) {
            if (fileSelfLink.contains("tenant")) {
                roleID = AppConstants.adminActiveID;
            } else {
                roleID = AppConstants.activeRoleId;
            }
        } else {
            roleID = AppConstants.activeRoleId;
        }
        return roleID;
    }


}
