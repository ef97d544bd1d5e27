/*
 * Handles clicks on the device settings screen; each listener is bound to one button, and kind
 * chooses the action. Most kinds open a child fragment configured from the owner's selected device
 * and account. Others start the QR scanner, save settings, confirm deletion, show a QR notice or
 * start a background device task. The relay and smart lock screens are refused with a demo notice
 * while a demo account is running.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.action.TypedHolder;
import app.admin.CustomSmartlockCallbacks;
import app.admin.SmartlocksFragment;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.StringUtils;
import settings.GeofenceFragment;
import settings.PushNotificationFragment;
import settings.SecurityRelayFragment;

import de.solnotia.intercomlib.activities.QRScan;

public final class DeviceClickListener2 implements View.OnClickListener {
    /**
     * Chooses the action in onClick: 0 relay, 1 QR scan, 2 save, 3 geofence, 4 delete prompt, 5 QR
     * notice, 6 device task, and any other value smart locks.
     */
    public final int kind;
    public final DeviceSettingsFragment owner;

    public DeviceClickListener2(final DeviceSettingsFragment owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        final DeviceSettingsFragment owner = this.owner;
        switch (this.kind) {
            case 0: {
                if (DemoAccountManager.getInstance().launched) {
                    DeviceSettingsFragment.showDemoUnavailable(owner);
                    return;
                }
                // The relay screen gets the owner's selected device and account, plus a
                // TypedHolder of kind 11 bound to this listener as its lockState.
                final SecurityRelayFragment relayFragment = new SecurityRelayFragment();
                relayFragment.relayRequest = owner.selectedDevice;
                relayFragment.repository = owner.account;
                relayFragment.lockState = new TypedHolder(this, 11);
                owner.showFragment(relayFragment);
                return;
            }
            case 1: {
                // The scanner starts only when requestPermission returns true for the camera, with
                // request code 1651; otherwise the click ends there. The scan result returns to
                // the owner with request code 0, and the owner's class name goes into the owner
                // extra.
                if (AppUtils.requestPermission((Activity)owner.context, "android.permission.CAMERA", 1651)) {
                    final Intent intent = new Intent(owner.context, QRScan.class);
                    intent.putExtra("owner", owner.getClass().getSimpleName());
                    owner.startActivityForResult(intent, 0);
                    return;
                }
                return;
            }
            case 2: {
                owner.saveSettings();
                // Clearing dirty after the save marks the settings as no longer changed.
                owner.dirty = false;
                return;
            }
            case 3: {
                final GeofenceFragment geofenceFragment = new GeofenceFragment();
                // The fragment is stored on the owner before it is configured and shown. It is
                // then read back through that field as a PushNotificationFragment to set type 5
                // and the owner as its settings.
                owner.geofenceFragment = geofenceFragment;
                final IntercomDevice selectedDevice = owner.selectedDevice;
                geofenceFragment.geofenceSettings = selectedDevice;
                final IntercomInfo account = geofenceFragment.geofenceRepository = owner.account;
                geofenceFragment.ringtone = selectedDevice.sensorType;
                // Whether the trigger is enabled depends on the account's firmware version.
                geofenceFragment.enabled = selectedDevice.isTriggerEnabled(account.getFirmwareVersion());
                final PushNotificationFragment listFragment = owner.geofenceFragment;
                listFragment.type = 5;
                listFragment.settings = owner;
                owner.showFragment(listFragment);
                return;
            }
            case 4: {
                AlertDialog.Builder setPositiveButton2 = new AlertDialog.Builder(owner.context);
                // Yes runs DialogClickHandler 0 on the owner; No uses DialogDismissListener 19.
                setPositiveButton2.setMessage(owner.getText(R.string.del_doorstation)).setNegativeButton(R.string.common_no, new DialogDismissListener(19)).setPositiveButton(R.string.common_yes, new DialogClickHandler(owner, 0));
                Dialog dialog2;
                dialog2 = setPositiveButton2.create();
                if (dialog2 != null) dialog2.show();
                return;
            }
            case 5: {
                // The notice text is formatted with the string resource named by
                // StringUtils.getQrTypeKey.
                DialogUtils.showOkDialog(owner.context, owner.getString(R.string.device_login_qrcode_notice, new Object[] { owner.getString(StringUtils.getQrTypeKey()) }));
                return;
            }
            case 6: {
                (owner.peripheralSyncTask = new DeviceTask(owner)).execute(new Void[0]);
                return;
            }
            default: {
                if (DemoAccountManager.getInstance().launched) {
                    DeviceSettingsFragment.showDemoUnavailable(owner);
                    return;
                }
                // The smart lock screen uses the owner's smartLockHelper as its repository,
                // installs CustomSmartlockCallbacks for this fragment as that helper's listener,
                // and keeps the owner as pendingTask.
                final SmartlocksFragment smartlocksFragment = new SmartlocksFragment();
                final IntercomDevice selectedDevice = owner.selectedDevice;
                final IntercomInfo account = owner.account;
                (smartlocksFragment.repository = owner.smartLockHelper).listener = new CustomSmartlockCallbacks(smartlocksFragment);
                smartlocksFragment.pendingTask = owner;
                owner.showFragment(smartlocksFragment);
                return;
            }
        }
    }
}
