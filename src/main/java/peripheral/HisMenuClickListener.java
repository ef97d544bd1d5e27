/*
 * Handles two buttons on the His peripheral configuration screen. Type 0 shows the controller's
 * user selection dialog over matchingItems, with the choice returned through CallbackHandler code
 * 26. Any other type opens a HisSettingsFragment that shares this fragment's state.
 */
package peripheral;

import app.admin2.CallbackHandler;
import app.peripheral.settings.HisSettingsFragment;

import android.view.View;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralHisFragment;

public final class HisMenuClickListener implements View.OnClickListener {
    public final ConfigurePeripheralHisFragment fragment;
    public final int clickType;

    public HisMenuClickListener(ConfigurePeripheralHisFragment configurePeripheralHisFragment, int i) {
        this.clickType = i;
        this.fragment = configurePeripheralHisFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.clickType) {
            case 0:
                ConfigurePeripheralHisFragment configurePeripheralHisFragment = this.fragment;
				configurePeripheralHisFragment.controller.showSelectUserDialog(configurePeripheralHisFragment.matchingItems, null, false, new CallbackHandler(this, 26));
                return;
            default:
                // A new settings fragment is created on every click.
                HisSettingsFragment hisSettingsFragment = new HisSettingsFragment();
                ConfigurePeripheralHisFragment configurePeripheralHisFragment2 = this.fragment;
                // The settings fragment receives the same controller, peripheral and change callback
                // references as this fragment.
                hisSettingsFragment.controller = configurePeripheralHisFragment2.controller;
                hisSettingsFragment.model = configurePeripheralHisFragment2.model;
                hisSettingsFragment.peripheral = configurePeripheralHisFragment2.peripheral;
                hisSettingsFragment.settingsAssets = configurePeripheralHisFragment2.changeCallback;
                // The fields are assigned before openFragment, so the new fragment already holds
                // them when it is opened.
                configurePeripheralHisFragment2.openFragment(hisSettingsFragment);
        }
    }
}
