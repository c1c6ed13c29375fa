/*
 * Reads the installed app's version code and, on startup, compares it with the code saved by
 * PreferenceDataStore to report first-open and upgrade analytics to Firebase.
 * PreferenceDataStore.initialized must run before initialized here, because the stored code is
 * read and written through its shared preferences.
 */
package com.dorrinex.analysis.appusage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.dorrinex.bi.NetUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppVersion {
    private static final String TAG = "AppVersion";

    /**
     * Returns -1 when UnityAppContext has no context yet or the package lookup fails, so callers
     * can tell a missing value from a real version code.
     */
    public static int getAppVersionCode(){
        Context context = UnityAppContext.getAppContext();
        if (context == null){
            return -1;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 发布新版本，记录应用升级版本
     */
    static void initialized(Context context) {
        int versionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "get app version code failed!");
            return;
        }

        if (versionCode < 0) {
            throw new IllegalArgumentException("The version number cannot be less than 0");
        }

        // Stays -1 until a code has been saved, which marks a first run. For example, the first
        // launch of code 5 sets first_open_version to 5, logs version_update and saves 5, while a
        // later launch of code 5 does nothing.
        int oldVersionCode = PreferenceDataStore.getLastInstallVersionCode();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (oldVersionCode < 0){
            firebaseAnalytics.setUserProperty("first_open_version", String.valueOf(versionCode));
        }

        if(oldVersionCode != versionCode) {
            Bundle bundle = new Bundle();
            bundle.putInt("version", versionCode);
            bundle.putString("lib_net_status", NetUtil.getNetTypeName(context));
            bundle.putLong("lib_event_timestamp", System.currentTimeMillis());
            firebaseAnalytics.logEvent("version_update", bundle);

            PreferenceDataStore.saveInstallVersionCode(versionCode);
        }
    }


}
