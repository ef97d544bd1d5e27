/*
 * Handles the buttons of BaseFragment2's unsaved-changes dialog, using the which value fixed at
 * construction rather than the one passed to onClick. Value 0 drops the changes: it sets
 * backPending so the next leave check passes once, clears dirty (unless locked), then switches to
 * the pending tab or closes the screen. Any other value calls confirmSelection.
 */
package app.admin;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final int which;
    public final BaseFragment2 owner;


    public DialogButtonListener(BaseFragment2 owner, int which) {
        this.which = which;
        this.owner = owner;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(this.which) {
            case 0: {
                owner.backPending = true;
                owner.setChanges(false);
                if (owner.selectedIndex >= 0) {
                    owner.setActionBarIcon(owner.selectedIndex);
                } else {
                    owner.onFinishRequested();
                }
                break;
            }
            default: {
                owner.confirmSelection();
                break;
            }
        }
    }

}
