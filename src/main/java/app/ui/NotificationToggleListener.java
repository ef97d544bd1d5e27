/*
 * Opens the editor for one push-notification type when clicked, the type fixed by mode at
 * construction. Each branch passes DeviceSettingsFragment.showPeripheralEditor an editor code, the
 * stored key, the device's current enabled flag for that notification and a display label.
 */
package app.ui;

import android.view.View;

import com.fenbevik.fenbevik.R;

import app.util.AppUtils;
import app.util.FenbevikUtils;

public final class NotificationToggleListener implements View.OnClickListener {

    /**
     * 0 is bell or alarm, 1 is motion or manipulation by brand, 2 is storey call, any other value
     * is manipulation.
     */
    public final int mode;
    public final DeviceSettingsFragment fragment;
    public final String key;

    public NotificationToggleListener(final DeviceSettingsFragment deviceSettingsFragment, final String key, final int mode) {
        this.mode = mode;
        fragment = deviceSettingsFragment;
        this.key = key;
    }

    @Override
    public void onClick(final View view) {
        switch (mode) {
            case 0:
                DeviceSettingsFragment.showPeripheralEditor(
                    fragment,
                    1,
                    key,
                    fragment.selectedDevice != null && fragment.selectedDevice.enabledPush,
                    FenbevikUtils.getAppString(fragment.account.isTypeSix() ? R.string.cfg_lbl_alarm : R.string.cfg_lbl_bell));
                break;
            case 1:
                // The brand picks motion settings with code 2, otherwise manipulation with code 3,
                // the same code the default branch uses.
                final int doorbell = AppUtils.isFenbevikBrand() ? 2 : 3;
                DeviceSettingsFragment.showPeripheralEditor(
                    fragment,
                    doorbell,
                    key,
                    AppUtils.isFenbevikBrand() ? fragment.selectedDevice.enabledMotionPush : fragment.selectedDevice.enabledManipulationPush,
                    AppUtils.isFenbevikBrand() ? fragment.getResources().getString(R.string.cfg_lbl_motion) : fragment.getResources().getString(R.string.manipulation));
                break;
            case 2:
                DeviceSettingsFragment.showPeripheralEditor(
                    fragment,
                    6,
                    key,
                    fragment.selectedDevice.enabledCall,
                    fragment.getString(R.string.common_storey_call));
                break;
            default:
                DeviceSettingsFragment.showPeripheralEditor(
                    fragment,
                    3,
                    key,
                    fragment.selectedDevice.enabledManipulationPush,
                    fragment.getString(R.string.push_manipulation_alert_title));
        }
    }
}
