/*
 * Reacts to the tri-state select-all boxes of the permissions screen, with index 0 for relays and
 * any other index for inputs. On a new state it moves matching items between the fragment's two
 * permission lists through UserPermissionsFragment.moveItems, then checks or unchecks every row
 * checkbox of that group to match.
 */
package app.admin2;

import android.widget.CheckBox;

import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.view.ColorChangeListener;

import java.util.ArrayList;

public final class PermissionCheckListener implements ColorChangeListener {

    public final int index;
    public final UserPermissionsFragment fragment;

    public PermissionCheckListener(UserPermissionsFragment fragment, int index) {

        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onColorChanged(int selectable) {

        UserPermissionsFragment f;

        switch (index) {

            case 0:

                f = fragment;
                // State 1 gathers matching items into permissions.relays from permissions.inputs;
                // any other state does the reverse. Both branches draw candidates from
                // getAllInputs and filter them by RelayModel here.
                if (selectable == 1)
                    UserPermissionsFragment.moveItems(f, f.permissions.relays, f.permissions.inputs,
                            f.user.getAllInputs(), true, RelayModel.class);
                else
                    UserPermissionsFragment.moveItems(f, f.permissions.inputs, f.permissions.relays,
                            f.user.getAllInputs(), false, RelayModel.class);

                if (f.relayCheckBoxes != null) {
                    // Runs after the lists are updated; with state 1 every relay row ends up
                    // checked, otherwise every one ends up unchecked.
                    for (CheckBox cb : (ArrayList<CheckBox>) f.relayCheckBoxes)
                        cb.setChecked(selectable == 1);
                }
                break;

            default:

                f = fragment;
                if (selectable == 1)
                    UserPermissionsFragment.moveItems(f, f.permissions.relays, f.permissions.inputs,
                            f.user.getAllInputs(), true, Input.class);
                else
                    UserPermissionsFragment.moveItems(f, f.permissions.inputs, f.permissions.relays,
                            f.user.getAllInputs(), false, Input.class);

                if (f.inputCheckBoxes != null) {
                    for (CheckBox cb : (ArrayList<CheckBox>) f.inputCheckBoxes)
                        cb.setChecked(selectable == 1);
                }
                break;
        }
    }
}
