/*
 * Identifier screen for PeripheralUserPwd peripherals: the identifier field holds the user, a
 * password field is added in code, and a scanned "user:password" code fills both.
 */
package app.peripheral;

import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;

/**
 * Connects a peripheral that logs in with a user and password; its QR code holds
 * "user:password".
 */
public class PeripheralUserPwdFragment extends PeripheralScanFragment {
    public EditText passwordField;

    @Override
    public final int getInfoKind() {
        // ClickDispatcher shows the user name help for every kind above 28.
        return 29;
    }

    @Override
    public final void setupFields(LayoutInflater inflater) {
        PeripheralUserPwd userPwd = (PeripheralUserPwd) peripheral;
        identifierField.setHint(R.string.admin_peripheral_connect_username);
        identifierField.setText(userPwd.user);
        // Created in code and placed in additionalItems, which the base class empties first, so a
        // recreated view holds only one password field.
        passwordField = new EditText(context);
        passwordField.setHint(R.string.admin_peripheral_connect_password);
        // Text class with the password variation, so the typed characters are masked.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setText(userPwd.password);
        additionalItems.addView(passwordField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public final void readInput() {
        PeripheralUserPwd userPwd = (PeripheralUserPwd) peripheral;
        // The user is trimmed, but the password is stored exactly as typed, including spaces at
        // either end.
        userPwd.user = identifierField.getText().toString().trim();
        userPwd.password = passwordField.getText().toString();
    }

    @Override
    public final boolean applyScan(String contents) {
        int separator = contents.indexOf(':');
        // The code is split at the first colon. -1 (no colon) and 0 (empty user) are rejected.
        // "bob:pa:ss" gives user "bob" and password "pa:ss", and "bob:" gives an empty password.
        if (separator <= 0) {
            return false;
        }
        identifierField.setText(contents.substring(0, separator));
        passwordField.setText(contents.substring(separator + 1));
        return true;
    }
}
