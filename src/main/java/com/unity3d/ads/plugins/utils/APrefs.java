/*
 * Static helpers over PrefsManager that keep a one-time first-open timestamp and cache two
 * Firebase identifiers under fixed keys.
 */
package com.unity3d.ads.plugins.utils;

import com.unity3d.ads.plugins.PrefsManager;

public class APrefs {

    private static final String KEY_FIRST_OPEN_TIME = "first_open_time";
    private static final String KEY_FIREBASE_ID = "firebase_id";
    private static final String KEY_FIREBASE_DEVICE_ID = "Key_firebase_device_id";

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private APrefs() {
        throw new UnsupportedOperationException();
    }

    public static long getFirstOpenTime() {
        // Returns -1 when nothing is stored, and saveFirstOpenTime treats that value as unset.
        return PrefsManager.getLong(KEY_FIRST_OPEN_TIME, -1);
    }

    public static void saveFirstOpenTime() {
        // Writes only once: the first call stores current epoch milliseconds, and later calls see
        // a value other than -1 and keep it.
        if (getFirstOpenTime() == -1) {
            PrefsManager.putLong(KEY_FIRST_OPEN_TIME, System.currentTimeMillis());
        }
    }

    public static void cacheFirebaseId(String id) {
        PrefsManager.putString(KEY_FIREBASE_ID, id);
    }

    public static String getCachedFirebaseId() {
        // Both cached-id getters return null until a value has been cached.
        return PrefsManager.getString(KEY_FIREBASE_ID, null);
    }

    public static void cacheFirebaseDeviceId(String deviceId) {
        PrefsManager.putString(KEY_FIREBASE_DEVICE_ID, deviceId);
    }

    public static String getCachedFirebaseDeviceId() {
        return PrefsManager.getString(KEY_FIREBASE_DEVICE_ID, null);
    }

}
