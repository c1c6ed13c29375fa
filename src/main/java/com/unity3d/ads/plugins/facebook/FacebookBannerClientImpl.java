/*
 * Facebook Audience Network banner client that uses bidding. A load fetches the bidder token,
 * builds a FacebookBidder for the banner's size format and, on a bid, reports bidding success with
 * revenue. It then loads the creative, unless interception is on, in which case the caller later
 * chooses through notifyLoadAdCreative or notifyNotLoadAdCreative. The bid kept in mBidResponse is
 * shared by the creative request, the revenue reports and the win/loss notices. The ad view is
 * handed to the caller's callback before it loads, its listener events are forwarded to
 * mUnityHandler, and a new load or a destroy releases the previous view.
 */
package com.unity3d.ads.plugins.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.unity3d.ads.plugins.AdNotifier;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.banner.BaseBannerClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.IBiddingAdClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.utils.L;

public class FacebookBannerClientImpl extends BaseBannerClient implements IBiddingAdClient, AdNotifier {

    private String mUnitId;
    /**
     * A single flag for the whole client: the unitId arguments of its setter and getter are
     * ignored.
     */
    private boolean isInterceptAdCreativeRequest;
    /**
     * Null until the first bid arrives. notifyWin and notifyLoss skip the bid notice while it is
     * null, but requestAdCreative dereferences it, so a creative must only be requested after a
     * bid.
     */
    private BidWithNotification mBidResponse;

    private AdSize mAdSize;

    private AdView mAdView;
    private QueryCallback<View> mCallback;

    public FacebookBannerClientImpl(UnityBannerCallback2 unityCallback) {
        super(unityCallback);
    }

    /**
     * String.valueOf turns a null unit id into "null" for the handler report; the bid itself is
     * notified only when one exists.
     */
    @Override
    public void notifyWin() {
        mUnityHandler.notifyWin(String.valueOf(mUnitId));
        if (null != mBidResponse) {
            mBidResponse.notifyWin();
        }
    }

    @Override
    public void notifyLoss() {
        mUnityHandler.notifyLoss(String.valueOf(mUnitId));
        if (null != mBidResponse) {
            mBidResponse.notifyLoss();
        }
    }

    /**
     * The unitId is ignored, and calling this again after the view is gone does nothing.
     */
    @Override
    protected void destroyInternalImpl(String unitId) {
        if (null == mAdView) {
            return;
        }
        mAdView.destroy();
        mAdView = null;
    }

    @Override
    protected void onBannerShown(String unitId) {

    }

    @Override
    protected void onBannerHidden(String unitId) {

    }

    @Override
    public String getPlatform() {
        return FacebookCfg.getPlatform();
    }

