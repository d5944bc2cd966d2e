/*
 * Mutable holder for one course entry: numeric id, thumbnail bytes, title, progress, last-sync
 * text and two checkbox flags. Each setter returns this, so an entry can be built in a single
 * chain of calls.
 */
package com.meldatro.btplayer.items;

public class CourseItem {
    private int id;
    /**
     * Kept as raw bytes; the getter returns the same array reference that was set, so changes made
     * through it are seen by every holder of that reference.
     */
    private byte[] thumb;
    private String title;
    private int progress;
    private String lastSync;
    /**
     * Both flags start false, so a new entry shows no checkbox and is unchecked until they are
     * set.
     */
    private boolean showCheckbox = false;
    private boolean isChecked = false;

    public int getId() {
        return id;
    }

    public CourseItem setId(int id) {
        this.id = id;

        return this;
    }

    public byte[] getThumb() {
        return thumb;
    }

    public CourseItem setThumb(byte[] thumb) {
        this.thumb = thumb;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public CourseItem setTitle(String title) {
        this.title = title;

        return this;
    }

    public int getProgress() {
        return progress;
    }

    public CourseItem setProgress(int progress) {
        this.progress = progress;

        return this;
    }

    public String getLastSync() {
        return lastSync;
    }

    public CourseItem setLastSync(String lastSync) {
        this.lastSync = lastSync;

        return this;
    }

    public boolean getShowCheckbox() {
        return showCheckbox;
    }

    public CourseItem setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;

        return this;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public CourseItem setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;

        return this;
    }
}
