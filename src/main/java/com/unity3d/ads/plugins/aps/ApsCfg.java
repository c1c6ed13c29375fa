/*
 * Supplies the fixed platform name "APS" that ApsInitializer logs and records versions under.
 */
package com.unity3d.ads.plugins.aps;

public class ApsCfg {

    public static String getPlatform() {
        return "APS";
    }
}
