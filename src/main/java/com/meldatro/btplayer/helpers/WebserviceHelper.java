/*
 * Wraps each call the app makes to its course server in a static method that checks for a network,
 * sends the request through the shared asynchronous client with the user's token as the
 * Authorization header, and reports the outcome only through a WebserviceCallback. Each response
 * handler unpacks the server's success/error/data JSON: a "failure" value or a malformed body
 * becomes onFailure with a message, and transport errors become the server-down message. The
 * courses and modules calls also write what they receive into the local Realm store through
 * CourseManager and ModuleManager. The tracking call first fetches the device's public IP address,
 * then uploads per-module progress and marks the uploaded courses as synced. Nothing is returned
 * directly, so a step that needs an earlier result, as profile needs the token from authenticate,
 * must start from that callback.
 */
package com.meldatro.btplayer.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.meldatro.btplayer.BuildConfig;
import com.meldatro.btplayer.R;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.Domain;
import com.meldatro.btplayer.models.Module;
import com.meldatro.btplayer.models.Tracking;
import com.meldatro.btplayer.models.User;
import com.meldatro.btplayer.tasks.DownloadImageTask;

import cz.msebera.android.httpclient.message.BasicHeader;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;
import io.sentry.core.Sentry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goal of this class is to :
 *      1. Handle webservice calls process
 *      2. Persist datas according to the return of wbservice call
 *
 */
public class WebserviceHelper {

    /**
     * Shared by every request here except the synchronous path of modules; being static, one
     * client instance serves all callers while a new response handler is created per call.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Is network activated
     * @param context Application context
     * @return True if network is present
     */
    public static boolean isCallable(Context context) {
        // getActiveNetworkInfo returns null when no network is active, which the check below
        // treats as not callable; a network that is still connecting counts as callable, so a
        // request may still fail later and reach a handler's onFailure.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        return (info != null && info.isConnectedOrConnecting());
    }

    /**
     * Generate authentication header bearer token
     * @param accessToken Access token
     * @return Header bearer
     */
    private static cz.msebera.android.httpclient.Header[] getHeaders(String accessToken) {
        ArrayList<cz.msebera.android.httpclient.Header> lstHeaders = new ArrayList<>();
        // The token becomes the whole Authorization value with no scheme prefix added here, so the
        // stored token must already be in the form the server expects.
        lstHeaders.add(new BasicHeader("Authorization", accessToken));
        // The client's get and post overloads used below take a Header array, so the single-entry
        // list is converted before returning.
        return lstHeaders.toArray(new cz.msebera.android.httpclient.Header[lstHeaders.size()]);
    }

    /**
     * Handle authenticate with server
     * @param context Application context
     * @param username Email
     * @param password Password
     * @param domain Domain object
     * @param force Force flag sent to the server
     * @param wsCbk Callback execute when the process is finished
     */
    public static void authenticate(final Context context, final String username, String password, final Domain domain, boolean force, final WebserviceCallback wsCbk) {
        // Each public call starts with this check and reports the localized not-callable message
        // synchronously, before any request is queued.
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }

        // Endpoints are appended directly to the domain's API URL, so getApiUrl must end with a
        // separator, e.g. a base ending in "/api/" yields ".../api/user/authenticate".
        String url = domain.getApiUrl() + "user/authenticate";

        RequestParams params = new RequestParams();
        params.add("username", username);
        params.add("password", password);
        params.add("device_id", "token");
        // The boolean force flag is sent as text: true becomes "1", false becomes "0".
        params.add("force", force ? "1" : "0");
        params.add("device_brand", "Android");

