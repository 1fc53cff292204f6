/*
 * Tests the home screen's issue list, its filter screens, the issue-creation form with all its
 * pickers, the issue overview and a work package's issue list, checking what the screens show and
 * what reaches the server. Every screen is built by screen(), which passes the starting intent
 * through a Parcel and creates a fresh activity from the copy, so a screen only gets extras that
 * survive marshalling. open() also pauses the caller and records it in the static paused set.
 * returned() and back() deliver a finished screen's result and resume the caller only if it was
 * recorded there. The issue screens cache meta and users in static fields, so a @Before hook
 * clears them before every test, and rows are looked up only after layout() gives a list a fixed
 * size.
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.activities.AddDocumentItemActivity;
import com.mivivan.smartbuild.activities.AddIssueHyperlinkActivity;
import com.mivivan.smartbuild.activities.AddIssueOwnerActivity;
import com.mivivan.smartbuild.activities.AddItemActivity;
import com.mivivan.smartbuild.activities.FolderDocumentsListActivity;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.HyperLinkListActivity;
import com.mivivan.smartbuild.activities.IssueAttachmentActivity;
import com.mivivan.smartbuild.activities.IssueCategoryFilter;
import com.mivivan.smartbuild.activities.IssueDueDateActivity;
import com.mivivan.smartbuild.activities.IssueFilterActivity;
import com.mivivan.smartbuild.activities.IssuesListActivity;
import com.mivivan.smartbuild.activities.WorkPackageOverviewActivity;
import com.mivivan.smartbuild.activities.NCreateIssueActivity;
import com.mivivan.smartbuild.activities.NIssueAssignedActivity;
import com.mivivan.smartbuild.activities.NIssueAssigneeActivity;
import com.mivivan.smartbuild.activities.NIssueOverViewActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.fragments.IssuesListFragment;
import com.mivivan.smartbuild.rest.ApiClient;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The issue list, its filter, creating an issue and the issue overview. */
public class IssueJobsTest extends AppTestBase {

    /** Screens paused under another one (see open), resumed when it closes. */
    private static final Set<Activity> paused = new HashSet<>();

    /** The issue screens keep their loaded meta and users in statics: as at a cold start. */
    @Before
    public void coldIssueScreens() {
        // paused is static and outlives a test, so it is emptied before each one.
        paused.clear();
        // Each static cache listed is nulled so the screens fetch meta and users from the server
        // again, and searchQuery is reset to an empty string rather than null.
        IssuesListFragment.issuesMeta = null;
        IssuesListFragment.usersList = null;
        IssuesListFragment.propertySetId = null;
        IssuesListFragment.searchQuery = "";
        IssuesListActivity.issuesMeta = null;
        IssuesListActivity.usersList = null;
        IssuesListActivity.propertySetId = null;
        AddItemActivity.issuesMeta = null;
        AddItemActivity.usersList = null;
        NIssueOverViewActivity.usersList = null;
    }

    @Test
    public void issueTabListsIssuesAndDraftsSearchesAndRefreshes() throws Exception {
        HomeActivity home = issuesTab();
        RecyclerView list = home.findViewById(R.id.dramaRV);
        // The first load lists three issues in exactly this order.
        waitFor(() -> rows(list, R.id.title_issue).size() == 3);
        assertEquals(List.of("ISS-0001", "RFI-0002", "ISS-0003"), rows(list, R.id.title_issue));
        // By now the tab has fetched project users, and each such request must name the project's
        // uid.
        assertUsersFilterBalanced();

        home.findViewById(R.id.btn_draft).performClick();
        // The drafts button switches the same list to drafts, whose numbers show in title_draft
        // rather than title_issue.
        waitFor(() -> rows(list, R.id.title_draft).equals(List.of("ISS-0004")));

        home.findViewById(R.id.btn_issues).performClick();
        waitFor(() -> rows(list, R.id.title_issue).size() == 3);
        ((EditText) home.findViewById(R.id.search_view)).setText("rfi");
        assertEquals(List.of("RFI-0002"), rows(list, R.id.title_issue));

        ((EditText) home.findViewById(R.id.search_view)).setText("");
        // Another user creates an issue directly on the server, so the app learns of it only
        // through the refresh below.
        postAs("cara", "cara-pass", "/api/tenant/projects/p-tower/issues",
                "{\"subject\":\"Loose handrail\",\"type\":\"General\",\"classification\":\"ic-general\",\"status\":\"is-open\"}");
        pull(home.findViewById(R.id.swipeRefreshLayout));
        // After the refresh there are four rows, and the new issue is numbered ISS-0005, next
        // after the four seeded ones.
        waitFor(() -> rows(list, R.id.title_issue).size() == 4);
        assertTrue(rows(list, R.id.title_issue).contains("ISS-0005"));

        // The option control is the parent of the issue_option label. Its second child is the
        // arrow whose rotation is checked at the end.
        ViewGroup option = (ViewGroup) home.findViewById(R.id.issue_option).getParent();
        option.performClick();
        ListView options = home.findViewById(R.id.wp_option_list);
        // The third option, at position and id 2, is Assigned to Me.
        options.performItemClick(options.getChildAt(2), 2, 2);
        waitFor(() -> rows(list, R.id.title_issue).equals(List.of("RFI-0002")));
        assertEquals("Assigned to Me", ((TextView) home.findViewById(R.id.issue_option)).getText().toString());
        // After the choice, the arrow child's rotation reads exactly 180 degrees.
        assertEquals(180f, option.getChildAt(1).getRotation(), 0f);
    }

