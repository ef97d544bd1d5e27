/*
 * Client proxy for a context manager, created by CommonApiProxy.getContextManager with remote
 * already set.
 */
package drabefen.commonapi;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ContextManagerProxy implements ContextManager
{
    public IBinder remote;
    
    @Override
    public final IBinder asBinder()
    {
        return remote;
    }

    /**
     * Code 2 carries the boolean as 1 or 0, then the int array (its length, or -1 for null,
     * followed by the elements), then the int 1. Nothing is read from the reply except a possible
     * exception.
     */
    public final void setSubscriptions(boolean arg0, int[] arg1)
            throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.drabefen.android.commonapi.IContextManager");
            _data.writeInt(arg0 ? 1 : 0);
            _data.writeIntArray(arg1);
            _data.writeInt(1);
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }

    }

}
