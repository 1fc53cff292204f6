/*
 * Robolectric tests that run the app against the test server, from a signed-in home screen through
 * document folders, the document filter, the PDF and picture viewers, and creating, editing,
 * publishing and deleting markups. Each test signs in with signedIn and moves between screens with
 * next. It pumps the main looper with waitFor or settle so network callbacks and sheet animations
 * finish before anything is asserted. Rows are found by their titles after a forced layout, and
 * menu items are fired through the popup's listener. markupAtStandIn reads the saved markup back
 * over HTTP to check what the server holds.
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.activities.CreateEditMarkupActivity;
import com.mivivan.smartbuild.activities.DocumentViewerActivity;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.NativeImageViewerActivity;
import com.mivivan.smartbuild.activities.PdftronViewerActivity;
import com.mivivan.smartbuild.fragments.DocumentFilterFragment;
import com.mivivan.smartbuild.model.PhotoEntity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Browsing documents, opening a document, markups. */
public class DocumentJobsTest extends AppTestBase {

    /** The document filter keeps its choices in statics: as at a cold start (AppTestBase resets only AppConstants). */
    @Before
    public void noDocumentFilter() {
        // JUnit runs the superclass's @Before methods first, so these resets follow
        // AppTestBase.coldStart. Without them, one test's filter choices would carry into the next
        // test's lists.
        DocumentFilterFragment.isFiltered = false;
        DocumentFilterFragment.hasClassificationFilter = false;
        DocumentFilterFragment.SORTING_ORDER = -1;
        DocumentFilterFragment.startDate = "";
        DocumentFilterFragment.endDate = "";
        DocumentFilterFragment.filrededDocClassifications = null;
    }

    @Test
    public void browseProjectAndCompanyFolders() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        RecyclerView list = documentsTab(home);
        View back = home.findViewById(R.id.iv_back_icon);
        // At the top level the list shows just the two root folders, and the back icon is hidden.
        assertEquals(Arrays.asList("Drawings", "Reports"), titles(list, R.id.title_document));
        assertEquals(View.GONE, back.getVisibility());
        row(list, R.id.title_document, "Drawings").performClick();
        row(list, R.id.title_document, "Structural").performClick();
        assertEquals(Arrays.asList("Rebar", "Foundation specification"), titles(list, R.id.title_document));
        // Back goes up one level per click. After two clicks it is at the root again, where the
        // icon hides once more.
        back.performClick();
        assertEquals(Arrays.asList("Structural", "Site photo"), titles(list, R.id.title_document));
        back.performClick();
        assertEquals(Arrays.asList("Drawings", "Reports"), titles(list, R.id.title_document));
        assertEquals(View.GONE, back.getVisibility());

