package com.dorrinex.bi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Registers ConnectivityNetworkCallback at app start and reads the network type from NetUtil on
 * each change the callback reports.
 */
public class NetworkMonitor {
    private static final String TAG = "NetworkMonitor";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        // Callbacks arrive on the main thread.
        ConnectivityNetworkCallback.register(sContext, new Handler(Looper.getMainLooper()));
    }

    static void onNetworkChanged() {
        Log.d(TAG, String.format("Network Changed -> %s", NetUtil.getNetTypeName(sContext)));
    }
}
