/*
 * Holds the data of one preferences row, with a type number that tells the row's layout which
 * fields count: a title with a text value, a checked flag, or an icon. The two setters return the
 * item itself, so a callback or checked state can be chained onto construction.
 */
package com.meldatro.btplayer.items;

import com.meldatro.btplayer.interfaces.PreferenceCallback;

/**
 * One preferences row. Its type picks the layout: 1 a text value, 2 a switch, 3 an icon.
 */
public class PreferenceItem {
    private String title;
    private String value;
    private boolean checked;
    private int icon;
    private int type;
    /**
     * Null until setCallback is called; getCallback returns it as stored.
     */
    private PreferenceCallback callback;

    public PreferenceItem(String title, String value) {
        this.title = title;
        this.value = value;
        // Only this constructor fixes the type, to 1. The other two take the type from the caller,
        // which has to match the field they fill.
        this.type = 1;
    }

    public PreferenceItem(String title, boolean checked, int type) {
        this.title = title;
        this.checked = checked;
        this.type = type;
    }

    public PreferenceItem(String title, int icon, int type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean getChecked() {
        return checked;
    }

    public PreferenceItem setChecked(boolean checked) {
        this.checked = checked;

        return this;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }

    public PreferenceCallback getCallback() {
        return callback;
    }

    public PreferenceItem setCallback(PreferenceCallback callback) {
        this.callback = callback;

        return this;
    }
}
