// Stand-in for AppLovin MAX's MaxAd: an ad that a mediated network served for one unit and format.
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Which network fills a unit, the revenue (USD) it pays per impression and, for rewarded units, the reward are the
 * host's to set with fill(), as a unit's setup in the MAX dashboard would be; a unit without a fill answers "No Fill".
 * The user's side (click, expand, collapse, close) is the host's to cause through served(unitId). Listeners hear of
 * everything on the main looper.
 */
public class MaxAd {
    private static final Map<String, MaxAd> sFills = new HashMap<>();
    private static final Map<String, MaxAd> sServed = new HashMap<>();

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;
    private final MaxReward reward;
    private final Map<String, Object> parameters;
    private final MaxAdListener listener;
    private final MaxAdRevenueListener revenueListener;
    private String placement;
    private String customData;

    private MaxAd(String adUnitId, MaxAdFormat format, String networkName, double revenue, MaxReward reward,
                  Map<String, Object> parameters, MaxAdListener listener, MaxAdRevenueListener revenueListener) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.revenue = revenue;
        this.reward = reward;
        this.parameters = parameters;
        this.listener = listener;
        this.revenueListener = revenueListener;
    }

    /** Stand-in only: from now on networkName fills adUnitId at revenue per impression; reward is null but for rewarded units. */
    public static void fill(String adUnitId, String networkName, double revenue, MaxReward reward) {
        sFills.put(adUnitId, new MaxAd(adUnitId, null, networkName, revenue, reward, null, null, null));
    }

    /** Stand-in only: the ad last served for adUnitId, or null. */
    public static MaxAd served(String adUnitId) {
        return sServed.get(adUnitId);
    }

    /** Used by the stand-in's ad objects: a new ad for the unit and format from its fill, or null when nothing fills it. */
    public static MaxAd serve(String adUnitId, MaxAdFormat format, Map<String, Object> parameters,
                              MaxAdListener listener, MaxAdRevenueListener revenueListener) {
        MaxAd fill = sFills.get(adUnitId);
        if (fill == null) {
            return null;
        }
        MaxAd ad = new MaxAd(adUnitId, format, fill.networkName, fill.revenue, fill.reward,
                new HashMap<>(parameters), listener, revenueListener);
        sServed.put(adUnitId, ad);
        return ad;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getPlacement() {
        return placement;
    }

    public MaxReward getReward() {
        return reward;
    }

    /** Stand-in only: an extra or local extra parameter that the ad's load was given. */
    public Object getParameter(String key) {
        return parameters.get(key);
    }

    /** Stand-in only: the custom data the ad was shown with. */
    public String getCustomData() {
        return customData;
    }

    /** Used by the stand-in's ad objects when the ad is on screen (and by a host whose network reports an impression again). */
    public void display(String placement, String customData) {
        this.placement = placement;
        this.customData = customData;
        post(() -> {
            listener.onAdDisplayed(this);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(this);
            }
        });
    }

    // The user's side.

    public void click() {
        post(() -> listener.onAdClicked(this));
    }

    public void expand() {
        post(() -> ((MaxAdViewAdListener) listener).onAdExpanded(this));
    }

    public void collapse() {
        post(() -> ((MaxAdViewAdListener) listener).onAdCollapsed(this));
    }

    public void close() {
        post(() -> listener.onAdHidden(this));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
