/*
 * Click handler for the device settings relay row. Mode 0 opens a single-choice chooser of relay
 * options for the selected device; any other mode shows an explanatory dialog about relays.
 */
package app.ui;

import android.view.View;

import com.fenbevik.fenbevik.R;

import app.admin.DoorbellChooserFragment;
import app.device.RelayOption;
import app.util.DialogUtils;

import java.util.ArrayList;

public final class RelayClickListener implements View.OnClickListener {
    public final int mode;
    public final DeviceSettingsFragment host;

    public RelayClickListener(DeviceSettingsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        DeviceSettingsFragment fragment = host;
        switch (mode) {
            case 0:
                RelayOption current = fragment.selectedDevice.state;

                DoorbellChooserFragment chooser = new DoorbellChooserFragment();
                // The choices come from the account's relay elements and peripherals for the
                // selected device, with the current state passed in so the list can reflect it.
                chooser.items = RelayOption.buildList(
                        fragment.account.buildRelayChoices(
                                fragment.account.relayElements,
                                fragment.account.peripherals,
                                fragment.selectedDevice),
                        false, null, current);

                chooser.filterEnabled = true;
                // With no current state, an option built from two nulls is preselected in its
                // place.
                chooser.setSelectedDoorbell(current == null ? new RelayOption(null, null) : current);
                // MultiCallback with code 0 receives the pick and holds the same item list the
                // chooser shows.
                chooser.listener = new MultiCallback(fragment, chooser.items, chooser, 0);
                chooser.multiSelect = false;

                fragment.showFragment(chooser);
                break;
            default:
                DialogUtils.showConfirmDialog(
                        fragment.context,
                        fragment.getString(R.string.settings_main_relay_info_android),
                        fragment.getString(R.string.settings_main_relay_title),
                        null,
                        null);
                break;
        }
    }
}
