/*
 * Checks the MAX banner client end to end through the callback recorder. Each test queues a served
 * ad with `MaxAd.fill`, drives the client, then runs the main looper so posted loads and callbacks
 * take place. It then compares the recorded callback strings and the parameters the served ad
 * received. The setup clears the APS registration, so APS bidding stays off unless a test
 * registers it again. Size-to-format mapping is checked on its own.
 */
package com.unity3d.ads.plugins.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.unity3d.ads.plugins.ApplovinCfg;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaxBannerClientTest {
    /**
     * Receives one string per callback, in call order, written by the recorder as name[arguments].
     */
    private final List<String> events = new ArrayList<>();
    private MaxBannerClientImpl client;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // AdRegistration keeps a static instance, and a test that registered APS would otherwise
        // leave bidding on for the next test.
        Field aps = AdRegistration.class.getDeclaredField("sInstance");
        aps.setAccessible(true);
        aps.set(null, null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new MaxBannerClientImpl(TestSupport.recorder(UnityBannerCallback2.class, events));
    }

    @Test
    public void bannerLoadsShowsAndReportsEveryEvent() {
        MaxAd.fill("b1", "AppLovin", 0.0012345, null);
        client.setExtraParameter("b1", "max_show_scene", "home");
        client.setExtraParameter("b1", "aps_unit_id", "slot-1");
        // Because APS is not registered here, the load goes straight to MAX without asking for a
        // bid, even though a slot was set.
        client.loadBanner("b1", 320, 50, 1);
        idle();
        client.showBanner("b1");
        idle();
        MaxAd ad = MaxAd.served("b1");
        ad.click();
        ad.expand();
        ad.collapse();
        idle();
        // Loading the same unit again at 300x250, which maps to MREC and not BANNER, is expected
        // to throw at once and add no callback.
        assertThrows(IllegalArgumentException.class, () -> client.loadBanner("b1", 300, 250, 1));
        client.hideBanner("b1");
        client.destroy("b1");

        // Impression and paid extras carry the scene as placement, but the load extras do not,
        // since the scene only applies from show onward.
        String extras = "{\"network\":\"AppLovin\",\"format\":\"BANNER\",\"placement\":\"home\",\"revenue\":0.0012345}";
        // Worked numbers: revenue 0.0012345 gives ecpm 1.2345 (×1000) and paid value 1234
        // (×1,000,000 = 1234.5, with the fraction dropped).
        assertEquals(Arrays.asList(
                "OnAdLoaded[b1, {\"ecpm\":1.2345,\"id\":\"max_" + ad.hashCode()
                        + "\",\"network\":\"AppLovin\",\"format\":\"BANNER\",\"revenue\":0.0012345}]",
                "OnAdImpression[b1, " + extras + "]",
                "OnAdPaid[b1, 1234, USD, " + extras + "]",
                "OnAdClicked[b1, null]",
                "OnBannerDetailOpened[b1]",
                "OnBannerDetailClosed[b1]"), events);
        assertEquals("home", ad.getParameter("max_show_scene"));
        // The scene reaches the ad as a parameter, but the APS slot id is kept by the client and
        // never forwarded.
        assertNull(ad.getParameter("aps_unit_id"));
        assertNull(ad.getParameter("amazon_ad_response"));
    }

    @Test
    public void apsBidsFirstOnlyWithASlotOnceApsIsRegistered() {
        AdRegistration.getInstance("aps-app", UnityPlayer.currentActivity);
        MaxAd.fill("b2", "AppLovin", 0.001, null);
        MaxAd.fill("b3", "AppLovin", 0.001, null);
        client.setExtraParameter("b2", "aps_unit_id", "slot-2");
        // b2 has a slot and APS is registered, so a bid is requested first; b3 has no slot, so it
        // loads without one.
        client.loadBanner("b2", 728, 90, 0);
        client.loadBanner("b3", 728, 90, 0);
        idle();
        // The bid response handed to MAX records the size asked for: the requested 728x90 and the
        // configured slot.
        DTBAdSize asked = ((DTBAdResponse) MaxAd.served("b2").getParameter("amazon_ad_response")).getAdSizes().get(0);
        assertEquals(Arrays.asList(728, 90, "slot-2"), Arrays.asList(asked.getWidth(), asked.getHeight(), asked.getSlotUUID()));
        assertNull(MaxAd.served("b3").getParameter("amazon_ad_response"));
    }

    @Test
    public void formatFollowsTheRequestedSize() {
        // 320x50 and 468x60 both map to BANNER, 728x90 to LEADER and 300x250 to MREC.
        assertSame(MaxAdFormat.BANNER, ApplovinCfg.getBannerFormat(320, 50));
        assertSame(MaxAdFormat.BANNER, ApplovinCfg.getBannerFormat(468, 60));
        assertSame(MaxAdFormat.LEADER, ApplovinCfg.getBannerFormat(728, 90));
        assertSame(MaxAdFormat.MREC, ApplovinCfg.getBannerFormat(300, 250));
    }

    /**
     * Runs every task posted to the main looper; loads and callbacks only take place once this is
     * called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
