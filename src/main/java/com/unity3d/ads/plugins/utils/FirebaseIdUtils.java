package com.unity3d.ads.plugins.utils;

import android.content.Context;

import com.dorrinex.analysis.appusage.DeviceId;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Caches the ids the app reports to Firebase: the Analytics app instance id, once its task
 * completes, and the device id the app sets as the Firebase user id.
 */
public final class FirebaseIdUtils {

    private FirebaseIdUtils() {
    }

    public static void initialized(Context context) {
        APrefs.cacheFirebaseDeviceId(DeviceId.getDeviceId(context));
        try {
            FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnSuccessListener(id -> {
                if (id != null) {
                    APrefs.cacheFirebaseId(id);
                }
            });
        } catch (RuntimeException e) {
            // Firebase may not be set up yet when this runs at process start.
            L.i("FirebaseIdUtils app instance id unavailable: " + e);
        }
    }
}
