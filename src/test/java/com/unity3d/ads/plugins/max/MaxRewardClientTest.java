/*
 * Checks the MAX rewarded client: load, readiness, show, reward and close callbacks, and their
 * revenue figures. It also checks that a repeated impression of one Facebook-served ad is reported
 * only once, and that the APS video bid takes its size from the screen orientation. Every test
 * records callbacks into the shared events list and runs the main looper after each action.
 */
package com.unity3d.ads.plugins.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.transform.UnityRewardCallback2;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MaxRewardClientTest {
    private final List<String> events = new ArrayList<>();
    private MaxRewardClientImpl client;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        client = new MaxRewardClientImpl(TestSupport.recorder(UnityRewardCallback2.class, events));
    }

    @Test
    public void rewardedLoadsShowsAndRewards() {
        // The served ad carries a reward of 5 "coins", which is reported as OnUserEarnedReward
        // when the ad is shown.
        MaxAd.fill("r1", "AppLovin", 0.01, new MaxReward("coins", 5));
        client.load("r1");
        idle();
        assertTrue(client.isReady("r1"));
        client.show("r1");
        idle();
        MaxAd ad = MaxAd.served("r1");
        ad.close();
        idle();
        assertFalse(client.isReady("r1"));
        client.destroy("r1");

        String extras = "{\"network\":\"AppLovin\",\"format\":\"REWARDED\",\"revenue\":0.01}";
        // Worked numbers: revenue 0.01 gives ecpm 10 and paid value 10000. With no scene set, the
        // extras have no placement field.
        assertEquals(Arrays.asList(
                "OnAdLoaded[r1, {\"ecpm\":10,\"id\":\"max_" + ad.hashCode() + "\"," + extras.substring(1) + "]",
                "OnAdImpression[r1, " + extras + "]",
                "OnAdPaid[r1, 10000, USD, " + extras + "]",
                "OnUserEarnedReward[r1, coins, 5, null]",
                "OnAdClosed[r1, null]"), events);
    }

    @Test
    public void aRepeatedFacebookImpressionOfTheSameAdIsDropped() {
        MaxAd.fill("r2", "Facebook", 0.01, new MaxReward("coins", 5));
        client.load("r2");
        idle();
        client.show("r2");
        idle();
        // The same ad is displayed a second time; for the Facebook network only the first
        // impression is counted.
        MaxAd.served("r2").display(null, null);
        idle();
        assertEquals(1, events.stream().filter(e -> e.startsWith("OnAdImpression")).count());
    }

    @Test
    public void theApsVideoBidFollowsThePortraitOrientation() {
        AdRegistration.getInstance("aps-app", UnityPlayer.currentActivity);
        MaxAd.fill("r3", "AppLovin", 0.01, new MaxReward("coins", 5));
        client.setExtraParameter("r3", "aps_unit_id", "slot-v");
        client.load("r3");
        idle();
        DTBAdSize asked = ((DTBAdResponse) MaxAd.served("r3").getParameter("amazon_ad_response")).getAdSizes().get(0);
        // Robolectric's default screen is portrait, so the video bid asks for 320x480, with width
        // smaller than height.
        assertEquals(Arrays.asList(320, 480, "slot-v"), Arrays.asList(asked.getWidth(), asked.getHeight(), asked.getSlotUUID()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
