/*
 * Persists a named domain as a Realm object holding an asset URL and an API URL, with setters that
 * return the instance so calls can be chained.
 */
package com.meldatro.btplayer.models;

import io.realm.RealmObject;

public class Domain extends RealmObject {
    private String name;
    private String assetUrl;
    private String apiUrl;

    public Domain(){
    }

    public Domain setName(String name){
        this.name = name;
        return this;
    }

    public String getName(){
        return this.name;
    }

    public Domain setAssetUrl(String assetUrl){
        this.assetUrl = assetUrl;
        return this;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public Domain setApiUrl(String apiUrl){
        this.apiUrl = apiUrl;
        return this;
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
