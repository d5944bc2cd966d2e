/*
 * Robolectric tests of downloading a course from the downloads screen. Each test logs in against
 * the PortalServer and syncs, then taps a row's download icon and waits for the row's icons to
 * change. The tests check the extracted files, the stored course and module data, and the
 * notification. They also cover the refused cases: an archive entry outside the course folder, a
 * cancelled download, a Wi-Fi-only setting on a mobile network, an unknown course, and a closed
 * session.
 */
package com.meldatro.btplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatro.btplayer.activities.AuthenticationActivity;
import com.meldatro.btplayer.activities.DashboardActivity;
import com.meldatro.btplayer.activities.DownloadsActivity;
import com.meldatro.btplayer.activities.ModulesActivity;
import com.meldatro.btplayer.adapters.DownloadsAdapter;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import portal.PortalServer;

/**
 * Download a course from DownloadsActivity, through DownloadCourseTask, from the portal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private PortalServer portal;
    private User user;
    private DownloadsActivity downloads;
    /**
     * Set by tapDownload; tests read the tapped row's icons and its downloadCourseTask through it.
     */
    private DownloadsAdapter.ViewHolder holder;

    @Before
    public void setUp() throws Exception {
        portal = Steps.portal();
        user = Steps.loggedIn(portal);
        Steps.sync(user);
    }

    /** Opens the downloads screen and taps the download icon of the course's row. */
    private void tapDownload(int courseId) {
        downloads = Steps.start(DownloadsActivity.class);
        RecyclerView rows = downloads.findViewById(R.id.dashboard_recyclerview);
        Steps.layout(rows);
        // Course 101 is row 0 and any other id is taken as row 1; the assert below fails if that
        // order changes.
        int position = courseId == 101 ? 0 : 1;
        holder = (DownloadsAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(position);
        assertEquals(courseId, holder.courseId);
        // The download runs on after the click returns, so the tests wait with Steps.until instead
        // of asserting at once.
        holder.ivDownload.performClick();
    }

    private File files(String path) {
        return new File(downloads.getFilesDir(), path);
    }

    @Test
    public void downloadExtractsTheCourseAndFetchesItsModules() {
        tapDownload(101);
        // The start icon appears only once the download has finished.
        Steps.until("the start icon", () -> holder.ivStart.getVisibility() == View.VISIBLE);

        // The archive is unpacked into a C2004 folder under the files directory, with module and
        // test subfolders, and the zip is then removed.
        assertTrue(files("C2004/M1/imsmanifest.xml").isFile());
        assertTrue(files("C2004/T1/index.html").isFile());
        assertFalse(files("C2004.zip").exists());
        assertTrue(CourseManager.getById(101).getDownload().getIsDownloaded());
        assertEquals(100, CourseManager.getById(101).getDownload().getProgress(), 0);
        assertEquals(3, ModuleManager.getModulesByCourseId(101).size());
        NotificationManager notifications = (NotificationManager) downloads.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 101 must carry the success text.
        assertEquals(downloads.getString(R.string.downloads_notification_success_content),
                shadowOf(shadowOf(notifications).getNotification(101)).getContentText().toString());

        holder.ivStart.performClick();
        assertEquals(101, Steps.next(downloads, ModulesActivity.class).getIntExtra("courseId", 0));
        // Back opens a new dashboard, whose follow row now counts the course
        downloads.onBackPressed();
        DashboardActivity dashboard = Steps.follow(downloads, DashboardActivity.class);
        RecyclerView rows = dashboard.findViewById(R.id.dashboard_recyclerview);
        // The dashboard fills its adapter later, so wait for it before laying out.
        Steps.until("the dashboard rows", () -> rows.getAdapter() != null);
        Steps.layout(rows);
        assertTrue(Steps.shows(rows.getChildAt(0), dashboard.getString(R.string.dashboard_follow_courses)));
        assertTrue(Steps.shows(rows.getChildAt(0), "1"));
    }

    @Test
    public void anArchiveWithAnEntryOutsideTheFolderIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("C12/L1/index.html"));
            zip.write("<html></html>".getBytes());
            // The "../" prefix makes this entry resolve outside the course folder.
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("outside".getBytes());
        }
        portal.archives.put("C12", bytes.toByteArray());

        tapDownload(102);
        // A refused archive returns the row to its download icon, and nothing of it may remain:
        // not the partial folder, not the zip, and not the file outside.
        Steps.until("the download icon again", () -> holder.ivDownload.getVisibility() == View.VISIBLE);
        assertFalse(files("C12").exists());
        assertFalse(files("C12.zip").exists());
        assertFalse(new File(downloads.getFilesDir().getParentFile(), "evil.txt").exists());
        assertFalse(CourseManager.getById(102).getDownload().getIsDownloaded());
    }

    @Test
    public void tappingTheProgressBarCancelsTheDownload() throws Exception {
        tapDownload(101);
        // downloadCourseTask is set only once the download begins, so the main looper is run until
        // it appears, failing after 20 seconds.
        long deadline = System.currentTimeMillis() + 20000;
        while (holder.downloadCourseTask == null) {
            assertTrue("Timed out waiting for the download to start", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Clicking the progress bar cancels the download: both download flags are cleared and the
        // folder and modules are removed.
        holder.pbDownload.performClick();
        Steps.until("the download icon again", () -> holder.ivDownload.getVisibility() == View.VISIBLE);

        assertFalse(CourseManager.getById(101).getDownload().getIsDownloaded());
        assertFalse(CourseManager.getById(101).getDownload().getOnDownload());
        assertFalse(files("C2004").exists());
        assertTrue(ModuleManager.getModulesByCourseId(101).isEmpty());
    }

    @Test
    public void wifiOnlyRefusesTheDownloadOnAMobileNetwork() {
        user.getSetting().setWifiOnly(true);
        // The Wi-Fi-only setting takes effect only once saveUser has stored the user.
        UserManager.saveUser(org.robolectric.RuntimeEnvironment.getApplication(), user);
        ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports a connected mobile network, over which a Wi-Fi-only user must not
        // download.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        tapDownload(101);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, holder.ivDownload.getVisibility());
        // The refusal shows a dialog before any task is created, and the row keeps its download
        // icon.
        assertNull(holder.downloadCourseTask);
        assertFalse(CourseManager.getById(101).getDownload().getOnDownload());
    }

    @Test
    public void aRefusedDownloadLinkResetsTheRowAndShowsTheError() {
        // Removing the first course from the portal's data makes the portal refuse course 101's
        // link, and its error text must appear on screen.
        portal.data().getAsJsonArray("courses").remove(0);
        tapDownload(101);
        Steps.until("the download icon again", () -> holder.ivDownload.getVisibility() == View.VISIBLE);
        Steps.until("the error", () -> Steps.shows(downloads.getWindow().getDecorView(), "Unknown course"));
        assertNull(holder.downloadCourseTask);
    }

    @Test
    public void aClosedSessionDeletesTheUserAndOpensAuthentication() {
        // With no sessions left, the token is refused: the stored user is deleted, authentication
        // opens, and no course folder is left.
        portal.sessions.clear();
        tapDownload(101);
        Steps.next(downloads, AuthenticationActivity.class);
        assertNull(UserManager.getUser(downloads));
        assertFalse(files("C2004").exists());
    }
}
