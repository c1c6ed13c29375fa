/*
 * Sets up PubMatic OpenWrap and then the AppLovin SDK for MAX mediation, and reports through the
 * callback once AppLovin finishes. PubMatic gets a log level tied to debug mode and an app info
 * carrying a store page URL built from the package name. AppLovin gets the max mediation provider,
 * verbose logging in debug mode, the device's ad id as a test device in test mode, the device id
 * as user identifier, and ad unit ids parsed from config. On completion it saves the SDK version
 * and, in test mode, each mediated adapter's version.
 */
package com.unity3d.ads.plugins.max;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.sdk.AppLovinSdk;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.unity3d.ads.plugins.AndroidDeviceMirror;
import com.unity3d.ads.plugins.ApplovinCfg;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.Initializer;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.utils.L;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MaxInitializer extends Initializer
{
    @Override
    protected void Initialize(Activity activity, String gameId, InitializedCallback callback)
    {
        // 初始化：PubMatic
        OpenWrapSDK.setLogLevel(PluginManager.isDebugMode()
                ? OpenWrapSDK.LogLevel.All : OpenWrapSDK.LogLevel.Off);
        L.i("广告平台初始化: PubMatic");
        POBApplicationInfo appInfo = new POBApplicationInfo();
        try
        {
            appInfo.setStoreURL(new URL("https://play.google.com/store/apps/details?id="
                    + activity.getApplication().getPackageName()));
        }
        catch (MalformedURLException e)
        {
            // A malformed URL is only logged; OpenWrap still receives the app info, just without a
            // store URL.
            L.i("广告平台初始化: PubMatic -> setStoreURL error");
        }
        OpenWrapSDK.setApplicationInfo(appInfo);

        // 初始化：MAX
        L.i("广告平台初始化:" + ApplovinCfg.getPlatform());
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.setMediationProvider("max");
        sdk.getSettings().setVerboseLogging(PluginManager.isDebugMode());
        AndroidDeviceMirror device = new AndroidDeviceMirror();
        if (PluginManager.isTestMode())
        {
            List<String> deviceIds = new ArrayList<>();
            deviceIds.add(device.GetAdID()); // Set Test Device IDs
            sdk.getSettings().setTestDeviceAdvertisingIds(deviceIds);
        }
        sdk.setUserIdentifier(device.GetDeviceID());
        // Set Mediation Ad Units IDs
        Map<Integer, List<String>> adGroup = ApplovinCfg.parseAllPlacementIds();
        sdk.getSettings().setInitializationAdUnitIds(ApplovinCfg.getPlacementIdsByAdStyle(adGroup));
        // The ids returned for styles 1 and 2 are sent as one comma-joined value; an empty list
        // yields an empty string.
        List<String> disableB2bUnitIds = ApplovinCfg.getPlacementIdsByAdStyle(adGroup, 1, 2);
        sdk.getSettings().setExtraParameter("disable_b2b_ad_unit_ids",
                String.join(",", disableB2bUnitIds));

        AppLovinSdk.initializeSdk(activity, configuration ->
        {
            if (callback != null)
            {
                // The callback always receives true and the configuration is not inspected;
                // callback may be null, in which case only the versions are saved and the success
                // line is logged.
                callback.OnInitialized(true);
            }
            saveVersions(activity);
            L.i("广告平台初始化成功:" + ApplovinCfg.getPlatform());
        });
    }

    private void saveVersions(Context context)
    {
        String srcVer = VersionsCollector.getPluginModuleVersion(context, "LIB_AD_APPLOVIN_VERSION");
        VersionsCollector.saveVersionFromSdk(ApplovinCfg.getPlatform(), AppLovinSdk.VERSION, srcVer);
        saveAdapterVersions(context);
    }

    private void saveAdapterVersions(Context context)
    {
        // Adapter versions are collected only in test mode, while the plugin and AppLovin SDK
        // versions are saved in every mode.
        if (!PluginManager.isTestMode())
        {
            return;
        }
        List<MaxMediatedNetworkInfo> infos =
                AppLovinSdk.getInstance(context).getAvailableMediatedNetworks();
        for (MaxMediatedNetworkInfo info : infos)
        {
            VersionsCollector.saveVersionFromAdapter(info.getName(),
                    info.getSdkVersion(), info.getAdapterVersion());
        }
    }
}
