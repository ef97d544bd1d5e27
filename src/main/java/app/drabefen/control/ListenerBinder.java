/*
 * Receives callbacks from the DrabeFen service and turns them into changes of a MediaSession's
 * flags and into focus calls. One class serves two listener interfaces. The constructor attaches
 * the descriptor the service checks, and onTransact decodes each call by code, reading arguments
 * in the order the sender wrote them.
 */
package app.drabefen.control;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;



/**
 * Binder stub for the connection listener (kind 0) and the context listener
 * (other kinds) that forwards their events to a {@link MediaSession}.
 */
public final class ListenerBinder extends Binder implements IInterface {

    /**
     * Pass 0 for the connection listener or 1 for the context listener; the constructor and
     * onTransact agree on these two values.
     */
    public final int kind;
    public final MediaSession owner;

    public ListenerBinder(MediaSession owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        switch (kind) {
            case 1:
                this.attachInterface(this, "com.drabefen.android.commonapi.IContextListener");
                break;
            default:
                this.attachInterface(this, "com.drabefen.android.commonapi.IConnectionListener");
                break;
        }
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        MediaSession QueueEntry2 = owner;

        switch (kind) {
            case 0:
                // Codes 1 through 0xffffff are user calls and must start with this interface
                // token; enforceInterface throws SecurityException on a mismatch.
                if (code >= 0x1 && code <= 0xffffff) {
                    data.enforceInterface("com.drabefen.android.commonapi.IConnectionListener");
                }
                // The descriptor query is answered with the descriptor and needs no token.
                if (code == 0x5f4e5446) {
                    reply.writeString("com.drabefen.android.commonapi.IConnectionListener");
                    return true;
                }
                // Code 1 carries the connected state as an int. If focusHeld is true and 0
                // arrives, focusHeld becomes false and focus is released. If focusHeld is false
                // and 1 arrives, the flag is only recorded and no focus is requested.
                if (code == 0x1) {
                    int pcConnected = data.readInt();
                    boolean z10 = pcConnected != 0;
                    QueueEntry2.connected = z10;
                    if (QueueEntry2.focusHeld != z10) {
                        QueueEntry2.focusHeld = z10;
                        if (!z10) {
                            QueueEntry2.releaseFocus();
                        }
                    }
                    return true;
                }
                // Code 2 carries an optional Bundle; a nonzero MEDIA_AUDIO_OUT means media output
                // is on. Switching it off while focus is held releases focus.
                if (code == 0x2) {
                    Bundle bundle = null;
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean z11 = 0 != 0;
                    if (bundle.getInt("MEDIA_AUDIO_OUT", 0) != 0) {
                        z11 = true;
                    }
                    if (z11 != QueueEntry2.mediaAudioOut) {
                        QueueEntry2.mediaAudioOut = z11;
                        if (QueueEntry2.focusHeld && !z11) {
                            QueueEntry2.releaseFocus();
                        }
                    }
                    return true;
                }
                if (code == 0x3) {
                    data.readInt();
                    return true;
                }
                return super.onTransact(code, data, reply, flags);

            default:
                if (code >= 0x1 && code <= 0xffffff) {
                    data.enforceInterface("com.drabefen.android.commonapi.IContextListener");
                }
                if (code == 0x5f4e5446) {
                    reply.writeString("com.drabefen.android.commonapi.IContextListener");
                    return true;
                }
                // The int and the Bundle of code 1 are read and then dropped.
                if (code == 0x1) {
                    data.readInt();
                    Bundle bundle = null;
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    return true;
                }
                // Code 2 saves focusRequested into contextActive, sets contextReady and releases
                // focus. Code 4 asks for focus again only when both are true. requestFocus then
                // clears contextReady, so one code 2 allows at most one restore.
                if (code == 0x2) {
                    data.readInt();
                    QueueEntry2.contextReady = true;
                    QueueEntry2.contextActive = QueueEntry2.focusRequested;
                    QueueEntry2.releaseFocus();
                    return true;
                }
                if (code == 0x3) {
                    return true;
                }
                if (code == 0x4) {
                    if (QueueEntry2.contextReady && QueueEntry2.contextActive) {
                        QueueEntry2.requestFocus();
                    }
                    return true;
                }
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
