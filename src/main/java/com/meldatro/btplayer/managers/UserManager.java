/*
 * Persists a single User as a JSON string under one preference key using Gson, reads it back and
 * removes it. getUser returns null when nothing is stored, so saveUser must have run first for a
 * non-null result.
 */
package com.meldatro.btplayer.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.meldatro.btplayer.helpers.PreferenceHelper;
import com.meldatro.btplayer.models.User;

public class UserManager {
    private static final String USER_PREFERENCE = "user_preference";

    public static User getUser(Context context) {
        String userJson = PreferenceHelper.getPreference(context, USER_PREFERENCE, "");

        return (!userJson.isEmpty()) ? new Gson().fromJson(userJson, User.class) : null;
    }

    public static void saveUser(Context context, User user) {
        PreferenceHelper.setPreference(context, USER_PREFERENCE, new Gson().toJson(user));
    }

    public static void deleteUser(Context context) {
        PreferenceHelper.deletePreference(context, USER_PREFERENCE);
    }
}
