/*
 * Relays ad events for one ad client, first to a logger and then to the app's callback. Each event
 * is logged, and the callback runs asynchronously through Handler.AsyncCall only when a callback
 * exists and the client is not destroyed. The callback is cast to the interface matching each
 * event. The Call* and notify methods only log outgoing actions, except CallShowAd, which also
 * unlocks banner impressions. A bidding result is reported once, and a load result once unless the
 * client is an ISingleAdClient.
 */
package com.unity3d.ads.plugins.base;

import com.unity3d.ads.plugins.Handler;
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
import com.unity3d.ads.plugins.fullscreen.UnityFullScreenCallback;
import com.unity3d.ads.plugins.log.IAdLogger;

public final class UnityHandler implements UnityBannerCallback, UnityInterstitialCallback, UnityRewardCallback {
    private IAdClient mAdClient;
    private RequestParams mReqParams;
    private IUnityCallback mCallback;
    private IAdLogger mAdLogger;
    /**
     * Set by the first load success or failure; later load results are dropped unless the client
     * is an ISingleAdClient.
     */
    private boolean hasLoadResultCallback;
    /**
     * Shared by bidding success and failure, so a failure arriving after a success is dropped too,
     * and the reverse.
     */
    private boolean hasBiddingResultCallback;
    private boolean isSingleAdClient;
    /**
     * Set by CallShowAd; until then banner impressions are ignored.
     */
    private boolean isShowAdInvoke;

