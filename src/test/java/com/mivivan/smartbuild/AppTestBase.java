package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.util.ServiceLocator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StandInServer;

/**
 * What every app test shares: the stand-in server (fresh data per test), the app's session state as
 * at a cold start, and the host's part of moving from one screen to the next.
 */
@RunWith(RobolectricTestRunner.class)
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
}
