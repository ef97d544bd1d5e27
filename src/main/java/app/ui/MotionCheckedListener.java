/*
 * Applies a motion-detection switch to the admin settings. It enables or disables the motion
 * widgets and records the choice in the MotionSettings object. It also derives the device's PIR
 * relaxation time from the choice. Turning it on for the A1131 model also shows a dialog saying an
 * external motion sensor is needed.
 */
package app.ui;

import android.widget.CompoundButton;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.util.DialogUtils;
import de.solnotia.intercomlib.models.admin.MotionSettings;

public final class MotionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AdminSettingsFragment owner;
    public final MotionSettings setting;

    public MotionCheckedListener(AdminSettingsFragment owner, MotionSettings setting) {
        this.owner = owner;
        this.setting = setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        IntercomDevice device = AdminSettingsFragment.sharedDevice;
        AdminSettingsFragment fragment = owner;

        // Only a press by the user marks unsaved changes; a programmatic setChecked leaves the
        // change flag alone.
        if (buttonView.isPressed()) {
            fragment.setChanges(true);
        }

        DialogUtils.setEnabledRecursive(fragment.motionSettingsLink, isChecked);
        setting.enabled = isChecked;

        if (isChecked) {
            if (IntercomInfo.isA1131(fragment.info.modelName)) {
                DialogUtils.showConfirmDialog(
                        fragment.context,
                        String.format(fragment.getString(R.string.device_need_external_motion_sensor),
                                fragment.getString(R.string.device_DeviceFenbeVikIpMiniDomeCameraA1131)),
                        fragment.getString(R.string.admin_motion_title_3d),
                        null, null);
            }

            // When motion is on, the PIR relaxation time uses the configured delay if it is
            // positive, and 30000 ms otherwise; -1 marks it as off.
            fragment.info.pirRelaxationTime = fragment.settings.delay > 0 ? fragment.settings.delay : 30000;

            // Turning motion on moves a direction of 1 to 4; other directions are kept.
            if (setting.direction == 1) {
                setting.direction = 4;
            }
        } else {
            fragment.info.pirRelaxationTime = -1;
        }

        // Reads setting.enabled, so it must follow the assignment above.
        DialogUtils.setEnabledRecursive(fragment.motionLayout, setting.enabled);
        fragment.updateMotionNotice(isChecked);
    }
}
