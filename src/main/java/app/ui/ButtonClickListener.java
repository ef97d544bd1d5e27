/*
 * Handles clicks for several AdminUserFragment buttons and chooses the action by which: confirming
 * deletion (0), saving (1), opening the permissions editor (2), marking changes (3), picking a
 * doorbell (4), the password button (5), managing phone numbers (6) or sharing the credentials
 * (any other value). It reads and writes only state on the host fragment. When cases 2 and 6 find
 * device null, they create the account from the lower-cased username.
 */
package app.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import java.util.ArrayList;

import app.admin.DoorbellChooserFragment;
import app.admin2.UserPermissionsFragment;
import app.device.IntercomDevice;
import app.model.DoorcomClient;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.StringUtils;

public final class ButtonClickListener implements View.OnClickListener
{
    /**
     * Selects the branch in onClick. Any value outside 0 to 6 shares the credentials.
     */
    public final int which;
    public final AdminUserFragment host;

    public ButtonClickListener(AdminUserFragment host, int which)
    {
        this.which = which;
        this.host = host;
    }

    @Override
    public final void onClick(View view)
    {
        AdminUserFragment fragment = this.host;
        switch (this.which) {
        case 0: {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
            int messageId;
            // A device ID ending in "0001" gets the first-viewer warning instead of the plain
            // delete text. Yes goes to DialogClickListener code 2, and No goes to
            // DialogDismissListener code 6.
            if (fragment.device.deviceId.endsWith("0001")) {
                messageId = R.string.adm_delete_first_viewer_text;
            }
            else {
                messageId = R.string.del_user;
            }

            builder.setMessage(fragment.getText(messageId))
                .setNegativeButton(R.string.common_no, new DialogDismissListener(6))
                .setPositiveButton(R.string.common_yes, new DialogClickListener(fragment, 2));
            builder.create().show();
            break;
        }
        case 1:
            fragment.save();
            break;
        case 2:
            if (fragment.device == null) {
                String username = fragment.usernameField.getText().toString().toLowerCase();
                fragment.device = DoorcomClient.getOrCreateAccount(username);
                // Permissions from info are applied only to an account created here, never to one
                // that already existed.
                fragment.device.applyPermissions(fragment.info);
            }

            UserPermissionsFragment permissionsFragment = new UserPermissionsFragment();
            // sourceDevice is a separate IntercomDevice built once from device's ID, permission
            // code, relays and inputs. Later clicks hand the same object to the editor instead of
            // rebuilding it.
            if (fragment.sourceDevice == null) {
                fragment.sourceDevice = new IntercomDevice(fragment.device.deviceId);
                fragment.sourceDevice.parsePermissions(fragment.device.getPermissionCode());
                fragment.sourceDevice.setRelays(fragment.device.relays, false);
                fragment.sourceDevice.inputs = fragment.device.inputs;
            }

            permissionsFragment.permissions = fragment.sourceDevice;
            permissionsFragment.motionSettings = fragment.configSync;
            permissionsFragment.user = fragment.info;
            permissionsFragment.cloudSettings = fragment.adminModel;
            permissionsFragment.host = new ActionCallback(fragment);
            fragment.showFragment(permissionsFragment);
            break;
        case 3:
            fragment.setChanges(true);
            break;
        case 4: {
            fragment.resultFragment = new DoorbellChooserFragment();
            // An existing access list is used as is. Otherwise doorbells "1" to numDoorbells are
            // listed, so 3 gives "1", "2", "3" and 0 gives an empty list.
            if (fragment.accessList != null) {
                fragment.resultFragment.items = fragment.accessList;
            }
            else {
                ArrayList doorbells = new ArrayList();

                for(int i = 1; i <= fragment.info.numDoorbells; ++i) {
                    doorbells.add(new AccessItem(String.valueOf(i)));
                }

                fragment.resultFragment.items = doorbells;
            }

            DoorbellChooserFragment chooser = fragment.resultFragment;
            chooser.comparator = AccessItem.COMPARATOR;
            AccessItem selected = fragment.accessItem;
            if (selected != null) {
                // The chooser gets a new AccessItem carrying only the current item's code.
                chooser.setSelectedDoorbell(new AccessItem(selected.getCode()));
            }

            fragment.showFragment(fragment.resultFragment);
            break;
        }
        case 5:
            // Special IDs only get the adm_pass_text notice. For other accounts, the first click
            // shows the user password notice and sets wasShown. Each later click puts a newly
            // generated password into the field and toggles its visibility.
            if (fragment.device != null && IntercomDevice.isSpecialId(fragment.device.deviceId)) {
                fragment.showDialog(R.string.adm_pass_text);
            }
            else if (fragment.wasShown) {
                String password = StringUtils.generatePassword();
                fragment.passwordField.setText(password);
                fragment.togglePasswordVisibility();
            }
            else {
                fragment.wasShown = true;
                fragment.showDialog(R.string.adm_userpass_text);
            }
            break;
        case 6:
            if (fragment.device == null) {
                String username = fragment.usernameField.getText().toString().toLowerCase();
                fragment.device = DoorcomClient.getOrCreateAccount(username);
            }

            // Unlike case 2, no permissions are applied here. If the account is still null, the
            // number input opens directly.
            if (fragment.device == null) {
                fragment.showNumberInputDialog();
            }
            else {
                fragment.info.getPhoneNumberList();
                // The list dialog can't be cancelled by back or outside taps. Tapping a number
                // goes to DeleteNumberItemClickListener with the dialog, and Add goes to
                // DialogClickListener code 3. An empty list opens the number input instead.
                if (fragment.info.getPhoneNumberList().size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                    builder.setTitle(R.string.cfg_field_phonenumbers);
                    ListView listView = new ListView(fragment.context);
                    fragment.info.getPhoneNumberList().toString();
                    listView.setAdapter(new ArrayAdapter(fragment.context, android.R.layout.simple_list_item_1,
                        android.R.id.text1, fragment.info.getPhoneNumberList()));
                    builder = builder.setView(listView).setCancelable(false);
                    builder.setPositiveButton(R.string.add, new DialogClickListener(fragment, 3));
                    builder.setNegativeButton(R.string.common_cancel, new DialogDismissListener(7));
                    AlertDialog dialog = builder.create();
                    listView.setOnItemClickListener(new DeleteNumberItemClickListener(fragment, dialog));
                    dialog.show();
                }
                else {
                    fragment.showNumberInputDialog();
                }
            }
            break;
        default:
            // At most the first 10 characters of the username are shared.
            String fullUsername = fragment.usernameField.getText().toString();
            // Example: "abcdefghijkl" is shared as "abcdefghij", while the password is shared in
            // full.
            String username = fullUsername.substring(0, Math.min(10, fullUsername.length()));
            String password = fragment.passwordField.getText().toString();
            // When the brand check passes, the user picks mail (DialogClickListener5 code 0) or
            // PDF (code 1). Otherwise the credentials are shared directly.
            if (AppUtils.isFenbevikBrand()) {
                DialogUtils.showDialog(
                    fragment.context,
                    fragment.getString(R.string.cfg_field_share_msg), fragment.getString(R.string.cfg_field_share),
                    fragment.getString(R.string.cfg_field_share_mail), fragment.getString(R.string.cfg_field_share_pdf),
                    false,
                    new DialogClickListener5(fragment, username, password, 0),
                    new DialogClickListener5(fragment, username, password, 1));
            }
            else {
                FenbevikUtils.shareCredentials(fragment.getContext(), username, password);
            }
        }

    }
}
