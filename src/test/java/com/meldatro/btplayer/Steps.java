package com.meldatro.btplayer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.Domain;
import com.meldatro.btplayer.models.User;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.realm.Realm;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import portal.PortalServer;

/**
 * What the tests do as a person would: start the portal stand-in, start screens, tap rows and wait
 * for the portal's answers.
 */
public class Steps {
    public static final Domain PORTAL_FR = new Domain().setName("Portal-fr")
            .setAssetUrl("https://www.portal-fr.example/")
            .setApiUrl("https://www.portal-fr.example/en/api/");

    /**
     * Starts the stand-in (once), resets its data and empties the app's store. INTERNET is granted
     * as the system grants it at install, and the device has 512 MB free.
     */
    public static PortalServer portal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 131072, 131072);
        PortalServer portal = PortalServer.start();
        portal.reset();
        Realm.getDefaultInstance().deleteAll();
        return portal;
    }

    /** Stores a logged-in learner (user 7) with an open session, as a log in leaves it. */
    public static User loggedIn(PortalServer portal) {
        User user = new User().setId(7).setUsername("learner").setDomain(PORTAL_FR).setToken(portal.openSession(7))
                .setFirstname("Jane").setLastname("Doe").setEmail("jane.doe@example.com").setPhone("+33 1 23 45 67 89");
        UserManager.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /**
     * Fetches the courses as the dashboard does, then the modules of those downloaded (their
     * folders already on disk); waits for both.
     */
    public static void sync(User user) {
        Context context = RuntimeEnvironment.getApplication();
        int[] pending = {1};
        String[] error = {null};
        WebserviceCallback failed = new WebserviceCallback() {
            @Override
            public void onFailure(String message) {
                error[0] = message;
            }
        };
        WebserviceHelper.courses(context, user, new WebserviceCallback() {
            @Override
            public void onSuccess() {
                for (Course course : CourseManager.getDownloadedCourses()) {
                    pending[0]++;
                    WebserviceHelper.modules(context, user, course.getId(), true, new WebserviceCallback() {
                        @Override
                        public void onSuccess() {
                            pending[0]--;
                        }

                        @Override
                        public void onFailure(String message) {
                            failed.onFailure(message);
                        }
                    });
                }
                pending[0]--;
            }

            @Override
            public void onFailure(String message) {
                failed.onFailure(message);
            }
        });
        until("the courses and modules", () -> pending[0] == 0 || error[0] != null);
        assertNull(error[0]);
    }

    /** Both courses of the learner downloaded, as after two downloads: files, courses and modules. */
    public static void downloadedAll(PortalServer portal) throws IOException {
        extract(portal, "C2004");
        extract(portal, "C12");
        sync(loggedIn(portal));
    }

    /** Extracts the portal's archive of the course into the app's files, as a download leaves it. */
    public static void extract(PortalServer portal, String code) throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(portal.archives.get(code)))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(files, entry.getName());
                file.getParentFile().mkdirs();
                Files.copy(zip, file.toPath());
            }
        }
    }

    /** Whether a view of the activity's window (a snackbar's text, say) shows exactly this text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void waitForText(Activity activity, int text) {
        until("the text: " + activity.getString(text), () -> shows(activity.getWindow().getDecorView(), activity.getString(text)));
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Waits for the activity that the given one starts and checks it is of the expected class. */
    public static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent[] started = new Intent[1];
        until("an activity started by " + from.getClass().getSimpleName(),
                () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            fail("Started " + started[0].getComponent().getClassName() + " instead of " + expected.getName());
        }
        return started[0];
    }

    /** Follows the activity that the given one starts, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        return start(expected, next(from, expected));
    }

    /** Lays the view out on a phone-sized screen, so that a list holds its rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A tap, or a long press, on the row at the position, through the list's touch listeners. */
    public static void tap(RecyclerView list, int position, boolean longPress) {
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
