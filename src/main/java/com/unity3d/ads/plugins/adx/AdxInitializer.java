/*
 * Configures and starts the AdSdk on each Initialize call, then reports success and records
 * version info. Debug and test flags come from PluginManager. The request host, path and base URL
 * are set on static SDK fields before AdSdk.init. The callback, when given, is told true once init
 * returns, and version data is stored under the "Adx" platform name together with the plugin
 * module version read from the activity.
 */
package com.unity3d.ads.plugins.adx;

import android.app.Activity;

import com.sdk.api.AdSdk;
import com.sdk.api.Const;
import com.sdk.imp.internal.loader.MarketConfig;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.privacy.AdPrivacyChecker;
import com.unity3d.ads.plugins.utils.L;

public class AdxInitializer extends Initializer {

    private static final String TAG = "ADX";

    @Override
    protected void Initialize(Activity activity, String appId, InitializedCallback initializedCallback) {
        L.i("\u5e7f\u544a\u5e73\u53f0\u521d\u59cb\u5316\uff1aADX");

        if (PluginManager.isDebugMode()) {
            //打开调试开关
            AdSdk.enableLog();
        }
        AdSdk.setTestDataEnable(PluginManager.isTestMode());
        // These static fields are assigned before AdSdk.init so the values are in place when init
        // runs.
        MarketConfig.WORLD_REQUEST_HOST = "adx.adserver.example";
        MarketConfig.REQUEST_PATH = "/sdk.aspx";

        Const.BASE_URL = "https://adx.adserver.example";

        // The consent inputs come from AdPrivacyChecker.isEEAUser and
        // AdSdk.isPersonalizationEnabled for this activity.
        AdSdk.init(activity, "YOUR_ADX_APP_ID", AdPrivacyChecker.isEEAUser(activity), AdSdk.isPersonalizationEnabled(activity, true));
        if (initializedCallback != null) {
            initializedCallback.OnInitialized(true);
        }

        L.i("\u5e7f\u544a\u5e73\u53f0\u521d\u59cb\u5316\u6210\u529f\uff1aADX");

        String pluginModule = VersionsCollector.getPluginModuleVersion(activity, "LIB_AD_ADX_VERSION");
        VersionsCollector.saveVersionFromSdk(AdxCfg.getPlatform(), "1.0.20", pluginModule);
    }

}
