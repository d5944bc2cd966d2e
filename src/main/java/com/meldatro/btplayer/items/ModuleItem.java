/*
 * Mutable holder for one module entry: id, title, text type, progress, spent-time text and two
 * flags. Setters return this for chaining, while the flag getters follow the isX naming.
 */
package com.meldatro.btplayer.items;

public class ModuleItem {
    private int id;
    private String title;
    /**
     * Held as free text, unlike the int type used by AccountItem.
     */
    private String type;
    private int progress;
    private String spentTime;
    /**
     * The defaults differ: a new entry is not a test but is locked, so a caller must call
     * setIsLocked(false) to unlock it.
     */
    private boolean isTest = false;
    private boolean isLocked = true;

    public int getId() {
        return id;
    }

    public ModuleItem setId(int id) {
        this.id = id;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public ModuleItem setTitle(String title) {
        this.title = title;

        return this;
    }

    public String getType() {
        return type;
    }

    public ModuleItem setType(String type) {
        this.type = type;

        return this;
    }

    public int getProgress() {
        return progress;
    }

    public ModuleItem setProgress(int progress) {
        this.progress = progress;

        return this;
    }

    public String getSpentTime() {
        return spentTime;
    }

    public ModuleItem setSpentTime(String spentTime) {
        this.spentTime = spentTime;

        return this;
    }

    public boolean isTest() {
        return isTest;
    }

    public ModuleItem setIsTest(boolean isTest) {
        this.isTest = isTest;

        return this;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public ModuleItem setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;

        return this;
    }
}