    @Override
    public void OnAdBiddingSuccess(String placementId, IMediationAd mediationAd) {
        if (hasBiddingResultCallback) {
            return;
        }
        // The flag is set before anything is scheduled, so a repeat result arriving later returns
        // at the check above without logging.
        hasBiddingResultCallback = true;
        mAdLogger.OnAdBiddingSuccess(placementId, mediationAd);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            // mCallback must also implement UnityAdBiddingCallback for this cast to succeed.
            Handler.AsyncCall(() -> ((UnityAdBiddingCallback) mCallback).OnAdBiddingSuccess(
                    placementId,
                    mediationAd
            ));
        }
    }

    @Override
    public void OnAdBiddingFailure(String placementId, IErrorClient adError) {
        if (hasBiddingResultCallback) {
            return;
        }
        hasBiddingResultCallback = true;
        mAdLogger.OnAdBiddingFailure(placementId, adError);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityAdBiddingCallback) mCallback).OnAdBiddingFailure(
                    placementId,
                    adError
            ));
        }
    }

    @Override
    public void OnAdLoaded(String placementId, IMediationAd mediationAd) {
        // Example: a plain client gets OnAdLoaded, then OnAdFailedToLoad; the first sets the flag
        // and the second returns here unlogged. For an ISingleAdClient both pass and both reach
        // the app.
        if (hasLoadResultCallback && !allowReturnMultiLoadCallback()) {
            return;
        }
        mAdLogger.OnAdLoaded(placementId, mediationAd);
        hasLoadResultCallback = true;
        // The destroyed check happens now, when the task is scheduled; the async task does not
        // check it again.
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityAdLoadCallback) mCallback).OnAdLoaded(
                    placementId,
                    mediationAd
            ));
        }
    }

    @Override
    public void OnAdFailedToLoad(String placementId, IErrorClient errorClient) {
        if (hasLoadResultCallback && !allowReturnMultiLoadCallback()) {
            return;
        }
        mAdLogger.OnAdFailedToLoad(placementId, errorClient);
        hasLoadResultCallback = true;
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityAdLoadCallback) mCallback).OnAdFailedToLoad(
                    placementId,
                    errorClient
            ));
        }
    }

    /**
     * Show failures are not deduplicated; each one is logged and forwarded.
     */
    @Override
    public void OnAdFailedToShow(String placementId, IErrorClient errorClient) {
        mAdLogger.OnAdFailedToShow(placementId, errorClient);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityFullScreenCallback) mCallback).OnAdFailedToShow(
                    placementId,
                    errorClient
            ));
        }
    }

    /**
     * Overload that forwards with null extra parameters; the paid, clicked, closed and reward
     * overloads below follow the same pattern.
     */
    public void OnAdImpression(String placementId) {
        OnAdImpression(placementId, null);
    }

    @Override
    public void OnAdImpression(String placementId, ExtraParams extraParams) {
        // Banner impressions before CallShowAd are dropped, logging included; other formats always
        // pass.
        if (mReqParams.mAdFormat == AdFormat.Banner && !isShowAdInvoke) {
            return;
        }
        mAdLogger.OnAdImpression(placementId, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityAdImpressionCallback) mCallback).OnAdImpression(
                    placementId,
                    extraParams
            ));
        }
    }

    public void OnAdPaid(String placementId, AdValue adValue) {
        OnAdPaid(placementId, adValue, null);
    }

    @Override
    public void OnAdPaid(String placementId, AdValue adValue, ExtraParams extraParams) {
        mAdLogger.OnAdPaid(placementId, adValue, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityAdPaidListener) mCallback).OnAdPaid(
                    placementId,
                    adValue,
                    extraParams
            ));
        }
    }

    public void OnAdClicked(String placementId) {
        OnAdClicked(placementId, null);
    }

    @Override
    public void OnAdClicked(String placementId, ExtraParams extraParams) {
        mAdLogger.OnAdClicked(placementId, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityAdClickListener) mCallback).OnAdClicked(
                    placementId,
                    extraParams
            ));
        }
    }

    public void OnAdClosed(String placementId) {
        OnAdClosed(placementId, null);
    }

    @Override
    public void OnAdClosed(String placementId, ExtraParams extraParams) {
        mAdLogger.OnAdClosed(placementId, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityFullScreenCallback) mCallback).OnAdClosed(
                    placementId,
                    extraParams
            ));
        }
    }

    public void OnUserEarnedReward(String placementId, Reward reward) {
        OnUserEarnedReward(placementId, reward, null);
    }

    @Override
    public void OnUserEarnedReward(String placementId, Reward reward, ExtraParams extraParams) {
        mAdLogger.OnUserEarnedReward(placementId, reward, extraParams);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityRewardCallback) mCallback).OnUserEarnedReward(
                    placementId,
                    reward,
                    extraParams
            ));
        }
    }

    @Override
    public void OnBannerDetailOpened(String placementId) {
        mAdLogger.OnBannerDetailOpened(placementId);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityBannerCallback) mCallback).OnBannerDetailOpened(placementId));
        }
    }

    @Override
    public void OnBannerDetailClosed(String placementId) {
        mAdLogger.OnBannerDetailClosed(placementId);
        if (mCallback != null && !mAdClient.isDestroyed()) {
            Handler.AsyncCall(() -> ((UnityBannerCallback) mCallback).OnBannerDetailClosed(placementId));
        }
    }

    public UnityHandler(IAdClient adClient, RequestParams reqParams, IUnityCallback callback) {
        mAdClient = adClient;
        mReqParams = reqParams;
        mCallback = callback;
        mAdLogger = IAdLogger.create(adClient, reqParams);
        // Computed once, so whether repeated load results are allowed stays fixed for this
        // handler's lifetime.
        isSingleAdClient = adClient instanceof ISingleAdClient;
    }

    private boolean allowReturnMultiLoadCallback() {
        return isSingleAdClient;
    }

    /**
     * This and the following request methods only record the action in the logger; they never
     * invoke the callback.
     */
    public void CallFullScreenAdRequest(String placementId) {
        mAdLogger.OnFullScreenAdRequest(placementId);
    }

    public void CallBannerAdRequest(String placementId, int width, int height, int positionCode) {
        mAdLogger.OnBannerAdRequest(placementId, width, height, positionCode);
    }

    public void CallShowAd(String placementId) {
        // Set before logging so any banner impression that follows is logged and forwarded.
        isShowAdInvoke = true;
        mAdLogger.CallShowAd(placementId);
    }

    public void CallHideBanner(String placementId) {
        mAdLogger.CallHideBanner(placementId);
    }

    public void CallDestroyAd(String placementId) {
        mAdLogger.CallDestroyAd(placementId);
    }

    public void notifyWin(String placementId) {
        mAdLogger.notifyWin(placementId);
    }

    public void notifyLoss(String placementId) {
        mAdLogger.notifyLoss(placementId);
    }

    public void SetExtraParameter(String placementId, String key, String value) {
        mAdLogger.SetExtraParameter(placementId, key, value);
    }
}
