/*
 * A single remote call. The proxy accepts a null icon and then sends a 0 marker instead of a Uri.
 */
package drabefen.commonapi;

import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * com.drabefen.android.commonapi.INotificationManager: shows the app's notifications on the
 * platform device, each with its actions (bundles with ACTION_ID, ACTION_NAME, LAUNCH_APP and
 * ICON_URL).
 */
public interface NotificationManager2 extends IInterface {
    void sendNotification(String title, String message, Uri icon, List<Bundle> actions) throws RemoteException;
}
