/*
 * Stores the operator flag on the fragment's permissions whenever the switch changes, then calls
 * refreshCloud. Turning the flag on while the fragment is resumed also shows an informational
 * dialog first.
 */
package app.admin2;

import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;
import app.util.FenbevikUtils;

// Shows a notice when the operator permission gets enabled and stores the new flag.
public final class OperatorPermissionListener
        implements CompoundButton.OnCheckedChangeListener {
    public final UserPermissionsFragment owner;

    public OperatorPermissionListener(UserPermissionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        UserPermissionsFragment fragment = this.owner;
        // Unchecking the switch, or any change while the fragment is not resumed, stores the flag
        // without showing the dialog.
        if (checked && fragment.isResumed()) {
            FragmentActivity ctx = fragment.getActivity();
            // The OK button has a null listener, so tapping it only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(ctx)
                    .setPositiveButton(R.string.common_ok, null).create();
            dialog.setMessage(FenbevikUtils.getAppString(R.string.admin_user_permission_operator_popup));
            dialog.show();
        }
        IntercomDevice flags = fragment.permissions;
        flags.allowOperator = checked;
        UserPermissionsFragment.refreshCloud(fragment);
    }
}
