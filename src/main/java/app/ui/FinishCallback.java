package app.ui;

import java.util.List;

import app.device2.DeviceModule;
import app.device2.KeypadModule;
import app.enroll.FinishListener;

/**
 * Opens the default keycode choice once the module load has finished, so the loaded codes are
 * offered. The loaded lists and text are ignored.
 */
public final class FinishCallback implements FinishListener {

    public final AdminSettingsFragment owner;
    public final KeypadModule request;

    @Override
    public final void onFinished(DeviceModule module, List items, List otherItems, String text) {
        AdminSettingsFragment.showDefaultKeycodeDialog(this.owner, this.request);
    }

    public FinishCallback(AdminSettingsFragment owner, KeypadModule request) {
        this.owner = owner;
        this.request = request;
    }
}
