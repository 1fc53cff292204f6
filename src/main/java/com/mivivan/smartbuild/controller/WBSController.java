package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.WBSListner;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one level of the WBS tree of the active project and reports it through the listener. An
 * empty path asks for the top level (the project's WBS plan items); a path such as
 * "planitems/&lt;uid&gt;/" (built by WBSFilterActivity) asks for the WBS children of that item.
 */
public class WBSController {

    /**
     * Keeps only plan items that are WBS nodes; sent raw (encoded) like the other filters.
     */
    private static final String WBS_FILTER = "{base_classification_id:WBS}";

    Context mContext;
    WBSListner mListener;
    String prevPath;
    ArrayList<CommonWpFilterData> mListWbs;

    public WBSController(Context mContext, WBSListner mListener, String prevPath) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.prevPath = prevPath;
    }

    public void getWBSData(String path) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call;
        if (path == null || path.equalsIgnoreCase("")) {
            call = apiService.getWBSRootList(AppConstants.projectId, AppConstants.activeRoleId, UserPreference.getInstance(mContext).getUserId(), WBS_FILTER);
        } else {
            call = apiService.getChildWBSList(AppConstants.projectId, path, AppConstants.activeRoleId, UserPreference.getInstance(mContext).getUserId(), WBS_FILTER);
        }
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        mListWbs = new ArrayList<>();
                        for (JsonObject object : response.body()) {
                            // Each entry wraps the WBS node (uid, name, description) under "object".
                            CommonWpFilterData wbs = new Gson().fromJson(object.get("object"), CommonWpFilterData.class);
                            mListWbs.add(wbs);
                        }
                        mListener.onSuccessRetrievingData(mListWbs);
                    } else {
                        mListener.onErrorGettingData("Some thing went wrong");
                    }
                } else {
                    mListener.onErrorGettingData("Some thing went wrong! Please try again");
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                mListener.onErrorGettingData("Some thing went wrong! Please try again");
            }
        });
    }
}
