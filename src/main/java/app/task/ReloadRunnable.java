package app.task;

import android.app.Activity;
import android.app.Dialog;

import app.admin.BaseFragment;
import app.admin.BaseFragment2;
import app.admin2.FavoritesFragment;
import app.admin2.RelaysFragment;
import app.camera.CameraUdp;
import app.fingerprint.FingerprintAccessFragment;
import app.fingerprint.FingerprintEnrollDialog;
import app.installation.Action;
import app.ui.ImageLoadTask;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

/**
 * Small runnable whose kind selects the follow-up work posted after a screen or task step:
 * 1 hides the keyboard after a title refresh, 2 unlocks change tracking after setup, 3/4 reload a
 * list once its deletions are done (4 waits off the UI thread, then posts 3), 5 builds the relay
 * rows, 10 shows the next fingerprint step icon, 11 closes the enrolment dialog and applies its
 * result, 16 closes a UDP stream session off the UI thread.
 */
public final class ReloadRunnable implements Runnable {

    /** Time given to the row removal animations before a list is rebound. */
    public static final long REMOVE_ANIMATION_MS = 500;

    public final Object target;
    public final int kind;

    public ReloadRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                ((BaseFragment) target).hideKeyboard();
                return;
            }
            case 2: {
                // Setup is done; user edits from now on mark the screen as changed.
                ((BaseFragment2) target).locked = false;
                return;
            }
            case 3: {
                FavoritesFragment fragment = (FavoritesFragment) target;
                fragment.removedPositions.clear();
                fragment.refreshList(false);
                return;
            }
            case 4: {
                FavoritesFragment fragment = (FavoritesFragment) target;
                try {
                    Thread.sleep(REMOVE_ANIMATION_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Activity activity = fragment.getActivity();
                // A screen that was closed meanwhile has nothing left to rebind.
                if (activity != null) {
                    activity.runOnUiThread(new ReloadRunnable(fragment, 3));
                }
                return;
            }
            case 5: {
                ((RelaysFragment) target).bindRelays();
                return;
            }
            case 10: {
                FingerprintEnrollDialog dialog = (FingerprintEnrollDialog) target;
                if (dialog.fingerprintImage != null) {
                    dialog.fingerprintImage.setImageDrawable(dialog.currentIcon);
                }
                return;
            }
            case 11: {
                ImageLoadTask task = (ImageLoadTask) target;
                FingerprintEnrollDialog dialog = (FingerprintEnrollDialog) task.target;
                Dialog shown = dialog.getDialog();
                if (shown != null) {
                    shown.dismiss();
                }
                // With a result the enrolled fingerprint replaces the edited item on the screen;
                // without one the dialog only closes.
                Action action = (Action) task.extra;
                if (action != null && dialog.listener != null) {
                    FingerprintAccessFragment fragment = dialog.listener.fragment;
                    fragment.applyItem(fragment.originalItem, (AccessItem) action.first);
                }
                return;
            }
            case 16: {
                CameraUdp session = (CameraUdp) target;
                session.sendCloseSequence();
                session.socket.close();
                return;
            }
            default:
                throw new IllegalArgumentException("ReloadRunnable kind " + kind);
        }
    }
}
