/*
 * Handles four controls on a His station detail screen, chosen by clickType: picking the station
 * icon from a gallery, choosing the ring sound, choosing the ring LED color, and opening the
 * station's menu configuration. Icon and sound choices come back through CallbackHandler codes 23
 * and 25 bound to this listener. The color popup is stored in the fragment's popup field, which
 * ColorPickerCallback.clearTarget nulls for kind 0, and the follow-up work runs from a posted
 * TaskRunnable2.
 */
package peripheral;

import app.admin.ImageGalleryFragment;
import app.admin2.CallbackHandler;
import app.device.IntercomInfo;
import app.fenbevik.FenbevikStation;
import app.sound.SoundNames;
import app.peripheral.settings.HisSettingsFragment;
import app.ui.BaseDeviceFragment;
import app.ui.TaskRunnable2;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import android.content.Context;
import android.view.View;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralHisFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.view.ColorPickerPopup;

public final class HisPeripheralClickListener implements View.OnClickListener {
    public final ConfigureDetailPeripheralHisFragment fragment;
    public final int clickType;

    public HisPeripheralClickListener(ConfigureDetailPeripheralHisFragment configureDetailPeripheralHisFragment, int i) {
        this.clickType = i;
        this.fragment = configureDetailPeripheralHisFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.clickType) {
            case 0:
                // A fresh gallery fragment is built on each click and opened through the detail
                // fragment.
                ImageGalleryFragment separatedListFragment = new ImageGalleryFragment();
                ConfigureDetailPeripheralHisFragment configureDetailPeripheralHisFragment = this.fragment;
				// Icons are loaded by name prefix. The chosen one comes back through
				// CallbackHandler code 23.
				separatedListFragment.images = FenbevikUtils.loadDrawableSeries(configureDetailPeripheralHisFragment.context, "his_icon_dynamic_station_");
                separatedListFragment.listener2 = new CallbackHandler(this, 23);
                configureDetailPeripheralHisFragment.openFragment(separatedListFragment);
                return;
            case 1:
                ConfigureDetailPeripheralHisFragment configureDetailPeripheralHisFragment2 = this.fragment;
				// The stored ringtone goes through SoundNames.toDbName before reaching the picker,
				// the same conversion the door-chime detail screen uses.
				DialogUtils.showRingtonePicker(configureDetailPeripheralHisFragment2.context, SoundNames.toDbName(configureDetailPeripheralHisFragment2.config3.ringtone), new CallbackHandler(this, 25));
                return;
            case 2:
                ConfigureDetailPeripheralHisFragment configureDetailPeripheralHisFragment3 = this.fragment;
                Context context = configureDetailPeripheralHisFragment3.context;
                // The popup opens on the station's current ring LED color, which is used as both
                // the initial and the current color.
                int i = configureDetailPeripheralHisFragment3.config3.ringLedColor;
                int[] iArr = HisSettingsFragment.LED_COLORS;
                ColorPickerPopup colorPickerPopup = new ColorPickerPopup();
                colorPickerPopup.initialColor = i;
                // Brightness, indicator and hex field are off, alpha is on, and
                // HisSettingsFragment.LED_COLORS supplies the preset swatches.
                colorPickerPopup.enableBrightness = false;
                colorPickerPopup.enableAlpha = true;
                colorPickerPopup.showIndicator = false;
                colorPickerPopup.showHex = false;
                colorPickerPopup.predefinedColors = iArr;
                colorPickerPopup.currentColor = i;
                // The popup is kept on the fragment so later code can reach and clear it. The work
                // with it is handed to a TaskRunnable2 (code 16) posted to ledColorLayout's
                // message queue, so it runs after this click returns.
                configureDetailPeripheralHisFragment3.popup = colorPickerPopup;
                configureDetailPeripheralHisFragment3.ledColorLayout.post(new TaskRunnable2(configureDetailPeripheralHisFragment3, view, 16));
                return;
            default:
                ConfigurePeripheralHisMenuFragment configurePeripheralHisMenuFragment = new ConfigurePeripheralHisMenuFragment();
                ConfigureDetailPeripheralHisFragment configureDetailPeripheralHisFragment4 = this.fragment;
                // Controller and model are shared references, so the menu screen acts on the same
                // objects as this one.
                BaseDeviceFragment appContext = configureDetailPeripheralHisFragment4.controller;
                configurePeripheralHisMenuFragment.controller = appContext;
                configurePeripheralHisMenuFragment.model = configureDetailPeripheralHisFragment4.model;
                Peripheral peripheral = configureDetailPeripheralHisFragment4.peripheral;
                FenbevikStation station = configureDetailPeripheralHisFragment4.config3;
                IntercomInfo intercomInfo = configureDetailPeripheralHisFragment4.currentUser;
                configurePeripheralHisMenuFragment.peripheral = peripheral;
                // The menu fragment edits an existing station, so isNew is false.
                configurePeripheralHisMenuFragment.isNew = false;
                configurePeripheralHisMenuFragment.config = station;
                configurePeripheralHisMenuFragment.currentUser = intercomInfo;
                // The device is looked up only when the station is a FenbevikStation and
                // intercomInfo is non-null. Otherwise it stays unset.
                if (station instanceof FenbevikStation && intercomInfo != null) {
                    configurePeripheralHisMenuFragment.session = intercomInfo.findDevice(station.user);
                }
                // config3 is assigned both as config and as peripheralSettings.
                configurePeripheralHisMenuFragment.peripheralSettings = configureDetailPeripheralHisFragment4.config3;
                configureDetailPeripheralHisFragment4.openFragment(configurePeripheralHisMenuFragment);
        }
    }

}
