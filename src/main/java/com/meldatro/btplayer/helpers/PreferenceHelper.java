/*
 * Wraps one private SharedPreferences file holding string values, read with a default and written
 * or removed by key.
 */
package com.meldatro.btplayer.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    /**
     * Public key name that callers pass for the user entry.
     */
    public static final String userKey = "user_preference";

    private static final String fileKey = "btplayerpro_preferences";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(fileKey, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setPreference(Context context, String key, String value) {
        SharedPreferences sharedPreferences =  getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        editor.apply();
    }

    public static void deletePreference(Context context, String key) {
        SharedPreferences sharedPreferences =  getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // Removing a key that is not stored leaves the file unchanged.
        editor.apply();
    }

}
