/*
 * Process-wide holder for Audience Network setup and the bidder token. config initializes the SDKs
 * once: a repeat call throws in test mode and is ignored otherwise. The token is fetched on a
 * worker thread, stored, and handed to queued callbacks on the main thread. All token state is
 * read and written on the main thread, which is why no locking is used. getAdSize maps a banner
 * height to an AdSize.
 */
package com.unity3d.ads.plugins.facebook;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.unity3d.ads.plugins.Handler;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.QueryCallback;

import java.util.ArrayList;
import java.util.List;

public final class FacebookCfg {

    private static final FacebookCfg _cfg = new FacebookCfg();

    private FacebookCfg() {
    }

    private String appId;

    public String getAppId() {
        return appId;
    }

    private boolean _hadConfig = false;

    /**
     * Debug flags come from PluginManager. Test mode selects the crash integration-error mode and
     * otherwise the callback mode. The token fetch is started here so that a later retrieveToken
     * can find it ready or already in flight.
     */
    public void config(Context context, String appId) {
        final boolean isTestMode = isTestMode();
        if (_hadConfig) {
            if (isTestMode) {
                throw new RuntimeException("Don't config twice");
            }
            //不会再次初始化
            return;
        }
        BiddingKit.setDebugBuild(PluginManager.isDebugMode());
        AdSettings.setDebugBuild(PluginManager.isDebugMode());
        if (isTestMode) {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);

        } else {
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE);
        }
        this.appId = appId;
        this._hadConfig = true;
        AudienceNetworkAds.initialize(context);
        BiddingKit.init(context);
        AdSettings.setTestMode(isTestMode);
        fetchBiddingToken(context);
    }

    /**
     * Empty until the first fetch completes; once non-empty, later requests reuse it without
     * fetching again.
     */
    private String token;
    private boolean isFetchBiddingToken = false;
    private final List<QueryCallback<String>> mCallbacks = new ArrayList<>();

    /**
     * Always re-posts itself to the main thread first. A cached token is returned at once;
     * otherwise the callback is queued and a fetch starts unless one is already running. Example:
     * two banners asking during a fetch are both queued and both get the same token. An empty
     * fetched token leaves the cache empty, so the next request fetches again.
     */
    public void retrieveToken(final Context context, final QueryCallback<String> callback) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != Looper.myLooper()) {
            Handler.postMain(() -> retrieveToken(context, callback));
            return;
        }
        if (!TextUtils.isEmpty(this.token)) {
            callback.onResult(this.token);
            return;
        }
        if (null != callback) {
            mCallbacks.add(callback);
        }
        if (isFetchBiddingToken) {
            return;
        }
        fetchBiddingToken(context);

    }

    /**
     * The flag is checked and set on the main thread so only one fetch runs at a time. The token
     * call runs on a worker thread, and its result is posted back to the main thread.
     */
    private void fetchBiddingToken(final Context context) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != Looper.myLooper()) {
            Handler.postMain(() -> fetchBiddingToken(context));
            return;
        }
        if (isFetchBiddingToken) {
            return;
        }
        isFetchBiddingToken = true;
        Handler.postWork(() -> {
            final String incomingToken = DynamicLoaderFactory.makeLoader(context).createBidderTokenProviderApi()
                    .getBidderToken(context);
            Handler.postMain(() -> {
                token = incomingToken;
                isFetchBiddingToken = false;
                // Iterating over a copy lets a callback call retrieveToken without modifying the
                // list being looped over. Because the token is set and the flag cleared before
                // this loop, such a call gets the token directly instead of being queued.
                final List<QueryCallback<String>> _callbacks = new ArrayList<>(mCallbacks);
                for (QueryCallback<String> callback : _callbacks) {
                    callback.onResult(token);
                    mCallbacks.remove(callback);
                }
            });
        });
    }

    public boolean isTestMode() {
        return PluginManager.isTestMode();
    }


    public static FacebookCfg getDefault() {
        return _cfg;
    }

    /**
     * The width is ignored. Height 50 gives BANNER_HEIGHT_50, and any other height up to 100 gives
     * BANNER_HEIGHT_90, including small ones: 40 gives BANNER_HEIGHT_90. Heights 101 to 250 give
     * RECTANGLE_HEIGHT_250, and anything above 250 falls back to BANNER_HEIGHT_50.
     */
    static AdSize getAdSize(int bannerWidth, int bannerHeight) {
        AdSize adSize;
        if (bannerHeight == 50) {
            adSize = AdSize.BANNER_HEIGHT_50;

        } else if (bannerHeight <= 100) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else if (bannerHeight <= 250) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        } else {
            adSize = AdSize.BANNER_HEIGHT_50;
        }
        return adSize;
    }

    public static String getPlatform() {
        return "Facebook";
    }
}
