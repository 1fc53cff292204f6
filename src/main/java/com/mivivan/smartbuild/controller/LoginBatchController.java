/*
 * Loads the signed-in user's session data in two chained network calls and spreads the results
 * over UserPreference and static AppConstants fields. getLoginData fetches the user record, stores
 * it, and records the active role, the project id and the planner/manager flags. Only then does it
 * call fetchUserDetails, whose batch request is built from the project id just saved. The batch
 * reply holds one result per sub-request, and each result is matched by its path. From these the
 * code sets the admin role, the close-issue permission, the project name, the tenant and the
 * language settings. The listener hears onSuccessRetrievingData after a 207 batch reply has been
 * walked, or onErrorGettingData on any other status or on a network failure.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.UserDetailsListener;
import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.model.Project;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.parser.LoginDataParser;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginBatchController {

    Context mContext;
    UserDetailsListener mListener;
    /**
     * HTTP method written into every entry of the batch request.
     */
    String methodTypeGet = "GET";
    String getAdminRolePath = AppConstants.getAdminRolePath;
    /**
     * Overwritten by generateCompleteRequest before each use, with a path built from the current
     * AppConstants.projectId.
     */
    String getAdminRoleOfUserPath = AppConstants.getAdminRoleOfUserPath;
    String getProjectNamePath = AppConstants.getProjectNamePath;
    String getTenantIdPath = AppConstants.getTenantIdPath;
    String getUsersMeta = AppConstants.getUsersMeta;
    /**
     * JSON array text of the batch request, rebuilt by generateCompleteRequest right before
     * fetchUserDetails parses it.
     */
    String completeJsonRequest = "";
    LoginDataParser mLoginDataParser = new LoginDataParser();

    public LoginBatchController(Context mContext, UserDetailsListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    /**
     * Stores the record and its id only when both the record and its uid are present; otherwise
     * the preferences keep what they held before.
     */
    public void setUserDataToPreference(UserInfo userInfo) {
        if (userInfo != null) {
            UserPreference pref = UserPreference.getInstance(mContext);
            if (userInfo.getUid() != null) {
                pref.setUserInfo(userInfo);
                pref.setUserId(userInfo.getUid());
            }
        }
    }

    /* ----- Set Planner or Manager Role ID ----*/

    public void setPlannerManager(String roleId) {
        // roleId must be non-null; an empty string clears both flags without consulting
        // getRoleFlag.
        if (roleId.equalsIgnoreCase("")) {
            AppConstants.isProjectManager = false;
            AppConstants.isProjectPlanner = false;
        } else {
            // Each flag comes from its own getRoleFlag call with a different role name, so one
            // role id may set both.
            AppConstants.isProjectManager = UtilityFunctions.getRoleFlag(roleId, "ProjectManager");
            AppConstants.isProjectPlanner = UtilityFunctions.getRoleFlag(roleId, "Planner");
        }
    }

    //getting all login data of the current user
    public void getLoginData() {
        // The call is asynchronous, so callers must wait for the listener instead of reading
        // AppConstants right after this returns.
        ApiClient.getClient().create(ApiInterface.class).getUserInfoNew().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int statusCode = response.code();

                if (statusCode == 200) {
                    if (response.body() != null) {
                        JsonObject userData = response.body();
                        UserInfo userInfo = mLoginDataParser.getUserData(userData);
                        setUserDataToPreference(userInfo);
                        // These values must be stored before fetchUserDetails runs, because the
                        // batch path is built from projectId and the batch call sends
                        // activeRoleId.
                        AppConstants.activeRoleId = mLoginDataParser.getProjectsParam(userData, "uid");
                        Log.d("activeRoleId", AppConstants.activeRoleId);
                        AppConstants.projectId = mLoginDataParser.getProjectsParam(userData, "project_uid");
                        String roleIdData = mLoginDataParser.getProjectsParam(userData, "id");
                        setPlannerManager(roleIdData);
                        fetchUserDetails();

                    } else {
                        // A 200 reply without a body is reported like a failed status, e.g. the
                        // text "Error code200".
                        mListener.onErrorGettingData("Error code" + response.code());
                    }
                } else {
                    mListener.onErrorGettingData("Error code" + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Uses the throwable's message when it has one, else its toString text.
                mListener.onErrorGettingData(t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    /**
     * Marks the user as admin when the role lookup returned at least one entry, and takes the uid
     * inside the first entry's "object" as the admin role id. Only element 0 is read, so the
     * server's ordering decides which id is kept. A null or empty array resets roleAdmin to false
     * and adminActiveID to "".
     */
    public void setRoleAdminActiveId(JsonArray body) {

        if (body != null && body.size() > 0) {
            AppConstants.roleAdmin = true;
            JsonObject rolegroupObj = body.get(0).getAsJsonObject();
            JsonObject objectValue = rolegroupObj.getAsJsonObject("object");
            String roleGroupOuid = objectValue.get("uid").getAsString();
            AppConstants.adminActiveID = roleGroupOuid;
        } else {
            AppConstants.roleAdmin = false;
            AppConstants.adminActiveID = "";
        }
    }

    /**
     * Sends the five GET sub-requests as one batch, with the stored user id and
     * AppConstants.activeRoleId, and dispatches each sub-result by its "path" field. getLoginData
     * must already have set projectId and activeRoleId.
     */
    public void fetchUserDetails() {
        generateCompleteRequest();
        JsonParser parser = new JsonParser();
        // The request is assembled as text by concatenation, then parsed back into a Gson array to
        // serve as the call body.
        JsonArray jsonArray = parser.parse(completeJsonRequest).getAsJsonArray();

        ApiClient.getClient().create(ApiInterface.class).callBatch(UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId, jsonArray).enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                int statusCode = response.code();

                // Only 207 (multi-status) counts as success; any other code, 200 included, goes to
                // onErrorGettingData.
                if (statusCode == 207) {
                    for (JsonElement brResult : response.body()) {
                        String urlName = brResult.getAsJsonObject().get("path").getAsString();
                        // The branches are tested in order and the first match wins. First comes a
                        // substring test for the role filter, then any path containing
                        // "tenant/projects" (the rolegroups request). Only after that come the
                        // exact, case-insensitive matches for the project, tenant and user-meta
                        // paths.
                        if (urlName.contains("user/roles?filter")) {

                            // A sub-result with a non-200 status is skipped, which leaves the
                            // earlier admin state in place.
                            if (brResult.getAsJsonObject().get("status").getAsInt() == 200) {
                                JsonArray result = brResult.getAsJsonObject().get("body").getAsJsonArray();
                                setRoleAdminActiveId(result);
                            }
                        } else if (urlName.contains("tenant/projects")) {

                            if (brResult.getAsJsonObject().get("status").getAsInt() == 200) {
                                JsonArray result = brResult.getAsJsonObject().get("body").getAsJsonArray();

                                // the user may close issues if a role command traversed via the active role is "closeissue"
                                JsonObject obj, relations, roles, rolesObject;
                                JsonArray commandObjects, rolesObjectArray;
                                for (JsonElement jsonElement : result) {
                                    // Each result element must have a "relations" object; only
                                    // elements whose relations include "roles" with an "objects"
                                    // array are walked further.
                                    if (jsonElement.getAsJsonObject().getAsJsonObject("relations").has("roles")) {
                                        roles = jsonElement.getAsJsonObject().getAsJsonObject("relations").getAsJsonObject("roles");
                                        if (roles.has("objects")) {
                                            rolesObjectArray = roles.getAsJsonArray("objects");

                                            for (JsonElement rolesObjectElement : rolesObjectArray) {
                                                rolesObject = rolesObjectElement.getAsJsonObject();
                                                relations = rolesObject.getAsJsonObject("relations");
                                                // Each role object is expected to hold
                                                // relations.commands.objects, since the Gson
                                                // accessors here are chained without checks.
                                                commandObjects = relations.getAsJsonObject("commands").getAsJsonArray("objects");
                                                for (JsonElement element : commandObjects) {
                                                    String checkKeyword = element.getAsJsonObject().getAsJsonObject("links").get("traversed").getAsString();
                                                    // A command counts only when a segment of its
                                                    // "links.traversed" path equals the active role id
                                                    // exactly.
                                                    if (isURLContainsKeyword(checkKeyword, AppConstants.activeRoleId)) {

                                                        obj = element.getAsJsonObject().getAsJsonObject("object");
                                                        String uid = obj.get("id").getAsString();
                                                        // Lower-casing with the root locale makes the match
                                                        // case-insensitive, e.g. "CloseIssue" qualifies;
                                                        // this code only ever sets the flag to true.
                                                        if(uid.toLowerCase(Locale.ROOT).equals("closeissue")){
                                                            // Reads the stored record, sets the flag and writes
                                                            // the record back, so the change is kept in
                                                            // preferences.
                                                            UserPreference pref = UserPreference.getInstance(mContext);
                                                            UserInfo userInfo = pref.getUserInfo();
                                                            userInfo.setAbleToClose(true);
                                                            pref.setUserInfo(userInfo);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        } else if (urlName.equalsIgnoreCase(getProjectNamePath)) {
                            if (brResult.getAsJsonObject().get("status").getAsInt() == 200) {
                                JsonArray result = brResult.getAsJsonObject().get("body").getAsJsonArray();
                                // The name is chosen by the project id stored in getLoginData;
                                // with no match it becomes "".
                                ArrayList<Project> listProject = mLoginDataParser.getProjectLists(result);
                                AppConstants.ProjectName = getProjectName(listProject);
                            }
                        } else if (urlName.equalsIgnoreCase(getTenantIdPath)) {
                            // The three checks guard the nested body.object lookup, so a reply
                            // missing either level leaves tenantID and tenantName unchanged.
                            if (brResult.getAsJsonObject().get("status").getAsInt() == 200 &&
                                    brResult.getAsJsonObject().has("body") &&
                                    brResult.getAsJsonObject().get("body").getAsJsonObject().has("object")
                            ) {
                                JsonObject result = brResult.getAsJsonObject().get("body").getAsJsonObject().get("object").getAsJsonObject();
                                AppConstants.tenantID = mLoginDataParser.getTenantIdName(result, "uid");
                                AppConstants.tenantName = mLoginDataParser.getTenantIdName(result, "name");

                            }
                        } else if (urlName.equalsIgnoreCase(getUsersMeta)) {

                                if (brResult.getAsJsonObject().get("status").getAsInt() == 200) {
                                    if(brResult.getAsJsonObject().get("body").getAsJsonObject().has("property_set")){
                                        if(brResult.getAsJsonObject().get("body").getAsJsonObject().getAsJsonObject("property_set").has("language_preference")){
                                            JsonObject propertySetResult = (JsonObject) brResult.getAsJsonObject().get("body").getAsJsonObject().getAsJsonObject("property_set").get("language_preference");
                                            ArrayList<Language> listLanguage = mLoginDataParser.getLanguageList(propertySetResult);
                                            // The stored language uid of the user selects the
                                            // entry; when that uid is null, getLanguage falls back
                                            // to the entry named English.
                                            AppConstants.language = getLanguage(UserPreference.getInstance(mContext).getUserInfo().getLanguagePreference(), listLanguage);
                                            AppConstants.languageList = listLanguage;
                                            // Applies localization from the chosen identifier;
                                            // when nothing matched, this is the identifier of a
                                            // freshly created Language.
                                            UtilityFunctions.setUpLocalization(mContext, AppConstants.language.getIdentifier());
                                        }


                                    }

                            }
                        }
                    }

                    // Reached after the loop even if some sub-results failed or matched no path.
                    mListener.onSuccessRetrievingData();
                } else {
                    mListener.onErrorGettingData("Error code" + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mListener.onErrorGettingData(t.getMessage() != null ? t.getMessage() : t.toString());
            }
        });
    }

    /**
     * Returns the first entry whose uid equals languageUid, or, when languageUid is null, the
     * first entry named English ignoring case. With no match it returns a new Language, never
     * null.
     */
    public Language getLanguage(String languageUid, ArrayList<Language> listLanguage) {
        Language userLanguage = new Language();
        if(languageUid != null) {
            for(Language language : listLanguage){
                if(language.getUid().equals(languageUid)){
                    userLanguage = language;
                    break;
                }
            }
        } else {
            for(Language language : listLanguage){
                if(language.getName().equalsIgnoreCase("English")){
                    userLanguage = language;
                    break;
                }
            }
        }

        return userLanguage;
    }

    /**
     * Returns the name of the first project whose uid equals AppConstants.projectId and skips
     * entries whose uid is null. E.g. [(null,"A"), ("p2","B")] with projectId "p2" gives "B"; an
     * empty list or no match gives "".
     */
    public String getProjectName(ArrayList<Project> projectList) {
        String projectName = "";
        if (!projectList.isEmpty()) {
            for (Project prList : projectList) {
                if (prList.getUid() != null) {
                    if (prList.getUid().equals(AppConstants.projectId)) {
                        projectName = prList.getName();
                        break;
                    }
                }
            }
        }

        return projectName;
    }

    /**
     * Builds one entry such as {"path":"x","method":"GET"} by concatenation, with no JSON escaping
     * of the path, so any quotes in a path must already be escaped. A null argument gives "".
     */
    public String generateGetRequests(String urlName, String method) {

        if (urlName != null && method != null) {
            return "{\"path\":\"" + urlName + "\",\"method\":\"" + method + "\"}";
        } else {
            return "";
        }
    }

    void generateCompleteRequest() {

        // The Java literal \\\" puts a backslash and a quote into the string; the JSON parser
        // later reads that pair as a plain quote inside the path value.
        getAdminRoleOfUserPath = "tenant/projects/" + AppConstants.projectId + "/rolegroups?orchestrate={relations:{roles:{relations:{commands:{}},sort={\\\"property\\\":\\\"name\\\",\\\"order\\\":\\\"asc\\\"}}}}&sort={\\\"property\\\":\\\"created_date\\\",\\\"order\\\":\\\"asc\\\"}";
        // This order sets the order of sub-requests in the batch, but replies are matched by path,
        // not by position.
        completeJsonRequest = "[" +
                generateGetRequests(getAdminRolePath, methodTypeGet) + "," +
                generateGetRequests(getAdminRoleOfUserPath, methodTypeGet) + "," +
                generateGetRequests(getProjectNamePath, methodTypeGet) + "," +
                generateGetRequests(getTenantIdPath, methodTypeGet) + "," +
                generateGetRequests(getUsersMeta, methodTypeGet) +
                "]";
    }

    /**
     * Splits on "/" and looks for a segment exactly equal to the keyword, so partial matches fail.
     * E.g. in "p/R1/c" the keyword "R1" matches, while "R" does not.
     */
    public boolean isURLContainsKeyword(String url, String keyword){
        String[] parts = url.split("/");
        for (int i = 0; i < parts.length; i += 1) {
            if (parts[i].equals(keyword)){
                return true;
            }
        }
        return false;
    }

}
