/*
 * Loads the permission list for the active role and the stored user, and hands it to a
 * PermissionListner as OptionItem objects. The "object" field of each reply element is mapped into
 * an OptionItem with Gson.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.PermissionListner;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PermissionMatrixController {

    private Context mContext;
    private PermissionListner mListener;
    /**
     * One list is reused across calls and cleared before each fill, so the listener always
     * receives this same instance, whose contents change on the next load.
     */
    private ArrayList<OptionItem> mListPermission;


    public PermissionMatrixController(Context context, PermissionListner listner) {
        this.mContext = context;
        this.mListener = listner;
        this.mListPermission = new ArrayList<>();
    }

    public void getPermissionList() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getPermissionMatrix(AppConstants.activeRoleId, UserPreference.getInstance(mContext).getUserId()).enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // Any reply with a body is used whatever its status. Retrofit gives a null body
                // for non-2xx replies, and those report "empty".
                if (response.body() != null) {
                    mListPermission.clear();
                    for (JsonObject json : response.body()) {
                        OptionItem item = new Gson().fromJson(json.get("object"), OptionItem.class);
                        mListPermission.add(item);
                    }
                    mListener.onSuccessRetrievingData(mListPermission);
                } else {
                    mListener.onErrorGettingData("empty");
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // Network failures report the fixed text "network" rather than the exception's
                // message.
                mListener.onErrorGettingData("network");
            }
        });
    }

}
