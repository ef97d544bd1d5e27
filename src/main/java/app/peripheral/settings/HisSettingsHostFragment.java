/*
 * SIP settings screen for a peripheral; it hands its collected settings to the peripheral and
 * reports no changes of its own.
 */
package app.peripheral.settings;

import app.admin2.ListResultCallback;
import app.admin2.SipSettingsFragment;
import app.ui.AdminSettingsFragment;

import de.solnotia.intercomlib.models.admin.SipSettings;

import java.util.ArrayList;

public class HisSettingsHostFragment extends SipSettingsFragment implements ListResultCallback {

    public HisSettingsHostFragment() {
        this.state = this;
    }
    
    @Override
    public final void onModelLoaded(SipSettings sip) {

    }
    
    @Override
    public final void hideKeyboard() {
        // Settings are collected first so that the peripheral receives the current form values
        // before the base hideKeyboard runs.
        this.collectSettings();
        this.peripheral.sipSettings = this.settings;
        super.hideKeyboard();
    }
    
    @Override
    public final void onListLoaded(ArrayList users) {
        AdminSettingsFragment.showAllowedUsersDialog(this, users, this.getActivity());
    }
    
    @Override
    public final boolean hasChanges() {
        return false;
    }
    
    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        // Runs after the base refresh, so this false call is applied last.
        this.updateTitleBar(false);
    }
}
