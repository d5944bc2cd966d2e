/*
 * Robolectric tests of the module player. PlayerActivity loads a launcher page, and the tests call
 * the PlayerInterface bridge with JSON requests as that page would. Each answer is read from the
 * javascript: URL the bridge loads into the WebView. The tests cover SCORM 2004 and 1.2 data saved
 * as Tracking, the mapping of 1.2 lesson statuses, commits that save nothing when fields are
 * missing, and the rule that keeps a completed module. They also cover course completion after a
 * passed test, the PDF viewer, and what the portal receives when the player exits.
 */
package com.meldatro.btplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.meldatro.btplayer.activities.DashboardActivity;
import com.meldatro.btplayer.activities.ModulesActivity;
import com.meldatro.btplayer.activities.PlayerActivity;
import com.meldatro.btplayer.activities.ResourceActivity;
import com.meldatro.btplayer.helpers.ScormHelper;
import com.meldatro.btplayer.interfaces.PlayerInterface;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.models.Tracking;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import portal.PortalServer;

/**
 * Playing modules: PlayerActivity and PlayerInterface, called as the launcher pages call them
 * (Robolectric's WebView runs no JavaScript: it records the URLs it is given).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private PortalServer portal;
    private PlayerActivity player;
    private WebView webView;
    /**
     * The object registered under the name "Android", through which the launcher page calls into
     * the app.
     */
    private PlayerInterface bridge;

    @Before
    public void setUp() throws Exception {
        portal = Steps.portal();
        Steps.downloadedAll(portal);
    }

    /** Starts the player on the module; the launcher page finishes loading and asks for it. */
    private JSONObject play(int moduleId, String launcher, String load) throws Exception {
        player = Steps.start(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("moduleId", moduleId));
        webView = player.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        String launcherUrl = "file:///android_asset/smartlmsplayer/" + launcher;
        // The player loads the launcher from the app's assets, and that asset must exist.
        assertEquals(launcherUrl, web.getLastLoadedUrl());
        assertNotNull(player.getAssets().open("smartlmsplayer/" + launcher));
        // No page really loads here, so the end of the load is signalled by hand; the player
        // answers by calling launchPlayer.
        web.getWebViewClient().onPageFinished(webView, launcherUrl);
        assertEquals("javascript:launchPlayer()", web.getLastLoadedUrl());

        bridge = (PlayerInterface) web.getJavascriptInterface("Android");
        int courseId = ModuleManager.getById(moduleId).getCourseId();
        // The request as the page builds it: the callback name plus the module and course ids.
        String request = "{\"callback\": \"playerLoaded\", \"id_module\": " + moduleId + ", \"id_course\": " + courseId + "}";
        if (load.equals("scormLoad")) {
            bridge.scormLoad(request);
        } else {
            bridge.scormLoad12(request);
        }
        String call = web.getLastLoadedUrl();
        // The bridge answers by loading javascript:callback(json), so the text between the outer
        // parentheses is parsed as the module's data.
        assertTrue(call, call.startsWith("javascript:playerLoaded(") && call.endsWith(")"));
        return new JSONObject(call.substring("javascript:playerLoaded(".length(), call.length() - 1));
    }

    private static String commitRequest(String callback, int moduleId, Object cmi) throws Exception {
        // The 2004 tests pass cmi as a JSON string and the 1.2 tests pass it as an object; both
        // are placed under the cmi key.
        return new JSONObject().put("callback", callback).put("id_module", moduleId).put("cmi", cmi).toString();
    }

    /** The page's Terminate: the data is handed on, then the page goes to about:blank. */
    private void finish2004(int moduleId, JSONObject cmi) throws Exception {
        // Finishing answers playerFinished with no arguments. The page then goes to about:blank,
        // which the WebView client takes as the end of the session.
        bridge.scormFinish(commitRequest("playerFinished", moduleId, cmi.toString()));
        assertEquals("javascript:playerFinished()", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
    }

    @Test
    public void playingA2004ModuleRecordsItsTrackingAndSendsItOnExit() throws Exception {
        // play returns the launch URL, the title, and an initialize map of cmi values for a first
        // attempt.
        JSONObject loaded = play(1001, "launcheroffline.html", "scormLoad");
        assertTrue(loaded.getString("launch_url").endsWith("/C2004/M1/index.html"));
        assertEquals("Introduction", loaded.getString("title"));
        JSONObject cmi = loaded.getJSONObject("initialize");
        assertEquals("not attempted", cmi.getString("cmi.completion_status"));
        assertEquals("Jane Doe", cmi.getString("cmi.learner_name"));

        // Sets the values a page sets at the end: completed, a normal exit, five and a half
        // minutes of session time, and suspend data.
        cmi.put("cmi.completion_status", "completed").put("cmi.exit", "normal").put("cmi.session_time", "PT0H5M30S")
                .put("cmi.suspend_data", "page=3");
        finish2004(1001, cmi);

        Tracking tracking = ModuleManager.getById(1001).getTracking();
        assertEquals("completed", tracking.getCompletionStatus());
        assertEquals("PT0H5M30S", tracking.getSessionTime());
        // The total time is stored with a four-digit hour field, so PT0H5M30S on a new tracking
        // becomes PT0000H05M30S.
        assertEquals("PT0000H05M30S", tracking.getTotalTime());
        assertEquals("page=3", tracking.getSuspendData());
        assertFalse(tracking.getEndDate().isEmpty());
        // The module's last access becomes the course's last access.
        assertEquals(tracking.getLastAccess(), ModuleManager.getLastAccess(101));
        // One finished module out of three leaves course 101 incomplete, with status 0.
        assertEquals(0, CourseManager.getById(101).getCompletionStatus());

        Intent modules = Steps.next(player, ModulesActivity.class);
        // Exit opens the modules screen without the completion dialog, once the tracking has
        // reached the portal and needToSync is cleared.
        assertFalse(modules.getBooleanExtra("displayCompletedDialog", true));
        assertEquals("completed", portal.tracks.get("7/1001").get("completion_status").getAsString());
        assertEquals("page=3", portal.tracks.get("7/1001").get("suspend_data").getAsString());
        assertFalse(CourseManager.getById(101).getNeedToSync());
    }

    @Test
    public void playingA12ModuleMapsItsLessonStatus() throws Exception {
        JSONObject loaded = play(1201, "launcheroffline12.html", "scormLoad12");
        JSONObject cmi = loaded.getJSONObject("initialize");
        // SCORM 1.2 uses cmi.core names for the same data.
        assertEquals("not attempted", cmi.getString("cmi.core.lesson_status"));
        assertEquals("Jane Doe", cmi.getString("cmi.core.student_name"));

        cmi.put("cmi.core.lesson_status", "passed").put("cmi.core.score.raw", "80").put("cmi.core.session_time", "0000:04:10.00");
        bridge.scormFinish12(commitRequest("playerFinished", 1201, cmi));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");

        Tracking tracking = ModuleManager.getById(1201).getTracking();
        // The lesson status passed splits into completion completed and success passed, and the
        // 1.2 session time 0000:04:10.00 is stored as PT0000H04M10S.
        assertEquals("completed", tracking.getCompletionStatus());
        assertEquals("passed", tracking.getSuccessStatus());
        assertEquals("80", tracking.getScoreRaw());
        assertEquals("PT0000H04M10S", tracking.getSessionTime());
        Steps.next(player, ModulesActivity.class);
        assertEquals("passed", portal.tracks.get("7/1201").get("success_status").getAsString());
    }

    @Test
    public void lessonStatusMappingOf12() throws Exception {
        // Each case gives a 1.2 lesson status, the completion status it stores, and the success
        // status it stores.
        String[][] cases = {{"browsed", "not attempted", "unknown"}, {"incomplete", "incomplete", "unknown"},
                {"failed", "completed", "failed"}};
        JSONObject cmi = play(1201, "launcheroffline12.html", "scormLoad12").getJSONObject("initialize");
        for (String[] mapping : cases) {
            bridge.scormCommit12(commitRequest("playerCommitted", 1201, cmi.put("cmi.core.lesson_status", mapping[0])));
            // The lesson status is the assert message, so a failure names its case.
            assertEquals(mapping[0], mapping[1], ModuleManager.getById(1201).getTracking().getCompletionStatus());
            assertEquals(mapping[0], mapping[2], ModuleManager.getById(1201).getTracking().getSuccessStatus());
        }
        // The module id in the request picks the tracking, so this commit updates module 1202
        // while the player shows 1201.
        bridge.scormCommit12(commitRequest("playerCommitted", 1202, cmi.put("cmi.core.lesson_status", "completed")));
        assertEquals("completed", ModuleManager.getById(1202).getTracking().getCompletionStatus());
        assertEquals("unknown", ModuleManager.getById(1202).getTracking().getSuccessStatus());
    }

    @Test
    public void aCommitMissingAFieldSavesNothingAndTheNextCommitSaves() throws Exception {
        JSONObject cmi = play(1001, "launcheroffline.html", "scormLoad").getJSONObject("initialize");
        cmi.put("cmi.completion_status", "completed");
        // Without cmi.exit the 2004 commit saves nothing; once it is added, the same data is
        // saved.
        cmi.remove("cmi.exit");
        bridge.scormCommit(commitRequest("playerCommitted", 1001, cmi.toString()));
        assertEquals("not attempted", ModuleManager.getById(1001).getTracking().getCompletionStatus());
        bridge.scormCommit(commitRequest("playerCommitted", 1001, cmi.put("cmi.exit", "suspend").toString()));
        assertEquals("completed", ModuleManager.getById(1001).getTracking().getCompletionStatus());

        // A 1.2 commit holding only lesson_status saves nothing, while the full initialize map
        // with that status saves.
        JSONObject cmi12 = new JSONObject().put("cmi.core.lesson_status", "passed");
        bridge.scormCommit12(commitRequest("playerCommitted", 1201, cmi12));
        assertEquals("not attempted", ModuleManager.getById(1201).getTracking().getCompletionStatus());
        cmi12 = play(1201, "launcheroffline12.html", "scormLoad12").getJSONObject("initialize");
        bridge.scormCommit12(commitRequest("playerCommitted", 1201, cmi12.put("cmi.core.lesson_status", "passed")));
        assertEquals("completed", ModuleManager.getById(1201).getTracking().getCompletionStatus());
    }

    @Test
    public void scormSessionTimeAndDateRules() throws Exception {
        // A null session time counts as zero time.
        assertEquals("PT0H0M0S", ScormHelper.convertSessionTime(null));
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-03-05 10:42");
        // FORMAT_SCORM_DATE writes a date as P, the year, Y, the month, M, the day, D.
        assertEquals("P2026Y03M05D", new SimpleDateFormat(ScormHelper.FORMAT_SCORM_DATE).format(date));
    }

    @Test
    public void aCompletedModuleIsKeptUnlessItIsAFailedQuiz() throws Exception {
        JSONObject cmi = play(1001, "launcheroffline.html", "scormLoad").getJSONObject("initialize");
        bridge.scormCommit(commitRequest("playerCommitted", 1001, cmi.put("cmi.completion_status", "completed").toString()));
        // A later incomplete does not undo completed.
        bridge.scormCommit(commitRequest("playerCommitted", 1001, cmi.put("cmi.completion_status", "incomplete").toString()));
        assertEquals("completed", ModuleManager.getById(1001).getTracking().getCompletionStatus());

        cmi.put("cmi.completion_status", "completed").put("cmi.success_status", "failed").put("cmi.score.raw", "0");
        // For module 1003, the course test, a failed result is not kept: the later pass and its
        // score replace it.
        bridge.scormCommit(commitRequest("playerCommitted", 1003, cmi.toString()));
        cmi.put("cmi.success_status", "passed").put("cmi.score.raw", "100");
        bridge.scormCommit(commitRequest("playerCommitted", 1003, cmi.toString()));
        assertEquals("passed", ModuleManager.getById(1003).getTracking().getSuccessStatus());
        assertEquals("100", ModuleManager.getById(1003).getTracking().getScoreRaw());
    }

    @Test
    public void passingTheTestCompletesTheCourseAndItsDialogDeletesIt() throws Exception {
        JSONObject cmi = play(1003, "launcheroffline.html", "scormLoad").getJSONObject("initialize");
        // Sends one interaction record, completion, a pass and a full scaled score.
        cmi.put("cmi.interactions.0.id", "exits").put("cmi.interactions.0.result", "correct")
                .put("cmi.completion_status", "completed").put("cmi.success_status", "passed").put("cmi.score.scaled", "1");
        finish2004(1003, cmi);

        // Passing the test marks course 101 complete, with status 1, and its interactions are
        // stored as JSON in the result.
        assertEquals(1, CourseManager.getById(101).getCompletionStatus());
        assertTrue(ModuleManager.getById(1003).getTracking().getResult().contains("\"id\":\"exits\""));
        Intent intent = Steps.next(player, ModulesActivity.class);
        // The modules screen receives the completion dialog flag and the test status.
        assertTrue(intent.getBooleanExtra("displayCompletedDialog", false));
        assertEquals("passed", intent.getStringExtra("completeDialogTestStatus"));
        assertEquals("passed", portal.tracks.get("7/1003").get("success_status").getAsString());

        ModulesActivity modules = Steps.start(ModulesActivity.class, intent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Steps.shows(dialog.getWindow().getDecorView(), modules.getString(R.string.modules_course_completed_test_passed_title)));
        // Confirming the dialog deletes the course and returns to the dashboard.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.next(modules, DashboardActivity.class);
        assertNull(CourseManager.getById(101));
    }

    @Test
    public void aPdfModuleOpensTheViewerAndSharesTheFile() throws Exception {
        JSONObject loaded = play(1202, "launcheroffline12.html", "scormLoad12");
        // A PDF module's launch URL is a file path, turned here into the file URL the WebView
        // would load.
        String pdf = "file://" + loaded.getString("launch_url");
        assertTrue(pdf.endsWith("/C12/R1/sheet.pdf"));
        // Finishing the load of a PDF URL makes the player open ResourceActivity with it.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, pdf);

        ResourceActivity resource = Steps.follow(player, ResourceActivity.class);
        WebView viewer = resource.findViewById(R.id.webview);
        // A local file is shown by the bundled pdf.js viewer, with the encoded URL as its file
        // parameter.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(pdf), shadowOf(viewer).getLastLoadedUrl());
        assertNotNull(resource.getAssets().open("pdfjs/web/viewer.html"));
        assertNotNull(resource.getAssets().open("pdfjs/build/pdf.js"));

        // Share wraps an ACTION_SEND of the PDF's URI in a chooser.
        assertTrue(shadowOf(resource).clickMenuItem(R.id.action_share));
        Intent chooser = shadowOf(resource).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The blanked page syncs; the player stays under the viewer and its dialog closes.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        // The sync runs later, and course 102's last sync is set once it is done.
        Steps.until("the sync", () -> CourseManager.getById(102).getLastSync() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(player).getNextStartedActivity());

        String online = "https://www.portal-fr.example/sheets/sheet.pdf";
        resource = Steps.start(ResourceActivity.class, new Intent(RuntimeEnvironment.getApplication(), ResourceActivity.class)
                .putExtra("moduleId", 1202).putExtra("resourcePath", online));
        // An online resource goes to the Google Docs viewer instead of pdf.js.
        assertEquals("https://docs.google.com/viewer?url=" + Uri.encode(online),
                shadowOf((WebView) resource.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
