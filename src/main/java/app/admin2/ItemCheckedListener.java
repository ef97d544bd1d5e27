/*
 * Moves one relay between the two permission lists of UserPermissionsFragment when its checkbox
 * changes. Unchecking puts the relay in relays and takes it out of inputs, and checking does the
 * reverse. Every mode value runs the same steps, and each change ends by calling refreshCloud and
 * then updateRelaysCheckAll.
 */
package app.admin2;

import android.widget.CompoundButton;

import de.solnotia.intercomlib.models.admin.RelayModel;

public final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Selects a switch branch, but case 0 and default hold the same steps, so the value does not
     * change the outcome.
     */
    public final int mode;
    public final RelayModel entry;
    public final UserPermissionsFragment owner;

    public ItemCheckedListener(UserPermissionsFragment view, RelayModel entry, int mode) {
        this.mode = mode;
        this.owner = view;
        this.entry = entry;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                UserPermissionsFragment p = this.owner;
                RelayModel entry = this.entry;
                if (!isChecked) {
                    // The contains check before each add keeps a relay from appearing twice when
                    // the listener fires repeatedly with the same state.
                    if (!p.permissions.relays.contains(entry)) {
                        p.permissions.relays.add(entry);
                    }
                    p.permissions.inputs.remove(entry);
                } else {
                    p.permissions.relays.remove(entry);
                    if (!p.permissions.inputs.contains(entry)) {
                        p.permissions.inputs.add(entry);
                    }
                }
                // The lists are updated first, so refreshCloud and the check-all update both see
                // the new membership.
                UserPermissionsFragment.refreshCloud(p);
                p.updateRelaysCheckAll();
                return;
            }
            default: {
                UserPermissionsFragment p = this.owner;
                RelayModel entry = this.entry;
                if (!isChecked) {
                    if (!p.permissions.relays.contains(entry)) {
                        p.permissions.relays.add(entry);
                    }
                    p.permissions.inputs.remove(entry);
                } else {
                    p.permissions.relays.remove(entry);
                    if (!p.permissions.inputs.contains(entry)) {
                        p.permissions.inputs.add(entry);
                    }
                }
                UserPermissionsFragment.refreshCloud(p);
                p.updateRelaysCheckAll();
            }
        }
    }
}
