/*
 * Robolectric tests of the course, modules and results screens, run against the PortalServer from
 * Steps.portal() with the courses prepared by Steps.downloadedAll. Each test starts an activity
 * and lays out its list so that rows exist. It then drives the screen with taps, menu items and
 * dialog buttons. Finally it checks what is shown, the stored course and module data, the files on
 * disk, and what the portal recorded.
 */
package com.meldatro.btplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.activities.CoursesActivity;
import com.meldatro.btplayer.activities.ModulesActivity;
import com.meldatro.btplayer.activities.PlayerActivity;
import com.meldatro.btplayer.activities.ResultActivity;
import com.meldatro.btplayer.activities.ResultsActivity;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.models.Course;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import portal.PortalServer;

/**
 * The screens of the downloaded courses: courses, modules, results.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    /**
     * The portal records what the app sends, such as courseSummaries and tracks, and the tests
     * read those maps to check syncs.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = Steps.portal();
        // setUp runs before each test, so each test gets a new portal and the downloads again and
        // may change them freely.
        Steps.downloadedAll(portal);
    }

    /**
     * Rows exist as views only after layout; findViewByPosition returns null until Steps.layout
     * has run.
     */
    private RecyclerView list(CoursesActivity courses) {
        RecyclerView rows = courses.findViewById(R.id.courses_recyclerview);
        Steps.layout(rows);
        return rows;
    }

    private boolean checkboxShown(RecyclerView rows, int position) {
        // The row at position must already be laid out, otherwise findViewByPosition gives null
        // and this lookup throws.
        CheckBox checkBox = rows.getLayoutManager().findViewByPosition(position).findViewById(R.id.result_recyclerview_checkbox);
        return checkBox.getVisibility() == View.VISIBLE;
    }

    @Test
    public void coursesListsTheDownloadedCoursesAndATapOpensTheModules() {
        CoursesActivity courses = Steps.start(CoursesActivity.class);
        RecyclerView rows = list(courses);
        // Two courses are listed. Row 0 is course 101, with no progress and no last sync, shown as
        // "0%" and the never string.
        assertEquals(2, rows.getAdapter().getItemCount());
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertTrue(Steps.shows(row, "Safety at work"));
        assertTrue(Steps.shows(row, "0%"));
        assertTrue(Steps.shows(row, courses.getString(R.string.never)));

        Steps.tap(rows, 1, false);
        // Row 1 is course 102, whose id reaches ModulesActivity in the courseId extra.
        assertEquals(102, Steps.next(courses, ModulesActivity.class).getIntExtra("courseId", 0));
    }

    @Test
    public void selectionSyncsTheCheckedCourses() {
        CoursesActivity courses = Steps.start(CoursesActivity.class);
        RecyclerView rows = list(courses);
        // After a tap with true, a new layout must show row 0's checkbox, which marks selection
        // mode.
        Steps.tap(rows, 0, true);
        Steps.layout(rows);
        assertTrue(checkboxShown(rows, 0));

        // unchecking the only course leaves nothing to sync
        Steps.tap(rows, 0, false);
        // With nothing checked, sync only shows courses_nochecked and sends nothing.
        shadowOf(courses).clickMenuItem(R.id.action_sync);
        Steps.waitForText(courses, R.string.courses_nochecked);

        // Checking row 1 instead makes the sync send one summary: the portal must then hold key
        // 502 and not 501.
        Steps.tap(rows, 1, false);
        shadowOf(courses).clickMenuItem(R.id.action_sync);
        Steps.waitForText(courses, R.string.courses_sync_success);
        assertTrue(portal.courseSummaries.containsKey(502));
        assertFalse(portal.courseSummaries.containsKey(501));
        Steps.layout(rows);
        // A successful sync ends selection mode, so after a new layout the checkbox is hidden
        // again.
        assertFalse(checkboxShown(rows, 0));
    }

    @Test
    public void deleteSyncsThenRemovesTheCheckedCourse() {
        CoursesActivity courses = Steps.start(CoursesActivity.class);
        RecyclerView rows = list(courses);
        Steps.tap(rows, 0, true);
        // Delete first asks for confirmation, and the positive button of the latest dialog
        // confirms it.
        shadowOf(courses).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Steps.waitForText(courses, R.string.courses_delete_success);
        // The checked course is synced before it is removed, so the portal has its summary. Then
        // the course, its modules and its C2004 folder are gone, the other course's C12 folder
        // stays, and one row is left.
        assertTrue(portal.courseSummaries.containsKey(501));
        assertNull(CourseManager.getById(101));
        assertTrue(ModuleManager.getModulesByCourseId(101).isEmpty());
        assertFalse(new File(courses.getFilesDir(), "C2004").exists());
        assertTrue(new File(courses.getFilesDir(), "C12").exists());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /** A row first shown without a thumbnail and then reused for a course with one. */
    @Test
    public void aReusedRowShowsTheThumbnailUntinted() {
        // Course 101 loses its thumbnail, so row 0 binds without one and row 1 binds with one.
        CourseManager.getById(101).setImageThumb(null);
        RecyclerView[] lists = {list(Steps.start(CoursesActivity.class)),
                Steps.start(ResultsActivity.class).findViewById(R.id.results_recyclerview)};
        int[] thumbs = {R.id.course_recyclerview_thumb, R.id.results_recyclerview_thumb};
        for (int i = 0; i < lists.length; i++) {
            RecyclerView.Adapter adapter = lists[i].getAdapter();
            // Creating and binding the holder directly makes one view show two rows in turn, as
            // recycling does.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(lists[i], 0);
            adapter.onBindViewHolder(holder, 0);
            ImageView thumb = holder.itemView.findViewById(thumbs[i]);
            // A row without a thumbnail gets a color filter. Binding row 1 into the same holder
            // must clear it, or the reused row would stay tinted.
            assertTrue(thumb.getColorFilter() != null);
            adapter.onBindViewHolder(holder, 1);
            assertNull(thumb.getColorFilter());
        }
    }

    private ModulesActivity modules(int courseId) {
        // ModulesActivity reads the course id from the courseId extra.
        return Steps.start(ModulesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ModulesActivity.class)
                .putExtra("courseId", courseId));
    }

    @Test
    public void modulesShowTheProgressAndLockModulesWhosePrerequisitesAreNotMet() {
        // Only module 1001 of course 101's three modules is completed, so the header shows 1/3 and
        // 33 percent.
        ModuleManager.getById(1001).getTracking().setCompletionStatus("completed").setTotalTime("PT00H05M30S");
        ModulesActivity modules = modules(101);
        assertEquals("Safety at work", ((TextView) modules.findViewById(R.id.modules_course_title)).getText().toString());
        assertEquals("1/3", ((TextView) modules.findViewById(R.id.modules_progress_step)).getText().toString());
        assertEquals("33%", ((TextView) modules.findViewById(R.id.modules_progress_pourcent)).getText().toString());
        assertEquals(33, ((ProgressBar) modules.findViewById(R.id.modules_progress)).getProgress());

        RecyclerView rows = modules.findViewById(R.id.modules_recyclerview);
        Steps.layout(rows);
        // Row 0 must show elearning and the total time PT00H05M30S written as 00:05:30.
        assertTrue(Steps.shows(rows.getLayoutManager().findViewByPosition(0), "elearning - 00:05:30"));
        // With module 1002 not completed, tapping row 2 shows modules_module_test_locked and
        // starts no activity.
        Steps.tap(rows, 2, false);
        Steps.waitForText(modules, R.string.modules_module_test_locked);
        assertNull(shadowOf(modules).getNextStartedActivity());

        // Row 1, module 1002, opens the player because its prerequisite 1001 is completed.
        Steps.tap(rows, 1, false);
        assertEquals(1002, Steps.next(modules, PlayerActivity.class).getIntExtra("moduleId", 0));

        // a prerequisite never started has no tracking: it is not met
        ModuleManager.getById(1001).setTracking(null);
        // The screen is started again so that its rows are rebuilt from the changed tracking.
        modules = modules(101);
        rows = modules.findViewById(R.id.modules_recyclerview);
        Steps.layout(rows);
        Steps.tap(rows, 1, false);
        Steps.waitForText(modules, R.string.modules_module_locked);
        assertNull(shadowOf(modules).getNextStartedActivity());
    }

    @Test
    public void theTestOfACourseWithUnsyncedProgressIsSyncedFirst() {
        // Completing both other modules unlocks the test in row 2, and needToSync makes the app
        // ask to sync before opening it.
        ModuleManager.getById(1001).getTracking().setCompletionStatus("completed");
        ModuleManager.getById(1002).getTracking().setCompletionStatus("completed");
        CourseManager.getById(101).setNeedToSync(true);
        ModulesActivity modules = modules(101);
        RecyclerView rows = modules.findViewById(R.id.modules_recyclerview);
        Steps.tap(rows, 2, false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After the confirmation, the tracking reaches the portal, the player opens on module
        // 1003, and needToSync is cleared.
        assertEquals(1003, Steps.next(modules, PlayerActivity.class).getIntExtra("moduleId", 0));
        assertEquals("completed", portal.tracks.get("7/1002").get("completion_status").getAsString());
        assertFalse(CourseManager.getById(101).getNeedToSync());
    }

    @Test
    public void resultsListTheCoursesAndOpenTheirResult() {
        Course course = CourseManager.getById(101);
        // The course's last sync and the module's last access become the two dates in the row,
        // written day/month/year.
        course.setLastSync("2026-12-01 10:00:00");
        ModuleManager.getById(1001).getTracking().setCompletionStatus("completed").setLastAccess("2026-12-02 08:00:00");
        ResultsActivity results = Steps.start(ResultsActivity.class);
        RecyclerView rows = results.findViewById(R.id.results_recyclerview);
        Steps.layout(rows);
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertTrue(Steps.shows(row, "Safety at work"));
        assertTrue(Steps.shows(row, "02/12/2026"));
        assertTrue(Steps.shows(row, "01/12/2026"));

        Steps.tap(rows, 0, false);
        // Steps.follow gives the started ResultActivity, so its views can be read.
        ResultActivity result = Steps.follow(results, ResultActivity.class);
        assertEquals("Safety at work", ((TextView) result.findViewById(R.id.result_course_title)).getText().toString());
        assertEquals("EN", ((TextView) result.findViewById(R.id.result_course_lang)).getText().toString());
        assertEquals("3", ((TextView) result.findViewById(R.id.result_modules_count)).getText().toString());
        // The header shows the course title, language, module count and total duration.
        assertEquals("00:45:00", ((TextView) result.findViewById(R.id.result_course_duration)).getText().toString());
        RecyclerView items = result.findViewById(R.id.result_recyclerview);
        Steps.layout(items);
        // Four result rows, in this order: progress, a yes/no value showing no, the last access,
        // and the last sync.
        assertEquals(4, items.getAdapter().getItemCount());
        assertTrue(Steps.shows(items.getLayoutManager().findViewByPosition(0), "33%"));
        assertTrue(Steps.shows(items.getLayoutManager().findViewByPosition(1), result.getString(R.string.no)));
        assertTrue(Steps.shows(items.getLayoutManager().findViewByPosition(2), "02/12/2026"));
        assertTrue(Steps.shows(items.getLayoutManager().findViewByPosition(3), "01/12/2026"));
    }
}
