/*
 * Handles taps and swipe deletes on the settings list of intercom devices. Both actions index into
 * the device store's peripheral list by position. A tap selects that device and opens its settings
 * screen with its credentials. A delete removes the device from notification channels, registries,
 * monitoring and shortcuts, then redraws the list.
 */
package app.ui;

import android.content.Intent;
import android.os.Build;

import com.fenbevik.fenbevik.R;

import app.adapter.ItemActions;
import app.admin.BaseFragment;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.IntercomRegistry;
import app.model.MonitorRegistry;
import app.util.AppUtils;
import app.util.DialogUtils;
import de.solnotia.intercomlib.app.C2DMLibReceiver;
import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;

public final class ListItemActionListener implements ItemActions {
    public final SettingsFragment host;

    public ListItemActionListener(SettingsFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void selectItem(int position) {
        SettingsFragment fragment = host;
        try {
            // The position indexes the store's list, which must be an ArrayList. An out-of-range
            // position is caught and only printed.
            IntercomDevice device = (IntercomDevice) ((ArrayList) fragment.deviceStore.getPeripherals()).get(position);
            fragment.deviceStore.selectPeripheral(device);
            BaseFragment devFragment = new DeviceSettingsFragment();
            Intent intent = new Intent();
            // The device id and password travel to the settings screen as the user and pass
            // extras.
            intent.putExtra("user", device.deviceId);
            intent.putExtra("pass", device.password);
            devFragment.intent = intent;
            fragment.showFragment(devFragment);
            // The adapter reloads from the store only when it already shows items.
            if (fragment.deviceAdapter.items.size() > 0) {
                fragment.deviceAdapter.items = fragment.deviceStore.getPeripherals();
                fragment.deviceAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSwipeable(int position) {
        // Every row can be swiped.
        return true;
    }

    @Override
    public void deleteItem(int position) {
        SettingsFragment fragment = host;
        try {
            IntercomDevice device = (IntercomDevice) ((ArrayList) fragment.deviceStore.getPeripherals()).get(position);
            IntercomInfo info = fragment.deviceStore.getDeviceFor(device);
            // The cleanup steps run in this order. If one throws, the rest are skipped and a retry
            // dialog is shown.
            C2DMLibReceiver.deleteChannels(device);
            device.resetPeripherals(info.peripherals);
            ((IntercomApp) fragment.getAppContext()).prefetchUrls();
            IntercomRegistry.getInstance().removePeripheral(fragment.context, device);
            fragment.devices.remove(device);
            MonitorRegistry.getInstance().stopThread(fragment.getAppContext(), device);
            // App shortcuts exist from API level 25.
            if (Build.VERSION.SDK_INT >= 25) {
                AppUtils.updateShortcuts(fragment.context);
            }
            if (DemoAccountManager.getInstance().launched) {
                DemoAccountManager.getInstance().refresh(fragment.context, true);
            }
        } catch (Exception e) {
            DialogUtils.showOkDialogRes(R.string.err_save_retry, fragment.context);
            e.printStackTrace();
        }
        // The list is redrawn whether or not the delete succeeded.
        fragment.deviceAdapter.notifyDataSetChanged();
    }
}
