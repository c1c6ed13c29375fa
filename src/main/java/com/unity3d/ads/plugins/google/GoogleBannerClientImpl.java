/*
 * Shows AdMob banners through the plugin's banner base class. loadBannerImpl builds a fresh AdView
 * for the unit and wires its listener and paid-event callback to the UnityHandler. It then hands
 * the view to the caller and requests an ad. Showing and hiding resume and pause that view, and
 * destroy releases it, so only one AdView is held at a time.
 */
package com.unity3d.ads.plugins.google;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.ad.MediationAd;
import com.unity3d.ads.plugins.banner.BaseBannerClient;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;

public class GoogleBannerClientImpl extends BaseBannerClient {

    /**
     * Current banner view. It is replaced on each load and set to null on destroy.
     */
    private AdView adView;

    public GoogleBannerClientImpl(UnityBannerCallback2 unityCallback) {
        super(unityCallback);
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
    }

    @Override
    protected void onBannerShown(String unitId) {
        if (adView == null) return;
        // Resumes a view that was paused when the banner was hidden.
        adView.resume();
    }

    @Override
    protected void onBannerHidden(String unitId) {
        if (adView == null) return;
        adView.pause();
    }

    @Override
    public String getPlatform() {
        return AdmobCfg.getPlatform();
    }

    @Override
    protected void loadBannerImpl(Activity activity, final String unitId, final int width, final int height, int positionCode, QueryCallback<View> callback) {
        // Any previous view is destroyed first, so a reload never leaves two live views.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        adView = new AdView(activity);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setAdSize(AdmobCfg.transformAdSize(activity.getApplicationContext(), width, height));
        adView.setAdUnitId(unitId);
        // The view starts hidden, and nothing in this method makes it visible.
        adView.setVisibility(View.GONE);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Closing and opening the ad are reported as the banner detail closing and
                // opening.
                mUnityHandler.OnBannerDetailClosed(unitId);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(loadAdError.getCode(), loadAdError.getMessage()));
            }

            @Override
            public void onAdOpened() {
                mUnityHandler.OnBannerDetailOpened(unitId);
            }

            @Override
            public void onAdLoaded() {
                mUnityHandler.OnAdLoaded(unitId, MediationAd.create());
            }

            @Override
            public void onAdClicked() {
                mUnityHandler.OnAdClicked(unitId);
            }

            @Override
            public void onAdImpression() {
                mUnityHandler.OnAdImpression(unitId);
            }
        });

        adView.setOnPaidEventListener(adValue -> {
            // Paid events pass the value in micros and its currency code through unchanged.
            mUnityHandler.OnAdPaid(unitId,new com.unity3d.ads.plugins.base.AdValue(adValue.getValueMicros(), adValue.getCurrencyCode()));
        });

        // The view is handed to the callback before the ad request is made.
        callback.onResult(adView);

        Bundle admobExtras = new Bundle();
        // These extras go to the AdMob adapter with every banner request.
        admobExtras.putString("is_unity", "1");
        admobExtras.putString("adw", "true");

        AdRequest request = new AdRequest.Builder().addKeyword("unity-admob-default")
                .setRequestAgent("unity")
                .addNetworkExtrasBundle(AdMobAdapter.class, admobExtras)
                .build();

        adView.loadAd(request);
    }
}
