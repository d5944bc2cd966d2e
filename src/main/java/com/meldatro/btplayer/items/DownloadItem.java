/*
 * Mutable holder for one download entry: id, thumbnail bytes, title, progress, size, last-update
 * text and an onDownload flag. Each setter returns this, so values can be chained.
 */
package com.meldatro.btplayer.items;

public class DownloadItem {
    private int id;
    private byte[] thumb;
    private String title;
    private int progress;
    /**
     * A long rather than an int, so values above Integer.MAX_VALUE (about 2.1 billion) fit without
     * overflow.
     */
    private long size;
    private String lastUpdate;
    /**
     * Defaults to false until setOnDownload(true) is called; its getter is named getOnDownload
     * rather than isOnDownload.
     */
    private boolean onDownload;

    public int getId() {
        return id;
    }

    public DownloadItem setId(int id) {
        this.id = id;

        return this;
    }

    public byte[] getThumb() {
        return thumb;
    }

    public DownloadItem setThumb(byte[] thumb) {
        this.thumb = thumb;

        return this;
    }

    public String getTitle() {
        return title;
    }

    public DownloadItem setTitle(String title) {
        this.title = title;

        return this;
    }

    public int getProgress() {
        return progress;
    }

    public DownloadItem setProgress(int progress) {
        this.progress = progress;

        return this;
    }

    public long getSize() {
        return size;
    }

    public DownloadItem setSize(long size) {
        this.size = size;

        return this;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public DownloadItem setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;

        return this;
    }

    public boolean getOnDownload() {
        return onDownload;
    }

    public DownloadItem setOnDownload(boolean onDownload) {
        this.onDownload = onDownload;

        return this;
    }
}
