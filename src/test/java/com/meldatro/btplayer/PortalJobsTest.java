/*
 * Drives the login, dashboard sync and logout screens under Robolectric against the PortalServer
 * from Steps.portal(). It then checks both what the app stored (UserManager, CourseManager,
 * ModuleManager) and what the server recorded (sessions, tracks, course summaries). setUp replaces
 * the server before every test. fillLogin and confirmLogOut are shared sequences that return
 * without waiting, so each test waits for the next screen or message itself. Tests that edit
 * portal.data() or portal.sessions do so before starting the activity whose request should see the
 * change.
 */
package com.meldatro.btplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.activities.AuthenticationActivity;
import com.meldatro.btplayer.activities.DashboardActivity;
import com.meldatro.btplayer.activities.PreferencesActivity;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weiwangcn.betterspinner.library.BetterSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import portal.PortalServer;

/**
 * Log in, dashboard sync and log out, against the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {
    /**
     * Reassigned before every test by setUp; tests read and edit its public sessions, tracks,
     * courseSummaries and data() directly.
     */
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = Steps.portal();
    }

    /**
     * Opens the login screen, picks spinner position 1 by calling the click listener directly,
     * fills both fields and taps login. The listener gets null for both views, so it must work
     * from the position alone.
     */
    private AuthenticationActivity fillLogin(String username, String password) {
        AuthenticationActivity login = Steps.start(AuthenticationActivity.class);
        BetterSpinner domains = login.findViewById(R.id.authentication_domain);
        domains.getOnItemClickListener().onItemClick(null, null, 1, 1);
        ((EditText) login.findViewById(R.id.authentication_username)).setText(username);
        ((EditText) login.findViewById(R.id.authentication_password)).setText(password);
        login.findViewById(R.id.authentication_login).performClick();
        return login;
    }

    @Test
    public void logInSavesTheUserAndOpensTheDashboard() {
        // With valid credentials, the assertions below expect position 1 to be the domain named
        // Portal-fr and the account to have id 7 and display name Jane Doe.
        AuthenticationActivity login = fillLogin("learner", "secret");
        DashboardActivity dashboard = Steps.follow(login, DashboardActivity.class);

        User user = UserManager.getUser(login);
        assertEquals("Portal-fr", user.getDomain().getName());
        assertEquals(7, user.getId());
        // The stored token must be an open session on the server, which shows the app saved the
        // token the server issued.
        assertTrue(portal.sessions.containsKey(user.getToken()));
        // JD is the initials of Jane Doe, shown in the dashboard header.
        assertEquals("JD", ((TextView) dashboard.findViewById(R.id.dashboard_initial)).getText().toString());
        assertEquals("Jane Doe", ((TextView) dashboard.findViewById(R.id.dashboard_username)).getText().toString());
    }

    @Test
    public void logInErrors() {
        // An empty username yields the username error text.
        AuthenticationActivity login = fillLogin("", "secret");
        Steps.waitForText(login, R.string.authentication_username_error);

        // A wrong password yields the login error and stores no user.
        login = fillLogin("learner", "wrong");
        Steps.waitForText(login, R.string.webs_login_error);
        assertNull(UserManager.getUser(login));

        // with no network nothing is sent
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app shows its cannot-call message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        login = fillLogin("learner", "secret");
        Steps.waitForText(login, R.string.webs_not_callable);
        // Waits a full second after the message, so a request sent late would still have time to
        // create a session before the emptiness check below.
        long end = System.currentTimeMillis() + 1000;
        Steps.until("a second", () -> System.currentTimeMillis() > end);
        assertTrue(portal.sessions.isEmpty());
        assertNull(UserManager.getUser(login));
    }

    @Test
    public void openSessionAsksToForceTheLogIn() {
        // A session already open for user 7 makes login show the already-connected dialog instead
        // of going straight to the dashboard.
        String elsewhere = portal.openSession(7);
        AuthenticationActivity login = fillLogin("learner", "secret");
        Dialog[] dialog = new Dialog[1];
        // Polls until the latest dialog is an AlertDialog. The one-element array lets the lambda
        // hand the dialog back out, since captured locals must be effectively final.
        Steps.until("the already-connected dialog", () -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog);
        // The dialog asks for the password again. Its field is found by walking the dialog's view
        // tree rather than by id.
        EditText password = findEditText(dialog[0].getWindow().getDecorView());
        password.setText("secret");
        ((AlertDialog) dialog[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming replaces the old session: its token is gone from the server and a user is
        // stored.
        Steps.next(login, DashboardActivity.class);
        assertFalse(portal.sessions.containsKey(elsewhere));
        assertNotNull(UserManager.getUser(login));
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none. For a view that is not a ViewGroup, the loop condition fails at once.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void dashboardSyncStoresCoursesAndModulesThenShowsTheCounters() throws Exception {
        // The stored user lets the dashboard start its sync without passing through login.
        Steps.loggedIn(portal);
        // The test expects course 101 to count as downloaded once this C2004 folder exists in the
        // files directory, so it must be created before the dashboard starts.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "C2004").mkdirs();
        DashboardActivity dashboard = Steps.start(DashboardActivity.class);
        RecyclerView rows = dashboard.findViewById(R.id.dashboard_recyclerview);
        // A set adapter is taken as the end of the sync, before stored courses and modules are
        // read.
        Steps.until("the dashboard rows", () -> rows.getAdapter() != null);

        assertEquals(2, CourseManager.getAllCourses().size());
        Course downloaded = CourseManager.getById(101);
        assertTrue(downloaded.getDownload().getIsDownloaded());
        assertNotNull(downloaded.getImageThumb());
        assertEquals(3, ModuleManager.getModulesByCourseId(101).size());
        assertEquals(0, ModuleManager.getModulesByCourseId(102).size());
        // follow 1, download 1, results 1, help
        assertEquals(4, rows.getAdapter().getItemCount());
        // Rows must be laid out before getChildAt returns views. Row 0 shows the follow count 1
        // and row 1 the download label.
        Steps.layout(rows);
        assertTrue(Steps.shows(rows.getChildAt(0), "1"));
        assertTrue(Steps.shows(rows.getChildAt(1), dashboard.getString(R.string.dashboard_download_courses)));
    }

    @Test
    public void aCourseMissingAFieldFailsTheSyncAndTheNextSyncStoresIt() {
        Steps.loggedIn(portal);
        // Drops theme_id from the second course in the server data before the dashboard starts, so
        // its sync receives the incomplete course.
        JsonObject course = portal.data().getAsJsonArray("courses").get(1).getAsJsonObject();
        JsonElement theme = course.remove("theme_id");
        DashboardActivity dashboard = Steps.start(DashboardActivity.class);
        // The sync shows the generic error and course 102 is not stored.
        Steps.waitForText(dashboard, R.string.webs_random_error);
        assertNull(CourseManager.getById(102));

        // Putting the same element back and starting a new dashboard shows that the failed sync
        // did not block the next one, which stores the course.
        course.add("theme_id", theme);
        RecyclerView rows = Steps.start(DashboardActivity.class).findViewById(R.id.dashboard_recyclerview);
        Steps.until("the dashboard rows", () -> rows.getAdapter() != null);
        assertEquals("Customer care", CourseManager.getById(102).getTitle());
    }

    @Test
    public void coursesWithdrawnByThePortalAreDeleted() {
        User user = Steps.loggedIn(portal);
        Steps.sync(user);
        assertEquals(2, CourseManager.getAllCourses().size());
        // Removing index 0 twice drops the first two inscriptions, since the second call removes
        // what was index 1. After the next sync no course is left, so courses the server no longer
        // lists are deleted locally.
        portal.data().getAsJsonArray("inscriptions").remove(0);
        portal.data().getAsJsonArray("inscriptions").remove(0);
        Steps.sync(user);
        assertTrue(CourseManager.getAllCourses().isEmpty());
    }

    @Test
    public void dashboardWithAClosedSessionDeletesTheUser() {
        User user = Steps.loggedIn(portal);
        // Only the server forgets the session; the app still holds the token.
        portal.sessions.remove(user.getToken());
        DashboardActivity dashboard = Steps.start(DashboardActivity.class);
        // The dashboard deletes the stored user and returns to login, and no dialog may be left
        // showing.
        Steps.next(dashboard, AuthenticationActivity.class);
        assertNull(UserManager.getUser(dashboard));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Logs in, prepares C2004 content on the server, syncs, opens preferences, taps the last row
     * (log out) and confirms the dialog.
     */
    private PreferencesActivity confirmLogOut() throws Exception {
        User user = Steps.loggedIn(portal);
        Steps.extract(portal, "C2004");
        Steps.sync(user);
        PreferencesActivity preferences = Steps.start(PreferencesActivity.class);
        RecyclerView rows = preferences.findViewById(R.id.preferences_recyclerview);
        Steps.tap(rows, rows.getAdapter().getItemCount() - 1, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return preferences;
    }

    @Test
    public void logOutSendsTheTrackingAndDeletesEverything() throws Exception {
        PreferencesActivity preferences = confirmLogOut();
        // Waiting for the login screen first matters, since the assertions below only hold once
        // logout has finished its requests and cleanup.
        Steps.next(preferences, AuthenticationActivity.class);

        assertNull(UserManager.getUser(preferences));
        assertTrue(portal.sessions.isEmpty());
        // Before clearing data, logout sent three tracks and a course summary keyed 501 marked
        // incomplete, and the session is closed.
        assertEquals(3, portal.tracks.size());
        assertEquals("incomplete", portal.courseSummaries.get(501).get("completion_status").getAsString());
        assertTrue(CourseManager.getAllCourses().isEmpty());
        assertTrue(ModuleManager.getModulesByCourseId(101).isEmpty());
    }

    @Test
    public void logOutWhileTheIpLookupIsDownShowsTheErrorAndKeepsTheUser() throws Exception {
        // With ipLookupDown set, logout shows the server-down message and, unlike a successful
        // logout, keeps the stored user and the one open session.
        portal.ipLookupDown = true;
        PreferencesActivity preferences = confirmLogOut();
        Steps.waitForText(preferences, R.string.webs_server_down);
        assertNotNull(UserManager.getUser(preferences));
        assertEquals(1, portal.sessions.size());
    }
}
