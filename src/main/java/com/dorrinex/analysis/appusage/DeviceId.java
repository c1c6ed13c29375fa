/*
 * Builds one stable device identifier from several sources, caches it and its inputs in static
 * fields, and persists them in a private shared preferences file so later runs reuse the same id.
 * init loads saved values, fills each missing source in turn, and then setDeviceId picks the first
 * non-empty source in priority order: advertising id, Android id, telephony id, build properties,
 * network address, then a generated id. Every public getter returns a cached value when one is
 * present and otherwise runs init, which uses double-checked locking on the class so only one
 * thread initializes.
 */
package com.dorrinex.analysis.appusage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorrinex.bi.MD5Util;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/********************************** device id *******************************/
public class DeviceId {
    /**
     * These hold the cached source values and the final id. They are volatile so that a value
     * written by one thread, including the background advertising id thread, is seen by readers
     * outside the lock.
     */
    private static volatile String DEVICE_ADID;
    private static volatile String DEVICE_ANDROIDID;
    private static volatile String DEVICE_TELEPHONYID;
    private static volatile String DEVICE_COMPOUNDID;
    private static volatile String DEVICE_MACID;
    private static volatile String DEVICE_SELFID;
    private static volatile String DEVICE_ID;
    private static final String TAG = "DeviceIdLog";

    /**
     * Prefix of every built device id.
     */
    private static final String DEVICE_START = "Z";

    /**
     * Source tags appended to the hashed id to record which source it came from.
     */
    private static final String DEVICE_WAY_ADVERTISINGID = "0";
    private static final String DEVICE_WAY_ANDROID = "1";
    private static final String DEVICE_WAY_TELEPHONY = "2";
    private static final String DEVICE_WAY_COMPOUND = "3";
    private static final String DEVICE_WAY_MAC = "4";
    private static final String DEVICE_WAY_SELF = "5";
    /**
     * Name of the shared preferences file holding the keys below.
     */
    private static final String TAB_NAME = "_lib_tools_devices";
    private static final String KEY_DEVICE_ADID = "device_id_adId";
    private static final String KEY_DEVICE_ANDROIDID = "device_id_androidId";
    private static final String KEY_DEVICE_TELEPHONYID = "device_id_telephonyId";
    private static final String KEY_DEVICE_COMPOUNDID = "device_id_compoundId";
    private static final String KEY_DEVICE_MACID = "device_id_macId";
    private static final String KEY_DEVICE_SELFID = "device_id_selfId";
    private static final String KEY_DEVICE_ID = "device_id";


    /**
     * Checks DEVICE_ID again inside the lock so that two threads calling at once run initDevice
     * only once, then returns whatever DEVICE_ID holds afterwards.
     */
    public static String init(Context context) {
        if (TextUtils.isEmpty(DEVICE_ID)) {
            synchronized (DeviceId.class) {
                if (TextUtils.isEmpty(DEVICE_ID)) {
                    initDevice(context);
                }
            }
        }
        return DEVICE_ID;
    }

    public static String getDeviceId(Context context){
        if(!TextUtils.isEmpty(DEVICE_ID))
            return DEVICE_ID;
        return init(context);
    }

    /**
     * A null context from UnityAppContext reaches initDevice, which needs it for shared
     * preferences, unless DEVICE_ID is already cached.
     */
    public static String getDeviceId(){
        return getDeviceId(UnityAppContext.getAppContext());
    }

