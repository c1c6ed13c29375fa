/*
 * Ads handed to the game keep their details in one ExtraParams, which subclasses such as RevenueAd
 * fill in their constructors; the JSON the game reads is that object.
 */
package com.unity3d.ads.plugins.ad;

import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.base.ExtraParams;

/**
 * A loaded ad as the game sees it; toJsonString serializes mExtraParams.
 */
public class MediationAd implements IMediationAd {
    protected final ExtraParams mExtraParams = new ExtraParams();

    /**
     * Protected, so ads come from create or a subclass.
     */
    protected MediationAd() {
    }

    @Override
    public String toJsonString() {
        return mExtraParams.toJsonString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    /**
     * An ad with no details: its JSON is {}.
     */
    public static MediationAd create() {
        return new MediationAd();
    }
}
