/*
 * Handles both buttons of a confirmation dialog, with the mode fixed when the listener is built.
 * Mode 0 marks the fragment as leaving and then navigates; any other mode just closes the dialog.
 */
package welvevel;

import android.content.DialogInterface;

/**
 * Buttons of the "leave the setup?" question of {@link WelveVelSliderFragment}: mode 0 leaves
 * towards the tab that was asked for, any other mode stays on the setup.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final WelveVelSliderFragment fragment;
    public final int mode;

    public DialogClickListener(WelveVelSliderFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Which button fired (which) is ignored: only the constructor's mode decides what happens.
        if (mode == 0) {
            // backPending lets the next onKeyAction pass without asking again.
            fragment.backPending = true;
            // A non-negative selectedIndex means a tab was asked for, so that tab's icon is set. A
            // negative index means the whole setup is left.
            if (fragment.selectedIndex >= 0) {
                fragment.setActionBarIcon(fragment.selectedIndex);
            } else {
                fragment.onFinishRequested();
            }
        } else {
            // A non-zero mode only dismisses the dialog and leaves the fragment's state as it was.
            dialog.dismiss();
        }
    }
}
