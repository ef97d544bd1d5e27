/*
 * Adds a new peripheral to an intercom and can create a viewer user account with it. onCreateView
 * clears the peripheral name and fills a missing owner e-mail. It then lets the base class inflate
 * the create layout and, depending on firmware profile and peripheral type, wires a
 * grant-permissions picker and the viewer-user and doorbell widgets. confirmSelection blocks
 * confirmation when keycodes are used, no access item is picked, and both the doorbell and
 * viewer-user sections are visible. When the peripheral's disabled flag is set and no viewer user
 * exists yet, runSave first creates and uploads one. It then sends an add request with the policy,
 * the peripheral settings and any viewer credentials, and on success swaps in the stored
 * peripheral from a fresh fetch.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral;

import app.ui.ObserverAdapter;
import app.ui.CheckedChangeDispatcher;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.DoorcomClient;

import app.util.FenbevikUtils;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

import app.device.NameValuePair;
import app.device.IntercomInfo;
import app.device.IntercomDevice;

import app.device2.KeypadModule;

import app.dialog.HudManager;

import app.dialog.ListDialog;

import app.filter.FilterConstants;

import app.result.ResultCode;

import app.ui.peripheral.PeripheralCreateClickListener;
import app.ui.peripheral.PeripheralDetailFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creation fragment for Peripherals.
 * <p/>
 * Used for the creation + config of a new Peripheral on a IntercomDevice.
 *
 */
public class PeripheralCreateFragment extends PeripheralDetailFragment {
    /**
     * Input field for new Viewer User alias
     */
    public EditText viewerUserCommentField;

    public TextView selectedUserHeader;

    public TextView selectedUserSubtitle;

    public View selectViewerUserLink;

    public TextView doorbellText;

    public LinearLayout viewerUserLayout;

    /**
     * Container for Viewer User creation components
     */
    public RelativeLayout viewerUserTypeLayout;

    public LinearLayout doorbellLayout;

    /**
     * Checkbox for creating a new Viewer User
     */
    public CheckBox createUserCheckBox;

    /**
     * Divider link for Doorbell configuration
     */
    public View doorbellLink;

    /**
     * Created IntercomDevice instance for Viewer User
     */
    public IntercomDevice createdViewerUser;

    /**
     * The doorbell or keycode chosen for the new viewer user. onCreateView sets it to "1" when the
     * intercom has more than one doorbell, and runSave copies its code onto the new user.
     */
    public AccessItem selectedAccessItem;

    /**
     * Sent as policy "1" when true and "0" when false; when false, runSave also gives the new user
     * the relays and inputs of the other door-controller peripherals.
     */
    public boolean grantAccessPolicy = true;

    public PeripheralCreateFragment() {

    }

    @Override
    public final boolean hasChanges() {
        // Reports no unsaved changes, whatever has been entered in the form.
        return false;
    }

    @Override
    public final void confirmSelection() {
        // Confirmation is refused only when all of these hold: keycodes are used, nothing is
        // selected, and both sections exist and are visible. Those sections are looked up only
        // when the disabled flag is set, so otherwise the null checks let confirmation through.
        if (controller.usesKeycodes() && selectedAccessItem == null && (doorbellLayout != null && doorbellLayout.getVisibility() == View.VISIBLE && viewerUserLayout != null && viewerUserLayout.getVisibility() == View.VISIBLE)) {

            // The keycode hint is shown when a device is present and the intercom has a display
            // module for which KeypadModule.isKpm12Id is false; otherwise the doorbell hint is
            // shown.
            HudManager.showErrorHud(getActivity(), FenbevikUtils.getAppString(controller.device != null && controller.info.hasDisplayModule() && !KeypadModule.isKpm12Id(controller.info.getDisplayModule().label) ? R.string.admin_configure_doorcom_keycode_hint : R.string.admin_configure_doorcom_doorbell_hint));

            return;
        }

        super.confirmSelection();
    }

