/*
 * Keeps long and string values in a private preferences file named unity_ads_plugins. The file is
 * looked up anew from PluginManager's application context on every call.
 */
package com.unity3d.ads.plugins;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's own preferences, in the application context's SharedPreferences.
 */
public final class PrefsManager {
    private static final String PREFS_NAME = "unity_ads_plugins";

    private PrefsManager() {
    }

    /**
     * Any call made before the application context is set throws.
     */
    private static SharedPreferences prefs() {
        return PluginManager.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        // apply commits in memory at once and writes to disk in the background, so a later read
        // sees the value even before it reaches disk.
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