        // This post overload sends the params form-encoded without an Authorization header, since
        // no token exists yet; the handler runs when the response arrives, after authenticate has
        // returned.
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                try {
                    // The server signals logical errors inside a successful body through success
                    // equal to "failure"; a body missing the success key throws JSONException and
                    // ends in the generic error message.
                    if (responses.getString("success").equals("failure")) {
                        // Only this exact server text is swapped for the localized login error;
                        // any other error string is passed to the caller verbatim.
                        if (responses.getString("error").equals("Bad login/password")) {
                            wsCbk.onFailure(context.getResources().getString(R.string.webs_login_error));
                        } else {
                            wsCbk.onFailure(responses.getString("error"));
                        }
                        return;
                    }

                    JSONObject responseData = responses.getJSONObject("data");

                    int userId = responseData.getInt("user_id");
                    String accessToken = responseData.getString("access_token");

                    // A user id of 0 or an empty token is treated as a failed login even though
                    // the server answered success.
                    if (userId == 0 || accessToken.isEmpty()) {
                        wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                        return;
                    }

                    // The User is built in memory and handed to the callback; nothing here
                    // persists it, and its names, email and phone are left for profile to fill in.
                    User user = new User();
                    user.setId(userId)
                            .setUsername(username)
                            .setDomain(domain)
                            .setToken(accessToken);

                    wsCbk.onSuccess(user);
                } catch (JSONException e) {
                    Sentry.captureException(e);
                    wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // This overload runs when the error body parses as JSON and the next one when it
                // does not or the request failed outright; both give the same server-down message
                // whatever the status code, so an authorization error reads the same as an outage.
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }
        });
    }

    /**
     * Handle get profile from server
     * @param context Application context
     * @param user User object
     * @param wsCbk Callback execute when the process is finished
     */
    public static void profile(final Context context, final User user, final WebserviceCallback wsCbk) {
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }

        // Needs the User's domain and token to be set, as authenticate sets them on the User it
        // returns.
        String url = user.getDomain().getApiUrl() + "user/profile";

        // An empty RequestParams is passed because this get overload is the one that accepts the
        // header array.
        client.get(context, url, getHeaders(user.getToken()), new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                try {
                    if (responses.getString("success").equals("failure")) {
                        wsCbk.onFailure(responses.getString("error"));
                        return;
                    }

                    JSONObject responseData = responses.getJSONObject("data");

                    String firstname = responseData.getString("firstname");
                    String lastname = responseData.getString("lastname");
                    String email = responseData.getString("email");
                    String phone = responseData.getString("phone");

                    // Phone may be empty, but a blank first name, last name or email rejects the
                    // whole profile, and the User is left unchanged because the setters below have
                    // not run yet.
                    if (firstname.isEmpty() || lastname.isEmpty() || email.isEmpty()) {
                        wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                        return;
                    }

                    // The caller's User is updated in place, and that same instance is passed back
                    // through the callback.
                    user.setFirstname(firstname)
                            .setLastname(lastname)
                            .setEmail(email)
                            .setPhone(phone);

                    wsCbk.onSuccess(user);
                } catch (JSONException e) {
                    Sentry.captureException(e);
                    wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }
        });
    }

    /**
     * Handle logout of server
     * @param context Application context
     * @param user User object
     * @param wsCbk Callback execute when the process is finished
     */
    public static void logout(final Context context, final User user, final WebserviceCallback wsCbk) {
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }

        String url = user.getDomain().getApiUrl() + "user/logout";

        // The response's data field is never read; only the success value decides the outcome.
        client.get(context, url, getHeaders(user.getToken()), new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                try {
                    if (responses.getString("success").equals("failure")) {
                        wsCbk.onFailure(responses.getString("error"));
                        return;
                    }

                    // Returns the same User unchanged; nothing here clears its token or any stored
                    // data.
                    wsCbk.onSuccess(user);
                } catch (JSONException e) {
                    Sentry.captureException(e);
                    wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }
        });
    }

    /**
     * Handle courses recovery from server
     * @param context Application context
     * @param user User object
     * @param wsCbk Callback execute when the process is finished
     */
    public static void courses(final Context context, final User user, final WebserviceCallback wsCbk) {
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }

        JSONArray inscriptionAvailable = new JSONArray();
        RealmResults<Course> courses = CourseManager.getAllCourses();
        for (int i = 0; i < courses.size(); i++) {
            inscriptionAvailable.put(courses.get(i).getInscriptionId());
        }

        String url = user.getDomain().getApiUrl() + "user/courses";
        RequestParams params = new RequestParams();
        params.add("offline_course", "1");
        params.add("last_update", "");
        params.add("inscription_list", "");
        // This overload takes explicit headers, so the content type has to be given too; the
        // params go out form-encoded next to the token header.
        client.post(context, url, getHeaders(user.getToken()), params, "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                // Declared outside the try so the catch can cancel an open transaction and finally
                // can close the instance on every exit, including the early failure return where
                // it is still null.
                Realm realm = null;
                try {
                    if (responses.getString("success").equals("failure")) {
                        wsCbk.onFailure(responses.getString("error"));
                        return;
                    }

                    JSONObject data = responses.getJSONObject("data");

                    /**
                     * Delete course if it is inside to_delete object
                     */
                    ArrayList<Integer> toDelete = new ArrayList<>();
                    // to_delete maps arbitrary keys to inscription ids and only the values are
                    // used, e.g. {"a":12,"b":15} deletes inscriptions 12 and 15; if the server
                    // sends something other than an object here, JSONException ends the whole
                    // sync.
                    JSONObject jsonDelete = data.getJSONObject("to_delete");
                    Iterator<String> keysDelete = jsonDelete.keys();
                    while (keysDelete.hasNext()) {
                        toDelete.add(jsonDelete.getInt(keysDelete.next()));
                    }
                    // An empty list skips the call, so CourseManager is not touched when nothing
                    // is removed.
                    if (!toDelete.isEmpty()) {
                        CourseManager.deleteByInscriptionId(toDelete);
                    }

                    /**
                     * Add course if it is inside to_add object
                     */
                    JSONObject jsonCourses = data.getJSONObject("to_add");
                    Iterator<String> keys = jsonCourses.keys();

                    try {
                        // One Realm instance serves both the to_add and to_modify loops and is
                        // closed in finally.
                        realm = Realm.getDefaultInstance();
                    } catch (RealmMigrationNeededException ignore) {
                        // When the stored schema no longer matches the models, this configuration
                        // deletes the database file it points to and opens it empty, so the sync
                        // continues instead of failing.
                        RealmConfiguration config = new RealmConfiguration.Builder()
                                .deleteRealmIfMigrationNeeded()
                                .build();
                        realm = Realm.getInstance(config);
                    }
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject jsonCourse = jsonCourses.getJSONObject(key);
                        // Each course gets its own transaction, so courses committed earlier in
                        // the loop stay stored if a later entry is malformed.
                        realm.beginTransaction();

                        Course course;
                        // A course already stored under this inscription id is reused and its
                        // fields overwritten; only an unknown inscription id leads to a new Course
                        // carrying both the inscription id and the course id.
                        if (CourseManager.getByInscriptionId(jsonCourse.getInt("inscription_id")) != null) {
                            course = CourseManager.getByInscriptionId(jsonCourse.getInt("inscription_id"));
                        } else {
                            course = new Course()
                                    .setInscriptionId(jsonCourse.getInt("inscription_id"))
                                    .setId(jsonCourse.getInt("id"));
                        }

                        // Duration is multiplied by 60000, e.g. 15 becomes 900000, the number of
                        // milliseconds in 15 minutes; is_completed is stored as the integer it
                        // holds.
                        course.setThemeId(jsonCourse.getInt("theme_id"))
                                .setCode(jsonCourse.getString("code"))
                                .setLocale(jsonCourse.getString("locale"))
                                .setTitle(jsonCourse.getString("short_title"))
                                .setDescription(jsonCourse.getString("description"))
                                .setLastUpdate(jsonCourse.getString("last_update"))
                                .setCompletionStatus(jsonCourse.getInt("is_completed"))
                                .setDuration(jsonCourse.getInt("duration") * 60000);

                        // Android's getString renders a JSON false as the text "false", so both a
                        // boolean false and the string "false" leave the stored size untouched;
                        // otherwise getInt accepts a number or a numeric string.
                        if (!jsonCourse.getString("size").equals("false")) {
                            course.getDownload().setSize(jsonCourse.getInt("size"));
                        }

                        String imageUrl;
                        // An empty image_url skips the thumbnail step, keeping any thumbnail an
                        // existing course already has.
                        if (!jsonCourse.getString("image_url").isEmpty()) {
                            imageUrl = jsonCourse.getString("image_url");
                            String imagePath = imageUrl;

                            if (imagePath.startsWith("/")) {
                                imagePath = imagePath.substring(1, imagePath.length());
                            }
                            if (!imagePath.startsWith("http")) {
                                imageUrl = user.getDomain().getAssetUrl() + imagePath;
                            }

                            try {
                                // get() waits for the download task's result, so each thumbnail is
                                // fetched before this course's transaction commits; a null or
                                // empty result keeps the previous thumbnail.
                                byte[] asset = new DownloadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl).get();
                                if (asset != null && asset.length > 0) {
                                    course.setImageThumb(asset);
                                }
                            } catch (InterruptedException | ExecutionException e) {
                                // A failed or interrupted download is only reported to Sentry; the
                                // course is still committed and saved without a new image.
                                Sentry.captureException(e);
                            }
                        }

                        // The downloaded flag is set when the course's archive is already on disk;
                        // a missing archive leaves the flag as it was.
                        if (CourseManager.isArchiveOnDisk(context, course)) {
                            course.getDownload().setIsDownloaded(true);
                        }
                        realm.commitTransaction();

                        // save runs after the commit, outside this course's transaction.
                        CourseManager.save(course);
                    }

                    /**
                     * Intersect and modify if course is inside to_modify object
                     */
                    JSONObject jsonCoursesToModify = data.getJSONObject("to_modify");
                    // to_modify entries go through exactly the same steps as to_add, including
                    // creating a course when its inscription id is not stored yet.
                    Iterator<String> keysToModify = jsonCoursesToModify.keys();
                    while (keysToModify.hasNext()) {
                        String key = keysToModify.next();
                        JSONObject jsonCourse = jsonCoursesToModify.getJSONObject(key);
                        realm.beginTransaction();

                        Course course;
                        if (CourseManager.getByInscriptionId(jsonCourse.getInt("inscription_id")) != null) {
                            course = CourseManager.getByInscriptionId(jsonCourse.getInt("inscription_id"));
                        } else {
                            course = new Course()
                                    .setInscriptionId(jsonCourse.getInt("inscription_id"))
                                    .setId(jsonCourse.getInt("id"));
                        }

                        course.setThemeId(jsonCourse.getInt("theme_id"))
                                .setCode(jsonCourse.getString("code"))
                                .setLocale(jsonCourse.getString("locale"))
                                .setTitle(jsonCourse.getString("short_title"))
                                .setDescription(jsonCourse.getString("description"))
                                .setLastUpdate(jsonCourse.getString("last_update"))
                                .setCompletionStatus(jsonCourse.getInt("is_completed"))
                                .setDuration(jsonCourse.getInt("duration") * 60000);

                        if (!jsonCourse.getString("size").equals("false")) {
                            course.getDownload().setSize(jsonCourse.getInt("size"));
                        }

                        String imageUrl;
                        if (!jsonCourse.getString("image_url").isEmpty()) {
                            imageUrl = jsonCourse.getString("image_url");
                            String imagePath = imageUrl;

                            if (imagePath.startsWith("/")) {
                                imagePath = imagePath.substring(1, imagePath.length());
                            }
                            if (!imagePath.startsWith("http")) {
                                imageUrl = user.getDomain().getAssetUrl() + imagePath;
                            }

                            try {
                                byte[] asset = new DownloadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl).get();
                                if (asset != null && asset.length > 0) {
                                    course.setImageThumb(asset);
                                }
                            } catch (InterruptedException | ExecutionException e) {
                                Sentry.captureException(e);
                            }
                        }

                        if (CourseManager.isArchiveOnDisk(context, course)) {
                            course.getDownload().setIsDownloaded(true);
                        }
                        realm.commitTransaction();

                        CourseManager.save(course);
                    }

                    // Reached only when all three sections parsed; the callback carries no data,
                    // so the results exist only in the local store.
                    wsCbk.onSuccess();
                } catch (JSONException e) {
                    // A course left half written is not committed.
                    if (realm != null && realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    Sentry.captureException(e);
                    // A JSONException anywhere, such as a missing to_delete, to_add or to_modify
                    // object, reports the generic error, while deletions and courses committed
                    // before that point remain.
                    wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }
        });
    }

    /**
     * Handle comment submission to server
     * @param context Application context
     * @param user User object
     * @param content Comment text content
     * @param wsCbk Callback execute when the process is finished
     */
    public static void comment(final Context context, final User user, String content, final WebserviceCallback wsCbk) {
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }

        String url = user.getDomain().getApiUrl() + "user/comment";
        RequestParams params = new RequestParams();
        params.add("description", content);
        // Device details come from android.os.Build: manufacturer and model joined by one space,
        // plus the OS release string in os_version.
        params.add("model", Build.MANUFACTURER + " " + Build.MODEL);
        params.add("os_version", Build.VERSION.RELEASE);
        params.add("brand", "Android");
        // The app version is the build's version name and is not read from the package.
        params.add("app_version", BuildConfig.VERSION_NAME);

        client.post(context, url, getHeaders(user.getToken()), params, "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                try {
                    if (responses.getString("success").equals("failure")) {
                        wsCbk.onFailure(responses.getString("error"));
                        return;
                    }

                    // Success carries no data; the response's data field is not read.
                    wsCbk.onSuccess();
                } catch (JSONException e) {
                    Sentry.captureException(e);
                    wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }
        });
    }

    /**
     * Handle course url download recovery from server
     * @param context Application context
     * @param user User object
     * @param formationId Formation id
     * @param wsCbk Callback execute when the process is finished
     */
    public static void content(final Context context, final User user, final int formationId, final WebserviceCallback wsCbk) {
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }

        String url = user.getDomain().getApiUrl() + "course/content";
        RequestParams params = new RequestParams();
        // The int id is sent as a query parameter string, e.g. 42 becomes "42".
        params.add("formation_id", formationId + "");

        client.get(context, url, getHeaders(user.getToken()), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                try {
                    if (responses.getString("success").equals("failure")) {
                        wsCbk.onFailure(responses.getString("error"));
                        return;
                    }

                    JSONObject data = responses.getJSONObject("data");
                    String downloadUrl = data.getString("download_url");

                    // An empty download_url counts as failure; otherwise the URL text itself is
                    // passed to onSuccess.
                    if (downloadUrl.isEmpty()) {
                        wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                        return;
                    }

                    wsCbk.onSuccess(downloadUrl);
                } catch (JSONException e) {
                    Sentry.captureException(e);
                    wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }
        });
    }

    /**
     * Handle module recovery from server
     * @param context Application context
     * @param user User object
     * @param courseId Course id
     * @param isFirstSync True to use the shared asynchronous client, false to use a synchronous one
     * @param wsCbk Callback execute when the process is finished
     */
    public static void modules(final Context context, final User user, final int courseId, final boolean isFirstSync, final WebserviceCallback wsCbk) {
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }

        String url = user.getDomain().getApiUrl() + "user/modules";

        // The course must already be stored locally, since its inscription id and its modules'
        // last update stamp are read before any request is made.
        final Course course = CourseManager.getById(courseId);

        RequestParams params = new RequestParams();
        params.add("inscription_id", course.getInscriptionId() + "");
        // time_stamp is the stamp ModuleManager holds for this course's modules; the handler below
        // stores data.last_update on each module it saves.
        params.add("time_stamp", ModuleManager.getLastUpdate(course.getId()));

        AsyncHttpClient httpClient;
        // true reuses the shared asynchronous client, whose handler runs after modules returns;
        // false builds a SyncHttpClient whose get blocks until the handler has run, so that path
        // belongs on a background thread and the callback fires before modules returns.
        if (isFirstSync) {
            httpClient = client;
        } else {
            // Looper.prepare() throws if the calling thread already has a Looper, as a pooled
            // thread has after an earlier download, so a Looper is only prepared once per thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            httpClient = new SyncHttpClient();
        }
        httpClient.get(context, url, getHeaders(user.getToken()), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                try {
                    if (responses.getString("success").equals("failure")) {
                        wsCbk.onFailure(responses.getString("error"));
                        return;
                    }

                    JSONObject data = responses.getJSONObject("data");

                    /**
                     * Add modules if it is inside toAdd object
                     */
                    JSONObject modulesToAdd = data.getJSONObject("toAdd");
                    // Keys of toAdd are ignored and each value is one module object; these section
                    // names are camelCase, unlike the snake_case sections of the courses response.
                    Iterator<String> keys = modulesToAdd.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject jsonModule = modulesToAdd.getJSONObject(key);

                        // Every tracking field is required except lesson_location, which defaults
                        // to an empty string; any other missing key throws and abandons the rest
                        // of the response.
                        Tracking tracking = new Tracking()
                                .setCompletionStatus(jsonModule.getString("completion_status"))
                                .setSuccessStatus(jsonModule.getString("success_status"))
                                .setLaunchData(jsonModule.getString("launch_data"))
                                .setCredit(jsonModule.getString("credit"))
                                .setEntry(jsonModule.getString("entry"))
                                .setExit(jsonModule.getString("exit"))
                                .setTotalTime(jsonModule.getString("total_time"))
                                .setSessionTime(jsonModule.getString("session_time"))
                                .setSuspendData(jsonModule.getString("suspend_data"))
                                .setLastAccess(jsonModule.getString("last_access"))
                                .setScoreMin(jsonModule.getString("score_min"))
                                .setScoreMax(jsonModule.getString("score_max"))
                                .setScoreRaw(jsonModule.getString("score_raw"))
                                .setLessonMode(jsonModule.getString("lesson_mode"))
                                .setLessonLocation(jsonModule.has("lesson_location") ? jsonModule.getString("lesson_location") : "")
                                .setStartDate(jsonModule.getString("start_date"))
                                .setEndDate(jsonModule.getString("end_date"))
                                .setResult(jsonModule.getString("results"));

                        // is_test counts as true only for the exact text "1", standard_type
                        // defaults to "scorm2004" when absent, and last_update comes from the
                        // response's data object, so all modules saved from one response share one
                        // stamp.
                        Module module = new Module()
                                .setId(jsonModule.getInt("id"))
                                .setCourseId(course.getId())
                                .setTitle(jsonModule.getString("title"))
                                .setDescription(jsonModule.getString("description"))
                                .setCode(jsonModule.getString("code"))
                                .setDuration(jsonModule.getString("duration"))
                                .setPrerequisites(jsonModule.getString("prerequisites"))
                                .setIsTest(jsonModule.getString("is_test").equals("1"))
                                .setOrder(jsonModule.getInt("display_order"))
                                .setType(jsonModule.getString("type"))
                                .setStandardType(jsonModule.has("standard_type") ? jsonModule.getString("standard_type") : "scorm2004")
                                .setTransition(jsonModule.getString("transition"))
                                .setLastUpdate(data.getString("last_update"))
                                .setTracking(tracking);

                        // Each module is saved as soon as it is built, so modules saved before a
                        // malformed entry stay stored when the catch reports failure.
                        ModuleManager.save(module);
                    }

                    /**
                     * Intersect and add module if it is inside toModify object
                     */
                    JSONObject modulesToModify = data.getJSONObject("toModify");
                    // No stored module is read here; each toModify entry is rebuilt from scratch
                    // like a toAdd one, and the fresh Module with the same id is handed to
                    // ModuleManager.save.
                    Iterator<String> keysModify = modulesToModify.keys();
                    while (keysModify.hasNext()) {
                        String key = keysModify.next();
                        JSONObject jsonModule = modulesToModify.getJSONObject(key);

                        Tracking tracking = new Tracking()
                                .setCompletionStatus(jsonModule.getString("completion_status"))
                                .setSuccessStatus(jsonModule.getString("success_status"))
                                .setLaunchData(jsonModule.getString("launch_data"))
                                .setCredit(jsonModule.getString("credit"))
                                .setEntry(jsonModule.getString("entry"))
                                .setExit(jsonModule.getString("exit"))
                                .setTotalTime(jsonModule.getString("total_time"))
                                .setSessionTime(jsonModule.getString("session_time"))
                                .setSuspendData(jsonModule.getString("suspend_data"))
                                .setLastAccess(jsonModule.getString("last_access"))
                                .setScoreMin(jsonModule.getString("score_min"))
                                .setScoreMax(jsonModule.getString("score_max"))
                                .setScoreRaw(jsonModule.getString("score_raw"))
                                .setStartDate(jsonModule.getString("start_date"))
                                .setEndDate(jsonModule.getString("end_date"))
                                .setLessonMode(jsonModule.getString("lesson_mode"))
                                .setLessonLocation(jsonModule.has("lesson_location") ? jsonModule.getString("lesson_location") : "")
                                .setResult(jsonModule.getString("results"));

                        Module module = new Module()
                                .setId(jsonModule.getInt("id"))
                                .setCourseId(course.getId())
                                .setTitle(jsonModule.getString("title"))
                                .setDescription(jsonModule.getString("description"))
                                .setCode(jsonModule.getString("code"))
                                .setDuration(jsonModule.getString("duration"))
                                .setPrerequisites(jsonModule.getString("prerequisites"))
                                .setIsTest(jsonModule.getString("is_test").equals("1"))
                                .setOrder(jsonModule.getInt("display_order"))
                                .setType(jsonModule.getString("type"))
                                .setStandardType(jsonModule.has("standard_type") ? jsonModule.getString("standard_type") : "scorm2004")
                                .setTransition(jsonModule.getString("transition"))
                                .setLastUpdate(data.getString("last_update"))
                                .setTracking(tracking);

                        ModuleManager.save(module);
                    }

                    // The callback carries no data; the modules exist only in the local store.
                    wsCbk.onSuccess();
                } catch (JSONException e) {
                    Sentry.captureException(e);
                    wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }
        });
    }

    /**
     * Handle tracking send to server
     * @param context Application context
     * @param user User object
     * @param listCourses List of courses id
     * @param wsCbk Callback execute when the process is finished
     */
    public static void tracking(final Context context, final User user, final List<Integer> listCourses, final WebserviceCallback wsCbk) {
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }
        // The public IP is fetched first because every tracking entry carries it; if that lookup
        // fails, its error goes straight to wsCbk and no tracking is sent.
        ipAddress(context, new WebserviceCallback() {
            @Override
            public void onSuccess(String ipAddress) {
                String url = user.getDomain().getApiUrl() + "user/tracking";

                JSONArray inscription = new JSONArray();
                for (int i = 0; i < listCourses.size(); i++) {
                    // Each id in listCourses must resolve to a stored course; its modules are
                    // serialized in the order getModules returns them.
                    Course course = CourseManager.getById(listCourses.get(i));

                    try {
                        JSONArray jsonTracks = new JSONArray();
                        List<Module> modules = course.getModules();
                        // The sum starts from ScormHelper.parse of a zero duration, so the start
                        // value and each module's parsed total_time share the unit parse returns.
                        long totalCourseTime = ScormHelper.parse("PT00H00M00S");
                        for (int j = 0; j < modules.size(); j++) {
                            JSONObject jsonTrack = new JSONObject();
                            jsonTrack.put("inscription_id", course.getInscriptionId());
                            jsonTrack.put("module_id", modules.get(j).getId());
                            jsonTrack.put("user_id", user.getId());
                            jsonTrack.put("session_time", modules.get(j).getTracking().getSessionTime());
                            jsonTrack.put("suspend_data", modules.get(j).getTracking().getSuspendData());
                            jsonTrack.put("success_status", modules.get(j).getTracking().getSuccessStatus());
                            jsonTrack.put("completion_status", modules.get(j).getTracking().getCompletionStatus());
                            jsonTrack.put("total_time", modules.get(j).getTracking().getTotalTime());
                            jsonTrack.put("exit", modules.get(j).getTracking().getExit());
                            jsonTrack.put("score_min", modules.get(j).getTracking().getScoreMin());
                            jsonTrack.put("score_max", modules.get(j).getTracking().getScoreMax());
                            jsonTrack.put("score_raw", modules.get(j).getTracking().getScoreRaw());
                            jsonTrack.put("score_scaled", modules.get(j).getTracking().getScoreScaled());
                            jsonTrack.put("last_access", modules.get(j).getTracking().getLastAccess());
                            jsonTrack.put("start_date", modules.get(j).getTracking().getStartDate());
                            jsonTrack.put("end_date", modules.get(j).getTracking().getEndDate());
                            jsonTrack.put("lesson_mode", modules.get(j).getTracking().getLessonMode());
                            jsonTrack.put("lesson_location", modules.get(j).getTracking().getLessonLocation());
                            jsonTrack.put("learner_id", user.getId());
                            // learner_name joins the names profile sets on the User with one
                            // space, and learner_id repeats the user id already sent as user_id.
                            jsonTrack.put("learner_name", user.getFirstname() + " " + user.getLastname());
                            jsonTrack.put("results", modules.get(j).getTracking().getResult());
                            jsonTrack.put("ip_address", ipAddress);

                            totalCourseTime += ScormHelper.parse(modules.get(j).getTracking().getTotalTime());
                            jsonTracks.put(jsonTrack);
                        }
                        // The course counts as completed only when getCountCompleted equals the
                        // module count, e.g. 3 of 4 gives incomplete and 4 of 4 gives completed.
                        String completionStatus = ScormHelper.STATUS_INCOMPLETE;
                        if (course.getCountCompleted() == modules.size()) {
                            completionStatus = ScormHelper.STATUS_COMPLETED;
                        }

                        // The summed time is turned back into SCORM duration text with
                        // ScormHelper's format before it is sent as the course total.
                        String formattedTotalCourseTime = TimeHelper.formatTime(totalCourseTime, ScormHelper.FORMAT_SCORM_TIME);

                        JSONObject jsonCourse = new JSONObject();
                        jsonCourse.put("inscription_id", course.getInscriptionId());
                        jsonCourse.put("completion_status", completionStatus);
                        jsonCourse.put("end_date", course.getEndDate());
                        jsonCourse.put("total_time", formattedTotalCourseTime);
                        jsonCourse.put("tracking", jsonTracks);

                        inscription.put(jsonCourse);
                    } catch (JSONException e) {
                        Sentry.captureException(e);
                        // One malformed course stops the whole upload: failure is reported and the
                        // method returns before any request is sent.
                        wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                        return;
                    }

                }

                RequestParams params = new RequestParams();
                // All courses travel as a single JSON text in the inscriptions form field, e.g.
                // [{"inscription_id":7,"completion_status":...,"tracking":[...]}].
                params.put("inscriptions", inscription.toString());
                client.post(context, url, getHeaders(user.getToken()), params, "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                        Realm realm = null;
                        try {
                            if (responses.getString("success").equals("failure")) {
                                wsCbk.onFailure(responses.getString("error"));
                                return;
                            }

                            JSONObject data = responses.getJSONObject("data");

                            try {
                                realm = Realm.getDefaultInstance();
                            } catch (RealmMigrationNeededException ignore) {
                                RealmConfiguration config = new RealmConfiguration.Builder()
                                        .deleteRealmIfMigrationNeeded()
                                        .build();
                                realm = Realm.getInstance(config);
                            }
                            // One transaction stamps every course in listCourses with the same
                            // server last_sync and clears needToSync, so on a JSONException the
                            // cancel in the catch leaves none of them marked.
                            realm.beginTransaction();
                            for (int i = 0; i < listCourses.size(); i++) {
                                Course course = CourseManager.getById(listCourses.get(i));
                                course.setLastSync(data.getString("last_sync"));
                                course.setNeedToSync(false);
                            }
                            realm.commitTransaction();

                            wsCbk.onSuccess();
                        } catch (JSONException e) {
                            if (realm != null && realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            Sentry.captureException(e);
                            wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                        } finally {
                            if (realm != null) {
                                realm.close();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
                    }

                    @Override
                    public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                        wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                wsCbk.onFailure(error);
            }
        });
    }

    /**
     * Global IP address recovery
     * @param context Application context
     * @param wsCbk Callback execute when the process is finished
     */
    private static void ipAddress(final Context context, final WebserviceCallback wsCbk) {
        if (!isCallable(context)) {
            wsCbk.onFailure(context.getResources().getString(R.string.webs_not_callable));
            return;
        }

        // A public IP-echo service asked for JSON; it needs no token, so this request carries no
        // Authorization header.
        String url = "http://api.ipify.org?format=json";

        client.get(context, url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, JSONObject responses) {
                try {
                    // The address is read from the reply's ip field and passed on as text to the
                    // tracking upload.
                    String ipAddress = responses.getString("ip");
                    wsCbk.onSuccess(ipAddress);
                } catch (JSONException e) {
                    Sentry.captureException(e);
                    wsCbk.onFailure(context.getResources().getString(R.string.webs_random_error));
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                wsCbk.onFailure(context.getResources().getString(R.string.webs_server_down));
            }
        });
    }
}
