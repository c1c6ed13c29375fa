/*
 * Initializes the Facebook platform by configuring FacebookCfg with the app context, using appKey
 * as the app id. It reports success to the callback at once, without waiting for the SDK or the
 * bidder token. It then records the SDK version string together with the module version read under
 * LIB_AD_FACEBOOK_VERSION.
 */
package com.unity3d.ads.plugins.facebook;

import android.app.Activity;
import android.content.Context;

import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.utils.L;

public class FacebookInitializer extends Initializer {

    @Override
    protected void Initialize(Activity activity, String appKey, final InitializedCallback callback) {
        L.i(String.format("广告平台初始化:%s {appKey:%s}", FacebookCfg.getPlatform(), appKey));
        final Context appContext = PluginManager.getAppContext();
        final FacebookCfg cfg = FacebookCfg.getDefault();
        cfg.config(appContext, appKey);
        if (null != callback) {
            callback.OnInitialized(true);
        }

        L.i("广告平台初始化成功:" + FacebookCfg.getPlatform());
        String version = "6.16.0";
        String module = VersionsCollector.getPluginModuleVersion(activity, "LIB_AD_FACEBOOK_VERSION");
        VersionsCollector.saveVersionFromSdk(FacebookCfg.getPlatform(), version, module);
    }

}
