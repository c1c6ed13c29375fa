/*
 * Initializes the Google Mobile Ads SDK, registers a provider of adaptive banner sizes, and
 * records the SDK and plugin module versions.
 */
package com.unity3d.ads.plugins.google;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.ext.IAdaptiveSizeProvider;
import com.unity3d.ads.plugins.utils.L;

public class GoogleAdmobInitializer extends Initializer {
    @Override
    protected void Initialize(final Activity activity, String appId, InitializedCallback callback) {

        L.i("广告平台初始化:" + AdmobCfg.getPlatform());

        // The provider holds on to this activity. On every call it converts the Google adaptive
        // size into the plugin's own AdSize.
        PluginManager.registerProvider(IAdaptiveSizeProvider.class, new IAdaptiveSizeProvider() {
            @Override
            public AdSize Provide() {

                com.google.android.gms.ads.AdSize googleAdSize = AdmobCfg.getAdaptiveAdSize(activity.getApplicationContext());
                return new AdSize(googleAdSize.getWidth(), googleAdSize.getHeight());
            }
        });

        try {
            // The callback fires asynchronously, once the SDK reports that initialization is
            // complete.
            MobileAds.initialize(PluginManager.getAppContext(), initializationStatus -> {
                if (callback != null) {
                    callback.OnInitialized(true);
                }
                L.i("广告平台初始化成功:" + AdmobCfg.getPlatform());
            });
        } catch (Exception e) {
            // An exception thrown by initialize still reports true to the callback, so callers go
            // on either way.
            if (callback != null) {
                callback.OnInitialized(true);
            }
        }

        // Versions are recorded right after initialization starts, without waiting for it to
        // finish.
        String pluginModule = VersionsCollector.getPluginModuleVersion(activity, "LIB_AD_GOOGLE_VERSION");
        VersionsCollector.saveVersionFromSdk(AdmobCfg.getPlatform(), MobileAds.getVersion().toString(), pluginModule);
    }
}
