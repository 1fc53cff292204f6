/*
 * Drives the app's start and sign-in flows end to end under Robolectric: a splash screen with no
 * network, choosing a server preset, web sign-in through a WebView cookie, reuse and rejection of
 * a stored session, Okta sign-in and cancel, and sign-out for both kinds. Activities are chained
 * by following whatever each one started, with loaded() waiting until Home's work-package list has
 * rows. Where the Okta SDK opens its browser activity, the test plays the browser itself: it makes
 * the HTTP calls directly and hands the final redirect back as the activity result. oktaSignedIn
 * records the authorize URI and browser cookie for the Okta logout test to reuse.
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.LaunchServerActivity;
import com.mivivan.smartbuild.activities.LoginActivity;
import com.mivivan.smartbuild.activities.LoginOktaDataActivity;
import com.mivivan.smartbuild.activities.OctaLoginLaunchScreenActivity;
import com.mivivan.smartbuild.activities.SplashScreenActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.portal.FakeAndroidKeyStore;
import com.mivivan.smartbuild.util.ServiceLocator;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start, server choice, web sign-in, Okta sign-in, sign-out. */
public class SignInJobsTest extends AppTestBase {
    /**
     * Address of the "Demo" preset. It keeps its trailing slash because that is the form
     * UserPreference stores it in.
     */
    private static final String OKTA_SERVER = "https://demo1.portal.example/";
    /**
     * The token, revoke and introspect endpoints all sit under this issuer path.
     */
    private static final String ISSUER_PATH = "/oauth2/default";
    /**
     * These are instance fields, so each test gets fresh values. JUnit creates a new test object
     * for every test method.
     */
    private String authorizeUri, browserCookie;   // the browser's sign-in and session at the Okta stand-in

