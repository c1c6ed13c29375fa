package com.unity3d.ads.plugins;

import com.dorrinex.analysis.appusage.DeviceId;

/**
 * This device's ids, as the app's DeviceId keeps them.
 */
public class AndroidDeviceMirror {

    /**
     * The advertising id; null until Google Play services has given one.
     */
    public String GetAdID() {
        return DeviceId.getDeviceAdID(PluginManager.getAppContext());
    }

    public String GetDeviceID() {
        return DeviceId.getDeviceId(PluginManager.getAppContext());
    }
}
