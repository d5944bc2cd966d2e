/*
 * Callback interface that delivers one PreferenceItem to the listener through onCall.
 */
package com.meldatro.btplayer.interfaces;

import com.meldatro.btplayer.items.PreferenceItem;

public interface PreferenceCallback {

    void onCall(PreferenceItem preferenceItem);

}
