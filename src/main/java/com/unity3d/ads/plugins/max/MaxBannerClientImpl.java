/*
 * Loads and controls AppLovin MAX banners for the shared banner base class. loadBannerImpl finds
 * or creates one MaxAdView per ad unit, hands it to the caller, applies that unit's extra
 * parameters, then loads it either directly or after an Amazon APS bid. The shown and hidden hooks
 * start and stop auto refresh, and destroyInternalImpl drops and destroys the view. One listener
 * built in the constructor turns MAX events into calls on mUnityHandler.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.safedk.android.internal.special.SpecialsBridge;
import com.unity3d.ads.plugins.ApplovinCfg;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.banner.BaseSingleBannerClient;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.ads.plugins.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MaxBannerClientImpl extends BaseSingleBannerClient
{
    //region Fields

    private final MaxBannerCallback mListener;

    /**
     * Static, so all instances of this class share one view per ad unit id; a view stays here
     * until destroyInternalImpl removes it, and later loads of the same unit reuse it.
     */
    private static final Map<String, MaxAdView> sAdViews = new HashMap<>();

    //endregion

    public MaxBannerClientImpl(UnityBannerCallback2 callback)
    {
        super(callback);
        // One object serves as both the ad listener and the revenue listener, which is why it uses
        // the combined MaxBannerCallback type.
        mListener = new MaxBannerCallback()
        {
            @Override
            public void onAdRevenuePaid(MaxAd ad)
            {
                // Multiplying by one million and casting truncates to whole units, so a revenue of
                // 0.0025 becomes 2500.
                long v = (long) (ad.getRevenue() * 1000 * 1000);
                mUnityHandler.OnAdPaid(ad.getAdUnitId(),
                        new AdValue(v),
                        ApplovinCfg.buildExtraParams(ad));
            }

            @Override
            public void onAdLoaded(MaxAd maxAd)
            {
                // Approximate milli revenue -> Revenue : 0.01 -> 10(ecpm)
                double mr = maxAd.getRevenue() * 1000;
                MaxRevenueAd revenueAd = new MaxRevenueAd(mr);
                revenueAd.mergeMaxAd(maxAd);
                mUnityHandler.OnAdLoaded(maxAd.getAdUnitId(), revenueAd);
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd)
            {
                mUnityHandler.OnAdImpression(maxAd.getAdUnitId(),
                        ApplovinCfg.buildExtraParams(maxAd));
            }

            @Override
            public void onAdClicked(MaxAd maxAd)
            {
                mUnityHandler.OnAdClicked(maxAd.getAdUnitId());
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError)
            {
                mUnityHandler.OnAdFailedToLoad(adUnitId,
                        ErrorClient.create(maxError.getCode(), maxError.getMessage()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError)
            {
            }

            @Override
            public void onAdExpanded(MaxAd ad)
            {
                mUnityHandler.OnBannerDetailOpened(ad.getAdUnitId());
            }

            @Override
            public void onAdCollapsed(MaxAd ad)
            {
                mUnityHandler.OnBannerDetailClosed(ad.getAdUnitId());
            }

            @Override
            public void onAdHidden(MaxAd ad)
            {
            }
        };
    }

    //region Methods

    @Override
    protected void loadBannerImpl(Activity activity,
                                  String adUnitId,
                                  int width,
                                  int height,
                                  int positionCode,
                                  QueryCallback<View> callback)
    {
        // The MAX format depends on both width and height.
        MaxAdFormat format = ApplovinCfg.getBannerFormat(width, height);
        MaxAdView adView = sAdViews.get(adUnitId);
        if (adView != null)
        {
            // A unit id stays bound to the format of its first view; asking for it again with a
            // size that maps to another format throws instead of creating a second view.
            if (adView.getAdFormat() != format)
            {
                throw new IllegalArgumentException("This unitId(" + adUnitId
                        + ") already used by another format banner");
            }
        }
        else
        {
            adView = new MaxAdView(adUnitId, format, activity);
            adView.setListener(mListener);
            adView.setRevenueListener(mListener);
            if (PluginManager.adaptiveBanner())
            {
                // The adaptive width is set only when Utils returns a size; otherwise MAX gets the
                // adaptive flag without a width.
                adView.setExtraParameter("adaptive_banner", "true");
                AdSize size = Utils.getAdaptiveAdSize(activity.getApplicationContext());
                if (size != null)
                {
                    adView.setLocalExtraParameter("adaptive_banner_width", size.getWidth());
                }
            }
            if (PluginManager.isTestMode())
            {
                adView.setLocalExtraParameter("pm_test_mode", true);
            }
            sAdViews.put(adUnitId, adView);
        }

        // The view is handed back before any load starts, so the caller can place it while the ad
        // is still loading.
        callback.onResult(adView);

        String aps = null;
        // Extra parameters are set on every load, including on a reused view, and always before
        // loadAd is called below.
        Bundle bundle = mExtraParameters.get(adUnitId);
        if (bundle != null)
        {
            Set<String> keys = bundle.keySet();
            for (String k : keys)
            {
                if (!ApsHelper.APS_UNIT_ID_KEY.equals(k))
                {
                    adView.setExtraParameter(k, bundle.getString(k));
                }
                else
                {
                    // The APS unit id is not passed to MAX as an extra parameter; it is used only
                    // to decide on and build the bid request below.
                    aps = bundle.getString(ApsHelper.APS_UNIT_ID_KEY);
                    L.i("MAX->APS get aps unit id: \"" + aps + "\"");
                }
            }
        }

        AppLovinSdkUtils.Size size = format.getSize();
        // APS is skipped, and MAX loads at once, when there is no APS unit id, the Amazon SDK is
        // not initialized, or the MAX format's size matches none of banner, leaderboard and medium
        // rectangle.
        if (TextUtils.isEmpty(aps)
                || !AdRegistration.isInitialized()
                || !(isSizeEqual(size, AdSize.BANNER)
                || isSizeEqual(size, AdSize.LEADERBOARD)
                || isSizeEqual(size, AdSize.MEDIUM_RECTANGLE)))
        {
            adView.loadAd();
        }
        else
        {
            // Request an APS bid first, then hand its result to MAX and load
            L.i("MAX->APS banner start load aps bid response");
            DTBAdSize dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), aps);
            // A separate final variable is needed because adView is reassigned above and so cannot
            // be captured by the anonymous callback.
            MaxAdView finalAdView = adView;
            ApsHelper.loadApsBid(dtbAdSize, new DTBAdCallback()
            {
                @Override
                public void onFailure(AdError adError)
                {
                    L.i("MAX->APS banner bid failed." + adError.getCode() + " " + adError.getMessage());
                    // Both bid outcomes still load the MAX ad; only the local parameter key and
                    // value differ, so a failed bid never blocks the banner.
                    loadMaxAd(finalAdView, adUnitId, ApsHelper.MAX_APS_PARAM_FOR_FAIL, adError);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse)
                {
                    L.i("MAX->APS banner bid success.");
                    loadMaxAd(finalAdView, adUnitId, ApsHelper.MAX_APS_PARAM_FOR_SUCCESS, dtbAdResponse);
                }
            });
        }
    }

    @Override
    protected void onBannerHidden(String adUnitId)
    {
        MaxAdView view = sAdViews.get(adUnitId);
        if (view == null)
        {
            return;
        }
        view.stopAutoRefresh();
    }

    @Override
    protected void destroyInternalImpl(String adUnitId)
    {
        // Removing before destroying means the next load of this unit builds a fresh view; because
        // the map is static, this also drops the view for any other instance using the same unit.
        MaxAdView view = sAdViews.remove(adUnitId);
        if (view == null)
        {
            return;
        }
        SpecialsBridge.maxAdViewDestroy(view);
    }

    @Override
    protected void onBannerShown(String adUnitId)
    {
        MaxAdView view = sAdViews.get(adUnitId);
        if (view == null)
        {
            return;
        }
        // The placement comes from this unit's max_show_scene extra parameter and is set before
        // refresh restarts.
        view.setPlacement(ApplovinCfg.findValueForKey(mExtraParameters, adUnitId, "max_show_scene"));
        view.startAutoRefresh();
    }

    //endregion

    //region Overridden Methods

    @Override
    public String getPlatform()
    {
        return ApplovinCfg.getPlatform();
    }

    //endregion

    private boolean isSizeEqual(AppLovinSdkUtils.Size size, AdSize adSize)
    {
        // Compares only the numeric width and height of the MAX size and the plugin's AdSize
        // constant.
        return size.getWidth() == adSize.getWidth() && size.getHeight() == adSize.getHeight();
    }

    private void loadMaxAd(MaxAdView adView, String adUnitId, String mode, Object data)
    {
        // The APS bid returns asynchronously, so the client may have been destroyed meanwhile; in
        // that case the load is reported as failed with code -1 and the view is not loaded.
        if (isDestroyed())
        {
            mUnityHandler.OnAdFailedToLoad(adUnitId, ErrorClient.create(-1, "Max banner ad already destroyed when load"));
            return;
        }
        adView.setLocalExtraParameter(mode, data);
        adView.loadAd();
    }

    /**
     * Merges the MAX ad view listener and revenue listener so that one anonymous class can
     * implement both.
     */
    private interface MaxBannerCallback extends MaxAdViewAdListener, MaxAdRevenueListener
    {
    }
}
