package de.solnotia.intercomlib.library.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkManager$ConnectivityChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String tag = NetworkManager.TAG;
        // Creates the singleton on the first broadcast if needed.
        NetworkManager.getInstance().onConnectivityChanged();
    }
}
