/*
 * Stores the logged-in user's identity, domain, session token, contact details and settings. Each
 * setter returns the same object so calls can be chained. getSetting never hands back null, and
 * getInitials builds a short label from the names.
 */
package com.meldatro.btplayer.models;

import io.realm.RealmObject;

/**
 * The logged-in user, kept as JSON by UserManager. Setters return this for chaining, and the
 * settings are never null.
 */
public class User extends RealmObject {
    private int id;
    private String username;
    private Domain domain;
    private String token;
    private String firstname;
    private String lastname;
    private String email;
    private String phone;
    /**
     * Starts with an empty Setting, so a new user has default settings before any setter runs.
     */
    private Setting setting = new Setting();

    public int getId() {
        return id;
    }

    public User setId(int id) {
        this.id = id;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public User setUsername(String username) {
        this.username = username;
        return this;
    }

    public Domain getDomain() {
        return domain;
    }

    public User setDomain(Domain domain) {
        this.domain = domain;
        return this;
    }

    public String getToken() {
        return token;
    }

    public User setToken(String token) {
        this.token = token;
        return this;
    }

    public String getFirstname() {
        return firstname;
    }

    public User setFirstname(String firstname) {
        this.firstname = firstname;
        return this;
    }

    public String getLastname() {
        return lastname;
    }

    public User setLastname(String lastname) {
        this.lastname = lastname;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public User setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public Setting getSetting() {
        // If the field has been left null, a new Setting is created and kept, so later calls
        // return that same object.
        if (setting == null) {
            setting = new Setting();
        }
        return setting;
    }

    /**
     * First letters of the first and last names, upper case: "Jane Doe" gives "JD".
     */
    public String getInitials() {
        String initials = "";
        // Null or empty names add nothing: a user with only the last name "Smith" gets "S", and
        // one with neither name gets "".
        if (firstname != null && !firstname.isEmpty()) {
            initials += firstname.charAt(0);
        }
        if (lastname != null && !lastname.isEmpty()) {
            initials += lastname.charAt(0);
        }
        // Upper-casing happens last, so the lower-case names "ab cd" give "AC".
        return initials.toUpperCase();
    }
}
