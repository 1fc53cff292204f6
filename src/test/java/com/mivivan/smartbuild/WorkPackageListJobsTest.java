/*
 * Exercises the home work package list signed in as ann or cara: rows, search, pull to refresh,
 * read state, the filter screens and the sort screen, plus direct calls into
 * WorkPackageListFragment's date filter and sort rules. Screens started for a result are taken
 * with open(), which records their request code. They are left with back(), which replays the
 * host's pause, onActivityResult and resume on the caller, so back() only works for screens taken
 * through open(). Rows are read with getChildAt on the laid-out RecyclerView, so every row must
 * fit on the tall screen.
 */
package com.mivivan.smartbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.mivivan.smartbuild.activities.CommonFilterViewActivity;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.NewWpDateFilterActivity;
import com.mivivan.smartbuild.activities.SelectDateFilterActivity;
import com.mivivan.smartbuild.activities.WBSFilterActivity;
import com.mivivan.smartbuild.activities.WPSortActivity;
import com.mivivan.smartbuild.activities.WorkPackageFilterActivity;
import com.mivivan.smartbuild.fragments.WorkPackageListFragment;
import com.mivivan.smartbuild.model.WorkPackage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The work package list, its filter and its sort. A tall screen, so that every row is laid out. */
@Config(qualifiers = "h1600dp")
public class WorkPackageListJobsTest extends AppTestBase {
    /**
     * Used both to change Foundations from outside the app and to read ann's routing for it back.
     */
    private static final String FOUNDATIONS = "/tenant/projects/p-tower/planitems/wbs-struct/planitems/wp-found";

    @Test
    public void listShowsThePackagesWithTheirStateAndSearchesRefreshesAndMarksRead() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        WorkPackageListFragment list = listOf(home);
        assertRows(list, "Foundations");
        View row = row(list, 0);
        // Row 0 is Foundations, the only package in ann's first list. Its issue and chat counts
        // are padded to two digits.
        assertEquals("40%", text(row, R.id.prgress_value));
        assertEquals("In progress", text(row, R.id.status));
        assertEquals("Civil", text(row, R.id.discipline));
        assertEquals("01", text(row, R.id.issue_count));
        assertEquals("01", text(row, R.id.chat_count));
        // The label offers the opposite action, so "Mark as unread" means ann's routing is
        // currently read.
        assertEquals("Mark as unread", text(row, R.id.read_unread));

        showAll(home, list);
        assertRows(list, "Electrical rough-in", "Steel frame", "Foundations");
        EditText search = list.getView().findViewById(R.id.search_view);
        // Search ignores case: "FRAME" matches Steel frame only, and clearing the text brings all
        // three rows back.
        search.setText("FRAME");
        assertRows(list, "Steel frame");
        search.setText("");
        assertRows(list, "Electrical rough-in", "Steel frame", "Foundations");

        // The stored percentage is changed through the web API as bob, so only a refresh brings
        // 55% into ann's list. In the All order, Foundations is row 2.
        putAs("bob", "bob-pass", FOUNDATIONS, "{\"percentage_done\":55}");   // from another phone
        pullToRefresh(list);
        waitFor(() -> shows(list, 2, R.id.prgress_value, "55%"));

