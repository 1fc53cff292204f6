/*
 * Fetches the login configuration from the server and decides which login flow to use. A 200 reply
 * holding "issuer", "application" and "type" is saved both in AppConstants and in UserPreference.
 * The listener then gets OKTALOGIN when the type equals "okta" in any case, or WEBVIEWLOGIN
 * otherwise. A non-200 status also yields WEBVIEWLOGIN, while a 200 reply missing a field, or a
 * network failure, goes to onErrorGettingData.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.OktaClientListner;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OktaClientController {
    /**
     * Values passed to onSuccessRetrievingData to name the chosen login flow.
     */
    public static final String OKTALOGIN = "okta";
    public static final String WEBVIEWLOGIN = "web";
    OktaClientListner mListener;
    private Context mContext;

    public OktaClientController(Context mContext, OktaClientListner listener) {
        this.mContext = mContext;
        this.mListener = listener;
    }

    public void getClientDetails() {
        mListener.onCallStarted();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.getOktaClientDetails().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int statusCode = response.code();
                if (statusCode == 200) {
                    if (response.body() != null) {
                        JsonObject jsonObject = response.body();
                        // All three fields must be present before anything is stored.
                        if (jsonObject.has("issuer") &&
                                jsonObject.has("application") &&
                                jsonObject.has("type")) {

                            AppConstants.client_id = jsonObject.get("application").getAsString();
                            AppConstants.discovery_uri = jsonObject.get("issuer").getAsString();
                            String authType = jsonObject.get("type").getAsString();

                            UserPreference.getInstance(mContext).setAuthType(authType);
                            UserPreference.getInstance(mContext).setOktaClientID(jsonObject.get("application").getAsString());
                            UserPreference.getInstance(mContext).setDiscoveriUriData(jsonObject.get("issuer").getAsString());
                            AppConstants.authType = authType;
                            // Only "okta" in any letter case selects the first flow; any other
                            // type string selects the web view.
                            if (authType.equalsIgnoreCase(OKTALOGIN)) {
                                mListener.onSuccessRetrievingData(OKTALOGIN);
                            } else {
                                mListener.onSuccessRetrievingData(WEBVIEWLOGIN);
                            }

                        } else {
                            mListener.onErrorGettingData("Some thing went wrong");
                        }
                    }
                } else {
                        // A non-200 status is not treated as an error; the web-view login is
                        // chosen and nothing is stored.
                        mListener.onSuccessRetrievingData(WEBVIEWLOGIN);
                    }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Uses the throwable's message when present, else its toString text.
                String cause = t.getMessage() != null ? t.getMessage() : t.toString();

                mListener.onErrorGettingData(cause);
            }
        });
    }
}
