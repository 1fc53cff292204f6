/*
 * Checks the launch path end to end: once the splash screen's delayed work has run, the
 * server-choice screen must offer seven server presets, and the first one must read "Test".
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivan.smartbuild.activities.LaunchServerActivity;
import com.mivivan.smartbuild.activities.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void launcherReachesTheServerChoiceWithItsPresets() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Delayed posts inside these 500 ms run before the next screen is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LaunchServerActivity launch = next(splash, LaunchServerActivity.class);

        ListView presets = (ListView) launch.popupServersList.getContentView();
        // The rows are read from the popup's adapter, so the popup never has to be shown.
        assertEquals(7, presets.getAdapter().getCount());
        View row = presets.getAdapter().getView(0, null, presets);
        assertEquals("Test", ((TextView) row.findViewById(R.id.text1)).getText().toString());
    }
}
