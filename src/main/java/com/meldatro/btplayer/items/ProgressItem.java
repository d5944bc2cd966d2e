/*
 * Mutable holder for one progress entry: id, thumbnail bytes, title and two time strings. Each
 * setter returns this for chained construction.
 */
package com.meldatro.btplayer.items;

public class ProgressItem {
    private int id;
    private byte[] thumb;
    private String title;
    /**
     * Both times are kept as plain strings with no parsing or format check, so whatever text the
     * caller sets is returned unchanged.
     */
    private String lastAccess;
    private String lastSync;

    public int getId() {
        return id;
    }

    public ProgressItem setId(int id) {
        this.id = id;

        return this;
    }

    public byte[] getThumb() {
        return thumb;
    }

    public ProgressItem setThumb(byte[] thumb) {
        this.thumb = thumb;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public ProgressItem setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getLastAccess() {
        return lastAccess;
    }

    public ProgressItem setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;

        return this;
    }

    public String getLastSync() {
        return lastSync;
    }

    public ProgressItem setLastSync(String lastSync) {
        this.lastSync = lastSync;

        return this;
    }
}
