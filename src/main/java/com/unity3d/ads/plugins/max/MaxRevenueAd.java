/*
 * Builds a revenue record for a loaded MAX ad, tagged with an id and the MAX extra parameters.
 */
package com.unity3d.ads.plugins.max;

import com.applovin.mediation.MaxAd;
import com.unity3d.ads.plugins.ApplovinCfg;
import com.unity3d.ads.plugins.ad.RevenueAd;

public class MaxRevenueAd extends RevenueAd {

    public MaxRevenueAd(double priceCpm) {
        super(priceCpm);
    }

    public void mergeMaxAd(MaxAd maxAd) {
        // The id comes from the ad object's hash code, so it varies by object, not by unit.
        mExtraParams.put("id", "max_" + maxAd.hashCode());
        mExtraParams.merge(ApplovinCfg.buildExtraParams(maxAd));
    }
}
