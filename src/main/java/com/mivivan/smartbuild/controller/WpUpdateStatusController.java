package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.RoutingStatusChangeListener;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.parser.WorkpackageParser;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Marks the logged-in user's routing of a work package as read or unread. The callers offer "mark
 * as read" while the routing status id is New or Modified and "mark as unread" otherwise, and make
 * the same call for both, so the direction follows the current id: New/Modified become Read,
 * anything else becomes New. The status is written as the uid of that option of the routing meta;
 * onSuccess gets the new id.
 */
public class WpUpdateStatusController {

    private static final String ROUTING_STATUS_READ = "Read";
    private static final String ROUTING_STATUS_UNREAD = "New";

    Context mContext;
    RoutingStatusChangeListener mListener;

    public WpUpdateStatusController(Context mContext, RoutingStatusChangeListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    public void updateStatus(WorkPackage workPackage, String routingSelfLink) {
        String currentStatusId = workPackage.getRoutingStatusID();
        final String newStatusId;
        if (currentStatusId != null && (currentStatusId.equalsIgnoreCase("New") || currentStatusId.equalsIgnoreCase("Modified"))) {
            newStatusId = ROUTING_STATUS_READ;
        } else {
            newStatusId = ROUTING_STATUS_UNREAD;
        }

        // Parsed lazily from the routing meta, as WorkpackageParser does.
        if (AppConstants.mListRoutingstatus == null) {
            AppConstants.mListRoutingstatus = new WorkpackageParser().getStausMetaList(AppConstants.routingMeta);
        }
        String newStatusUid = null;
        for (OptionItem option : AppConstants.mListRoutingstatus) {
            if (option.getId() != null && option.getId().equalsIgnoreCase(newStatusId)) {
                newStatusUid = option.getUid();
                break;
            }
        }
        if (newStatusUid == null || routingSelfLink == null || routingSelfLink.equalsIgnoreCase("")) {
            mListener.onErrorGettingData("Some thing went wrong");
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("status", newStatusUid);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.markAsReadUnread(UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId, routingSelfLink.replaceAll("\"", ""), body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200 && response.body() != null) {
                    mListener.onSuccess(newStatusId);
                } else {
                    mListener.onErrorGettingData("Some thing went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mListener.onErrorGettingData("Some thing went wrong");
            }
        });
    }
}
