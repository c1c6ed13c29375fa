// Stand-in for Google Mobile Ads' AdView: a banner for an ad unit, filled at the ad value set for the unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads on the main looper. The impression, then the paid event, come once the loaded banner is on
 * screen and not paused. A click (performClick) opens the ad's page; closeLandingPage() is the user
 * coming back from it. destroy() releases the listeners.
 */
public class AdView extends View {
    private static final Map<String, AdValue> sAdValues = new ConcurrentHashMap<>();
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private OnPaidEventListener mPaidListener;
    private AdValue mLoadedValue;
    private boolean mPaused;
    private boolean mImpressionRecorded;

    /** What an impression of the unit earns; the test or example sets it. A unit without one has no fill. */
    public static void setAdValue(String adUnitId, long valueMicros, String currencyCode) {
        sAdValues.put(adUnitId, new AdValue(valueMicros, currencyCode));
    }

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (mLoadedValue != null && mAdListener != null) {
                mAdListener.onAdClicked();
                mAdListener.onAdOpened();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mAdSize == null || mAdUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdListener == null) return; // destroyed
            final AdValue value = sAdValues.get(mAdUnitId);
            if (value == null) {
                mAdListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                return;
            }
            mLoadedValue = value;
            mAdListener.onAdLoaded();
            recordImpressionIfShown();
        });
    }

    public void closeLandingPage() {
        if (mAdListener != null) mAdListener.onAdClosed();
    }

    public void resume() {
        mPaused = false;
        recordImpressionIfShown();
    }

    public void pause() {
        mPaused = true;
    }

    public void destroy() {
        mAdListener = null;
        mPaidListener = null;
        mLoadedValue = null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        recordImpressionIfShown();
    }

    private void recordImpressionIfShown() {
        if (mLoadedValue == null || mPaused || mImpressionRecorded || !isShown()) return;
        mImpressionRecorded = true;
        mAdListener.onAdImpression();
        if (mPaidListener != null) mPaidListener.onPaidEvent(mLoadedValue);
    }
}
