/*
 * One remote query; an unreachable service shows as RemoteException, not as false.
 */
package drabefen.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * com.drabefen.android.commonapi.IConnectionManager: whether the platform's connection (the
 * device the phone is paired with) is up.
 */
public interface ConnectionManager extends IInterface {
    boolean isActive() throws RemoteException;
}
