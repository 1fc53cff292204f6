/*
 * Fetches three sets of reference metadata with asynchronous Retrofit calls and stores each
 * response body as JSON text in a static AppConstants field (workpackageMeta, referenceDataSet,
 * routingMeta). With callType "all", as getAllMeta passes it, the calls run in a fixed chain:
 * work-package meta, then reference data, then routing status. Each step starts only from the
 * previous step's success callback. Any other callType stops after the one call made. Every chain
 * reports exactly one outcome to the listener: onSuccessRetrievingData after its last step, or
 * onErrorGettingData with the generic message at the first step that fails.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.ReferenceDataListener;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferenceDataSetController {

    private Context mContext;
    ReferenceDataListener mListener;

    /**
     * The context is kept for the user id lookup and for error strings inside the callbacks.
     */
    public ReferenceDataSetController(Context context, ReferenceDataListener listener) {
        mContext = context;
        mListener = listener;
    }


    public void getAllMeta() {
        getWorkPackageMetaData("all");
    }


    /**
     * Requests the work-package meta for the current user id and AppConstants.activeRoleId.
     * Success here depends only on a non-null body; the status code is not checked. callType is
     * compared case-insensitively, so "ALL" also continues the chain.
     */
    public void getWorkPackageMetaData(final String callType) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> call = apiService.getMetaOfPlanItems(UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {
                    // Stored as serialized JSON text in a static field that other code reads; each
                    // successful fetch overwrites it.
                    AppConstants.workpackageMeta = response.body().toString();
                    if (callType.equalsIgnoreCase("all")) {
                        getReferenceData(callType);
                    } else {
                        mListener.onSuccessRetrievingData();
                    }
                } else {
                    mListener.onErrorGettingData(mContext.getString(R.string.error_generic_message));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network and conversion failures end the chain with the same generic message as a
                // bad response, so the listener cannot tell which step failed.
                mListener.onErrorGettingData(mContext.getString(R.string.error_generic_message));
            }
        });
    }


    public void getReferenceData(final String callType) {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // Also needs AppConstants.projectId. The last argument is a fixed relations expression
        // naming disciplines, generaltypes and rfitypes, the latter two each with their subtypes.
        Call<JsonObject> call = apiService.getReferenceData(AppConstants.projectId, UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId, "{relations:{disciplines:{},generaltypes:{relations:{subtypes:{}}},rfitypes:{relations:{subtypes:{}}}}}");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int statusCode = response.code();
                // Needs both a non-null body and exactly status 200, so any other 2xx code such as
                // 201 is reported as an error.
                if (response.body() != null && statusCode == 200) {
                    AppConstants.referenceDataSet = response.body().toString();
                    if (callType.equalsIgnoreCase("all")) {
                        getRoutingStatusData(callType);
                    } else {
                        mListener.onSuccessRetrievingData();
                    }
                } else {
                    mListener.onErrorGettingData(mContext.getString(R.string.error_generic_message));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mListener.onErrorGettingData(mContext.getString(R.string.error_generic_message));
            }
        });
    }


    /**
     * Final step of the chain. callType is accepted but never read, so a good response always ends
     * with onSuccessRetrievingData.
     */
    public void getRoutingStatusData(final String callType) {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> call = apiService.getRoutingStatusData(UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int statusCode = response.code();
                if (response.body() != null && statusCode == 200) {
                    AppConstants.routingMeta = response.body().toString();
                    mListener.onSuccessRetrievingData();
                } else {
                    mListener.onErrorGettingData(mContext.getString(R.string.error_generic_message));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mListener.onErrorGettingData(mContext.getString(R.string.error_generic_message));
            }
        });
    }
}
