/*
 * Tests the Adx initializer and banner client against the BannerView and MarketConfig classes on
 * the test classpath. loadAndShow loads and shows a 320x50 banner at position 1, idling the main
 * looper after each step so that posted work runs, and events collects the banner callback's calls
 * in order. Prices are set per unit id with BannerView.setPrice before loading, and a unit without
 * a price is reported as failing with code 3.
 */
package com.unity3d.ads.plugins.adx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.sdk.api.BannerView;
import com.sdk.imp.internal.loader.MarketConfig;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdxTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Each test gets a fresh, resumed activity, which the clients pick up through
        // UnityPlayer.currentActivity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private AdxBannerClientImpl loadAndShow(String unitId) {
        AdxBannerClientImpl client = new AdxBannerClientImpl(TestSupport.recorder(UnityBannerCallback2.class, events));
        client.loadBanner(unitId, 320, 50, 1);
        // Load work runs on the main looper, so it must finish before showBanner.
        shadowOf(Looper.getMainLooper()).idle();
        client.showBanner(unitId);
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    @Test
    public void initializeReportsSuccessAndSavesTheVersion() {
        new AdxInitializer().Initialize(activity, "adx-key", TestSupport.recorder(InitializedCallback.class, events));
        // The result is already recorded without idling, so initialization reports synchronously.
        assertEquals("[OnInitialized[true]]", events.toString());
        assertEquals("sdk:1.0.20, plugin module:null", VersionsCollector.getVersions().get("Adx"));
        assertEquals("/sdk.aspx", MarketConfig.REQUEST_PATH);
    }

    @Test
    public void bannerReportsItsPriceThenPaysOnImpression() {
        BannerView.setPrice("adx-b1", 0.25f);
        AdxBannerClientImpl client = loadAndShow("adx-b1");
        // The shown banner is the first child of the activity's content view.
        BannerView view = (BannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 0.25 price is reported as the ecpm of both bidding and load, and the paid value is
        // 0.25 × 1000 = 250 USD.
        assertEquals("[OnAdBiddingSuccess[adx-b1, {\"ecpm\":0.25}], OnAdLoaded[adx-b1, {\"ecpm\":0.25}], "
                + "OnAdImpression[adx-b1, null], OnAdPaid[adx-b1, 250, USD, null], OnAdClicked[adx-b1, null]]", events.toString());
        client.destroy("adx-b1");
        shadowOf(Looper.getMainLooper()).idle();
        // After destroy the view's price reads 0.
        assertEquals(0f, view.getPrice(), 0f);

        events.clear();
        // "adx-none" has no price set, so both the bidding and the load fail with code 3.
        loadAndShow("adx-none");
        assertEquals("[OnAdBiddingFailure[adx-none, 3, null], OnAdFailedToLoad[adx-none, 3, null]]", events.toString());
    }

    @Test
    public void paidValueIsThePriceTimesAThousandTruncated() {
        // Traced: 1.5 gives 1500, 2.0259 gives 2025.9 truncated to 2025, and 0.0004 gives 0.4
        // truncated to 0.
        float[] prices = {1.5f, 2.0259f, 0.0004f};
        for (int i = 0; i < prices.length; i++) {
            BannerView.setPrice("adx-p" + i, prices[i]);
            loadAndShow("adx-p" + i);
        }
        // Only OnAdPaid events are kept, in loop order, because each loadAndShow idles the looper
        // before the next begins.
        assertEquals(List.of("OnAdPaid[adx-p0, 1500, USD, null]", "OnAdPaid[adx-p1, 2025, USD, null]", "OnAdPaid[adx-p2, 0, USD, null]"),
                events.stream().filter(e -> e.startsWith("OnAdPaid")).collect(java.util.stream.Collectors.toList()));
    }
}
