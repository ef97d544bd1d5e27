/*
 * Serves two listener interfaces to the DrabeFen service: kind 0 is the notification listener and
 * any other kind is the device status listener. The constructor attaches no descriptor, so callers
 * call attachInterface after construction, as MediaSession and DrabeFenServiceConnection do.
 * Arguments are read off each parcel but change no state.
 */
package app.drabefen.control;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub for the notification listener (kind 0) and the device status
 * listener (other kinds); incoming calls are read and otherwise ignored.
 */
public final class StatusListenerBinder extends Binder implements IInterface {

    public final int kind;

    public StatusListenerBinder(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (kind) {
            case 0:
                // Codes 1 to 0xffffff are user calls and must begin with the notification listener
                // token.
                if (code >= 0x1 && code <= 0xffffff) {
                    data.enforceInterface("com.drabefen.android.commonapi.INotificationListener");
                }
                if (code == 0x5f4e5446) {
                    reply.writeString("com.drabefen.android.commonapi.INotificationListener");
                    return true;
                }
                if (code == 0x1) {
                    data.readInt();
                    return true;
                }
                // Code 2 carries an optional Bundle of notification limits; each value is read and
                // discarded.
                if (code == 0x2) {
                    Bundle bundle = null;
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    bundle.getInt("MAX_ACTION_NAME_LENGTH");
                    bundle.getInt("MAX_ACTIONS");
                    bundle.getInt("MAX_BODY_LENGTH");
                    bundle.getInt("MAX_TITLE_LENGTH");
                    bundle.getBoolean("NOTIFICATION_SUPPORTED");
                    return true;
                }
                // Code 3 carries two ints, and both are skipped.
                if (code == 0x3) {
                    data.readInt();
                    data.readInt();
                    return true;
                }
                return super.onTransact(code, data, reply, flags);

            default:
                if (code >= 0x1 && code <= 0xffffff) {
                    data.enforceInterface("com.drabefen.android.commonapi.IDeviceStatusListener");
                }
                if (code == 0x5f4e5446) {
                    reply.writeString("com.drabefen.android.commonapi.IDeviceStatusListener");
                    return true;
                }
                // Codes 1 to 3 each carry one int, which is read and dropped; other codes go to
                // Binder's default handling.
                if (code == 0x1 || code == 0x2 || code == 0x3) {
                    data.readInt();
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
        }
    }
}
