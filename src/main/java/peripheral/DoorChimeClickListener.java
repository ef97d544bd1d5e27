/*
 * Handles three buttons on the door-chime configuration screen, chosen by clickType. Type 0 opens
 * the doorbell timetable and reports it through the fragment's change callback. Type 1 plays the
 * configured ringtone on the device. Any other type opens the doorbell target selection, or goes
 * straight to the detail screen when exactly one item is available.
 */
package peripheral;

import app.action.TypedHolder;
import app.admin.ListSelectionFragment;
import app.device.IntercomDevice;
import config.ConfigEntry;
import config.Peripheral2;
import app.ui.AdminSettingsFragment;
import app.ui.ActionRunnable;
import app.ui.DeviceManager;
import app.ui.SettleRunnable;

import android.view.View;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.util.ArrayList;

public final class DoorChimeClickListener implements View.OnClickListener {
    public final ConfigurePeripheralDoorChimeFragment fragment;
    public final int clickType;

    public DoorChimeClickListener(ConfigurePeripheralDoorChimeFragment configurePeripheralDoorChimeFragment, int i) {
        this.clickType = i;
        this.fragment = configurePeripheralDoorChimeFragment;
    }

    @Override
    public final void onClick(View view) {
        ConfigurePeripheralDoorChimeFragment doorChimeFragment = this.fragment;
        switch (this.clickType) {
            case 0:
                doorChimeFragment.peripheral.timetable.tryOpen("doorbell", "all", null, null);
                doorChimeFragment.changeCallback.trigger(doorChimeFragment.peripheral.timetable, "notify", "", doorChimeFragment.getString(R.string.timetable_schedule_timetable_title), true);
                return;
            case 1:
                // Ringtone and duration come from the first config entry, so configs must hold at
                // least one entry or get(0) throws.
                ConfigEntry config = (ConfigEntry) doorChimeFragment.peripheral.configs.get(0);
                // The null callback makes SaveDoorChimeTask re-enable testSoundButton
                // unconditionally when it finishes.
                SaveDoorChimeTask saveDoorChimeTask = new SaveDoorChimeTask(null, doorChimeFragment.getActivity(), doorChimeFragment.controller, doorChimeFragment.editedPeripheral, config.ringtone, doorChimeFragment.peripheral.volume, config.duration, doorChimeFragment.testSoundButton);
                saveDoorChimeTask.execute(new Void[0]);
                return;
            default:
                TypedHolder settingsAssets = doorChimeFragment.changeCallback;
                Peripheral peripheral2 = doorChimeFragment.editedPeripheral;
                ArrayList arrayList = doorChimeFragment.availableItems;
                // getClass() makes a null changeCallback fail here with a NullPointerException
                // before any further work.
                settingsAssets.getClass();
                int size = arrayList.size();
                // The admin settings fragment is reached through two wrapped targets: the
                // ActionRunnable first, then the SettleRunnable.
                SettleRunnable settleRunnable = (SettleRunnable) ((ActionRunnable) settingsAssets.target).target;
                // With exactly one candidate, the detail screen opens for it directly; zero or
                // several candidates go to the list picker instead.
                if (size == 1) {
                    AdminSettingsFragment.openPeripheralDetail((AdminSettingsFragment) settleRunnable.target, peripheral2, (Peripheral2) arrayList.get(0), true, null);
                } else {
                    AdminSettingsFragment adminSettingsFragment = (AdminSettingsFragment) settleRunnable.target;
                    IntercomDevice currentDevice2 = AdminSettingsFragment.sharedDevice;
                    adminSettingsFragment.getClass();
                    ListSelectionFragment doorPeripheralFragment = new ListSelectionFragment();
                    // The listener carries the admin fragment and the edited peripheral, for use
                    // when an item is selected.
                    doorPeripheralFragment.listener = new DeviceManager(adminSettingsFragment, peripheral2);
                    doorPeripheralFragment.items = arrayList;
                    doorPeripheralFragment.title = adminSettingsFragment.getString(R.string.admin_configure_doorcom_doorbell);
                    adminSettingsFragment.openFragment(doorPeripheralFragment);
                }
        }
    }
}
