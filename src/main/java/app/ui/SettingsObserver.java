/*
 * Receives a value chosen in a selection list and applies it to the fragment that opened it, with
 * mode picking how. Mode 0 turns a notification mode text into its number, updates the label and
 * the device settings, and flags changes. Any other mode stores an LED mode on the info panel and
 * enables or disables its brightness row. The data argument is always read as the selected text.
 */
package app.ui;

import android.content.Context;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment2;
import app.admin.InfoPanelFragment;
import app.device.DeviceSettings;
import app.device.IntercomDevice;
import app.device.ValueObserver;
import app.device2.InfoModule;
import app.messaging.Logger;
import app.transport.IntArrays;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import de.solnotia.intercomlib.app.IntercomApp;

import java.util.Observable;
import java.util.Observer;

public final class SettingsObserver implements Observer {
    /**
     * Mode 0 expects owner to be an AdminSettingsFragment; every other value expects an
     * InfoPanelFragment.
     */
    public final int mode;
    public final BaseFragment2 owner;

    public SettingsObserver(BaseFragment2 fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void update(Observable observable, Object data) {
        int notificationMode = 0;
        BaseFragment2 owner = this.owner;
        switch (mode) {
            case 0:
                IntercomDevice defaultDevice = AdminSettingsFragment.sharedDevice;
                AdminSettingsFragment fragment = (AdminSettingsFragment) owner;
                fragment.getClass();
                String selectedItem = (String) data;
                Context context = fragment.context;
                Logger.setLevel(2);
                // The text is matched against the localized option labels: "only new" gives 3 and
                // "new and deprecated" gives 2. Null or any other text leaves 0, so nothing below
                // runs.
                if (selectedItem != null) {
                    if (selectedItem.equals(context.getResources().getString(R.string.admin_connect_notification_mode_only_new))) {
                        notificationMode = 3;
                    }
                    if (selectedItem.equals(context.getResources().getString(R.string.admin_connect_notification_mode_new_and_deprecated))) {
                        notificationMode = 2;
                    }
                }
                if (notificationMode != 0) {
                    // labels holds the "new and deprecated" short text at 0 and the "only new" one
                    // at 1. labelIndex must fall in 0..1, or the lookup throws
                    // ArrayIndexOutOfBoundsException.
                    int labelIndex = IntArrays.minusOne(notificationMode) - 1;
                    TextView modeLabel = fragment.notificationVersionText;
                    String[] labels = new String[2];
                    labels[0] = context.getResources().getString(R.string.admin_connect_notification_mode_new_and_deprecated_short);
                    labels[1] = context.getResources().getString(R.string.admin_connect_notification_mode_only_new_short);
                    modeLabel.setText(labels[labelIndex]);
                    DeviceSettings deviceSettings = fragment.settings;
                    ValueObserver observer = deviceSettings.notificationObserver;
                    if (observer != null) {
                        // Observers of the notification setting get the label text, while the
                        // settings keep the number.
                        observer.setValue(FenbevikUtils.getNotificationModeLabel(notificationMode, IntercomApp.appContext));
                    }
                    deviceSettings.notificationMode = notificationMode;
                    fragment.setChanges(true);
                }
                break;
            default:
                InfoPanelFragment panel = (InfoPanelFragment) owner;
                InfoModule configuration = panel.configuration;
                Context panelContext = panel.getContext();
                String selectedMode = (String) data;
                // The LED mode is stored as its number in the configuration's width field.
                configuration.width = FenbevikUtils.ledModeToInt(panelContext, selectedMode);
                panel.modeText.setText(selectedMode);
                boolean brightnessEnabled;
                // Mode 1 disables the brightness row; every other mode enables it.
                if (FenbevikUtils.ledModeToInt(panel.getContext(), selectedMode) == 1) {
                    brightnessEnabled = false;
                } else {
                    brightnessEnabled = true;
                }

                DialogUtils.setEnabledRecursive(panel.brightnessRow, brightnessEnabled);
                // Changes are flagged on panel.settings, not on the panel itself.
                panel.settings.setChanges(true);
        }

    }
}
