// Stand-in for Amazon APS's AdRegistration: the SDK's registration with the app id, and its settings.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration sInstance;
    private static boolean sTesting;
    private static boolean sLogging;
    private static String[] sMraidVersions;
    private static MRAIDPolicy sMraidPolicy;
    private static DTBAdNetworkInfo sAdNetworkInfo;

    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static void enableTesting(boolean testing) {
        sTesting = testing;
    }

    public static void enableLogging(boolean logging) {
        sLogging = logging;
    }

    /** Registers the app with APS; bids can be asked for from then on. */
    public static AdRegistration getInstance(String appId, Context context) {
        if (sInstance == null || !sInstance.appId.equals(appId)) {
            sInstance = new AdRegistration(appId);
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        sMraidVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        sMraidPolicy = policy;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        sAdNetworkInfo = info;
    }

    public static String getVersion() {
        return "stand-in";
    }
}
