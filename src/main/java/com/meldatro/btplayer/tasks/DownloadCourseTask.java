/*
 * Runs one course download in the background for a row of the downloads list. It streams the zip
 * from downloadUrl into the app's files directory, checks that the file is a valid zip and that
 * every entry stays inside that directory, then extracts it and deletes the zip. Next it requests
 * the course's modules from the webservice, marks the course as downloaded in Realm and posts a
 * notification that opens the course. Progress goes to the row's progress bar: 0 to 50 while
 * downloading, 75 after extraction, 90 when the module request succeeds. Every failure path calls
 * cancel(true), so onCancelled resets the Realm state and deletes the files instead of
 * onPostExecute running. Both of those callbacks remove the task from TaskHelper under the same
 * key.
 */
package com.meldatro.btplayer.tasks;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.activities.AuthenticationActivity;
import com.meldatro.btplayer.activities.DashboardActivity;
import com.meldatro.btplayer.activities.DownloadsActivity;
import com.meldatro.btplayer.activities.ModulesActivity;
import com.meldatro.btplayer.adapters.DownloadsAdapter;
import com.meldatro.btplayer.helpers.FileHelper;
import com.meldatro.btplayer.helpers.MemoryHelper;
import com.meldatro.btplayer.helpers.TaskHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.User;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;
import io.sentry.core.Sentry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class DownloadCourseTask extends AsyncTask<Void, Integer, Void> {
    private static final String TAG = "DownloadCourseTask";
    private User user;
    /**
     * Provides the Context for the files directory, strings and notifications, and is the activity
     * that launches the logout screen and receives setForceReload.
     */
    private DownloadsActivity activity;
    /**
     * The row receiving progress and finish or cancel callbacks; updateHolder can swap it while
     * the task runs.
     */
    private DownloadsAdapter.ViewHolder holder;
    private int courseId;
    private String folderPath;
    private String downloadUrl;

    public DownloadCourseTask(DownloadsActivity activity, User user, int courseId, String downloadUrl, DownloadsAdapter.ViewHolder holder) {
        this.activity = activity;
        this.user = user;
        this.courseId = courseId;
        // The zip is written to <folderPath>/<code>.zip, and both extraction and isInsideFolder
        // use this directory as the base.
        folderPath = activity.getFilesDir().getPath();
        this.downloadUrl = downloadUrl;
        this.holder = holder;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Values arrive as 0 to 50 during the download, then 75 and 90.
        holder.pbDownload.setProgress(progress[0]);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Course course = CourseManager.getById(courseId);
        Realm realm;
        try {
            // If the schema needs a migration, a fallback configuration is opened that deletes the
            // Realm file instead of throwing.
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }

        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection urlConnection = null;
        String filePath = folderPath + '/' + course.getCode() + ".zip";
        try {
            URL url = new URL(downloadUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            // getContentLength gives -1 when the length is unknown. The space check then passes,
            // and the 0 to 50 updates are skipped.
            long fileSize = urlConnection.getContentLength();
            is = urlConnection.getInputStream();

            // Nothing is written when the file would not fit. A notification leads back to the
            // downloads screen, and the task then cancels.
            if (fileSize > MemoryHelper.getAvailableInternalMemorySize()){
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(activity)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle(activity.getString(R.string.app_name))
                                .setContentText(activity.getString(R.string.downloads_notification_no_space_content));

                Intent intentNewCourses = new Intent(activity, DownloadsActivity.class);
                TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(activity);
                taskStackBuilder.addParentStack(DashboardActivity.class);
                taskStackBuilder.addNextIntent(intentNewCourses);

                PendingIntent resultPendingIntentNewCourses =
                        taskStackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                builder.setContentIntent(resultPendingIntentNewCourses);

                // Add as notification
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // The course id is used as the notification id, so the later success notification
                // for the same course replaces this one.
                notificationManager.notify(course.getId(), builder.build());

                // After cancel(true), onCancelled resets the download flags and deletes any files
                // for this course.
                cancel(true);
                realm.close();
                return null;
            }
            else {
                // The course is marked as downloading and given its expected size before any bytes
                // are written.
                realm.beginTransaction();
                course.getDownload()
                        .setIsDownloaded(false)
                        .setOnDownload(true)
                        .setProgress(0)
                        .setSize(fileSize);
                realm.commitTransaction();

                // Deleting a zip or folder left from an earlier attempt keeps stale content out of
                // the extraction.
                FileHelper.delete(folderPath + '/' + course.getCode() + ".zip");
                FileHelper.delete(folderPath + '/' + course.getCode());

                os = new FileOutputStream(filePath);

                byte[] data = new byte[1024];
                long total = 0;
                int progress = 0;

                int count;
                while ((count = is.read(data)) != -1) {
                    // Checked once per 1024-byte chunk. The finally block below still runs after
                    // this return.
                    if (isCancelled()) {
                        urlConnection.disconnect();
                        os.flush();
                        os.close();
                        is.close();
                        realm.close();
                        return null;
                    }
                    total += count;

                    if (fileSize > 0) {
                        // Download progress fills the first half of the bar, computed in long to
                        // avoid overflow. For example, fileSize 2,000,000 and total 1,000,000 give
                        // 50 × 1,000,000 / 2,000,000 = 25.
                        int newProgress = (int) (50 * total / fileSize);
                        // Realm is written and the bar published only when the whole-number value
                        // rises, so a download makes at most 50 progress transactions.
                        if (newProgress > progress) {
                            progress = newProgress;
                            realm.beginTransaction();
                            course.getDownload().setProgress(progress);
                            realm.commitTransaction();
                            publishProgress(progress);
                            Log.d(TAG, "Progress : " + progress + " / Size : " + total + "/" + fileSize);
                        }
                    }
                    os.write(data, 0, count);
                }
            }
        } catch (IOException e) {
            // A network or disk error is reported to Sentry, and cancelling hands cleanup to
            // onCancelled.
            Sentry.captureException(e);
            cancel(true);
            realm.close();
            return null;
        } finally {
            // Runs on every exit from the try, including early returns. An error while closing
            // also cancels the task.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    Sentry.captureException(e);
                    cancel(true);
                    realm.close();
                    return null;
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Sentry.captureException(e);
                    cancel(true);
                    realm.close();
                    return null;
                }
            }
        }

        try {
            ZipFile zipFile = new ZipFile(filePath);

            // A corrupt or truncated file stops the task before any extraction.
            if (zipFile.isValidZipFile() == false) {
                cancel(true);
                realm.close();
                return null;
            }

            // All entry names are checked before anything is extracted, so a single entry such as
            // "../x" leaves nothing extracted.
            for (Object header : zipFile.getFileHeaders()) {
                if (!isInsideFolder(((FileHeader) header).getFileName())) {
                    cancel(true);
                    realm.close();
                    return null;
                }
            }

            zipFile.extractAll(folderPath);
            // Extraction is the third quarter of the bar, so 75 is published once it completes.
            publishProgress(75);
        } catch (ZipException e) {
            Sentry.captureException(e);
            cancel(true);
            realm.close();
            return null;
        }

        // After extraction only the extracted contents remain on disk.
        FileHelper.delete(folderPath + '/' + course.getCode() + ".zip");

        // The download is marked complete below whether this request succeeds or fails; only
        // success publishes 90.
        WebserviceHelper.modules(
                activity,
                user,
                course.getId(),
                false,
                new WebserviceCallback() {
                    @Override
                    public void onSuccess() {
                        publishProgress(90);
                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        // Only this exact message clears the user and opens the authentication
                        // screen; any other failure is ignored.
                        if (errorMessage.equals("Token Failed")) {
                            UserManager.deleteUser(activity);

                            Intent logoutIntent = new Intent(activity, AuthenticationActivity.class);
                            logoutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            activity.startActivity(logoutIntent);
                        }
                    }
                }
        );

        // Final state: downloaded, no longer in progress, progress at 100.
        realm.beginTransaction();
        course.getDownload()
                .setIsDownloaded(true)
                .setOnDownload(false)
                .setProgress(100);
        realm.commitTransaction();

        // Build notification
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(activity)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(activity.getString(R.string.app_name))
                        .setContentText(activity.getString(R.string.downloads_notification_success_content));

        Intent intentCourse = new Intent(activity, ModulesActivity.class);
        // The course id extra lets the notification open this course's modules screen.
        intentCourse.putExtra("courseId", course.getId());

        // Create stack builder
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(activity);
        taskStackBuilder.addParentStack(DashboardActivity.class);
        taskStackBuilder.addNextIntent(intentCourse);

        // Create pending intent
        PendingIntent resultPendingIntentCourse =
                taskStackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntentCourse);

        // Add as notification
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(course.getId(), builder.build());

        // Runs only on the success path, after the Realm state is updated.
        activity.setForceReload();

        realm.close();
        return null;
    }

    @Override
    protected void onCancelled() {
        // Works whatever stage the task was cancelled at: the flags are reset and the zip and
        // folder deleted even if they were never created.
        Course course = CourseManager.getById(courseId);
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException e) {
            realm = Realm.getInstance(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        }
        realm.beginTransaction();
        course.getDownload()
                .setIsDownloaded(false)
                .setOnDownload(false)
                .setProgress(0);
        realm.commitTransaction();
        // Removes any modules stored for this course, each in its own transaction, so a cancelled
        // course keeps no module records.
        List<com.meldatro.btplayer.models.Module> modules = ModuleManager.getModulesByCourseId(courseId);
        for (int i = 0; i < modules.size(); i++) {
            realm.beginTransaction();
            modules.get(i).deleteFromRealm();
            realm.commitTransaction();
        }
        realm.close();

        FileHelper.delete(folderPath + '/' + course.getCode() + ".zip");
        FileHelper.delete(folderPath + '/' + course.getCode());

        // The key is the class's toString plus the course id, for example "class
        // com.meldatro.btplayer.tasks.DownloadCourseTask42" for course 42. onPostExecute uses the
        // same key.
        TaskHelper.deleteTask(DownloadCourseTask.class.toString() + courseId);

        // Lets the current row show the cancelled state; this runs on the UI thread.
        holder.cancelDownload();
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask calls this only when the task was not cancelled, so it and onCancelled never
        // both run for one task.
        TaskHelper.deleteTask(DownloadCourseTask.class.toString() + courseId);

        holder.finishDownload();

    }

    /**
     * Called when the list rebinds the course's row, so later progress and the finish or cancel
     * calls reach the visible view.
     */
    public void updateHolder(DownloadsAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. With base
     * /data/files, "../x" becomes /data/x and is rejected, while "c/index.html" becomes
     * /data/files/c/index.html and is accepted. Appending the separator stops a sibling such as
     * /data/filesX from matching. An IOException returns false, which makes the caller cancel.
     */
    private boolean isInsideFolder(String entryName) {
        try {
            File base = new File(folderPath).getCanonicalFile();
            File target = new File(base, entryName).getCanonicalFile();
            return target.equals(base) || target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
