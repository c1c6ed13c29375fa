package com.unity3d.ads.plugins;

import android.os.Bundle;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.base.ExtraParams;
import com.unity3d.ads.plugins.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * MAX settings. The ad unit ids MAX starts with come from the game's configuration:
 * GetExtraParameter("configuration", "max_ad_units") is a JSON object from the game's ad style to
 * its unit ids, e.g. {"0":["banner-unit"],"1":["inter-unit"],"2":["reward-unit"]}.
 */
public final class ApplovinCfg {

    private ApplovinCfg() {
    }

    public static String getPlatform() {
        return "MAX";
    }

    public static ExtraParams buildExtraParams(MaxAd ad) {
        return new ExtraParams()
                .put("network", ad.getNetworkName())
                .put("format", ad.getFormat().getLabel())
                .put("placement", ad.getPlacement())
                .put("revenue", ad.getRevenue());
    }

    /**
     * Null when the unit has no such extra parameter.
     */
    public static String findValueForKey(Map<String, Bundle> extraParameters, String unitId, String key) {
        Bundle bundle = extraParameters.get(unitId);
        return bundle == null ? null : bundle.getString(key);
    }

    /**
     * A banner asked for in dp: 250 high or more is a medium rectangle, 728 wide or more a
     * leaderboard, anything else a banner.
     */
    public static MaxAdFormat getBannerFormat(int width, int height) {
        if (height >= AdSize.MEDIUM_RECTANGLE.getHeight()) {
            return MaxAdFormat.MREC;
        }
        if (width >= AdSize.LEADERBOARD.getWidth()) {
            return MaxAdFormat.LEADER;
        }
        return MaxAdFormat.BANNER;
    }

    /**
     * Ad style -> unit ids, by style. Empty when nothing is configured; an unreadable value is
     * logged and read no further.
     */
    public static Map<Integer, List<String>> parseAllPlacementIds() {
        Map<Integer, List<String>> adGroup = new TreeMap<>();
        String value = PluginManager.GetExtraParameter("configuration", "max_ad_units");
        if (TextUtils.isEmpty(value)) {
            return adGroup;
        }
        try {
            JSONObject styles = new JSONObject(value);
            for (Iterator<String> keys = styles.keys(); keys.hasNext(); ) {
                String style = keys.next();
                JSONArray units = styles.getJSONArray(style);
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < units.length(); i++) {
                    ids.add(units.getString(i));
                }
                adGroup.put(Integer.parseInt(style), ids);
            }
        } catch (JSONException | NumberFormatException e) {
            L.i("MAX max_ad_units unreadable: " + e);
        }
        return adGroup;
    }

    /**
     * The unit ids of the given styles, in that order; with no style given, those of every style.
     */
    public static List<String> getPlacementIdsByAdStyle(Map<Integer, List<String>> adGroup, int... styles) {
        List<String> ids = new ArrayList<>();
        if (styles.length == 0) {
            for (List<String> units : adGroup.values()) {
                ids.addAll(units);
            }
            return ids;
        }
        for (int style : styles) {
            List<String> units = adGroup.get(style);
            if (units != null) {
                ids.addAll(units);
            }
        }
        return ids;
    }
}