    @Test
    public void filterByCategoryAndDueDateShowsOnlyMatchingIssues() throws Exception {
        HomeActivity home = issuesTab();
        RecyclerView list = home.findViewById(R.id.dramaRV);
        waitFor(() -> rows(list, R.id.title_issue).size() == 3);

        shadowOf(home).clickMenuItem(R.id.action_issue_filter);
        IssueFilterActivity filter = open(home, IssueFilterActivity.class);
        row(filter.findViewById(R.id.recycler_filter_list), "Category").performClick();
        IssueCategoryFilter categories = screen(filter, IssueCategoryFilter.class);
        // Ticking General's checkbox selects that one category.
        row(categories.findViewById(R.id.recycler_filter_common_list), "General").findViewById(R.id.checkbox_category).performClick();
        back(categories, filter);
        row(filter.findViewById(R.id.recycler_filter_list), "Date").performClick();
        IssueDueDateActivity date = screen(filter, IssueDueDateActivity.class);
        date.findViewById(R.id.tap_due_date).performClick();
        Calendar endOfApril = Calendar.getInstance();
        endOfApril.set(2024, Calendar.APRIL, 30);
        pickDate(endOfApril);
        // The label leaves its placeholder text once a date has been set.
        waitFor(() -> !((TextView) date.findViewById(R.id.tap_due_date)).getText().toString().equals("Tap to select"));
        back(date, filter);
        // The four filter types keep this order. count_applied is empty for untouched types and
        // reads "1 selected" for each type in use.
        assertEquals(List.of("Status", "Priority", "Category", "Date"), rows(filter.findViewById(R.id.recycler_filter_list), R.id.title_filter_type));
        assertEquals(List.of("", "", "1 selected", "1 selected"), rows(filter.findViewById(R.id.recycler_filter_list), R.id.count_applied));
        back(filter, home);

        // Going back to home applies the filters, and only ISS-0003 matches both the category and
        // the date.
        waitFor(() -> rows(list, R.id.title_issue).equals(List.of("ISS-0003")));
        // With one category and one date chosen, the badge reads 2.
        assertEquals("2", ((TextView) home.findViewById(R.id.filter_badge)).getText().toString());
    }