        chooseCompanyLevel(home);
        // The company level loads asynchronously, so the test polls for its single folder rather
        // than checking at once.
        waitFor(() -> titles(list, R.id.title_document).equals(Arrays.asList("HSE")));
        assertEquals("Company Level", ((TextView) home.findViewById(R.id.wp_toolbar_title)).getText().toString());
        row(list, R.id.title_document, "HSE").performClick();
        assertEquals(Arrays.asList("Forms", "HSE guide"), titles(list, R.id.title_document));
    }

    @Test
    public void documentFilterKeepsTheChosenClassificationAndAllOfTheEndDay() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        RecyclerView company = documentsTab(home);
        chooseCompanyLevel(home);
        waitFor(() -> titles(company, R.id.title_document).equals(Arrays.asList("HSE")));
        DocumentFilterFragment filter = openFilter(home);
        // Only the Photo classification is ticked. Within HSE this leaves just the Forms entry, as
        // the assertion checks.
        viewWithText(filter.getView(), "Photo").performClick();
        shadowOf(home).clickMenuItem(R.id.action_apply_filter);
        // Applying the filter rebuilds the list, so folderList is called again to wait for rows.
        RecyclerView list = folderList(home);
        assertEquals("Company Level", ((TextView) home.findViewById(R.id.wp_toolbar_title)).getText().toString());
        row(list, R.id.title_document, "HSE").performClick();
        assertEquals(Arrays.asList("Forms"), titles(list, R.id.title_document));

        openFilter(home);
        // Clearing the filter brings back both HSE entries.
        shadowOf(home).clickMenuItem(R.id.action_clear_filter);
        RecyclerView cleared = folderList(home);
        row(cleared, R.id.title_document, "HSE").performClick();
        assertEquals(Arrays.asList("Forms", "HSE guide"), titles(cleared, R.id.title_document));

        // An end date alone must still list both HSE entries, so items dated on the end day itself
        // are not dropped.
        DocumentFilterFragment toTheDay = openFilter(home);
        ((EditText) toTheDay.getView().findViewById(R.id.et_endDate)).setText("2024-03-01");
        shadowOf(home).clickMenuItem(R.id.action_apply_filter);
        RecyclerView dated = folderList(home);
        row(dated, R.id.title_document, "HSE").performClick();
        assertEquals(Arrays.asList("Forms", "HSE guide"), titles(dated, R.id.title_document));
    }

    @Test
    public void openPdfShowsItsMarkupsAndExports() throws Exception {
        PdftronViewerActivity viewer = openDocument(signedIn("ann", "ann-pass"), "Drawings", "Structural", "Foundation specification");
        assertEquals("Foundation specification", ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        // The page is found by the text it shows. The same view is read again later to see the
        // annotation count grow.
        View page = viewWithText(viewer.getWindow().getDecorView(), "Foundation specification.pdf\n1 page");
        assertNotNull(page);
        RecyclerView markups = viewer.findViewById(R.id.recycler_markup_list);
        assertEquals(Arrays.asList("Rebar note"), titles(markups, R.id.title_markup));

        // Tick the markup, open and close the sheet: the page shows it.
        row(markups, R.id.title_markup, "Rebar note").findViewById(R.id.checkbox_markup).performClick();
        // BottomSheet passes the selected markups to the viewer only when the sheet collapses.
        // That needs both clicks on R.id.mm, with settle after each to let the animation end.
        viewer.findViewById(R.id.mm).performClick();
        settle();
        viewer.findViewById(R.id.mm).performClick();
        settle();
        assertEquals("Foundation specification.pdf\n1 page\n1 annotation", ((TextView) page).getText().toString());

        // The write permission is granted before the export is started.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.btn_export).performClick();
        Dialog export = ShadowDialog.getLatestDialog();
        // The all-markups option is chosen, and the dialog must close once export is pressed.
        export.findViewById(R.id.all_markup).performClick();
        export.findViewById(R.id.btn_export).performClick();
        assertFalse(export.isShowing());
        // The first Downloads entry must carry the document's file name and PDF type, and its
        // bytes must equal the server's file.
        try (Cursor c = viewer.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Foundation specification.pdf", c.getString(1));
            assertEquals("application/pdf", c.getString(2));
            Uri exported = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, c.getLong(0));
            try (InputStream in = viewer.getContentResolver().openInputStream(exported)) {
                assertTrue(Arrays.equals(server.file("/vault/t-acme/p-tower/spec.pdf"), in.readAllBytes()));
            }
        }
    }

    @Test
    public void pictureDocumentOpensAsItsOnePagePdfRendition() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        RecyclerView list = documentsTab(home);
        row(list, R.id.title_document, "Drawings").performClick();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        row(list, R.id.title_document, "Site photo").performClick();
        // The picture passes through NativeImageViewerActivity, which starts the PDF viewer. The
        // assertNull then checks that it started nothing else.
        NativeImageViewerActivity download = next(home, NativeImageViewerActivity.class);
        PdftronViewerActivity viewer = next(download, PdftronViewerActivity.class);
        assertNull(shadowOf(download).getNextStartedActivity());
        // The viewer's progress bar hides once loading ends. Only then is the viewer's content
        // checked.
        waitFor(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);

        assertEquals("Site photo", ((TextView) viewer.findViewById(R.id.toolbar_title)).getText().toString());
        assertNotNull(viewWithText(viewer.getWindow().getDecorView(), "Site photo.pdf\n1 page"));
        // A picture document has no markups, so the markup list is empty.
        assertEquals(Arrays.asList(), titles(viewer.findViewById(R.id.recycler_markup_list), R.id.title_markup));
    }

    /** A photo handed over without a document opens in the viewer; one without an extension opens on the web page, its name encoded. */
    @Test
    public void photoWithoutDocumentOpensInTheViewerOrOnTheWebPage() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The photo is built straight from JSON, so it is handed over without any document (the
        // null argument).
        PhotoEntity photo = new Gson().fromJson("{uid: 'f-crack-photo', name: 'crack.png', path: '/vault/t-acme/p-tower/crack.png', extension: 'png',"
                + " self: '/tenant/projects/p-tower/issues/iss-crack/files/f-crack-photo'}", PhotoEntity.class);
        NativeImageViewerActivity.startActivity(home, null, photo, "");
        PdftronViewerActivity viewer = next(next(home, NativeImageViewerActivity.class), PdftronViewerActivity.class);
        assertNotNull(viewWithText(viewer.getWindow().getDecorView(), "crack.pdf\n1 page"));

        // A name with a space, an ampersand and a hash, and no extension, sends the photo to the
        // web page instead. Its name must appear percent-encoded: space as %20, & as %26, # as
        // %23.
        photo.setName("North & east #2");
        photo.setExtension(null);
        NativeImageViewerActivity.startActivity(home, null, photo, "");
        DocumentViewerActivity page = next(next(home, NativeImageViewerActivity.class), DocumentViewerActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.webView_doc)).getLastLoadedUrl();
        assertTrue(url, url.contains("&fileObjName=North%20%26%20east%20%232&"));
    }

    @Test
    public void createEditAndPublishMarkup() throws Exception {
        PdftronViewerActivity viewer = openDocument(signedIn("ann", "ann-pass"), "Drawings", "Structural", "Foundation specification");
        RecyclerView markups = viewer.findViewById(R.id.recycler_markup_list);

        viewer.findViewById(R.id.floating_action_button).performClick();
        CreateEditMarkupActivity editor = next(viewer, CreateEditMarkupActivity.class);
        Toolbar bar = toolbar(editor);
        // Save is hidden until something has been drawn.
        assertFalse(bar.getMenu().findItem(R.id.action_save).isVisible());
        draw(editor, "Square");
        assertTrue(bar.getMenu().findItem(R.id.action_save).isVisible());
        // Back with an unsaved drawing opens a dialog. Cancel keeps the editor open, so Save can
        // still be used.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        bar.getMenu().performIdentifierAction(R.id.action_save, 0);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_imageName)).setText("Column check ");
        name.findViewById(R.id.submit).performClick();
        waitFor(editor::isFinishing);
        // The editor has finished, and its result is passed back so the viewer reloads its markup
        // list.
        returnResult(editor, viewer);
        waitFor(() -> titles(markups, R.id.title_markup).size() == 2);
        assertEquals(Arrays.asList("Column check", "Rebar note"), titles(markups, R.id.title_markup));
        JsonObject saved = markupAtStandIn("Column check");
        // A new markup is stored as not public, and its markUp text holds the drawn square.
        assertFalse(saved.get("isPublic").getAsBoolean());
        assertTrue(saved.get("markUp").getAsString().contains("<square "));

        overflow(markups, "Column check", R.id.action_edit);
        editor = next(viewer, CreateEditMarkupActivity.class);
        bar = toolbar(editor);
        // Editing opens the editor with the markup already on the page as one annotation.
        assertNotNull(viewWithText(editor.getWindow().getDecorView(), "Foundation specification.pdf\n1 page\n1 annotation"));
        draw(editor, "Circle");
        // The second save asks for no name. The stored text then holds both the square and the
        // added circle.
        bar.getMenu().performIdentifierAction(R.id.action_save, 0);
        waitFor(editor::isFinishing);
        returnResult(editor, viewer);
        String xfdf = markupAtStandIn("Column check").get("markUp").getAsString();
        assertTrue(xfdf.contains("<square ") && xfdf.contains("<circle "));

        // The list reloads after the edit, so the test waits for it before using a row's menu
        // again.
        waitFor(() -> titles(markups, R.id.title_markup).size() == 2);
        overflow(markups, "Column check", R.id.action_publish);
        // Publishing completes asynchronously, so the server copy is polled until isPublic is
        // true.
        waitFor(() -> markupAtStandIn("Column check").get("isPublic").getAsBoolean());
    }

    @Test
    public void aDuplicateMarkupNameIsRefusedWithTheServersReason() throws Exception {
        PdftronViewerActivity viewer = openDocument(signedIn("ann", "ann-pass"), "Drawings", "Structural", "Foundation specification");
        viewer.findViewById(R.id.floating_action_button).performClick();
        CreateEditMarkupActivity editor = next(viewer, CreateEditMarkupActivity.class);
        draw(editor, "Square");
        toolbar(editor).getMenu().performIdentifierAction(R.id.action_save, 0);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_imageName)).setText("rebar note");
        name.findViewById(R.id.submit).performClick();
        // The server refuses the duplicate, and the editor shows the server's message and stays
        // open. Nothing is stored under the new name.
        waitFor(() -> viewWithText(editor.getWindow().getDecorView(), "A markup named rebar note already exists for this document") != null);
        assertFalse(editor.isFinishing());
        assertNull(markupAtStandIn("rebar note"));
    }

    @Test
    public void ownPublicMarkupCanOnlyBeDeleted() throws Exception {
        PdftronViewerActivity viewer = openDocument(signedIn("ann", "ann-pass"), "Drawings", "Structural", "Foundation specification");
        RecyclerView markups = viewer.findViewById(R.id.recycler_markup_list);
        row(markups, R.id.title_markup, "Rebar note").findViewById(R.id.btn_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // For this public markup the menu hides Edit and Publish, leaving Delete.
        assertFalse(menu.getMenu().findItem(R.id.action_edit).isVisible());
        assertFalse(menu.getMenu().findItem(R.id.action_publish).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        // Deleting the only markup leaves the list empty, so the no-data label appears. The server
        // copy must also be gone.
        waitFor(() -> viewer.findViewById(R.id.noData_label).getVisibility() == View.VISIBLE);
        assertNull(markupAtStandIn("Rebar note"));
    }

    // ---- helpers

    /** Home's Documents tab, tapped once the first tab's work packages are shown, with its folders loaded. */
    private static RecyclerView documentsTab(HomeActivity home) {
        RecyclerView packages = home.findViewById(R.id.dramaRV);
        // The tab is switched only after the first tab's work packages have loaded.
        waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getItemCount() > 0);
        home.findViewById(R.id.layout_documents).performClick();
        return folderList(home);
    }

    /** The documents tab's list once it has rows. */
    private static RecyclerView folderList(HomeActivity home) {
        // Pending main-looper work, such as the tab switch, runs before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.findViewById(R.id.recycler_document);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The toolbar title opens the level list; its second entry is the company level. */
    private static void chooseCompanyLevel(HomeActivity home) {
        ((View) home.findViewById(R.id.wp_toolbar_title).getParent()).performClick();
        ListView levels = home.findViewById(R.id.document_option_list);
        assertEquals(View.VISIBLE, levels.getVisibility());
        // Position 1 is the second entry, the company level.
        levels.performItemClick(null, 1, 1);
    }

    /** The Filter item of the action bar (the option toolbar on this tab), which then offers Apply and Clear. */
    private static DocumentFilterFragment openFilter(HomeActivity home) {
        // settle lets the tab's menu settle before the Filter item's visibility is checked.
        settle();
        Toolbar bar = home.findViewById(R.id.wp_toolbar);
        assertTrue(bar.getMenu().findItem(R.id.action_filter).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_filter);
        settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getMenu().findItem(R.id.action_apply_filter).isVisible());
        // The filter screen is the fragment currently in R.id.fragment_container.
        return (DocumentFilterFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** From the home screen through the documents tab and the folders to the document's viewer, markups loaded. */
    private static PdftronViewerActivity openDocument(HomeActivity home, String... path) {
        RecyclerView list = documentsTab(home);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each name is clicked in turn. The folders open one after another, and the last name
        // opens the document.
        for (String name : path) row(list, R.id.title_document, name).performClick();
        // Opening goes through two screens, the image screen first and then the PDF viewer.
        PdftronViewerActivity viewer = next(next(home, NativeImageViewerActivity.class), PdftronViewerActivity.class);
        waitFor(() -> viewer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return viewer;
    }

    /** The system's part: hands the finished screen's result to the one that started it. */
    private static void returnResult(Activity from, Activity to) {
        // The intent of the viewer's pending start-for-result is reused, so receiveResult matches
        // that request.
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** A markup row's overflow menu, then one of its items. */
    private static void overflow(RecyclerView markups, String name, int item) {
        // The row's overflow button opens the popup. Its item is then fired through the popup's
        // listener.
        row(markups, R.id.title_markup, name).findViewById(R.id.btn_overflow).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** A button of the editor's annotation toolbar, used as a user's drawing would be. */
    private static void draw(Activity editor, String tool) {
        viewWithText(editor.getWindow().getDecorView(), tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets layout and the bottom sheet's animations run. */
    private static void settle() {
        // This advances one second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Toolbar toolbar(Activity activity) {
        // The editor's toolbar may appear only after later looper work, so the test waits for it.
        waitFor(() -> find(activity.getWindow().getDecorView(), Toolbar.class) != null);
        return find(activity.getWindow().getDecorView(), Toolbar.class);
    }

    /** The stand-in's markup of that name on the specification, as the markup list gives it to Ann. */
    private static JsonObject markupAtStandIn(String name) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(WEB_SERVER
                    + "api/services/renditions/markups/document/fi-spec/markupslist/p-tower").openConnection();
            // Each call signs in afresh to get a session cookie for the list request.
            c.setRequestProperty("Cookie", browserSignIn(WEB_SERVER, "ann", "ann-pass"));
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            for (JsonElement m : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("markUpDetails")) {
                if (name.equals(m.getAsJsonObject().get("markUpName").getAsString())) return m.getAsJsonObject();
            }
            // A null result means no markup of that name exists. The refusal and deletion checks
            // rely on this.
            return null;
        } catch (Exception e) {
            // Any network or parse error fails the test.
            throw new AssertionError(e);
        }
    }

    /** The titles of a list's rows, laid out as on screen. */
    private static List<String> titles(RecyclerView list, int titleId) {
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView create its child rows.
        // Only rows that fit in that height are listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(titleId)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, int titleId, String title) {
        // The title's index equals the child's index, since both come from the same layout pass.
        int i = titles(list, titleId).indexOf(title);
        assertTrue(title + " not listed", i >= 0);
        return list.getChildAt(i);
    }

    private static View viewWithText(View root, String text) {
        // Matches the full text exactly. The search goes depth-first, and the first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The root is checked first, then its children depth-first. The first view of the given
        // type is returned.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
