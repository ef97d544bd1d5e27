/*
 * Binder interface through which the app obtains its per-app managers. Each getter takes the app's
 * package name and a listener binder for callbacks: a ListenerBinder for the context and
 * connection managers, a StatusListenerBinder for the status and notification managers. Every call
 * throws RemoteException when the remote side is gone.
 */
package drabefen.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

import app.drabefen.control.ListenerBinder;
import app.drabefen.control.StatusListenerBinder;

/**
 * The DrabeFen platform's common API service (com.drabefen.android.commonapi.ICommonAPIService),
 * bound through the "com.drabefen.android.service.BIND" action. It hands out the managers of one
 * app, named by its package.
 */
public interface CommonApiService extends IInterface {
    /** Announces the app by its package name. */
    void send(String packageName) throws RemoteException;

    ContextManager getContextManager(String packageName, ListenerBinder listener) throws RemoteException;

    ConnectionManager getConnectionManager(String packageName, ListenerBinder listener) throws RemoteException;

    DeviceStatusManager getDeviceStatusManager(String packageName, StatusListenerBinder listener) throws RemoteException;

    NotificationManager2 getNotificationManager(String packageName, StatusListenerBinder listener) throws RemoteException;
}
