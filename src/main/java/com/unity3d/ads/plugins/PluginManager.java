package com.unity3d.ads.plugins;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.plugins.core.AutoInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point shared by the game's scripts and the platforms. Extra parameters are kept per group
 * and key; the "configuration" group also carries the test_mode, debug_mode and adaptive_banner
 * flags ("true" turns each on).
 */
public final class PluginManager {
    private static final Map<String, Map<String, String>> sExtraParameters = new HashMap<>();
    private static final Map<Class<?>, Object> sProviders = new HashMap<>();

    private PluginManager() {
    }

    public static Activity getCurrentActivity() {
        return AutoInitializer.getActivity();
    }

    public static Context getAppContext() {
        return AutoInitializer.getAppContext();
    }

    public static boolean isTestMode() {
        return isConfigured("test_mode");
    }

    public static boolean isDebugMode() {
        return isConfigured("debug_mode");
    }

    public static boolean adaptiveBanner() {
        return isConfigured("adaptive_banner");
    }

    private static boolean isConfigured(String key) {
        return "true".equals(GetExtraParameter("configuration", key));
    }

    public static synchronized void SetExtraParameter(String group, String key, String value) {
        Map<String, String> params = sExtraParameters.get(group);
        if (params == null) {
            sExtraParameters.put(group, params = new HashMap<>());
        }
        params.put(key, value);
    }

    /**
     * Returns null when the group or key was never set.
     */
    public static synchronized String GetExtraParameter(String group, String key) {
        final Map<String, String> params = sExtraParameters.get(group);
        return params == null ? null : params.get(key);
    }

    public static synchronized <T> void registerProvider(Class<T> type, T provider) {
        sProviders.put(type, provider);
    }

    public static synchronized <T> T getProvider(Class<T> type) {
        return type.cast(sProviders.get(type));
    }
}
