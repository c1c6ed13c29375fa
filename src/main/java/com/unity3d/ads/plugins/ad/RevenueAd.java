package com.unity3d.ads.plugins.ad;

/**
 * A loaded or bid ad carrying its price as eCPM.
 */
public class RevenueAd extends MediationAd {

    public RevenueAd(double priceCpm) {
        mExtraParams.put("ecpm", priceCpm);
    }
}
