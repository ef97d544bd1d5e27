/*
 * Runs small tasks chosen by kind: dismissing the HUD, muting and stopping the live view session,
 * showing a wrong-password error for an indoor station lookup, and for any other kind sending a
 * delayed HUD message.
 */
package app.ui;

import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.dialog.HudManager;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment;

import ui.ConnectionRunnable;

public final class TaskRunnable implements Runnable {

    public final int kind;
    public Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                HudManager.dismissHud();
                return;
            case 1:
                // A null static session is skipped.
                if (LiveViewFragment.intercomSession != null) {
                    LiveViewFragment.intercomSession.setMuted(true);
                    LiveViewFragment.intercomSession.setPlaying(false);
                }
                return;
            case 12: {
                // An indoor station lookup (ConnectionRunnable kind 9) found the user, but not with
                // the station's password.
                ConnectionRunnable lookup = (ConnectionRunnable) target;
                String text = ((ConfigurePeripheralHisFragment) lookup.owner).getString(R.string.common_wrong_password);
                ConfigurePeripheralHisFragment.setErrorText((TextView) lookup.extra, text);
                return;
            }
            default:
                try {
                    // The two-second sleep blocks whichever thread runs this task; if the thread
                    // is interrupted, message 0 is not sent.
                    Thread.sleep(2000);
                    HudManager.handler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
        }
    }

    public TaskRunnable(int kind) {
        this.kind = kind;
    }

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
