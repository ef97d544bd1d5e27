package app.admin2;

import android.widget.CompoundButton;

/**
 * Writes one permission flag of a UserPermissionsFragment from a switch, chosen by flagType: 0
 * vandalism, 1 watch, 2 delete, 3 archive, 4 motion. Every branch then calls refreshCloud on the
 * owner, so the fragment reacts to each toggle.
 */
public final class FlagToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int flagType;
    public final UserPermissionsFragment owner;

    public FlagToggleListener(UserPermissionsFragment owner, int flagType) {
        this.flagType = flagType;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (flagType) {
            case 0:
                owner.permissions.allowVandalism = checked;
                UserPermissionsFragment.refreshCloud(owner);
                break;
            case 1:
                owner.permissions.allowWatch = checked;
                UserPermissionsFragment.refreshCloud(owner);
                break;
            case 2:
                owner.permissions.allowDelete = checked;
                UserPermissionsFragment.refreshCloud(owner);
                break;
            case 3:
                owner.permissions.allowArchive = checked;
                UserPermissionsFragment.refreshCloud(owner);
                break;
            case 4:
                owner.permissions.allowMotion = checked;
                UserPermissionsFragment.refreshCloud(owner);
                break;
            // Any flagType other than 0 to 4, including a negative one, sets the geofencing flag.
            default:
                owner.permissions.allowGeofencing = checked;
                UserPermissionsFragment.refreshCloud(owner);
        }
    }
}
