package app.ui;

import java.util.List;

import app.device2.DeviceModule;
import app.device2.KeypadModule;
import app.enroll.FinishListener;

/**
 * Opens the keypad settings once the module load has finished. The loaded lists and text are
 * ignored.
 */
public final class FinishCallback implements FinishListener {

    public final AdminSettingsFragment owner;
    public final KeypadModule request;

    @Override
    public final void onFinished(DeviceModule module, List items, List otherItems, String text) {
        AdminSettingsFragment.openKeypadSettings(this.owner, this.request);
    }

    public FinishCallback(AdminSettingsFragment owner, KeypadModule request) {
        this.owner = owner;
        this.request = request;
    }
}
