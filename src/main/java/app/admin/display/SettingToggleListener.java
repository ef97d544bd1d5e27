/*
 * Switch listener for three device options of AdminDisplayFragment2, chosen by field: 0 sets
 * confirmRinging, 1 sets randomKeypadOrder and any other value sets inductionLoopVisible.
 */
package app.admin.display;

import android.widget.CompoundButton;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int field;
    public final AdminDisplayFragment2 fragmentSettings;

    public SettingToggleListener(AdminDisplayFragment2 fragmentSettings, int field) {
        this.field = field;
        this.fragmentSettings = fragmentSettings;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        AdminDisplayFragment2 fragment = this.fragmentSettings;
        switch (field) {
            case 0:
                // Unlike DisplayToggleListener, it writes straight into the fragment's settings
                // object and marks the controller as changed.
                fragment.controller.setChanges(true);
                fragment.settings.confirmRinging = isChecked;
                return;
            case 1:
                fragment.controller.setChanges(true);
                fragment.settings.randomKeypadOrder = isChecked;
                return;
            default:
                fragment.controller.setChanges(true);
                fragment.settings.inductionLoopVisible = isChecked;
                return;
        }
    }

}
