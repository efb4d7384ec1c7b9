/*
 * Classifies the active connection as none, mobile or Wi-Fi through ConnectivityManager and fans
 * connectivity broadcasts out to registered listeners. The first registerListener call creates one
 * BroadcastReceiver on the application context; after that, each non-sticky connectivity broadcast
 * recomputes the state and passes it to every listener. The listener list is copy-on-write, so the
 * loop in onReceive walks a snapshot while registrations go on.
 */
package com.beltadex.magicen.adr.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beltadex.magicen.adr.MagicEnglishApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态，以及网络变化的监听
 */
public final class NetworkUtils {

    public enum NetworkState {
        NONE, WIFI, MOBILE
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(NetworkState networkState);
    }

    private static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver receiver;

    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) MagicEnglishApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static NetworkState getNetworkState() {
        NetworkInfo info = getActiveNetwork();
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        // Any connected type other than mobile, such as Ethernet, is reported as WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkState.MOBILE : NetworkState.WIFI;
    }

    public static boolean isNetworkAvailable() {
        return getNetworkState() != NetworkState.NONE;
    }

    public static boolean isMobileNetwork() {
        return getNetworkState() == NetworkState.MOBILE;
    }

    /**
     * 每次网络变化都通知监听者；同一个监听者只登记一次
     */
    public static synchronized void registerListener(NetworkChangeListener listener) {
        // The contains check and add run inside this synchronized method, so two threads cannot
        // both add the same listener.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Registering for this action at once delivers the last sticky broadcast;
                    // skipping it keeps listeners from hearing of a change that did not happen.
                    if (isInitialStickyBroadcast()) {
                        return;
                    }
                    NetworkState state = getNetworkState();
                    for (NetworkChangeListener l : listeners) {
                        l.onNetworkChanged(state);
                    }
                }
            };
            // The receiver is registered on the application context and only once, because
            // receiver stays non-null afterwards.
            MagicEnglishApplication.getContext().registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
