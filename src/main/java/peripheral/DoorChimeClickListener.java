package peripheral;

import app.action.TypedHolder;
import app.admin.ListSelectionFragment;
import app.device.IntercomDevice;
import app.peripheral.model.DoorChimeConfig;
import app.peripheral.model.Peripheral2;
import app.ui.AdminSettingsFragment;
import app.ui.AdminSettingsHolder;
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
                // The doorbell event is set for "all" before the timetable editor opens, so the
                // editor starts from that event.
                doorChimeFragment.peripheral.timetable.setEvent("doorbell", "all", null, null);
                doorChimeFragment.typedHolder.trigger(doorChimeFragment.peripheral.timetable, "notify", "", doorChimeFragment.getString(R.string.timetable_schedule_timetable_title), true);
                return;
            case 1:
                // Uses the first config, so configs must be non-empty.
                DoorChimeConfig config = (DoorChimeConfig) doorChimeFragment.peripheral.configs.get(0);
                // A null callback means the task always re-enables the button when it finishes.
                SaveDoorChimeTask saveDoorChimeTask = new SaveDoorChimeTask(null, doorChimeFragment.getActivity(), doorChimeFragment.appContext, doorChimeFragment.currentPeripheral, config.name, doorChimeFragment.peripheral.volume, config.duration, doorChimeFragment.testSoundButton);
                saveDoorChimeTask.execute(new Void[0]);
                return;
            default:
                TypedHolder settingsAssets = doorChimeFragment.typedHolder;
                Peripheral peripheral2 = doorChimeFragment.currentPeripheral;
                ArrayList arrayList = doorChimeFragment.availableItems;
                // getClass() throws NullPointerException when typedHolder is null, before the
                // callback is read.
                settingsAssets.getClass();
                int size = arrayList.size();
                SettleRunnable settleRunnable = (SettleRunnable) settingsAssets.callback;
                // A single doorbell is selected directly. Zero or several open a selection list
                // instead.
                if (size == 1) {
                    AdminSettingsFragment.selectDoorbell((AdminSettingsFragment) ((AdminSettingsHolder) settleRunnable.target).fragment, peripheral2, (Peripheral2) arrayList.get(0), true, null);
                } else {
                    AdminSettingsFragment adminSettingsFragment = (AdminSettingsFragment) ((AdminSettingsHolder) settleRunnable.target).fragment;
                    IntercomDevice currentDevice2 = AdminSettingsFragment.sharedDevice;
                    adminSettingsFragment.getClass();
                    ListSelectionFragment doorPeripheralFragment = new ListSelectionFragment();
                    doorPeripheralFragment.listener = new DeviceManager(adminSettingsFragment, peripheral2);
                    doorPeripheralFragment.items = arrayList;
                    doorPeripheralFragment.title = adminSettingsFragment.getString(R.string.admin_configure_doorcom_doorbell);
                    adminSettingsFragment.openFragment(doorPeripheralFragment);
                }
        }
    }
}
