/*
 * Sorts the device's active network into private codes and turns them into analytics labels or a
 * yes/no connectivity answer. getNetType reads the active NetworkInfo from ConnectivityManager. It
 * maps mobile subtypes to 2G, 3G or 4G, and WiFi and Ethernet to their own codes, and turns
 * unrecognized or failed lookups into unknown or none. getNetTypeName and hasNetWork each query
 * the system again through getNetType. isGpsOpen only reports whether the GPS provider is enabled.
 */
package com.dorrinex.bi;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil {

    private static final int NETWORK_NULL = -1;
    private static final int NETWORK_UNKNOWN = 10;
    private static final int NETWORK_2G = 3;
    private static final int NETWORK_3G = 4;
    private static final int NETWORK_4G = 5;
    private static final int NETWORK_5G = 6;
    private static final int NETWORK_WIFI = 2;
    private static final int NETWORK_ETHERNET = 1;

    /**
     * 获取网络类型
     */
    public static String getNetTypeName(Context context) {
        int netType = getNetType(context);
        switch (netType) {
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            case NETWORK_5G:
                return "5G";
            case NETWORK_WIFI:
            // Ethernet gets the same WIFI label, so the label can't tell the two apart.
            case NETWORK_ETHERNET:
                return "WIFI";
            case NETWORK_UNKNOWN:
                return "network-unknown";
            case NETWORK_NULL:
                return "network-null";
            // Any code not listed above falls here.
            default:
                return "network-error";
        }
    }

    public static boolean hasNetWork(Context context) {
        return hasNetWork(context, true);
    }

    /**
     * NETWORK_NULL means no usable network, and UNKNOWN means a network whose kind couldn't be
     * classified. The flag decides how unknown counts; the one-argument form counts it as
     * connected.
     */
    public static boolean hasNetWork(Context context, boolean unknown) {
        int netType = getNetType(context);
        if (netType == NETWORK_NULL) {
            return false;
        }
        if (netType == NETWORK_UNKNOWN) {
            return unknown;
        }
        return true;
    }

    private static int getNetType(Context context) {
        int netType;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                // A missing connectivity service is treated as unknown rather than offline, so
                // hasNetWork(context) still returns true.
                return NETWORK_UNKNOWN;
            }
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                //noinspection deprecation
                switch (activeNetworkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        //noinspection deprecation
                        switch (activeNetworkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS://移动2G:
                            case TelephonyManager.NETWORK_TYPE_EDGE://移动2G:
                            case TelephonyManager.NETWORK_TYPE_CDMA://电信2G
                            case TelephonyManager.NETWORK_TYPE_1xRTT://电信2G
                                netType = NETWORK_2G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                netType = NETWORK_3G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netType = NETWORK_4G;
                                break;
                            default:
                                netType = NETWORK_UNKNOWN;
                                break;
                        }
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        netType = NETWORK_ETHERNET;
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        netType = NETWORK_WIFI;
                        break;
                    default:
                        netType = NETWORK_UNKNOWN;
                        break;
                }
                // An unclassified network stays unknown only if it is connected or connecting;
                // otherwise it counts as no network. Classified types are returned without
                // checking the connection state.
                if (netType == NETWORK_UNKNOWN && activeNetworkInfo.isConnectedOrConnecting()) {
                    netType = NETWORK_UNKNOWN;
                } else if (netType == NETWORK_UNKNOWN || netType == NETWORK_NULL) {
                    netType = NETWORK_NULL;
                }
                return netType;
            } else {
                // No active network at all counts as offline.
                netType = NETWORK_NULL;
            }
        } catch (Exception e) {
            // Any exception from the lookup gives unknown, which hasNetWork(context) counts as
            // connected.
            netType = NETWORK_UNKNOWN;
        }
        return netType;
    }

    /**
     * 检查GPS开关
     */
    public static boolean isGpsOpen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a location service the GPS is reported as off.
        if (locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }
}
