/*
 * Extends the live fragment with the state that stream and dialog listeners reach through this
 * type: the last dialog, the last stream status with its device id, the intercom-launch flag, and
 * the watch-always notice. The notice picks its text from the active device's
 * watchAlwaysPermanentDisabled flag.
 */
package app.ui;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.camera.CameraStatus;
import app.device.IntercomInfo;
import app.fragments.LiveFragment;

/**
 * The live fragment under the name that the stream callbacks, door and dialog listeners cast
 * their owner to ({@link CallStateListener}, {@link CallbackHolder}, {@link DoorOpenTask}, ...).
 * The live tab creates a {@link LiveViewFragment}, which is one; all of the work is in
 * {@link LiveFragment}.
 */
public class IntercomFragment extends LiveFragment {

    /** The dialog shown last by this fragment; dismissed once the stream plays again. */
    public Dialog dialog;

    /**
     * The last stream status that reached {@link CallStateListener} and the id of the device it
     * was for, recorded even when it was not shown; {@link DelayedTask2} hands them on again.
     */
    public CameraStatus pendingState;
    /**
     * The device id that goes with pendingState; the two are written together.
     */
    public String lastStatus;

    /** The screen was opened for an intercom action (a notification's unlock); cleared once done. */
    public boolean launchedFromIntercom;

    /**
     * Tells the user that the active intercom may be watched only for a while after a ring (or,
     * when its admin disabled it for good, not at all).
     */
    public final void showWatchAlwaysDialog() {
        // A detached fragment has no activity to build the dialog on, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // A null result falls back to the temporary watch-always message rather than the permanent
        // one.
        IntercomInfo info = registry.getActiveDevice(true);
        // The new dialog replaces the earlier reference in dialog without dismissing the earlier
        // dialog.
        dialog = new AlertDialog.Builder(getActivity())
                .setMessage(info != null && info.watchAlwaysPermanentDisabled ? R.string.watch_always_permanent_info : R.string.watch_always_info)
                .setPositiveButton(R.string.common_ok, null)
                .show();
    }
}
