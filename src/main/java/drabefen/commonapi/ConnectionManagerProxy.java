/*
 * Client proxy for a connection manager whose binder CommonApiProxy.getConnectionManager fills in;
 * isActive is a blocking round trip.
 */
package drabefen.commonapi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ConnectionManagerProxy implements ConnectionManager
{
    public IBinder remote;

    /**
     * Sends only the interface token under code 1 and reads one int from the reply; any nonzero
     * value counts as true.
     */
    public final boolean isActive() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.drabefen.android.commonapi.IConnectionManager");
            remote.transact(1, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

}
