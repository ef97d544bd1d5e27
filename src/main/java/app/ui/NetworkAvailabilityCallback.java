/*
 * Reacts when a requested network becomes available or not for a device connection thread. On
 * availability it binds Wi-Fi to that network, posts an ActionRunnable with code 4 to the login
 * fragment's handler, and has the owner connect to the primary host, passing the secondary host
 * along.
 */
package app.ui;

import android.net.ConnectivityManager;
import android.net.Network;

import app.util.AppUtils;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
    public final DeviceConnectThread owner;
    public final String primaryHost;
    public final String secondaryHost;
    public final boolean bindAllNetworks;

    public NetworkAvailabilityCallback(DeviceConnectThread owner, String primaryHost, String secondaryHost, boolean shouldForceLanIp) {
        this.owner = owner;
        this.primaryHost = primaryHost;
        this.secondaryHost = secondaryHost;
        this.bindAllNetworks = shouldForceLanIp;
    }

    @Override
    public final void onAvailable(Network network) {
        AppUtils.bindWifiNetwork(((AdminLoginFragment) owner.owner).context, -1, network);
        ((AdminLoginFragment) owner.owner).handler.post(new ActionRunnable(this, 4));
        owner.connectWifi(this.primaryHost, -1, true, true, this, this.secondaryHost, this.bindAllNetworks);
    }

    @Override
    public final void onUnavailable() {
        // The failure handler gets code 1, the secondary host, this callback and the label
        // "intercom".
        this.owner.onConnectFailed(new Exception(), 1, false, this, this.secondaryHost, "intercom");
    }
}
