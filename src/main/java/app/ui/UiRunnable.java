/*
 * Runs one deferred UI step chosen by kind, mostly showing an error HUD, toast or confirm dialog
 * for the admin, login, live-view, relay and BLE fob screens. Some cases continue a flow. Case 1
 * finishes the user editor or offers to share the new password. Case 15 saves a fob handler's
 * queued strings to shared preferences. Case 22 ends a fob scan by reporting a single fob or
 * letting the user choose among several. Any kind without its own case treats target as a
 * SmartlockAuthTask and starts saving that lock's tokens.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.admin2.RelaysFragment;
import app.callback.PendingCallback;
import app.dialog.HudManager;
import app.enroll.BackgroundTask;
import app.fenbevik.core.BluetoothPairing;
import app.fenbevik.core.SmartlockAuthTask;
import app.util.BleFobController;
import app.util.BleModuleHolder;
import app.util.DeviceCallback;
import app.util.DeviceSetupTask;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.FobDeviceHandler;
import app.util.FobOperationHandler;
import app.util.FobPairingHandler;
import app.util.ListItemSelectListener;

import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;


/**
 * Runs a UI action chosen by kind on the given target; the cast in each case must match the object
 * passed in, or it throws ClassCastException. Kinds 5, 6, 12, 13, 16 and 18 to 21 were library
 * lambdas that R8 had merged in here (constraintlayout's Carousel, ProcessLifecycleOwner, Material's
 * text field end icons and side sheet, Firebase's intent binding, Nordic's bootloader scanners,
 * datatransport's uploader); those libraries run their own copies, so no case is kept for them.
 */
