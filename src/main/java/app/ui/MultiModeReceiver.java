/*
 * Routes each broadcast, by mode, to a handler on the target object: an incoming call screen, an
 * intercom list or a Bluetooth pairing. Mode 0 stops call alerts when the screen turns off and
 * closes the call screen when a cancellation for its contact arrives. Mode 1 posts a UI task to
 * the list fragment's handler. Every other mode follows bond state changes and queues results on
 * the pairing's BleFobController.
 */
package app.ui;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.solnotia.intercomlib.activities.CallNotificationActivity;

import app.fenbevik.core.BluetoothPairing;
import app.util.BleFobController;
import app.util.BondingMessageTask;
import app.util.NotifyBondResultTask;

/**
 * One receiver class for several broadcasts; the mode picks the handler and what target must be.
 * The no-argument constructor uses mode 2 with no target. Mode 2 was Firebase Messaging's topic
 * sync connectivity receiver, which R8 had merged in here; Firebase runs its own copy, so no case
 * is kept for it and nothing creates this receiver with mode 2.
 */
public final class MultiModeReceiver extends BroadcastReceiver {
    public final int mode;
    /**
     * The target is cast to the type its mode expects on each broadcast, so it must match the mode
     * it was created with.
     */
    public Object target;

    public MultiModeReceiver() {
        this.mode = 2;
    }

    public MultiModeReceiver(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent input) {
        switch (this.mode) {
            case 0: {
                CallNotificationActivity activity = (CallNotificationActivity) this.target;
                if (input != null && input.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    activity.stopAlerts();
                } else if (input != null &&
                        input.getExtras() != null &&
                        input.getExtras().getBoolean("extra_call_canceled", false) &&
                        activity.contact.deviceId != null &&
                        input.getExtras().getString("extra_intercom_user", "").equals(activity.contact.deviceId)) {
                    // The call screen finishes only when the cancel flag is set and the intercom
                    // user extra equals the contact's device id.
                    activity.finish();
                }
                return;
            }
            case 1: {
                input.getStringExtra("message");
                IntercomListFragment listFragment = (IntercomListFragment) this.target;
                // While the fragment is paused, the broadcast is dropped, not queued.
                if (!listFragment.paused) {
                    listFragment.handler.post(new DeferredUiTask(listFragment, 2));
                }
                return;
            }
            default: {
                String action = input.getAction();
                // The values 10, 11 and 12 are BluetoothDevice.BOND_NONE, BOND_BONDING and
                // BOND_BONDED. A missing extra yields Integer.MIN_VALUE, which falls to the
                // default case and returns without unregistering.
                int bondState = input.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
                if (action != null && action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    BluetoothPairing pairing = (BluetoothPairing) this.target;
                    switch (bondState) {
                        // bond removed
                        case 10: {
                            DeviceManager device = pairing.callback;
                            if (device != null) {
                                ((BluetoothDevice) device.value).getAddress();
                                // A code 0 message is queued, and the callback is cleared so later
                                // broadcasts do not report this pairing attempt again.
                                BondingMessageTask task = new BondingMessageTask(device, 0);
                                ((BleFobController) device.context).enqueue(task);
                                pairing.callback = null;
                            }
                            pairing.cancelTimeout();
                            break;
                        }
                        // bonding in progress
                        case 11: {
                            pairing.cancelTimeout();
                            DeviceManager device = pairing.callback;
                            if (device != null) {
                                ((BluetoothDevice) device.value).getAddress();
                                BleFobController controller = (BleFobController) device.context;
                                // While bonding, the controller's current work is cancelled before
                                // the code 1 message is queued. Returning here keeps the receiver
                                // registered to hear the final state.
                                controller.cancel();
                                controller.enqueue(new BondingMessageTask(device, 1));
                            }
                            return;
                        }
                        // bonded
                        case 12: {
                            DeviceManager device = pairing.callback;
                            if (device != null) {
                                BluetoothDevice bluetoothDevice = (BluetoothDevice) device.value;
                                bluetoothDevice.getAddress();
                                MultiCallbackHandler pairedDevice = (MultiCallbackHandler) device.store;
                                // The bond result is queued only when the device manager has a
                                // store, and the callback is cleared either way.
                                if (pairedDevice != null) {
                                    NotifyBondResultTask task = new NotifyBondResultTask(pairedDevice, bluetoothDevice, 0);
                                    ((BleFobController) device.context).enqueue(task);
                                }
                                pairing.callback = null;
                            }
                            break;
                        }
                        default:
                            return;
                    }
                    // Reached only from the bond-removed and bonded cases, so the pairing's
                    // receiver is unregistered once bonding ends either way.
                    context.unregisterReceiver(pairing.bondReceiver);
                }
                return;
            }
        }
    }
}
