package app.ui;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final IntercomFragment owner;

    public final int action;

    public DialogActionListener(IntercomFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * The action code picks the effect: 0 clears a flag on the owner, 1 forgets the answered
     * dialog, 2 restarts the call on the current device, any other value shows error state 2
     * (connection lost).
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                owner.launchedFromIntercom = false;
                return;
            }
            case 1: {
                // The watch dialog was answered, so there is no dialog left to dismiss.
                owner.dialog = null;
                return;
            }
            // Cancels the hide timer before starting the call, then dismisses; a failure to
            // dismiss is swallowed so it cannot undo the call already started.
            case 2: {
                owner.cancelHideTimer();
                IntercomFragment intercomFragment = owner;
                intercomFragment.startStream(intercomFragment.deviceManager.getCurrentDevice(), false);
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {}
                return;
            }

            default: {
                owner.showError(2);
                return;
            }
        }
    }

}
