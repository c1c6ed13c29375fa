/*
 * Supplies the fixed platform name "Adx" that AdxBannerClientImpl and AdxInitializer report under.
 */
package com.unity3d.ads.plugins.adx;

public class AdxCfg {

    private AdxCfg() {
    }

    public static String getPlatform() {
        return "Adx";
    }
}
