/*
 * Static helpers over the default SharedPreferences of the given context. Each save opens an
 * editor, puts one value and commits it at once. Each getter returns the given default when the
 * key is absent.
 */
package com.cymevel.appslock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes values in the app's default shared preferences.
 */
public class SharedPreferencesUtility {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void savePreferences(String key, String value, Context context) {
        // commit writes to disk before returning, so a read right after sees the value, but the
        // caller's thread waits for the write.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static void savePreferences(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void savePreferences(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static String getStringPreferences(String key, String defaultValue, Context context) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static int getIntPreferences(String key, int defaultValue, Context context) {
        // Reading a key that holds a different type, such as getInt on a key saved as a String,
        // throws ClassCastException rather than returning the default.
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getBooleanPreferences(String key, boolean defaultValue, Context context) {
        // This getter is how a flag such as IS_LOGIN, saved with the boolean overload, reads back
        // false until it is first written.
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
