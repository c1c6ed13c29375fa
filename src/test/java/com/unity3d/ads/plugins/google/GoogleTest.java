/*
 * Tests the AdMob adapter: initialization with its version entry and adaptive banner size, a
 * banner's full event sequence from load to destroy, and a failed load. The screen is fixed at 360
 * by 400 dp so the adaptive size is predictable. Each test sets a fresh activity as Unity's
 * current activity, where banners are attached. Events are recorded as strings and compared in
 * full after idling the main looper.
 */
package com.unity3d.ads.plugins.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.unity3d.ads.plugins.InitializedCallback;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.banner.AdSize;
import com.unity3d.ads.plugins.transform.UnityBannerCallback2;
import com.unity3d.ads.plugins.utils.Utils;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed screen width gives the 360 width of the adaptive banner size checked below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h400dp")
public class GoogleTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initializeReportsSuccessSavesVersionsAndProvidesTheAdaptiveSize() {
        new GoogleAdmobInitializer().Initialize(activity, "admob-app", TestSupport.recorder(InitializedCallback.class, events));
        // The init callback arrives through the main looper.
        idle();
        assertEquals("[OnInitialized[true]]", events.toString());
        assertEquals("sdk:stand-in, plugin module:null", VersionsCollector.getVersions().get("Admob"));
        AdSize adaptive = Utils.getAdaptiveAdSize(activity);
        assertEquals("360x60", adaptive.getWidth() + "x" + adaptive.getHeight());
    }

    @Test
    public void bannerReportsItsEventsAndReleasesTheViewOnDestroy() {
        // A paid value registered for this unit before loading produces the OnAdPaid event with
        // 1500 and EUR.
        AdView.setAdValue("admob-b1", 1500, "EUR");
        GoogleBannerClientImpl client = new GoogleBannerClientImpl(TestSupport.recorder(UnityBannerCallback2.class, events));
        client.loadBanner("admob-b1", 320, 50, 0);
        idle();
        client.showBanner("admob-b1");
        // showBanner places the view as the first child of the content view.
        AdView view = (AdView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.performClick();
        view.closeLandingPage();
        client.hideBanner("admob-b1");
        client.destroy("admob-b1");
        // A click after destroy must add no event, showing that the released view no longer
        // reports to the callback.
        view.performClick();
        idle();
        // The loaded event carries an empty JSON object. Showing gives the impression and the paid
        // value, the first click gives clicked followed by detail opened, and closing the landing
        // page gives detail closed.
        assertEquals("[OnAdLoaded[admob-b1, {}], OnAdImpression[admob-b1, null], OnAdPaid[admob-b1, 1500, EUR, null], "
                + "OnAdClicked[admob-b1, null], OnBannerDetailOpened[admob-b1], OnBannerDetailClosed[admob-b1]]", events.toString());

        events.clear();
        // A unit with no registered value fails with code 3 and "No fill.".
        new GoogleBannerClientImpl(TestSupport.recorder(UnityBannerCallback2.class, events)).loadBanner("admob-none", 320, 50, 0);
        idle();
        assertEquals("[OnAdFailedToLoad[admob-none, 3, No fill.]]", events.toString());
    }
}
