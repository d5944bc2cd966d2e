/*
 * Gets the launcher intent from the package manager and starts that activity against the server
 * from Steps.portal(). It then loops: idle the main looper, take the next started intent, start it
 * as the new current activity. Each new start restarts a three-second quiet window, and the loop
 * ends once a window passes with no start. The final activity's decor view is drawn into a bitmap
 * and written as a PNG.
 */
package com.meldatro.btplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;


/**
 * The start command (see README.md): starts the portal stand-in, launches the activity that the
 * manifest marks as launcher inside App, follows the activities it starts, as the system would,
 * and saves a screenshot of the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Steps.portal();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Steps.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        Intent next;
        // Because the deadline is pushed back after every start, the loop ends only after 3000 ms
        // with no new activity.
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs queued main-thread work, such as posted navigation. The 50 ms sleep lets
            // time-based work come due between checks.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Steps.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                deadline = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(50);
        }

        View root = activity.getWindow().getDecorView();
        Steps.layout(root);
        // The bitmap size is fixed at 480 by 800 whatever size the view laid out to.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. The file is named after the
        // activity class, so a later run landing on the same screen overwrites it.
        File file = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + activity.getClass().getSimpleName() + "; screenshot: " + file);
    }
}
