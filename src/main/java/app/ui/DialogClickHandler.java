/*
 * Answers the button of a device settings dialog, with the action chosen by kind. Kind 0 removes
 * the selected device, unless a demo account is running; in that case the demo account is
 * refreshed and the screen closed instead. Any other kind confirms the current selection when one
 * exists, or else closes the screen. Every kind 0 path closes the screen, except a failed removal,
 * which shows a retry dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Build;

import com.fenbevik.fenbevik.R;

import app.device.DemoAccountManager;
import app.model.IntercomRegistry;
import app.model.MonitorRegistry;
import app.util.AppUtils;
import app.util.DialogUtils;

import de.solnotia.intercomlib.app.C2DMLibReceiver;

/**
 * The which argument is ignored, so the same action runs for any button this is attached to.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

    public final int kind;
    public final DeviceSettingsFragment owner;

    public DialogClickHandler(DeviceSettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int kind = this.kind;
        DeviceSettingsFragment fragment = this.owner;

        if (kind != 0) {
            // A negative selectedIndex means nothing is selected.
            if (fragment.selectedIndex >= 0) {
                DeviceSettingsFragment.superConfirmSelection(fragment);
            } else {
                fragment.onFinishRequested();
            }

        } else {
            // In demo mode the device is kept; the demo account is refreshed with true instead.
            if (DemoAccountManager.getInstance().launched) {
                DemoAccountManager.getInstance().refresh(fragment.context, true);
                fragment.onFinishRequested();
            } else {
                try {
                    // The result is discarded; the call only obtains the registry instance before
                    // the steps begin.
                    IntercomRegistry.getInstance();
                    // The steps run in order: delete the push channels, reset peripherals, renew
                    // the push registration, remove from the registry, stop monitoring. If any step fails the rest are skipped
                    // and a retry message is shown, so removal can stop halfway.
                    C2DMLibReceiver.deleteChannels(fragment.selectedDevice);
                    fragment.selectedDevice.resetPeripherals(fragment.account.peripherals);
                    fragment.intercomApp.prefetchUrls();
                    IntercomRegistry.getInstance().removePeripheral(fragment.context, fragment.selectedDevice);
                    MonitorRegistry.getInstance().stopThread(fragment.getAppContext(), fragment.selectedDevice);
                    // App shortcuts exist only from API 25 on, so older devices skip this step.
                    if (Build.VERSION.SDK_INT >= 25) {
                        AppUtils.updateShortcuts(fragment.context);
                    }

                    fragment.onFinishRequested();
                } catch (Exception e) {
                    // The screen stays open after a failure, so the user can confirm again.
                    DialogUtils.showOkDialogRes(R.string.err_save_retry, fragment.context);
                }
            }

        }
    }
}
