// Stand-in for Audience Network's (com.facebook.ads) RewardedVideoAd: a rewarded video loaded from a bid payload.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads on the main looper. show() puts the video on screen and logs the impression; the user's
 * part on screen (onScreen(): click, watch to the end, close) is played by the test or example.
 */
public class RewardedVideoAd implements Ad {
    private static RewardedVideoAd sOnScreen;
    private final String mPlacementId;
    private RewardedVideoAdLoadConfigBuilder mConfig;
    private boolean mLoaded;
    private boolean mInvalidated;

    public RewardedVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(final RewardedVideoAdLoadConfigBuilder config) {
        mConfig = config;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mConfig != config) return; // destroyed since
            final AdError error = AdError.checkBid(mPlacementId, config.mBid);
            if (error != null) {
                config.mListener.onError(this, error);
                return;
            }
            mLoaded = true;
            config.mListener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /** A video is shown once. */
    public boolean isAdInvalidated() {
        return mInvalidated;
    }

    public void show() {
        mInvalidated = true;
        sOnScreen = this;
        new Handler(Looper.getMainLooper()).post(() -> mConfig.mListener.onLoggingImpression(this));
    }

    public void destroy() {
        mConfig = null;
        mLoaded = false;
        mInvalidated = true;
    }

    /** The rewarded video on screen, null when none. */
    public static RewardedVideoAd onScreen() {
        return sOnScreen;
    }

    public void click() {
        mConfig.mListener.onAdClicked(this);
    }

    public void watchToEnd() {
        mConfig.mListener.onRewardedVideoCompleted();
    }

    public void close() {
        sOnScreen = null;
        mConfig.mListener.onRewardedVideoClosed();
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener mListener;
        private String mBid;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bidPayload) {
            mBid = bidPayload;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder build() {
            return this;
        }
    }
}
