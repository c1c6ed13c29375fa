package com.unity3d.ads.plugins.google;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;
import com.unity3d.ads.plugins.utils.Utils;

public class AdmobCfg {

    private AdmobCfg() {
    }

    public static String getPlatform() {
        return "Admob";
    }

    /**
     * The anchored adaptive banner for the full screen width in the current orientation.
     */
    static AdSize getAdaptiveAdSize(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    /**
     * The same size the banner's layout takes (Utils.transformAdSize), as an AdMob size.
     */
    static AdSize transformAdSize(Context context, int width, int height) {
        final com.unity3d.ads.plugins.banner.AdSize adSize = Utils.transformAdSize(context, width, height);
        return new AdSize(adSize.getWidth(), adSize.getHeight());
    }
}
