/*
 * Process-wide static setup that runs once. init registers a process lifecycle observer that
 * records each foreground resume as an extra parameter. It also registers activity callbacks that
 * track the latest activity weakly, then initializes device and Firebase IDs, first-open time and
 * the core version record. getAppContext and getActivity read this shared static state, preferring
 * Unity's current activity over the tracked one.
 */
package com.unity3d.ads.plugins.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorrinex.analysis.appusage.DeviceId;
import com.unity3d.ads.plugins.PluginManager;
import com.unity3d.ads.plugins.VersionsCollector;
import com.unity3d.ads.plugins.utils.APrefs;
import com.unity3d.ads.plugins.utils.FirebaseIdUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class AutoInitializer {
    private static Application sApplication;
    private static Context sApplicationContext;
    private static WeakReference<Activity> sActivityWeakReference;
    /**
     * Read and set inside the synchronized init, so a second call returns without registering
     * observers again.
     */
    private static boolean isInit;

    private AutoInitializer() {
        throw new UnsupportedOperationException();
    }

    public static synchronized void init(Context context) {
        if (isInit) {
            return;
        }
        // Set before the work, so if a later step throws, init is not retried.
        isInit = true;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                // Fires each time the whole app returns to the foreground and stores the current
                // epoch milliseconds as configuration/app_resumed_time.
                PluginManager.SetExtraParameter("configuration", "app_resumed_time", String.valueOf(System.currentTimeMillis()));
            }
        });
        sApplicationContext = context.getApplicationContext();
        // The cast requires the application context to be an Application instance.
        sApplication = (Application) sApplicationContext;
        sApplication.registerActivityLifecycleCallbacks(new SimpleActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                // Created, started and resumed all replace the reference, so it points at the
                // activity most recently in any of those stages; the weak reference lets a
                // finished activity be collected.
                sActivityWeakReference = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                sActivityWeakReference = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                sActivityWeakReference = new WeakReference<>(activity);
            }
        });
        DeviceId.init(sApplicationContext);
        FirebaseIdUtils.initialized(sApplicationContext);
        APrefs.saveFirstOpenTime();
        VersionsCollector.saveVersionFromSdk("Core", null, VersionsCollector.getPluginModuleVersion(context, "LIB_AD_CORE_VERSION"));
    }

    public static Context getAppContext() {
        // If init has not run, falls back to the current activity's application context and caches
        // it; stays null when no activity is known.
        if (sApplicationContext == null) {
            final Activity activity = getActivity();
            if (activity != null) {
                sApplicationContext = activity.getApplicationContext();
            }
        }
        return sApplicationContext;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Activity getActivity() {
        Activity activity = null;
        // Any Throwable from reading Unity's current activity is swallowed, and the tracked
        // activity is used instead.
        try {
            activity = UnityPlayer.currentActivity;
        } catch (Throwable t) {
        }
        if (activity != null) {
            return activity;
        } else if (sActivityWeakReference != null) {
            // Can still return null once the tracked activity has been collected.
            return sActivityWeakReference.get();
        }
        return null;
    }
}
