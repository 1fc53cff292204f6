/*
 * Checks the session data the start chain relies on: what the auth-info call stores in
 * UserPreference, and how LoginDataParser and WorkpackageParser read the server's user, meta and
 * work-package replies. Each test assigns the static AppConstants values it needs, such as server,
 * cookies and routingMeta, before it builds a client or parses anything.
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.controller.OktaClientController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.OktaClientListner;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.parser.LoginDataParser;
import com.mivivan.smartbuild.parser.WorkpackageParser;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The session data that the start chain rests on: what is stored, and how the server's replies parse. */
public class SessionDataTest extends AppTestBase {

    /** auth/info through the app's ApiClient; what it stores reads back under the names the launcher reads. */
    @Test
    public void authInfoIsKeptUnderTheNamesTheLauncherReads() {
        Context app = RuntimeEnvironment.getApplication();
        AppConstants.server = "https://demo1.portal.example/";
        // A one-element array is used because the anonymous listener can only capture effectively
        // final locals. Either callback fills it, so waitFor also ends on failure, and the
        // assertion then shows the error text.
        String[] result = new String[1];
        new OktaClientController(app, new OktaClientListner() {
            @Override public void onCallStarted() { }
            @Override public void onSuccessRetrievingData(String authType) { result[0] = authType; }
            @Override public void onErrorGettingData(String error) { result[0] = "error " + error; }
        }).getClientDetails();
        waitFor(() -> result[0] != null);

        assertEquals("okta", result[0]);
        UserPreference pref = UserPreference.getInstance(app);
        assertEquals("okta", pref.getAuthType());
        assertEquals("0oa-smartbuild-demo1", pref.getOktaClientID());
        // The expected discovery URI is the server address assigned above with oauth2/default
        // appended, with no doubled slash.
        assertEquals("https://demo1.portal.example/oauth2/default", pref.getDiscoveryUri());
    }

    /** The user with its active role, and the language options, as the sign-in chain reads them. */
    @Test
    public void signInRepliesParse() throws Exception {
        AppConstants.server = WEB_SERVER;
        // The session cookie from a form sign-in goes into AppConstants.cookies before the client
        // is created, so the API calls below are made as that user.
        AppConstants.cookies = browserSignIn(WEB_SERVER, "ann", "ann-pass");
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        LoginDataParser parser = new LoginDataParser();

        JsonObject user = api.getUserInfoNew().execute().body();
        assertEquals("u-ann", parser.getUserData(user).getUid());
        // getProjectsParam reads one field of the user's active project role: "project_uid" gives
        // the project and "uid" gives the role.
        assertEquals("p-tower", parser.getProjectsParam(user, "project_uid"));
        assertEquals("r-p1-pm", parser.getProjectsParam(user, "uid"));
        // An unknown key and a user object with no role both give an empty string, not null or an
        // exception.
        assertEquals("", parser.getProjectsParam(user, "missing"));
        assertEquals("", parser.getProjectsParam(new JsonObject(), "uid"));

        // The meta request uses the user id and role uid checked just above.
        JsonObject meta = api.getUserMeta("u-ann", "r-p1-pm").execute().body();
        JsonObject languages = meta.getAsJsonObject("property_set").getAsJsonObject("language_preference");
        // Index 1 is the second language option in the reply.
        assertEquals("de", parser.getLanguageList(languages).get(1).getIdentifier());
        // An object with no options parses to an empty list.
        assertEquals(0, parser.getLanguageList(new JsonObject()).size());
    }

    /** A work package row: relation counts, the signed-in user's routing status, assignee, resources of its steps. */
    @Test
    public void workPackageListReplyParses() throws Exception {
        AppConstants.server = WEB_SERVER;
        AppConstants.cookies = browserSignIn(WEB_SERVER, "ann", "ann-pass");
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        // The routing meta is stored as a JSON string and the user id is stored in preferences
        // before parsing. The parser receives the context, and the expected routing status "Read"
        // is the one that belongs to this user.
        AppConstants.routingMeta = api.getRoutingStatusData("u-ann", "r-p1-pm").execute().body().toString();
        Context app = RuntimeEnvironment.getApplication();
        UserPreference.getInstance(app).setUserId("u-ann");

        // The filter selects WorkPackage items, the order is planned start date descending, and
        // the last argument lists the relations to expand: plan items with their resource items,
        // routings and calendars.
        List<JsonObject> rows = api.getWorkPackagesWithPlanItemsV1("p-tower", "u-ann", "r-p1-pm",
                "{base_classification_id:WorkPackage}", "{property:planned_start_date,order:desc}",
                "{relations:{planitems:{relations:{resourceitems:{}}}, routings:{},calendars:{}}}").execute().body();
        WorkPackage found = null;
        // Rows are picked by uid, so the order the server returns them in doesn't matter.
        for (WorkPackage wp : new WorkpackageParser().getWorkPackageList(app, rows)) {
            if (wp.getUid().equals("wp-found")) found = wp;
        }

        assertEquals(2, found.getWorkstepsCount());
        assertEquals(2, found.getSuccessorsCount());
        assertEquals(1, found.getCommentsCount());
        assertEquals("Read", found.getRoutingStatusID());
        assertEquals("u-bob", found.getAssigneeUid());
        // Three resource items in total across the package's plan items.
        assertEquals(3, found.getResourceItems().size());
    }
}
