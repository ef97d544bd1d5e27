/*
 * Keeps a WiFi lock held while the active network is WiFi. A broadcast receiver declared in the
 * manifest forwards each connectivity change to the lazily created singleton. The singleton
 * releases the lock taken for the previous WiFi connection, acquires it again if WiFi is still or
 * newly active, and records the current network type for the next change.
 */
package de.solnotia.intercomlib.library.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import de.solnotia.intercomlib.app.IntercomApp;

/**
 * Manages network
 */
public final class NetworkManager {

    static final String TAG = "NetworkManager";
    private static NetworkManager instance;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    /**
     * Type of the active network at the last check, or -1 when none was active; it decides whether
     * the next change must release the lock.
     */
    private int lastNetworkType;

    private NetworkManager() {
        this.connectivityManager = (ConnectivityManager) IntercomApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) IntercomApp.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getSimpleName());
        // The lock is reference counted, so each acquire needs one release. onConnectivityChanged
        // pairs them, so within this class the count stays at most one.
        wifiLock.setReferenceCounted(true);
        refreshLastNetworkType();
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    private void refreshLastNetworkType() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        lastNetworkType = networkInfo == null ? -1 : networkInfo.getType();
        String.format("refreshLastNetworkType: set to %s", lastNetworkType);
    }

    /**
     * Invoked by the connectivity change receiver.
     */
    protected final void onConnectivityChanged() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String.format("onConnectivityChanged: last network: %s", lastNetworkType);
        String.format("onConnectivityChanged: current network: %s", networkInfo == null ? null : networkInfo.getType());
        // Example: WiFi to WiFi releases and re-acquires, leaving the count at one; WiFi to mobile
        // only releases; mobile to WiFi only acquires.
        if (lastNetworkType == ConnectivityManager.TYPE_WIFI && wifiLock.isHeld()) {
            wifiLock.release();
        }
        // hold the WiFi lock while connected to WiFi
        NetworkInfo connectionInfo = connectivityManager.getActiveNetworkInfo();
        boolean dWiFiUp = connectionInfo != null && connectionInfo.getType() == ConnectivityManager.TYPE_WIFI;
        String.format("isConnectedToWiFi: %s", dWiFiUp);
        if (dWiFiUp) {
            wifiLock.acquire();
        }
        refreshLastNetworkType();
    }

    /**
     * Declared in the manifest for android.net.conn.CONNECTIVITY_CHANGE.
     */
    public static class ConnectivityChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tag = NetworkManager.TAG;
            NetworkManager.getInstance().onConnectivityChanged();
        }
    }
}
