/*
 * Callback interface that hands one AccountItem to the listener through onCall.
 */
package com.meldatro.btplayer.interfaces;

import com.meldatro.btplayer.items.AccountItem;

public interface AccountCallback {

    void onCall(AccountItem accountItem);
}
