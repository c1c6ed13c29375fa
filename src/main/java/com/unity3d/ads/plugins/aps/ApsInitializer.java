/*
 * Registers the app with AdRegistration when a non-empty app id is given, and reports the outcome
 * to the optional callback. On success it applies the test and logging flags from PluginManager,
 * declares MRAID versions 1.0 to 3.0 under a custom policy and sets DTBAdNetwork.MAX network info.
 * An empty or null id reports false and applies none of these. Version data is saved in both
 * cases, using AdRegistration.getVersion().
 */
package com.unity3d.ads.plugins.aps;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.utils.L;

public class ApsInitializer extends Initializer {

    @Override
    protected void Initialize(Activity activity, String appId, InitializedCallback initializedCallback) {
        L.i(String.format("\u5e7f\u544a\u5e73\u53f0\u521d\u59cb\u5316\uff1a%s {app id: %s}",
                ApsCfg.getPlatform(), appId));

        // TextUtils.isEmpty treats null and "" alike, so either value skips registration and
        // reports failure.
        if (!TextUtils.isEmpty(appId)) {
            //打开调试开关;
            AdRegistration.enableTesting(PluginManager.isTestMode());
            AdRegistration.enableLogging(PluginManager.isDebugMode());
            // The testing and logging flags are set before getInstance registers the app id with
            // the activity.
            AdRegistration.getInstance(appId, activity);
            AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

            final DTBAdNetworkInfo networkInfo = new DTBAdNetworkInfo(DTBAdNetwork.MAX);
            AdRegistration.setAdNetworkInfo(networkInfo);

            if (initializedCallback != null) {
                initializedCallback.OnInitialized(true);
            }

            L.i("\u5e7f\u544a\u5e73\u53f0\u521d\u59cb\u5316\u6210\u529f\uff1a" + ApsCfg.getPlatform());
        } else {
            if (initializedCallback != null) {
                initializedCallback.OnInitialized(false);
            }

            L.i("\u5e7f\u544a\u5e73\u53f0\u521d\u59cb\u5316\u5931\u8d25\uff1a" + ApsCfg.getPlatform()
                    + " \u7f3a\u5931 app ID");
        }

        // Runs on both branches, so a failed initialization still records the SDK version.
        String pluginModule = VersionsCollector.getPluginModuleVersion(activity, "LIB_AD_APS_VERSION");
        VersionsCollector.saveVersionFromSdk(ApsCfg.getPlatform(), AdRegistration.getVersion(), pluginModule);
    }

}
