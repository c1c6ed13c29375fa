/*
 * Tests the Facebook adapter: initialization, bidding through the bidding kit, banners and
 * rewarded ads, ad size mapping and placement selection. Each test resets shared plugin state,
 * clears the config singleton's fields by reflection, and sets a fresh activity as Unity's current
 * activity, which is where banners are attached. Bid prices are set per unit on the bidder before
 * loading. Bids and tokens complete on worker threads and answer through the main looper, so await
 * idles and polls until the recorded events arrive. Callbacks are recorded as strings such as
 * "OnAdLoaded[unit, {...}]" and compared in full.
 */
package com.unity3d.ads.plugins.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Each pair names a config field and its reset value. Without this reset, a later test
        // would find appId already set, and configuring again would throw, as the first test
        // shows.
        for (Object[] field : new Object[][]{{"appId", null}, {"token", null}, {"_hadConfig", false}, {"isFetchBiddingToken", false}}) {
            Field f = FacebookCfg.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(FacebookCfg.getDefault(), field[1]);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Banners are added to this activity's content view, where tests find and click them.
        UnityPlayer.currentActivity = activity;
    }

    /** The bid and the token come from worker threads, their answers through the main looper. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 2 ms sleeps and gives up after roughly two seconds plus idle
        // time, without failing. The final idle delivers callbacks posted as the condition became
        // true.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init() {
        // A null callback, because these tests look only at ad events.
        new FacebookInitializer().Initialize(activity, "fb-app", null);
    }

    private FacebookBannerClientImpl loadBanner(String unitId, boolean intercept, int w, int h) {
        FacebookBannerClientImpl client = new FacebookBannerClientImpl(TestSupport.recorder(UnityBannerCallback2.class, events));
        // Interception is set before the load, so the client waits for a creative decision after
        // bidding.
        client.setInterceptAdCreativeRequest(unitId, intercept);
        client.loadBanner(unitId, w, h, 1);
        return client;
    }

    private static List<String> bidKitLogs() {
        // The bidding kit logs its requests, wins and losses under this tag, which tests use to
        // check what was reported.
        return ShadowLog.getLogsForTag("BiddingKit").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void initializeConfiguresOnceFetchesTheTokenAndSavesTheVersion() throws Exception {
        PluginManager.SetExtraParameter("configuration", "test_mode", "true");
        new FacebookInitializer().Initialize(activity, "fb-app", TestSupport.recorder(InitializedCallback.class, events));
        assertEquals("[OnInitialized[true]]", events.toString());
        // Only the sdk part is known here; the plugin module part is null.
        assertEquals("sdk:6.16.0, plugin module:null", VersionsCollector.getVersions().get("Facebook"));
        String[] token = new String[1];
        FacebookCfg.getDefault().retrieveToken(activity, t -> token[0] = t);
        await(() -> token[0] != null);
        assertNotNull(token[0]);
        assertEquals("fb-app", FacebookCfg.getDefault().getAppId());
        // The config singleton accepts a single configuration, so a second call throws.
        assertThrows(RuntimeException.class, () -> FacebookCfg.getDefault().config(activity, "fb-app"));
    }

    @Test
    public void bannerBidsThenLoadsTheBidsCreativeAndNotifiesTheWin() throws Exception {
        init();
        // A price of 150 shows up as an ecpm of 1.5, the price divided by 100. The same holds for
        // 80, 90 and 1250 below.
        FacebookBidder.setBidPrice("fb-b1", 150);
        FacebookBannerClientImpl client = loadBanner("fb-b1", false, 320, 50);
        // Two events, bidding success and load, mean the banner is ready to show.
        await(() -> events.size() == 2);
        // showBanner adds the view as the first child of the content view, where the next line
        // clicks it. Showing reports the impression.
        client.showBanner("fb-b1");
        ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        client.notifyWin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[OnAdBiddingSuccess[fb-b1, {\"ecpm\":1.5}], OnAdLoaded[fb-b1, {\"ecpm\":1.5}], "
                + "OnAdImpression[fb-b1, null], OnAdClicked[fb-b1, null]]", events.toString());
        // The win is logged as unit, size and price, separated by bars.
        assertTrue(bidKitLogs().contains("notifyWin fb-b1|BANNER_HEIGHT_50|150.0"));
    }

    @Test
    public void interceptedBannerWaitsForTheCreativeDecision() throws Exception {
        init();
        FacebookBidder.setBidPrice("fb-b2", 80);
        FacebookBidder.setBidPrice("fb-b3", 90);
        FacebookBannerClientImpl client = loadBanner("fb-b2", true, 320, 50);
        FacebookBannerClientImpl declined = loadBanner("fb-b3", true, 320, 50);
        // Both banners stop after bidding, so only the two bid successes arrive, in either order.
        await(() -> events.size() == 2);
        assertTrue(events.containsAll(List.of("OnAdBiddingSuccess[fb-b2, {\"ecpm\":0.8}]", "OnAdBiddingSuccess[fb-b3, {\"ecpm\":0.9}]")));
        client.notifyLoadAdCreative("fb-b2");
        // Declining the creative fails that load with code -1.
        declined.notifyNotLoadAdCreative("fb-b3");
        client.notifyLoss();
        await(() -> events.size() == 4);
        // The decline is recorded before the accepted load, even though it was notified second.
        assertEquals("[OnAdFailedToLoad[fb-b3, -1, notify not load ad creative], OnAdLoaded[fb-b2, {\"ecpm\":0.8}]]",
                events.subList(2, 4).toString());
        assertTrue(bidKitLogs().contains("notifyLoss fb-b2|BANNER_HEIGHT_50|80.0"));
    }

    @Test
    public void failedBidIsBothABiddingAndALoadFailure() throws Exception {
        init();
        // No price is set for this unit, so the bidder returns no bid.
        loadBanner("fb-none", false, 320, 50);
        await(() -> events.size() == 2);
        // The same no-bid message is reported both as a bidding failure and as a load failure.
        assertEquals("[OnAdBiddingFailure[fb-none, -1, get bidding token failed!{no bid}], "
                + "OnAdFailedToLoad[fb-none, -1, get bidding token failed!{no bid}]]", events.toString());
    }

    @Test
    public void rewardedBidsLoadsShowsRewardsAndCloses() throws Exception {
        init();
        FacebookBidder.setBidPrice("fb-r1", 1250);
        FacebookRewardClientImpl client = new FacebookRewardClientImpl(TestSupport.recorder(UnityRewardCallback2.class, events));
        client.load("fb-r1");
        await(() -> events.size() == 2);
        assertTrue(client.isReady("fb-r1"));
        client.show("fb-r1");
        shadowOf(Looper.getMainLooper()).idle();
        // Showing uses up the loaded ad.
        assertFalse(client.isReady("fb-r1"));
        // onScreen returns the ad being shown, so the test can play the user's click, full watch
        // and close.
        RewardedVideoAd onScreen = RewardedVideoAd.onScreen();
        onScreen.click();
        onScreen.watchToEnd();
        onScreen.close();
        shadowOf(Looper.getMainLooper()).idle();
        // The reward callback carries null and 0 in its other fields here.
        assertEquals("[OnAdBiddingSuccess[fb-r1, {\"ecpm\":12.5}], OnAdLoaded[fb-r1, {\"ecpm\":12.5}], OnAdImpression[fb-r1, null], "
                + "OnAdClicked[fb-r1, null], OnUserEarnedReward[fb-r1, null, 0, null], OnAdClosed[fb-r1, null]]", events.toString());
        // A second load and show after closing proves the client can be reused; only the new
        // impression is checked.
        client.load("fb-r1");
        await(() -> client.isReady("fb-r1"));
        client.show("fb-r1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OnAdImpression[fb-r1, null]", events.get(events.size() - 1));
    }

    @Test
    public void adSizeFollowsTheRequestedBannerHeight() {
        assertEquals(AdSize.BANNER_HEIGHT_50, FacebookCfg.getAdSize(320, 50));
        // Height alone picks the size: widths 320 and 360 both map to height 50.
        assertEquals(AdSize.BANNER_HEIGHT_50, FacebookCfg.getAdSize(360, 50));
        assertEquals(AdSize.BANNER_HEIGHT_90, FacebookCfg.getAdSize(728, 90));
        assertEquals(AdSize.RECTANGLE_HEIGHT_250, FacebookCfg.getAdSize(300, 250));
        // A height with no matching size, such as 480, falls back to height 50.
        assertEquals(AdSize.BANNER_HEIGHT_50, FacebookCfg.getAdSize(320, 480));
    }

    @Test
    public void bannerBidsInTheFormatOfItsAdSize() throws Exception {
        init();
        // No prices are set, so each of the four loads ends in a bidding failure and a load
        // failure, eight events in all.
        int[][] sizes = {{320, 50}, {728, 90}, {300, 250}, {320, 480}};
        for (int i = 0; i < sizes.length; i++) {
            loadBanner("fmt" + i, false, sizes[i][0], sizes[i][1]);
        }
        await(() -> events.size() == 8);
        // Bids run on worker threads in any order, so the logs are sorted. The 300x250 request is
        // logged as BANNER_HEIGHT_250, and test is false because test mode is off.
        assertEquals("[bid request fmt0 BANNER_HEIGHT_50 test:false, bid request fmt1 BANNER_HEIGHT_90 test:false, "
                + "bid request fmt2 BANNER_HEIGHT_250 test:false, bid request fmt3 BANNER_HEIGHT_50 test:false]",
                bidKitLogs().stream().sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void testModeRequestsTheTestPlacementOtherwiseTheBidsElseTheUnits() {
        // Outside test mode, the bid's placement wins over the unit, and the test placement is
        // ignored.
        assertEquals("bid", FacebookUtils.selectRequestSdkPlacementId("unit", "bid", "test"));
        // With no bid, the unit id is used.
        assertEquals("unit", FacebookUtils.selectRequestSdkPlacementId("unit", null, "test"));
        PluginManager.SetExtraParameter("configuration", "test_mode", "true");
        // In test mode, the test placement built for the unit is requested instead of either.
        assertEquals("IMG_16_9_APP_INSTALL#unit",
                FacebookUtils.selectRequestSdkPlacementId("unit", "bid", FacebookUtils.getTestPlacementId(0, "unit")));
    }
}
