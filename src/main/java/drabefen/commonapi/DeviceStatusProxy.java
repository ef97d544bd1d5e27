/*
 * Client proxy for a device status manager, built by CommonApiProxy.getDeviceStatusManager. Both
 * calls block until the service replies and turn the reply int into a boolean.
 */
package drabefen.commonapi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceStatusProxy implements DeviceStatusManager
{
    public IBinder remote;
    
    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    /**
     * Code 3 sends no arguments; a nonzero int in the reply means true.
     */
    public final boolean isReady() throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.drabefen.android.commonapi.IDeviceStatusManager");
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * Code 4 sends the two booleans as 1 or 0 in argument order, so setStatusFlags(true, false)
     * writes 1 then 0. The reply int gives the result, nonzero meaning true.
     */
    public final boolean setStatusFlags(boolean arg0, boolean arg1)
            throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
            _data.writeInterfaceToken("com.drabefen.android.commonapi.IDeviceStatusManager");
            _data.writeInt(arg0 ? 1 : 0);
            _data.writeInt(arg1 ? 1 : 0);
            remote.transact(4, _data, _reply, 0);
            _reply.readException();
            _result = 0 != _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

}
