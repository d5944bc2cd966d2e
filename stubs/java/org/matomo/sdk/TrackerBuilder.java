/*
 * Stand-in for the Matomo analytics SDK (org.matomo.sdk), which no registry here serves: the
 * endpoint and site id the app gives are not used, as its Tracker sends nothing anywhere.
 */
package org.matomo.sdk;

public class TrackerBuilder {
    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder();
    }

    public Tracker build() {
        return new Tracker();
    }
}
