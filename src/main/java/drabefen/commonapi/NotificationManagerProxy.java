/*
 * Writes the arguments into a Parcel in the exact order the remote side reads them, then sends
 * them synchronously over the remote binder. Any exception the remote side reports is rethrown
 * here.
 */
package drabefen.commonapi;

import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Proxy for INotificationManager. The remote field must be set before any call. Transaction 1
 * switches notifications on and 2 asks whether they are supported (both sent directly by
 * MediaSession and DrabeFenServiceConnection); 3 sends one notification.
 */
public final class NotificationManagerProxy implements NotificationManager2 {
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * Transaction code 3: title, message, the icon Uri (a leading int 1, or 0 for none) and the
     * actions as a typed list of bundles.
     */
    @Override
    public final void sendNotification(String title, String message, Uri icon, List<Bundle> actions)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The token must match the descriptor the remote stub checks, or the call is rejected.
            _data.writeInterfaceToken("com.drabefen.android.commonapi.INotificationManager");
            _data.writeString(title);
            _data.writeString(message);
            if (icon != null) {
                _data.writeInt(1);
                icon.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            _data.writeTypedList(actions);
            // Flag 0 makes the call wait for the reply; readException then throws any exception
            // reported by the remote side.
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
        } finally {
            // Both parcels go back to the pool even when the call throws.
            _reply.recycle();
            _data.recycle();
        }
    }
}
