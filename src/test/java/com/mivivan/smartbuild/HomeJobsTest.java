/*
 * Robolectric tests drive the home screen after sign-in: the drawer header and selected project,
 * the tab buttons that swap fragments in one container, project switching and its effect on the
 * server's active role, language choice and the recreate that follows, and the help and about
 * pages. Each test signs in and waits until the work-package list has rows before clicking, then
 * polls with waitFor because lists and server calls finish later. The helpers at the end find the
 * current fragment, force a fixed layout so RecyclerView rows exist, and search view trees for
 * text. ProjectsActivity.isProjectChanged is a static field read directly.
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.github.barteksc.pdfviewer.PDFView;
import com.mivivan.smartbuild.activities.AboutActivity;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.ProjectsActivity;
import com.mivivan.smartbuild.activities.SettingsActivity;
import com.mivivan.smartbuild.activities.SlaActivity;
import com.mivivan.smartbuild.activities.WebViewActivity;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.FolderDocumentsListFragment;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.fragments.WorkPackageListFragment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * signedIn, next, waitFor, text and server are inherited from AppTestBase; next takes the activity
 * started from the given one.
 */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void homeDrawerShowsUserAndProjectAndTabsSwitchLists() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        // The work-package tab is the one shown first, so its list having rows marks the home
        // screen as ready.
        loaded(home, WorkPackageListFragment.class, R.id.dramaRV);

        assertEquals("Ann Lee", text(home, R.id.material_drawer_account_header_name));
        assertEquals("Harbor Tower", text(home, R.id.selected_project));

        // Each tab click replaces the fragment in the same container; the documents tab keeps its
        // rows in a different list id, so loaded is given that id.
        home.findViewById(R.id.layout_issue).performClick();
        loaded(home, IssuesListFragment.class, R.id.dramaRV);
        home.findViewById(R.id.layout_documents).performClick();
        loaded(home, FolderDocumentsListFragment.class, R.id.recycler_document);
        home.findViewById(R.id.layout_wp).performClick();
        loaded(home, WorkPackageListFragment.class, R.id.dramaRV);
    }

    @Test
    public void choosingAnotherProjectSwitchesRoleAndHomeShowsItsLists() throws Exception {
        HomeActivity home = signedIn("bob", "bob-pass");
        loaded(home, WorkPackageListFragment.class, R.id.dramaRV);

        home.findViewById(R.id.project_selection_block).performClick();
        ProjectsActivity projects = next(home, ProjectsActivity.class);
        RecyclerView list = projects.findViewById(R.id.recycler_projects);
        // More than one item is awaited because the first row has no project title and reads as
        // the empty string in rowTexts.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(List.of("", "Harbor Tower", "River Bridge"), rowTexts(list, R.id.title_project));

        // Position 2 is River Bridge; the static flag turns true only once the switch has
        // finished.
        row(list, 2).performClick();
        waitFor(() -> ProjectsActivity.isProjectChanged);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.img_selected).getVisibility());
        // The server's stored user record holds the active role under
        // relations.activerole.object.object.uid, so r-p2-eng shows the role for the chosen
        // project was written.
        assertEquals("r-p2-eng", server.item("/tenant/users/u-bob").getAsJsonObject("relations")
                .getAsJsonObject("activerole").getAsJsonObject("object").getAsJsonObject("object").get("uid").getAsString());

        // Going back after a change starts a fresh HomeActivity rather than returning to the old
        // instance.
        projects.onBackPressed();
        HomeActivity again = next(projects, HomeActivity.class);
        assertEquals("River Bridge", text(again, R.id.selected_project));
        Fragment wps = loaded(again, WorkPackageListFragment.class, R.id.dramaRV);
        assertTrue(listShows(wps, R.id.dramaRV, "Deck pour"));
        again.findViewById(R.id.layout_issue).performClick();
        Fragment issues = loaded(again, IssuesListFragment.class, R.id.dramaRV);
        assertTrue(listShows(issues, R.id.dramaRV, "Scour at pier 1"));
    }

    @Test
    public void refusedProjectCallsChangeNothingAndShowTheNoDataLabel() throws Exception {
        HomeActivity home = signedIn("bob", "bob-pass");
        loaded(home, WorkPackageListFragment.class, R.id.dramaRV);
        home.findViewById(R.id.project_selection_block).performClick();
        ProjectsActivity projects = next(home, ProjectsActivity.class);
        RecyclerView list = projects.findViewById(R.id.recycler_projects);
        waitFor(() -> list.getAdapter().getItemCount() > 1);

        // Position 1 is the project already active, Harbor Tower, so clicking it opens no progress
        // dialog.
        row(list, 1).performClick();
        assertNull("the active project starts no switch", ShadowDialog.getLatestDialog());

        server.reset(); // the stand-in forgets the session: the next calls are refused (401)
        row(list, 2).performClick();
        // The switch shows a dialog; its dismissal marks the refused call as finished before the
        // state is checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ProjectsActivity.isProjectChanged);
        // The check mark stays on the old project, since the refused switch changed nothing.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_selected).getVisibility());
        projects.onBackPressed();
        assertTrue(projects.isFinishing());
        // With no change, back only finishes the screen and starts no new home.
        assertNull(shadowOf(projects).getNextStartedActivity());

        home.findViewById(R.id.project_selection_block).performClick();
        ProjectsActivity again = next(home, ProjectsActivity.class);
        // Opening the screen again while calls are refused leaves the list empty, which shows the
        // no-data label.
        waitFor(() -> again.findViewById(R.id.noData_label).getVisibility() == View.VISIBLE);
    }

    @Test
    public void choosingALanguageSavesItAndHomeRecreates() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        loaded(home, WorkPackageListFragment.class, R.id.dramaRV);

        home.findViewById(R.id.btn_settings).performClick();
        // peek does not consume the started intent, so next can still take it after the request
        // code 5000 is checked.
        assertEquals(5000, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        SettingsActivity settings = next(home, SettingsActivity.class);
        RecyclerView list = settings.findViewById(R.id.recycler_languages);
        assertEquals(List.of("English", "Deutsch"), rowTexts(list, R.id.language_name));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_language_selected).getVisibility());

        row(list, 1).performClick();
        // The locale change happens after the save completes, so it is polled rather than read at
        // once.
        waitFor(() -> "de".equals(settings.getResources().getConfiguration().locale.getLanguage()));
        // The server stores the language as an id inside the user object, here lang-de for
        // Deutsch.
        assertEquals("lang-de", server.item("/tenant/users/u-ann").getAsJsonObject("object").get("language_preference").getAsString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_language_selected).getVisibility());

        settings.findViewById(R.id.btn_toolbar_close).performClick();
        assertTrue(settings.isFinishing());
        // Robolectric does not deliver activity results on its own, so the settings result is
        // handed to home by hand, which makes home recreate itself.
        shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        waitFor(home::isDestroyed);
        // The recreated home is built by the framework, not by a click, so it is found through the
        // lifecycle monitor.
        HomeActivity recreated = resumed(HomeActivity.class);
        assertEquals("de", recreated.getResources().getConfiguration().locale.getLanguage());
        loaded(recreated, WorkPackageListFragment.class, R.id.dramaRV);

        // Signing in again reloads the user, which shows the saved preference survives a fresh
        // login.
        loaded(signedIn("ann", "ann-pass"), WorkPackageListFragment.class, R.id.dramaRV);
        assertEquals("lang-de", UserPreference.getInstance(recreated).getUserInfo().getLanguagePreference());
    }

    @Test
    public void helpAboutItemsAndLicenceOpenTheirPages() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        loaded(home, WorkPackageListFragment.class, R.id.dramaRV);
        // Help and the first two about buttons share this prefix and differ only in the id and
        // locale appended.
        String docs = "https://docs.vendor.example/access/sources/AITM/topic?ft:baseId=";

        home.findViewById(R.id.btn_help).performClick();
        assertEquals(docs + "1044772&ft:locale=en-US", loadedUrl(next(home, WebViewActivity.class)));

        home.findViewById(R.id.btn_about).performClick();
        AboutActivity about = next(home, AboutActivity.class);
        // LinkedHashMap keeps insertion order, so buttons are clicked in the listed sequence.
        Map<Integer, String> pages = new LinkedHashMap<>();
        pages.put(R.id.btn_antiPiracy, docs + "960907&ft:locale=en-US");
        pages.put(R.id.btn_techSupport, docs + "960909&ft:locale=en-US");
        pages.put(R.id.btn_privacyPolicy, "https://www.vendor.example/privacy-policy");
        pages.put(R.id.btn_third_party, "https://neo4j.com/terms/thirdpartylicenses/");
        pages.put(R.id.btn_brava, "https://www.pdftron.com/legal/");
        for (Map.Entry<Integer, String> p : pages.entrySet()) {
            about.findViewById(p.getKey()).performClick();
            // Each click starts its own WebViewActivity, which next consumes before the following
            // button.
            assertEquals(p.getValue(), loadedUrl(next(about, WebViewActivity.class)));
        }

        about.findViewById(R.id.btn_openSource).performClick();
        WebViewActivity licences = next(about, WebViewActivity.class);
        WebView page = licences.findViewById(R.id.webView);
        // The licence page is loaded as HTML data with a base URL, not by URL, so its content is
        // checked instead.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Open Source Software Licenses</h1>"));

        about.findViewById(R.id.btn_patent).performClick();
        // The patent document opens outside the app through ACTION_VIEW, not in a WebView.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.vendor.example/IssuedandPendingUSPatents.pdf", browser.getDataString());

        // PDFView reads the bundled agreement (it copies the asset to the cache first); its native renderer
        // cannot load on the JVM, so the load ends in a link error and nothing is drawn.
        about.findViewById(R.id.btn_standardLicense).performClick();
        SlaActivity sla = next(about, SlaActivity.class);
        PDFView pdf = sla.findViewById(R.id.pdfView);
        // PDFView is recycled once the failed load ends, which makes this a point at which the
        // cache copy and log exist.
        waitFor(pdf::isRecycled);
        // The cached copy must match the bundled asset byte for byte; its name is the asset name
        // plus -pdfview.pdf.
        assertArrayEquals(sla.getAssets().open("ppm_sla_app.pdf").readAllBytes(),
                Files.readAllBytes(new File(sla.getCacheDir(), "ppm_sla_app.pdf-pdfview.pdf").toPath()));
        // Only the first PDFView log entry is checked for the link error.
        assertTrue(ShadowLog.getLogsForTag("PDFView").get(0).throwable instanceof UnsatisfiedLinkError);
        sla.findViewById(R.id.btn_toolbar_close).performClick();
        assertTrue(sla.isFinishing());
        about.findViewById(R.id.btn_toolbar_close).performClick();
        assertTrue(about.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private static String loadedUrl(WebViewActivity page) {
        // The WebView shadow records the last URL passed to loadUrl.
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The fragment in the home screen's container once it is of the given type and its list has rows. */
    private static <F extends Fragment> F loaded(HomeActivity home, Class<F> type, int listId) {
        // shown is queried again on each poll because a tab click may replace the fragment;
        // getView stays null until the fragment's view is created.
        waitFor(() -> type.isInstance(shown(home)) && shown(home).getView() != null
                && ((RecyclerView) shown(home).getView().findViewById(listId)).getAdapter().getItemCount() > 0);
        return type.cast(shown(home));
    }

    /** The resumed screen of that type (the one the system made, e.g. on recreate). */
    private static <T extends Activity> T resumed(Class<T> type) {
        // The first resumed activity of the requested type is returned.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (type.isInstance(a)) return type.cast(a);
        }
        throw new AssertionError("no resumed " + type.getSimpleName());
    }

    private static Fragment shown(HomeActivity home) {
        // fragment_container holds whichever tab fragment is current.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The row at that position, once the list is laid out as on screen. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for positions that have not been laid out,
        // so the list is laid out first.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layOut(View v) {
        // Exact 1080 by 1920 pixel specs give the list a phone-sized screen, and only rows fitting
        // in that height are bound.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static boolean listShows(Fragment f, int listId, String text) {
        RecyclerView list = f.getView().findViewById(listId);
        layOut(list);
        // The match is on exact text among visible views, not on a substring.
        return showsOnScreen(list, text);
    }

    private static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView t = row(list, i).findViewById(textId);
            // A row without the text view, such as the first row of the projects list, contributes
            // an empty string so positions stay aligned.
            out.add(t == null ? "" : t.getText().toString());
        }
        return out;
    }

    /** Whether a shown text view under root reads exactly that text. */
    private static boolean showsOnScreen(View root, String text) {
        // A visible TextView decides at once with no recursion; hidden text views and views of
        // other kinds never match.
        if (root instanceof TextView && root.isShown()) return text.equals(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) if (showsOnScreen(g.getChildAt(i), text)) return true;
        }
        return false;
    }
}
