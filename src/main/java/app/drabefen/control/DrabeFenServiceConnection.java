/*
 * Receives the bound Common API service and finishes setting up the session that the latest
 * MediaSession constructor left in pendingRequest. The binder becomes an in-process interface or a
 * proxy and is stored in the shared static commonApi. Four independent try blocks then fetch the
 * session's notification, context, connection and device status managers for the package in
 * pendingRequest.first, so a failure in one step is printed and the later steps still run.
 * Disconnection only clears commonApi, so the next MediaSession constructed binds again.
 */
package app.drabefen.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import drabefen.commonapi.CommonApiProxy;
import drabefen.commonapi.CommonApiService;
import drabefen.commonapi.ConnectionManager;
import drabefen.commonapi.ConnectionManagerProxy;
import drabefen.commonapi.NotificationManager2;
import drabefen.commonapi.NotificationManagerProxy;
import app.installation.Action;

/**
 * Binds to the DrabeFen Common API service and, once bound, wires the session stored in
 * pendingRequest to its notification, context, connection and device status managers.
 */
public final class DrabeFenServiceConnection implements ServiceConnection {

    /**
     * One connection object, created lazily by MediaSession and reused for every bind.
     */
    public static volatile DrabeFenServiceConnection instance = null;
    public static volatile CommonApiService commonApi = null;

    /**
     * Read here with first as the package name and second as the MediaSession. Each new session
     * overwrites it, so only the latest one is wired up when the service connects.
     */
    public static Action pendingRequest = null;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        CommonApiService commonApiService;
        if (service == null) {
            commonApiService = null;
        } else {
            // queryLocalInterface returns an object only when the service lives in this process;
            // otherwise calls go through a proxy over the raw binder.
            IInterface local = service.queryLocalInterface("com.drabefen.android.commonapi.ICommonAPIService");
            if (local instanceof CommonApiService) {
                commonApiService = (CommonApiService) local;
            } else {
                CommonApiProxy proxy = new CommonApiProxy();
                proxy.remote = service;
                commonApiService = proxy;
            }
        }
        commonApi = commonApiService;
        Action runnable = pendingRequest;

        // No session is waiting, so only the service handle is kept.
        if (runnable == null) {
            return;
        }

        MediaSession QueueEntry = (MediaSession) runnable.second;
        // Starts false and becomes true only if the connection manager below reports itself
        // active.
        QueueEntry.connected = false;

        try {
            commonApi = commonApi;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            MediaSession QueueEntry2 = (MediaSession) runnable.second;
            NotificationManager2 notifyMgr = ((CommonApiProxy) commonApi).getNotificationManager(
                    (String) runnable.first, ((MediaSession) runnable.second).notificationBinder);
            QueueEntry2.notifier = notifyMgr;

            // Transaction 1 on the notification manager carries a single int argument of 1. Both
            // parcels are recycled even if the call throws.
            if (notifyMgr != null) {
                final NotificationManagerProxy notifier = (NotificationManagerProxy) notifyMgr;
                final Parcel data = android.os.Parcel.obtain();
                final Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.drabefen.android.commonapi.INotificationManager");
                    data.writeInt(1);
                    notifier.remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The context manager calls back into a ListenerBinder of kind 1, whose codes 2 and 4
        // release and restore the session's focus.
        try {
            ((MediaSession) runnable.second).focusControl = ((CommonApiProxy) commonApi).getContextManager(
                    (String) runnable.first, new ListenerBinder(((MediaSession) runnable.second), 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            MediaSession QueueEntry5 = (MediaSession) runnable.second;
            ConnectionManager raw = ((CommonApiProxy) commonApi).getConnectionManager(
                    (String) runnable.first, new ListenerBinder(((MediaSession) runnable.second), 0));
            // connected follows isActive when a manager came back, is false for null, and is
            // forced false by any exception.
            QueueEntry5.mediaState = raw;
            ((MediaSession) runnable.second).connected = raw != null ? ((ConnectionManagerProxy) raw).isActive() : false;
        } catch (Exception ex) {
            ((MediaSession) runnable.second).connected = false;
            ex.printStackTrace();
        }

        try {
            // Kind 1 handles device status calls, and the descriptor is attached here because the
            // StatusListenerBinder constructor attaches none.
            StatusListenerBinder statusListener = new StatusListenerBinder(1);
            statusListener.attachInterface(statusListener,
                    "com.drabefen.android.commonapi.IDeviceStatusListener");
            ((MediaSession) runnable.second).playbackControl = ((CommonApiProxy) commonApi).getDeviceStatusManager(
                    (String) runnable.first, statusListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        commonApi = null;
    }

}
