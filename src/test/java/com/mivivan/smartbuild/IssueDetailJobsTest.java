/*
 * Runs one issue's detail screens end to end under Robolectric, using the app's own activities.
 * Each test signs in, reaches the same issue through openIssue, taps through status, comments,
 * assignees, hyperlinks or attachments, and then checks both the overview's labels and what the
 * server recorded. A screen a tap started is obtained with next. returnTo then plays the system's
 * part: it waits for that screen to finish and hands its result code and intent back to the screen
 * that started it. click and row idle the main looper so posted work runs before each check, and
 * settle waits out progress dialogs. deletedElsewhere removes the issue through a separate HTTP
 * session, so the app's later calls for it fail.
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.activities.AddDocumentItemActivity;
import com.mivivan.smartbuild.activities.AddIssueHyperlinkActivity;
import com.mivivan.smartbuild.activities.ChangeStatusActivity;
import com.mivivan.smartbuild.activities.DocumentsAttachedListActivity;
import com.mivivan.smartbuild.activities.DrawOnBitmapActivity;
import com.mivivan.smartbuild.activities.FolderDocumentsListActivity;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.HyperLinkListActivity;
import com.mivivan.smartbuild.activities.NIssueAssignedActivity;
import com.mivivan.smartbuild.activities.NIssueAssigneeActivity;
import com.mivivan.smartbuild.activities.NIssueOverViewActivity;
import com.mivivan.smartbuild.activities.NewCommentsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An issue's status, comments, assignees, hyperlinks, documents and photos, from its overview. */
public class IssueDetailJobsTest extends AppTestBase {
    /**
     * Server path of the one issue every test works on. It is read back through server.item and
     * server.list, and deletedElsewhere joins it to WEB_SERVER and "api" to delete it.
     */
    private static final String CRACK = "/tenant/projects/p-tower/issues/iss-crack";
    /**
     * openIssue finds the home list row by this exact text, so it must match the subject the
     * server holds.
     */
    private static final String CRACK_SUBJECT = "Crack in pile cap PC-01";

