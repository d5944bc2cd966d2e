/*
 * Stand-in for the Matomo analytics SDK's Tracker (see TrackerBuilder): it sends nothing anywhere.
 */
package org.matomo.sdk;

public class Tracker {
    private final String apiUrl;
    private final int siteId;

    Tracker(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }
}