    /**
     * @see app.ui.peripheral.PeripheralDetailFragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Start with an empty name
        editedPeripheral.name = "";

        // Set owner email if missing
        if (editedPeripheral instanceof PeripheralUserPwd) {
            PeripheralUserPwd peripheralUserPwd = (PeripheralUserPwd) editedPeripheral;

            // The controller's owner e-mail is used only when the field is null or empty; any
            // value already set is kept.
            if (peripheralUserPwd.ownerEmail == null ||
                    peripheralUserPwd.ownerEmail.length() == 0) {

                peripheralUserPwd.ownerEmail = controller.getOwnerEmail();

                editedPeripheral = peripheralUserPwd;
            }
        }

        // The create layout is chosen only when no layout id has been set (-1); an id set earlier
        // is kept for the base class to inflate.
        if (detailLayoutId == -1) {
            detailLayoutId = R.layout.fragment_admin_peripheral_create;
        }

        // The base class must inflate rootView before any findViewById2 lookup below.
        super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout additionalConfigLayout = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_create_additional_config_ll);

        autoSave = true;

        Button createBtn = (Button) findViewById2(R.id.fragment_admin_peripheral_create_save_btn);
        createBtn.setOnClickListener(new PeripheralCreateClickListener(this, 0));

        final TextView selectedPermisions = (TextView) findViewById2(R.id.fragment_admin_peripheral_create_permisions_selection_tv);
        RelativeLayout selectedPermisionsLayout = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_create_permisions_rl);

        // The permissions picker appears only on firmware at least at profileB and only for
        // door-controller peripherals; otherwise its row is hidden. The row shows the short labels
        // while the dialog lists the long ones, with index 0 (grant to all users) preselected.
        if (controller.info.getFirmwareVersion().isAtLeast(FenbevikUtils.profileB) &&
                editedPeripheral instanceof PeripheralIODoorController) {

            final String[] selectedPermisionValues = new String[]{ getString(R.string.admin_peripheral_grant_permissions_to_all_user_short), getString(R.string.admin_peripheral_grant_permissions_to_no_user_short)
            };

            final ListDialog peripheralViewerUserListDialog = new ListDialog();
            peripheralViewerUserListDialog.title = getString(R.string.admin_peripheral_grant_permissions_title);
            peripheralViewerUserListDialog.items = new String[]{
                context.getResources().getString(R.string.admin_peripheral_grant_permissions_to_all_user),
                context.getResources().getString(R.string.admin_peripheral_grant_permissions_to_no_user)
            };
            peripheralViewerUserListDialog.setSelectedIndex(0);
            peripheralViewerUserListDialog.setSelectedText(selectedPermisionValues[0]);

            peripheralViewerUserListDialog.addObserver(new ObserverAdapter(this, selectedPermisions, selectedPermisionValues, 1));

            // Shows the preselected short label at once, before the dialog is ever opened.
            selectedPermisions.setText(peripheralViewerUserListDialog.selectedText);

            DialogUtils.bindSingleChoicePicker(selectedPermisionsLayout, peripheralViewerUserListDialog,
                    getActivity().getFragmentManager());
        }
        else {
            // hide if it's not profile B
            selectedPermisionsLayout.setVisibility(View.GONE);
        }

        // Viewer User layout and components
        LinearLayout viewerUserContainer = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_viewer_user_ll);
        // The viewer-user section is built only when the peripheral's disabled flag is set.
        // Otherwise its container is hidden and its widget fields stay null, which the null checks
        // in confirmSelection rely on.
        if (editedPeripheral.disabled) {
            viewerUserTypeLayout = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_viewer_user_type_rl);
            selectViewerUserLink = findViewById2(R.id.fragment_admin_peripheral_select_viewer_user_link);
            viewerUserLayout = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_create_viewer_user_ll);
            viewerUserCommentField = (EditText) findViewById2(R.id.fragment_admin_peripheral_create_viewer_user_comment_et);
            // Configure viewer-user create/choose layout

            // Configure user type
            TextView viewerUserTypeText = (TextView) viewerUserTypeLayout.findViewById(R.id.listview_checkbox_text_element_tv);
            viewerUserTypeText.setText(R.string.admin_peripheral_connect_create_new_user);

            // Get checkbox and prepare for listener
            createUserCheckBox = (CheckBox) viewerUserTypeLayout.findViewById(R.id.listview_checkbox_text_element_cb);

            //configure select-user link
            TextView selectViewerUserText = (TextView) selectViewerUserLink.findViewById(R.id.listview_3line_link_element_link_tv);
            selectViewerUserText.setText(R.string.admin_peripheral_connect_select_user);

            selectedUserHeader = (TextView) selectViewerUserLink.findViewById(R.id.listview_3line_link_element_header_tv);
            selectedUserSubtitle = (TextView) selectViewerUserLink.findViewById(R.id.listview_3line_link_element_subtitle_tv);

            doorbellLayout = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_viewer_user_doorbell_ll);
            doorbellLink = findViewById2(R.id.fragment_admin_peripheral_viewer_user_doorbell_link);
            // The doorbell row is shown when keycodes are used or there is more than one doorbell;
            // for example, a single-doorbell intercom without keycodes hides it.
            doorbellLayout.setVisibility(controller.usesKeycodes() || controller.info.numDoorbells > 1 ? View.VISIBLE : View.GONE);

            // Configure doorbell number
            TextView doorbellLabel = (TextView) doorbellLink.findViewById(R.id.listview_1line_link_element_header_tv);
            doorbellLabel.setText(R.string.admin_configure_doorcom_doorbell);

            doorbellText = (TextView) doorbellLink.findViewById(R.id.listview_1line_link_element_link_tv);

            attachClickListener();

            InputFilter modeKeyFilter = new InputFilter.LengthFilter(30);

            // The comment field gets a character filter (FilterConstants.modeEight), a
            // 30-character length filter and the invalid_char_device_comment message.
            viewerUserCommentField.addTextChangedListener(new FilteredTextWatcher(new InputFilter[]{ FilterConstants.modeEight }, new InputFilter[]{ modeKeyFilter }, R.string.invalid_char_device_comment, null, getActivity()));

            doorbellLink.setOnClickListener(new PeripheralCreateClickListener(this, 1));
            selectViewerUserLink.setOnClickListener(new PeripheralCreateClickListener(this, 2));

            // Set listener on checkbox
            createUserCheckBox.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 9));

            // Ensure "Create new" is checked
            createUserCheckBox.setChecked(true);

            // With fewer than two existing users the box stays checked and cannot be cleared, so
            // saving always creates a new user.
            if (controller.getUsers().size() < 2) {
                // Disable checkbox
                createUserCheckBox.setEnabled(false);
            }

            if (controller.usesKeycodes() || controller.info.numDoorbells > 1) {
                // A default of "1" is set only for intercoms with several doorbells. A keycode
                // intercom with one doorbell starts with no selection, so the label shows the
                // choose prompt and confirmSelection asks for a pick.
                if (controller.info.numDoorbells > 1 && selectedAccessItem == null) {
                    selectedAccessItem = new AccessItem("1");
                }
                refreshDoorbellLabel();
            }
        }
        else {
            viewerUserContainer.setVisibility(View.GONE);
        }

        if (AppUtils.isReadOnly()) {
            createBtn.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public final void setChanges(boolean v) {
        // Snapshots editedPeripheral into savedPeripheral whenever the flag is written, whether it
        // is set to true or false.
        dirty = v;
        savedPeripheral = Peripheral.copy(editedPeripheral);
    }

    public final void refreshDoorbellLabel() {
        try {
            // With no selection the choose prompt is shown. Otherwise
            // AccessItem.formatNumber(code) is used when the intercom has digital outputs or
            // accessItems is null, and getCode() in all other cases. Any exception, for example
            // from a null doorbellText, is printed and ignored.
            doorbellText.setText(selectedAccessItem != null ? controller.info.hasDigitalOutputs() || accessItems == null ? AccessItem.formatNumber(selectedAccessItem.code) : selectedAccessItem.getCode() : getString(R.string.common_choose));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @see app.ui.peripheral.PeripheralDetailFragment#runSave()
     */
    @Override
    public final ResultCode runSave() throws IOException {
        // A viewer user is created at most once: createdViewerUser is kept after success, so a
        // repeated save goes straight to the add request.
        if (createdViewerUser == null && editedPeripheral.disabled) {
            // if the user hasn't been created yet, create them by now
            try {
                // The name is generated from the intercom's short id so that it differs from the
                // existing users, and it is lower-cased before the account is looked up or
                // created.
                String userName = AppUtils.generateUniqueName(controller.info.shortId, controller.getUsers());

                IntercomInfo deviceInfo = controller.info;

                IntercomDevice newUser = model.getOrCreateAccount(userName.toLowerCase());
                newUser.password = StringUtils.generatePassword();
                newUser.allowWatch = true;

                deviceInfo.setMinAppVersion(context, "1.0", true);
                // Falls back to doorbell "1" when nothing was selected.
                newUser.doorbell = selectedAccessItem != null ? selectedAccessItem.getCode() : "1";
                String userComment = viewerUserCommentField.getText().toString().trim();
                // An empty comment falls back to the peripheral name, which onCreateView cleared
                // to "" and the form may since have filled.
                if (userComment.length() == 0) {
                    userComment = editedPeripheral.name;
                }

                newUser.setAdminName(userComment);

                if (!grantAccessPolicy) {
                    // The peripheral being added is skipped by identity. Every relay and input of
                    // each other door-controller peripheral is added to the new user's relays
                    // list.
                    for (Peripheral peripheral : deviceInfo.peripherals) {
                        if (peripheral != editedPeripheral && peripheral instanceof PeripheralIODoorController) {
                            // This local shadows the fragment's controller field only inside this
                            // block; controller.device further down refers to the field again.
                            PeripheralIODoorController controller = (PeripheralIODoorController) peripheral;
                            for (RelayModel relay : controller.relays) {
                                newUser.relays.add(relay);
                            }
                            for (Input input : controller.inputs) {
                                newUser.relays.add((Input) input);
                            }
                        }
                    }
                }

                // The user is uploaded with the admin device's credentials before
                // createdViewerUser is set. If this throws, the field stays null and the check
                // below returns MissingViewerUser.
                model.createOrUpdateUser(context, controller.device.deviceId, controller.device.password, newUser, deviceInfo);

                createdViewerUser = newUser;

                model.fetchUsers(context, controller.device.deviceId, controller.device.password, deviceInfo.isCloudRecordingAllowed());
                // refresh intercom data
                Intent i = new Intent();
                i.putExtra("addUser", "");
                // The result intent carrying an addUser extra is set only after the user has been
                // created and the user list refetched.
                controller.setResultIntent(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached with a null user only when creation above failed, so no add request is sent
        // without its viewer user.
        if (createdViewerUser == null && editedPeripheral.disabled) {
            // we still do not have a user, so we can't proceed further
            return ResultCode.MissingViewerUser;
        }

        // Both values are null when no viewer user was needed, and the request then carries no
        // viewer fields; an empty id or password is omitted as well.
        String viewerUser = createdViewerUser != null ? createdViewerUser.deviceId : null;
        String viewerPassword = createdViewerUser != null ? createdViewerUser.password : null;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("action", "add"));
        params.add(new NameValuePair("policy", grantAccessPolicy ? "1" : "0"));
        params.addAll(DoorcomClient.buildParameters(editedPeripheral.toSettingsMap()));
        if (viewerUser != null && viewerUser.length() > 0) {
            params.add(new NameValuePair("viewerUser", viewerUser));
            // The viewer MAC is derived from the viewer user id by FenbevikUtils.userToMac and
            // formatted with macToString.
            params.add(new NameValuePair("viewerMac", FenbevikUtils.macToString(FenbevikUtils.userToMac(viewerUser))));
        }
        if (viewerPassword != null && viewerPassword.length() > 0) {
            params.add(new NameValuePair("viewerPassword", viewerPassword));
        }

        ResultCode result = model.sendPeripheralRequest(controller.device, controller.info, getActivity(), params, null);
        if (result == ResultCode.OK) {
            // pick up the stored instance of the new peripheral
            Peripheral current = editedPeripheral;
            List peripherals = model.fetchPeripherals(getActivity(), controller.info, controller.device, null).values;
            // indexOf finds the stored copy through Peripheral's equals; if it is not found, the
            // locally edited object is kept.
            int index = peripherals.indexOf(current);
            editedPeripheral = index >= 0 ? (Peripheral) peripherals.get(index) : current;
        }

        return result;
    }

    /**
     * Called when fragment's view is destroyed.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Clears customName on the controller's user objects when the view is destroyed, so the
        // value does not outlive this form.
        for (IntercomDevice id : (List<IntercomDevice>) controller.getUsers()) {
            id.customName = null;
        }
    }

    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
    }

}