public final class UiRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiRunnable(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                HudManager.showErrorHud(
                        ((AdminSettingsFragment)target).context,
                        FenbevikUtils.getAppString(R.string.admin_invalid_email_error)
                );
                return;
            case 1:
                final AdminUserFragment fragment = (AdminUserFragment)((MultiTask)target).payload;

                // A non-empty password field leads to the share dialog with the user name,
                // password and the fragment's resumeListener; an empty field finishes the screen
                // directly through onFinishRequested.
                if (fragment.passwordField.getText().length() > 0) {
                    DialogUtils.showPasswordShareDialog(
                            fragment.usernameField.getText().toString(),
                            fragment.passwordField.getText().toString(),
                            fragment.context,
                            fragment.resumeListener
                    );
                } else {
                    fragment.onFinishRequested();
                }

                return;
            case 2:
                ((AdminLoginFragment)target).loadSavedLogins(false);
                return;
            case 3:
                final UserLoadTask task = (UserLoadTask)target;
                // The user name used as the dialog title is cut to at most 10 characters. For
                // example, administrator01 becomes administra, while shorter names stay whole
                // through Math.min.
                DialogUtils.showConfirmDialog(
                        task.fragment.context,
                        task.fragment.getString(R.string.common_wrong_admin_password_detailed),
                        task.username.substring(0, Math.min(10, task.username.length())),
                        null,
                        null
                );
                return;
            case 4:
                final LiveViewFragment view = (LiveViewFragment)target;
                DialogUtils.makeToast(
                        view.getActivity(),
                        view.getString(R.string.video_local_timeout_with_lan_inly_mode_enabled_message),
                        1
                );
                return;
            case 7:
                ((FobPairingHandler)target).onPowerChanged(false);
                return;
            case 8:
                DialogUtils.showConfirmDialog(
                        ((BleModuleHolder)target).session.context,
                        FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_no_ble_fob_found),
                        FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_detail_title),
                        null,
                        null
                );
                return;
            case 9:
                final String message = FenbevikUtils.getAppString(
                        R.string.admin_configure_doorcom_ble_press_button_to_activate
                );

                // Here target is the Context itself, whose HUD message is replaced, rather than an
                // object that holds a context.
                HudManager.updateHudMessage((Context)target, message);
                return;
            case 10:
                HudManager.showErrorHud(
                        ((FobDeviceHandler)target).manager.context,
                        FenbevikUtils.getAppString(R.string.admin_configure_doorcom_ble_module_wrong_ble_fob)
                );
                return;
            case 11:
                final PendingCallback callback = (PendingCallback)target;

                // With no listener nothing is reported. Otherwise the stored first and second
                // values are delivered, with true as the third argument.
                if (callback.listener != null) {
                    callback.listener.onDevice(callback.first, callback.second, true);
                }

                return;
            case 14:
                ((BackgroundTask) target).onError();
                return;
            case 15:
                final FobOperationHandler handler = (FobOperationHandler)target;

                // Holding the queue's lock stops other code that locks it from changing the queue
                // while it is joined. Each entry is followed by the separator in handler.paint, so
                // entries a and b with separator ; are saved as a;b; with a trailing separator.
                synchronized (handler.queue) {
                    final SharedPreferences.Editor editor = ((SharedPreferences)handler.host).edit();
                    final String key = (String)handler.topic;

                    final StringBuilder builder = new StringBuilder();
                    final Iterator iterator = ((ArrayDeque)handler.queue).iterator();

                    while (iterator.hasNext()) {
                        builder.append((String)iterator.next());
                        builder.append((String)handler.paint);
                    }

                    // commit writes to storage synchronously, and its boolean result is not
                    // checked.
                    editor.putString(key, builder.toString()).commit();
                }
                return;
            case 17:
                final RelaysFragment relaysFragment = (RelaysFragment)target;

                DialogUtils.showConfirmDialog(
                        relaysFragment.context,
                        relaysFragment.getString(R.string.admin_relay_doorking_relay_popup),
                        relaysFragment.getString(R.string.device_DeviceDoorKing1812x),
                        null,
                        null
                );
                return;
            case 22:
                final BluetoothPairing pairing = (BluetoothPairing)target;
                // The collect-all window of the scan is over; the fobs it listed are offered now.
                pairing.collectAll = false;

                // setupTask.controller must be a BleFobController, and setupTask.reason, when set,
                // a DeviceCallback.
                final DeviceSetupTask setupTask = pairing.connectionHelper;

                final BleFobController controller = (BleFobController)setupTask.controller;

                // pendingDevices maps each found device to a Boolean. When it is null, nothing is
                // reported or shown, but the restart check below still runs.
                if (controller.pendingDevices != null) {
                    final DeviceCallback callback2 = (DeviceCallback)setupTask.reason;

                    // A single fob is reported straight to the callback with false as the third
                    // argument, unless the callback is missing or the setup task has already
                    // finished.
                    if (controller.pendingDevices.size() == 1) {
                        if (callback2 != null && !setupTask.finished) {
                            final Map.Entry entry = (Map.Entry)controller.pendingDevices.entrySet().iterator().next();
                            callback2.onDevice((BluetoothDevice)entry.getKey(), (Boolean)entry.getValue(), false);
                        }
                    } else if (controller.pendingDevices.size() > 1) {
                        // Each fob becomes a label of name and address, e.g. Fob
                        // (AA:BB:CC:DD:EE:FF). The map's iteration order decides the order of the
                        // list.
                        controller.deviceList = new ArrayList();

                        // Several fobs found: let the user pick the one to pair
                        for (final Map.Entry entry2 : controller.pendingDevices.entrySet()) {
                            final BluetoothDevice bluetoothDevice = (BluetoothDevice)entry2.getKey();

                            controller.deviceList.add(bluetoothDevice.getName() + " (" + bluetoothDevice.getAddress() + ")");
                        }

                        final Context context = controller.context;
                        final String string = context.getString(R.string.configure_doorcom_ble_fob_select_device_to_pair);

                        final ArrayList deviceNames = controller.deviceList;
                        // A MultiEventListener of kind 4 holds the controller and callback; row
                        // picks reach it through a ListItemSelectListener of kind 0, and cancel
                        // through kind 1.
                        final MultiEventListener fragment2 = new MultiEventListener(controller, callback2, 4);

                        final AlertDialog.Builder builder2 = new AlertDialog.Builder(context);

                        builder2.setTitle(string);
                        final ArrayAdapter adapter = new ArrayAdapter<Object>(
                                context,
                                android.R.layout.simple_list_item_1,
                                deviceNames
                        );
                        // Passing -1 as the checked position means no row starts selected.
                        builder2.setSingleChoiceItems(adapter, -1, new ListItemSelectListener(fragment2, 0));
                        builder2.setNegativeButton(R.string.common_cancel, new ListItemSelectListener(fragment2, 1));

                        final AlertDialog dialog3 = builder2.create();
                        dialog3.getListView().setDividerHeight(0);
                        dialog3.show();
                        // The controller keeps the adapter that backs the open dialog's list.
                        controller.adapter = adapter;
                    }
                }

                // With several fobs seen, the scan starts again so fobs found later still reach
                // the open list.
                if (pairing.cache.size() > 1) {
                    // The check counts pairing.cache rather than pendingDevices, so it runs
                    // whether or not a list was shown.
                    pairing.restart();
                }

                return;
        }

        // Default
        final ApiSmartlock smartlock = ((SmartlockAuthTask)target).smartlock;

        ((SmartlockAuthTask)target)
                .owner
                .startSaveTask(
                        smartlock.accessToken,
                        smartlock.refreshToken,
                        smartlock.clientId,
                        false,
                        smartlock
                );
    }
}
