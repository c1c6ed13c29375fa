/*
 * Sets the shadow ConnectivityManager's active network and checks how NetUtil names it and whether
 * it counts as connected. Also checks the GPS provider lookup and MD5Util's hashes of strings,
 * bytes and files. A final test checks that the network callback registered at app start logs each
 * change under NetworkMonitor. active builds a NetworkInfo whose detailed and plain states both
 * follow the connected flag, and type sets that info and reads the name back.
 */
package com.dorrinex.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Test
    public void networkTypeOfTheActiveNetwork() {
        active(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals("WIFI", NetUtil.getNetTypeName(app));
        assertTrue(NetUtil.hasNetWork(app));
        // With no active NetworkInfo, the name is "network-null" and hasNetWork is false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("network-null", NetUtil.getNetTypeName(app));
        assertFalse(NetUtil.hasNetWork(app));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(NetUtil.isGpsOpen(app));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(NetUtil.isGpsOpen(app));
    }

    @Test
    public void classification() {
        // Ethernet is reported as WIFI, and WIFI keeps its name even when disconnected, unlike the
        // mobile and Bluetooth cases below.
        assertEquals("WIFI", type(ConnectivityManager.TYPE_ETHERNET, 0, true));
        assertEquals("WIFI", type(ConnectivityManager.TYPE_WIFI, 0, false));
        // Mobile networks are named by subtype: EDGE gives 2G, HSPAP gives 3G and LTE gives 4G.
        assertEquals("2G", type(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals("3G", type(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, true));
        assertEquals("4G", type(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        // NR is not classified: unknown while connected, no network otherwise.
        assertEquals("network-unknown", type(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true));
        // With the connected NR network still active, the one-argument hasNetWork gives true while
        // the overload passed false gives false.
        assertTrue(NetUtil.hasNetWork(app));
        assertFalse(NetUtil.hasNetWork(app, false));
        assertEquals("network-null", type(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, false));
        // A disconnected type other than WIFI or Ethernet also gives network-null.
        assertEquals("network-null", type(ConnectivityManager.TYPE_BLUETOOTH, 0, false));
    }

    @Test
    public void md5() throws Exception {
        // Hashes are upper-case hex. An empty string gives an empty result, while an empty file
        // still gets a 32-digit hash, and a deleted file gives null.
        String abc = "900150983CD24FB0D6963F7D28E17F72";
        assertEquals(abc, MD5Util.MD5("abc"));
        assertEquals("", MD5Util.MD5(""));
        assertEquals(abc, MD5Util.getMessageDigest("abc".getBytes()));
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes());
        assertEquals(abc, MD5Util.MD5File(file));
        Files.write(file.toPath(), new byte[0]);
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", MD5Util.MD5File(file));
        assertTrue(file.delete());
        assertNull(MD5Util.MD5File(file));
    }

    @Test
    public void networkChangeReachesNetworkMonitor() {
        // The app's start registered the callback; the system calls it on each change.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network network = ShadowNetwork.newInstance(1);
        active(ConnectivityManager.TYPE_WIFI, 0, true);
        // The callback is driven by hand with a shadow Network; each logged name follows the
        // active info set just before the call.
        callback.onAvailable(network);
        shadowOf(cm).setActiveNetworkInfo(null);
        callback.onLost(network);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NetworkMonitor");
        // Exactly two lines, one for each callback call.
        assertEquals(2, logs.size());
        assertEquals("Network Changed -> WIFI", logs.get(0).msg);
        assertEquals("Network Changed -> network-null", logs.get(1).msg);
    }

    private String type(int type, int subtype, boolean connected) {
        active(type, subtype, connected);
        return NetUtil.getNetTypeName(app);
    }

    private void active(int type, int subtype, boolean connected) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
