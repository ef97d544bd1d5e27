/*
 * Handles the protection switch of one security row. Turning it on opens a password entry and
 * confirmation dialog titled with the row's title. Turning it off tells the listener at once and
 * disables and unchecks the row's biometrics switch.
 */
package settings;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import app.action.TypedHolder;
import app.peripheral.settings.SettingsCallbacks;
import app.ui.DeviceClickListener2;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

public final class SecurityToggleListener2 implements CompoundButton.OnCheckedChangeListener {
    public final SecurityFragment fragment;
    public final String title;
    public final Switch enableSwitch;
    public final SecurityListener listener;
    public final RelativeLayout biometricsLayout;
    public final Switch biometricsSwitch;

    public SecurityToggleListener2(SecurityFragment fragment, String title, Switch enableSwitch, SecurityListener listener, RelativeLayout biometricsLayout, Switch biometricsSwitch) {
        this.fragment = fragment;
        this.title = title;
        this.enableSwitch = enableSwitch;
        this.listener = listener;
        this.biometricsLayout = biometricsLayout;
        this.biometricsSwitch = biometricsSwitch;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only presses count, so a switch changed from code, such as by setChecked, is ignored.
        if (buttonView.isPressed()) {
            SecurityFragment f = fragment;
            TypedHolder state = f.lockState;
            // lockState may be null; when it is set, its target's owner is flagged as changed
            // before either branch runs.
            if (state != null) {
                ((DeviceClickListener2) state.target).owner.setChanged(true);
            }

            if (isChecked) {
                SecurityFragment fr = fragment;
                String str1 = fr.getString(R.string.app_security_app_enter_password_alert_msg);
                String str2 = fr.getString(R.string.password);
                String str3 = fr.getString(R.string.app_security_confirm_password_message);
                String str4 = fr.getString(R.string.app_security_confirm_password_missmatch);
                Context context = fr.context;
                // The dialog's outcome goes to a SettingsCallbacks built on this listener with
                // code 15; the listener is not told of the enable here.
                SettingsCallbacks callbacks = new SettingsCallbacks(this, 15);
                FragmentActivity activity = f.getActivity();

                DialogUtils.createInputDialog(str1, this.title, str2, str3, null, 129, 129, 0, 0, 0, str4, null, null, context, callbacks, activity)
                        .show();
            } else {
                // Disabling needs no confirmation, and biometrics is switched off along with it.
                listener.onEnableChanged(false);
                DialogUtils.setEnabledRecursive(biometricsLayout, false);
                biometricsSwitch.setChecked(false);
            }
        }
    }
}
