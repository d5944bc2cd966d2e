/*
 * Base class for web-service result handlers; every hook is a no-op, so subclasses override only
 * the outcomes they need.
 */
package com.meldatro.btplayer.interfaces;

import com.meldatro.btplayer.models.User;

public abstract class WebserviceCallback {
    public void onSuccess(User user) {
    }

    public void onSuccess(String response) {
    }

    public void onSuccess() {
    }

    public void onFailure(String error) {
    }
}
