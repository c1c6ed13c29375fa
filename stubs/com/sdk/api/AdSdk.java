// Stand-in for the Adx SDK's AdSdk: start-up and privacy settings; nothing here changes what BannerView serves.
package com.sdk.api;

import android.content.Context;

public class AdSdk {
    public static void enableLog() {
    }

    public static void setTestDataEnable(boolean enable) {
    }

    public static void init(Context context, String appId, boolean isEEAUser, boolean personalizationEnabled) {
    }

    /** The user's choice is never stored here, so the default stands. */
    public static boolean isPersonalizationEnabled(Context context, boolean defaultValue) {
        return defaultValue;
    }
}
