// Stand-in for AppLovin MAX's MaxAdView: a banner view that loads ads for its unit and format and shows them while on screen.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A loaded ad is displayed (impression and revenue) once the view is on screen with refresh running; refresh runs
 * until stopAutoRefresh. The stand-in does not reload on a timer.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, Object> parameters = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String placement;
    private MaxAd ad;
    private boolean refreshStopped;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        parameters.put(key, value);
    }

    /**
     * One map holds both kinds of parameter, so a key set through both setters keeps only the last
     * value, while the SDK keeps them apart.
     */
    public void setLocalExtraParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public MaxAdFormat getAdFormat() {
        return format;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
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
            displayIfShown();
        });
    }

    public void startAutoRefresh() {
        refreshStopped = false;
        displayIfShown();
    }

    public void stopAutoRefresh() {
        refreshStopped = true;
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        handler.removeCallbacksAndMessages(null);
    }

    private void displayIfShown() {
        if (ad != null && !refreshStopped && !destroyed && isShown()) {
            ad.display(placement, null);
            ad = null;
        }
    }
}
