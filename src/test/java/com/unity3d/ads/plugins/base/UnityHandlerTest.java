/*
 * Tests UnityHandler, through which platform clients report ad events to the script callback.
 * Calls reach the recorder only after the main looper runs, so delivered() idles it before
 * returning the list. The tests cover relaying for banner and rewarded clients, the activity check
 * and thread hop for load and show, the per-client log line, and the suppression of repeated
 * bidding and load results.
 */
package com.unity3d.ads.plugins.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.UnityInterstitialCallback;
import com.unity3d.ads.plugins.ad.MediationAd;
import com.unity3d.ads.plugins.ad.RevenueAd;
import com.unity3d.ads.plugins.transform.TransformCallbackFactory;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;
import com.unity3d.ads.plugins.utils.L;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityHandlerTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Most tests need a live activity, and the load-and-show test replaces it.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private List<String> delivered() {
        // Without idling, posted callbacks might not have reached the recorder yet.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void bannerClientRelaysEveryEventToTheScriptsCallback() {
        TestSupport.Banner client = new TestSupport.Banner(TestSupport.recorder(UnityBannerCallback2.class, events));
        UnityHandler h = client.handler();
        // The bidding revenue reaches the script as {"ecpm":12.5}.
        h.OnAdBiddingSuccess("b", new RevenueAd(12.5));
        client.loadBanner("b", 320, 50, 1);
        // This impression comes before showBanner and is absent from the expected list, so it is
        // dropped.
        h.OnAdImpression("b");
        client.showBanner("b");
        h.OnAdImpression("b", new ExtraParams().put("network", "X"));
        // The given currency passes through, while the rewarded test's AdValue(20) is reported as
        // USD.
        h.OnAdPaid("b", new AdValue(1500, "EUR"));
        h.OnAdClicked("b");
        h.OnBannerDetailOpened("b");
        h.OnBannerDetailClosed("b");
        client.destroy("b");
        // A click after destroy isn't delivered.
        h.OnAdClicked("b");
        // "OnAdLoaded[b, {}]" comes from the test Banner's own synchronous load report.
        assertEquals(Arrays.asList("OnAdBiddingSuccess[b, {\"ecpm\":12.5}]", "OnAdLoaded[b, {}]",
                "OnAdImpression[b, {\"network\":\"X\"}]", "OnAdPaid[b, 1500, EUR, null]", "OnAdClicked[b, null]",
                "OnBannerDetailOpened[b]", "OnBannerDetailClosed[b]"), delivered());
    }

    @Test
    public void rewardClientRelaysEveryEventToTheScriptsCallback() {
        UnityHandler h = new TestSupport.Rewarded(TestSupport.recorder(UnityRewardCallback2.class, events)).handler();
        // The error code and message reach the script as separate arguments.
        h.OnAdBiddingFailure("r", ErrorClient.create(7, "no bid"));
        h.OnAdFailedToLoad("r", ErrorClient.create(3, "no fill"));
        h.OnAdFailedToShow("r", ErrorClient.create(4, "not ready"));
        h.OnAdImpression("r");
        h.OnAdPaid("r", new AdValue(20));
        h.OnAdClicked("r");
        h.OnUserEarnedReward("r", new Reward("coins", 5));
        h.OnAdClosed("r");
        assertEquals(Arrays.asList("OnAdBiddingFailure[r, 7, no bid]", "OnAdFailedToLoad[r, 3, no fill]",
                "OnAdFailedToShow[r, 4, not ready]", "OnAdImpression[r, null]", "OnAdPaid[r, 20, USD, null]",
                "OnAdClicked[r, null]", "OnUserEarnedReward[r, coins, 5, null]", "OnAdClosed[r, null]"), delivered());
    }

    @Test
    public void fullScreenLoadAndShowNeedALiveActivityAndReachThePlatformOnTheUiThread() throws Exception {
        TestSupport.Rewarded client = new TestSupport.Rewarded(TestSupport.recorder(UnityRewardCallback2.class, events));
        // With no activity, load fails with code -1, and a destroyed activity gives the same
        // failure for show.
        UnityPlayer.currentActivity = null;
        client.load("r");
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        client.show("r");
        assertEquals(Arrays.asList("OnAdFailedToLoad[r, -1, Activity is invalidate.]",
                "OnAdFailedToShow[r, -1, Activity is invalidate.]"), delivered());

        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Calling load from another thread doesn't run loadImpl there; it runs only when the main
        // looper is idled, and then on that looper.
        Thread scripts = new Thread(() -> client.load("r"));
        scripts.start();
        scripts.join();
        assertNull(client.loadLooper);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), client.loadLooper);
    }

    @Test
    public void adLoggerLogsOneLinePerCallOnlyWhileLogIsOnEvenForClientsBuiltBefore() {
        // The client is built while logging is off but logs once the switch is turned on, so the
        // flag is read per call.
        TestSupport.Banner client = new TestSupport.Banner(null);
        // With logging off this call leaves no line, so only two lines are expected.
        client.setExtraParameter("u", "k", "v");
        L.showLog = true;
        client.setExtraParameter("u", "k", "v");
        client.handler().OnAdClicked("u");
        L.showLog = false;
        client.handler().OnAdClicked("u");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityAdsPlugin");
        // Each line holds the client's hashCode and a "format_platform_unit" label, here
        // "Banner_Test_u".
        String line = "{client_id=@" + client.hashCode() + ",Banner_Test_u,message => ";
        assertEquals(2, logs.size());
        assertEquals("【SetExtraParameter】" + line + "k:v}", logs.get(0).msg);
        assertEquals("【OnAdClicked】" + line + "null}", logs.get(1).msg);
    }

    @Test
    public void biddingAndLoadResultsPassOnceUnlessTheClientIsSingle() {
        RequestParams params = new RequestParams.Builder(AdFormat.Interstitial, "Test").build();
        // transform's result is cast because UnityHandler takes the older callback type.
        UnityInterstitialCallback callback = (UnityInterstitialCallback) TransformCallbackFactory.transform(
                TestSupport.recorder(UnityInterstitialCallback2.class, events));
        UnityHandler multi = new UnityHandler(() -> false, params, callback);
        // The intersection cast makes the same false-returning lambda also implement
        // ISingleAdClient.
        UnityHandler single = new UnityHandler((IAdClient & ISingleAdClient) () -> false, params, callback);
        // Both handlers get the same four calls. The multi handler passes only the first bidding
        // and the first load result, while the single one also passes the later load failure but
        // still drops the late bidding failure.
        for (UnityHandler h : Arrays.asList(multi, single)) {
            h.OnAdBiddingSuccess("u", MediationAd.create());
            h.OnAdBiddingFailure("u", ErrorClient.create(1, "late"));
            h.OnAdLoaded("u", MediationAd.create());
            h.OnAdFailedToLoad("u", ErrorClient.create(2, "again"));
        }
        assertEquals(Arrays.asList("OnAdBiddingSuccess[u, {}]", "OnAdLoaded[u, {}]",
                "OnAdBiddingSuccess[u, {}]", "OnAdLoaded[u, {}]", "OnAdFailedToLoad[u, 2, again]"), delivered());
    }
}
