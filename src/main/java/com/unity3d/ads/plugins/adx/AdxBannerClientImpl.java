/*
 * Creates, loads and manages a single BannerView from the com.sdk.api SDK for the banner flow
 * defined in BaseBannerClient. loadBannerImpl replaces any previous view and configures the new
 * one. It then registers a listener that hands the loaded view back through the QueryCallback and
 * reports bidding, load, click, impression and paid events to mUnityHandler, using the view's
 * price. The show, hide and destroy hooks forward to the view's onResume, onPause and destroy, and
 * each does nothing when no view exists.
 */
package com.unity3d.ads.plugins.adx;

import android.app.Activity;
import android.view.View;

import com.sdk.api.BannerView;
import com.unity3d.ads.plugins.AdNotifier;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.banner.BaseBannerClient;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

public class AdxBannerClientImpl extends BaseBannerClient implements AdNotifier {
    /**
     * Last unit id passed to loadBannerImpl. Load, failure and paid events report this field,
     * while click and impression events report the unitId parameter captured by the listener.
     */
    private String mUnitId;
    private BannerView mBannerView;

    @Override
    protected String getPlatform() {
        return AdxCfg.getPlatform();
    }

    public AdxBannerClientImpl(UnityBannerCallback2 callback) {
        super(callback);
    }

    @Override
    protected void loadBannerImpl(Activity activity, String unitId, int w, int h, int positionCode, QueryCallback<View> callback) {
        this.mUnitId = unitId;
        // The earlier view is destroyed before it is replaced, so the client keeps at most one
        // BannerView alive.
        if (mBannerView != null) {
            mBannerView.destroy();
        }

        mBannerView = new BannerView(activity);
        mBannerView.setRequestMode(2);
        mBannerView.setNeedPrepareView(true);
        mBannerView.setPosId(unitId);

        mBannerView.setBannerAdListener(new BannerView.BannerListener() {
            @Override
            public void onBannerLoaded(BannerView bannerView, int type) {
                // Hands the view to BaseBannerClient, which stores it hidden in BannerLayoutHelper
                // until showBanner attaches it.
                callback.onResult(bannerView);
                final float price = bannerView.getPrice();

                mUnityHandler.OnAdBiddingSuccess(mUnitId, new RevenueAd(price));
                mUnityHandler.OnAdLoaded(mUnitId, new RevenueAd(price));
            }

            @Override
            public void onBannerFailed(BannerView bannerView, int errorCode) {
                mUnityHandler.OnAdBiddingFailure(mUnitId, ErrorClient.create(errorCode, null));
                mUnityHandler.OnAdFailedToLoad(mUnitId, ErrorClient.create(errorCode, null));
            }

            @Override
            public void onBannerClicked(BannerView bannerView) {
                mUnityHandler.OnAdClicked(unitId);
            }

            @Override
            public void onBannerImpression(BannerView bannerView) {
                mUnityHandler.OnAdImpression(unitId);
                final float price = bannerView.getPrice();
                // The price is multiplied by 1000 and truncated to a long; for example, a price of
                // 1.25 reports an AdValue of 1250.
                mUnityHandler.OnAdPaid(mUnitId, new AdValue((long) (price * 1000)));
            }

            @Override
            public void onBannerPrepared(BannerView bannerView) {

            }

        });
        // 请求广告数据
        mBannerView.loadAd();
    }

    @Override
    protected void onBannerShown(String unitId) {
        if (mBannerView != null) mBannerView.onResume();
    }

    @Override
    protected void onBannerHidden(String unitId) {
        if (mBannerView != null) mBannerView.onPause();
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        if (mBannerView != null) {
            mBannerView.destroy();
            // Nulling the field makes later onBannerShown and onBannerHidden calls skip the
            // destroyed view.
            mBannerView = null;
        }
    }


    @Override
    public void notifyWin() {
    }

    @Override
    public void notifyLoss() {
    }
}
