/*
 * Plain object, not a RealmObject, holding one boolean flag with a chaining setter.
 */
package com.meldatro.btplayer.models;

public class Setting {
    private boolean wifiOnly;

    public boolean getWifiOnly() {
        return wifiOnly;
    }

    public Setting setWifiOnly(boolean wifiOnly){
        this.wifiOnly = wifiOnly;
        return this;
    }
}
