// Stand-in for PubMatic OpenWrap's OpenWrapSDK: its log level and the app's information.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public class OpenWrapSDK {
    /**
     * Only All and Off, unlike OpenWrap's, which has levels between.
     */
    public enum LogLevel {
        All, Off
    }

    private static LogLevel sLogLevel = LogLevel.Off;
    private static POBApplicationInfo sApplicationInfo;

    public static void setLogLevel(LogLevel logLevel) {
        sLogLevel = logLevel;
    }

    public static void setApplicationInfo(POBApplicationInfo applicationInfo) {
        sApplicationInfo = applicationInfo;
    }

    public static POBApplicationInfo getApplicationInfo() {
        return sApplicationInfo;
    }
}
