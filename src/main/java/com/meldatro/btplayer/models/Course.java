/*
 * Persists a course as a Realm object whose setters each return the instance for chaining. Modules
 * are not stored in it: getModules asks ModuleManager for them by course id on every call, so the
 * id must be set before the derived readers work. getLastAccess, getCountCompleted and getProgress
 * walk those modules and read each one's Tracking, skipping modules that have none. The
 * constructor fills defaults so a new course has a zero total time, an empty end date and its own
 * Download.
 */
package com.meldatro.btplayer.models;

import com.meldatro.btplayer.helpers.ScormHelper;
import com.meldatro.btplayer.helpers.TimeHelper;
import com.meldatro.btplayer.managers.ModuleManager;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.sentry.core.Sentry;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Course extends RealmObject {
    /**
     * Primary key in Realm, and the key getModules passes to ModuleManager to find this course's
     * modules.
     */
    @PrimaryKey
    private int id;
    private int inscriptionId;
    private String title;
    private String code;
    private byte[] imageThumb;
    private String lastUpdate;
    private int completionStatus;
    private int themeId;
    /**
     * Duration string in ISO 8601 form; the constructor starts it at zero hours, minutes and
     * seconds.
     */
    private String totalTime;
    private String locale;
    private String description;
    private String lastSync;
    private String endDate;
    private String lastModif;
    private int duration;
    private boolean needToSync;
    private Download download;

    public Course(){
        totalTime = "PT00H00M00S";
        endDate = "";
        download = new Download();
        needToSync = false;
    }

    public int getId() {
        return id;
    }

    public Course setId(int id) {
        this.id = id;
        return this;
    }

    /**
     * Widens the stored int to long; the setter still only takes an int.
     */
    public long getInscriptionId() {
        return inscriptionId;
    }

    public Course setInscriptionId(int inscriptionId) {
        this.inscriptionId = inscriptionId;
        return this;
    }

    public Course setThemeId(int id){
        themeId = id;
        return this;
    }


    public Course setTitle(String title){
        this.title = title;
        return this;
    }

    public String getTitle(){
        return this.title;
    }

    public String getCode(){
        return this.code;
    }

    public Course setCode(String code){
        this.code = code;
        return this;
    }

    public Course setImageThumb(byte[] data){
        imageThumb = data;
        return this;
    }

    public byte[] getImageThumb(){
        return imageThumb;
    }

    public String getLastUpdate(){
        return lastUpdate;
    }

    public Course setLastUpdate(String lastUpdate){
        this.lastUpdate = lastUpdate;
        return this;
    }

    public Course setCompletionStatus(int status){
        this.completionStatus = status;
        return this;
    }

    public int getCompletionStatus(){
        return completionStatus;
    }

    /**
     * Returns the latest last-access time across the modules' tracking records, written in
     * TimeHelper.FORMAT_EN_FULL, or an empty string when there is none. Modules with no tracking,
     * or with a value TimeHelper.isEmpty treats as empty, are skipped, so with modules last
     * accessed at A and at a later B the result is B.
     */
    public String getLastAccess(){
        List<Module> modules = this.getModules();
        // Reading and writing use the same pattern, so a returned value has the same layout as the
        // tracking strings it came from.
        DateFormat readingFormat = new SimpleDateFormat( TimeHelper.FORMAT_EN_FULL);
        DateFormat writingFormat = new SimpleDateFormat( TimeHelper.FORMAT_EN_FULL);
        Date lastAccessDate;
        Date result = null;
        for(int i=0; i< modules.size(); i++){
            Tracking tracking = modules.get(i).getTracking();
            if(tracking != null) {
                String lastAccess = tracking.getLastAccess();
                if (!TimeHelper.isEmpty(lastAccess, TimeHelper.FORMAT_EN_FULL)) {
                    // an unparsable date is reported and skipped
                    try {
                        lastAccessDate = readingFormat.parse(lastAccess);
                        // compareTo below zero means the kept date is earlier, so the newer date
                        // replaces it; the first parsed date fills the empty result.
                        if(result == null || result.compareTo(lastAccessDate) < 0) {
                            result = lastAccessDate;
                        }
                    }
                    catch (ParseException e) {
                        Sentry.captureException(e);
                    }
                }
            }
        }
        // A date at or before the epoch counts as no access and gives an empty string, as does
        // finding no parsable date.
        return result != null && result.getTime() > 0 ? writingFormat.format(result) : "";
    }

    public Course setTotalTime(String time){
        this.totalTime = time;
        return this;
    }

    public Course setLocale(String locale){
        this.locale = locale;
        return this;
    }

    public String getLocale(){
        return this.locale;
    }



    public Course setDescription(String description){
        this.description = description;
        return this;
    }

    public String getLastSync(){
        return lastSync;
    }

    public Course setLastSync(String time){
        this.lastSync = time;
        return this;
    }

    public String getEndDate() {
        return endDate;
    }

    public Course setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    public Course setDownload(Download download){
        this.download = download;
        return this;
    }

    public Download getDownload(){
        return this.download;
    }

    public Course setLastModif(String lastModif){
        this.lastModif = lastModif;
        return this;
    }

    public String getLastModif(){
        return lastModif;
    }

    public Course setDuration(int duration){
        this.duration = duration;
        return this;
    }

    public int getDuration(){
        return duration;
    }

    public Course setNeedToSync(boolean needToSync){
        this.needToSync = needToSync;
        return this;
    }

    public boolean getNeedToSync(){
        return needToSync;
    }

    /**
     * Not cached: every call queries ModuleManager again, so getProgress ends up querying twice.
     */
    public List<Module> getModules(){
        return ModuleManager.getModulesByCourseId(getId());
    }

    /**
     * Counts modules whose tracking status equals ScormHelper.STATUS_COMPLETED; equals is called
     * on the status itself, so a tracking record must carry a non-null status.
     */
    public int getCountCompleted(){
        int result = 0;
        List<Module> modules = this.getModules();
        for(int i=0; i < modules.size(); i++){
            Tracking tracking = modules.get(i).getTracking();
            if(tracking != null) {
                String completionStatus = tracking.getCompletionStatus();
                if (completionStatus.equals(ScormHelper.STATUS_COMPLETED)) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Integer percentage of completed modules, rounded down because the multiplication comes
     * before the division: 2 of 3 gives 200 / 3 = 66. With no modules it returns 0 instead of
     * dividing by zero.
     */
    public int getProgress(){
        List<Module> modules = this.getModules();
        return modules.size() > 0 ? this.getCountCompleted() * 100 / modules.size() : 0;
    }
}
