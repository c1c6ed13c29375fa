/*
 * Loads and shows one interstitial through the MAX SDK. When the unit's extra parameters carry an
 * APS slot id and APS is initialized, an APS bid runs first, and its response or error is attached
 * as a local extra parameter before MAX loads. The static LoadingManager keeps one record per unit
 * id, holding the callback and start time, and refuses a second load of a unit for about 30
 * seconds. The shared mCallback turns MAX listener and revenue events into mUnityHandler calls,
 * and each load result clears the record. A single MaxInterstitialAd is created lazily on the
 * first load and then reused for show, readiness checks and destroy.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.ads.plugins.ApplovinCfg;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.base.AdValue;
import com.unity3d.ads.plugins.base.ErrorClient;
import com.unity3d.ads.plugins.interstitial.BaseSingleInterstitialClient;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.utils.L;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class MaxInterstitialClientImpl extends BaseSingleInterstitialClient {

    /**
     * Null until the first load and again after destroyInternalImpl. It is created with the unit
     * id of the load that created it and reused for later loads.
     */
    private MaxInterstitialAd interstitialAd;
    /**
     * The load callbacks remove the LoadingManager record under this id, not under the adUnitId
     * that MAX reports.
     */
    private String mUnitId;

    // Cleared by each accepted load, so this callback forwards only the first result of each load.
    // It also absorbs the synthetic "loading timeout" failure that LoadingManager sends to a
    // replaced callback after a real result already arrived.
    private boolean hasLoadResultCallback;

    /**
     * One object serves both MAX listener interfaces. It is registered on the ad when the ad is
     * created and is also stored in each LoadingManager record, so any synthetic timeout comes
     * back through this same guard.
     */
    private final MaxInterstitialCallback mCallback = new MaxInterstitialCallback() {

        @Override
        public void onAdLoaded(MaxAd ad) {
            if (hasLoadResultCallback) {
                return;
            }
            hasLoadResultCallback = true;
            // Removing the record lets the next load pass the in-loading check at once instead of
            // waiting out the 30-second window.
            LoadingManager.removeRecord(mUnitId);
            double revenue = ad.getRevenue();
            // Revenue is scaled by 1000 to give a price per thousand impressions, so 0.002 becomes
            // 2.0.
            MaxRevenueAd maxRevenueAd = new MaxRevenueAd(revenue * 1000d);
            maxRevenueAd.mergeMaxAd(ad);
            mUnityHandler.OnAdLoaded(ad.getAdUnitId(), maxRevenueAd);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (hasLoadResultCallback) {
                return;
            }
            hasLoadResultCallback = true;
            LoadingManager.removeRecord(mUnitId);
            mUnityHandler.OnAdFailedToLoad(adUnitId, ErrorClient.create(error.getCode(), error.getMessage()));
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            mUnityHandler.OnAdImpression(ad.getAdUnitId(), ApplovinCfg.buildExtraParams(ad));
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
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            mUnityHandler.OnAdFailedToShow(ad.getAdUnitId(), ErrorClient.create(error.getCode(), error.getMessage()));
        }

        @Override
        public void onAdRevenuePaid(MaxAd ad) {
            // Revenue is converted to micros and truncated by the cast, so 0.0015 becomes 1500.
            long micros = (long) (ad.getRevenue() * 1e6);
            mUnityHandler.OnAdPaid(ad.getAdUnitId(), new AdValue(micros), ApplovinCfg.buildExtraParams(ad));
        }
    };

    public MaxInterstitialClientImpl(UnityInterstitialCallback2 callback) {
        super(callback);
    }

    @Override
    protected void loadImpl(Activity activity, final String unitId) {
        // A record younger than the window means a load of this unit is still pending, and the new
        // request is refused. The pending load is left untouched.
        if (LoadingManager.inLoading(unitId)) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Loading multiple ads at the same time is not supported"));
            return;
        }
        // This is assigned after the in-loading check, so a refused request does not change which
        // unit the load callbacks clear from LoadingManager.
        mUnitId = unitId;
        // This must run before the flag is reset. If the unit still has a stale record, addRecord
        // fires the synthetic failure through mCallback while the flag still reflects the old
        // load, and that failure is reported for the old load. Reset first, and the synthetic
        // failure would set the flag and swallow the real result of this load.
        LoadingManager.addRecord(unitId, mCallback);
        hasLoadResultCallback = false;
        final MaxInterstitialAd maxAd = getMaxInterstitialAd(activity, unitId);
        // The per-unit bundle is split three ways. The APS key supplies the bid slot id,
        // max_custom_data is held back for showImpl, and every other key is copied as a string MAX
        // extra parameter.
        Bundle bundle = mExtraParameters.get(unitId);
        String apsUnitId = null;
        if (bundle != null) {
            Set<String> keySet = bundle.keySet();
            for (String key : keySet) {
                if (ApsHelper.APS_UNIT_ID_KEY.equals(key)) {
                    apsUnitId = bundle.getString(ApsHelper.APS_UNIT_ID_KEY);
                } else if ("max_custom_data".equals(key)) {
                    // discard value
                } else {
                    maxAd.setExtraParameter(key, bundle.getString(key));
                }
            }
        }
        // An empty or missing APS id, or an APS SDK that is not initialized, skips bidding and
        // loads MAX directly.
        if (TextUtils.isEmpty(apsUnitId) || !AdRegistration.isInitialized()) {
            maxAd.loadAd();
        } else {
            L.i("MAX->APS interstitial start load aps bid response");
            // load the MAX ad once the APS bid request finishes, either way
            ApsHelper.loadApsBid(new DTBAdSize.DTBInterstitialAdSize(apsUnitId), new DTBAdCallback() {
                @Override
                public void onFailure(AdError adError) {
                    L.i("MAX->APS interstitial bid failed. " + adError.getCode() + " " + adError.getMessage());
                    // On a failed bid, the error object is still attached under the failure key,
                    // so MAX loads with that outcome instead of no APS data.
                    loadMaxAd(maxAd, unitId, ApsHelper.MAX_APS_PARAM_FOR_FAIL, adError);
                }

                @Override
                public void onSuccess(DTBAdResponse dtbAdResponse) {
                    L.i("MAX->APS interstitial bid success.");
                    loadMaxAd(maxAd, unitId, ApsHelper.MAX_APS_PARAM_FOR_SUCCESS, dtbAdResponse);
                }
            });
        }
    }

    @Override
    protected void showImpl(Activity activity, String unitId) {
        // These checks report a show failure through the handler and do not call into MAX when the
        // ad was never loaded or was destroyed.
        if (interstitialAd == null) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max interstitial ad is null."));
            return;
        }
        if (!interstitialAd.isReady()) {
            mUnityHandler.OnAdFailedToShow(unitId, ErrorClient.create(-1, "max interstitial ad is not ready yet."));
            return;
        }

        // The show scene and custom data are read from the extra parameters at show time, which is
        // why the load loop skips max_custom_data.
        interstitialAd.showAd(ApplovinCfg.findValueForKey(mExtraParameters, unitId, "max_show_scene"),
                ApplovinCfg.findValueForKey(mExtraParameters, unitId, "max_custom_data"));
    }

    @Override
    protected void destroyInternalImpl(String unitId) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Clearing the field makes the next load build a new instance with fresh listeners and
            // parameters.
            interstitialAd = null;
        }
    }

    @Override
    public String getPlatform() {
        return ApplovinCfg.getPlatform();
    }

    @Override
    public boolean isReady(String unitId) {
        // The unitId argument is ignored; readiness always refers to the single held instance.
        return interstitialAd != null && interstitialAd.isReady();
    }

    private MaxInterstitialAd getMaxInterstitialAd(Activity activity, final String unitId) {
        if (interstitialAd == null) {
            final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            interstitialAd = new MaxInterstitialAd(unitId, sdk, activity);
            interstitialAd.setListener(mCallback);
            interstitialAd.setRevenueListener(mCallback);
            // MAX's automatic retry is turned off for this ad.
            interstitialAd.setExtraParameter("disable_auto_retry_ad_formats", "true");
            if (PluginManager.isTestMode()) {
                interstitialAd.setLocalExtraParameter("pm_test_mode", true);
            }
        }
        return interstitialAd;
    }

    /**
     * The map is static, so every client instance in the process shares the records, keyed by unit
     * id. All methods synchronize on the class so that check, replace and remove do not
     * interleave.
     */
    private static class LoadingManager {

        private static final Map<String, LoadingRecord> sLoadingRecordMap = new ConcurrentHashMap<>();

        synchronized static boolean inLoading(String unitId) {
            LoadingRecord record = sLoadingRecordMap.get(unitId);
            if (record != null) {
                // The elapsed milliseconds are truncated to whole seconds. A load started 30.9 s
                // ago gives 30 and still counts as loading; one started 31 s ago gives 31 and does
                // not. A record that is never removed stops blocking once it ages past this
                // window.
                return TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - record.lastLoadTime) <= 30;
            }
            return false;
        }

        synchronized static void addRecord(String unitId, MaxInterstitialCallback currentCallback) {
            LoadingRecord loadingRecord = new LoadingRecord(currentCallback);
            LoadingRecord oldValue = sLoadingRecordMap.put(unitId, loadingRecord);
            if (oldValue != null) {
                // A replaced record belongs to a load that outlived the window without a result.
                // Its callback gets a synthetic failure so the caller still sees that load end.
                oldValue.lastLoadCallback.onAdLoadFailed(unitId, new MaxErrorImpl(-1, "loading timeout"));
            }
        }

        synchronized static void removeRecord(String unitId) {
            sLoadingRecordMap.remove(unitId);
        }

        private static class LoadingRecord {

            public final MaxInterstitialCallback lastLoadCallback;
            public final long lastLoadTime;

            public LoadingRecord(MaxInterstitialCallback callback) {
                // Elapsed realtime is monotonic and includes deep sleep, so wall-clock changes do
                // not shift the window.
                lastLoadTime = SystemClock.elapsedRealtime();
                lastLoadCallback = callback;
            }
        }
    }

    private void loadMaxAd(MaxInterstitialAd maxInterstitialAd, String unitId, String key, Object value) {
        // The APS callback can arrive after the client is destroyed. Such a load is reported as
        // failed instead of loading the instance that was captured earlier.
        if (isDestroyed()) {
            mUnityHandler.OnAdFailedToLoad(unitId, ErrorClient.create(-1, "Max interstitial ad already destroyed when load"));
            return;
        }
        maxInterstitialAd.setLocalExtraParameter(key, value);
        maxInterstitialAd.loadAd();
    }

    /**
     * Joins the two MAX listener interfaces so that one anonymous object can be registered for
     * both.
     */
    private interface MaxInterstitialCallback extends MaxAdListener, MaxAdRevenueListener {
    }
}
