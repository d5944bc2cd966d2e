/*
 * Mutable holder for one dashboard tile: an int icon value, title, description, counter and a
 * DashboardCallback stored alongside them. Setters return this for chaining, and the getters hand
 * back exactly what was set, including a null callback if none was given.
 */
package com.meldatro.btplayer.items;

import com.meldatro.btplayer.interfaces.DashboardCallback;

public class DashboardItem {
    private int icon;
    private String title;
    private String description;
    private int counter;
    /**
     * Only stored and returned here; nothing in this class invokes it.
     */
    private DashboardCallback callback;

    public DashboardItem setIcon(int icon) {
        this.icon = icon;

        return this;
    }

    public int getIcon() {
        return icon;
    }

    public DashboardItem setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public DashboardItem setDescription(String description) {
        this.description = description;

        return this;
    }

    public String getDescription() {
        return description;
    }

    public DashboardItem setCounter(int counter) {
        this.counter = counter;

        return this;
    }

    public int getCounter() {
        return counter;
    }

    public DashboardItem setCallback(DashboardCallback callback) {
        this.callback = callback;

        return this;
    }

    public DashboardCallback getCallback() {
        return callback;
    }
}
