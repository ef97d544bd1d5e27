/*
 * Toggles the relays or inputs select-all box when its surrounding row is clicked; index 0 picks
 * the relays box and any other index the inputs box.
 */
package app.admin2;

import android.view.View;

import de.solnotia.intercomlib.view.CheckBoxTriStates;

public final class CheckAllClickListener implements View.OnClickListener {

    public final int index;
    public final UserPermissionsFragment fragment;

    public CheckAllClickListener(UserPermissionsFragment fragment, int index) {

        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        switch (index) {

            case 0:

                CheckBoxTriStates cbWrapper = fragment.relaysCheckAll;
                // State 1 goes to 0, and state 0 or the partial state -1 goes to 1.
                cbWrapper.applyState(cbWrapper.getState() == 1 ? 0 : 1, true);
                break;

            default:

                cbWrapper = fragment.inputsCheckAll;
                cbWrapper.applyState(cbWrapper.getState() == 1 ? 0 : 1, true);
                break;
        }
    }
}
