/*
 * Loads and shows rewarded ads through MAX, looking up the MaxRewardedAd for each unit id with
 * getInstance on every call instead of holding a field. loadImpl registers the shared mCallback
 * and applies the unit's extra parameters. It can also run an APS video bid, sized by screen
 * orientation, before the MAX load. mCallback forwards reward, load, display, click, close and
 * revenue events to mUnityHandler, and mCurrentDisplayingAd lets it drop a repeated impression.
 * Unlike the interstitial client, nothing here refuses overlapping loads of one unit.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.unity3d.ads.plugins.ApplovinCfg;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.base.Reward;
import com.unity3d.ads.plugins.reward.BaseSingleRewardClient;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;
import com.unity3d.ads.plugins.utils.L;

import java.util.Set;

public class MaxRewardClientImpl extends BaseSingleRewardClient {

    /**
     * Holds the last ad whose impression was forwarded. It is compared only by identity in
     * needInterceptImpression and is never cleared.
     */
    private MaxAd mCurrentDisplayingAd;

    private final MaxRewardCallback mCallback = new MaxRewardCallback() {
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // The reward's label and amount from MAX are passed on unchanged.
            mUnityHandler.OnUserEarnedReward(ad.getAdUnitId(), new Reward(reward.getLabel(), reward.getAmount()));
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            double revenue = ad.getRevenue();
            // The price per thousand impressions is revenue times 1000, so 0.004 becomes 4.0.
            MaxRevenueAd maxRevenueAd = new MaxRevenueAd(revenue * 1000d);
            maxRevenueAd.mergeMaxAd(ad);
            mUnityHandler.OnAdLoaded(ad.getAdUnitId(), maxRevenueAd);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // A dropped impression returns before the field update, which leaves
            // mCurrentDisplayingAd pointing at the same ad.
            if (needInterceptImpression(ad)) {
                return;
            }
            mUnityHandler.OnAdImpression(ad.getAdUnitId(), ApplovinCfg.buildExtraParams(ad));
            mCurrentDisplayingAd = ad;
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            mUnityHandler.OnAdClosed(ad.getAdUnitId());
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            mUnityHandler.OnAdClicked(ad.getAdUnitId());
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            mUnityHandler.OnAdFailedToLoad(adUnitId, ErrorClient.create(error.getCode(), error.getMessage()));
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            mUnityHandler.OnAdFailedToShow(ad.getAdUnitId(), ErrorClient.create(error.getCode(), error.getMessage()));
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            long micros = (long) (ad.getRevenue() * 1e6);
            mUnityHandler.OnAdPaid(ad.getAdUnitId(), new AdValue(micros), ApplovinCfg.buildExtraParams(ad));
        }

        // Video start and completion are not forwarded; the reward is reported only through
        // onUserRewarded.
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {

        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {

        }
    };

    public MaxRewardClientImpl(UnityRewardCallback2 callback) {
        super(callback);
    }

    @Override
    protected void loadImpl(Activity activity, final String unitId) {
        // MAX keeps one rewarded instance per ad unit id, so this load, showImpl and
        // destroyInternalImpl all reach the same object through getAd.
        MaxRewardedAd maxAd = getAd(activity, unitId);
        if (maxAd == null) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Max reward ad retrieve null."));
            return;
        }
        // Listeners and the auto-retry switch are set again on every load because the instance is
        // looked up each time instead of being created here.
        maxAd.setListener(mCallback);
        maxAd.setRevenueListener(mCallback);
        maxAd.setExtraParameter("disable_auto_retry_ad_formats", "true");
        if (PluginManager.isTestMode()) {
            maxAd.setLocalExtraParameter("pm_test_mode", true);
        }
        // As in the interstitial client, the APS key supplies the bid slot id, max_custom_data
        // waits for show, and other keys are copied as string extra parameters.
        Bundle bundle = mExtraParameters.get(unitId);
        String apsUnitId = null;
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                if (ApsHelper.APS_UNIT_ID_KEY.equals(key)) {
                    apsUnitId = bundle.getString(ApsHelper.APS_UNIT_ID_KEY);
                } else if ("max_custom_data".equals(key)) {
                    // discard max custom data value, it is passed at show time.
                } else {
                    maxAd.setExtraParameter(key, bundle.getString(key));
                }
            }
        }
        if (TextUtils.isEmpty(apsUnitId) || !AdRegistration.isInitialized()) {
            maxAd.loadAd();
        } else {
            L.i("MAX->APS reward start load aps bid response");
            // Portrait requests a 320x480 APS video slot; any other orientation requests 480x320.
            boolean isVertical = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            DTBAdSize.DTBVideo videoSize = isVertical ? new DTBAdSize.DTBVideo(320, 480, apsUnitId) : new DTBAdSize.DTBVideo(480, 320, apsUnitId);
            ApsHelper.loadApsBid(videoSize, new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    L.i("MAX->APS reward bid failed. " + adError.getCode() + " " + adError.getMessage());
                    // A bid failure still leads to a MAX load, with the APS error attached under
                    // the failure key.
                    loadMaxAd(maxAd, unitId, ApsHelper.MAX_APS_PARAM_FOR_FAIL, adError);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    L.i("MAX->APS reward bid success.");
                    loadMaxAd(maxAd, unitId, ApsHelper.MAX_APS_PARAM_FOR_SUCCESS, dtbAdResponse);
                }
            });
        }
    }

    @Override
    protected void showImpl(Activity activity, String unitId) {
        // Show resolves the instance again from the unit id with the activity passed in, so it
        // needs the same unit id that was used to load.
        MaxRewardedAd maxAd = getAd(activity, unitId);
        if (maxAd == null) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max reward ad is null."));
            return;
        }
        if (!maxAd.isReady()) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max reward ad is not ready."));
            return;
        }
        maxAd.showAd(ApplovinCfg.findValueForKey(mExtraParameters, unitId, "max_show_scene"),
                ApplovinCfg.findValueForKey(mExtraParameters, unitId, "max_custom_data"));
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        Activity currentActivity = PluginManager.getCurrentActivity();
        // getAd needs a live activity. Without one, destroy returns early and leaves the MAX
        // instance as it is.
        if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
            return;
        }
        MaxRewardedAd maxRewardedAd = getAd(currentActivity, unitId);
        if (maxRewardedAd == null) {
            return;
        }
        maxRewardedAd.destroy();
    }

    @Override
    public String getPlatform() {
        return ApplovinCfg.getPlatform();
    }

    private MaxRewardedAd getAd(Activity activity, String unitId) {
        return MaxRewardedAd.getInstance(unitId, activity);
    }

    @Override
    public boolean isReady(String unitId) {
        Activity activity = PluginManager.getCurrentActivity();
        // With no live activity there is no way to look up the instance, so the ad is reported as
        // not ready.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        MaxRewardedAd maxAd = getAd(activity, unitId);
        if (maxAd == null) {
            return false;
        }
        return maxAd.isReady();
    }

    /**
     * Returns true only when the network name matches the checked string and the ad is the same
     * object last recorded in onAdDisplayed. The first impression of each ad therefore passes
     * through and records it.
     */
    private boolean needInterceptImpression(MaxAd ad) {
        // skip a repeated Facebook impression callback for the ad already displayed
        return "Facebook".equals(ad.getNetworkName())
                && mCurrentDisplayingAd == ad;
    }

    private void loadMaxAd(MaxRewardedAd maxAd, String unitId, String key, Object value) {
        // A bid callback that arrives after destroy reports a load failure instead of loading.
        if (isDestroyed()) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Max reward ad already destroyed when load"));
            return;
        }
        maxAd.setLocalExtraParameter(key, value);
        maxAd.loadAd();
    }

    private interface MaxRewardCallback extends MaxRewardedAdListener, MaxAdRevenueListener {
    }
}
