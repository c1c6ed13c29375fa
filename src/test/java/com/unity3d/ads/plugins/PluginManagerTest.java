/*
 * Tests PluginManager's static extra-parameter store and the per-unit parameter store of ad
 * clients. Values set under the "configuration" group also drive the isTestMode, isDebugMode and
 * adaptiveBanner flags, while other groups only round-trip. setUp clears the shared static state
 * first because these maps persist between tests in one process.
 */
package com.unity3d.ads.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.unity3d.ads.plugins.transform.UnityRewardCallback2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Before
    public void setUp() throws Exception {
        // Without this, a flag left by an earlier test would make the opening assertNull and
        // assertFalse fail.
        TestSupport.reset();
    }

    @Test
    public void extraParametersRoundTripAndSetTheConfigurationFlags() {
        assertNull(PluginManager.GetExtraParameter("configuration", "test_mode"));
        assertFalse(PluginManager.isTestMode());
        PluginManager.SetExtraParameter("configuration", "test_mode", "true");
        PluginManager.SetExtraParameter("configuration", "debug_mode", "false");
        // Banner margins are keyed by "width_height" and held as a comma-separated string.
        PluginManager.SetExtraParameter("banner_margins", "320_50", "1,2,3,4");
        assertEquals("1,2,3,4", PluginManager.GetExtraParameter("banner_margins", "320_50"));
        assertTrue(PluginManager.isTestMode());
        assertFalse(PluginManager.isDebugMode());
        // adaptiveBanner stays false because only test_mode and debug_mode were set in
        // "configuration".
        assertFalse(PluginManager.adaptiveBanner());
    }

    @Test
    public void clientsKeepExtraParametersPerUnitAndRejectAnEmptyUnitOrKey() {
        TestSupport.Banner banner = new TestSupport.Banner(null);
        banner.setExtraParameter("a", "k", "1");
        banner.setExtraParameter("b", "k", "2");
        // Setting the same unit and key again overwrites "1", and unit "b" keeps its own value.
        banner.setExtraParameter("a", "k", "3");
        assertEquals("3", banner.extra("a", "k"));
        assertEquals("2", banner.extra("b", "k"));
        // An empty unit id and a null key are rejected, and the Rewarded client checks the
        // opposite pairing: a null unit id and an empty key.
        assertThrows(IllegalArgumentException.class, () -> banner.setExtraParameter("", "k", "v"));
        assertThrows(IllegalArgumentException.class, () -> banner.setExtraParameter("a", null, "v"));
        TestSupport.Rewarded rewarded = new TestSupport.Rewarded((UnityRewardCallback2) null);
        assertThrows(IllegalArgumentException.class, () -> rewarded.setExtraParameter(null, "k", "v"));
        assertThrows(IllegalArgumentException.class, () -> rewarded.setExtraParameter("a", "", "v"));
    }
}
