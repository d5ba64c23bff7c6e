/*
 * Wraps the private SharedPreferences file named by PREFS_NAME to read and write string and int
 * values, remove one key or clear them all. The singleton is created lazily and holds no state, so
 * each call takes a Context and looks the file up again. Every write goes through commit, which
 * saves to disk on the calling thread, and its boolean result is ignored.
 */
package com.zalderen.dictionary.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    public static final String PREFS_NAME = "ETHD_PREFS";
    public static final String PREFS_STRING_KEY = PREFS_NAME + "_String";
    private static PreferenceHelper instance;

    private PreferenceHelper() {

    }

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();

        }
        return instance;
    }

    public void clear(Context context) {
        // This removes every key in the file, not just one.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * A missing key reads as 0. A key stored with another type throws ClassCastException.
     */
    public int getInt(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    /**
     * Removing a key that is not present leaves the stored values unchanged.
     */
    public void remove(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
    }

    public void putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
