package app.ui;

import android.widget.CompoundButton;

/**
 * Marks device settings as changed when a switch is toggled.
 */
public final class CheckedChangeListener3 implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final DeviceSettingsFragment owner;

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                // Only user presses count, so programmatic setChecked calls do not mark the form
                // as dirty.
                if (buttonView.isPressed()) {
                    this.owner.setChanges(true);
                    return;
                }
                return;
            default:
                // The switch counts as changed when it differs from the saved RTSP setting. Where
                // RTSP is not available the baseline is false.
                if (isChecked != (this.owner.selectedDevice.visibleInList && this.owner.account.isRtspAvailable() && this.owner.account.isRtspAvailable())) {
                    this.owner.setChanges(true);
                    return;
                }
                return;
        }
    }

    public CheckedChangeListener3(DeviceSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }
}
