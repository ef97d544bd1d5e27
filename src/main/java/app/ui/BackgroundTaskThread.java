package app.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import app.admin.BaseFragment;
import app.admin2.AdminItemListener;
import app.admin2.UserManagementFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fragments.ViewAction;
import app.model.DoorcomClient;

/**
 * Deletes a user off the main thread, then reports success or failure back on the UI thread
 * through RemoveDeviceRunnable.
 */
public final class BackgroundTaskThread extends Thread {

    public final Context context;
    public final IntercomDevice sourceItem;
    public final IntercomDevice targetItem;
    public final IntercomInfo callback;
    public final AdminItemListener owner;
    public final Activity activity;
    public final BaseFragment host;
    public final Button button;

    public BackgroundTaskThread(Context context, IntercomDevice source, IntercomDevice target, IntercomInfo cb, AdminItemListener list, FragmentActivity activity, BaseFragment fragment, Button button) {
        this.context = context;
        this.sourceItem = source;
        this.targetItem = target;
        this.callback = cb;
        this.owner = list;
        this.activity = activity;
        this.host = fragment;
        this.button = button;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        try {
            DoorcomClient client = AdminUserFragment.deviceManager;
            Context context = this.context;
            IntercomDevice input = this.sourceItem;
            // Credentials come from sourceItem while targetItem is the user removed; if this
            // throws, the list is left untouched and result 1 is posted.
            client.deleteUser(context, input.deviceId, input.password, this.targetItem, this.callback);
            AdminItemListener listener = owner;
            if (listener != null) {
                IntercomDevice device = this.targetItem;
                // Remove the item instead of refreshing the complete list
                UserManagementFragment fragment = listener.owner;
                int removeIndex = fragment.userList.indexOf(device);
                // Run on the UI thread, which removes the item from the list the adapter shows
                Activity currentActivity = fragment.getActivity();
                // The fragment may already be detached, in which case the row update is dropped
                // but the list change is still made here. If the device is not in the list,
                // indexOf gives -1 and remove throws, which lands in the catch and reports failure
                // even though the delete succeeded.
                if (currentActivity != null) {
                    currentActivity.runOnUiThread(new ViewAction(listener, removeIndex, 2));
                } else {
                    fragment.userList.remove(removeIndex);
                }
            }
            if (activity != null) {
                activity.runOnUiThread(new RemoveDeviceRunnable(this, 0));
            }
        } catch (Exception ignored) {
            if (activity != null) {
                activity.runOnUiThread(new RemoveDeviceRunnable(this, 1));
            }
        }
    }
}
