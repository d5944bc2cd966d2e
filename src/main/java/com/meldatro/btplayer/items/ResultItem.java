/*
 * Mutable holder for one result row: an int icon, a title and a value string. Each setter returns
 * this, so a row can be built in one chained expression.
 */
package com.meldatro.btplayer.items;

public class ResultItem {
    private int icon;
    private String title;
    private String value;

    public ResultItem setIcon(int icon) {
        this.icon = icon;

        return this;
    }

    public int getIcon() {
        return icon;
    }

    public ResultItem setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public ResultItem setValue(String value) {
        this.value = value;

        return this;
    }

    public String getValue() {
        return value;
    }
}
