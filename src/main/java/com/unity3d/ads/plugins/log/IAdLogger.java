/*
 * Declares the logging surface for one ad client: all banner, interstitial and reward callback
 * events inherited from the Unity callback interfaces, plus the request and call events added
 * here. create builds the package-private AdLogger and is the only way to obtain one from outside
 * this package. EmptyAdLogger implements every method as a no-op, so it can be held in place of a
 * real logger and callers need no null checks.
 */
package com.unity3d.ads.plugins.log;

import com.unity3d.ads.plugins.IErrorClient;
import com.unity3d.ads.plugins.IMediationAd;
import com.unity3d.ads.plugins.UnityBannerCallback;
import com.unity3d.ads.plugins.UnityInterstitialCallback;
import com.unity3d.ads.plugins.UnityRewardCallback;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.base.IAdClient;
import com.unity3d.ads.plugins.base.RequestParams;
import com.unity3d.ads.plugins.base.Reward;

@SuppressWarnings("unused")
public interface IAdLogger extends UnityBannerCallback, UnityInterstitialCallback, UnityRewardCallback
{
    //region Methods
    void OnFullScreenAdRequest(String placementId);

    /**
     * positionCode is passed through as a raw int; AdLogger prints it unchanged next to width and
     * height.
     */
    void OnBannerAdRequest(String placementId,
                           int width,
                           int height,
                           int positionCode);

    /**
     * CallShowAd, CallHideBanner and CallDestroyAd carry only the placement id, and AdLogger logs
     * nothing else for them.
     */
    void CallShowAd(String placementId);

    void CallHideBanner(String placementId);

    void CallDestroyAd(String placementId);

    /**
     * notifyWin and notifyLoss also carry only the placement id; no price or reason reaches the
     * logger.
     */
    void notifyWin(String placementId);

    void notifyLoss(String placementId);

    /**
     * AdLogger logs the pair as key:value by string concatenation, so a null key or value prints
     * as null.
     */
    void SetExtraParameter(String placementId,
                           String key,
                           String value);
    //endregion

    /**
     * AdLogger writes through L, which stays quiet until showLog is on, so a client built before
     * logging is turned on still logs afterwards.
     */
    static IAdLogger create(IAdClient client, RequestParams params)
    {
        // Each call returns a new logger bound to this client and to the format and platform that
        // params hold at this moment.
        return new AdLogger(client, params);
    }

    /**
     * Every method has an empty body, so events passed to it are dropped without side effects.
     */
    class EmptyAdLogger implements IAdLogger
    {
        @Override
        public void OnFullScreenAdRequest(String placementId) {}

        @Override
        public void OnBannerAdRequest(String placementId,
                                      int width,
                                      int height,
                                      int positionCode) {}

        @Override
        public void CallShowAd(String placementId) {}

        @Override
        public void CallHideBanner(String placementId) {}

        @Override
        public void CallDestroyAd(String placementId) {}

        @Override
        public void notifyWin(String placementId) {}

        @Override
        public void notifyLoss(String placementId) {}

        @Override
        public void SetExtraParameter(String placementId,
                                      String key,
                                      String value) {}

        @Override
        public void OnBannerDetailClosed(String placementId) {}

        @Override
        public void OnBannerDetailOpened(String placementId) {}

        @Override
        public void OnAdBiddingSuccess(String placementId, IMediationAd mediationAd) {}

        @Override
        public void OnAdBiddingFailure(String placementId, IErrorClient errorClient) {}

        @Override
        public void OnAdLoaded(String placementId, IMediationAd mediationAd) {}

        @Override
        public void OnAdFailedToLoad(String placementId, IErrorClient errorClient) {}

        @Override
        public void OnAdFailedToShow(String placementId, IErrorClient errorClient) {}

        @Override
        public void OnAdImpression(String placementId, ExtraParams extraParams) {}

        @Override
        public void OnAdPaid(String placementId, AdValue adValue, ExtraParams extraParams) {}

        @Override
        public void OnAdClicked(String placementId, ExtraParams extraParams) {}

        @Override
        public void OnAdClosed(String placementId, ExtraParams extraParams) {}

        @Override
        public void OnUserEarnedReward(String placementId, Reward reward, ExtraParams extraParams) {}
    }
}
