/*
 * Stand-in for the Matomo analytics SDK's TrackHelper (see org.matomo.sdk.TrackerBuilder): the
 * events the app builds are handed to the Tracker, which sends nothing anywhere.
 */
package org.matomo.sdk.extra;

import android.app.Activity;

import org.matomo.sdk.Tracker;

public class TrackHelper {
    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Event screen(Activity activity) {
        return new Event();
    }

    public Event download() {
        return new Event();
    }

    public static class Event {
        public void with(Tracker tracker) {
        }
    }
}