    @Override
    protected void loadBannerImpl(Activity activity, String unitId, int bannerWidth, int bannerHeight, int positionCode, QueryCallback<View> callback) {
        this.mUnitId = unitId;
        // The size depends on height only, e.g. 320x90 gives BANNER_HEIGHT_90.
        mAdSize = FacebookCfg.getAdSize(bannerWidth, bannerHeight);
        mCallback = callback;
        // Any earlier view is destroyed before bidding, so only one view is alive per client.
        if(null != mAdView) {
            mAdView.destroy();
            mAdView = null;
        }
        //bidding token
        final Context appContext = PluginManager.getAppContext();
        // FacebookCfg delivers the token on the main thread, whether it was cached or freshly
        // fetched.
        FacebookCfg.getDefault().retrieveToken(appContext, biddingToken -> {
            final String appId = FacebookCfg.getDefault().getAppId();
            FacebookAdBidFormat facebookAdBidFormat;
            // AdSize values are shared constants, so identity comparison works;
            // RECTANGLE_HEIGHT_250 maps to the 250-high banner bid format, and any unlisted size
            // falls back to BANNER_HEIGHT_50.
            if (mAdSize == AdSize.BANNER_320_50) {
                facebookAdBidFormat = FacebookAdBidFormat.BANNER_320_50;
            } else if (mAdSize == AdSize.BANNER_HEIGHT_50) {
                facebookAdBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_50;
            } else if (mAdSize == AdSize.BANNER_HEIGHT_90) {
                facebookAdBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_90;
            } else if (mAdSize == AdSize.RECTANGLE_HEIGHT_250) {
                facebookAdBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_250;
            } else {
                facebookAdBidFormat = FacebookAdBidFormat.BANNER_HEIGHT_50;
            }
            FacebookBidder requestBidder = new FacebookBidder.Builder(appId,
                    unitId,
                    facebookAdBidFormat,
                    biddingToken).setTestMode(FacebookCfg.getDefault().isTestMode()).buildWithNotifier();
            FacebookUtils.retrieveBidWithNotificationCompleted(requestBidder, new BidResponseCallback() {
                @Override
                public void handleBidResponse(BidWithNotification bidWithNotification) {
                    mBidResponse = bidWithNotification;
                    mUnityHandler.OnAdBiddingSuccess(unitId, new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));
                    if (!isInterceptAdCreativeRequest) {
                        requestAdCreative(unitId);
                    }
                }

                @Override
                public void handleBidResponseFailure(String errorMessage) {
                    // The error text is wrapped with code -1, and the same error object is then
                    // reported both as a bidding failure and as a load failure.
                    String message = "get bidding token failed!{" + errorMessage + "}";
                    final ErrorClient err = ErrorClient.create(-1, message);
                    mUnityHandler.OnAdBiddingFailure(unitId, err);
                    //现在直接回调加载失败
                    mUnityHandler.OnAdFailedToLoad(unitId, err);
                }
            });
        });
    }

    /**
     * Takes the placement id from the bid and derives a test id with index 0; FacebookUtils picks
     * which of them to request. The view is built on the current activity with a transparent
     * background and passed to the caller before loading, so the caller can place it. The load
     * config carries the bid payload, which ties the creative to the won bid.
     */
    private void requestAdCreative(final String unitId) {
        final String placementId = mBidResponse.getPlacementId();
        final String testPlacementId = FacebookUtils.getTestPlacementId(0, placementId);
        final String targetId = FacebookUtils.selectRequestSdkPlacementId(placementId, placementId, testPlacementId);
        L.i("Facebook HandleBidResponse :placementId{" + placementId + "},testId{" + testPlacementId + "},targetId{" + targetId + "}");
        mAdView = new AdView(PluginManager.getCurrentActivity(), targetId, mAdSize);
        mAdView.setBackgroundColor(Color.TRANSPARENT);
        mCallback.onResult(mAdView);
        final String bidPayload = mBidResponse.getPayload();
        AdView.AdViewLoadConfig loadAdViewConfig = mAdView.buildLoadAdConfig()
                .withAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Facebook's own error code and message are passed through unchanged.
                        mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(adError.getErrorCode(), adError.getErrorMessage()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The revenue reported on load is taken from the same bid as the
                        // bidding-success report.
                        mUnityHandler.OnAdLoaded(unitId, new RevenueAd(FacebookUtils.getRevenueAd(mBidResponse)));

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        mUnityHandler.OnAdClicked(unitId);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        mUnityHandler.OnAdImpression(unitId);
                    }
                }).withBid(bidPayload).build();
        mAdView.loadAd(loadAdViewConfig);

    }

    @Override
    public void setInterceptAdCreativeRequest(String unitId, boolean isInterceptAdCreativeRequest) {
        this.isInterceptAdCreativeRequest = isInterceptAdCreativeRequest;
    }

    @Override
    public boolean isInterceptAdCreativeRequest(String unitId) {
        return isInterceptAdCreativeRequest;
    }

    /**
     * Resumes the creative load that interception held back after the bid.
     */
    @Override
    public void notifyLoadAdCreative(String unitId) {
        requestAdCreative(unitId);

    }

    /**
     * Ends an intercepted load by reporting a load failure with code -1.
     */
    @Override
    public void notifyNotLoadAdCreative(String unitId) {
        mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "notify not load ad creative"));

    }
}
