/*
 * Tests that ApsInitializer registers with AdRegistration only for a non-empty app id, reports the
 * outcome through its callback, and records its version in VersionsCollector. setUp clears
 * AdRegistration's static sInstance as well as the plug-in's state, because isInitialized would
 * otherwise carry over from an earlier test.
 */
package com.unity3d.ads.plugins.aps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.device.ads.AdRegistration;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.VersionsCollector;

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
public class ApsInitializerTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Field aps = AdRegistration.class.getDeclaredField("sInstance");
        aps.setAccessible(true);
        // Clearing the singleton makes isInitialized start false in each test.
        aps.set(null, null);
    }

    @Test
    public void initializeRegistersWithTheAppIdAndAnEmptyIdFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();

        // The method reference stores each reported result, and the empty id must report false
        // without registering.
        new ApsInitializer().Initialize(activity, "", results::add);
        assertFalse(AdRegistration.isInitialized());
        new ApsInitializer().Initialize(activity, "aps-app", results::add);
        assertTrue(AdRegistration.isInitialized());

        // The results arrive in call order: the failed empty id first, then the success.
        assertEquals(Arrays.asList(false, true), results);
        assertEquals("sdk:stand-in, plugin module:null", VersionsCollector.getVersions().get("APS"));
    }
}
