/*
 * Checks how DeviceId builds and keeps the device id: "Z", then the MD5 of the chosen source, then
 * a suffix that the expected values tie to that source (11 for the Android id, 12 for the phone's
 * device id, 13 for the compound id). freshInstall clears the stored preferences and the statics,
 * so each choice is made from scratch.
 */
package com.dorrinex.analysis.appusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dorrinex.bi.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdComesFromTheAndroidIdAndIsKept() {
        freshInstall("a1b2c3");
        String id = DeviceId.getDeviceId(app);
        assertEquals("Z" + MD5Util.MD5("a1b2c3") + "11", id);
        assertEquals("a1b2c3", DeviceId.getDeviceAndroidID(app));
        assertTrue(DeviceId.getDeviceSelfID(app).startsWith(app.getPackageName()));
        // A later process keeps the stored id even when a source changes.
        TestUnityAppContext.newProcess();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        assertEquals(id, DeviceId.getDeviceId(app));
    }

    @Test
    public void sourcesArePickedByPriority() {
        // The advertising id comes later from its own thread, so a first start picks among the rest.
        freshInstall(null);
        String compound = DeviceId.getDeviceCompoundID(app);
        assertEquals("Z" + MD5Util.MD5(compound) + "13", DeviceId.getDeviceId(app));

        freshInstall(null);
        // With no Android id, granting READ_PHONE_STATE and giving the phone a device id makes
        // that id the source, ahead of the compound id.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
        assertEquals("Z" + MD5Util.MD5("imei-1") + "12", DeviceId.getDeviceId(app));

        freshInstall("a1b2c3");
        assertEquals("Z" + MD5Util.MD5("a1b2c3") + "11", DeviceId.getDeviceId(app));
    }

    private void freshInstall(String androidId) {
        // commit writes synchronously, so the clear is on disk before the next getDeviceId reads
        // it.
        app.getSharedPreferences("_lib_tools_devices", Context.MODE_PRIVATE).edit().clear().commit();
        TestUnityAppContext.newProcess();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }
}
