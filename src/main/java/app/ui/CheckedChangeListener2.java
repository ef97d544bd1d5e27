/*
 * Applies a checkbox or switch change to the fragment held in owner. Mode chooses the fragment
 * type and how value is cast: a credential type for admin settings, an action for the actions
 * list, an input for user permissions, or a security listener otherwise. Each branch writes the
 * new state into that fragment's model and then calls back into the fragment. Owner and value must
 * match the mode the listener was built with, or the casts throw.
 */
package app.ui;

import android.widget.CompoundButton;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment2;
import app.admin2.AdminActionsFragment;
import app.admin2.UserPermissionsFragment;
import app.fenbevik.core.ActionItem;
import settings.SecurityFragment;
import settings.SecurityListener;
import de.solnotia.intercomlib.models.admin.CredentialType;
import de.solnotia.intercomlib.models.admin.Input;
import app.util.DialogUtils;

public final class CheckedChangeListener2 implements CompoundButton.OnCheckedChangeListener {
    public final BaseFragment2 owner;
    /**
     * Its type depends on mode. Only the default branch checks it for null.
     */
    public final Object value;
    public final int mode;

    public CheckedChangeListener2(BaseFragment2 owner, Object value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                AdminSettingsFragment fragment = (AdminSettingsFragment) this.owner;
                boolean showTransponderToast = false;
                // In transponder mode 1 checking a credential first turns off every supported type
                // from index 1 up, then stores this one, so it stays on even when it is one of
                // those types.
                if (isChecked && fragment.settings.transponderMode == 1) {
                    for (int i = 1; i < CredentialType.values().length; ++i) {
                        CredentialType type = CredentialType.values()[i];
                        if (fragment.settings.supports(type)) {
                            fragment.settings.credentialFlags.put(type, false);
                            showTransponderToast = true;
                        }
                    }
                }
                // setChanges runs before the chosen type is stored, so the toggle counts as an
                // unsaved change in every transponder mode.
                fragment.setChanges(true);
                fragment.settings.credentialFlags.put((CredentialType) this.value, isChecked);
                // The toast and the repopulated list appear whenever the loop found any supported
                // type from index 1 up, even one that was already off. Example: in mode 1 with two
                // such types supported, both are set false, this type is stored as true, then the
                // toast shows and the list is redrawn.
                if (showTransponderToast) {
                    DialogUtils.showToastRes(R.string.admin_transponder_only_rfid1356_or_rfid, fragment.getActivity());
                    fragment.populateTransponderSettings();
                }
                return;
            }
            case 1: {
                AdminActionsFragment fragment = (AdminActionsFragment) this.owner;
                // While rebuilding is set, changes are ignored. Checked states applied during the
                // rebuild therefore neither write into the ActionItem nor trigger applyAction.
                if (!fragment.rebuilding) {
                    ActionItem action = (ActionItem) this.value;
                    action.enabled = isChecked;
                    fragment.applyAction(action, isChecked);
                    return;
                }
                return;
            }
            case 2: {
                Input input = (Input) this.value;
                UserPermissionsFragment fragment = (UserPermissionsFragment) this.owner;
                // Unchecking puts the input on the forbidden list (relays) and checking on the
                // allowed list (inputs); each input ends up on exactly one list with no duplicates.
                if (!isChecked) {
                    if (!fragment.permissions.relays.contains(input)) {
                        fragment.permissions.relays.add(input);
                    }
                    fragment.permissions.inputs.remove(input);
                } else {
                    fragment.permissions.relays.remove(input);
                    if (!fragment.permissions.inputs.contains(input)) {
                        fragment.permissions.inputs.add(input);
                    }
                }
                // Both calls run only after the two lists have been updated, so they see the final
                // state of this input.
                UserPermissionsFragment.refreshCloud(fragment);
                fragment.updateInputsCheckAll();
                return;
            }
            default: {
                // Only a change made while the button is pressed is handled. A setChecked call
                // from code outside a touch neither marks changes nor reaches the listener.
                if (button.isPressed()) {
                    SecurityFragment fragment = (SecurityFragment) this.owner;
                    // lockState is optional. When present, its target is cast to
                    // DeviceClickListener2 and that listener's owner is marked as changed before
                    // the biometrics listener hears the new state.
                    if (fragment.lockState != null) {
                        DeviceClickListener2 state = (DeviceClickListener2) fragment.lockState.target;
                        state.owner.setChanges(true);
                    }
                    SecurityListener listener = (SecurityListener) this.value;
                    if (listener != null) {
                        listener.onBiometricsChanged(isChecked);
                    }
                }
            }
        }
    }

}