        // read_swipe_view marks the row unread. The label flips to "Mark as read" and ann's
        // routing on the server becomes rs-new.
        row(list, 2).findViewById(R.id.read_swipe_view).performClick();
        waitFor(() -> shows(list, 2, R.id.read_unread, "Mark as read"));
        assertEquals("rs-new", server.item(FOUNDATIONS + "/routings/rt-found-ann").getAsJsonObject("object").get("status").getAsString());
    }

    @Test
    public void filterByStatusDisciplinePlannedEndAndWbsShowsOnlyWhatMatches() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        WorkPackageListFragment list = listOf(home);
        showAll(home, list);
        assertRows(list, "Electrical rough-in", "Steel frame", "Foundations");

        shadowOf(home).clickMenuItem(R.id.action_wp_filter);
        WorkPackageFilterActivity filter = open(home, WorkPackageFilterActivity.class);
        tickIn(filter, "Status", "Not started");
        tickIn(filter, "Discipline", "Civil");

        rowWith(filter, R.id.recycler_filter_list, R.id.title_filter_type, "Date").performClick();
        NewWpDateFilterActivity dates = open(filter, NewWpDateFilterActivity.class);
        dates.findViewById(R.id.cal_planned_end).performClick();
        SelectDateFilterActivity range = open(dates, SelectDateFilterActivity.class);
        pickDate(range.findViewById(R.id.cal_begin), 2024, 6, 1);
        pickDate(range.findViewById(R.id.cal_end), 2024, 6, 30);
        back(range, dates);
        // Once the range screen's result is back, the chosen range shows as begin "to" end in ISO
        // dates.
        assertEquals("2024-06-01 to 2024-06-30", ((TextView) dates.findViewById(R.id.tap_planned_end_date)).getText().toString());
        back(dates, filter);

        rowWith(filter, R.id.recycler_filter_list, R.id.title_filter_type, "WBS").performClick();
        WBSFilterActivity wbs = open(filter, WBSFilterActivity.class);
        // The returned row is not used; the call only waits for MEP to show at the top WBS level.
        rowWith(wbs, R.id.recycler_filter_common_list, R.id.title_wbs, "MEP");
        rowWith(wbs, R.id.recycler_filter_common_list, R.id.title_wbs, "Structure").performClick();
        // Clicking a WBS row, rather than its checkbox, opens its children in a new screen of the
        // same type.
        WBSFilterActivity level2 = open(wbs, WBSFilterActivity.class);
        rowWith(level2, R.id.recycler_filter_common_list, R.id.title_wbs, "Core walls");
        CharSequence path = ((TextView) level2.findViewById(R.id.hot_link_path)).getText();
        assertEquals("WBS / Structure", path.toString());
        // The breadcrumb text "WBS / Structure" carries two foreground colour spans.
        assertEquals(2, ((Spanned) path).getSpans(0, path.length(), ForegroundColorSpan.class).length);
        back(level2, wbs);
        // At the top level, ticking Structure's checkbox selects it as a WBS filter value.
        rowWith(wbs, R.id.recycler_filter_common_list, R.id.title_wbs, "Structure").findViewById(R.id.checkbox_wbs).performClick();
        back(wbs, filter);

        back(filter, home);
        assertRows(list, "Steel frame");
        View badge = shadowOf(home).getOptionsMenu().findItem(R.id.action_wp_filter).getActionView().findViewById(R.id.filter_badge);
        // Four choices were made, one each under status, discipline, date and WBS, and the badge
        // reads 4. Steel frame alone matches them all.
        assertEquals("4", ((TextView) badge).getText().toString());
    }

    @Test
    public void createdDatesFilterOnTheDeviceAndClearGoesBackToPlannedDates() throws Exception {
        HomeActivity home = signedIn("ann", "ann-pass");
        WorkPackageListFragment list = listOf(home);
        assertRows(list, "Foundations");

        shadowOf(home).clickMenuItem(R.id.action_wp_filter);
        WorkPackageFilterActivity filter = open(home, WorkPackageFilterActivity.class);
        rowWith(filter, R.id.recycler_filter_list, R.id.title_filter_type, "Date").performClick();
        NewWpDateFilterActivity dates = open(filter, NewWpDateFilterActivity.class);
        dates.findViewById(R.id.radio_new_modified).performClick();
        // With the new/modified radio the range is checked on the device. A range starting 2 March
        // leaves no package in the list, so the empty label shows.
        pickDate(dates.findViewById(R.id.cal_newly_start), 2024, 3, 2);   // the seeded packages were created on 1 March
        pickDate(dates.findViewById(R.id.cal_newly_end), 2024, 3, 31);
        back(dates, filter);
        back(filter, home);
        TextView noData = list.getView().findViewById(R.id.noData_label);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        shadowOf(home).clickMenuItem(R.id.action_wp_filter);
        filter = open(home, WorkPackageFilterActivity.class);
        // Clear resets the whole filter: the list shows Foundations again, and the date screen
        // reopens on the planned radio.
        filter.findViewById(R.id.btn_clear).performClick();
        back(filter, home);
        assertRows(list, "Foundations");

        shadowOf(home).clickMenuItem(R.id.action_wp_filter);
        filter = open(home, WorkPackageFilterActivity.class);
        rowWith(filter, R.id.recycler_filter_list, R.id.title_filter_type, "Date").performClick();
        dates = open(filter, NewWpDateFilterActivity.class);
        assertTrue(((RadioButton) dates.findViewById(R.id.radio_planned)).isChecked());
    }

    @Test
    public void sortByPlannedDateReordersTheLoadedList() throws Exception {
        HomeActivity home = signedIn("cara", "cara-pass");
        WorkPackageListFragment list = listOf(home);
        // cara's list is ordered new before modified by default.
        assertRows(list, "Electrical rough-in", "Steel frame");   // new before modified
        // The fetch count is taken before sorting, to show that the sort reorders the loaded rows
        // without fetching them again.
        int fetches = fetches();

        shadowOf(home).clickMenuItem(R.id.action_wp_sort);
        WPSortActivity sort = open(home, WPSortActivity.class);
        assertTrue(((RadioButton) sort.findViewById(R.id.radio_new_modified)).isChecked());
        sort.findViewById(R.id.radio_planned_date).performClick();
        back(sort, home);
        assertRows(list, "Steel frame", "Electrical rough-in");
        assertEquals(fetches, fetches());
    }

    @Test
    public void dateFilterRulesTellServerRangesFromDeviceRanges() {
        WorkPackageListFragment rules = new WorkPackageListFragment();
        // planned ranges go to the server, created/edited ranges are checked on the device
        assertTrue(rules.isDateFilterByApi("planned", "", "", "2024-06-01", "2024-06-30"));
        assertFalse(rules.isDateFilterByLocal("planned", "", "", "2024-06-01", "2024-06-30"));
        assertFalse(rules.isDateFilterByApi("created/edited", "", "", "2024-06-01", "2024-06-30"));
        assertTrue(rules.isDateFilterByLocal("created/edited", "2024-03-01", "2024-03-02", "", ""));
        // A created/edited range with only a start does not count, so both ends must be set for
        // the device filter to apply.
        assertFalse(rules.isDateFilterByLocal("created/edited", "2024-03-01", "", "", ""));
        // on the device the first range is for the created date (1 March), the second for the edited date (20 April)
        WorkPackage wp = wp("Pipe", "2024-05-01", "2024-05-10");
        // A one-day range from 1 March to 1 March still includes a creation at 08:00 that day, so
        // dates are compared by day.
        assertTrue(rules.isVisibleAfterFilter(wp, "2024-03-01", "2024-03-01", "", ""));
        assertTrue(rules.isVisibleAfterFilter(wp, "", "", "2024-04-01", "2024-04-30"));
        // Matching either range is enough. February misses the 1 March creation, but 20 April
        // falls in the second range, so the package stays visible.
        assertTrue(rules.isVisibleAfterFilter(wp, "2024-02-01", "2024-02-28", "2024-04-20", "2024-04-20"));
        // Hidden because both ranges miss by one day: the creation on 1 March is before 2 March,
        // and the edit on 20 April is before 21 April.
        assertFalse(rules.isVisibleAfterFilter(wp, "2024-03-02", "2024-03-31", "2024-04-21", "2024-05-31"));
    }

    @Test
    public void sortRulesOrderNamesNumbersAndDatesTheSameWhateverTheInputOrder() {
        WorkPackageListFragment rules = new WorkPackageListFragment();
        WorkPackage early = wp("Pipe", "2024-05-01", "2024-05-10"), late = wp("Pipe", "2024-05-05", "2024-05-06");
        WorkPackage two = wp("2 Pipe", "2024-01-01", "2024-01-02"), ten = wp("10 Duct", "2024-01-01", "2024-01-02");
        WorkPackage hash = wp("#7 Temp", "2024-09-01", "2024-09-02");
        // by name: symbols first, then numbers by value, then text; equal names by planned start
        assertEquals(names(hash, two, ten, early, late), names(rules.getSortedList(list(late, ten, early, hash, two), "id", "ascending")));
        // "#7 Temp" comes first as a symbol. "2 Pipe" comes before "10 Duct" by numeric value,
        // although "10" would come first as text. The two named Pipe follow by planned start, 1
        // May before 5 May. The same result for both input orders shows that the starting order
        // does not matter.
        assertEquals(names(hash, two, ten, early, late), names(rules.getSortedList(list(early, two, late, hash, ten), "id", "ascending")));
        // Descending reverses every rule, ties included, so the later Pipe comes first.
        assertEquals(names(late, early, ten, two, hash), names(rules.getSortedList(list(early, two, late, hash, ten), "id", "descending")));
        // by planned date: start, then end, then name
        WorkPackage sameStart = wp("Beams", "2024-05-01", "2024-05-03");
        // two and ten share both dates, so the name decides, and 2 comes before 10 by value. Beams
        // and early share 1 May as their start, and Beams ends sooner (3 May against 10 May).
        assertEquals(names(two, ten, sameStart, early, late), names(rules.getSortedList(list(late, early, ten, sameStart, two), "planned_date", "ascending")));
    }

    // ---------------------------------------------------------------- helpers

    private final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** The screen `from` started for a result, created as the system would. */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        // Waits until the caller has queued a start for a result, then takes it off the queue to
        // keep its request code.
        waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        int requestCode = shadowOf(from).getNextStartedActivityForResult().requestCode;
        T opened = next(from, screen);
        // The code is stored against the opened activity for back() to find. An activity not
        // opened here has no entry.
        requestCodes.put(opened, requestCode);
        return opened;
    }

    /** The user goes back from `screen`; the host hands its result to `to` and resumes it. */
    private void back(Activity screen, Activity to) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The pause, result and resume order matches how the host delivers a result: to a paused
        // activity just before it resumes, so onResume sees what onActivityResult stored. These
        // Activity methods are not public, hence the reflection.
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "performPause");
        shadowOf(to).callOnActivityResult(requestCodes.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "performResume", from(boolean.class, false), from(String.class, "back"));
    }

    /** In the filter screen: opens a section, ticks one value, goes back. */
    private void tickIn(WorkPackageFilterActivity filter, String section, String value) {
        rowWith(filter, R.id.recycler_filter_list, R.id.title_filter_type, section).performClick();
        CommonFilterViewActivity values = open(filter, CommonFilterViewActivity.class);
        // The value's checkbox in its row is clicked. back() then carries the choice to the
        // filter, whose section row must read "1 selected".
        rowWith(values, R.id.recycler_filter_common_list, R.id.title_assignee, value).findViewById(R.id.checkbox_issue_assigned).performClick();
        back(values, filter);
        assertEquals("1 selected", text(rowWith(filter, R.id.recycler_filter_list, R.id.title_filter_type, section), R.id.count_applied));
    }

    /** The row of a screen's list whose title reads `title` (waits for it to be shown). */
    private static View rowWith(Activity screen, int listId, int titleId, String title) {
        RecyclerView rows = screen.findViewById(listId);
        View[] hit = new View[1];
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++)
                if (title.equals(text(rows.getChildAt(i), titleId))) hit[0] = rows.getChildAt(i);
            return hit[0] != null;
        });
        return hit[0];
    }

    /** Taps a calendar icon and picks a day (month 1-12) in the date dialog it opens. */
    private static void pickDate(View calendar, int year, int month, int day) {
        calendar.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so June (6) becomes 5.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper until it is empty, so the date listener's updates are applied
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WorkPackageListFragment listOf(HomeActivity home) {
        return (WorkPackageListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static View row(WorkPackageListFragment list, int i) {
        // getChildAt indexes the laid-out children, so index i is the i-th row only while every
        // row is laid out.
        return ((RecyclerView) list.getView().findViewById(R.id.dramaRV)).getChildAt(i);
    }

    private static boolean shows(WorkPackageListFragment list, int row, int id, String text) {
        // Returns false while the row is not there yet, so waitFor keeps polling instead of
        // failing.
        return row(list, row) != null && text.equals(text(row(list, row), id));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows exactly these rows, in this order. */
    private static void assertRows(WorkPackageListFragment list, String... names) {
        RecyclerView rv = list.getView().findViewById(R.id.dramaRV);
        List<String> want = Arrays.asList(names), shown = new ArrayList<>();
        try {
            waitFor(() -> {
                // shown is refilled on each pass, so after a timeout it holds the last rows seen,
                // and assertEquals reports them against want.
                shown.clear();
                for (int i = 0; i < rv.getChildCount(); i++) shown.add(text(rv.getChildAt(i), R.id.wp_id));
                return want.equals(shown);
            });
        } catch (AssertionError timedOut) {
            assertEquals(want, shown);
        }
    }

    /** Once ann's first list has loaded, the toolbar title opens the option list; its second entry is "All". */
    private static void showAll(HomeActivity home, WorkPackageListFragment list) {
        assertRows(list, "Foundations");
        ((View) home.findViewById(R.id.wp_toolbar_title).getParent()).performClick();
        ListView options = list.getView().findViewById(R.id.wp_option_list);
        assertEquals("All", options.getItemAtPosition(1));
        options.performItemClick(options.getChildAt(1), 1, 1);
    }

    /** A finger dragging the list down from its top. */
    private static void pullToRefresh(WorkPackageListFragment list) {
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // A press near the top, a short move, then a long drag down to y 400 and a release.
        // isRefreshing must be true after the release.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, 40, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 400, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner then animates into place, and the end of that animation starts the refresh.
        // The host's drawing ends view animations; Robolectric draws no frames, so it is ended here.
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getAnimation() != null) ReflectionHelpers.callInstanceMethod(swipe.getChildAt(i), "onAnimationEnd");
        // Runs the refresh work now queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another user changes an item through the API (not through this app). */
    private static void putAs(String user, String password, String selfPath, String json) throws Exception {
        // Signs in against the web server as a browser would, and sends the returned cookie with
        // the PUT.
        String cookie = browserSignIn(WEB_SERVER, user, password);
        HttpURLConnection c = (HttpURLConnection) new URL(WEB_SERVER + "api" + selfPath).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the app refreshes.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private static int fetches() {
        int n = 0;
        // Counted by prefix, since whatever follows the treelist path may vary between requests.
        for (String r : server.requests()) if (r.startsWith("GET /api/tenant/projects/p-tower/planitems/treelist")) n++;
        return n;
    }

    private static WorkPackage wp(String name, String plannedStart, String plannedEnd) {
        // Gson's lenient parsing accepts the unquoted keys and single quotes. Every package built
        // here has the same created and edited times and differs only in name and planned dates.
        return new Gson().fromJson("{name:'" + name + "',planned_start_date:'" + plannedStart + "T00:00:00.000Z',planned_end_date:'" + plannedEnd
                + "T00:00:00.000Z',created_date:'2024-03-01T08:00:00.000Z',edited_date:'2024-04-20T08:00:00.000Z'}", WorkPackage.class);
    }

    private static ArrayList<WorkPackage> list(WorkPackage... w) {
        return new ArrayList<>(Arrays.asList(w));
    }

    private static List<String> names(WorkPackage... w) {
        return names(list(w));
    }

    private static List<String> names(List<WorkPackage> l) {
        List<String> out = new ArrayList<>();
        // The first ten characters of the planned start are its day, so packages with equal names
        // stay distinguishable in assertion messages.
        for (WorkPackage w : l) out.add(w.getName() + "@" + w.getPlannedStartDate().substring(0, 10));
        return out;
    }
}
