/*
 * Handles the SIP background switch: a change made by the user's press marks the settings as
 * changed, and turning the switch off shows an info popup with only an OK button.
 */
package app.ui;

import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.util.FenbevikUtils;

public final class SipBackgroundToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final DeviceSettingsFragment owner;
    public SipBackgroundToggleListener(DeviceSettingsFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed separates a tap from a change made in code, so only taps flag changes.
        if (buttonView.isPressed()) {
            owner.setChanges(true);
        }
        // The popup appears on every switch-off, whether pressed or not.
        if (!isChecked) {
            AlertDialog dialog = new AlertDialog.Builder(owner.context).setPositiveButton(R.string.common_ok, null).create();
            dialog.setMessage(FenbevikUtils.getAppString(R.string.settings_sip_background_popup));
            dialog.show();
        }
    }

}