    @Test
    public void closingAnIssueGoesThroughTheOfficialResponse() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_change_status);
        ChangeStatusActivity status = next(overview, ChangeStatusActivity.class);
        RecyclerView options = status.findViewById(R.id.recycler_status);
        // The status options arrive asynchronously, so the test polls until the Closed row is
        // bound before tapping it.
        waitFor(() -> row(options, "Closed") != null);
        row(options, "Closed").findViewById(R.id.status_holder).performClick();
        // Closing is not saved from this screen. It opens a comment screen, and the text typed
        // there becomes the issue's official response.
        click(status, R.id.btn_change_issue);
        NewCommentsActivity response = next(status, NewCommentsActivity.class);
        type(response, R.id.et_comment, "Cap repaired with epoxy.");
        click(response, R.id.send_message);
        // Results go back one level at a time, innermost first: the status screen receives the
        // response, and then the overview receives the status change.
        returnTo(status, response);
        returnTo(overview, status);

        assertEquals("Closed", text(overview, R.id.issue_status));
        assertEquals("Cap repaired with epoxy.", text(overview, R.id.official_response));
        // Once the issue is closed, the container around the change-status button is hidden, so no
        // further status change is offered.
        assertEquals(View.GONE, ((View) overview.findViewById(R.id.btn_change_status).getParent()).getVisibility());
        // The stored envelope's object carries the written status key, the answer text and a
        // closed_date field.
        JsonObject issue = server.item(CRACK).getAsJsonObject("object");
        assertEquals("is-closed", issue.get("status").getAsString());
        assertEquals("Cap repaired with epoxy.", issue.get("answer").getAsString());
        assertTrue(issue.has("closed_date"));
    }

    @Test
    public void whoMayNotCloseIsNotOfferedClosingAndOtherStatusesAreSetAtOnce() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("bob", "bob-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_change_status);
        ChangeStatusActivity status = next(overview, ChangeStatusActivity.class);
        RecyclerView options = status.findViewById(R.id.recycler_status);
        waitFor(() -> row(options, "Resolved") != null);
        // For this user the options are exactly these three, in this order, with Closed absent.
        // Comparing the whole list also catches an extra or reordered option.
        assertEquals(List.of("In progress", "Open", "Resolved"), texts(options, R.id.status_name));

        row(options, "Resolved").findViewById(R.id.status_holder).performClick();
        // Unlike Closed, Resolved is sent from this screen with no response screen in between, so
        // the result goes straight to the overview.
        click(status, R.id.btn_change_issue);
        returnTo(overview, status);

        assertEquals("Resolved", text(overview, R.id.issue_status));
        assertEquals("is-resolved", server.item(CRACK).getAsJsonObject("object").get("status").getAsString());
    }

    @Test
    public void commentsAreListedAndPosted() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_comments);
        NewCommentsActivity comments = next(overview, NewCommentsActivity.class);
        RecyclerView list = comments.findViewById(R.id.recycler_comments);
        // Both existing comments are listed as soon as the screen opens, before anything is
        // posted.
        assertNotNull(row(list, "Please check the curing record."));
        assertNotNull(row(list, "Curing record attached."));

        type(comments, R.id.et_comment, "Core samples taken.");
        click(comments, R.id.send_message);
        // The new comment shows in the list only after the post has been answered, hence the poll.
        waitFor(() -> row(list, "Core samples taken.") != null);
        click(comments, R.id.btn_toolbar_close);
        returnTo(overview, comments);

        // The count reads 3 after returning: the two existing comments plus the one just posted,
        // in the label's spaced format.
        assertEquals("Comments ( 3 )", text(overview, R.id.comments_lebel_count));
        assertTrue(server.list(CRACK + "/comments").stream()
                .anyMatch(c -> c.getAsJsonObject("object").get("body").getAsString().equals("Core samples taken.")));
    }

    @Test
    public void assigneesAreListedAndOneIsAdded() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_add_assignee);
        NIssueAssignedActivity assigned = next(overview, NIssueAssignedActivity.class);
        RecyclerView list = assigned.findViewById(R.id.recycler_assignee_list);
        assertNotNull(row(list, "Bob Stone"));

        click(assigned, R.id.floating_action_button);
        NIssueAssigneeActivity add = next(assigned, NIssueAssigneeActivity.class);
        RecyclerView users = add.findViewById(R.id.recycler_assignee_list);
        // Ticking the check box of a user not yet assigned selects them, and Add sends that
        // selection.
        row(users, "Cara Diaz").findViewById(R.id.check_option).performClick();
        click(add, R.id.add);
        // the screen closes two seconds after the server took the assignee
        waitFor(() -> {
            // Each poll advances the main looper's clock by 200 ms so the delayed finish can come
            // due. A plain idle() never runs a post scheduled for later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return add.isFinishing();
        });
        returnTo(assigned, add);
        waitFor(() -> row(list, "Cara Diaz") != null);
        click(assigned, R.id.btn_toolbar_close);
        returnTo(overview, assigned);

        // The one existing assignee plus the one just added gives 2.
        assertEquals("Assignees ( 2 )", text(overview, R.id.assignee_lebel_count));
        // An assignee is stored as a routing whose recipient_uid is the added user's uid.
        assertTrue(server.list(CRACK + "/routings").stream()
                .anyMatch(r -> r.getAsJsonObject("object").get("recipient_uid").getAsString().equals("u-cara")));
    }

    @Test
    public void hyperlinksAreListedAndAdded() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_add_hyperlink);
        HyperLinkListActivity links = next(overview, HyperLinkListActivity.class);
        RecyclerView list = links.findViewById(R.id.recycler_hyperlink_list);
        assertNotNull(row(list, "Crack width guide"));

        click(links, R.id.floating_action_button);
        AddIssueHyperlinkActivity add = next(links, AddIssueHyperlinkActivity.class);
        type(add, R.id.subject, "Epoxy datasheet");
        type(add, R.id.url, "https://docs.example/epoxy.pdf");
        click(add, R.id.submit);
        returnTo(links, add);
        waitFor(() -> row(list, "Epoxy datasheet") != null);
        click(links, R.id.btn_toolbar_close);
        returnTo(overview, links);

        // The overview's hyperlink label lists link names, so after the reload it contains the new
        // subject.
        assertTrue(text(overview, R.id.hyperlink_name).contains("Epoxy datasheet"));
        assertTrue(server.list(CRACK + "/hyperlinks").stream()
                .anyMatch(l -> l.getAsJsonObject("object").get("url").getAsString().equals("https://docs.example/epoxy.pdf")));
    }

    @Test
    public void hyperlinkFormRefusesMissingOrBadInputAndShowsTheLinksItHolds() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_add_hyperlink);
        HyperLinkListActivity links = next(overview, HyperLinkListActivity.class);
        click(links, R.id.floating_action_button);
        AddIssueHyperlinkActivity add = next(links, AddIssueHyperlinkActivity.class);
        // Request count taken before any submit. All three attempts below must be refused on the
        // form itself, leaving this count unchanged.
        int before = server.requests().size();

        // With an empty form the subject field gets the error. The url error is checked only once
        // the subject is filled.
        click(add, R.id.submit);
        assertNotNull(((EditText) add.findViewById(R.id.subject)).getError());
        type(add, R.id.subject, "Epoxy datasheet");
        click(add, R.id.submit);
        assertNotNull(((EditText) add.findViewById(R.id.url)).getError());
        // A url with only a scheme and a bare host name gets the invalid_url message rather than
        // the empty-field error.
        type(add, R.id.url, "https://docs");
        click(add, R.id.submit);
        assertEquals(add.getString(R.string.invalid_url), ((EditText) add.findViewById(R.id.url)).getError().toString());
        assertEquals(before, server.requests().size());

        // link_count opens a list of the issue's current links. In that list the add button is
        // hidden, so links can only be viewed there.
        click(add, R.id.link_count);
        HyperLinkListActivity shown = next(add, HyperLinkListActivity.class);
        assertNotNull(row(shown.findViewById(R.id.recycler_hyperlink_list), "Crack width guide"));
        assertEquals(View.GONE, shown.findViewById(R.id.floating_action_button).getVisibility());
        click(shown, R.id.btn_toolbar_close);
        // Closing this list just finishes it; there is no result for the test to pass back.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aLinkListThatCannotBeReloadedStillClosesItsProgress() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_add_hyperlink);
        HyperLinkListActivity links = next(overview, HyperLinkListActivity.class);
        click(links, R.id.floating_action_button);
        AddIssueHyperlinkActivity add = next(links, AddIssueHyperlinkActivity.class);
        // The issue is removed on the server after the form has opened, so the app's calls for it
        // now fail.
        deletedElsewhere(CRACK);
        type(add, R.id.subject, "Epoxy datasheet");
        type(add, R.id.url, "https://docs.example/epoxy.pdf");
        click(add, R.id.submit);
        // returnTo ends in settle, which waits until no dialog is showing. A progress dialog left
        // open would keep settle from returning, so getting past this call is itself the check.
        returnTo(links, add);

        // After the failed reload, the list still holds the rows it had before.
        assertNotNull(row(links.findViewById(R.id.recycler_hyperlink_list), "Crack width guide"));
    }

    @Test
    public void photoFromTheGalleryIsMarkedUpRenamedAndUploadedToTheIssue() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_add_attachments);
        AddDocumentItemActivity chooser = next(overview, AddDocumentItemActivity.class);
        DrawOnBitmapActivity draw = pickFromGallery(chooser);
        click(draw, R.id.add_image_mark_up);
        stroke(draw.findViewById(R.id.ChoosenImageView));
        click(draw, R.id.edit_image_name);
        // The rename button opens a dialog, and the latest shown dialog is that one.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_imageName)).setText("pile-cap-repair");
        rename.findViewById(R.id.submit).performClick();
        assertEquals("pile-cap-repair", text(draw, R.id.display_image_name));
        click(draw, R.id.SavePictureButton);
        returnTo(chooser, draw);
        returnTo(overview, chooser);
        // The count goes from the two seeded files to three. The label's own spacing puts two
        // spaces before the closing bracket.
        waitFor(() -> text(overview, R.id.attachment_lebel_count).equals("Files ( 3  )"));

        JsonObject file = server.list(CRACK + "/files").stream().map(f -> f.getAsJsonObject("object"))
                .filter(f -> f.get("name").getAsString().equals("pile-cap-repair.jpg")).findFirst().orElse(null);
        assertNotNull(file);
        // The stored bytes are fetched by the path recorded on the file item and then decoded as a
        // bitmap.
        byte[] stored = server.file(file.get("path").getAsString());
        assertNotNull(stored);
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The width of 640 matches the whitePhoto source, so the upload keeps the source width.
        assertEquals(640, uploaded.getWidth());
        // The stroke runs across the middle, so the point (10, 10) near the corner keeps the
        // photo's white.
        assertEquals(Color.WHITE, uploaded.getPixel(10, 10));

        click(overview, R.id.issue_view_files);
        DocumentsAttachedListActivity files = next(overview, DocumentsAttachedListActivity.class);
        RecyclerView list = files.findViewById(R.id.recycler_document);
        // The new file shows in the attached list, and the seeded document is still there beside
        // it.
        waitFor(() -> row(list, "pile-cap-repair.jpg") != null);
        assertNotNull(row(list, "Foundation specification"));
    }

    @Test
    public void aPhotoTheIssueCannotTakeIsReportedAndCanBeSavedAgain() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_add_attachments);
        DrawOnBitmapActivity draw = pickFromGallery(next(overview, AddDocumentItemActivity.class));
        // The issue is deleted after the editor has loaded, so the upload has no issue to attach
        // to.
        deletedElsewhere(CRACK);
        click(draw, R.id.SavePictureButton);

        // The save button is re-enabled only once the upload attempt has ended, so polling for it
        // waits for the failure path to finish.
        waitFor(() -> draw.findViewById(R.id.SavePictureButton).isEnabled());
        // The toast shows the server's status code and reason phrase, joined by " : ".
        assertEquals("404 : Not Found", ShadowToast.getTextOfLatestToast());
        // The editor stays open, so the user can tap save again.
        assertFalse(draw.isFinishing());
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedToTheIssue() throws Exception {
        // The camera and storage permissions are granted up front, so the take-a-photo row starts
        // the capture intent without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_add_attachments);
        AddDocumentItemActivity chooser = next(overview, AddDocumentItemActivity.class);
        row(chooser.findViewById(R.id.recycler_new_items), chooser.getString(R.string.take_a_photo)).performClick();
        // The chooser starts the camera for a result. The test reads that intent back to learn
        // where the picture should be written.
        Intent capture = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written where a camera app would put it: the app's external pictures
        // directory, under the file name that ends the EXTRA_OUTPUT uri.
        File shot = new File(chooser.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shot)) {
            whitePhoto(out);
        }
        // RESULT_OK comes with no data intent, as camera apps reply when EXTRA_OUTPUT was given,
        // so the app must read the file it named itself.
        shadowOf(chooser).receiveResult(capture, Activity.RESULT_OK, null);

        DrawOnBitmapActivity draw = next(chooser, DrawOnBitmapActivity.class);
        waitFor(() -> draw.findViewById(R.id.image_load_progress).getVisibility() == View.GONE);
        // The editor proposes a default name. The test records it and expects the upload to carry
        // it with .jpg appended.
        String name = text(draw, R.id.display_image_name) + ".jpg";
        click(draw, R.id.SavePictureButton);
        returnTo(chooser, draw);
        returnTo(overview, chooser);

        waitFor(() -> text(overview, R.id.attachment_lebel_count).equals("Files ( 3  )"));
        assertTrue(server.list(CRACK + "/files").stream().anyMatch(f -> f.getAsJsonObject("object").get("name").getAsString().equals(name)));
    }

    @Test
    public void documentsChosenFromTheFoldersAreAttachedToTheIssue() throws Exception {
        NIssueOverViewActivity overview = openIssue(signedIn("ann", "ann-pass"), CRACK_SUBJECT);
        click(overview, R.id.btn_add_attachments);
        AddDocumentItemActivity chooser = next(overview, AddDocumentItemActivity.class);
        row(chooser.findViewById(R.id.recycler_new_items), chooser.getString(R.string.from_documents)).performClick();
        FolderDocumentsListActivity picker = next(chooser, FolderDocumentsListActivity.class);
        RecyclerView list = picker.findViewById(R.id.recycler_document);
        waitFor(() -> row(list, "Drawings") != null);
        // Tapping a folder row opens that folder in the same list, so its documents, such as Site
        // photo, are then found in this RecyclerView.
        row(list, "Drawings").performClick();
        row(list, "Site photo").findViewById(R.id.checkbox_select).performClick();
        // Closing the picker is what hands the ticked document back to the chooser.
        click(picker, R.id.btn_toolbar_close);
        returnTo(chooser, picker);
        returnTo(overview, chooser);

        waitFor(() -> text(overview, R.id.attachment_lebel_count).equals("Files ( 3  )"));
        assertTrue(text(overview, R.id.attachment_name).contains("Site photo"));
        // Documents attach by reference: the issue's documents relation gains the existing
        // document's uid instead of a new upload.
        assertTrue(server.list(CRACK + "/documents").stream()
                .anyMatch(d -> d.getAsJsonObject("object").get("uid").getAsString().equals("doc-photo")));
    }

    // ------------------------------------------------------------------ helpers

    /** Home's issue tab once the first tab has loaded, then the row with that subject: its overview, loaded. */
    private static NIssueOverViewActivity openIssue(HomeActivity home, String subject) {
        // The issue tab is tapped only after the first tab has rows, so the first tab's load has
        // finished before the switch.
        RecyclerView packages = home.findViewById(R.id.dramaRV);
        waitFor(() -> packages.getChildCount() > 0);
        click(home, R.id.layout_issue);
        // The issue tab reuses the dramaRV list, so it is looked up again and polled until the
        // subject's row is bound.
        RecyclerView list = home.findViewById(R.id.dramaRV);
        waitFor(() -> row(list, subject) != null);
        row(list, subject).findViewById(R.id.row_layout).performClick();
        NIssueOverViewActivity overview = next(home, NIssueOverViewActivity.class);
        // settle waits until the overview's loading dialog is no longer showing, so callers get
        // the loaded screen.
        settle();
        return overview;
    }

    /** The system's part: the finished screen's result goes back to the screen that started it. */
    private static void returnTo(Activity caller, Activity finished) {
        // Waiting on isFinishing lets screens that close after a delay or a server reply get there
        // first.
        waitFor(finished::isFinishing);
        // The starting intent identifies which pending startActivityForResult the result answers,
        // as ShadowActivity.receiveResult matches it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Runs the main looper until no progress dialog shows. */
    private static void settle() {
        // A dismissed dialog can stay in getShownDialogs, so each dialog's isShowing is tested
        // rather than whether the list is empty.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as the callback of a load it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user taps the field (the window's focus is the host's part) and types. */
    private static void type(Activity screen, int field, String text) {
        EditText e = screen.findViewById(field);
        // requestFocus must succeed, so a field that cannot take focus fails the test here.
        assertTrue(e.requestFocus());
        // No real window hands out focus, so the shadow's current focus is set by hand. Code
        // reading getCurrentFocus then sees this field.
        shadowOf(screen).setCurrentFocus(e);
        e.setText(text);
    }

    /** The gallery row, the system's picker answered with a photo (the host's part): the editor, image loaded. */
    private static DrawOnBitmapActivity pickFromGallery(AddDocumentItemActivity chooser) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(chooser.findViewById(R.id.recycler_new_items), chooser.getString(R.string.from_device_photos)).performClick();
        // The gallery row starts ACTION_PICK for a result. The reply below carries a file uri as
        // its data.
        Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(chooser.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            whitePhoto(out);
        }
        // The reply is answered against the pick intent, with RESULT_OK and the written PNG's file
        // uri.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        DrawOnBitmapActivity draw = next(chooser, DrawOnBitmapActivity.class);
        // The editor is handed back only once its load indicator is gone, so markup and save act
        // on the loaded image.
        waitFor(() -> draw.findViewById(R.id.image_load_progress).getVisibility() == View.GONE);
        return draw;
    }

    /** Meanwhile another user (cara, on her own device) deletes the item. */
    private static void deletedElsewhere(String self) throws Exception {
        // The item path starts with a slash, so joining it directly after the base and "api" gives
        // the right separator.
        HttpURLConnection c = (HttpURLConnection) new URL(WEB_SERVER + "api" + self).openConnection();
        c.setRequestMethod("DELETE");
        // browserSignIn gives a cookie for another account, so the delete runs outside the app's
        // own session.
        c.setRequestProperty("Cookie", browserSignIn(WEB_SERVER, "cara", "cara-pass"));
        // 204 is the only accepted answer; any other status fails the test at once.
        assertEquals(204, c.getResponseCode());
        c.disconnect();
    }

    /** The host's photo: a white 640 x 480 picture. */
    private static void whitePhoto(OutputStream out) {
        // 640 x 480 in ARGB_8888, filled white, so any pixel outside a stroke reads Color.WHITE.
        Bitmap white = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // PNG is lossless and ignores the quality argument of 100.
        white.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** A finger stroke across the middle of the view. */
    private static void stroke(View v) {
        // All three events share the down time t, and their event times step by 50 ms, so the view
        // sees one continuous drag.
        long t = SystemClock.uptimeMillis();
        // The stroke runs at half the height, with x going from 20% to 50% to 80% of the width,
        // for example 216, 540 and 864 on a view 1080 wide.
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * 0.2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, v.getWidth() * 0.5f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, v.getWidth() * 0.8f, y, 0));
    }

    /** The list row showing that text, or null. */
    private static View row(RecyclerView list, String text) {
        // Idling first lets pending adapter updates bind before the children are scanned. Only
        // attached children are checked, so a row that is not laid out counts as absent.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        // Returning null instead of failing lets callers poll on a row inside waitFor.
        return null;
    }

    /** The text of the view with that id in each row. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Every row must hold a TextView with this id, or the lookup or the cast throws.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }
}
