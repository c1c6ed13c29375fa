package com.unity3d.ads.plugins.dispatch;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs work on the game's main thread: one thread of its own, apart from the UI thread, as Unity's is.
 */
public final class UnityMainHandler {
    private static Handler sHandler;

    public static synchronized void runOnUnityMainThread(Runnable runnable) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("UnityMain");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.post(runnable);
    }
}
