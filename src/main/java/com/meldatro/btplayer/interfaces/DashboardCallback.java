/*
 * Callback interface with no arguments; implementers react whenever onCall is invoked.
 */
package com.meldatro.btplayer.interfaces;

public interface DashboardCallback {

    void onCall();
}
