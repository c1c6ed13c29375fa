package com.unity3d.ads.plugins;

import android.os.Looper;

/**
 * Thread hops used by the plug-in: the main looper for SDK and callback work, a plain thread for
 * blocking work.
 */
public final class Handler {

    private Handler() {
    }

    /**
     * Always posts, so the callback runs after the current call returns.
     */
    public static void AsyncCall(Runnable runnable) {
        postMain(runnable);
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            postMain(runnable);
        }
    }

    public static void postMain(Runnable runnable) {
        new android.os.Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postWork(Runnable runnable) {
        new Thread(runnable, "ads-plugin-work").start();
    }
}
