/*
 * Forwards service connect and disconnect events to a DrabeFenServiceConnection, installing the
 * callback on it before the connect event. Both fields are public and read at each event, so
 * events are dropped while connection is null.
 */
package binding;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.callbacks.Callback;
import app.drabefen.DrabeFenServiceConnection;

/**
 * The connection handed to bindService for the DrabeFen common API service. It passes the service
 * on to {@link #connection}, and gives that connection the callback that lets it clear the
 * published service when the platform goes away.
 */
public final class ServiceBinding implements ServiceConnection {
    public DrabeFenServiceConnection connection;
    public Callback callback;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DrabeFenServiceConnection target = this.connection;
        if (target != null) {
            // Assigned before forwarding, so the target's onServiceConnected already sees the
            // callback.
            target.apiHolder = this.callback;
            target.onServiceConnected(name, service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DrabeFenServiceConnection target = this.connection;
        if (target != null) {
            target.onServiceDisconnected(name);
        }
    }
}
