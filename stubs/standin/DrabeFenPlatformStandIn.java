// Stand-in for the DrabeFen platform's common API service, which this machine lacks (see the class comment).
package standin;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the DrabeFen platform's common API service (bound with the action
 * "com.drabefen.android.service.BIND"), which this machine lacks: a plain service whose binder reads
 * and answers the transactions that the app's drabefen.commonapi proxies send (ICommonAPIService and
 * the connection, context, device-status and notification managers it hands out), as the platform
 * does across processes: no binder here has a local interface, so the app talks to it through its
 * proxies. It keeps the state those calls change (the announced package, the listeners, the context
 * subscriptions that carry the audio focus, the device status flags, the notifications shown) for
 * tests to read. Its session is active until {@link #endSession} ends it, which tells the
 * connection listeners as the platform does.
 */
public final class DrabeFenPlatformStandIn extends Service {

    public static final String ACTION = "com.drabefen.android.service.BIND";
    private static final String API = "com.drabefen.android.commonapi.ICommonAPIService";
    private static final String CONNECTION = "com.drabefen.android.commonapi.IConnectionManager";
    private static final String CONTEXT = "com.drabefen.android.commonapi.IContextManager";
    private static final String DEVICE_STATUS = "com.drabefen.android.commonapi.IDeviceStatusManager";
    private static final String NOTIFICATION = "com.drabefen.android.commonapi.INotificationManager";
    private static final String CONNECTION_LISTENER = "com.drabefen.android.commonapi.IConnectionListener";

    /** The service the last bind created. */
    public static volatile DrabeFenPlatformStandIn current;

    /** The packages that announced themselves (send) or asked for managers. */
    public final List<String> packages = new CopyOnWriteArrayList<>();
    /** The listeners the managers were asked with (getConnectionManager, getContextManager, ...). */
    public final List<IBinder> connectionListeners = new CopyOnWriteArrayList<>();
    public final List<IBinder> contextListeners = new CopyOnWriteArrayList<>();
    public final List<IBinder> statusListeners = new CopyOnWriteArrayList<>();
    /** The context clusters the app is subscribed to (the audio cluster while it holds the focus). */
    public volatile int[] subscriptions = new int[0];
    /** The device status flags (setStatusFlags); the device is ready while both are set. */
    public volatile boolean[] statusFlags = {false, false};
    public volatile boolean notificationsEnabled;
    /** The notifications shown: title, message and the actions' names. */
    public final List<String[]> notifications = new CopyOnWriteArrayList<>();
    public volatile boolean active = true;

    private final Binder api = new Manager(API);

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return api;
    }

    /** The platform's session ends: the connection manager reports inactive and tells its listeners. */
    public void endSession() throws RemoteException {
        active = false;
        for (IBinder listener : connectionListeners) {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(CONNECTION_LISTENER);
                data.writeInt(0);
                // In-process, Binder.transact runs the listener's onTransact on this thread before
                // returning, whether or not FLAG_ONEWAY is set. So endSession returns only after
                // local listeners have run, whereas across processes a oneway call returns at
                // once.
                listener.transact(1, data, null, IBinder.FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }

    /** One interface of the platform: the common API or one of the managers it hands out. */
    private final class Manager extends Binder {
        private final String descriptor;

        Manager(String descriptor) {
            this.descriptor = descriptor;
        }

        /**
         * Because the binder lives in the app's own process, this runs on the calling thread
         * rather than on a binder thread of another process, as it would with the platform.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            data.enforceInterface(descriptor);
            switch (descriptor + "/" + code) {
                case API + "/2":
                    packages.add(data.readString());
                    reply.writeNoException();
                    return true;
                case API + "/5":
                    return manager(data, reply, connectionListeners, CONNECTION);
                case API + "/6":
                    return manager(data, reply, contextListeners, CONTEXT);
                case API + "/9":
                    return manager(data, reply, statusListeners, DEVICE_STATUS);
                case API + "/12":
                    return manager(data, reply, statusListeners, NOTIFICATION);
                case CONNECTION + "/1":
                    reply.writeNoException();
                    reply.writeInt(active ? 1 : 0);
                    return true;
                case CONTEXT + "/2":
                    boolean subscribe = data.readInt() != 0;
                    int[] clusters = data.createIntArray();
                    subscriptions = subscribe && clusters != null ? clusters : new int[0];
                    reply.writeNoException();
                    return true;
                case DEVICE_STATUS + "/3":
                    reply.writeNoException();
                    reply.writeInt(statusFlags[0] && statusFlags[1] ? 1 : 0);
                    return true;
                case DEVICE_STATUS + "/4":
                    statusFlags = new boolean[]{data.readInt() != 0, data.readInt() != 0};
                    reply.writeNoException();
                    reply.writeInt(1);
                    return true;
                case NOTIFICATION + "/1":
                    notificationsEnabled = data.readInt() != 0;
                    reply.writeNoException();
                    return true;
                case NOTIFICATION + "/2":
                    reply.writeNoException();
                    reply.writeInt(notificationsEnabled ? 1 : 0);
                    return true;
                case NOTIFICATION + "/3": {
                    String title = data.readString();
                    String message = data.readString();
                    if (data.readInt() != 0) {
                        Uri.CREATOR.createFromParcel(data);
                    }
                    List<String> shown = new ArrayList<>(Arrays.asList(title, message));
                    for (Bundle action : data.createTypedArrayList(Bundle.CREATOR)) {
                        shown.add(action.getString("ACTION_NAME"));
                    }
                    notifications.add(shown.toArray(new String[0]));
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** getXManager(package, listener): keeps the listener and hands back the manager's binder. */
        private boolean manager(Parcel data, Parcel reply, List<IBinder> listeners, String manager) {
            String pkg = data.readString();
            if (!packages.contains(pkg)) {
                packages.add(pkg);
            }
            IBinder listener = data.readStrongBinder();
            if (listener != null) {
                listeners.add(listener);
            }
            reply.writeNoException();
            reply.writeStrongBinder(new Manager(manager));
            return true;
        }
    }
}
