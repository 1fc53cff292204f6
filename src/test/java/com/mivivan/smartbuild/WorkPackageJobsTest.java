/*
 * Drives one work package's screens the way a signed-in user would, from the home list into the
 * overview and the screens it opens. It then checks both the rendered text and the server's stored
 * items and request log. Each test signs in, opens an overview by clicking its list row, and acts
 * through clicks, dialogs and popup menus. The private helpers find tabs, dialogs and rows, and
 * read stored fields back by self path. Progress updates are checked three ways: the shown
 * percentage, the stored field, and how many batch and milestone requests reached the server.
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.activities.AddItemActivity;
import com.mivivan.smartbuild.activities.AssignedActivity;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.WPAddAssigneeActivity;
import com.mivivan.smartbuild.activities.WPDependenciesActivity;
import com.mivivan.smartbuild.activities.WorkPackageOverviewActivity;
import com.mivivan.smartbuild.activities.WorkStepOverviewActivity;
import com.mivivan.smartbuild.activities.WorkpackageCommentsActivity;
import com.mivivan.smartbuild.fragments.DocumentsListFragment;
import com.mivivan.smartbuild.fragments.FolderDocumentsListFragment;
import com.mivivan.smartbuild.fragments.LinksFragment;
import com.mivivan.smartbuild.fragments.ModelFragment;
import com.mivivan.smartbuild.fragments.NewWorkPackageOverViewFragment;
import com.mivivan.smartbuild.fragments.NewWorkStepOverViewFragment;
import com.mivivan.smartbuild.fragments.ResourceHierarchyFragment;
import com.mivivan.smartbuild.fragments.TaggedItemsFragment;
import com.mivivan.smartbuild.fragments.WorkStepListFragment;
import com.mivivan.smartbuild.model.WorkPackage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** A work package's overview, progress, assignees, comments, dependencies, steps, issue. */
public class WorkPackageJobsTest extends AppTestBase {
    /**
     * Self paths are made by appending item ids to this prefix. field() and server.list() use them
     * as they are, so they must equal the stored self links exactly.
     */
    private static final String WBS = "/tenant/projects/p-tower/planitems/wbs-struct/planitems/";
    private static final String FOUND = WBS + "wp-found";
    private static final String FRAME = WBS + "wp-frame";
    /**
     * count() matches this by exact string equality, so the method, path and query string must be
     * exactly as the server logs each request.
     */
    private static final String MILESTONE = "PUT /api/services/schedule/planitem/managemilestoneprogressanddates?projectUID=p-tower";

    @Test
    public void overviewShowsItsTabsSendsTheStatusAndMarksUnread() throws Exception {
        WorkPackageOverviewActivity overview = openOverview(signedIn("ann", "ann-pass"), "Foundations");
        ViewPager pager = overview.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        // The numbers in brackets come from the loaded package: two steps, two documents, one
        // hyperlink and one component. Folders and Model carry no count.
        assertEquals(List.of("Overview", "Worksteps (2)", "Documents (2)", "Folders", "Hyperlinks (1)", "Components (1)", "Model"), titles);
        // tab() only returns fragments whose view exists. The pager is therefore moved to the last
        // page before the Components and Model tabs are read.
        pager.setCurrentItem(6);
        waitFor(() -> texts(tab(overview, TaggedItemsFragment.class)).contains("PC-01"));
        assertTrue(texts(tab(overview, NewWorkPackageOverViewFragment.class))
                .containsAll(List.of("In progress", "40%", "0 Predecessors | 2 Successors", "Bob Stone", "Ann Lee")));
        assertEquals(2, ((RecyclerView) tab(overview, WorkStepListFragment.class).findViewById(R.id.dramaRV)).getAdapter().getItemCount());
        assertTrue(texts(tab(overview, DocumentsListFragment.class)).containsAll(List.of("Foundation specification", "HSE guide")));
        assertTrue(texts(tab(overview, FolderDocumentsListFragment.class)).containsAll(List.of("Drawings", "HSE")));
        assertTrue(texts(tab(overview, LinksFragment.class)).contains("Concrete standard"));
        WebView model = tab(overview, ModelFragment.class).findViewById(R.id.webView_3dModel);
        // The model page's URL holds the package's self link with "/tenant/projects/p-tower" cut
        // off the front of FOUND.
        assertEquals(WEB_SERVER + "mobile/overview?workpackageSelfLink=/planitems/wbs-struct/planitems/wp-found",
                shadowOf(model).getLastLoadedUrl());

        // Ticking on hold first asks for confirmation, and only the positive button sends the
        // status. The server then holds "wps-onhold" and the overview shows "On hold".
        tab(overview, NewWorkPackageOverViewFragment.class).findViewById(R.id.check_box_onhold).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "wps-onhold".equals(field(FOUND, "status")));
        waitFor(() -> "On hold".contentEquals(((TextView) tab(overview, NewWorkPackageOverViewFragment.class).findViewById(R.id.status_name)).getText()));