    /**
     * Once DEVICE_ID is set, init does nothing more. A source that is still empty at that point
     * stays empty here, for example the advertising id before its background fetch finishes.
     */
    public static String getDeviceAdID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_ADID)) {
            return DEVICE_ADID;
        }
        init(context);
        return DEVICE_ADID;
    }

    public static String getDeviceAndroidID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_ANDROIDID)) {
            return DEVICE_ANDROIDID;
        }
        init(context);
        return DEVICE_ANDROIDID;
    }

    public static String getDeviceTelephonyID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
            return DEVICE_TELEPHONYID;
        }
        init(context);
        return DEVICE_TELEPHONYID;
    }

    public static String getDeviceCompoundID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
            return DEVICE_COMPOUNDID;
        }
        init(context);
        return DEVICE_COMPOUNDID;
    }

    public static String getDeviceMacID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_MACID)) {
            return DEVICE_MACID;
        }
        init(context);
        return DEVICE_MACID;
    }

    public static String getDeviceSelfID(Context context) {
        if (!TextUtils.isEmpty(DEVICE_SELFID)) {
            return DEVICE_SELFID;
        }
        init(context);
        return DEVICE_SELFID;
    }

    /**
     * Saved values are loaded only when a final id was stored. Each source is then read only if it
     * is still empty, and setDeviceId runs last so it sees every source that was filled
     * synchronously.
     */
    private static void initDevice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TAB_NAME, Context.MODE_PRIVATE);
        if (preferences.contains(KEY_DEVICE_ID)) {
            DEVICE_ID = preferences.getString(KEY_DEVICE_ID, null);
            DEVICE_ANDROIDID = preferences.getString(KEY_DEVICE_ANDROIDID, null);
            DEVICE_ADID = preferences.getString(KEY_DEVICE_ADID, null);
            DEVICE_TELEPHONYID = preferences.getString(KEY_DEVICE_TELEPHONYID, null);
            DEVICE_COMPOUNDID = preferences.getString(KEY_DEVICE_COMPOUNDID, null);
            DEVICE_MACID = preferences.getString(KEY_DEVICE_MACID, null);
            DEVICE_SELFID = preferences.getString(KEY_DEVICE_SELFID, null);
        }
        // The advertising id is fetched on a background thread, so on the first run it may still
        // be empty when setDeviceId runs below, and a lower-priority source is chosen. On later
        // runs the saved device_id is reused regardless.
        if (TextUtils.isEmpty(DEVICE_ADID)) {
            setDeviceInfoAdvertisingId(context, preferences);
        }
        if (TextUtils.isEmpty(DEVICE_ANDROIDID)) {
            setDeviceInfoAndroid(context, preferences);
        }
        if (TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
            setDeviceInfoTelephony(context, preferences);
        }
        if (TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
            setDeviceInfoCompoundId(context, preferences);
        }
        if (TextUtils.isEmpty(DEVICE_MACID)) {
            setDeviceInfoMAC(context, preferences);
        }
        if (TextUtils.isEmpty(DEVICE_SELFID)) {
            setDeviceInfoSelf(context, preferences);
        }
        if (TextUtils.isEmpty(DEVICE_ID)) {
            setDeviceId(preferences);
        }
    }

    private static void setDeviceInfoAdvertisingId(final Context context, final SharedPreferences preferences) {
        // AdvertisingIdClient blocks while querying Play services and cannot be called on the main
        // thread, hence the separate thread; any failure is only printed.
        new Thread(() -> {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                if (adInfo != null && !TextUtils.isEmpty(adInfo.getId())) {
                    DEVICE_ADID = adInfo.getId();
                    preferences.edit().putString(KEY_DEVICE_ADID, DEVICE_ADID).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @SuppressLint("HardwareIds")
    @SuppressWarnings("all")
    private static void setDeviceInfoAndroid(Context context, SharedPreferences preferences) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                DEVICE_ANDROIDID = androidId;
                preferences.edit().putString(KEY_DEVICE_ANDROIDID, DEVICE_ANDROIDID).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HardwareIds")
    @SuppressWarnings("all")
    private static void setDeviceInfoTelephony(Context context, SharedPreferences preferences) {
        try {
            // TelephonyManager.getDeviceId needs READ_PHONE_STATE, and without it the telephony id
            // stays empty. Any exception thrown by the lookup is caught and printed, which also
            // leaves the id empty.
            if (checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String telephonyId = tm.getDeviceId();

                if (!TextUtils.isEmpty(telephonyId)) {
                    DEVICE_TELEPHONYID = telephonyId;
                    preferences.edit().putString(KEY_DEVICE_TELEPHONYID, DEVICE_TELEPHONYID).apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23 this calls Context.checkSelfPermission through reflection and treats any
     * reflection failure as not granted. Below API 23 it asks PackageManager whether the
     * permission is granted to this package.
     */
    @SuppressWarnings("all")
    private static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    private static void setDeviceInfoCompoundId(Context context, SharedPreferences preferences) {
        try {
            // Concatenates build properties into one string. The result is never empty because
            // SDK_INT always adds digits, so this source always succeeds.
            String compoundId = Build.BRAND +
                    Build.BOARD +
                    Build.DEVICE +
                    Build.DISPLAY +
                    Build.MANUFACTURER +
                    Build.HARDWARE +
                    Build.MODEL +
                    Build.ID +
                    Build.PRODUCT +
                    Build.ID +
                    Build.VERSION.INCREMENTAL +
                    Build.VERSION.RELEASE +
                    Build.VERSION.SDK_INT +
                    Build.SERIAL +
                    Build.FINGERPRINT;
            if (!TextUtils.isEmpty(compoundId)) {
                DEVICE_COMPOUNDID = compoundId;
                preferences.edit().putString(KEY_DEVICE_COMPOUNDID, DEVICE_COMPOUNDID).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HardwareIds")
    @SuppressWarnings("all")
    private static void setDeviceInfoMAC(Context context, SharedPreferences preferences) {
        // Reads the first line of the wlan0 address file, falling back to eth0. If neither file
        // opens or the read fails, the MAC id stays empty.
        String macSerial = null;
        FileReader fr = null;
        try {
            fr = new FileReader("/sys/class/net/wlan0/address");
        } catch (FileNotFoundException fileNotFoundException) {
            try {
                fr = new FileReader("/sys/class/net/eth0/address");
            } catch (FileNotFoundException e) {
                // no readable network interface address
            }
        }
        if (fr != null) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(fr, 1024);
                macSerial = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both readers are closed separately so that a failure closing one does not skip
                // the other.
                try {
                    fr.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                try {
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Unlike the other sources, the MAC id is kept only in memory and is not written to
        // preferences.
        if (!TextUtils.isEmpty(macSerial)) {
            DEVICE_MACID = macSerial;
        }
    }

    private static void setDeviceInfoSelf(Context context, SharedPreferences preferences) {
        // Always non-empty, because the two timestamps add digits even when the context is null,
        // so setDeviceId always finds at least this source. The value is saved so the same one is
        // reused.
        DEVICE_SELFID = (context == null ? "" : context.getPackageName()) + System.currentTimeMillis() + System.nanoTime();
        preferences.edit().putString(KEY_DEVICE_SELFID, DEVICE_SELFID).apply();
    }

    /**
     * Takes the first non-empty source in priority order (advertising, Android, telephony,
     * compound, MAC, self) and saves the result. For example, with no advertising id but an
     * Android id present, the Android id is hashed with tag 1.
     */
    private static void setDeviceId(SharedPreferences preferences) {
        if (TextUtils.isEmpty(DEVICE_ID)) {
            if (!TextUtils.isEmpty(DEVICE_ADID)) {
                DEVICE_ID = buildDeviceID(DEVICE_ADID, DEVICE_WAY_ADVERTISINGID);
            }
        }
        if (TextUtils.isEmpty(DEVICE_ID)) {
            if (!TextUtils.isEmpty(DEVICE_ANDROIDID)) {
                DEVICE_ID = buildDeviceID(DEVICE_ANDROIDID, DEVICE_WAY_ANDROID);
            }
        }
        if (TextUtils.isEmpty(DEVICE_ID)) {
            if (!TextUtils.isEmpty(DEVICE_TELEPHONYID)) {
                DEVICE_ID = buildDeviceID(DEVICE_TELEPHONYID, DEVICE_WAY_TELEPHONY);
            }
        }
        if (TextUtils.isEmpty(DEVICE_ID)) {
            if (!TextUtils.isEmpty(DEVICE_COMPOUNDID)) {
                DEVICE_ID = buildDeviceID(DEVICE_COMPOUNDID, DEVICE_WAY_COMPOUND);
            }
        }
        if (TextUtils.isEmpty(DEVICE_ID)) {
            if (!TextUtils.isEmpty(DEVICE_MACID)) {
                DEVICE_ID = buildDeviceID(DEVICE_MACID, DEVICE_WAY_MAC);
            }
        }
        if (TextUtils.isEmpty(DEVICE_ID)) {
            if (!TextUtils.isEmpty(DEVICE_SELFID)) {
                DEVICE_ID = buildDeviceID(DEVICE_SELFID, DEVICE_WAY_SELF);
            }
        }
        preferences.edit().putString(KEY_DEVICE_ID, DEVICE_ID).apply();
    }

    /**
     * Returns the prefix Z, then the MD5 of the source, then the tag's length followed by the tag.
     * For tag 1 the suffix is 11, while an empty tag gives the suffix 0 with no length.
     */
    private static String buildDeviceID(String sourceId, String way) {
        if (TextUtils.isEmpty(sourceId)) {
            return "";
        }
        String id = TextUtils.isEmpty(way) ? DEVICE_WAY_ADVERTISINGID : way.length() + way;
        return DEVICE_START + MD5Util.MD5(sourceId) + id;
    }


}
