package com.qualaro.robin.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualaro.utils.MyApplication;

/**
 * Static access to the app's SharedPreferences (saved login, app id, flags).
 */
public class Prefs {

    private static final String PREFS_NAME = "AppPrefs";

    private static SharedPreferences prefs() {
        // The preferences are looked up on each call, so MyApplication must exist before any
        // access.
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Returns "" when the key is not set. */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk in the background. The new value is visible to reads in this
        // process at once.
        prefs().edit().putString(key, value).apply();
    }

    /** Returns false when the key is not set. */
    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
