/*
 * Configures the app-wide Matomo tracker that BaseActivity fetches through getTracker() to record
 * screens and downloads.
 */
package com.meldatro.btplayer;

import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.MatomoApplication;

public class App extends MatomoApplication {
    @Override
    public TrackerBuilder onCreateTrackerConfig() {
        return TrackerBuilder.createDefault("https://analytics.vendor.example/matomo.php", 6);
    }
}
