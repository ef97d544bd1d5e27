/*
 * Each network that the connectivity service reports as available is handed to
 * AppUtils.bindWifiNetwork, together with the stored context and request id.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final Context context;
    /**
     * Passed through unchanged with every available network.
     */
    public final int requestId;

    public WifiNetworkCallback(Context context, int i) {
        this.context = context;
        this.requestId = i;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        AppUtils.bindWifiNetwork(this.context, this.requestId, network);
    }
}
