/*
 * Loads and shows a Facebook rewarded video through a bidding step. loadImpl fetches a bidder
 * token, asks the bidder for a bid and reports the bid's revenue. Unless the intercept flag is
 * set, it then calls requestAdCreative, which loads the ad with the bid payload. When the flag is
 * set, the creative load waits for notifyLoadAdCreative, or is ended as a load failure by
 * notifyNotLoadAdCreative. The last bid response and the current ad object live in fields shared
 * by loading, showing, win/loss notices and destruction.
 */
package com.unity3d.ads.plugins.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.unity3d.ads.plugins.AdNotifier;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.IBiddingAdClient;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.reward.BaseRewardClient;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;

/**
 * facebook 激励视频
 */
public class FacebookRewardClientImpl extends BaseRewardClient implements IBiddingAdClient, AdNotifier {

    /**
     * Latest bid from loadImpl. Its payload and placement id feed requestAdCreative, and it
     * receives the win and loss notices. It is null until the first bid arrives.
     */
    private BidWithNotification mBidResponse;
    private String mUnitId;
    private RewardedVideoAd mRewardAd;
    /**
     * Set through setInterceptAdCreativeRequest and held as one value for the whole client,
     * whatever unit id is passed. When true, a bid does not start the creative load by itself.
     */
    private boolean isInterceptAdCreativeRequest;
    /**
     * Cleared each time a new ad object is built, so each ad reports at most one impression.
     */
    private boolean isImpressionCalled;

    public FacebookRewardClientImpl(UnityRewardCallback2 unityCallback) {
        super(unityCallback);
    }

    @Override
    public boolean isReady(String unitId) {
        // Ready only when an ad exists, has finished loading and has not been invalidated by the
        // SDK. The unitId argument is not consulted.
        return mRewardAd != null && mRewardAd.isAdLoaded() && !mRewardAd.isAdInvalidated();
    }

