/*
 * Loads the signed-in user's data behind a progress bar and then either moves on to HomeActivity
 * or signs the user out of Okta. LoginBatchController does the loading and reports back through
 * the UserDetailsListener callbacks at the end of the class. The Retrofit helpers fire
 * asynchronous requests whose callbacks write results into static AppConstants fields and the
 * stored UserPreference, so other screens read that shared state after login. getProjectInfo is
 * the entry to the chain: once active role and project ids are stored, it enqueues the admin-role,
 * project-name, tenant and work-group requests. Those responses can arrive in any order, except
 * that the user-meta request is only sent from the project-name response.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.LoginBatchController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.fragments.WorkPackageListFragment;
import com.mivivan.smartbuild.interaction.UserDetailsListener;
import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.model.Project;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.octautil.OktaProgressDialog;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.ServiceLocator;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.Tokens;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.clients.web.WebAuthClient;
import com.okta.oidc.util.AuthorizationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginOktaDataActivity extends AppCompatActivity implements UserDetailsListener {

    /**
     * Set by getProjectInfo from UserPreference just before the follow-up requests;
     * getAdminRoleOfUser reads it when building its request and getProjectName passes it on to
     * getUsersMeta, so both see null until that point.
     */
    private String user_id;
    private WebAuthClient mWebAuthClient;
    private SessionClient mSessionClient;
    private ProgressBar progressBar;
    /**
     * Shown for the whole logout and hidden again by every outcome of the callback registered in
     * setupCallback.
     */
    private OktaProgressDialog oktaProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressBar = findViewById(R.id.progressBar);
        oktaProgressDialog = ServiceLocator.provideOktaProgressDialog(this);
        mWebAuthClient = ServiceLocator.provideWebAuthClient(this);
        mSessionClient = mWebAuthClient.getSessionClient();

        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Receives this activity twice, as context and as the UserDetailsListener, so the load
        // ends in onSuccessRetrievingData or onErrorGettingData.
        LoginBatchController loginBatchController = new LoginBatchController(this, this);
        loginBatchController.getLoginData();
    }

    private WebAuthClient getWebAuthClient() {
        return mWebAuthClient;
    }

    /**
     * The callback is registered before any sign-out call so the SIGNED_OUT status reaches
     * setupCallback. Whether revoking the refresh token succeeds or fails, and even if the tokens
     * cannot be read, signOutOfOkta is still called, so logout never stops at revocation.
     */
    private void oktaLogOut() {
        setupCallback(mWebAuthClient);
        oktaProgressDialog.show();
        try {
            // If reading the tokens throws AuthorizationException, revocation is skipped and
            // the user is signed out directly.
            final Tokens tokens = getWebAuthClient().getSessionClient().getTokens();
            ((SessionClient) getWebAuthClient().getSessionClient()).revokeToken(tokens.getRefreshToken(), new RequestCallback<Boolean, AuthorizationException>() {
                @Override
                public void onSuccess(@NonNull Boolean result) {
                    getWebAuthClient().signOutOfOkta(LoginOktaDataActivity.this);
                }

                @Override
                public void onError(String error, AuthorizationException exception) {
                    getWebAuthClient().signOutOfOkta(LoginOktaDataActivity.this);
                }
            });

        } catch (final AuthorizationException e) {
            getWebAuthClient().signOutOfOkta(LoginOktaDataActivity.this);
        }
    }


    /**
     * Handles the results of sign-in and sign-out. AUTHORIZED, cancel and error only hide the
     * dialog; SIGNED_OUT also wipes the local session and leaves this screen.
     */
    void setupCallback(WebAuthClient webAuthClient) {
        webAuthClient.registerCallback(new ResultCallback<AuthorizationStatus, AuthorizationException>() {
            @Override
            public void onSuccess(@NonNull AuthorizationStatus status) {
                if (status == AuthorizationStatus.AUTHORIZED) {
                    oktaProgressDialog.hide();
                } else if (status == AuthorizationStatus.SIGNED_OUT) {
                    ((SessionClient) getWebAuthClient().getSessionClient()).clear();

                    // The server address is read before clearPreference and written back after it,
                    // so every other preference is dropped while the chosen server survives
                    // logout.
                    String savedServerAddress = UserPreference.getInstance(LoginOktaDataActivity.this).getServerAddress();
                    UserPreference.getInstance(LoginOktaDataActivity.this).clearPreference();
                    UserPreference.getInstance(LoginOktaDataActivity.this).setServerAddress(savedServerAddress);
                    oktaProgressDialog.hide();
                    // send user back to the server launch screen
                    ServiceLocator.clearAuth();
                    // These static search strings outlive the activity, so they are reset to keep
                    // a new session from starting with the old search filters.
                    WorkPackageListFragment.searchQuery = "";
                    IssuesListFragment.searchQuery = "";
                    final Intent loginIntent = new Intent(LoginOktaDataActivity.this, LaunchServerActivity.class);
                    startActivity(loginIntent);
                    // Finishing removes this screen from the back stack, so Back from
                    // LaunchServerActivity cannot return to the signed-out data screen.
                    finish();
                }
            }

            @Override
            public void onCancel() {
                oktaProgressDialog.hide();
            }

            @Override
            public void onError(String error, AuthorizationException exception) {
                oktaProgressDialog.hide();
            }
        }, this);
    }

    /**
     * Any non-empty role list marks the user as admin and keeps the uid from the first entry's
     * "object", ignoring later entries. A null body, such as from an error status, or an empty
     * list resets both fields. A network failure leaves them as they were.
     */
    public void getAdminRole() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<List<JsonObject>> call = apiInterface.getRoleView();
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, retrofit2.Response<List<JsonObject>> response) {

                int statusCode = response.code();
                List<JsonObject> roleList = response.body();

                if (roleList != null && roleList.size() > 0) {

                    AppConstants.roleAdmin = true;
                    AppConstants.adminActiveID = roleList.get(0).getAsJsonObject("object").get("uid").getAsString();
                } else {
                    AppConstants.roleAdmin = false;
                    AppConstants.adminActiveID = "";
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
            }
        });

    }

    /**
     * Reads "object" from the response and needs both "uid" and "project_uid" in it before storing
     * the active role and project and starting the dependent requests.
     */
    void getProjectInfo(String activeID) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> call = apiInterface.getProjects(activeID);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                if (response.body() != null) {

                    JsonObject jsonObject = response.body().getAsJsonObject("object");

                    if (jsonObject != null && jsonObject.get("uid") != null && jsonObject.get("project_uid") != null) {
                        AppConstants.activeRoleId = jsonObject.get("uid").getAsString();
                        Log.d("activeRoleId", AppConstants.activeRoleId);
                        AppConstants.projectId = jsonObject.get("project_uid").getAsString();

                        if (jsonObject.has("id")) {
                            // Both flags come from the same "id" string, tested for
                            // "ProjectManager" and "Planner". Without "id" both are false, so
                            // flags from an earlier login do not carry over.
                            AppConstants.isProjectManager = UtilityFunctions.getRoleFlag(jsonObject.get("id").getAsString(), "ProjectManager");
                            AppConstants.isProjectPlanner = UtilityFunctions.getRoleFlag(jsonObject.get("id").getAsString(), "Planner");
                        } else {
                            AppConstants.isProjectManager = false;
                            AppConstants.isProjectPlanner = false;
                        }

                        // Must be assigned before the next two calls: getAdminRoleOfUser reads it
                        // at once, and getProjectName forwards it to getUsersMeta.
                        user_id = UserPreference.getInstance(getApplicationContext()).getUserId();
                        getAdminRoleOfUser();

                        // getProjectName and getTenantId are enqueued independently, so the
                        // project name and tenant may still be unset when other code first reads
                        // them.
                        getProjectName();

                        getTenantId();
                    }
                    // Runs for any non-null body, even when the role and project fields were
                    // missing, in which case it uses whatever activeRoleId was already stored.
                    hasWorkGroups();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("retro fail", t.toString());
            }
        });
    }

    /**
     * Walks relations.roles.objects[].relations.commands.objects[] in each returned item. A
     * command grants issue closing when a path segment of its links.traversed URL equals
     * activeRoleId and its object.id is "closeissue" in any letter case; the stored UserInfo then
     * gets ableToClose true. Nothing here sets it back to false.
     */
    public void getAdminRoleOfUser() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiInterface.getAdminRole(user_id, AppConstants.activeRoleId, AppConstants.projectId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, retrofit2.Response<List<JsonObject>> response) {

                int statusCode = response.code();
                if (response.body() != null) {
                    List<JsonObject> jsonObjects = response.body();
                    for (JsonObject jsonObject : jsonObjects) {
                        JsonObject relations = jsonObject.getAsJsonObject("relations");
                        if (relations.has("roles")) {
                            JsonObject role = relations.getAsJsonObject("roles");
                            if (role.has("objects")) {
                                JsonArray roles = role.getAsJsonArray("objects");
                                for (JsonElement roleObj : roles) {
                                    // Only "roles" and the roles "objects" are checked with has;
                                    // each deeper level is read directly, so every role entry is
                                    // expected to carry relations.commands.objects.
                                    JsonArray obj = roleObj.getAsJsonObject().getAsJsonObject("relations").getAsJsonObject("commands").getAsJsonArray("objects");
                                    for (JsonElement object : obj) {
                                        JsonObject object1 = object.getAsJsonObject().getAsJsonObject("links");
                                        String url = object.getAsJsonObject().getAsJsonObject("links").get("traversed").getAsString();
                                        // For example, a traversed URL ".../roles/abc/commands"
                                        // matches when activeRoleId is "abc", but not when it is
                                        // "ab".
                                        if (isURLContainsKeyword(url, AppConstants.activeRoleId)) {
                                            if (object.getAsJsonObject().getAsJsonObject("object").get("id").getAsString().toLowerCase(Locale.ROOT).equals("closeissue")) {
                                                UserPreference userPreference = UserPreference.getInstance(LoginOktaDataActivity.this);
                                                UserInfo userInfo = userPreference.getUserInfo();
                                                userInfo.setAbleToClose(true);
                                                userPreference.setUserInfo(userInfo);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("retro fail", t.toString());
            }
        });
    }


    public boolean isURLContainsKeyword(String url, String keyword) {
        // Split the URL into parts based on the "/" delimiter
        String[] urlParts = url.split("/");

        // Check each part to see if it matches the keyword
        for (int i = 0; i < urlParts.length; i++) {
            if (urlParts[i].equals(keyword)) {
                return true;
            }
        }

        return false;
    }

    //getting the current user meta data like language preferences
    private void getUsersMeta(String uid) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.getUserMeta(uid, AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                // Languages come from property_set.language_preference.options. If either level is
                // absent, the language list and localization are left as they were.
                if (response.body() != null) {
                    JsonObject jsonObject = response.body().getAsJsonObject().getAsJsonObject("property_set");
                    JsonObject langObj = (JsonObject) jsonObject.get("language_preference");
                    JsonArray optionsArray = null;
                    if (langObj != null) {
                        optionsArray = langObj.getAsJsonArray("options");
                    }

                    if (optionsArray != null) {
                        ArrayList<Language> languageArrayList = new Gson().fromJson(optionsArray, new TypeToken<ArrayList<Language>>() {
                        }.getType());
                        // A stored preference uid selects the matching language; without one, the
                        // first option named "English" in any case is used. If nothing matches,
                        // AppConstants.language keeps its earlier value, which the localization
                        // call below then reads.
                        if (UserPreference.getInstance(getApplicationContext()).getUserInfo().getLanguagePreference() != null) {
                            for (Language languageItem:languageArrayList) {

                                if(languageItem.getUid().equals(UserPreference.getInstance(getApplicationContext()).getUserInfo().getLanguagePreference())){
                                    AppConstants.language = languageItem;
                                    break;
                                }
                            }

                        } else {
                            for (Language languageItem:languageArrayList) {
                                if(languageItem.getName().equalsIgnoreCase("English")){
                                    AppConstants.language = languageItem;
                                    break;
                                }
                            }
                        }

                        AppConstants.languageList = languageArrayList;
                        UtilityFunctions.setUpLocalization(getApplicationContext(), AppConstants.language.getIdentifier());
                    }
                }
                // Success and failure both open HomeActivity when an access token is present, so a
                // failed meta request does not keep the user on this screen.
                if (!AppConstants.accessToken.isEmpty()) {
                    finish();
                    startActivity(new Intent(LoginOktaDataActivity.this, HomeActivity.class));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // callback for failure use case
                if (!AppConstants.accessToken.isEmpty()) {
                    finish();
                    startActivity(new Intent(LoginOktaDataActivity.this, HomeActivity.class));
                }
                Log.e("retro fail", t.toString());
            }
        });
    }


    /**
     * Builds a Project from each item's "object" and matches it against AppConstants.projectId to
     * set the project name. No match leaves the name unchanged.
     */
    void getProjectName() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> projectsCall = apiInterface.getAllProjects();
        projectsCall.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, retrofit2.Response<List<JsonObject>> response) {
                // Sent before the body is checked, so user meta is requested for any HTTP
                // response, including error statuses, but not after a network failure.
                getUsersMeta(user_id);
                if (response.body() != null) {
                    List<JsonObject> jsonObjectList = response.body();
                    ArrayList<Project> arrayList = new ArrayList<Project>();
                    //..Setting details to the arraylist..
                    for (JsonObject jsonObject : jsonObjectList) {
                        JsonElement object = jsonObject.get("object");
                        Project project = new Gson().fromJson(object, Project.class);
                        // JsonElement.toString serializes a string value with its JSON quotes, so
                        // the stored self link is quoted text rather than the bare URL.
                        project.setSelf(jsonObject.get("links").getAsJsonObject().get("self").toString());
                        //..Inserting details to arraylist..
                        arrayList.add(project);
                    }
                    if (!arrayList.isEmpty()) {
                        //..finding the active project by uid..
                        for (Project project : arrayList) {
                            // The loop does not stop at a match, so if several projects share the
                            // uid, the last one's name is kept.
                            if (project.getUid().equals(AppConstants.projectId)) {
                                //..setting project name..
                                AppConstants.ProjectName = project.getName();

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                Log.e("retro fail", t.toString());
            }
        });

    }

    /**
     * Uses the user id straight from UserPreference rather than the user_id field, so it does not
     * depend on getProjectInfo having set that field.
     */
    public void getTenantId() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.getTanant(UserPreference.getInstance(getApplicationContext()).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {

                if (response.body() != null) {
                    JsonObject jsonResponse = response.body().getAsJsonObject("object");
                    if (jsonResponse != null) {
                        AppConstants.tenantID = jsonResponse.get("uid").getAsString();
                        AppConstants.tenantName = jsonResponse.get("name").getAsString();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("retro fail", t.toString());
            }
        });
    }

    public void hasWorkGroups() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiInterface.hasWorkGroups(UserPreference.getInstance(getApplicationContext()).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                // Only a 404 status counts as having no work groups; any other status, including
                // other errors, sets true. A network failure leaves the previous value.
                if (response.code() == 404) {

                    AppConstants.hasWorkGroups = false;
                } else {
                    AppConstants.hasWorkGroups = true;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("retro fail", t.toString());
            }
        });
    }

    /**
     * Hides the spinner either way, but moves on only when an access token is present; otherwise
     * the user stays on this screen with nothing loading.
     */
    @Override
    public void onSuccessRetrievingData() {
        progressBar.setVisibility(View.GONE);
        if (!AppConstants.accessToken.isEmpty()) {
            finish();
            startActivity(new Intent(LoginOktaDataActivity.this, HomeActivity.class));
        }
    }

    @Override
    public void onErrorGettingData(String error) {
        if (UtilityFunctions.isNetworkAvailable(this)) {
            UtilityFunctions.showErrorSnackBar(this, progressBar, getString(R.string.login_error) + " : " + error);
        } else {
            UtilityFunctions.showNetworkErrorSnackBar(this, progressBar);
        }
        progressBar.setVisibility(View.GONE);
        oktaLogOut();
    }
}
