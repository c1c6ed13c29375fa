/*
 * Tests how banners are placed over the activity's content view. The xhdpi qualifier gives a
 * density of 2, so dp values double: a 50 dp height becomes 100 px and margins "5,10,15,20" become
 * 10,20,30,40. Margins are looked up under "banner_margins" by a "width_height" key. The first
 * test follows a client through load, show, hide, show and destroy, and the second drives
 * BannerLayoutHelper directly over position codes 0 to 6.
 */
package com.unity3d.ads.plugins.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.ext.IAdaptiveSizeProvider;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BannerLayoutHelperTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void loadedBannerIsPlacedOverTheActivityHiddenShownAndRemoved() {
        // The "320_50" key matches the size passed to loadBanner below.
        PluginManager.SetExtraParameter("banner_margins", "320_50", "5,10,15,20");
        TestSupport.Banner client = new TestSupport.Banner(null);
        client.loadBanner("b", 320, 50, 1);
        // Loading alone leaves the view detached, and only showBanner adds it.
        assertNull(client.view.getParent());
        client.showBanner("b");
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, client.view.getParent());
        assertEquals(View.VISIBLE, client.view.getVisibility());
        FrameLayout.LayoutParams p = params(client.view);
        // Position code 1 maps to bottom and centered horizontally.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, p.gravity);
        assertEquals(100, p.height);
        assertEquals("10,20,30,40", p.leftMargin + "," + p.topMargin + "," + p.rightMargin + "," + p.bottomMargin);
        // Hiding detaches the view rather than only changing its visibility, and showing again
        // re-attaches it.
        client.hideBanner("b");
        assertNull(client.view.getParent());
        client.showBanner("b");
        assertSame(content, client.view.getParent());
        client.destroy("b");
        assertNull(client.view.getParent());

        TestSupport.Banner unknown = new TestSupport.Banner(null);
        // Code 7 lies past the seven mapped codes, and the error appears only at showBanner, not
        // at load.
        unknown.loadBanner("x", 320, 50, 7);
        assertThrows(IllegalArgumentException.class, () -> unknown.showBanner("x"));
    }

    @Test
    public void gravityFollowsThePositionCodeAndMarginsAndAdaptiveSizeTheBannerSize() {
        int[] gravity = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};
        // Margins exist only for 300x250, so odd codes get a 1 dp = 2 px left margin and even
        // codes get 0.
        PluginManager.SetExtraParameter("banner_margins", "300_250", "1,1,1,1");
        PluginManager.SetExtraParameter("configuration", "adaptive_banner", "true");
        // The provider's 411x61 size applies only to the 320x50 banners: 61 dp × 2 = 122 px, while
        // 300x250 keeps 250 × 2 = 500 px.
        PluginManager.registerProvider(IAdaptiveSizeProvider.class, () -> new AdSize(411, 61));
        for (int code = 0; code < gravity.length; code++) {
            BannerLayoutHelper helper = new BannerLayoutHelper();
            View view = new View(activity);
            // Even codes use 320x50 and odd codes use 300x250.
            helper.preparedView(view, code % 2 == 0 ? 320 : 300, code % 2 == 0 ? 50 : 250, code);
            // attachWindow places the view given to preparedView, and the layout params checked
            // below are the ones it sets.
            helper.attachWindow();
            assertEquals(gravity[code], params(view).gravity);
            assertEquals(code % 2 == 0 ? 0 : 2, params(view).leftMargin);
            assertEquals(code % 2 == 0 ? 122 : 500, params(view).height);
        }
    }
}
