/*
 * A Runnable with two behaviours, chosen by the constructor that built it. Kind 0, built from a
 * BleFobController and a CompletionCallback, shows the "press button to activate" pairing dialog
 * and stops any running scan. Kind 1, built from a Context, a flag and a TaskCompletionSource,
 * records a preference and sets or clears the notification delegate, then completes the task. The
 * four fields are shared by both kinds, and their types depend on the kind.
 */
package app.util;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Binder;

import app.dialog.HudManager;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.messaging.Logger;

public final class DialogOrNotificationTask implements Runnable {
    /**
     * Selects the branch in run: 0 comes from the controller constructor and 1 from the context
     * constructor. Any value other than 0 takes the default branch.
     */
    public final int kind;
    public final Object subject;
    public final boolean flag;
    /**
     * Holds a CompletionCallback for kind 0 and a TaskCompletionSource for kind 1. run casts it
     * back to the type that matches the kind.
     */
    public final Object taskSource;

    /**
     * This constructor always sets flag to true, so run shows the cancel-only dialog for tasks
     * built here.
     */
    public DialogOrNotificationTask(BleFobController inst, CompletionCallback arg) {
        this.kind = 0;
        this.subject = inst;
        this.taskSource = arg;
        this.flag = true;
    }

    public DialogOrNotificationTask(Context context, boolean flag, TaskCompletionSource taskCompletionSource) {
        this.kind = 1;
        this.subject = context;
        this.flag = flag;
        this.taskSource = taskCompletionSource;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BleFobController fob = (BleFobController) this.subject;
                Dialog pairingDialog = fob.pairingDialog;
                // A pairing dialog already on screen is left as it is, so repeated runs don't
                // stack dialogs. Otherwise the HUD is dismissed, the controller is reset and the
                // scan is stopped before the new dialog is shown.
                if (pairingDialog == null || !pairingDialog.isShowing()) {
                    HudManager.dismissHud();
                    fob.reset();
                    fob.scanner.stopScan();

                    DialogInterface.OnClickListener cancelListener = new DismissClickListener2(fob, (CompletionCallback) this.taskSource, 1);

                    if (this.flag) {
                        // Only a cancel button
                        fob.pairingDialog = DialogUtils.showDialog(
                                fob.context,
                                AppUtils.getAppString(R.string.admin_configure_doorcom_ble_press_button_to_activate),
                                AppUtils.getAppString(R.string.admin_configure_doorcom_ble_detail_title),
                                null,
                                AppUtils.getAppString(R.string.common_cancel),
                                true,
                                null,
                                cancelListener
                        );
                    } else {
                        // "OK" starts device discovery
                        DialogInterface.OnClickListener okListener = new ActionClickListener(fob, 0);
                        // The OK button uses ActionClickListener action 0, which restarts
                        // discovery. The dialog is stored on the controller so the isShowing check
                        // above finds it next time.
                        fob.pairingDialog = DialogUtils.showDialog(
                                fob.context,
                                AppUtils.getAppString(R.string.admin_configure_doorcom_ble_press_button_to_activate),
                                AppUtils.getAppString(R.string.admin_configure_doorcom_ble_detail_title),
                                AppUtils.getAppString(R.string.common_ok),
                                AppUtils.getAppString(R.string.common_cancel),
                                false,
                                okListener,
                                cancelListener
                        );
                    }
                }
                break;

            default:
                Context context = (Context) this.subject;
                TaskCompletionSource task = (TaskCompletionSource) this.taskSource;
                try {
                    // Outside a binder transaction getCallingUid returns this process's own UID,
                    // so the changes run there. For any other caller only getPackageName is
                    // called.
                    if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                        SharedPreferences.Editor editor = Logger.getPreferences(context).edit();
                        editor.putBoolean("proxy_notification_initialized", true);
                        editor.apply();


                        // Get the system NotificationManager
                        NotificationManager manager = context.getSystemService(NotificationManager.class);
                        boolean flag = this.flag;


                            // A true flag makes the Google Play services package the notification
                            // delegate. A false flag clears the delegate only when that package
                            // holds it, so any other delegate stays.
                            if (flag) {
                                manager.setNotificationDelegate("com.google.android.gms");
                            } else if ("com.google.android.gms".equals(manager.getNotificationDelegate())) {
                                manager.setNotificationDelegate(null);
                            }

                    } else {
                        context.getPackageName();
                    }
                } finally {
                    // Runs even when a call above throws, so anything waiting on the task resumes.
                    // trySetResult does nothing if the task is already complete.
                    task.trySetResult(null);
                }
                break;
        }
    }

}
