package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ResourcesImpl;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.LaunchServerActivity;
import com.mivivan.smartbuild.activities.LoginActivity;
import com.mivivan.smartbuild.activities.SplashScreenActivity;
import com.mivivan.smartbuild.core.UserPreference;

import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.util.ServiceLocator;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscResourcesImpl;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubserver.StandInServer;

/**
 * What every app test shares: the stand-in server (fresh data per test), the app's session state as
 * at a cold start, and the host's part of moving from one screen to the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.AtNameResources.class)
public abstract class AppTestBase {
    protected static final String WEB_SERVER = "https://test.portal.example/";
    protected static StandInServer server;
    private static Map<Field, Object> coldStart;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Before
    public void coldStart() throws Exception {
        server.reset();
        if (coldStart == null) {
            coldStart = new LinkedHashMap<>();
            for (Field f : AppConstants.class.getFields()) {
                if (!Modifier.isFinal(f.getModifiers())) coldStart.put(f, f.get(null));
            }
        }
        for (Map.Entry<Field, Object> e : coldStart.entrySet()) e.getKey().set(null, e.getValue());
        ApiClient.nullifyClient();
        ServiceLocator.clearAuth();
    }

    /**
     * Plays the browser on the stand-in's sign-in page (the host's part): posts the user and password
     * and returns the session cookie it sets ("name=value").
     */
    protected static String browserSignIn(String serverUrl, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + "auth/spc").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        assertEquals(302, c.getResponseCode());
        String cookie = c.getHeaderField("Set-Cookie");
        c.disconnect();
        return cookie.substring(0, cookie.indexOf(';'));
    }

    /**
     * A returning web user, as after a web sign-in: the server and session stored, the app started from its
     * launcher, through the server choice and the sign-in chain to the home screen.
     */
    protected static HomeActivity signedIn(String user, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UserPreference.getInstance(app).setServerAddress(WEB_SERVER);
        UserPreference.getInstance(app).setAuthType("web");
        UserPreference.getInstance(app).setCookies(browserSignIn(WEB_SERVER, user, password));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LoginActivity login = next(next(splash, LaunchServerActivity.class), LoginActivity.class);
        return next(login, HomeActivity.class);
    }

    /** Runs the main looper (where the app's callbacks arrive) until cond holds, at most 20 s. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** The screen that `from` started last, created and shown as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The text of a screen's TextView. */
    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether that view or one inside it is a TextView with exactly this text. */
    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * The host's part: Android resolves getIdentifier("@drawable/name", null, package), as the app's
     * adapters call it; Robolectric's resource table does not take the leading "@".
     */
    @Implements(value = ResourcesImpl.class, isInAndroidSdk = false)
    public static class AtNameResources extends ShadowArscResourcesImpl {
        @RealObject ResourcesImpl real;

        @Implementation
        protected int getIdentifier(String name, String defType, String defPackage) {
            return reflector(Real.class, real).getIdentifier(name.startsWith("@") ? name.substring(1) : name, defType, defPackage);
        }

        @ForType(ResourcesImpl.class)
        interface Real {
            @Direct
            int getIdentifier(String name, String defType, String defPackage);
        }
    }
}
