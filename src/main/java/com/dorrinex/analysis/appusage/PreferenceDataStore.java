/*
 * Holds a single static SharedPreferences handle for app usage settings: the last active-send time
 * and the last recorded install version code.
 */
package com.dorrinex.analysis.appusage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceDataStore {
    private static final String FILE_NAME = "db_app_usage_config";
    private static final String KEY_LAST_ACTIVE_SEND_TIME = "last_send_active_time";
    private static final String KEY_LAST_INSTALL_CODE = "last_install_code";


    /**
     * Null until initialized runs. Every getter and setter dereferences it, so calling any of them
     * first throws NullPointerException.
     */
    private static SharedPreferences sSharedPreferences;

    /**
     * @param context Application Context
     */
    static void initialized(Context context) {
        sSharedPreferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
    }

    static SharedPreferences getPrefs() {
        return sSharedPreferences;
    }

    static long getLastSendActiveTime() {
        // Returns 1, not 0, when no time has been saved yet.
        return sSharedPreferences.getLong(KEY_LAST_ACTIVE_SEND_TIME, 1);
    }

    static void saveSendActiveTime(long time) {
        sSharedPreferences.edit().putLong(KEY_LAST_ACTIVE_SEND_TIME, time).apply();
    }

    static int getLastInstallVersionCode() {
        // -1 means no version has been saved yet, and AppVersion treats that as a first open.
        return sSharedPreferences.getInt(KEY_LAST_INSTALL_CODE, -1);
    }

    static void saveInstallVersionCode(int versionCode) {
        sSharedPreferences.edit().putInt(KEY_LAST_INSTALL_CODE, versionCode).apply();
    }


}
