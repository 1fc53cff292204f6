/*
 * Signs a user in to the configured server through an embedded web page, or reuses stored session
 * cookies, and then loads that user's profile and project context into the shared static fields of
 * AppConstants. Control moves through chained asynchronous Retrofit calls. getLoginData fetches
 * the user, which starts getAdminRole and getProjectInfo. getProjectInfo sets the active role and
 * project and then starts getAdminRoleOfUser, getProjectName, getTenantId and hasWorkGroups.
 * getProjectName then calls getUsersMeta, which picks the UI language and opens HomeActivity, and
 * nothing here waits for the other branches to finish first.
 */
package com.mivivan.smartbuild.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.model.Project;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.UserInfoResponse;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private WebView login_webView;
    private ProgressBar progressBar;
    private boolean callback_flag = false;
    /**
     * Starts empty in onCreate and is set only after the user-info call succeeds; getProjectName
     * passes it to getUsersMeta, and getAdminRoleOfUser sends it with its request.
     */
    private String user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressBar = findViewById(R.id.progressBar);
        login_webView = findViewById(R.id.webView_login);
        getSupportActionBar().setTitle(R.string.title_login);

        // With stored cookies the sign-in page stays hidden and the action bar is removed, so the
        // user sees only the progress of the background requests.
        if (AppConstants.cookies.isEmpty()) {
            getSupportActionBar().show();
            login_webView.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().hide();
            login_webView.setVisibility(View.INVISIBLE);
        }
        user_id = "";
        // Without a network connection the user is sent to the server-selection screen and this
        // activity closes, so none of the requests below are made.
        if (UtilityFunctions.isNetworkAvailable(this)) {
            String loginUrl = getLoginUrl(AppConstants.authType);
            String cookie = AppConstants.cookies;

            // A non-empty cookie string is taken as an existing session, and the web sign-in is
            // skipped in favour of fetching the user directly; if that fetch fails, getLoginData
            // falls back to the web page.
            if(AppConstants.cookies != null && !AppConstants.cookies.isEmpty()) {
                getLoginData(cookie);
                login_webView.setVisibility(View.INVISIBLE);
            } else {
                setUpWebView(login_webView, loginUrl);
            }
        } else {
            startActivity(new Intent(LoginActivity.this, LaunchServerActivity.class));
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            finish();
        }
    }

    /**
     * Picks the sign-in endpoint from the auth type, case-insensitively. For a server value S,
     * "Azure" gives S + "auth/azure", and any other value, or null, gives S + "auth/spc". The path
     * is appended directly, so S must already end in the separator it needs.
     */
    public String getLoginUrl(String authType) {
        String login_url = AppConstants.server + "auth/spc";
        if (authType != null && authType.equalsIgnoreCase("azure")) {
            login_url = AppConstants.server + "auth/azure";
        }
        return login_url;
    }

    /**
     * Can be called again on an existing WebView from the failure paths of getLoginData; each call
     * reloads the sign-in URL and installs a new client.
     */
    void setUpWebView(WebView webView, String loginUrl) {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(loginUrl);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Sign-in counts as done once the WebView starts loading either the server address
                // itself or a page containing "index.html"; the cookies the WebView holds for that
                // URL become the session for every later API call.
                if (url.equalsIgnoreCase(AppConstants.server) || url.contains("index.html")) {

                    CookieManager cookieManager = CookieManager.getInstance();
                    String cookie = cookieManager.getCookie(url);

                    AppConstants.cookies = cookie;

                    // Store the cookie in UserPreferences
                    UserPreference.getInstance(LoginActivity.this).setCookies(AppConstants.cookies);

                    // This starts the user-info request while the redirect page is still loading,
                    // and the WebView is hidden so the landing page is never shown.
                    LoginActivity.this.getLoginData(cookie);
                    login_webView.setVisibility(View.INVISIBLE);
                } else {
                    super.onPageStarted(view, url, favicon);
                }

                // The progress bar is shown on every page start, including redirects, and only
                // onPageFinished hides it again.
                if(progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                progressBar.setVisibility(View.GONE);

                // The finished URL is decoded first so that an encoded copy of the server host
                // inside a query string still matches.
                try {
                    String decodeURL = URLDecoder.decode(url, "UTF-8");
                    String baseURL = AppConstants.server.substring(0, AppConstants.server.length()-2);
                    baseURL = baseURL.replace("https://","");

                    // A finished page on the server's host that is not the index page is the
                    // sign-in form itself, so the WebView and action bar are revealed for the user
                    // to type in.
                    if (decodeURL.contains(baseURL) && !decodeURL.contains("index.html")) {
                        login_webView.setVisibility(View.VISIBLE);

                        getSupportActionBar().show();
                        login_webView.setVisibility(View.VISIBLE);
                    } else {
                        super.onPageFinished(view, url);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of images, scripts and other sub-resources go to the default handling
                // only; just a main-page failure interrupts sign-in.
                if (!request.isForMainFrame()) {
                    super.onReceivedError(view, request, error);
                    return;
                }
                // The snackbar wording depends on whether the device is still online, which
                // separates a server-side error from a lost connection.
                if (UtilityFunctions.isNetworkAvailable(LoginActivity.this)) {
                    UtilityFunctions.showErrorSnackBar(LoginActivity.this, (View) login_webView.getParent(), getString(R.string.login_error) + error.toString());
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(LoginActivity.this, (View) login_webView.getParent());
                }
                // Loading stops and the WebView is shown again, so a session that was hidden
                // behind stored cookies is not left on a blank screen.
                view.stopLoading();
                getSupportActionBar().show();
                login_webView.setVisibility(View.VISIBLE);
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The dialog only reports the certificate error and offers a cancel button. The
                // super call that follows applies the WebView's default handling of the error.
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(LoginActivity.this);
                alertDialogBuilder1.setMessage(getString(R.string.login_error) + error.toString());
                alertDialogBuilder1.setNegativeButton("cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alertDialog1 = alertDialogBuilder1.create();
                alertDialog1.show();
                super.onReceivedSslError(view, handler, error);
            }
        };
        webView.setWebViewClient(webViewClient);
    }

    /**
     * A null body on the response means the stored session is no longer accepted. In that case
     * every stored cookie is wiped and the web sign-in starts again.
     */
    void getLoginData(final String cookie) {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<UserInfoResponse> call = apiService.getUserInfo();
        call.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {

                // Resets the plan-items marker to -1 for each new sign-in attempt before any user
                // data is stored.
                AppConstants.hasPlanItems = -1;
                if (response.body() != null) {
                    UserInfo thisUser = response.body().getObject();
                    // Close permission starts false on every sign-in; getAdminRoleOfUser sets it
                    // back to true only if the active role grants the close-issue command.
                    thisUser.setAbleToClose(false);

                    // Save the details in UserPreferences
                    UserPreference.getInstance(LoginActivity.this).setUserInfo(thisUser);
                    UserPreference.getInstance(LoginActivity.this).setUserId(thisUser.getUid());
                    user_id = thisUser.getUid();

                    // The admin-role and project requests run in parallel, and neither waits for
                    // the other.
                    getAdminRole();

                    getProjectInfo(user_id);

                } else {
                    // Clearing the cookie in memory and in preferences keeps the next launch from
                    // reusing a session the server has just refused.
                    AppConstants.cookies = "";
                    UserPreference.getInstance(LoginActivity.this).setCookies(AppConstants.cookies);

                    CookieManager cookieManager = CookieManager.getInstance();
                    // Below API 21 cookies are cleared with the synchronous call after the sync
                    // manager is created; on later versions removal is asynchronous, and its
                    // result is ignored.
                    if (Build.VERSION.SDK_INT < 21) {
                        CookieSyncManager.createInstance(LoginActivity.this);
                        cookieManager.removeAllCookie();
                    } else {
                        cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {

                            }
                        });
                    }
                    setUpWebView(login_webView, getLoginUrl(AppConstants.authType));
                    login_webView.setVisibility(View.VISIBLE);
                    Toast.makeText(LoginActivity.this, "Oops! unable to get User Info", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<UserInfoResponse> call, Throwable t) {
                // On a transport failure the stored cookies are left in place, but the sign-in
                // page is loaded and shown so the user can sign in again.
                if (UtilityFunctions.isNetworkAvailable(LoginActivity.this)) {
                    UtilityFunctions.showErrorSnackBar(LoginActivity.this, (View) login_webView.getParent(), "Error while getting user Information : " + t.getMessage());
                } else {
                    UtilityFunctions.showNetworkErrorSnackBar(LoginActivity.this, (View) login_webView.getParent());
                }
                setUpWebView(login_webView, getLoginUrl(AppConstants.authType));
                getSupportActionBar().show();
                login_webView.setVisibility(View.VISIBLE);
                Log.e("retro fail", t.toString());
            }
        });

    }


    /**
     * Reads the user's property set for the active role and uses it to choose the app language. It
     * is reached only from getProjectName, and it is the step that opens HomeActivity.
     */
    private void getUsersMeta(String id){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.getUserMeta(id, AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {
                    JsonArray jsonArray = null;
                    JsonObject jsonObjectForMeta = response.body().getAsJsonObject("property_set");
                    JsonObject jsonObjectForLang = jsonObjectForMeta.getAsJsonObject("language_preference");
                    // A property set without a language preference, or one without options, leaves
                    // the current language and language list untouched.
                    if(jsonObjectForLang != null) {
                        jsonArray = jsonObjectForLang.getAsJsonArray("options");
                    }

                    if(jsonArray != null) {
                        Gson gson = new Gson();
                        ArrayList<Language> languageList = gson.fromJson(jsonArray, new TypeToken<ArrayList<Language>>(){}.getType());
                        // With a stored preference, the first option whose uid equals it is
                        // chosen. Without one, the first option named "English" in any letter case
                        // is chosen. When nothing matches, AppConstants.language keeps its earlier
                        // value before being used for localization.
                        if (UserPreference.getInstance(getApplicationContext()).getUserInfo().getLanguagePreference() != null) {
                            for (Language language : languageList) {
                                if (language.getUid().equals(UserPreference.getInstance(getApplicationContext()).getUserInfo().getLanguagePreference())) {
                                    AppConstants.language = language;
                                    break;
                                }
                            }
                        } else {
                            for (Language language : languageList) {
                                if (language.getName().equalsIgnoreCase("English")) {
                                    AppConstants.language = language;
                                    break;
                                }
                            }
                        }
                        AppConstants.languageList = languageList;
                        UtilityFunctions.setUpLocalization(getApplicationContext(), AppConstants.language.getIdentifier());
                    }
                }

                // HomeActivity is opened only while a session cookie is still held, so a session
                // cleared in the meantime by a failed sign-in or a server switch does not
                // continue.
                if (!AppConstants.cookies.isEmpty()) {
                    finish();
                    // Starting the main event.
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed metadata request still continues to HomeActivity, using whatever
                // language was already set.
                if (!AppConstants.cookies.isEmpty()) {
                    finish();
                    // Start the main event even though the request failed
                    startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                }
                Log.e("retro fail", t.toString());
            }
        });

    }


    /**
     * Picks the user's active role from the projects response. The "uid" of the returned object
     * becomes the active role id and "project_uid" becomes the project id. The later requests read
     * both from AppConstants, so they are started only after these fields are set.
     */
    void getProjectInfo(String user_id) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.getProjects(user_id);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {
                    JsonObject object = (JsonObject) response.body().get("object");

                    if (object != null && object.get("uid") != null && object.get("project_uid") != null) {
                        AppConstants.activeRoleId = object.get("uid").getAsString();
                        Log.d("activeRoleId",AppConstants.activeRoleId);
                        AppConstants.projectId = object.get("project_uid").getAsString();

                        // Manager and planner flags come from the object's "id" through
                        // getRoleFlag; if there is no id, both are cleared, so flags from an
                        // earlier session never carry over.
                        if(object.has("id")) {
                            AppConstants.isProjectManager = UtilityFunctions.getRoleFlag(object.get("id").getAsString(), "ProjectManager");
                            AppConstants.isProjectPlanner = UtilityFunctions.getRoleFlag(object.get("id").getAsString(), "Planner");
                        } else {
                            AppConstants.isProjectManager = false;
                            AppConstants.isProjectPlanner = false;
                        }

                        LoginActivity.this.getAdminRoleOfUser();
                        //get project onehit data
                        getProjectName();

                        getTenantId();
                    }
                    // Runs for any non-null body, even when no role was found, in which case it
                    // uses whatever active role id was already stored.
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
     * Resolves the display name of the active project by fetching every project and matching its
     * uid against AppConstants.projectId.
     */
    void getProjectName() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getAllProjects();
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                //set users one hit data first
                getUsersMeta(user_id);

                if (response.body() != null) {
                    List<JsonObject> result = response.body();
                    ArrayList<Project> projects = new ArrayList<>();

                    for (JsonObject jsonObject : result) {
                        Gson gson = new Gson();
                        Project project = gson.fromJson(jsonObject.get("object"), Project.class);
                        // Each project keeps its "self" link as the text of that JSON element.
                        project.setSelf(((JsonObject) jsonObject.get("links")).get("self").toString());
                        projects.add(project);
                    }
                    if (!projects.isEmpty()) {
                        for (Project project : projects) {
                            // The loop has no break, so if several projects share the uid, the
                            // last one in the list sets the name.
                            if (project.getUid().equals(AppConstants.projectId)) {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Switching servers drops the current session both in memory and in preferences, so the
        // next sign-in cannot reuse cookies from the old server. The "callFrom" extra tells the
        // server screen where it was opened from.
        if (id == R.id.action_server) {
            AppConstants.cookies = "";
            UserPreference.getInstance(this).setCookies("");

            Intent intent = new Intent(LoginActivity.this, LaunchServerActivity.class);
            intent.putExtra("callFrom", "login");
            startActivity(intent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the tenant's uid and name for the current user and active role. If the response has
     * no "object", the previous tenant values stay in place.
     */
    public void getTenantId() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.getTanant(UserPreference.getInstance(getApplicationContext()).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    JsonObject jsonObjectForNewScale = response.body().getAsJsonObject("object");
                    if(jsonObjectForNewScale!=null){
                        String id = jsonObjectForNewScale.get("uid").getAsString();
                        String name = jsonObjectForNewScale.get("name").getAsString();
                        AppConstants.tenantID = id;
                        AppConstants.tenantName = name;
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Log error here since request failed
                Log.e("retro fail", t.toString());
            }
        });
    }
    /**
     * Any reply other than HTTP 404 counts as having work groups, including other error codes,
     * while a transport failure leaves the previous flag as it was.
     */
    public void hasWorkGroups() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.hasWorkGroups(UserPreference.getInstance(getApplicationContext()).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code()==404){
                    AppConstants.hasWorkGroups = false;
                }else{
                    AppConstants.hasWorkGroups = true;
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Log error here since request failed
                Log.e("retro fail", t.toString());
            }
        });
    }
    /**
     * Walks relations.roles.objects[].relations.commands.objects[] in each returned item. A
     * command counts only when one of the path segments of its traversed link equals the active
     * role id. If such a command has the id "closeissue" in any letter case, the stored user is
     * marked able to close issues.
     */
    public void getAdminRoleOfUser() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getAdminRole(user_id, AppConstants.activeRoleId,AppConstants.projectId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                int statusCode = response.code();
                List<JsonObject> jsonObjects = response.body();

                if (jsonObjects != null) {
                    for (JsonObject jsonObject1 : jsonObjects) {
                        if (jsonObject1.getAsJsonObject("relations").has("roles")) {
                            JsonObject roles = jsonObject1.getAsJsonObject("relations").getAsJsonObject("roles");
                            if(roles.has("objects")){
                                JsonArray roleObject = roles.getAsJsonArray("objects");
                                for (JsonElement jsonElement : roleObject) {
                                    JsonObject jsonObject3 = jsonElement.getAsJsonObject().getAsJsonObject("relations");
                                    JsonArray rolesArray = jsonObject3.getAsJsonObject("commands").getAsJsonArray("objects");
                                    for (JsonElement jsonElement1 : rolesArray) {
                                        JsonObject jsonObject4 = jsonElement1.getAsJsonObject().getAsJsonObject("links");
                                        String url= jsonElement1.getAsJsonObject().getAsJsonObject("links").get("traversed").getAsString();
                                        if(isURLContainsKeyword(url, AppConstants.activeRoleId)){
                                            String id = jsonElement1.getAsJsonObject().getAsJsonObject("object").get("id").getAsString();
                                            if (id.toLowerCase(Locale.ROOT).equals("closeissue")) {
                                                // The user is read back from preferences and saved
                                                // again, so the change lands on the copy that
                                                // getLoginData stored.
                                                UserPreference userPreference = UserPreference.getInstance(LoginActivity.this);
                                                UserInfo thisUser = userPreference.getUserInfo();
                                                thisUser.setAbleToClose(true);
                                                userPreference.setUserInfo(thisUser);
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
                // Log error here since request failed
                Log.e("retro fail", t.toString());
            }
        });
    }
    /**
     * Splits on "/" and needs a whole segment to match exactly. For "roles/r42/commands" and "r42"
     * the result is true, but "r4" gives false even though it is a substring.
     */
    public boolean isURLContainsKeyword(String url, String property) {
        String[] urlSplit = url.split("/");
        for (int i = 0; i < urlSplit.length; i++) {
            if (urlSplit[i].equals(property))
                return true;
        }
        return false;
    }
    /**
     * A non-empty reply makes the user an admin and stores the uid of the first returned object as
     * the admin id. An empty or null body clears both, and a failed request leaves them unchanged.
     */
    public void getAdminRole() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = apiService.getRoleView();
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                int statusCode = response.code();
                List<JsonObject> jsonObjectForScales = response.body();

                if (jsonObjectForScales != null && jsonObjectForScales.size() > 0) {
                    AppConstants.roleAdmin = true;
                    AppConstants.adminActiveID = jsonObjectForScales.get(0).getAsJsonObject("object").get("uid").getAsString();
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
}
