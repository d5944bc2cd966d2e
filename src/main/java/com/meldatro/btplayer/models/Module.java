/*
 * Persists one module as a Realm object, tied to its course through courseId. Its Tracking record,
 * which may be null, is what Course reads to count completed modules and to find the last access.
 * The constructor defaults a new module to a non-test elearning module of standard type scorm2004,
 * and every setter returns the instance for chaining.
 */
package com.meldatro.btplayer.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Module extends RealmObject {
    @PrimaryKey
    private int id;
    /**
     * Id of the owning course; Course passes its own id to ModuleManager when it lists its
     * modules.
     */
    private int courseId;
    private String title;
    private String description;
    private String code;
    /**
     * Stored as a string, unlike the int duration kept on Course.
     */
    private String duration;
    private String prerequisites;
    private boolean isTest;
    private int order;
    private String type;
    private String standardType;
    private String lastUpdate;
    private String transition;
    /**
     * May be null; the Course methods that read tracking skip modules without one.
     */
    private Tracking tracking;

    public Module(){
        isTest = false;
        type = "elearning";
        standardType = "scorm2004";
    }

    public int getId() {
        return id;
    }

    public Module setId(int id) {
        this.id = id;
        return this;
    }

    public int getCourseId() {
        return courseId;
    }

    public Module setCourseId(int courseId) {
        this.courseId = courseId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Module setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Module setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getCode() {
        return code;
    }

    public Module setCode(String code) {
        this.code = code;
        return this;
    }

    public String getDuration() {
        return duration;
    }

    public Module setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Strips every run of whitespace from the stored value, so "a, b" comes back as "a,b"; the
     * field must be set before this is called, since replaceAll is called on it.
     */
    public String getPrerequisites() {
        return prerequisites.replaceAll("\\s+","");
    }

    public Module setPrerequisites(String prerequisites) {
        this.prerequisites = prerequisites;
        return this;
    }

    public boolean isTest() {
        return isTest;
    }

    public Module setIsTest(boolean test) {
        isTest = test;
        return this;
    }

    public int getOrder() {
        return order;
    }

    public Module setOrder(int order) {
        this.order = order;
        return this;
    }

    public String getType() {
        return type;
    }

    public Module setType(String type) {
        this.type = type;
        return this;
    }

    public String getStandardType() {
        return standardType;
    }

    public Module setStandardType(String standardType) {
        this.standardType = standardType;
        return this;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public Module setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    public String getTransition() {
        return transition;
    }

    public Module setTransition(String transition) {
        this.transition = transition;
        return this;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public Module setTracking(Tracking tracking) {
        this.tracking = tracking;
        return this;
    }
}
