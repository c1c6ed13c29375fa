// Part of the stand-in for AppLovin MAX's full-screen ads (MaxInterstitialAd, MaxRewardedAd): what the two share.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

import java.util.HashMap;
import java.util.Map;

/** A loaded ad is ready until shown; showing displays it (impression and revenue) and the user closes it. */
abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> parameters = new HashMap<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;
    private boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        parameters.put(key, value);
    }

    /**
     * Shares one map with setExtraParameter, so a key set through both keeps only the last value,
     * while the SDK keeps extra and local extra parameters apart.
     */
    public void setLocalExtraParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void loadAd() {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            MaxAd served = MaxAd.serve(adUnitId, format, parameters, listener, revenueListener);
            if (served == null) {
                listener.onAdLoadFailed(adUnitId, new MaxErrorImpl(204, "No Fill"));
                return;
            }
            ad = served;
            listener.onAdLoaded(served);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd(String placement, String customData) {
        if (ad == null) {
            return;
        }
        MaxAd shown = ad;
        ad = null;
        shown.display(placement, customData);
        onShown(shown);
    }

    void onShown(MaxAd shown) {
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        handler.removeCallbacksAndMessages(null);
    }
}
