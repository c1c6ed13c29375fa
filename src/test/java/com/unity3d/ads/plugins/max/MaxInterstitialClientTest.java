/*
 * Checks the MAX interstitial client. One test covers APS bidding, show-time scene and custom
 * data, readiness and the callbacks. The other covers the rule that a unit has only one load in
 * flight at a time. The in-flight record is shared between client instances, so the tests build a
 * fresh client per call and still see collisions. A pending load older than 30 seconds is reported
 * as timed out and replaced by the new one. Events are read back from the recorder list.
 */
package com.unity3d.ads.plugins.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.transform.UnityInterstitialCallback2;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MaxInterstitialClientTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void interstitialLoadsAfterTheApsBidAndShowsWithSceneAndCustomData() {
        // Registering APS makes a load with a slot first fetch a bid and pass the response to MAX.
        AdRegistration.getInstance("aps-app", UnityPlayer.currentActivity);
        MaxAd.fill("i1", "AppLovin", 0.002, null);
        MaxInterstitialClientImpl client = client();
        client.setExtraParameter("i1", "aps_unit_id", "slot-i");
        client.setExtraParameter("i1", "max_show_scene", "level_end");
        client.setExtraParameter("i1", "max_custom_data", "cd");
        client.load("i1");
        idle();
        // isReady turns true only after the looper delivered the load, and turns false again once
        // the ad has closed.
        assertTrue(client.isReady("i1"));
        client.show("i1");
        idle();
        MaxAd ad = MaxAd.served("i1");
        ad.click();
        ad.close();
        idle();
        assertFalse(client.isReady("i1"));
        client.destroy("i1");

        String extras = "{\"network\":\"AppLovin\",\"format\":\"INTER\",\"placement\":\"level_end\",\"revenue\":0.002}";
        // Worked numbers: revenue 0.002 gives ecpm 2 (×1000) and paid value 2000 (×1,000,000).
        assertEquals(Arrays.asList(
                "OnAdLoaded[i1, {\"ecpm\":2,\"id\":\"max_" + ad.hashCode()
                        + "\",\"network\":\"AppLovin\",\"format\":\"INTER\",\"revenue\":0.002}]",
                "OnAdImpression[i1, " + extras + "]",
                "OnAdPaid[i1, 2000, USD, " + extras + "]",
                "OnAdClicked[i1, null]",
                "OnAdClosed[i1, null]"), events);
        // Custom data is applied through the ad's own custom-data field and is not forwarded as a
        // parameter.
        assertEquals("cd", ad.getCustomData());
        assertNull(ad.getParameter("max_custom_data"));
        assertEquals("slot-i", ((DTBAdResponse) ad.getParameter("amazon_ad_response")).getAdSizes().get(0).getSlotUUID());
    }

    @Test
    public void aUnitLoadsOnceAtATimeAndALoadOlderThan30sIsSuperseded() {
        MaxAd.fill("i2", "AppLovin", 0.001, null);
        // The second load, from another instance, fails at once before the looper runs, which is
        // why its failure is the first event.
        client().load("i2");
        client().load("i2");
        idle();
        assertEquals("OnAdFailedToLoad[i2, -1, Loading multiple ads at the same time is not supported]", events.get(0));
        assertTrue(events.get(1).startsWith("OnAdLoaded[i2"));

        events.clear();
        client().load("i2");
        // 31 seconds passes the 30-second limit, so the pending load is reported as timed out and
        // the new load takes its place.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        client().load("i2");
        idle();
        assertEquals("OnAdFailedToLoad[i2, -1, loading timeout]", events.get(0));
        assertTrue(events.get(1).startsWith("OnAdLoaded[i2"));
        // Exactly two events: the superseded load never reports a success of its own.
        assertEquals(2, events.size());

        events.clear();
        MaxAd.fill("i3", "AppLovin", 0.001, null);
        // Trace: i2 starts; i3 starts, since it is a different unit; the second i2 fails at once.
        // The idle then loads i2 and i3, and the later i3 loads each succeed because nothing was
        // in flight.
        client().load("i2");
        MaxInterstitialClientImpl client = client();
        client.load("i3");
        client.load("i2");
        idle();
        client.load("i3");
        idle();
        client().load("i3");
        idle();
        // Cutting each event at its first comma leaves just the callback name and unit, so the
        // order can be compared in one string.
        assertEquals("[OnAdFailedToLoad[i2, OnAdLoaded[i2, OnAdLoaded[i3, OnAdLoaded[i3, OnAdLoaded[i3]",
                events.stream().map(e -> e.substring(0, e.indexOf(','))).collect(Collectors.toList()).toString());
    }

    /**
     * Each call makes a new client that writes into the same events list.
     */
    private MaxInterstitialClientImpl client() {
        return new MaxInterstitialClientImpl(TestSupport.recorder(UnityInterstitialCallback2.class, events));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
