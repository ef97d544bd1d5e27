/*
 * Runs the UI-side ending of a device removal done on a background thread; event 0 means success
 * and any other value means failure.
 */
package app.ui;

import android.view.View;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment;
import app.dialog.HudManager;
import app.util.DialogUtils;

public final class RemoveDeviceRunnable implements Runnable {

    public final int event;
    public final BackgroundTaskThread owner;

    public RemoveDeviceRunnable(BackgroundTaskThread owner, int event) {
        this.event = event;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // On failure the spinner is dismissed and a remove-failed dialog is shown. The button, if
        // present, is enabled and visible only while the thread still has a target item, and is
        // otherwise disabled and hidden.
        if (event != 0) {
            BackgroundTaskThread thread = owner;
            HudManager.dismissHud();
            DialogUtils.showOkDialogRes(R.string.remove_failed, thread.context);
            View button = thread.button;
            if (button != null) {
                button.setEnabled(thread.targetItem != null);
                if (thread.targetItem != null) {
                    thread.button.setVisibility(View.VISIBLE);
                } else {
                    thread.button.setVisibility(View.GONE);
                }
            }
            return;
        }
        HudManager.dismissHud();
        BaseFragment localhost = owner.host;
        // On success, after the spinner is gone, the host, if any, is asked to finish.
        if (localhost != null) {
            localhost.onFinishRequested();
        }
    }
}
