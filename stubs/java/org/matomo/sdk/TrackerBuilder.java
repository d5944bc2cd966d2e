/*
 * Stand-in for the Matomo analytics SDK (org.matomo.sdk), which no registry here serves: it holds
 * the endpoint and site id the app gives, and its Tracker sends nothing anywhere.
 */
package org.matomo.sdk;

public class TrackerBuilder {
    private final String apiUrl;
    private final int siteId;

    public TrackerBuilder(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    public Tracker build() {
        return new Tracker(apiUrl, siteId);
    }
}
