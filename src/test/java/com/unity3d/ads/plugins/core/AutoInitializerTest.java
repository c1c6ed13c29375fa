/*
 * Checks that starting the content providers, as the process does at launch, brings up the whole
 * core: a Firebase app, the plugin manager's application context, a cached device id, a first-open
 * time and the core version entry. The version is fed in through application metadata before any
 * provider starts. Activity tracking is checked afterwards by driving one activity through its
 * lifecycle.
 */
package com.unity3d.ads.plugins.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.dorrinex.analysis.appusage.DeviceId;
import com.google.firebase.FirebaseApp;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.TestSupport;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.max.InitializerMetricaContentProvider;
import com.unity3d.ads.plugins.utils.APrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AutoInitializerTest {

    @Before
    public void setUp() throws Exception {
        // Shared plugin state is reset before each test so that values set by another test cannot
        // satisfy these assertions.
        TestSupport.reset();
    }

    @Test
    public void providersStartTheCoreAtProcessStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        Bundle metaData = new Bundle();
        metaData.putString("LIB_AD_CORE_VERSION", "3.1.0");
        // The metadata must be in place before the providers start. The expected "plugin
        // module:3.1.0" in the version entry comes from this value, while the sdk part stays null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = metaData;

        // The lifecycle provider is set up first, ahead of the two core providers.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, pkg + ".lifecycle-process");
        Robolectric.setupContentProvider(InitializerMetricaContentProvider.class, pkg + ".InitializerMetricaContentProvider");
        Robolectric.setupContentProvider(InitializerContentProvider.class, pkg + ".InitializerContentProvider");
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertSame(app, PluginManager.getAppContext());
        assertEquals(DeviceId.getDeviceId(app), APrefs.getCachedFirebaseDeviceId());
        long firstOpen = APrefs.getFirstOpenTime();
        assertTrue(firstOpen > 0);
        // The core is the only entry, so the map holds exactly one key.
        assertEquals(Collections.singletonMap("Core", "sdk:null, plugin module:3.1.0"), VersionsCollector.getVersions());

        // setup() runs create, start and resume, so by now the activity should be current and the
        // resume time parameter should be recorded.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), PluginManager.getCurrentActivity());
        assertNotNull(PluginManager.GetExtraParameter("configuration", "app_resumed_time"));
        controller.pause().stop().destroy();
    }
}