    @After
    public void removeKeyStore() {
        // Security.removeProvider does nothing when no provider has that name, so tests that never
        // installed the fake key store are unaffected.
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void withoutNetworkTheSplashShowsTheSnackbarAndStays() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the connectivity check report that there is no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Runs main-looper work posted by the splash for up to 500 ms of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertTrue(shows(splash.getWindow().getDecorView(), app.getString(R.string.error_no_network)));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void pickingAPresetAndSavingLeadsToTheWebSignInAfterAFailedTry() throws Exception {
        LaunchServerActivity launch = serverChoice();
        pick(launch, "Test");
        assertEquals(WEB_SERVER, launch.dropServerAddress.getText().toString());
        assertEquals("Test", launch.serverFriendlyName.getText().toString());
        assertTrue(launch.btnSaveUrl.isEnabled());

        // the network drops while auth/info is asked for (the host's part: a proxy nobody answers)
        int deadPort;
        // Binding port 0 gets a free port. Closing the socket at once leaves that port with
        // nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        // These JVM-wide proxy properties make HTTPS connections that use default proxy selection
        // try the dead port and fail.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(deadPort));
        try {
            launch.btnSaveUrl.performClick();
            // The progress dialog shows while the request is in flight. The Save button being
            // enabled again marks the failure as handled.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> launch.btnSaveUrl.isEnabled());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(launch).peekNextStartedActivity());

        // This second try runs without the proxy, so auth/info answers with the web auth type and
        // the app opens the web sign-in page.
        launch.btnSaveUrl.performClick();
        LoginActivity login = next(launch, LoginActivity.class);
        assertEquals(WEB_SERVER, UserPreference.getInstance(login).getServerAddress());
        assertEquals("web", UserPreference.getInstance(login).getAuthType());
        // Recorded requests are strings of the form method, space, path, which is what the
        // contains and startsWith checks match against.
        assertTrue(server.requests().contains("GET /auth/info"));
        WebView page = login.findViewById(R.id.webView_login);
        assertEquals(WEB_SERVER + "auth/spc", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void webSignInKeepsTheCookieAndOpensHomeWithTheUsersData() throws Exception {
        LaunchServerActivity launch = serverChoice();
        pick(launch, "Test");
        launch.btnSaveUrl.performClick();
        LoginActivity login = next(launch, LoginActivity.class);
        WebView page = login.findViewById(R.id.webView_login);
        // Fetches the loaded URL directly to confirm that it serves a password form.
        assertTrue(get(shadowOf(page).getLastLoadedUrl(), null).contains("type=\"password\""));

        // the browser's part: post the form, keep the cookie, go where the stand-in sends it
        String cookie = browserSignIn(WEB_SERVER, "ann", "ann-pass");
        // A Robolectric WebView doesn't navigate. So the cookie is put into CookieManager and the
        // client's onPageStarted is called by hand, and the activity is expected to pick the
        // session up at that point.
        CookieManager.getInstance().setCookie(WEB_SERVER, cookie);
        shadowOf(page).getWebViewClient().onPageStarted(page, WEB_SERVER, null);

        HomeActivity home = loaded(next(login, HomeActivity.class));
        assertEquals(cookie, UserPreference.getInstance(home).getCookies());
        assertEquals(name(server.item("/tenant/users/u-ann")), text(home, R.id.material_drawer_account_header_name));
        assertEquals(name(server.item("/tenant/projects/p-tower")), text(home, R.id.selected_project));
        // Tenant id and the close permission are polled rather than asserted at once, because they
        // may be filled after Home has already shown its list.
        waitFor(() -> "t-acme".equals(AppConstants.tenantID));
        assertTrue(AppConstants.isProjectManager);
        waitFor(() -> UserPreference.getInstance(home).getUserInfo().getAbleToClose());
    }

    @Test
    public void storedSessionSkipsThePageAndARejectedOneLeadsBackToIt() throws Exception {
        loaded(signedIn("bob", "bob-pass"));
        // With a stored session no auth/info request is made.
        assertFalse(server.requests().contains("GET /auth/info"));

        server.reset();   // the stand-in forgot the session: the stored cookie is now rejected
        // A fresh start goes through the splash and the server choice, and ends on the sign-in
        // page because the stored cookie is now refused.
        LoginActivity login = next(serverChoice(), LoginActivity.class);
        WebView page = login.findViewById(R.id.webView_login);
        waitFor(() -> (WEB_SERVER + "auth/spc").equals(shadowOf(page).getLastLoadedUrl()));
        // The refused cookie is cleared to an empty string.
        assertEquals("", UserPreference.getInstance(login).getCookies());
        assertEquals(View.VISIBLE, page.getVisibility());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // onPageFinished is also called by hand, and only one user request may have been made by
        // the end of it.
        client.onPageFinished(page, WEB_SERVER + "auth/spc");
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /api/user")).count());

        // the sign-in page's menu goes back to the server choice
        assertTrue(login.getSupportActionBar().isShowing());
        shadowOf(login).clickMenuItem(R.id.action_server);
        next(login, LaunchServerActivity.class);
    }

    @Test
    public void oktaSignInThroughTheBrowserOpensHome() throws Exception {
        HomeActivity home = oktaSignedIn();
        // The access token is kept with its "Bearer " prefix ready for request headers.
        assertTrue(AppConstants.accessToken.startsWith("Bearer "));
        assertEquals(name(server.item("/tenant/users/u-ann")), text(home, R.id.material_drawer_account_header_name));
        assertEquals(name(server.item("/tenant/projects/p-tower")), text(home, R.id.selected_project));
        assertEquals("t-acme", AppConstants.tenantID);
        waitFor(() -> UserPreference.getInstance(home).getUserInfo().getAbleToClose());
        // Confirms the code-for-token exchange at the issuer and the batch call that loads the
        // user's data.
        assertTrue(server.requests().contains("POST " + ISSUER_PATH + "/v1/token"));
        assertTrue(server.requests().contains("POST /api/batch"));
    }

    @Test
    public void cancellingOktaSignInReturnsToTheServerChoiceKeepingTheServer() throws Exception {
        OctaLoginLaunchScreenActivity okta = oktaScreen();
        Intent browser = browser(okta);
        // RESULT_CANCELED with no data is what the browser activity returns when the user closes
        // it.
        shadowOf(okta).receiveResult(browser, Activity.RESULT_CANCELED, null);

        LaunchServerActivity launch = next(okta, LaunchServerActivity.class);
        // Cancelling keeps the chosen server and preset, so the user can retry at once.
        assertEquals(OKTA_SERVER, UserPreference.getInstance(launch).getServerAddress());
        assertEquals("Demo", launch.serverFriendlyName.getText().toString());
        assertTrue(launch.btnSaveUrl.isEnabled());
    }

    @Test
    public void webLogoutClearsTheSessionButKeepsTheServer() throws Exception {
        HomeActivity home = loaded(signedIn("ann", "ann-pass"));
        confirmLogout(home);

        LaunchServerActivity launch = next(home, LaunchServerActivity.class);
        assertEquals("", AppConstants.cookies);
        UserPreference prefs = UserPreference.getInstance(launch);
        assertEquals("", prefs.getCookies());
        // After logout the cookie is an empty string while the user id is null. The two fields are
        // cleared in different ways.
        assertNull(prefs.getUserId());
        assertEquals(WEB_SERVER, prefs.getServerAddress());
        // Polled rather than asserted at once, because the WebView's cookie may be cleared after
        // the new screen is already showing.
        waitFor(() -> CookieManager.getInstance().getCookie(WEB_SERVER) == null);
        assertEquals("Test", launch.serverFriendlyName.getText().toString());
    }

    @Test
    public void oktaLogoutRevokesAndSignsOutAtTheStandIn() throws Exception {
        HomeActivity home = oktaSignedIn();
        // The refresh token must be read before logout, because the introspect check below needs
        // the token that logout revokes.
        String refreshToken = ServiceLocator.provideWebAuthClient(home).getSessionClient().getTokens().getRefreshToken();
        confirmLogout(home);

        // the browser's part of the end-session step
        Intent browser = browser(home);
        // Redirects aren't followed, so the 302 and its Location, which points back to the app,
        // can be read and handed over as the browser's result.
        HttpURLConnection out = open(authUri(browser).toString(), browserCookie, null);
        assertEquals(302, out.getResponseCode());
        shadowOf(home).receiveResult(browser, Activity.RESULT_OK, new Intent().setData(Uri.parse(out.getHeaderField("Location"))));

        LaunchServerActivity launch = next(home, LaunchServerActivity.class);
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST " + ISSUER_PATH + "/v1/revoke")));
        String introspect = post("https://demo1.portal.example" + ISSUER_PATH + "/v1/introspect", "token=" + refreshToken);
        // The introspect endpoint reports the refresh token as inactive, which shows the revoke
        // reached the issuer.
        assertFalse(JsonParser.parseString(introspect).getAsJsonObject().get("active").getAsBoolean());
        // The old browser cookie now gets the sign-in page (200) instead of a redirect (302), so
        // the browser session ended too.
        assertEquals(200, open(authorizeUri, browserCookie, null).getResponseCode());   // asks to sign in again
        UserPreference prefs = UserPreference.getInstance(launch);
        assertEquals(OKTA_SERVER, prefs.getServerAddress());
        // The auth type is cleared while the server address is kept.
        assertEquals("", prefs.getAuthType());
        assertNull(prefs.getUserId());
    }

    // ------------------------------------------------------------------ helpers

    private static LaunchServerActivity serverChoice() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Lets the splash's posted work run before looking for the activity it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return next(splash, LaunchServerActivity.class);
    }

    /** Opens the preset drop-down and taps the row with that label. */
    private static void pick(LaunchServerActivity launch, String label) {
        launch.dropServerAddress.performClick();
        ListView presets = (ListView) launch.popupServersList.getContentView();
        for (int i = 0; i < presets.getAdapter().getCount(); i++) {
            // Rows are built straight from the popup's adapter, because the popup's list isn't
            // laid out under the test. Each row is matched by its text1 label.
            View row = presets.getAdapter().getView(i, null, presets);
            if (label.contentEquals(((TextView) row.findViewById(R.id.text1)).getText())) {
                // The click goes to the row's mn_layout container rather than the row itself.
                row.findViewById(R.id.mn_layout).performClick();
                return;
            }
        }
        // Fails loudly when no preset has that label, rather than going on with nothing selected.
        throw new AssertionError("no preset " + label);
    }

    private static OctaLoginLaunchScreenActivity oktaScreen() {
        // The fake key store is installed before any activity starts, and removeKeyStore removes
        // it after the test.
        FakeAndroidKeyStore.install();
        LaunchServerActivity launch = serverChoice();
        pick(launch, "Demo");
        launch.btnSaveUrl.performClick();
        return next(launch, OctaLoginLaunchScreenActivity.class);
    }

    /** Okta sign-in from the launcher: the browser signs ann in at the stand-in's authorize endpoint. */
    private HomeActivity oktaSignedIn() throws Exception {
        OctaLoginLaunchScreenActivity okta = oktaScreen();
        Intent browser = browser(okta);
        authorizeUri = authUri(browser).toString();
        assertTrue(get(authorizeUri, null).contains("type=\"password\""));
        // Posts the credentials to the same authorize URI without following redirects. The 302
        // reply both sets the browser's session cookie and points back to the app with the result.
        HttpURLConnection signIn = open(authorizeUri, null, "username=ann&password=ann-pass");
        assertEquals(302, signIn.getResponseCode());
        // Only the name=value part of Set-Cookie is kept: "sid=x; Path=/" becomes "sid=x", which
        // is the form the Cookie request header needs.
        browserCookie = signIn.getHeaderField("Set-Cookie").split(";")[0];
        shadowOf(okta).receiveResult(browser, Activity.RESULT_OK, new Intent().setData(Uri.parse(signIn.getHeaderField("Location"))));

        LoginOktaDataActivity data = next(okta, LoginOktaDataActivity.class);
        return loaded(next(data, HomeActivity.class));
    }

    /** The browser screen the Okta SDK started (the host answers it with where the browser ends). */
    private static Intent browser(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Peeking waits without consuming the intent. getNextStartedActivity then consumes it, so
        // later lookups see only activities started after it.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals("com.okta.oidc.OktaAuthenticationActivity", started.getComponent().getClassName());
        return started;
    }

    private static Uri authUri(Intent browser) {
        // The SDK passes the authorize or end-session URI to its browser activity under this extra
        // key.
        Uri uri = browser.getParcelableExtra("com.okta.auth.AUTH_URI");
        assertNotNull(uri);
        return uri;
    }

    /** The drawer's Logout, confirmed in its dialog. */
    private static void confirmLogout(HomeActivity home) {
        home.findViewById(R.id.btn_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm button posted, including the start of the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home once its first screen (the work package list) has loaded. */
    private static HomeActivity loaded(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.dramaRV);
        // Home counts as loaded only once the list has an adapter with at least one item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return home;
    }

    private static String name(JsonObject envelope) {
        // Server items come wrapped as {"object":{...}}, and the name is read from inside that
        // wrapper.
        return envelope.getAsJsonObject("object").get("name").getAsString();
    }

    private static HttpURLConnection open(String url, String cookie, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are left unfollowed so that callers can check 302 codes and Location headers.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // A form turns the request into a URL-encoded POST whose body is written at once. The
        // exchange itself happens at the first getResponseCode call.
        if (form != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String get(String url, String cookie) throws Exception {
        return read(open(url, cookie, null));
    }

    private static String post(String url, String form) throws Exception {
        return read(open(url, null, form));
    }

    private static String read(HttpURLConnection c) throws Exception {
        // Codes of 400 and above are read from the error stream, which can be null. In that case
        // an empty string is returned.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
