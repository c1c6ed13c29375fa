package com.dorrinex.analysis.appusage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurementService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;

/**
 * The device's part of each start, which Robolectric leaves out: Robolectric creates this class
 * (Test + the manifest's Application name) in place of UnityAppContext. Each test starts as a new
 * process (the app's own statics cleared), with the manifest's normal permissions granted as an
 * install does, FA logging on (adb shell setprop log.tag.FA VERBOSE) and Firebase's local
 * measurement service bindable. Firebase's own singletons live on for the whole JVM, so events of
 * earlier tests may still reach its log: sCreatedAt tells this start's events apart.
 */
public class TestUnityAppContext extends UnityAppContext {
    static long sCreatedAt;
    private static boolean sConnected;

    @Override
    public void onCreate() {
        sCreatedAt = System.currentTimeMillis();
        newProcess();
        shadowOf(this).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK");
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, AppMeasurementService.class),
                service.onBind(new Intent("com.google.android.gms.measurement.START")));
        super.onCreate();
        // Firebase's client connects to that service once per JVM, through the main looper, whose
        // queue each test's end clears: the first start waits until it has connected.
        long end = System.currentTimeMillis() + 30_000;
        while (!sConnected && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            LockSupport.parkNanos(50_000_000);
            sConnected = ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.equals("Connected to service"));
        }
    }

    /** Clears the statics that a new process starts without. */
    static void newProcess() {
        try {
            for (String name : new String[]{"DEVICE_ADID", "DEVICE_ANDROIDID", "DEVICE_TELEPHONYID",
                    "DEVICE_COMPOUNDID", "DEVICE_MACID", "DEVICE_SELFID", "DEVICE_ID"}) {
                set(DeviceId.class, name, null);
            }
            set(Reporter.class, "sInitialized", false);
            set(Reporter.class, "sRegistered", false);
            set(Class.forName("com.dorrinex.bi.ConnectivityNetworkCallback"), "_impl", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
