/*
 * Reads and writes the signed-in user's id, profile, server address, cookies and sign-in settings
 * in one private SharedPreferences file. getInstance keeps a single object and rebuilds it only
 * when called with a different application context. Each setter writes with apply, so the write
 * reaches disk later but reads through the same preferences see it at once. The UserInfo profile
 * is stored as Gson JSON and cached in a field after its first read.
 */
package com.mivivan.smartbuild.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mivivan.smartbuild.model.UserInfo;

/**
 * The signed-in user's settings and session values, kept in SharedPreferences. One instance per
 * application; the user is kept in memory once read, so callers that change it see one object.
 */
public class UserPreference {
    private static final String PREFS = "smartbuild_preferences";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_SERVER = "server_address";
    private static final String KEY_COOKIES = "cookies";
    private static final String KEY_AUTH_TYPE = "auth_type";
    private static final String KEY_OKTA_CLIENT_ID = "okta_client_id";
    private static final String KEY_DISCOVERY_URI = "discovery_uri";

    private static UserPreference instance;
    private final Context appContext;
    private final SharedPreferences preferences;
    private UserInfo userInfo;

    private UserPreference(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized UserPreference getInstance(Context context) {
        // Comparing application contexts lets callers pass any Activity or Fragment context and
        // still share one instance.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new UserPreference(context);
        }
        return instance;
    }

    public String getUserId() {
        // Null until setUserId has run, and again after clearPreference; the controllers send it
        // on unchanged.
        return preferences.getString(KEY_USER_ID, null);
    }

    public void setUserId(String userId) {
        preferences.edit().putString(KEY_USER_ID, userId).apply();
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            // Only a missing stored value leaves userInfo null, so each later call reads the file
            // again.
            String json = preferences.getString(KEY_USER_INFO, null);
            if (json != null) {
                userInfo = new Gson().fromJson(json, UserInfo.class);
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // With null, the cache is emptied and putString removes the key, which SharedPreferences
        // does for a null value.
        preferences.edit().putString(KEY_USER_INFO, userInfo == null ? null : new Gson().toJson(userInfo)).apply();
    }

    public String getServerAddress() {
        // These string settings default to the empty string, unlike the user id, so callers can
        // compare them without a null check.
        return preferences.getString(KEY_SERVER, "");
    }

    public void setServerAddress(String serverAddress) {
        preferences.edit().putString(KEY_SERVER, serverAddress).apply();
    }

    public String getCookies() {
        return preferences.getString(KEY_COOKIES, "");
    }

    public void setCookies(String cookies) {
        preferences.edit().putString(KEY_COOKIES, cookies).apply();
    }

    public String getAuthType() {
        return preferences.getString(KEY_AUTH_TYPE, "");
    }

    public void setAuthType(String authType) {
        preferences.edit().putString(KEY_AUTH_TYPE, authType).apply();
    }

    public String getOktaClientID() {
        return preferences.getString(KEY_OKTA_CLIENT_ID, "");
    }

    public void setOktaClientID(String clientId) {
        preferences.edit().putString(KEY_OKTA_CLIENT_ID, clientId).apply();
    }

    public String getDiscoveryUri() {
        return preferences.getString(KEY_DISCOVERY_URI, "");
    }

    public void setDiscoveriUriData(String discoveryUri) {
        preferences.edit().putString(KEY_DISCOVERY_URI, discoveryUri).apply();
    }

    /** Removes every stored value; callers that keep the server write it back afterwards. */
    public void clearPreference() {
        // The cached profile is dropped as well; otherwise getUserInfo would keep returning the
        // old user after the file was emptied.
        userInfo = null;
        preferences.edit().clear().apply();
    }
}
