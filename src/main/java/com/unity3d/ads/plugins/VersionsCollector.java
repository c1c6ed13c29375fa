package com.unity3d.ads.plugins;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Versions handed in by the initializers, kept in memory in the order they arrive for the
 * debugger's version screen. A later entry under the same name replaces the text in place.
 */
public final class VersionsCollector {
    private static final Map<String, String> sVersions = new LinkedHashMap<>();

    private VersionsCollector() {
    }

    /**
     * Reads the manifest meta-data named by key, which each plug-in module declares with its own
     * version. Returns null when it is absent.
     */
    public static String getPluginModuleVersion(Context context, String key) {
        try {
            final Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            final Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void saveVersionFromSdk(String platform, String sdkVersion, String pluginModuleVersion) {
        save(platform, "sdk:" + sdkVersion + ", plugin module:" + pluginModuleVersion);
    }

    public static void saveVersionFromAdapter(String network, String sdkVersion, String adapterVersion) {
        save(network, "sdk:" + sdkVersion + ", adapter:" + adapterVersion);
    }

    private static synchronized void save(String name, String text) {
        sVersions.put(name, text);
    }

    public static synchronized Map<String, String> getVersions() {
        return new LinkedHashMap<>(sVersions);
    }
}
