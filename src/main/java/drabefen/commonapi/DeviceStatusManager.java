/*
 * Two remote calls: a readiness query, and a setter taking two flags that returns a boolean
 * result.
 */
package drabefen.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * com.drabefen.android.commonapi.IDeviceStatusManager: the platform device's status flags, set
 * while the app plays sound through it.
 */
public interface DeviceStatusManager extends IInterface {
    boolean isReady() throws RemoteException;

    boolean setStatusFlags(boolean first, boolean second) throws RemoteException;
}
