/*
 * One remote call that subscribes when the flag is true and unsubscribes otherwise, covering every
 * cluster id given.
 */
package drabefen.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * com.drabefen.android.commonapi.IContextManager: subscribes the app to context clusters of the
 * platform (the audio cluster while the app holds the audio focus).
 */
public interface ContextManager extends IInterface {
    void setSubscriptions(boolean subscribe, int[] clusters) throws RemoteException;
}
