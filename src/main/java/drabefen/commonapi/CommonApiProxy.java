/*
 * Client side of the Binder interface with the ICommonAPIService descriptor. Every call packs its
 * arguments into a pooled Parcel, sends it through remote.transact with a fixed transaction code,
 * and unpacks the reply. The four getters each send a string and a listener binder. Each gets back
 * a binder for a sub-interface and hands it out either as the in-process object or wrapped in the
 * matching proxy class. remote must be set before any call; no method checks it, so a null field
 * ends in a NullPointerException.
 */
package drabefen.commonapi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.drabefen.control.ListenerBinder;
import app.drabefen.control.StatusListenerBinder;

public final class CommonApiProxy implements CommonApiService
{
    /**
     * The service binder, assigned directly by whoever creates this proxy. asBinder returns it,
     * which is what lets the proxy itself be written into another Parcel.
     */
    public IBinder remote;
    
    @Override
    public final IBinder asBinder()
    {
        return remote;
    }
    
    /**
     * Sends the string followed by the int 1 under code 2 and returns nothing. A failure reported
     * by the service comes back as an exception from readException.
     */
    public final void send(String arg0) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            // The service can check this token against its own descriptor before reading
            // arguments, so it must name the interface the service implements.
            _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
            _data.writeString(arg0);
            _data.writeInt(1);
            // Flag 0 makes the call synchronous: the thread blocks until the service has written
            // _reply. The code selects the service-side method, so it must match the service's
            // numbering.
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            // Recycling in finally returns both Parcels to the pool even when transact or
            // readException throws.
            _reply.recycle();
            _data.recycle();
        }
    }

    /**
     * Asks for a context manager under code 6, passing the string and the listener so the service
     * can call back through it.
     */
    public final ContextManager getContextManager(String arg0,
            ListenerBinder arg1) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ContextManager _result;
        try {
            _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
            _data.writeString(arg0);
            // Writes arg1's binder, or a null binder when arg1 is null.
            _data.writeStrongInterface(arg1);
            remote.transact(6, _data, _reply, 0);
            _reply.readException();
            IBinder binder = _reply.readStrongBinder();
            // reading the marker loads the stub class
            int initMarker = ContextManagerStub.INIT_MARKER;
            // A null binder in the reply yields a null manager rather than a proxy.
            if (binder == null) {
                _result = null;
            } else {
                // queryLocalInterface finds the object only when the binder lives in this process
                // under this descriptor, and then calls go straight to it. Otherwise a new proxy
                // wraps the binder, a fresh one on every call.
                IInterface local = binder.queryLocalInterface("com.drabefen.android.commonapi.IContextManager");
                if (local != null && local instanceof ContextManager) {
                    _result = (ContextManager) local;
                } else {
                    ContextManagerProxy proxy = new ContextManagerProxy();
                    proxy.remote = binder;
                    _result = proxy;
                }
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * Same exchange as getContextManager with code 5, returning the in-process connection manager
     * or a ConnectionManagerProxy.
     */
    public final ConnectionManager getConnectionManager(String arg0,
            ListenerBinder arg1) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        ConnectionManager _result;
        try {
            _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
            _data.writeString(arg0);
            _data.writeStrongInterface(arg1);
            remote.transact(5, _data, _reply, 0);
            _reply.readException();
            IBinder binder = _reply.readStrongBinder();
            // reading the marker loads the stub class
            int initMarker = ConnectionManagerStub.INIT_MARKER;
            if (binder == null) {
                _result = null;
            } else {
                IInterface local = binder.queryLocalInterface("com.drabefen.android.commonapi.IConnectionManager");
                if (local != null && local instanceof ConnectionManager) {
                    _result = (ConnectionManager) local;
                } else {
                    ConnectionManagerProxy proxy = new ConnectionManagerProxy();
                    proxy.remote = binder;
                    _result = proxy;
                }
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * Same exchange with code 9 and a status listener, returning a DeviceStatusProxy when the
     * binder is remote.
     */
    public final DeviceStatusManager getDeviceStatusManager(String arg0,
            StatusListenerBinder arg1) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        DeviceStatusManager _result;
        try {
            _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
            _data.writeString(arg0);
            _data.writeStrongInterface(arg1);
            remote.transact(9, _data, _reply, 0);
            _reply.readException();
            IBinder binder = _reply.readStrongBinder();
            // reading the marker loads the stub class
            int initMarker = DeviceStatusStub.INIT_MARKER;
            if (binder == null) {
                _result = null;
            } else {
                IInterface local = binder.queryLocalInterface("com.drabefen.android.commonapi.IDeviceStatusManager");
                if (local != null && local instanceof DeviceStatusManager) {
                    _result = (DeviceStatusManager) local;
                } else {
                    DeviceStatusProxy proxy = new DeviceStatusProxy();
                    proxy.remote = binder;
                    _result = proxy;
                }
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * Same exchange with code 12; the reply binder is matched against the INotificationManager
     * descriptor and wrapped in NotificationManagerProxy when remote.
     */
    public final NotificationManager2 getNotificationManager(String arg0,
            StatusListenerBinder arg1) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        NotificationManager2 _result;
        try {
            _data.writeInterfaceToken("com.drabefen.android.commonapi.ICommonAPIService");
            _data.writeString(arg0);
            _data.writeStrongInterface(arg1);
            remote.transact(12, _data, _reply, 0);
            _reply.readException();
            IBinder binder = _reply.readStrongBinder();
            // reading the marker loads the stub class
            int initMarker = NotificationManagerStub.INIT_MARKER;
            if (binder == null) {
                _result = null;
            } else {
                IInterface local = binder.queryLocalInterface("com.drabefen.android.commonapi.INotificationManager");
                if (local != null && local instanceof NotificationManager2) {
                    _result = (NotificationManager2) local;
                } else {
                    NotificationManagerProxy proxy = new NotificationManagerProxy();
                    proxy.remote = binder;
                    _result = proxy;
                }
            }
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

}
