/*
 * Adds password, firmware-update, reboot and light controls to the base peripheral edit form for a
 * peripheral that has a user and password, and changes that password on the device when saving.
 * onCreateView builds the extra views. The new password comes from typing or from
 * generatePassword. confirmSelection checks a typed password and copies it into editedPeripheral.
 * runSave compares editedPeripheral with savedPeripheral, sends a change-password request only
 * when the password differs, and saves the other settings only after that request succeeds. After
 * a successful save, onSaveResult and later onResume show a dialog for sharing the credentials,
 * and showCredentialsPdf can render them as a QR-code PDF.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral;

import app.result.ResultCode;
import app.admin2.CallbackHandler;
import app.device.NameValuePair;
import app.filter.FilterConstants;
import app.ui.CheckedChangeDispatcher;
import app.ui.ClickDispatcher;
import app.ui.ClickDispatcher2;
import app.ui.peripheral.ChangePwdClickListener;
import app.ui.peripheral.RebootClickListener;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.PasswordVisibilityTouchListener;
import app.util.StringUtils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenbevik.fenbevik.R;
import com.google.zxing.BarcodeFormat;

import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PeripheralEditUserPwdFragment extends PeripheralEditFragment {
    public View lightLayout;
    public Switch lightSwitch;
    public TextView lightLabel;
    public EditText passwordField;
    /**
     * Holds the PDF last written by showCredentialsPdf. refreshTitleBar deletes that file whenever
     * the title bar is redrawn.
     */
    public File pdfFile;
    public boolean passwordChanged;
    /**
     * Set after a successful save with a non-empty password. While it is true, each onResume shows
     * the share dialog again.
     */
    public boolean pendingSend;
    /**
     * Passed to every share dialog this screen opens.
     */
    public final CallbackHandler refreshCallback = new CallbackHandler(this, 18);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base form is built first. The extra controls are added only when it provides
        // additionalConfigLayout; otherwise the base view is returned as it is.
        super.onCreateView(inflater, container, savedInstanceState);

        if (additionalConfigLayout != null) {
            additionalConfigLayout.addView(inflater.inflate(R.layout.fragment_admin_peripheral_edit_userpwd, container, false));

            TextView passwordLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_password_tv);
            passwordField = (EditText) findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_password_et);
            ViewGroup fwUpdateLink = (ViewGroup) findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_fw_update_link);
            ViewGroup rebootLink = (ViewGroup) findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_reboot_device_link);
            Button generateButton = (Button) findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_password_btn);
            Button sendPasswordBtn = (Button) findViewById2(R.id.fragment_admin_peripheral_send_userpwd_password_btn);

            // The send button gets its listener here but is hidden further down.
            sendPasswordBtn.setOnClickListener(new ClickDispatcher2(this, 16));

            ((TextView) fwUpdateLink.findViewById(R.id.listview_1line_link_element_header_tv)).setText(getString(R.string.admin_force_fw_update_check_status));
            fwUpdateLink.setOnClickListener(new ClickDispatcher(this, 25));

            // Reboot is offered only if both the peripheral and the device support it
            if (editedPeripheral.getFirmwareVersion().isAtLeastMajor(109) && controller.info.getFirmwareVersion().isAtLeastMajor(109)) {
                ((TextView) rebootLink.findViewById(R.id.listview_1line_link_element_header_tv)).setText(getString(R.string.admin_process_reboot_title));
                rebootLink.setOnClickListener(new RebootClickListener(this));
            } else {
                rebootLink.setVisibility(View.GONE);
            }

            attachClickListener();

            // Typed text must pass the modeFive character filter and a 32-character length cap.
            // The watcher is given the invalid-input message resource to show.
            InputFilter[] inputFilters = new InputFilter[]{FilterConstants.modeFive};
            InputFilter[] lengthInputFilters = new InputFilter[]{new InputFilter.LengthFilter(32)};
            FilteredTextWatcher filteredTextWatcher =
                    new FilteredTextWatcher(inputFilters, lengthInputFilters, R.string.common_invalid_input_2byte_limit, null, getActivity());

            generateButton.setText(R.string.common_password_auto_generate);
            passwordLabel.setText(R.string.common_password_new_password);
            sendPasswordBtn.setVisibility(View.GONE);
            passwordField.setHint(R.string.common_password_touch_to_change);
            passwordField.addTextChangedListener(filteredTextWatcher);
            passwordField.setTypeface(Typeface.DEFAULT);

            // getCompoundDrawables()[0] is the left drawable, and it is dimmed to alpha 100 of
            // 255. The layout must supply that drawable, because setAlpha on null would throw.
            Drawable drawable = passwordField.getCompoundDrawables()[0];
            drawable.setAlpha(100);

            passwordField.setOnTouchListener(new PasswordVisibilityTouchListener(passwordField, false));

            generateButton.setOnClickListener(new ChangePwdClickListener(this));

            lightLayout = findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_light_rl);
            lightLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_light_tv);
            lightSwitch = (Switch) findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_light_sw);

            // A negative lightOnAction hides the light row. 1 shows the switch on, and any other
            // non-negative value, such as 0, shows it off.
            if (((PeripheralUserPwd) editedPeripheral).lightOnAction >= 0) {
                lightLayout.setVisibility(View.VISIBLE);

                lightSwitch.setChecked(((PeripheralUserPwd) editedPeripheral).lightOnAction == 1);
                lightSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 10));
            } else {
                lightLayout.setVisibility(View.GONE);
            }

            // With no peripheral name, the whole password section is hidden.
            if (editedPeripheral.name == null) {
                findViewById2(R.id.fragment_admin_peripheral_edit_userpwd_password_ll).setVisibility(View.GONE);
            }
        }

        return rootView;
    }


    @Override
    public void confirmSelection() {
        String newPwd = passwordField.getText().toString();
        // An empty field, or one equal to the saved password, skips every check and leaves
        // editedPeripheral.password as it is.
        if (newPwd.length() > 0 && !newPwd.equals(((PeripheralUserPwd) savedPeripheral).password)) {
            // For example, "abc123" has length 6, so a short toast appears and the method returns
            // before super.confirmSelection. Nothing is confirmed until the password is fixed.
            if (newPwd.length() < 10) {
                DialogUtils.showShortToastRes(getActivity(), R.string.form_validation_password_short_error);
                return;
            }
            if (!StringUtils.meetsPasswordRules(newPwd)) {
                DialogUtils.showShortToastRes(getActivity(), R.string.common_password_not_meeting_requirements);
                return;
            }
            ((PeripheralUserPwd) editedPeripheral).password = passwordField.getText().toString();
        }
        // Reached only when the password is unchanged or has passed both the length check and
        // meetsPasswordRules.
        super.confirmSelection();
    }


    @Override
    public void onSaveResult(ResultCode code) {
        // The share dialog appears only for an OK result while the field still holds text. A
        // failed save leaves pendingSend unchanged.
        if (code == ResultCode.OK && passwordField.getText().length() > 0) {
            pendingSend = true;
            DialogUtils.showPasswordShareDialog(((PeripheralUserPwd) editedPeripheral).user, passwordField.getText().toString(), context, refreshCallback);
        }
    }


    @Override
    public ResultCode runSave() throws IOException {
        ResultCode result = ResultCode.OK;

        // First set the new password
        String pwd = ((PeripheralUserPwd) editedPeripheral).password;

        // A null password, or one equal to the saved one, sends no request, and result stays OK.
        if (pwd != null && !pwd.equals(((PeripheralUserPwd) savedPeripheral).password)) {
            PeripheralUserPwd userPwd = (PeripheralUserPwd) editedPeripheral;
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("action", "changepassword"));
            // Only the user name goes through StringUtils.encodeValue; the password is added as it
            // is.
            params.add(new NameValuePair("user", StringUtils.encodeValue(userPwd.user)));
            params.add(new NameValuePair("password", userPwd.password));
            result = model.sendRequest(controller.device, controller.info, getActivity(), params, null);
        }

        // Then save the remaining settings
        if (result == ResultCode.OK) {
            // Runs only after an OK password change, or when no change was needed. A failed change
            // returns its own code and leaves the other settings unsaved.
            result = super.runSave();
        }

        return result;
    }


    /**
     * Called when something outside the form changed the peripheral (a station was added, the
     * device rebooted): marks the screen changed when the edited peripheral now differs from the
     * saved one, and redraws the title bar.
     */
    public final void refreshContent() {
        if (hasChanges()) {
            setChanges(true);
        }
        refreshTitleBar();
    }


    /**
     * Writes the random password into editedPeripheral right away. Confirming the screen still
     * runs it through the length and rule checks in confirmSelection, because it differs from the
     * saved value.
     */
    public final void generatePassword() {
        String newPwd = StringUtils.randomPassword();
        ((PeripheralUserPwd) editedPeripheral).password = newPwd;

        passwordField.setText(newPwd);
        setChanges(true);

        // Show the generated password in plain text
        if (passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            passwordField.setCompoundDrawablesWithIntrinsicBounds(2131231070, 0, 0, 0);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordField.setTypeface(Typeface.DEFAULT);
        }
    }


    public final void showCredentialsPdf(String username, String password) {
        try {
            // Encodes "username:password" as a 350×350 QR bitmap. If the bitmap is null, nothing
            // is exported or opened.
            Bitmap bm = AppUtils.encodeBarcode(username + ":" + password, BarcodeFormat.QR_CODE, 350, 350);

            if (bm != null) {
                // The PDF gets the labelled user name and password lines plus the QR image. It is
                // opened through the FileProvider URI with read permission granted.
                pdfFile =
                        FenbevikUtils.exportDoorPdf(context.getString(R.string.username) + ": " + username, context.getString(R.string.password) + ": " + password, bm,
                                context);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("application/pdf");
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.fenbevik.fenbevik.provider", pdfFile), "application/pdf");

                // The viewer starts only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any failure in encoding, export or opening falls back to sharing the credentials
            // directly.
            e.printStackTrace();
            FenbevikUtils.shareCredentials(getContext(), username, password);
        }
    }


    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();

        if (pdfFile != null) {
            pdfFile.delete();
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Handles only request code 1653. The credentials are shared only when the first
        // permission was granted, using the peripheral's address key as the user name.
        if (requestCode == 1653) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final String address = editedPeripheral.getAddressKey();
                final String pwd = ((PeripheralUserPwd) editedPeripheral).password;

                FenbevikUtils.shareCredentials(getContext(), address, pwd);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Shows the share dialog again while a successful save's credentials are still pending.
        if (pendingSend) {
            DialogUtils.showPasswordShareDialog(((PeripheralUserPwd) editedPeripheral).user, passwordField.getText().toString(), context, refreshCallback);
        }
    }
}