    @Test
    public void createIssueSendsOneBatchWithEverythingPicked() throws Exception {
        HomeActivity home = issuesTab();
        RecyclerView list = home.findViewById(R.id.dramaRV);
        waitFor(() -> rows(list, R.id.title_issue).size() == 3);
        shadowOf(home).clickMenuItem(R.id.action_add_issue);
        AddItemActivity types = open(home, AddItemActivity.class);
        row(types.findViewById(R.id.recycler_new_items), "General").performClick();
        // Picking the General type opens the form, and the issue is later stored with
        // classification ic-general.
        NCreateIssueActivity create = screen(types, NCreateIssueActivity.class);

        ((EditText) create.findViewById(R.id.subject)).setText("Loose handrail");
        choose(create.findViewById(R.id.type), "Quality");
        choose(create.findViewById(R.id.sub_type), "Snag");
        choose(create.findViewById(R.id.discipline), "Electrical");
        Calendar due = daysAhead(10);
        create.findViewById(R.id.dueDate).performClick();
        pickDate(due);
        // %tF formats the calendar as ISO year-month-day. That is what the field shows, and the
        // server receives it with T00:00:00.000Z appended.
        String dueText = String.format("%tF", due);
        assertEquals(dueText, ((EditText) create.findViewById(R.id.dueDate)).getText().toString());

        create.findViewById(R.id.issueOwner).performClick();
        AddIssueOwnerActivity owner = screen(create, AddIssueOwnerActivity.class);
        RecyclerView owners = owner.findViewById(R.id.recycler_assignee_list);
        waitFor(() -> rows(owners, R.id.name).contains("Bob Stone"));
        // The owner list marks a choice on status_holder, and action_done closes it with the
        // chosen user as its result.
        row(owners, "Bob Stone").findViewById(R.id.status_holder).performClick();
        owner.findViewById(R.id.action_done).performClick();
        // returned delivers the owner screen's result, after marshalling, to the form.
        returned(owner, create);
        assertEquals("Bob Stone", ((EditText) create.findViewById(R.id.issueOwner)).getText().toString());

        create.findViewById(R.id.btn_assign).performClick();
        NIssueAssignedActivity assigned = screen(create, NIssueAssignedActivity.class);
        assigned.findViewById(R.id.floating_action_button).performClick();
        NIssueAssigneeActivity assignee = screen(assigned, NIssueAssigneeActivity.class);
        row(assignee.findViewById(R.id.recycler_assignee_list), "Cara Diaz").findViewById(R.id.check_option).performClick();
        assignee.findViewById(R.id.add).performClick();
        returned(assignee, assigned);
        // Back from the assignee list hands the ticked assignee to the form.
        back(assigned, create);

        create.findViewById(R.id.btn_add_workpackages).performClick();
        IssueAttachmentActivity wps = screen(create, IssueAttachmentActivity.class);
        RecyclerView wpList = wps.findViewById(R.id.recycler_components);
        waitFor(() -> wpList.getAdapter().getItemCount() > 0);
        ((EditText) wps.findViewById(R.id.search_view)).setText("pile");
        assertEquals(List.of("Foundations"), rows(wpList, R.id.wp_id));
        // A work-package row is selected by tapping its top_layout.
        row(wpList, "Foundations").findViewById(R.id.top_layout).performClick();
        back(wps, create);
        create.findViewById(R.id.btn_add_components).performClick();
        IssueAttachmentActivity components = screen(create, IssueAttachmentActivity.class);
        RecyclerView componentList = components.findViewById(R.id.recycler_components);
        waitFor(() -> componentList.getAdapter().getItemCount() > 0);
        row(componentList, "PC-01").performClick();
        back(components, create);

        create.findViewById(R.id.btn_add_files).performClick();
        AddDocumentItemActivity files = screen(create, AddDocumentItemActivity.class);
        row(files.findViewById(R.id.recycler_new_items), "From documents").performClick();
        FolderDocumentsListActivity folders = screen(files, FolderDocumentsListActivity.class);
        RecyclerView folderList = folders.findViewById(R.id.recycler_document);
        waitFor(() -> folderList.getAdapter() != null && folderList.getAdapter().getItemCount() > 0);
        row(folderList, "Drawings").performClick();
        row(folderList, "Site photo").findViewById(R.id.checkbox_select).performClick();
        // Each picker hands its result back in turn: the folder picker to the file chooser, then
        // the chooser to the form.
        back(folders, files);
        returned(files, create);

        create.findViewById(R.id.btn_add_hyperlink).performClick();
        HyperLinkListActivity links = screen(create, HyperLinkListActivity.class);
        links.findViewById(R.id.floating_action_button).performClick();
        AddIssueHyperlinkActivity link = screen(links, AddIssueHyperlinkActivity.class);
        ((EditText) link.findViewById(R.id.subject)).setText("Handrail detail");
        ((EditText) link.findViewById(R.id.url)).setText("https://docs.example/handrails");
        link.findViewById(R.id.submit).performClick();
        // The link form's result goes to the link list, and back then carries the list to the
        // form.
        returned(link, links);
        back(links, create);

        // Each button label carries the count for its picker, one item each.
        assertEquals(List.of("Assignees (1)", "Work Packages (1)", "Components (1)", "Files (1)", "Hyperlinks (1)"),
                List.of(text(create, R.id.btn_assign), text(create, R.id.btn_add_workpackages), text(create, R.id.btn_add_components),
                        text(create, R.id.btn_add_files), text(create, R.id.btn_add_hyperlink)));
        int before = server.requests().size();
        // The count is taken just before Save, so only the requests Save causes are checked.
        create.findViewById(R.id.add).performClick();
        // The form closes after a delay, so later advances the clock half a second on each poll.
        waitFor(() -> later(create::isFinishing));
        // Everything picked goes in exactly one POST to /api/batch.
        assertEquals(1, server.requests().subList(before, server.requests().size()).stream().filter(r -> r.startsWith("POST /api/batch")).count());

        JsonObject issue = server.list("/tenant/projects/p-tower/issues").stream()
                .filter(i -> "Loose handrail".equals(i.getAsJsonObject("object").get("subject").getAsString())).findFirst().orElseThrow();
        JsonObject o = issue.getAsJsonObject("object");
        // The stored fields hold uids for the picked labels: Quality becomes gt-quality, Snag
        // st-snag, Electrical d-ele, the owner u-bob, and the due date gets midnight UTC appended.
        assertEquals(List.of("ic-general", "gt-quality", "st-snag", "d-ele", "u-bob", dueText + "T00:00:00.000Z"),
                List.of(o.get("classification").getAsString(), o.get("general_type").getAsString(), o.get("general_subtype").getAsString(),
                        o.get("discipline").getAsString(), o.get("owned_by").getAsString(), o.get("due_date").getAsString()));
        JsonObject rel = server.item(issue.getAsJsonObject("links").get("self").getAsString()).getAsJsonObject("relations");
        // The routings list the picked assignee first and the owner second, so the owner is routed
        // without being picked as an assignee.
        assertEquals(List.of("u-cara", "u-bob"), values(rel, "routings", "recipient_uid"));
        assertEquals(List.of("wp-found"), values(rel, "planitems", "uid"));
        assertEquals(List.of("tag-pc01"), values(rel, "associatedtaggeditems", "uid"));
        assertEquals(List.of("doc-photo"), values(rel, "documents", "uid"));
        assertEquals(List.of("Handrail detail"), values(rel, "hyperlinks", "name"));

        // open paused home when the type list opened. Resuming it makes the list reload and show
        // the new issue.
        resume(home);
        waitFor(() -> rows(list, R.id.title_issue).contains("ISS-0005"));
    }

