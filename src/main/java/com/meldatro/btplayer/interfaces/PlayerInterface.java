/*
 * Exposes methods to JavaScript running in the player WebView, so that SCORM 2004 and SCORM 1.2
 * content can load and save learner tracking. Each bridge method parses a JSON string from the
 * page and looks up the module, course and user through the managers. It then answers by calling
 * the page's named callback through loadUrl on the UI thread. The load methods build the starting
 * cmi values from the stored Tracking and read the launch file from the module's imsmanifest.xml.
 * The commit and finish methods write cmi values back to Tracking inside Realm transactions, and
 * may then mark the course completed or flag it for sync.
 */
package com.meldatro.btplayer.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.meldatro.btplayer.activities.PlayerActivity;
import com.meldatro.btplayer.helpers.ScormHelper;
import com.meldatro.btplayer.helpers.TimeHelper;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.Module;
import com.meldatro.btplayer.models.Tracking;
import com.meldatro.btplayer.models.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;
import io.sentry.core.Sentry;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PlayerInterface {

    private static final String TAG = "PlayerInterface";
    /**
     * Used to read the current user and to find the app files directory that holds the course and
     * module folders read by the load methods.
     */
    private Context mContext;
    /**
     * Used only for runOnUiThread, because JavascriptInterface methods run on a background thread
     * while the WebView must be driven from the UI thread.
     */
    private PlayerActivity mActivity;
    /**
     * Target of every callback; results reach the page as javascript: URLs, never as return values
     * of the bridge methods.
     */
    private WebView mWebView;

    public PlayerInterface(Context context, PlayerActivity activity, WebView webView) {
        mContext = context;
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void log(String data) {
    }

    @JavascriptInterface
    public void scormLoad(final String data) {

        try {
            // Expects callback, id_module and id_course keys; if any is missing, JSONException is
            // thrown, it is reported to Sentry, and the page callback is never invoked.
            JSONObject params = new JSONObject(data);
            final String callback = params.getString("callback");
            int idModule = params.getInt("id_module");
            int idCourse = params.getInt("id_course");
            // The manager lookups are used without null checks, so a missing user, module or
            // course raises a NullPointerException, which the JSONException handler does not
            // catch.
            User user = UserManager.getUser(mContext);
            Module module = ModuleManager.getById(idModule);
            Course course = CourseManager.getById(idCourse);

            // The stored Tracking of earlier sessions supplies the cmi data model that the content
            // reads when it starts.
            Tracking tracking = module.getTracking();
            JSONObject initializeObject = new JSONObject();
            initializeObject.put("cmi._version", "1.0");
            initializeObject.put("cmi.completion_status", tracking.getCompletionStatus());
            // Fields with no stored value are sent as empty strings.
            initializeObject.put("cmi.completion_threshold", "");
            initializeObject.put("cmi.credit", tracking.getCredit());
            initializeObject.put("cmi.entry", tracking.getEntry());
            initializeObject.put("cmi.launch_data", tracking.getLaunchData());
            initializeObject.put("cmi.learner_id", user.getEmail());
            initializeObject.put("cmi.learner_name", user.getFirstname() + " " + user.getLastname());
            initializeObject.put("cmi.mode", "");
            initializeObject.put("cmi.time_limit_action", "");
            initializeObject.put("cmi.total_time", tracking.getTotalTime());

            // Takes the first two characters of the course locale, lower-cased; for example,
            // "FR_fr" gives "fr". A locale shorter than two characters throws
            // StringIndexOutOfBoundsException, which is not caught here.
            initializeObject.put("cmi.learner_preference.language", course.getLocale().substring(0, 2).toLowerCase());

            initializeObject.put("cmi.exit", tracking.getExit());
            initializeObject.put("cmi.session_time", tracking.getSessionTime());
            initializeObject.put("cmi.success_status", tracking.getSuccessStatus());
            initializeObject.put("cmi.suspend_data", tracking.getSuspendData());
            initializeObject.put("cmi.learner_preference.languagee", course.getLocale().substring(0, 2).toLowerCase());


            // When TimeHelper.isEmpty judges a stored date empty under FORMAT_EN_FULL, the current
            // time is sent instead, so a module with neither date stored gets the current time for
            // both.
            initializeObject.put("cmi.start_date", TimeHelper.isEmpty(tracking.getStartDate(), TimeHelper.FORMAT_EN_FULL) ? TimeHelper.now() : tracking.getStartDate());
            initializeObject.put("cmi.end_date", TimeHelper.isEmpty(tracking.getEndDate(), TimeHelper.FORMAT_EN_FULL) ? TimeHelper.now() : tracking.getEndDate());
            initializeObject.put("cmi.lesson_mode", tracking.getLessonMode());
            initializeObject.put("cmi.ip_address", ScormHelper.UNKNOWN_IP_ADDRESS);

            // Default launch file, kept whenever the manifest cannot be found or parsed, because
            // the catch below swallows every exception.
            String launch_url = "index_lms.html";

            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new File(mContext.getFilesDir().getPath() + "/" + course.getCode() + "/" + module.getCode() + "/imsmanifest.xml"));
                doc.getDocumentElement().normalize();
                Element eElement = doc.getDocumentElement();
                System.out.println(eElement.getNodeName());

                // Only the first resource element is used, and its href is taken as relative to
                // the module folder; a manifest with no resource element causes an exception
                // inside the try, so the default stays.
                Element manifest_resource = (Element) doc.getElementsByTagName("resource").item(0);
                launch_url = manifest_resource.getAttribute("href");
            } catch (Exception e) {
            }

            final JSONObject response = new JSONObject();
            response.put("success", true);
            // Built from the files directory, the course code, the module code and the launch
            // file; for example, course ABC, module M1 and href index.html give
            // <files>/ABC/M1/index.html.
            response.put("launch_url", mContext.getFilesDir().getPath() + "/" + course.getCode() + "/" + module.getCode() + "/" + launch_url);
            response.put("title", module.getTitle());
            response.put("initialize", initializeObject);

            // The WebView is touched only inside runOnUiThread, because this method runs on the
            // JavaScript bridge thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback name from the page is placed into the URL as given, and the
                    // response JSON is its single argument.
                    mWebView.loadUrl("javascript:" + callback + "(" + response.toString() + ")");
                }
            });


        } catch (JSONException e) {
            Sentry.captureException(e);
        }

    }

    @JavascriptInterface
    public void scormUnload(final String data) {
    }

    /**
     * SCORM 1.2 counterpart of scormLoad: the lookups and launch URL logic are the same, but it
     * uses cmi.core names and a single lesson_status.
     */
    @JavascriptInterface
    public void scormLoad12(final String data) {

        try {
            JSONObject params = new JSONObject(data);
            final String callback = params.getString("callback");
            int idModule = params.getInt("id_module");
            int idCourse = params.getInt("id_course");
            User user = UserManager.getUser(mContext);
            Module module = ModuleManager.getById(idModule);
            Course course = CourseManager.getById(idCourse);

            Tracking tracking = module.getTracking();
            // SCORM 1.2 has one lesson_status, so the stored completion and success statuses are
            // folded into it. For example, completed+failed gives failed and incomplete+unknown
            // gives incomplete. Any pair not listed, such as incomplete+passed, gives not
            // attempted.
            String lessonStatus = tracking.getCompletionStatus();
            if (ScormHelper.STATUS_COMPLETED.equals(tracking.getCompletionStatus()) && ScormHelper.STATUS_PASSED.equals(tracking.getSuccessStatus())) {
                lessonStatus = ScormHelper.STATUS_PASSED;
            } else if (ScormHelper.STATUS_COMPLETED.equals(tracking.getCompletionStatus()) && ScormHelper.STATUS_FAILED.equals(tracking.getSuccessStatus())) {
                lessonStatus = ScormHelper.STATUS_FAILED;
            } else if (ScormHelper.STATUS_COMPLETED.equals(tracking.getCompletionStatus()) && ScormHelper.STATUS_UNKNOWN.equals(tracking.getSuccessStatus())) {
                lessonStatus = ScormHelper.STATUS_COMPLETED;
            } else if (ScormHelper.STATUS_INCOMPLETE.equals(tracking.getCompletionStatus()) && ScormHelper.STATUS_UNKNOWN.equals(tracking.getSuccessStatus())) {
                lessonStatus = ScormHelper.STATUS_INCOMPLETE;
            } else {
                lessonStatus = ScormHelper.STATUS_NOT_ATTEMPTED;
            }

            JSONObject initializeObject = new JSONObject();
            initializeObject.put("cmi._version", "1.0");
            initializeObject.put("cmi.core.lesson_status", lessonStatus);
            initializeObject.put("cmi.core.credit", tracking.getCredit());
            initializeObject.put("cmi.core.entry", tracking.getEntry());
            initializeObject.put("cmi.launch_data", tracking.getLaunchData());
            initializeObject.put("cmi.core.student_id", user.getEmail());
            initializeObject.put("cmi.core.student_name", user.getFirstname() + " " + user.getLastname());
            initializeObject.put("cmi.core.total_time", tracking.getTotalTime());
            initializeObject.put("cmi.core.exit", tracking.getExit());
            initializeObject.put("cmi.core.session_time", tracking.getSessionTime());
            initializeObject.put("cmi.suspend_data", tracking.getSuspendData());
            initializeObject.put("cmi.core.lesson_mode", tracking.getLessonMode());
            initializeObject.put("cmi.core.lesson_location", tracking.getLessonLocation());

            initializeObject.put("cmi.ip_address", ScormHelper.UNKNOWN_IP_ADDRESS);
            initializeObject.put("cmi.start_date", TimeHelper.isEmpty(tracking.getStartDate(), TimeHelper.FORMAT_EN_FULL) ? TimeHelper.now() : tracking.getStartDate());
            initializeObject.put("cmi.end_date", TimeHelper.isEmpty(tracking.getEndDate(), TimeHelper.FORMAT_EN_FULL) ? TimeHelper.now() : tracking.getEndDate());


            String launch_url = "index_lms.html";

            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new File(mContext.getFilesDir().getPath() + "/" + course.getCode() + "/" + module.getCode() + "/imsmanifest.xml"));
                doc.getDocumentElement().normalize();
                Element eElement = doc.getDocumentElement();
                System.out.println(eElement.getNodeName());

                Element manifest_resource = (Element) doc.getElementsByTagName("resource").item(0);
                launch_url = manifest_resource.getAttribute("href");
            } catch (Exception e) {
            }

            final JSONObject response = new JSONObject();
            response.put("success", true);
            response.put("launch_url", mContext.getFilesDir().getPath() + "/" + course.getCode() + "/" + module.getCode() + "/" + launch_url);
            response.put("title", module.getTitle());
            response.put("initialize", initializeObject);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + callback + "(" + response.toString() + ")");
                }
            });


        } catch (JSONException e) {
            Sentry.captureException(e);
        }

    }

    @JavascriptInterface
    public void scormCommit(final String data) {

        // Declared outside the try so that the catch can cancel an open transaction and the
        // finally block can close the instance.
        Realm realm = null;
        try {
            JSONObject params = new JSONObject(data);
            final String callback = params.getString("callback");
            int idModule = params.getInt("id_module");
            Module module = ModuleManager.getById(idModule);

            // Unlike scormCommit12, the cmi data arrives as a JSON string inside the params and
            // needs a second parse.
            String cmiString = params.getString("cmi");
            JSONObject cmi = new JSONObject(cmiString);

            try {
                // When the schema needs a migration, Realm is reopened with
                // deleteRealmIfMigrationNeeded, which discards the stored Realm file instead of
                // migrating it.
                realm = Realm.getDefaultInstance();
            } catch (RealmMigrationNeededException e) {
                realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
            }

            // All Tracking changes happen in one transaction. If a required cmi key is missing,
            // getString throws, the catch cancels the transaction, and no partial update is kept.
            realm.beginTransaction();
            // Scores and statuses are overwritten only when the module is not yet completed, or
            // when it is a quiz whose recorded success status is failed. A completed module keeps
            // its outcome otherwise.
            if (!module.getTracking().getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED) || (module.getTracking().getSuccessStatus().equals(ScormHelper.STATUS_FAILED) && module.getType().equals("quiz"))) {
                module.getTracking()
                        .setScoreMin(cmi.optString("cmi.score.min"))
                        .setScoreMax(cmi.optString("cmi.score.max"))
                        .setScoreRaw(cmi.optString("cmi.score.raw"))
                        .setCompletionStatus(cmi.getString("cmi.completion_status"))
                        .setSuccessStatus(cmi.getString("cmi.success_status"));
                // The end date and the interaction results are recorded only when the new
                // completion status is completed.
                if (module.getTracking().getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED)) {
                    module.getTracking()
                            .setEndDate(TimeHelper.now())
                            .setResult(getResultForTracking(cmi));
                }
            }


            // These session fields are updated on every commit, whether or not the block above
            // ran.
            String session_time = ScormHelper.convertSessionTime(cmi.optString("cmi.session_time"));
            // The new total is the old total plus this session, each parsed by ScormHelper.parse
            // and formatted back in SCORM time format; this path parses the raw session_time, not
            // the converted value.
            String total_time = TimeHelper.formatTime(ScormHelper.parse(cmi.optString("cmi.total_time")) + ScormHelper.parse(cmi.optString("cmi.session_time")), ScormHelper.FORMAT_SCORM_TIME);
            module.getTracking()
                    .setScoreScaled(cmi.optString("cmi.score.scaled"))
                    .setLastAccess(TimeHelper.now())
                    .setExit(cmi.getString("cmi.exit"))
                    .setSessionTime(session_time)
                    .setSuspendData(cmi.getString("cmi.suspend_data"))
                    .setEntry(cmi.getString("cmi.entry"))
                    .setCredit(cmi.getString("cmi.credit"))
                    .setLessonMode(cmi.getString("cmi.lesson_mode"))
                    .setLaunchData(cmi.getString("cmi.launch_data"))
                    .setTotalTime(total_time)
                    .setStartDate(cmi.getString("cmi.start_date"));
            realm.commitTransaction();
            // Course bookkeeping runs in separate transactions after the tracking commit.
            Course course = CourseManager.getById(module.getCourseId());
            // Only a course still at status 0 is changed. If this module is a test, or the
            // completed count equals the module count, the course becomes status 1 with an end
            // date, but only if this module is completed; for example, 3 of 3 completed marks it
            // done. Otherwise the course is only flagged for sync.
            if (course.getCompletionStatus()==0) {
                List<Module> modules = course.getModules();
                if (module.isTest() || course.getCountCompleted()==modules.size()) {
                    if (module.getTracking().getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED)) {
                        realm.beginTransaction();
                        course.setCompletionStatus(1);
                        course.setEndDate(TimeHelper.now());
                        course.setNeedToSync(true);
                        realm.commitTransaction();
                    }
                } else {
                    realm.beginTransaction();
                    course.setNeedToSync(true);
                    realm.commitTransaction();
                }
            }


            // The page callback is invoked with no arguments, and only after saving gets this far
            // without an exception.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + callback + "()");
                }
            });
        } catch (JSONException e) {
            // Rolls back whichever transaction was open when parsing failed, so that the finally
            // block never closes Realm in the middle of a transaction.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            Sentry.captureException(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }

    @JavascriptInterface
    public void scormFinish(final String data) {
        // Finishing saves exactly as a commit does; no separate end-of-session step happens here.
        scormCommit(data);
    }

    @JavascriptInterface
    public void scormCommit12(final String data) {

        Realm realm = null;
        try {
            JSONObject params = new JSONObject(data);
            final String callback = params.getString("callback");
            int idModule = params.getInt("id_module");
            Module module = ModuleManager.getById(idModule);

            // In SCORM 1.2 the cmi values arrive as a nested JSON object, so no second parse is
            // needed.
            JSONObject cmi = params.getJSONObject("cmi");

            try {
                realm = Realm.getDefaultInstance();
            } catch (RealmMigrationNeededException e) {
                realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
            }

            realm.beginTransaction();
            if (!module.getTracking().getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED) || (module.getTracking().getSuccessStatus().equals(ScormHelper.STATUS_FAILED) && module.getType().equals("quiz"))) {

                // Map the SCORM 1.2 lesson status onto SCORM 2004 completion and success statuses
                String completionStatus = cmi.getString("cmi.core.lesson_status").equals(ScormHelper.STATUS_PASSED) ? ScormHelper.STATUS_COMPLETED : ScormHelper.STATUS_NOT_ATTEMPTED;
                // Each later pair of assignments overrides the earlier ones only for its own
                // lesson_status value. The results are: passed gives completed/passed, completed
                // gives completed/unknown, failed gives completed/failed, and incomplete gives
                // incomplete/unknown. Anything else, such as browsed, gives not attempted/unknown.
                String successStatus = cmi.getString("cmi.core.lesson_status").equals(ScormHelper.STATUS_PASSED) ? ScormHelper.STATUS_PASSED : ScormHelper.STATUS_UNKNOWN;
                completionStatus = cmi.getString("cmi.core.lesson_status").equals(ScormHelper.STATUS_COMPLETED) ? ScormHelper.STATUS_COMPLETED : completionStatus;
                successStatus = cmi.getString("cmi.core.lesson_status").equals(ScormHelper.STATUS_COMPLETED) ? ScormHelper.STATUS_UNKNOWN : successStatus;
                completionStatus = cmi.getString("cmi.core.lesson_status").equals(ScormHelper.STATUS_FAILED) ? ScormHelper.STATUS_COMPLETED : completionStatus;
                successStatus = cmi.getString("cmi.core.lesson_status").equals(ScormHelper.STATUS_FAILED) ? ScormHelper.STATUS_FAILED : successStatus;
                completionStatus = cmi.getString("cmi.core.lesson_status").equals(ScormHelper.STATUS_INCOMPLETE) ? ScormHelper.STATUS_INCOMPLETE : completionStatus;
                successStatus = cmi.getString("cmi.core.lesson_status").equals(ScormHelper.STATUS_INCOMPLETE) ? ScormHelper.STATUS_UNKNOWN : successStatus;

                module.getTracking()
                        .setScoreMin(cmi.optString("cmi.core.score.min"))
                        .setScoreMax(cmi.optString("cmi.core.score.max"))
                        .setScoreRaw(cmi.optString("cmi.core.score.raw"))
                        .setCompletionStatus(completionStatus)
                        .setSuccessStatus(successStatus);
                if (module.getTracking().getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED)) {
                    module.getTracking()
                            .setEndDate(TimeHelper.now())
                            .setResult(getResultForTracking(cmi));
                }
            }


            // Here cmi.core.session_time is required, and the converted value is both stored and
            // added to the total.
            String session_time = ScormHelper.convertSessionTime(cmi.getString("cmi.core.session_time"));
            String total_time = TimeHelper.formatTime(ScormHelper.parse(cmi.optString("cmi.core.total_time")) + ScormHelper.parse(session_time), ScormHelper.FORMAT_SCORM_TIME);
            module.getTracking()
                    .setScoreScaled(cmi.optString("cmi.core.score.scaled"))
                    .setLastAccess(TimeHelper.now())
                    .setExit(cmi.getString("cmi.core.exit"))
                    .setSessionTime(session_time)
                    .setSuspendData(cmi.getString("cmi.suspend_data"))
                    .setEntry(cmi.getString("cmi.core.entry"))
                    .setCredit(cmi.getString("cmi.core.credit"))
                    .setLessonMode(cmi.getString("cmi.core.lesson_mode"))
                    .setLessonLocation(cmi.getString("cmi.core.lesson_location"))
                    .setLaunchData(cmi.getString("cmi.launch_data"))
                    .setTotalTime(total_time)
                    .setStartDate(cmi.getString("cmi.start_date"));
            // The same course completion and sync rules as in scormCommit follow this commit.
            realm.commitTransaction();

            Course course = CourseManager.getById(module.getCourseId());
            if (course.getCompletionStatus()==0) {
                List<Module> modules = course.getModules();
                if (module.isTest() || course.getCountCompleted()==modules.size()) {
                    if (module.getTracking().getCompletionStatus().equals(ScormHelper.STATUS_COMPLETED)) {
                        realm.beginTransaction();
                        course.setCompletionStatus(1);
                        course.setEndDate(TimeHelper.now());
                        course.setNeedToSync(true);
                        realm.commitTransaction();
                    }
                } else {
                    realm.beginTransaction();
                    course.setNeedToSync(true);
                    realm.commitTransaction();
                }
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + callback + "()");
                }
            });

        } catch (JSONException e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            Sentry.captureException(e);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    @JavascriptInterface
    public void scormFinish12(final String data) {
        scormCommit12(data);
    }

    /**
     * Builds a JSON array string of interactions from flat cmi keys, walking index 0, 1, 2 and so
     * on while cmi.interactions.N.result exists. The first missing index ends the walk; for
     * example, results at 0 and 1 but not 2 give two entries. Only the first correct response
     * pattern and the first objective are kept. Absent fields become empty strings through
     * optString.
     */
    private String getResultForTracking(JSONObject cmi) {

        JSONArray result = new JSONArray();

        int index = 0;
        while (cmi.has("cmi.interactions." + index + ".result")) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", cmi.optString("cmi.interactions." + index + ".id"));
                object.put("type", cmi.optString("cmi.interactions." + index + ".type"));
                object.put("learner_response", cmi.optString("cmi.interactions." + index + ".learner_response"));
                object.put("result", cmi.optString("cmi.interactions." + index + ".result"));
                object.put("correct_response", cmi.optString("cmi.interactions." + index + ".correct_responses.0.pattern"));
                object.put("description", cmi.optString("cmi.interactions." + index + ".description"));
                object.put("weighting", cmi.optString("cmi.interactions." + index + ".weighting"));
                object.put("latency", cmi.optString("cmi.interactions." + index + ".latency"));
                object.put("timestamp", cmi.optString("cmi.interactions." + index + ".timestamp"));
                object.put("objectives", cmi.optString("cmi.interactions." + index + ".objectives.0.id"));
                object.put("success_status", cmi.optString("cmi.interactions." + index + ".objectives.0.success_status"));
                result.put(object);
                index++;
            } catch (JSONException e) {
                Sentry.captureException(e);
            }
        }

        return result.toString();

    }

    @JavascriptInterface
    public void restartPlayer(final String data) {

        // Only echoes the call: the named callback is invoked with no arguments, and no player
        // state is changed here.
        try {
            JSONObject params = new JSONObject(data);
            final String callback = params.getString("callback");

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + callback + "()");
                }
            });
        } catch (JSONException e) {
            Sentry.captureException(e);
        }


    }

}