        overview.findViewById(R.id.btn_toolbar_add).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // For ann's routing the popup hides mark as read. Choosing mark as unread writes "rs-new"
        // to her routing on the server and "New" into the overview's own work package.
        assertFalse(menu.getMenu().findItem(R.id.mark_as_read).isVisible());
        // ShadowPopupMenu does not display the menu, so the item is chosen by calling the
        // registered click listener directly.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.mark_as_unread));
        waitFor(() -> "rs-new".equals(field(FOUND + "/routings/rt-found-ann", "status")));
        assertEquals("New", overview.workPackage.getRoutingStatusID());
    }

    @Test
    public void progressIsRecordedWithoutAndWithStepsAndShown() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        RecyclerView list = showAll(home);
        WorkPackageOverviewActivity overview = openOverview(home, "Steel frame");
        tab(overview, NewWorkPackageOverViewFragment.class).findViewById(R.id.btn_update_progress).performClick();
        // dialogWith picks the newest shown dialog that has a percentage field, which is the sheet
        // the update button just opened.
        Dialog sheet = dialogWith(R.id.percentage_edit);
        ((EditText) sheet.findViewById(R.id.percentage_edit)).setText("100");
        sheet.findViewById(R.id.update).performClick();
        waitFor(() -> texts(tab(overview, NewWorkPackageOverViewFragment.class)).contains("100%"));
        assertEquals("100", field(FRAME, "percentage_done"));
        // Recording 100 also moves the estimated end date on the server, both for the package and
        // for the ms-struct milestone item, to the date asserted.
        assertEquals("2024-06-20T00:00:00.000Z", field(FRAME, "estimated_end_date"));
        assertEquals("2024-06-20T00:00:00.000Z", field(WBS + "ms-struct", "estimated_end_date"));

        // Clicking swipe_view on a home list row opens the dialog that lists every step of that
        // package, unlike top_layout, which opens the overview.
        row(list, "Foundations").findViewById(R.id.swipe_view).performClick();
        Dialog all = dialogWith(R.id.wsRV);
        RecyclerView steps = all.findViewById(R.id.wsRV);
        waitFor(() -> row(steps, "Pour concrete") != null);
        ((EditText) row(steps, "Pour concrete").findViewById(R.id.quantity)).setText("60");
        all.findViewById(R.id.update).performClick();
        // The row is looked up again on each poll because the list rebinds it. A quantity of 60
        // stores 50.0 for Pour concrete, and the list then shows 52.5% for the package.
        waitFor(() -> row(list, "Foundations") != null && texts(row(list, "Foundations")).contains("52.5%"));
        // A successful update closes the step dialog.
        assertFalse(all.isShowing());
        assertEquals("50.0", field(FOUND + "/planitems/ws-found-pour", "percentage_done"));
        // The step change goes out as one batch POST. Each of the two progress routes in this
        // test, the package sheet and the step dialog, sends one milestone request, which gives 1
        // and 2.
        assertEquals(1, count(server.requests(), "POST /api/batch"));
        assertEquals(2, count(server.requests(), MILESTONE));
    }

    @Test
    public void assigneesAreListedAndAddedInOneBatch() throws Exception {
        WorkPackageOverviewActivity overview = openOverview(signedIn("ann", "ann-pass"), "Foundations");
        tab(overview, NewWorkPackageOverViewFragment.class).findViewById(R.id.layout_assignee).performClick();
        AssignedActivity assigned = next(overview, AssignedActivity.class);
        RecyclerView assignees = assigned.findViewById(R.id.recycler_assignee_list);
        // Foundations starts with one assignee, Bob Stone, who is then left out of the list of
        // users that can be added.
        assertEquals(1, assignees.getAdapter().getItemCount());
        assertNotNull(row(assignees, "Bob Stone"));

        assigned.findViewById(R.id.floating_action_button).performClick();
        WPAddAssigneeActivity add = next(assigned, WPAddAssigneeActivity.class);
        RecyclerView users = add.findViewById(R.id.recycler_assignee_list);
        assertNull(row(users, "Bob Stone"));
        row(users, "Ann Lee").performClick();
        row(users, "Cara Diaz").performClick();
        // Both picks are sent together. One batch POST follows, after which the server holds three
        // routings for the package, each flagged isAssignee.
        add.findViewById(R.id.add).performClick();
        waitFor(add::isFinishing);
        returnResult(add, assigned);
        waitFor(() -> assignees.getAdapter().getItemCount() == 3);
        assertNotNull(row(assignees, "Cara Diaz"));
        assertEquals(1, count(server.requests(), "POST /api/batch"));
        List<JsonObject> routings = server.list(FOUND + "/routings");
        assertEquals(3, routings.size());
        for (JsonObject r : routings) assertTrue(r.getAsJsonObject("object").get("isAssignee").getAsBoolean());

        assigned.onBackPressed();
        returnResult(assigned, overview);
        // The count is padded to two digits, so three assignees read "03". The overview only shows
        // it after the assignee screen's result has been delivered.
        assertTrue(texts(tab(overview, NewWorkPackageOverViewFragment.class)).contains("Assignees ( 03 )"));
    }

    @Test
    public void commentsAreListedAndOneIsPosted() throws Exception {
        WorkPackageOverviewActivity overview = openOverview(signedIn("ann", "ann-pass"), "Foundations");
        tab(overview, NewWorkPackageOverViewFragment.class).findViewById(R.id.layout_comments).performClick();
        WorkpackageCommentsActivity comments = next(overview, WorkpackageCommentsActivity.class);
        RecyclerView list = comments.findViewById(R.id.recycler_comments);
        // The adapter is only set once the comments have loaded, so the wait checks it for null
        // before counting the one seeded comment.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Formwork inspected and released."));

        ((EditText) comments.findViewById(R.id.et_comment)).setText("Pile caps poured.");
        comments.findViewById(R.id.send_message).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNotNull(row(list, "Pile caps poured."));
        List<JsonObject> stored = server.list(FOUND + "/comments");
        assertEquals(2, stored.size());
        // The new comment is second in the stored list. Its created_by is the id of the signed-in
        // user, u-ann for ann.
        assertEquals("Pile caps poured.", stored.get(1).getAsJsonObject("object").get("body").getAsString());
        assertEquals("u-ann", stored.get(1).getAsJsonObject("object").get("created_by").getAsString());

        comments.onBackPressed();
        returnResult(comments, overview);
        assertTrue(texts(tab(overview, NewWorkPackageOverViewFragment.class)).contains("Comments ( 02 )"));
    }

    @Test
    public void dependenciesShowPredecessorsAndSuccessors() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        showAll(home);
        WorkPackageOverviewActivity overview = openOverview(home, "Steel frame");
        tab(overview, NewWorkPackageOverViewFragment.class).findViewById(R.id.layout_dependency).performClick();
        WPDependenciesActivity dependencies = next(overview, WPDependenciesActivity.class);
        RecyclerView list = dependencies.findViewById(R.id.recycler_dependency);
        // The screen opens on predecessors, and Steel frame has exactly one, Foundations.
        // btn_successor then switches the same RecyclerView to the two successors.
        waitFor(() -> list.getAdapter() != null && row(list, "Foundations") != null);
        assertEquals(1, list.getAdapter().getItemCount());

        dependencies.findViewById(R.id.btn_successor).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertNotNull(row(list, "Structure complete"));
        assertNotNull(row(list, "Electrical rough-in"));
    }

    @Test
    public void stepOverviewRecordsProgressAndShowsLinksDocumentsAndResources() throws Exception {
        WorkPackageOverviewActivity overview = openOverview(signedIn("ann", "ann-pass"), "Foundations");
        RecyclerView steps = tab(overview, WorkStepListFragment.class).findViewById(R.id.dramaRV);
        waitFor(() -> row(steps, "Pour concrete") != null);
        row(steps, "Pour concrete").findViewById(R.id.top_layout).performClick();
        WorkStepOverviewActivity step = next(overview, WorkStepOverviewActivity.class);
        ViewPager pager = step.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        // Page 3 is the resources tab. Its title carries the resource count, two here, with no
        // space before the bracket.
        assertEquals("Resources( 2 )", pager.getAdapter().getPageTitle(3).toString());
        waitFor(() -> texts(tab(step, LinksFragment.class)).contains("Pour checklist")
                && texts(tab(step, DocumentsListFragment.class)).contains("Foundation specification"));
        ExpandableListView resources = tab(step, ResourceHierarchyFragment.class).findViewById(R.id.expandableListView);
        waitFor(() -> resources.getExpandableListAdapter() != null);
        // Groups start collapsed. Expanding both and running laidOut creates the child rows, so
        // texts() can read the resource names under the group headers.
        resources.expandGroup(0);
        resources.expandGroup(1);
        List<String> shown = texts(laidOut(resources));
        assertTrue(shown.containsAll(List.of("Labour", "Concrete crew", "Material", "Concrete C30/37")));

        tab(step, NewWorkStepOverViewFragment.class).findViewById(R.id.btn_update_progress).performClick();
        Dialog sheet = dialogWith(R.id.quantity);
        ((EditText) sheet.findViewById(R.id.quantity)).setText("90");
        sheet.findViewById(R.id.update).performClick();
        // 65% is the mean of the package's two steps once Pour concrete stands at 75 %. The
        // earlier test showed 52.5% with that step at 50, so every 25 points on one step moves the
        // package by 12.5.
        waitFor(() -> texts(tab(overview, NewWorkPackageOverViewFragment.class)).contains("65%"));
        assertTrue(texts(tab(step, NewWorkStepOverViewFragment.class)).contains("75 %"));
        // The step stores the entered quantity itself, here 90.0; the percentage shown is derived
        // from it.
        assertEquals("90.0", field(FOUND + "/planitems/ws-found-pour", "installed_quantity"));
        assertEquals(1, count(server.requests(), MILESTONE));
    }

    @Test
    public void createIssueOpensTheIssueScreenWithTheWorkPackage() throws Exception {
        WorkPackageOverviewActivity overview = openOverview(signedIn("ann", "ann-pass"), "Foundations");
        overview.findViewById(R.id.btn_toolbar_add).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_create_issue));
        AddItemActivity add = next(overview, AddItemActivity.class);
        WorkPackage wp = (WorkPackage) add.getIntent().getSerializableExtra("workPackage");
        // The serialized self link holds literal quote characters, so they are removed before it
        // is compared with FOUND.
        assertEquals(FOUND, wp.getSelf().replace("\"", ""));
        RecyclerView kinds = add.findViewById(R.id.recycler_new_items);
        // The list of item kinds to create is filled once it has loaded, and two kinds must be
        // offered.
        waitFor(() -> kinds.getAdapter() != null && kinds.getAdapter().getItemCount() == 2);
    }

    /**
     * The rules progress rests on: the steps tab derives the package's percentage from its steps
     * (mean), a lone "." is passed over, a refused input sends nothing, and every progress route
     * with dependencies (also predecessors only) runs the milestone update.
     */
    @Test
    public void progressRules() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        showAll(home);
        WorkPackageOverviewActivity found = openOverview(home, "Foundations");
        RecyclerView steps = tab(found, WorkStepListFragment.class).findViewById(R.id.dramaRV);
        waitFor(() -> row(steps, "Pour concrete") != null);
        // Foundations starts at 40% in the overview's own work package, before any step is
        // changed.
        assertEquals(40f, found.workPackage.getPercentageDone(), 0f);
        row(steps, "Pour concrete").findViewById(R.id.swipe_view).performClick();
        Dialog sheet = dialogWith(R.id.quantity);
        ((EditText) sheet.findViewById(R.id.percentage_edit)).setText(".");
        ((EditText) sheet.findViewById(R.id.quantity)).setText(".");
        ((EditText) sheet.findViewById(R.id.quantity)).setText("60");
        sheet.findViewById(R.id.update).performClick();
        waitFor(() -> count(server.requests(), MILESTONE) == 1 && !sheet.isShowing());

        WorkPackageOverviewActivity elec = openOverview(home, "Electrical rough-in");
        tab(elec, NewWorkPackageOverViewFragment.class).findViewById(R.id.btn_update_progress).performClick();
        Dialog all = dialogWith(R.id.wsRV);
        RecyclerView rows = all.findViewById(R.id.wsRV);
        waitFor(() -> row(rows, "Conduits") != null);
        EditText percent = row(rows, "Conduits").findViewById(R.id.percentage_edit);
        // 150 is over 100 and is refused: tapping update sends no batch, and the dialog stays open
        // for the corrected value of 50.
        percent.setText("150");
        all.findViewById(R.id.update).performClick();
        assertEquals(0, count(server.requests(), "POST /api/batch"));
        percent.setText("50");
        all.findViewById(R.id.update).performClick();
        // Two milestone requests in all, one from the Foundations step above and one from this
        // update.
        waitFor(() -> count(server.requests(), MILESTONE) == 2 && !all.isShowing());
        // The electrical package sits under the wbs-mep structure, so that segment is swapped into
        // the WBS prefix to reach its step.
        assertEquals("50", field(WBS.replace("wbs-struct", "wbs-mep") + "wp-elec/planitems/ws-elec-conduit", "percentage_done"));
        waitFor(() -> texts(tab(elec, NewWorkPackageOverViewFragment.class)).contains("50%"));
    }

    // ------------------------------------------------------------------ as a user moves

    /** Picks "All" in the list's toolbar options; returns the list. */
    private static RecyclerView showAll(HomeActivity home) {
        // Waits for the first list to load before touching the options, so the click lands on the
        // loaded option list.
        RecyclerView list = home.findViewById(R.id.dramaRV);
        waitFor(() -> row(list, "Foundations") != null);
        ListView options = home.findViewById(R.id.wp_option_list);
        // Clicks the second entry (position 1, id 1). The wait after it needs Steel frame as a
        // sign that the wider list has loaded.
        options.performItemClick(options.getChildAt(1), 1, 1);
        waitFor(() -> row(list, "Steel frame") != null);
        return list;
    }

    /** Clicks the list row of that work package and returns the overview it opens. */
    private static WorkPackageOverviewActivity openOverview(HomeActivity home, String name) {
        RecyclerView list = home.findViewById(R.id.dramaRV);
        waitFor(() -> row(list, name) != null);
        // Clicking top_layout opens the overview, whereas swipe_view on the same row opens the
        // step progress dialog.
        row(list, name).findViewById(R.id.top_layout).performClick();
        return next(home, WorkPackageOverviewActivity.class);
    }

    /** The system's part when a screen finishes: its result goes to the screen that started it. */
    private static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // receiveResult matches the child's starting intent to the request code recorded when the
        // parent started it. It then delivers onActivityResult with the child's result code and
        // data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
    }

    // ------------------------------------------------------------------ what the user sees

    private static View tab(FragmentActivity screen, Class<? extends Fragment> type) {
        // Only fragments with a created view count, and the first match wins when several
        // fragments share a type. When no fragment matches, an AssertionError is thrown.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return f.getView();
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The last shown dialog that holds that view. */
    private static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search runs newest first, so a dialog opened later wins over an earlier one holding
        // the same view id.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).findViewById(viewId) != null) return shown.get(i);
        throw new AssertionError("no dialog with that view");
    }

    /** The row of a list that shows that text, scrolled into view; null if none. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first makes the RecyclerView bind a holder for position i, and laidOut
            // runs the layout pass that attaches it. Without that,
            // findViewHolderForAdapterPosition could return null. A row only matches when one of
            // its TextViews holds the whole text, not a part of it.
            list.scrollToPosition(i);
            RecyclerView.ViewHolder h = laidOut(list).findViewHolderForAdapterPosition(i);
            if (h != null && texts(h.itemView).contains(text)) return h.itemView;
        }
        return null;
    }

    /** The view after a layout pass at its size (as the next frame would do). */
    private static <V extends View> V laidOut(V v) {
        // Measures with the view's current width and height as exact specs and lays it out at its
        // current bounds, so its size stays the same. A view that was never sized stays at zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        return v;
    }

    /** Every text shown under a view, in layout order. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view hides its whole subtree, so only text a user could read is
        // collected.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static String field(String self, String name) {
        // Reads one field of the stored item's "object" member as a string. JSON numbers come back
        // in their stored form, which is why "100" and "50.0" are compared differently.
        return server.item(self).getAsJsonObject("object").get(name).getAsString();
    }

    private static int count(List<String> requests, String request) {
        int n = 0;
        // Only exact matches are counted, so a request with a different query string is not
        // counted.
        for (String r : requests) if (r.equals(request)) n++;
        return n;
    }
}
