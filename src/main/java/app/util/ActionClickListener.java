package app.util;

import app.ui.CallbackHolder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.admin2.TimeActionsFragment;
import app.admin2.TimeBasedActionsFragment;
import settings.GeofenceFragment;
import app.dialog.HudManager;
import app.qrcode.AccessItemRemoveTask;
import app.qrcode.QrCodeEditFragment;
import app.qrcode.RemoveQrClickListener;
import app.device.FirstLaunchClickListener;
import app.ui.BaseDeviceFragment;
import app.ui.MultiCallbackHandler;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.TimetableAction;

/**
 * A versatile click listener class implementing multiple behaviors depending on the 'action' parameter.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {

    /**
     * The runtime type of target depends on action, and a mismatch throws ClassCastException.
     */
    public final Object target;  // The object the selected action works on (controller, callback, fragment, etc.)
    public final int action;     // Defines what kind of click we're handling

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    // Trigger the respective action when a dialog button is clicked
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Start BLE discovery
            case 0:
                BleFobController ble = (BleFobController) target;
                String text = AppUtils.getAppString(R.string.admin_configure_doorcom_ble_fob_discovering_devices);
                HudManager.updateHudMessage(ble.context, text);
                // Starts the discovery scan again with a 7000 ms timeout. The HUD message is updated
                // first so it shows during the scan.
                ble.scanner.restart();
                ble.scanner.startTimeout(null, null, null, 7000, true);
                return;

            // 1: Dismiss dialog and call back
            case 1:
                // Dismiss the dialog
                dialog.dismiss();
                // Notify the callback
                ((TextCallback) target).onClose();
                return;

            // Open location settings
            case 2:
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                Context context = (Context) target;
                context.startActivity(i);
                return;

            // Start the demo once the data collection dialog is answered
            case 3:
                FirstLaunchClickListener firstLaunchClickListener = (FirstLaunchClickListener) target;
                // Starts the demo with its account, as the first-launch dialog does when no data
                // collection dialog is needed.
                firstLaunchClickListener.dialog.owner.startDemo(true);
                return;

            // Hand the action back to the list fragment
            case 4:
                TimeActionsFragment detailFragment = (TimeActionsFragment) target;
                // Does nothing when there is no result callback. Otherwise it scrolls to the
                // entry, whose index is -1 if the item is missing from the adapter.
                if (detailFragment.resultCallback != null) {
                    detailFragment.setChanges(false);
                    CallbackHolder actionCallback = detailFragment.resultCallback;
                    TimetableAction contextItem = detailFragment.action;
                    TimeBasedActionsFragment containerFragment = (TimeBasedActionsFragment) actionCallback.target;
                    TimeBasedActionsFragment.refreshEntry(containerFragment, containerFragment.adapter.items.indexOf(contextItem), true);
                }
                return;

            // Start removing access items
            case 5:
                RemoveQrClickListener std = (RemoveQrClickListener) target;
                QrCodeEditFragment _this = std.fragment;
                BaseDeviceFragment fragment = _this.controller;
                // Mode 0 removes the QR code as it is stored on the device.
                AccessItemRemoveTask accessItemRemoveTask =
                        new AccessItemRemoveTask(
                                fragment.device,
                                fragment.info,
                                _this.originalItem,
                                true,
                                _this.editor,
                                _this.context, 0);
                // The handler code 21 selects the MultiCallbackHandler behaviour that runs when
                // the removal finishes.
                MultiCallbackHandler multiCallbackHandler = new MultiCallbackHandler(std, 21);
                accessItemRemoveTask.resultListener = multiCallbackHandler;
                accessItemRemoveTask.execute();
                return;

            // Default: data collection declined, so geofencing is switched off
            default:
                ((GeofenceFragment) target).enableSwitch.setChecked(false);
        }
    }
}
