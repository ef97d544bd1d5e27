package app.admin2;

import android.view.View;
import android.widget.CompoundButton;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

/**
 * Handles the switches of SipSettingsFragment, chosen by switchType. Every case marks the fragment
 * changed first. Case 0 sets the enabled flag and shows or hides the main content. Case 1 only
 * marks the change. Case 2 shows a DTMF info toast when switched on and updates relay visibility.
 * Any other value toggles the incoming-user layout.
 */
public final class SettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final int switchType;
    public final SipSettingsFragment owner;

    public SettingsSwitchListener(SipSettingsFragment owner, int switchType) {
        this.switchType = switchType;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (switchType) {
            case 0:
                SipSettingsFragment fragment = owner;
                fragment.setChanges(true);

                fragment.settings.enabled = checked;
                fragment.mainContent.setVisibility(checked ? View.VISIBLE : View.GONE);
                break;
            case 1:
                owner.setChanges(true);
                break;
            case 2:
                fragment = owner;
                fragment.setChanges(true);
                if (checked) {
                    DialogUtils.showToastRes(R.string.admin_sip_settings_dtmf_info, fragment.getActivity());
                }

                // Relay visibility follows the switch in both directions, while the toast appears
                // only when it is switched on.
                fragment.updateRelayVisibility(checked);
                break;
            default:
                fragment = owner;
                fragment.setChanges(true);
                // This branch reads allowIncomingSwitch itself rather than the checked argument,
                // and only when the settings have an incoming-call user.
                if (fragment.settings.hasIncomingCallUser) {
                    boolean switchState = fragment.allowIncomingSwitch.isChecked();
                    fragment.allowIncomingUserLayout.setVisibility(switchState ? View.VISIBLE : View.GONE);
                }
        }
    }
}
