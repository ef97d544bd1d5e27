/*
 * Click listener for the door-chime detail screen that either lets the user choose the config's
 * ringtone or plays it on the device. Results come back through CallbackHandler instances bound to
 * this listener: code 21 for the picker and code 22 for the sound task.
 */
package peripheral;

import android.view.View;

import app.admin2.CallbackHandler;
import app.sound.SoundNames;
import config.ConfigEntry;
import app.util.DialogUtils;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralDoorChimeFragment;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralDoorChime;

public final class DoorChimeDetailClickListener implements View.OnClickListener {
    public final ConfigureDetailPeripheralDoorChimeFragment fragment;
    public final int clickType;

    public DoorChimeDetailClickListener(ConfigureDetailPeripheralDoorChimeFragment configureDetailPeripheralDoorChimeFragment, int i) {
        this.clickType = i;
        this.fragment = configureDetailPeripheralDoorChimeFragment;
    }

    @Override
    public final void onClick(View view) {
        // Type 0 opens the ringtone picker for the config's sound. Any other type plays the sound through
        // SaveDoorChimeTask.
        switch (this.clickType) {
            case 0:
                ConfigureDetailPeripheralDoorChimeFragment configureDetailPeripheralDoorChimeFragment = this.fragment;
                // The stored ringtone is converted with SoundNames.toDbName before it is passed to
                // the picker.
                DialogUtils.showRingtonePicker(configureDetailPeripheralDoorChimeFragment.context, SoundNames.toDbName(configureDetailPeripheralDoorChimeFragment.config2.ringtone), new CallbackHandler(this, 21));
                return;
            default:
                ConfigureDetailPeripheralDoorChimeFragment configureDetailPeripheralDoorChimeFragment2 = this.fragment;
                ConfigEntry config = configureDetailPeripheralDoorChimeFragment2.config2;
                // Volume is read from the peripheral cast to PeripheralDoorChime, so the
                // peripheral must be a door chime. With callback code 22, the task re-enables
                // testSoundButton only when config2.ring is true.
                SaveDoorChimeTask saveDoorChimeTask = new SaveDoorChimeTask(new CallbackHandler(this, 22), configureDetailPeripheralDoorChimeFragment2.getActivity(), configureDetailPeripheralDoorChimeFragment2.controller, configureDetailPeripheralDoorChimeFragment2.peripheral, config.ringtone, ((PeripheralDoorChime) configureDetailPeripheralDoorChimeFragment2.peripheral).volume, config.duration, configureDetailPeripheralDoorChimeFragment2.testSoundButton);
                saveDoorChimeTask.execute(new Void[0]);
        }
    }
}
