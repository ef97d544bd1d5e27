/*
 * Built with the opening task and the controller's answer, then run on the UI thread. run() walks
 * from the task to its click listener to the list adapter to reach the context and activity it
 * needs.
 */
package app.ui;

import android.widget.Toast;

import com.fenbevik.fenbevik.R;

import app.adapter.ChoiceListAdapter;
import app.util.DialogUtils;

/**
 * Shows, on the UI thread, whether the door chosen in a network door controller's list opened:
 * a short OK toast, or a longer "open failed" toast, as the live view does for its own doors.
 */
public final class AccessResultRunnable implements Runnable {
    /** The kind 8 task that asked the controller to open the door. */
    public final TaskRunnable2 task;
    public final boolean granted;

    public AccessResultRunnable(TaskRunnable2 task, boolean granted) {
        this.task = task;
        this.granted = granted;
    }

    @Override
    public void run() {
        // task.target must be a ChoiceClickListener whose target is the ChoiceListAdapter;
        // otherwise the casts fail.
        ChoiceListAdapter adapter = (ChoiceListAdapter) ((ChoiceClickListener) task.target).target;
        String text = adapter.context.getString(granted ? R.string.common_ok : R.string.open_failed);
        // A failure stays on screen longer than the OK.
        DialogUtils.makeToast(adapter.activity, text, granted ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
    }
}
