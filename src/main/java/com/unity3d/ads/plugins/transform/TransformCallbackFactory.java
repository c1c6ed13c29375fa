/*
 * Wraps each script-side callback (the interfaces ending in 2) in an adapter that implements the
 * plug-in's own callback interfaces. Each adapter method forwards its event to the wrapped script
 * object after breaking objects into plain values: ads become JSON via toJsonString, errors become
 * code and message, revenue becomes value and currency, rewards become label and amount, and
 * extras become JSON or null. The adapters form a chain AdCallback, FullScreenCallback,
 * RewardCallback, with BannerCallback as a sibling. Each level keeps its own typed reference to
 * the same script object so it can call the methods that its level adds.
 */
package com.unity3d.ads.plugins.transform;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.UnityAdBiddingCallback;
import com.unity3d.ads.plugins.UnityAdClickListener;
import com.unity3d.ads.plugins.UnityAdImpressionCallback;
import com.unity3d.ads.plugins.UnityAdLoadCallback;
import com.unity3d.ads.plugins.UnityAdPaidListener;
import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.UnityInterstitialCallback;
import com.unity3d.ads.plugins.UnityRewardCallback;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;

/**
 * Adapts the scripts' callbacks to the types UnityHandler casts to, turning each event's objects
 * into plain values. A null callback stays null, so UnityHandler delivers nothing.
 */
public final class TransformCallbackFactory {

    private TransformCallbackFactory() {
    }

    public static UnityBannerCallback transform(UnityBannerCallback2 callback) {
        return callback == null ? null : new BannerCallback(callback);
    }

    /**
     * A UnityRewardCallback2 becomes a UnityRewardCallback; any other becomes a
     * UnityInterstitialCallback.
     */
    public static UnityFullScreenCallback transform(UnityFullScreenCallback2 callback) {
        if (callback == null) {
            return null;
        }
        // RewardCallback extends FullScreenCallback, so a rewarded script still receives the
        // failed-show and close events as well as the reward.
        return callback instanceof UnityRewardCallback2
                ? new RewardCallback((UnityRewardCallback2) callback)
                : new FullScreenCallback(callback);
    }

    /**
     * Missing extras become null JSON instead of throwing, so every event that carries extras
     * tolerates a null ExtraParams.
     */
    private static String json(ExtraParams extraParams) {
        return extraParams == null ? null : extraParams.toJsonString();
    }

    /**
     * Base adapter for the events that every ad kind shares. It holds the script object as
     * UnityAdCallback2, and each subclass stores a second, narrower reference to the same object.
     */
    private static class AdCallback implements UnityAdBiddingCallback, UnityAdLoadCallback,
            UnityAdImpressionCallback, UnityAdPaidListener, UnityAdClickListener {
        private final UnityAdCallback2 mCallback;

        AdCallback(UnityAdCallback2 callback) {
            mCallback = callback;
        }

        @Override
        public void OnAdBiddingSuccess(String placementId, IMediationAd mediationAd) {
            // Unlike extras, mediationAd, errorClient, adValue and reward are dereferenced
            // directly, so callers must always pass them non-null.
            mCallback.OnAdBiddingSuccess(placementId, mediationAd.toJsonString());
        }

        @Override
        public void OnAdBiddingFailure(String placementId, IErrorClient errorClient) {
            mCallback.OnAdBiddingFailure(placementId, errorClient.getCode(), errorClient.getMessage());
        }

        @Override
        public void OnAdLoaded(String placementId, IMediationAd mediationAd) {
            mCallback.OnAdLoaded(placementId, mediationAd.toJsonString());
        }

        @Override
        public void OnAdFailedToLoad(String placementId, IErrorClient errorClient) {
            mCallback.OnAdFailedToLoad(placementId, errorClient.getCode(), errorClient.getMessage());
        }

        @Override
        public void OnAdImpression(String placementId, ExtraParams extraParams) {
            mCallback.OnAdImpression(placementId, json(extraParams));
        }

        @Override
        public void OnAdPaid(String placementId, AdValue adValue, ExtraParams extraParams) {
            // AdValue's value goes into the parameter that UnityAdCallback2 names valueMicros,
            // together with the currency code.
            mCallback.OnAdPaid(placementId, adValue.getValue(), adValue.getCurrencyCode(), json(extraParams));
        }

        @Override
        public void OnAdClicked(String placementId, ExtraParams extraParams) {
            mCallback.OnAdClicked(placementId, json(extraParams));
        }
    }

    private static class BannerCallback extends AdCallback implements UnityBannerCallback {
        /**
         * The same object as the base mCallback, typed as a banner callback so the detail opened
         * and closed events can reach it.
         */
        private final UnityBannerCallback2 mCallback;

        BannerCallback(UnityBannerCallback2 callback) {
            super(callback);
            mCallback = callback;
        }

        @Override
        public void OnBannerDetailOpened(String placementId) {
            mCallback.OnBannerDetailOpened(placementId);
        }

        @Override
        public void OnBannerDetailClosed(String placementId) {
            mCallback.OnBannerDetailClosed(placementId);
        }
    }

    private static class FullScreenCallback extends AdCallback implements UnityInterstitialCallback {
        private final UnityFullScreenCallback2 mCallback;

        FullScreenCallback(UnityFullScreenCallback2 callback) {
            super(callback);
            mCallback = callback;
        }

        @Override
        public void OnAdFailedToShow(String placementId, IErrorClient errorClient) {
            mCallback.OnAdFailedToShow(placementId, errorClient.getCode(), errorClient.getMessage());
        }

        @Override
        public void OnAdClosed(String placementId, ExtraParams extraParams) {
            mCallback.OnAdClosed(placementId, json(extraParams));
        }
    }

    /**
     * Only the reward event is new here; the failed-show and close events come from
     * FullScreenCallback through this class's super constructor.
     */
    private static class RewardCallback extends FullScreenCallback implements UnityRewardCallback {
        private final UnityRewardCallback2 mCallback;

        RewardCallback(UnityRewardCallback2 callback) {
            super(callback);
            mCallback = callback;
        }

        @Override
        public void OnUserEarnedReward(String placementId, Reward reward, ExtraParams extraParams) {
            mCallback.OnUserEarnedReward(placementId, reward.getLabel(), reward.getAmount(), json(extraParams));
        }
    }
}
