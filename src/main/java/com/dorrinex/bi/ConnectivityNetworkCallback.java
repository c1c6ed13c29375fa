/*
 * Keeps one process-wide connectivity callback that passes every network event to
 * NetworkMonitor.onNetworkChanged without reading the event's details. register creates and
 * registers the callback only while none exists. unregister removes it and clears the slot, so a
 * later register starts over. Both methods are synchronized on the class, so they don't race over
 * the slot.
 */
package com.dorrinex.bi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;

class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {
    private static ConnectivityNetworkCallback _impl;

    public static synchronized void register(Context context, Handler h) {
        if (_impl == null) {
            _impl = new ConnectivityNetworkCallback();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // From API 26 the callbacks run on the given Handler. On API 24 and 25 the default
            // network is tracked without a Handler. Below that a plain NetworkRequest is
            // registered, so events may come from networks other than the default one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                cm.registerDefaultNetworkCallback(_impl, h);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(_impl);
            } else {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                cm.registerNetworkCallback(builder.build(), _impl);
            }
        }
    }

    public static synchronized void unregister(Context context) {
        if (_impl != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.unregisterNetworkCallback(_impl);
            _impl = null;
        }
    }

    @Override
    public void onAvailable(Network network) {
        NetworkMonitor.onNetworkChanged();
    }

    @Override
    public void onLost(Network network) {
        NetworkMonitor.onNetworkChanged();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        NetworkMonitor.onNetworkChanged();
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        NetworkMonitor.onNetworkChanged();
    }
}
