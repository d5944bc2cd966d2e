/*
 * Persists the download state of a course as a Realm object: a flag for in progress, a flag for
 * finished, a progress value and a size, each with a setter that returns the instance. Course
 * gives each new course its own instance from its constructor.
 */
package com.meldatro.btplayer.models;

import io.realm.RealmObject;

public class Download extends RealmObject {
    private boolean onDownload;
    private boolean isDownloaded;
    private double progress;
    private long size;

    /**
     * Sets both flags false explicitly, the same as Java's field defaults.
     */
    public Download(){
        onDownload = false;
        isDownloaded = false;
    }

    public  Download setOnDownload(boolean onDownload){
        this.onDownload = onDownload;
        return this;
    }

    public boolean getOnDownload(){
        return onDownload;
    }

    public Download setIsDownloaded(boolean isDownloaded){
        this.isDownloaded = isDownloaded;
        return this;
    }

    public boolean getIsDownloaded(){
        return isDownloaded;
    }

    public Download setProgress(double progress){
        this.progress = progress;
        return this;
    }

    public double getProgress(){
        return progress;
    }

    public Download setSize(long size){
        this.size = size;
        return this;
    }

    public long getSize(){
        return size;
    }
}
