package com.unity3d.ads.plugins.utils;

import android.util.Log;

/**
 * The plug-in's log. Quiet until showLog is turned on (MediationDebugger sets it by reflection),
 * and read on every call so the switch takes effect at once.
 */
public final class L {
    private static final String TAG = "UnityAdsPlugin";

    public static volatile boolean showLog;

    private L() {
    }

    public static void i(String msg) {
        if (showLog) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (showLog) {
            Log.d(TAG, msg);
        }
    }
}
