/*
 * Realm-stored record of tracking values for a course, all kept as strings with no parsing or
 * validation. Each setter stores its argument exactly as given and returns the same object, so
 * calls can be chained. Each getter turns an absent value into an empty string, and it treats a
 * Java null and the literal four-letter text "null" the same way. Callers therefore never get null
 * from a getter. They cannot tell a value that was never set from one set to "null" or to "".
 */
package com.meldatro.btplayer.models;

import io.realm.RealmObject;

/**
 * Extending RealmObject makes each private field a persisted column, so adding, removing or
 * renaming a field changes the stored schema.
 */
public class Tracking extends RealmObject {

    /**
     * Statuses are held as free text; no set of allowed values is enforced here.
     */
    private String completionStatus;
    private String successStatus;
    private String launchData;
    private String credit;
    private String entry;
    private String exit;
    /**
     * Durations stay in whatever string form the caller supplies; nothing here converts or adds
     * them.
     */
    private String totalTime;
    private String sessionTime;
    /**
     * Stored and returned unchanged, so its contents are opaque to this class.
     */
    private String suspendData;
    /**
     * Read and written through getStartDate and setStartDate; the field name differs from the
     * accessor names.
     */
    private String startdate;
    private String endDate;
    private String lastAccess;
    /**
     * Scores are strings, so a non-numeric value is accepted; callers must parse them and handle
     * failures themselves.
     */
    private String scoreMin;
    private String scoreMax;
    private String scoreRaw;
    private String scoreScaled;
    private String lessonMode;
    private String lessonLocation;

    /**
     * Follows the same null and "null" normalisation as every other field.
     */
    private String result;

    public String getCompletionStatus() {
        // setCompletionStatus("null") followed by this getter returns "", exactly as if nothing
        // had been set, while "completed" is returned unchanged.
        return completionStatus != null && !completionStatus.equals("null") ? completionStatus : "";
    }

    /**
     * No normalisation happens on write, so the stored field can hold null or "null" while the
     * getter reports "". Chaining works as new
     * Tracking().setCompletionStatus("a").setScoreRaw("5").
     */
    public Tracking setCompletionStatus(String completionStatus) {
        this.completionStatus = completionStatus;
        return this;
    }

    public String getSuccessStatus() {
        return successStatus != null && !successStatus.equals("null") ? successStatus : "";
    }

    public Tracking setSuccessStatus(String successStatus) {
        this.successStatus = successStatus;
        return this;
    }

    public String getLaunchData() {
        return launchData != null && !launchData.equals("null") ? launchData : "";
    }

    public Tracking setLaunchData(String launchData) {
        this.launchData = launchData;
        return this;
    }

    public String getCredit() {
        return credit != null && !credit.equals("null") ? credit : "";
    }

    public Tracking setCredit(String credit) {
        this.credit = credit;
        return this;
    }

    public String getEntry() {
        return entry != null && !entry.equals("null") ? entry : "";
    }

    public Tracking setEntry(String entry) {
        this.entry = entry;
        return this;
    }

    public String getExit() {
        return exit != null && !exit.equals("null") ? exit : "";
    }

    public Tracking setExit(String exit) {
        this.exit = exit;
        return this;
    }

    public String getTotalTime() {
        return totalTime != null && !totalTime.equals("null") ? totalTime : "";
    }

    public Tracking setTotalTime(String totalTime) {
        this.totalTime = totalTime;
        return this;
    }

    public String getSessionTime() {
        return sessionTime != null && !sessionTime.equals("null") ? sessionTime : "";
    }

    public Tracking setSessionTime(String sessionTime) {
        this.sessionTime = sessionTime;
        return this;
    }

    public String getSuspendData() {
        return suspendData != null && !suspendData.equals("null") ? suspendData : "";
    }

    public Tracking setSuspendData(String suspendData) {
        this.suspendData = suspendData;
        return this;
    }

    /**
     * The value is returned as stored; no date format is checked or converted.
     */
    public String getLastAccess() {
        return lastAccess != null && !lastAccess.equals("null") ? lastAccess : "";
    }

    public Tracking setLastAccess(String lastAccess) {
        this.lastAccess = lastAccess;
        return this;
    }

    public String getScoreMin() {
        return scoreMin != null && !scoreMin.equals("null") ? scoreMin : "";
    }

    public Tracking setScoreMin(String scoreMin) {
        this.scoreMin = scoreMin;
        return this;
    }

    public String getScoreMax() {
        return scoreMax != null && !scoreMax.equals("null") ? scoreMax : "";
    }

    public Tracking setScoreMax(String scoreMax) {
        this.scoreMax = scoreMax;
        return this;
    }

    public String getScoreRaw() {
        return scoreRaw != null && !scoreRaw.equals("null") ? scoreRaw : "";
    }

    public Tracking setScoreRaw(String scoreRaw) {
        this.scoreRaw = scoreRaw;
        return this;
    }

    /**
     * Returned as text, so a scaled score such as "0.5" keeps the caller's formatting.
     */
    public String getScoreScaled() {
        return scoreScaled != null && !scoreScaled.equals("null") ? scoreScaled : "";
    }

    public Tracking setScoreScaled(String scoreScaled) {
        this.scoreScaled = scoreScaled;
        return this;
    }

    public String getLessonMode() {
        return lessonMode != null && !lessonMode.equals("null") ? lessonMode : "";
    }

    /**
     * Setters are independent of each other, so fields can be filled in any order.
     */
    public Tracking setLessonLocation(String lessonLocation) {
        this.lessonLocation = lessonLocation;
        return this;
    }

    public String getLessonLocation() {
        return lessonLocation != null && !lessonLocation.equals("null") ? lessonLocation : "";
    }

    public Tracking setLessonMode(String lessonMode) {
        this.lessonMode = lessonMode;
        return this;
    }

    /**
     * Returns the startdate field with the shared null and "null" handling.
     */
    public String getStartDate() {
        return startdate != null && !startdate.equals("null") ? startdate : "";
    }

    public Tracking setStartDate(String startdate) {
        this.startdate = startdate;
        return this;
    }

    public String getEndDate() {
        return endDate != null && !endDate.equals("null") ? endDate : "";
    }

    public Tracking setEndDate(String endDate) {
        this.endDate = endDate;
        return this;
    }

    /**
     * An empty string here means the field is null, the text "null" or empty.
     */
    public String getResult() {
        return result != null && !result.equals("null") ? result : "";
    }

    public Tracking setResult(String result) {
        this.result = result;
        return this;
    }

}
