/*
 * Handles a click on one of the admin settings rows, with kind choosing the branch: kind 0 shows
 * an info dialog about the notification mode, kind 1 opens the display settings screen, and any
 * other kind opens image settings. Each branch works on the owning AdminSettingsFragment. Both
 * screen branches open their fragment through its connectPeripheral.
 */
package app.ui;

import android.view.View;

import com.fenbevik.fenbevik.R;

import app.admin.MessageDialogFragment;
import app.admin.display.AdminDisplayFragment2;
import app.admin2.ImageSettingsFragment;
import app.device.IntercomDevice;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Only 0 and 1 are named, and every other value takes the image
     * settings branch.
     */
    public final int kind;
    public final AdminSettingsFragment owner;

    public ActionClickListener(AdminSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        AdminSettingsFragment fragment = this.owner;
        switch (this.kind) {
            case 0:
                IntercomDevice device = AdminSettingsFragment.sharedDevice;
                fragment.getClass();
                MessageDialogFragment messageDialog = new MessageDialogFragment(0);
                messageDialog.message = fragment.getString(R.string.admin_connect_notification_mode_info_message);
                messageDialog.title = fragment.getString(R.string.admin_connect_notification_mode_title_short);
                messageDialog.show(fragment.getActivity().getFragmentManager(), null);
                break;
            case 1:
                if (fragment.displayFragment == null) {
                    // The display fragment is created once and kept on the owner, so later clicks
                    // reuse it with fresh display settings.
                    fragment.displayFragment = new AdminDisplayFragment2();
                }
                fragment.displayFragment.settings = fragment.info.getDisplayModule();
                // Changes are flagged as soon as the screen opens, not when something inside it is
                // edited.
                fragment.setChanges(true);
                fragment.connectPeripheral(fragment.displayFragment, null);
                break;
            default:
                device = AdminSettingsFragment.sharedDevice;
                fragment.getClass();
                ImageSettingsFragment settingsFragment = new ImageSettingsFragment();
                // The image screen edits the values held by observerOne of the owner's settings
                // and reports back to the owner through controller.
                settingsFragment.settingValues = fragment.settings.observerOne.value;
                settingsFragment.controller = fragment;
                fragment.connectPeripheral(settingsFragment, null);
        }
    }
}
