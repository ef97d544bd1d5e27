package app.admin2;

import android.widget.CompoundButton;

import de.solnotia.intercomlib.models.admin.RelayModel;

public final class ItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final RelayModel entry;
    public final PermissionsFragment owner;

    public ItemCheckedListener(PermissionsFragment view, RelayModel entry, int mode) {
        this.mode = mode;
        this.owner = view;
        this.entry = entry;
    }

    /**
     * Both modes do the same thing. Each list holds the entry at most once, and an entry is never
     * in both lists.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0: {
                PermissionsFragment p = this.owner;
                RelayModel entry = this.entry;
                if (!isChecked) {
                    if (!p.permissions.uncheckedEntries.contains(entry)) {
                        p.permissions.uncheckedEntries.add(entry);
                    }
                    p.permissions.checkedEntries.remove(entry);
                } else {
                    p.permissions.uncheckedEntries.remove(entry);
                    if (!p.permissions.checkedEntries.contains(entry)) {
                        p.permissions.checkedEntries.add(entry);
                    }
                }
                PermissionsFragment.refreshCloud(p);
                p.updateRelaysCheckAll();
                return;
            }
            default: {
                PermissionsFragment p = this.owner;
                RelayModel entry = this.entry;
                if (!isChecked) {
                    if (!p.permissions.uncheckedEntries.contains(entry)) {
                        p.permissions.uncheckedEntries.add(entry);
                    }
                    p.permissions.checkedEntries.remove(entry);
                } else {
                    p.permissions.uncheckedEntries.remove(entry);
                    if (!p.permissions.checkedEntries.contains(entry)) {
                        p.permissions.checkedEntries.add(entry);
                    }
                }
                PermissionsFragment.refreshCloud(p);
                p.updateRelaysCheckAll();
            }
        }
    }
}
