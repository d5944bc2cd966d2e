/*
 * Stand-in for the Matomo analytics SDK's MatomoApplication (see org.matomo.sdk.TrackerBuilder):
 * builds the app's Tracker once, from the app's own configuration.
 */
package org.matomo.sdk.extra;

import android.app.Application;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

public abstract class MatomoApplication extends Application {
    private Tracker tracker;

    public abstract TrackerBuilder onCreateTrackerConfig();

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = onCreateTrackerConfig().build();
        }
        return tracker;
    }
}
