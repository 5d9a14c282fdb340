/*
 * Keeps one static receiver and a static list of NetworkListener objects. registerReceiver
 * subscribes that single instance to connectivity broadcasts. On each broadcast, onReceive reads
 * the state once and calls onNetworkChanged with the network type on every listener, or
 * onNetworkLost on every listener when offline. Because the list is static, listeners stay
 * referenced until they are removed.
 */
package com.lorriren.xaid.common.mvp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lorriren.xaid.common.utils.xaid.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import app.ui.mvp.NetworkListener;

/**
 * Listens for connectivity changes once the SDK is started and tells the screens that are shown
 * (added in onResume, removed in onStop).
 */
public class NetStateChangeReceiver extends BroadcastReceiver {

    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    private static final List<NetworkListener> listeners = new ArrayList<>();

    public static void registerReceiver(Context context) {
        context.registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Pair with registerReceiver on the same context; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    public static void unregisterReceiver(Context context) {
        context.unregisterReceiver(INSTANCE);
    }

    public static void addListener(NetworkListener listener) {
        // Nulls and duplicates are ignored, so a screen can add itself on every onResume.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(NetworkListener listener) {
        // Removing a listener that is not in the list does nothing.
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // Read once per broadcast, so every listener sees the same state.
        boolean connected = NetworkUtils.isConnected();
        // Iterates over a copy so a listener that adds or removes itself in its callback cannot
        // cause a ConcurrentModificationException.
        for (NetworkListener listener : new ArrayList<>(listeners)) {
            if (connected) {
                listener.onNetworkChanged(NetworkUtils.getNetworkType());
            } else {
                listener.onNetworkLost();
            }
        }
    }
}
