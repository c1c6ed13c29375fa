/*
 * Each of the seven lifecycle methods is a no-op. An instance passed to
 * Application.registerActivityLifecycleCallbacks therefore hears every activity but acts only
 * where a subclass overrides.
 */
package com.unity3d.ads.plugins.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Empty lifecycle callbacks, so users override only the events they need.
 */
public abstract class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * savedInstanceState is null on a first launch and set when the activity is recreated from
     * saved state.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    /**
     * Runs when the activity's state may be saved; outState is what onActivityCreated later
     * receives on recreation.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