    @Override
    protected void loadImpl(final Activity activity, final String unitId) {
        mUnitId = unitId;
        FacebookAdBidFormat adBidFormat = FacebookAdBidFormat.REWARDED_VIDEO;

        Context appContext = PluginManager.getAppContext();
        // The token arrives asynchronously, and the bid request is built only once it is delivered
        // to this lambda.
        FacebookCfg.getDefault().retrieveToken(appContext, token -> {
            final String appId = FacebookCfg.getDefault().getAppId();

            FacebookUtils.retrieveBidWithNotificationCompleted(new FacebookBidder.Builder(appId, unitId, adBidFormat, token)
                    .setTestMode(FacebookCfg.getDefault().isTestMode())
                    .buildWithNotifier(), new BidResponseCallback() {
                @Override
                public void handleBidResponse(BidWithNotification bidResponse) {
                    mBidResponse = bidResponse;

                    // Bidding success is reported before any creative is loaded, with revenue
                    // taken from the bid.
                    mUnityHandler.OnAdBiddingSuccess(unitId, new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));

                    // With interception on, the creative request is deferred until
                    // notifyLoadAdCreative is called.
                    if (!isInterceptAdCreativeRequest) {
                        requestAdCreative(unitId);
                    }
                }

                @Override
                public void handleBidResponseFailure(String errorMsg) {
                    ErrorClient e = ErrorClient.create(-1, "get bidding token failed!{" + errorMsg + "}");

                    // A failed bid ends the load, so both the bidding failure and the load failure
                    // are reported with the same error.
                    mUnityHandler.OnAdBiddingFailure(unitId, e);
                    mUnityHandler.OnAdFailedToLoad(unitId, e);
                }
            });
        });
    }

    /**
     * Reads mBidResponse, so it must only run after a bid response has been stored by loadImpl.
     */
    private void requestAdCreative(String unitId) {
        String bidPayload = mBidResponse.getPayload();

        String testPlacementId = FacebookUtils.getTestPlacementId(0, unitId);
        String adBidSdkPlacementId = mBidResponse.getPlacementId();
        // The placement for the request is chosen by FacebookUtils from the unit id, the bid's
        // placement id and a test placement id.
        String sdkPlacementId = FacebookUtils.selectRequestSdkPlacementId(unitId, adBidSdkPlacementId, testPlacementId);

        // Any earlier ad is destroyed before being replaced, so only one ad object is held at a
        // time.
        if (mRewardAd != null) {
            mRewardAd.destroy();
        }
        mRewardAd = new RewardedVideoAd(PluginManager.getCurrentActivity(), sdkPlacementId);
        isImpressionCalled = false;
        RewardedVideoAd.RewardedVideoAdLoadConfigBuilder configBuilder = mRewardAd.buildLoadAdConfig();
        RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener() {
            // An error after the load is one of showing the ad.
            private boolean isLoaded;

            @Override
            public void onRewardedVideoCompleted() {
                mUnityHandler.OnUserEarnedReward(unitId, new Reward());
            }

            @Override
            public void onRewardedVideoClosed() {
                mUnityHandler.OnAdClosed(unitId);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (isLoaded) {
                    mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(adError.getErrorCode(), adError.getErrorMessage()));
                    return;
                }
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(adError.getErrorCode(), adError.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                isLoaded = true;
                // The revenue reported on load is read again from the current bid response.
                mUnityHandler.OnAdLoaded(unitId, new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));
            }

            @Override
            public void onAdClicked(Ad ad) {
                mUnityHandler.OnAdClicked(unitId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The SDK may log an impression more than once; the flag is cleared for each new
                // ad, so only the first impression of each ad is reported.
                if (isImpressionCalled) return;

                mUnityHandler.OnAdImpression(unitId);
                isImpressionCalled = true;
            }
        };
        // The bid payload ties this load to the bid that was received, and the listener is
        // attached through the same config.
        configBuilder.withBid(bidPayload).withAdListener(videoAdListener);
        mRewardAd.loadAd(configBuilder.build());
    }

    @Override
    protected void showImpl(final Activity activity, final String unitId) {

        // A missing or unloaded ad and an invalidated ad fail with different messages. Nothing is
        // shown in either case.
        if (mRewardAd == null || !mRewardAd.isAdLoaded()) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "reward ad is null or not loaded yet."));
            return;
        }
        if (mRewardAd.isAdInvalidated()) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "reward ad is not valid."));
            return;
        }

        mRewardAd.show();
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        if (mRewardAd == null) {
            return;
        }
        mRewardAd.destroy();
        // Nulling the field makes isReady return false until a new creative loads.
        mRewardAd = null;
    }

    @Override
    public void notifyWin() {
        // String.valueOf turns a null unit id into the text "null" rather than throwing. The bid
        // is only notified once one has been received.
        mUnityHandler.notifyWin(String.valueOf(mUnitId));
        if (mBidResponse != null) {
            mBidResponse.notifyWin();
        }
    }

    @Override
    public void notifyLoss() {
        mUnityHandler.notifyLoss(String.valueOf(mUnitId));
        if (mBidResponse != null) {
            mBidResponse.notifyLoss();
        }
    }

    @Override
    public String getPlatform() {
        return FacebookCfg.getPlatform();
    }

    @Override
    public void setInterceptAdCreativeRequest(String unitId, boolean isIntercept) {
        isInterceptAdCreativeRequest = isIntercept;
    }

    @Override
    public boolean isInterceptAdCreativeRequest(String unitId) {
        return isInterceptAdCreativeRequest;
    }

    @Override
    public void notifyLoadAdCreative(String unitId) {
        // Starts the creative load that was held back while interception was on.
        requestAdCreative(unitId);
    }

    @Override
    public void notifyNotLoadAdCreative(String unitId) {
        // Ends an intercepted load without requesting the creative.
        mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "notify not load ad creative"));
    }
}
