/*
 * Routes a CompoundButton check change to one of thirteen handlers, chosen by kind, and each
 * handler casts target to the type it edits. kind is fixed when the object is built, but target
 * stays public and writable, so the no-argument constructor can bind its setting item later. Most
 * handlers copy the new checked value into a model field, a fragment flag or a preference, or they
 * show and hide views. Many then mark the owning screen as changed or refresh it. Any kind outside
 * 0 to 11 falls through to the push-notification handler.
 */
package app.ui;

import android.view.View;
import android.widget.CompoundButton;

import app.admin2.CameraFragment;
import app.admin2.AdminSimSettingsFragment;
import app.admin2.AdminFavoriteDetailFragment;
import app.admin2.TimeBasedActionFragmentBase;
import app.dialog.SettingItem;
import app.device.IntercomDevice;
import app.model.DoorcomClient;
import settings.PushNotificationFragment;

import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralCreateFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralDoorChimeFragment;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;
import de.solnotia.intercomlib.view.CheckBoxTriStates;

public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public Object target;
    public final int kind;

    // Listener for a setting item; the target is assigned afterwards.
    public CheckedChangeDispatcher() {
        // Kind 4 is the setting-item handler, which only copies isChecked into
        // SettingItem.checked.
        this.kind = 4;
    }

    public CheckedChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case casts target without a check, so a target of the wrong type throws
        // ClassCastException on the first check change.
        switch (kind) {
            case 0:
                DoorcomClient userClient = AdminUserFragment.deviceManager;
                ((AdminUserFragment) target).setSipFieldsEnabled(isChecked);
                return;
            case 1:
                DoorcomClient loginClient = AdminLoginFragment.defaultMode;
                AdminLoginFragment adminLoginFragment = (AdminLoginFragment) target;
                // The choice is saved under "saveAdminLogin" in the "AdminPrefs" preferences with
                // mode 0. It is also passed to the login model, so both hold the same value.
                adminLoginFragment.context.getSharedPreferences("AdminPrefs", 0)
                        .edit().putBoolean("saveAdminLogin", isChecked).apply();
                adminLoginFragment.loginModel.setSaveLogin(isChecked);
                return;
            case 2:
                // The checked state maps straight onto turning the relay's buzzer sound on or off.
                RelayModel relayModel = (RelayModel) target;
                if (isChecked) {
                    relayModel.enableBuzzerSound();
                } else {
                    relayModel.disableBuzzerSound();
                }
                return;
            case 3:
                // This handler ignores isChecked and steps its own state. State 0 goes to 1. State
                // 1 goes to -1 when allowIndeterminate is set, and to 0 otherwise. State -1 goes
                // to 0 with allowIndeterminate, and to 1 otherwise. So with allowIndeterminate the
                // cycle is 0, 1, -1, 0, and without it the cycle is 0, 1, 0. Any other state value
                // is left unchanged.
                CheckBoxTriStates checkBoxTriStates = (CheckBoxTriStates) target;
                int state = checkBoxTriStates.state;
                if (state != -1) {
                    if (state != 0) {
                        if (state == 1) {
                            checkBoxTriStates.setState(checkBoxTriStates.allowIndeterminate ? -1 : 0);
                            return;
                        }
                        return;
                    }
                    checkBoxTriStates.setState(1);
                    return;
                }
                checkBoxTriStates.setState(!checkBoxTriStates.allowIndeterminate ? 1 : 0);
                return;
            case 4:
                ((SettingItem) target).checked = isChecked;
                return;
            case 5:
                // isPressed is true only while the user presses the view, so a change set from
                // code does not mark the admin session as changed. Control visibility and
                // stateHolder.enabled still follow the new value in both cases.
                if (buttonView.isPressed()) {
                    ((CameraFragment) target).adminSession.setChanges(true);
                }
                if (isChecked) {
                    ((CameraFragment) target).showControls();
                    ((CameraFragment) target).startStream();
                } else {
                    ((CameraFragment) target).controlsLayout.setVisibility(View.GONE);
                    ((CameraFragment) target).overlayView.setVisibility(View.GONE);
                }
                ((CameraFragment) target).stateHolder.enabled = isChecked;
                return;
            // The sim flag is written before updateViews so the refreshed views show the new
            // value, and then the screen is marked as changed.
            case 6:
                ((AdminSimSettingsFragment) target).sim.enabled = isChecked;
                ((AdminSimSettingsFragment) target).updateViews();
                ((AdminSimSettingsFragment) target).setChanges(true);
                return;
            case 7:
                // Only a user press updates defaultSelected. A change made from code is ignored,
                // and nothing is marked as changed.
                if (buttonView.isPressed()) {
                    ((AdminFavoriteDetailFragment) target).defaultSelected = isChecked;
                    return;
                }
                return;
            case 8:
                // The switch is shown for one-time schedules only, whose state it is.
                ((TimeBasedActionFragmentBase) target).navigator.setOnce(isChecked);
                ((TimeBasedActionFragmentBase) target).setChanges(true);
                return;
            case 9:
                PeripheralCreateFragment peripheralCreateFragment = (PeripheralCreateFragment) target;
                // The viewer user is cleared first, so the checked branch leaves no viewer user
                // selected.
                peripheralCreateFragment.createdViewerUser = null;
                if (isChecked) {
                    peripheralCreateFragment.selectViewerUserLink.setVisibility(View.GONE);
                    peripheralCreateFragment.viewerUserLayout.setVisibility(View.VISIBLE);
                    peripheralCreateFragment.viewerUserCommentField.setText("");
                    return;
                }
                // When unchecked, the entry at index 1 of the controller's users becomes the
                // viewer. That list must hold at least two entries, and that entry must be an
                // IntercomDevice. Its deviceId and adminName fill the header and the subtitle.
                peripheralCreateFragment.createdViewerUser = (IntercomDevice) ((PeripheralCreateFragment) target).controller.getUsers().get(1);
                peripheralCreateFragment.selectViewerUserLink.setVisibility(View.VISIBLE);
                peripheralCreateFragment.viewerUserLayout.setVisibility(View.GONE);
                peripheralCreateFragment.selectedUserHeader.setText(peripheralCreateFragment.createdViewerUser.deviceId);
                peripheralCreateFragment.selectedUserSubtitle.setText(peripheralCreateFragment.createdViewerUser.adminName);
                return;
            case 10:
                // The fragment's edited peripheral must be a PeripheralUserPwd. Checked stores 1
                // in lightOnAction and unchecked stores 0, then the object is written back and the
                // screen is marked as changed.
                PeripheralUserPwd peripheralUserPwd = (PeripheralUserPwd) ((PeripheralEditUserPwdFragment) target).editedPeripheral;
                peripheralUserPwd.lightOnAction = isChecked ? 1 : 0;
                ((PeripheralEditUserPwdFragment) target).editedPeripheral = peripheralUserPwd;
                ((PeripheralEditUserPwdFragment) target).setChanges(true);
                return;
            // ring is set on config2 before updateEnabledState runs, so that call sees the new
            // value.
            case 11:
                ((ConfigureDetailPeripheralDoorChimeFragment) target).config2.ring = isChecked;
                ((ConfigureDetailPeripheralDoorChimeFragment) target).updateEnabledState();
                return;
            // Kinds 12 and above, and any negative kind, land here.
            default:
                ((PushNotificationFragment) target).setEnabledAndSave(isChecked);
                return;
        }
    }
}
