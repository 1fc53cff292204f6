/*
 * Walks the app's launch path and prints what the screens show to standard output, without
 * asserting anything. The splash screen is built and resumed, the main looper's clock is moved on,
 * and the server-choice screen it leads to is taken. Both screens and each server preset row are
 * then printed. The Activity overload of print writes a header and hands its window's decor view
 * to the View overload, which walks the whole tree depth first.
 */
package com.mivivan.smartbuild;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivan.smartbuild.activities.LaunchServerActivity;
import com.mivivan.smartbuild.activities.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its users do, from the manifest's launcher activity, under Robolectric (its host
 * here) with the stand-in server running, and prints what the screens it reaches show. Not part of
 * the test run: README, "Start the app".
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        print(splash);
        // Moves the paused main looper's clock 500 ms forward, so tasks posted with a delay inside
        // that window run before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LaunchServerActivity launch = next(splash, LaunchServerActivity.class);
        print(launch);
        ListView presets = (ListView) launch.popupServersList.getContentView();
        System.out.println("  server presets:");
        for (int i = 0; i < presets.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no view to reuse, so every preset
            // can be read even though the popup is never shown or laid out.
            View row = presets.getAdapter().getView(i, null, presets);
            System.out.println("    " + ((TextView) row.findViewById(R.id.text1)).getText());
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A TextView with empty text falls through to its content description, so views without
        // text still show up, in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