    /**
     * The create form's rules: Save refuses an empty subject, a missing type and a due date before
     * the start date, sending nothing; components picked for a work package are dropped when the
     * work-package choice changes; leaving the assignees with none, or with none primary (Add
     * refuses it, back does not hand it over), keeps the owner's routing.
     */
    @Test
    public void createRefusesMissingFieldsAndDropsComponentsOfUnpickedWorkPackages() throws Exception {
        HomeActivity home = issuesTab();
        waitFor(() -> rows(home.findViewById(R.id.dramaRV), R.id.title_issue).size() == 3);
        shadowOf(home).clickMenuItem(R.id.action_add_issue);
        AddItemActivity types = open(home, AddItemActivity.class);
        row(types.findViewById(R.id.recycler_new_items), "General").performClick();
        NCreateIssueActivity create = screen(types, NCreateIssueActivity.class);
        EditText subject = create.findViewById(R.id.subject);
        EditText type = create.findViewById(R.id.type);

        // Saving with nothing filled sets only the subject error.
        create.findViewById(R.id.add).performClick();
        assertEquals("Please enter a subject", String.valueOf(subject.getError()));
        subject.setText("Blocked gully");
        create.findViewById(R.id.add).performClick();
        // With the subject filled, the type field gets its own error.
        assertEquals("Please select a value", String.valueOf(type.getError()));

        choose(type, "Safety");
        EditText dueDate = create.findViewById(R.id.dueDate);
        dueDate.performClick();
        pickDate(daysAhead(3));
        create.findViewById(R.id.start_date).performClick();
        pickDate(daysAhead(5));
        // A due date 3 days ahead and a start date 5 days ahead put the due date first. The error
        // lands on the due field as soon as the start is picked.
        assertEquals("The end date must be later than the start date", String.valueOf(dueDate.getError()));
        create.findViewById(R.id.add).performClick();
        // While the date error stands, Save sends no batch at all.
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("POST /api/batch")));
        dueDate.performClick();
        pickDate(daysAhead(6));
        // Moving the due date to 6 days ahead, one day after the start, clears the error.
        assertNull(dueDate.getError());

        pickAttachments(create, R.id.btn_add_workpackages, "Foundations");
        pickAttachments(create, R.id.btn_add_components, "PC-01");
        assertEquals("Components (1)", text(create, R.id.btn_add_components));
        // Tapping Foundations again unticks it and ticks Steel frame, so the selection becomes
        // Steel frame alone. The component picked under Foundations is dropped.
        pickAttachments(create, R.id.btn_add_workpackages, "Foundations", "Steel frame");
        assertEquals("Components (0)", text(create, R.id.btn_add_components));
        // Opening the component picker and leaving without tapping anything keeps the count at 0.
        pickAttachments(create, R.id.btn_add_components);
        assertEquals("Components (0)", text(create, R.id.btn_add_components));
        create.findViewById(R.id.btn_assign).performClick();
        NIssueAssignedActivity assigned = screen(create, NIssueAssignedActivity.class);
        assigned.findViewById(R.id.floating_action_button).performClick();
        NIssueAssigneeActivity assignee = screen(assigned, NIssueAssigneeActivity.class);
        RecyclerView users = assignee.findViewById(R.id.recycler_assignee_list);
        // Ticking one user, a second, then the first again leaves only the second ticked, and Add
        // then keeps the screen open.
        for (String user : List.of("Cara Diaz", "Bob Stone", "Cara Diaz")) row(users, user).findViewById(R.id.check_option).performClick();
        assignee.findViewById(R.id.add).performClick();
        assertFalse(assignee.isFinishing());
        back(assignee, assigned);
        // Back from this list hands over no assignee, so the form keeps its default routing.
        back(assigned, create);

        create.findViewById(R.id.add).performClick();
        waitFor(() -> later(create::isFinishing));
        JsonObject issue = server.list("/tenant/projects/p-tower/issues").stream()
                .filter(i -> "Blocked gully".equals(i.getAsJsonObject("object").get("subject").getAsString())).findFirst().orElseThrow();
        JsonObject rel = server.item(issue.getAsJsonObject("links").get("self").getAsString()).getAsJsonObject("relations");
        // Only the second work package is stored, and no component goes with it.
        assertEquals(List.of("wp-frame"), values(rel, "planitems", "uid"));
        assertEquals(List.of(), values(rel, "associatedtaggeditems", "uid"));
        // The single routing is the owner's, because no assignee reached the form.
        assertEquals(List.of("u-ann"), values(rel, "routings", "recipient_uid"));
    }

    @Test
    public void overviewShowsAnIssuesDetailsAssigneesAndLinkedItems() throws Exception {
        HomeActivity home = issuesTab();
        RecyclerView list = home.findViewById(R.id.dramaRV);
        waitFor(() -> rows(list, R.id.title_issue).size() == 3);
        row(list, "ISS-0001").findViewById(R.id.row_layout).performClick();
        NIssueOverViewActivity overview = open(home, NIssueOverViewActivity.class);
        // The assignee name arrives in a later load, so the test polls on it before reading any
        // label.
        waitFor(() -> text(overview, R.id.assignees_name).equals("Bob Stone"));

        assertEquals(List.of("ISS-0001", "Crack in pile cap PC-01", "Open", "High", "Quality", "Defect", "Civil", "Ann Lee"),
                texts(overview, R.id.toolbar_title, R.id.issue_subject, R.id.issue_status, R.id.issue_priority, R.id.issue_type,
                        R.id.issue_subtype, R.id.issue_discipline, R.id.issue_owner));
        // Attachment names are joined by " ," in the overview's label.
        assertEquals(List.of("Assignees ( 1 )", "Foundations", "PC-01", "Foundation specification ,crack.png", "Crack width guide", "Comments ( 2 )"),
                texts(overview, R.id.assignee_lebel_count, R.id.workpackages_name, R.id.model_component_name, R.id.attachment_name,
                        R.id.hyperlink_name, R.id.comments_lebel_count));
        assertUsersFilterBalanced();

        TextView description = overview.findViewById(R.id.issue_description);
        TextView more = overview.findViewById(R.id.show_more);
        assertTrue(more.isShown());
        // Collapsed, the description shows 2 lines, and show_more is visible.
        assertEquals(2, description.getLineCount());
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Show less", more.getText().toString());
        // After Show more, the full description takes more than 2 lines and the button offers Show
        // less.
        assertTrue(description.getLineCount() > 2);
    }

    /** The IssuesListActivity, opened from a work package overview's issue count. */
    @Test
    public void workPackageIssuesShowAgainAfterAFailedLoad() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        RecyclerView wps = home.findViewById(R.id.dramaRV);
        waitFor(() -> wps.getChildCount() > 0);
        // The first work package row opens its overview.
        wps.getChildAt(0).findViewById(R.id.top_layout).performClick();
        WorkPackageOverviewActivity overview = screen(home, WorkPackageOverviewActivity.class);
        // layout_issue_count exists only once the work package has loaded, so it is polled until
        // it is non-null.
        waitFor(() -> overview.findViewById(R.id.layout_issue_count) != null);
        overview.findViewById(R.id.layout_issue_count).performClick();
        IssuesListActivity issues = screen(overview, IssuesListActivity.class);
        waitFor(() -> rows(issues.findViewById(R.id.dramaRV), R.id.title_issue).equals(List.of("ISS-0001")));
        issues.findViewById(R.id.btn_toolbar_close).performClick();

        // With the network down, the new list screen's load fails and shows noData_label.
        network(false);
        overview.findViewById(R.id.layout_issue_count).performClick();
        IssuesListActivity again = screen(overview, IssuesListActivity.class);
        waitFor(() -> again.findViewById(R.id.noData_label).isShown());
        network(true);
        // With the network restored, the refresh gesture reloads the list, and the no-data label
        // is hidden again.
        pull(again.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> rows(again.findViewById(R.id.dramaRV), R.id.title_issue).equals(List.of("ISS-0001")));
        assertFalse(again.findViewById(R.id.noData_label).isShown());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * The screen `from` started last, created as the system does: the intent crosses to another
     * process and back, so the new screen gets copies of its extras.
     */
    private static <T extends Activity> T screen(Activity from, Class<T> type) {
        // peek waits for the start without taking it. getNextStartedActivity then removes it, so
        // the following call sees the next start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume on a fresh activity built from the copied intent.
        return Robolectric.buildActivity(type, marshalled(intent)).setup().get();
    }

    private static Intent marshalled(Intent intent) {
        // null passes through, for screens that finished without a result intent.
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            // Writing the intent to a Parcel and reading it back copies every extra as a
            // cross-process start would, so an extra that cannot be parcelled fails here.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The class loader is set so the app's Parcelable extras resolve when the screen reads
            // them.
            copy.setExtrasClassLoader(IssueJobsTest.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** A screen opened over `from`: as the system does, `from` is paused until the screen closes. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        T opened = screen(from, screen);
        // performPause is reached by reflection because the caller stays alive under the new
        // screen. Recording it in paused lets resume bring it back later.
        ReflectionHelpers.callInstanceMethod(Activity.class, from, "performPause");
        paused.add(from);
        return opened;
    }

    /** The user presses back on `screen`. */
    private static void back(Activity screen, Activity to) {
        // onBackPressed finishes the screen in the usual way, and returned then delivers whatever
        // result it set.
        screen.onBackPressed();
        returned(screen, to);
    }

    /** `screen` has closed: its result goes to `to`, which the system resumes if it was paused. */
    private static void returned(Activity screen, Activity to) {
        // The screen must already be finishing, so a screen that refused to close fails here.
        assertTrue(screen.isFinishing());
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), marshalled(shadowOf(screen).getResultIntent()));
        resume(to);
    }

    private static void resume(Activity a) {
        // Only screens that open paused are resumed, and each is taken out of the set. The two
        // arguments are those that performResume takes.
        if (paused.remove(a))
            ReflectionHelpers.callInstanceMethod(Activity.class, a, "performResume",
                    ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        // Idling runs whatever the resume posted, such as a reload.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a work-package or component picker from the create form, taps the named rows and goes back. */
    private static void pickAttachments(NCreateIssueActivity create, int button, String... names) {
        create.findViewById(button).performClick();
        IssueAttachmentActivity picker = screen(create, IssueAttachmentActivity.class);
        RecyclerView items = picker.findViewById(R.id.recycler_components);
        // Taps wait until the picker's loading bar is no longer visible.
        waitFor(() -> picker.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        for (String name : names) {
            View row = row(items, name);
            View top = row.findViewById(R.id.top_layout);
            (top != null ? top : row).performClick();
        }
        back(picker, create);
    }

    /** Taps a field and, in the list it drops down, the option with that name. */
    private static void choose(View field, String name) {
        field.performClick();
        // The field shows its options in a PopupWindow, and the latest one is that list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = (ListView) popup.getContentView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Option views are built from the adapter rather than taken from the popup's children,
            // so every option is found even if the list was never laid out.
            View option = options.getAdapter().getView(i, null, options);
            if (shows(option, name)) {
                option.findViewById(R.id.mn_layout).performClick();
                return;
            }
        }
        // A missing option fails at once, with its name in the message.
        throw new AssertionError("no option " + name);
    }

    /** Sets the date picker that is showing to the day and confirms it. */
    private static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, which is what Calendar.MONTH already holds.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button confirms the date, and idling runs the listener the screen set.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The condition, after the clock has moved on half a second (for screens that close after a delay). */
    private static boolean later(BooleanSupplier cond) {
        // Each call moves the clock half a second, so a poll eventually passes a delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return cond.getAsBoolean();
    }

    private static List<String> texts(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(text(a, id));
        return out;
    }

    private static Calendar daysAhead(int days) {
        Calendar day = Calendar.getInstance();
        // Days are counted from now, so dates relative to the start date keep the same order
        // whenever the test runs.
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /** One field of each item of a relation in an envelope the stand-in gives. */
    private static List<String> values(JsonObject relations, String relation, String field) {
        List<String> out = new ArrayList<>();
        // Each element of the relation's objects array is an envelope, and the field is read from
        // its inner object.
        for (JsonElement e : relations.getAsJsonObject(relation).getAsJsonArray("objects"))
            out.add(e.getAsJsonObject().getAsJsonObject("object").get(field).getAsString());
        return out;
    }

    /** Lets running animations end and lays the list out, as the screen would be drawn. */
    private static void layout(RecyclerView list) {
        // A second of looper time lets item animations end, so rows being removed are gone before
        // the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without a size, a RecyclerView lays out no rows. The fixed 1080 x 4000 size makes the
        // rows that fit become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The laid-out row of a list that shows the given text. */
    private static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        // Unlike the polling helpers, callers here expect the row to exist, so a missing row fails
        // at once.
        throw new AssertionError("no row shows " + text);
    }

    /** The project-users calls so far asked for the project's roles by its uid, as the server reads it. */
    private static void assertUsersFilterBalanced() {
        List<String> calls = new ArrayList<>();
        // Only the project-users requests, those with an orchestrate filter, are collected.
        for (String r : server.requests()) if (r.contains("/users?orchestrate=")) calls.add(r);
        assertFalse(calls.isEmpty());
        // Each must end with the project's uid closing the nested filter, and a failure reports
        // the request itself.
        for (String r : calls) assertTrue(r, r.endsWith("project:{uid:p-tower}}}}}}"));
    }

    /** The host's part: the network drops (no server name resolves) or comes back. */
    private static void network(boolean up) {
        // The cached client is dropped so the next call builds one for the new base.
        ApiClient.nullifyClient();
        // The offline base uses the reserved .invalid domain, which never resolves, so every call
        // fails as if there were no network.
        AppConstants.server = up ? WEB_SERVER : "https://offline.invalid/";
    }

    private static HomeActivity issuesTab() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        // The first tab must have items before the issue tab is tapped.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.dramaRV)).getAdapter().getItemCount() > 0);
        home.findViewById(R.id.layout_issue).performClick();
        // The issue tab has loaded once the container holds an IssuesListFragment.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof IssuesListFragment);
        return home;
    }

    /** The texts shown in each laid-out row of a list. */
    private static List<String> rows(RecyclerView list, int textId) {
        layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            // Only text views that exist and are shown count, so rows of another layout or with a
            // hidden title are skipped.
            if (t != null && t.isShown()) out.add(t.getText().toString());
        }
        return out;
    }

    /** The user's pull-to-refresh gesture: the layout calls the listener the screen registered. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // The listener field is private to SwipeRefreshLayout and is read by reflection.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is set refreshing before onRefresh, as the gesture would leave it.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** Another user's change on the stand-in, through their own session. */
    private static void postAs(String user, String password, String path, String json) throws Exception {
        // WEB_SERVER ends with a slash, so the path's leading slash is dropped.
        HttpURLConnection c = (HttpURLConnection) new URL(WEB_SERVER + path.substring(1)).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Cookie", browserSignIn(WEB_SERVER, user, password));
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Anything but 200 fails the test, so the later refresh is sure to have the new item to
        // find.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
