/*
 * Checked-change listener for the admin settings page, where kind selects which switch it serves.
 * Most kinds copy the new state into the page's settings or info and call setChanges(true). Kinds
 * 1 to 4 serve cloud-recording switches: they act only on pressed switches, open the locked-switch
 * dialog while the matching Active flag is set, and the motion ones refuse to turn on while motion
 * detection is off. Kind 7 also enables or disables the four HTTP fields and hides the keyboard
 * when they turn off.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fenbevik.fenbevik.R;

import app.util.DialogUtils;

public final class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final AdminSettingsFragment owner;

    public SettingsCheckedListener(AdminSettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        AdminSettingsFragment owner = this.owner;
        switch (this.kind) {
            case 0:
                // Kind 0 stores keypadSound on every change, whether tapped or set in code.
                owner.setChanges(true);
                owner.settings.keypadSound = isChecked;
                return;
            case 1:
                // Only a pressed switch is handled; setChecked calls made while the switch is not
                // pressed leave settings untouched.
                if (button.isPressed()) {
                    if (owner.freeMotionActive) {
                        // A switch with recordings shows the deletion warning and does not mark the page
                        // as modified.
                        AdminSettingsFragment.showLockedSwitchDialog(owner, owner.cloudFreeMotionSwitch, true, isChecked, true);
                        return;
                    }
                    owner.setChanges(true);
                    // Motion recording cannot be turned on while motion detection is off; the
                    // switch is reset and an explanatory toast is shown.
                    if (isChecked && !owner.settings.getMotionSettings().enabled) {
                        owner.cloudFreeMotionSwitch.setChecked(false);
                        Toast toast = owner.toast;
                        // A toast still on screen is cancelled first, so repeated taps do not
                        // queue toasts.
                        if (toast != null) {
                            toast.cancel();
                        }
                        // The new toast is stored so the next refusal can cancel it.
                        owner.toast = DialogUtils.makeToast(owner.getActivity(), owner.getString(R.string.admin_configure_doorcom_cloudrecording_notify_needsmotion), 1);
                        return;
                    }
                    // Free switches (kinds 1 and 2) pass true as the third argument of
                    // applyRecordingSwitch and showLockedSwitchDialog's last argument; pro
                    // switches (kinds 3 and 4) pass false.
                    AdminSettingsFragment.applyRecordingSwitch(owner, owner.cloudFreeMotionSwitch, true);
                    return;
                }
                return;
            case 2:
                if (button.isPressed()) {
                    if (owner.freeDoorbellActive) {
                        // Doorbell switches pass false where motion switches pass true, and they
                        // skip the motion-detection check.
                        AdminSettingsFragment.showLockedSwitchDialog(owner, owner.cloudFreeDoorbellSwitch, false, isChecked, true);
                        return;
                    } else {
                        AdminSettingsFragment.applyRecordingSwitch(owner, owner.cloudFreeDoorbellSwitch, true);
                        owner.setChanges(true);
                        return;
                    }
                }
                return;
            case 3:
                if (button.isPressed()) {
                    if (owner.proDoorbellActive) {
                        AdminSettingsFragment.showLockedSwitchDialog(owner, owner.cloudProDoorbellSwitch, false, isChecked, false);
                        return;
                    } else {
                        AdminSettingsFragment.applyRecordingSwitch(owner, owner.cloudProDoorbellSwitch, false);
                        owner.setChanges(true);
                        return;
                    }
                }
                return;
            case 4:
                if (button.isPressed()) {
                    if (owner.proMotionActive) {
                        AdminSettingsFragment.showLockedSwitchDialog(owner, owner.cloudProMotionSwitch, true, isChecked, false);
                        return;
                    }
                    owner.setChanges(true);
                    // Same rule as kind 1 for the pro motion switch; both kinds share owner.toast,
                    // so a refusal from either replaces the other's toast.
                    if (isChecked && !owner.settings.getMotionSettings().enabled) {
                        owner.cloudProMotionSwitch.setChecked(false);
                        Toast toast2 = owner.toast;
                        if (toast2 != null) {
                            toast2.cancel();
                        }
                        owner.toast = DialogUtils.makeToast(owner.getActivity(), owner.getString(R.string.admin_configure_doorcom_cloudrecording_notify_needsmotion), 1);
                        return;
                    }
                    AdminSettingsFragment.applyRecordingSwitch(owner, owner.cloudProMotionSwitch, false);
                    return;
                }
                return;
            case 5:
                // Kind 5 sets lightOnRingSwitch to the new state, whichever switch fired.
                owner.lightOnRingSwitch.setChecked(isChecked);
                owner.setChanges(true);
                return;
            case 6:
                // Kind 6 only marks the page changed and stores nothing.
                owner.setChanges(true);
                return;
            case 7:
                owner.setChanges(true);
                owner.info.axisEnabled = isChecked;
                // The HTTP flag drives both the device info and the loaded HTTP settings, and the
                // four dependent rows follow it.
                owner.axisSettings.enabled = isChecked;
                owner.axisMacField.setEnabled(isChecked);
                owner.axisUrlField.setEnabled(isChecked);
                owner.axisUserField.setEnabled(isChecked);
                owner.axisPasswordField.setEnabled(isChecked);
                // When turned off, the keyboard is hidden if a view in the activity has focus;
                // flag 2 is HIDE_NOT_ALWAYS.
                if (!isChecked) {
                    View currentFocus = owner.getActivity().getCurrentFocus();
                    if (currentFocus != null) {
                        ((InputMethodManager) owner.context.getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                owner.setChanges(true);
                owner.settings.onvifEnabled = isChecked;
                // The NVR substream link is enabled or disabled with ONVIF.
                DialogUtils.setEnabledRecursive(owner.substreamLink, isChecked);
                return;
            case 9:
                owner.setChanges(true);
                owner.settings.sddpEnabled = isChecked;
                return;
            case 10:
                owner.setChanges(true);
                owner.settings.homekitEnabled = isChecked;
                return;
            default:
                // The firewall forward option changes only on a user tap and does not mark the
                // page as modified.
                if (button.isPressed()) {
                    owner.settings.firewallForward = isChecked;
                    return;
                }
                return;
        }
    }
}
