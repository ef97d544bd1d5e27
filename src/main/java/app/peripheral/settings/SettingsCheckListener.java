/*
 * Writes HIS peripheral switch settings straight into the owner fragment's peripheral as each
 * switch changes, chosen by mode. Modes 0 to 3 copy the checked state on every change. The lock
 * password and its visibility react only when the button reports being pressed, so changes made
 * while binding views are ignored. Turning the lock password on opens an input dialog whose
 * SettingsCallbacks in mode 7 validates, stores or cancels it.
 */
package app.peripheral.settings;

import android.widget.CompoundButton;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

public final class SettingsCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    public final int mode;

    public final HisSettingsFragment owner;

    public SettingsCheckListener(HisSettingsFragment hisSettingsFragment, int i) {
        this.mode = i;
        this.owner = hisSettingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        HisSettingsFragment hisSettingsFragment = this.owner;
        switch (this.mode) {
            case 0:
                hisSettingsFragment.peripheral.keepNotificationLed = checked;
                return;
            case 1:
                // Stored as an int: checked becomes 1 and unchecked 0.
                hisSettingsFragment.peripheral.lightOnAction = checked ? 1 : 0;
                return;
            case 2:
                hisSettingsFragment.peripheral.lanOnly = checked;
                return;
            case 3:
                hisSettingsFragment.peripheral.videoOnRing = checked;
                return;
            case 4:
                boolean isPressed = compoundButton.isPressed();
                HisSettingsFragment hisSettingsFragment3 = hisSettingsFragment;
                if (isPressed) {
                    if (checked) {
                        // The dialog's SettingsCallbacks in mode 7 stores the password only if it
                        // is exactly four characters and confirmed; dismissing the dialog clears
                        // the password and unchecks this switch again.
                        DialogUtils.createInputDialog(hisSettingsFragment3.getString(R.string.admin_peripheral_his_settings_lock_pwd_message), hisSettingsFragment3.getString(R.string.admin_peripheral_his_settings_lock_pwd), hisSettingsFragment3.getString(R.string.admin_peripheral_his_settings_lock_pwd_hint), hisSettingsFragment3.getString(R.string.admin_peripheral_his_settings_lock_pwd_confirm), null, 130, 130, 0, 4, 4, hisSettingsFragment3.getString(R.string.admin_peripheral_his_settings_lock_pwd_missmatch), hisSettingsFragment3.getString(R.string.admin_peripheral_his_settings_lock_pwd_length), null, hisSettingsFragment3.context, new SettingsCallbacks(this, 7), hisSettingsFragment3.getActivity()).show();
                    } else {
                        // Turning the switch off drops the stored password at once.
                        hisSettingsFragment3.peripheral.lockPwd = "";
                    }
                    break;
                }
                return;
            default:
                if (compoundButton.isPressed()) {
                    // Any mode other than 0 to 4 controls password visibility.
                    hisSettingsFragment.peripheral.lockPwdVisible = checked;
                    return;
                }
                return;
        }
    }
}
