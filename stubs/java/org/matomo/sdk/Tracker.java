/*
 * Stand-in for the Matomo analytics SDK's Tracker (see TrackerBuilder): it sends nothing anywhere.
 */
package org.matomo.sdk;

public class Tracker {
}
