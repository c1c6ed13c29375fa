package com.unity3d.ads.plugins.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.ext.IAdaptiveSizeProvider;

public final class Utils {

    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Null, finishing and destroyed activities cannot host an ad.
     */
    public static boolean invalidActivity(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The size in dp a banner requested as width x height really takes: the adaptive size when
     * adaptive banners are configured and a platform provides one (banners and leaderboards only,
     * a medium rectangle keeps its size), else the requested size.
     */
    public static AdSize transformAdSize(Context context, int width, int height) {
        if (PluginManager.adaptiveBanner() && height < AdSize.MEDIUM_RECTANGLE.getHeight()) {
            final AdSize adaptive = getAdaptiveAdSize(context);
            if (adaptive != null) {
                return adaptive;
            }
        }
        return new AdSize(width, height);
    }

    /**
     * Null while no platform registered an IAdaptiveSizeProvider.
     */
    public static AdSize getAdaptiveAdSize(Context context) {
        final IAdaptiveSizeProvider provider = PluginManager.getProvider(IAdaptiveSizeProvider.class);
        return provider == null ? null : provider.Provide();
    }
}
