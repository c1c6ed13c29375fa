/*
 * Checks that MAX initialization reads the shared configuration parameters and applies them to
 * PubMatic and to the AppLovin SDK settings before reporting success once. A second test covers
 * how the `max_ad_units` JSON is grouped by style and read back. The AppLovin singleton is cleared
 * before each test, so settings from one test cannot carry into the next.
 */
package com.unity3d.ads.plugins.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.dorrinex.analysis.appusage.DeviceId;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.unity3d.ads.plugins.AndroidDeviceMirror;
import com.unity3d.ads.plugins.ApplovinCfg;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MaxInitializerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // `AppLovinSdk.getInstance` would otherwise return the instance built by an earlier test,
        // together with its settings.
        Field sdk = AppLovinSdk.class.getDeclaredField("sInstance");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    @Test
    public void initializeSetsUpPubMaticAndMaxThenReportsTrue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        PluginManager.SetExtraParameter("configuration", "test_mode", "true");
        PluginManager.SetExtraParameter("configuration", "debug_mode", "true");
        // Keys are ad styles; here 0 holds the banner unit, 1 the interstitial and 2 the rewarded
        // units, written out of order on purpose.
        PluginManager.SetExtraParameter("configuration", "max_ad_units", "{\"2\":[\"r1\",\"r2\"],\"0\":[\"b1\"],\"1\":[\"i1\"]}");
        List<Boolean> results = new ArrayList<>();

        new MaxInitializer().Initialize(activity, "sdk-key", results::add);
        // The success callback is posted, so the list stays empty until the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(true), results);
        assertEquals("https://play.google.com/store/apps/details?id=onet.tile.match.puzzle.android",
                OpenWrapSDK.getApplicationInfo().getStoreURL().toString());
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        AppLovinSdkSettings settings = sdk.getSettings();
        assertTrue(settings.isVerboseLoggingEnabled());
        // With test_mode on, this device's advertising id is registered as the only test device.
        assertEquals(Collections.singletonList(new AndroidDeviceMirror().GetAdID()), settings.getTestDeviceAdvertisingIds());
        assertEquals(DeviceId.getDeviceId(activity), sdk.getUserIdentifier());
        // Units are ordered by ascending style key (0, 1, 2), not by their order in the JSON,
        // which started with "2".
        assertEquals(Arrays.asList("b1", "i1", "r1", "r2"), settings.getInitializationAdUnitIds());
        // Only the non-banner units (styles 1 and 2) are listed here, joined with commas and no
        // spaces.
        assertEquals("i1,r1,r2", settings.getExtraParameters().get("disable_b2b_ad_unit_ids"));
        assertEquals("sdk:stand-in, plugin module:null", VersionsCollector.getVersions().get("MAX"));
    }

    @Test
    public void unitIdsAreReadByStyleFromTheConfiguration() {
        // No `max_ad_units` has been set yet, so parsing gives an empty map.
        assertTrue(ApplovinCfg.parseAllPlacementIds().isEmpty());
        PluginManager.SetExtraParameter("configuration", "max_ad_units", "{\"1\":[\"i1\"],\"3\":[\"n1\"],\"x\":[\"y\"]}");
        Map<Integer, List<String>> adGroup = ApplovinCfg.parseAllPlacementIds();
        // Styles come back in the order asked (3, then 2, then 1); style 2 has no entry and adds
        // nothing, and the "x" key never appears.
        assertEquals(Arrays.asList("n1", "i1"), ApplovinCfg.getPlacementIdsByAdStyle(adGroup, 3, 2, 1));
        // With no styles given, all styles are returned in ascending key order.
        assertEquals(Arrays.asList("i1", "n1"), ApplovinCfg.getPlacementIdsByAdStyle(adGroup));
        PluginManager.SetExtraParameter("configuration", "max_ad_units", "[\"i1\"]");
        // A JSON array where an object is expected is not an error; it simply gives an empty map.
        assertTrue(ApplovinCfg.parseAllPlacementIds().isEmpty());
    }
}
