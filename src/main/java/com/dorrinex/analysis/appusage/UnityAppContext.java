/*
 * Application class that sets up analytics when the process starts. onCreate hands off to the
 * safedk_UnityAppContext_onCreate_0d27740d5010a58c394e4a40390b6d9d method. That method calls the
 * framework onCreate, then initializes, in order: preferences; Firebase with the device ID and the
 * first-open event; the app version; the daily alive reporter and its clock-change receiver; and
 * the network monitor. The static instance it stores is the context Reporter's timer handler uses.
 */
package com.dorrinex.analysis.appusage;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.dorrinex.bi.NetUtil;
import com.dorrinex.bi.NetworkMonitor;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class UnityAppContext extends Application {

    private static UnityAppContext sContext;

    public static void safedk_UnityAppContext_onCreate_0d27740d5010a58c394e4a40390b6d9d(UnityAppContext app) {
        app.super$onCreate();
        // Stored before Reporter starts, so Reporter's delayed messages find a non-null context.
        sContext = app;
        // Must come first, because AnalyticsDefault and Reporter.init both read stored values.
        PreferenceDataStore.initialized(app);
        app.AnalyticsDefault();
        // Runs after AnalyticsDefault, so the first-open check reads the version code as it stood
        // before this step.
        AppVersion.initialized(app);
        // 触发上报
        Reporter.init(app);
        // 监听时间变化
        Reporter.startObserveTimeChanged(app);
        NetworkMonitor.init(app);
    }

    @Override
    public void onTerminate() {
        // 停止监听时间变化
        Reporter.stopObserveTimeChanged(this);
        super.onTerminate();
    }


    public static UnityAppContext getAppContext() {
        return sContext;
    }

    private void AnalyticsDefault() {
        // Firebase is initialized explicitly before getInstance is asked for the analytics object.
        FirebaseApp.initializeApp(this);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        String userId = DeviceId.getDeviceId();
        if (!TextUtils.isEmpty(userId)) {
            firebaseAnalytics.setUserId(userId);
            // Only Error is caught here; an Exception from Crashlytics would still propagate out
            // of onCreate.
            try {
                FirebaseCrashlytics.getInstance().setUserId(userId);
            } catch (Error ignore) {
            }
        }
        // 首次启动
        int versionCode = PreferenceDataStore.getLastInstallVersionCode();
        // A negative stored version code is taken as a first launch. It logs lib_app_first_open
        // with the same network and timestamp fields as the alive event.
        if (versionCode < 0) {
            Bundle bundle = new Bundle();
            bundle.putString("lib_net_status", NetUtil.getNetTypeName(this));
            bundle.putLong("lib_event_timestamp", System.currentTimeMillis());
            firebaseAnalytics.logEvent("lib_app_first_open", bundle);
        }
    }

    /**
     * 安装MultiDex支持
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, since MultiDex.install needs the attached base
        // context.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/dorrinex/analysis/appusage/UnityAppContext;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_UnityAppContext_onCreate_0d27740d5010a58c394e4a40390b6d9d(this);
    }

    /**
     * Lets the static onCreate helper reach Application.onCreate, which it cannot call through
     * super itself.
     */
    private void super$onCreate() {
        super.onCreate();
    }
}
