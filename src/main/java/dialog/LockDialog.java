/*
 * The code that shows this fragment sets its public fields first, and onCreateDialog reads them to
 * choose the title, message and buttons. onShow then makes this fragment the click handler of
 * every button, and onClick branches by button: Cancel cancels, the neutral button hands over to
 * the manager's biometric flow, and OK checks the password. The app learns the outcome only
 * through AppSecurityManager.notifyListeners, called from onClick on success and from onCancel on
 * cancel.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenbevik.fenbevik.R;

import app.fenbevik.core.AppSecurityManager;
import app.fenbevik.core.LockType;
import app.fenbevik.core.PasswordCipher;
import app.installation.Action;
import de.solnotia.intercomlib.models.admin.RelayModel;

/**
 * Password prompt of an app, settings or relay lock (shown by AppSecurityManager when biometrics
 * are off or fail). The password is checked against the one saved for the lock type, or against
 * the relay's own password for a relay lock. A right password records the unlock and tells the
 * manager's listeners (success); cancelling tells them too (not successful, cancelled). A wrong
 * password keeps the prompt open.
 */
public class LockDialog extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {
    /**
     * Null only when the system recreated the fragment without its fields; onCreateDialog then
     * closes it at once.
     */
    public LockType lockType;
    // Whether the user may close the prompt without unlocking.
    public boolean cancelable;
    // Name of the relay for a relay lock.
    public String lockName;
    // The manager's callback for this authentication.
    public Action action;
    // Settings and relay locks protect admin functions; the app lock protects the whole app.
    public boolean adminLock;
    // Whether the prompt offers to use biometrics instead.
    public boolean biometricAvailable;
    /**
     * Created anew in every onCreateDialog; onClick reads it, so it exists whenever a button can
     * be pressed.
     */
    public EditText passwordEdit;
    // Whether the prompt is showing (from show until dismissed).
    public boolean shown;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        if (lockType == null) {
            // Recreated by the system without its lock: nothing to unlock.
            dismissAllowingStateLoss();
            return new AlertDialog.Builder(context).create();
        }
        passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setHint(R.string.cfg_sec_pass);
        // Converts 20 dp to pixels: at density 2.0 the field gets 40 px of padding on each side.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(adminLock ? R.string.app_security_relay_title : R.string.app_security_app_title)
                .setMessage(AppSecurityManager.getLockInfoText(lockType, lockName, context))
                .setView(passwordEdit, padding, 0, padding, 0)
                .setPositiveButton(R.string.common_ok, null);
        if (cancelable) {
            builder.setNegativeButton(R.string.common_cancel, null);
        }
        // The biometric button appears only on API 28 and later, where the platform's
        // BiometricPrompt exists.
        if (biometricAvailable && Build.VERSION.SDK_INT >= 28) {
            builder.setNeutralButton(R.string.app_security_place_fingertip, null);
        }
        AlertDialog dialog = builder.create();
        // The buttons get their handlers once shown, so a wrong password doesn't close the prompt.
        dialog.setOnShowListener(this);
        // A touch outside never closes the prompt, even a cancelable one; the user needs Cancel or
        // Back instead.
        dialog.setCanceledOnTouchOutside(false);
        // This governs Back. For a non-cancelable lock the user leaves only by unlocking or
        // through the biometric button.
        setCancelable(cancelable);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = (AlertDialog) dialogInterface;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
        // Cancel and the neutral button exist only if onCreateDialog added them, so getButton may
        // return null for either.
        for (int which : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        AlertDialog dialog = (AlertDialog) getDialog();
        AppSecurityManager manager = AppSecurityManager.getInstance();
        // Buttons are matched by identity against the dialog's own buttons. Any other view,
        // meaning OK, falls through to the password check.
        if (dialog != null && view == dialog.getButton(DialogInterface.BUTTON_NEGATIVE)) {
            // Cancel goes through onCancel, which tells the listeners.
            dialog.cancel();
            return;
        }
        if (dialog != null && view == dialog.getButton(DialogInterface.BUTTON_NEUTRAL)) {
            // Biometrics instead: the manager shows its prompt, and falls back to this dialog.
            dismiss();
            manager.authenticate(lockType, manager.adminConfig, requireContext(), getParentFragmentManager());
            return;
        }
        String entered = passwordEdit.getText().toString();
        if (isPasswordRight(entered, manager)) {
            // The unlock time is recorded before the listeners run, so they already see this lock
            // as unlocked.
            manager.lastUnlockTimes.put(lockType, System.currentTimeMillis());
            dismiss();
            AppSecurityManager.notifyListeners(manager, lockType, true, false, 0, null);
        } else {
            // A wrong or empty entry clears the field and puts the error on it; nothing is
            // reported and the prompt stays open.
            passwordEdit.setText("");
            passwordEdit.setError(getString(R.string.app_security_app_enter_password_alert_msg));
        }
    }

    /**
     * Returns true only for a non-empty entry equal to the stored password. For a relay lock that
     * is the relay's own password; for other locks it is the decrypted preferences value for the
     * lock type. A missing relay, a missing value or a failed decryption all give false.
     */
    public boolean isPasswordRight(String entered, AppSecurityManager manager) {
        if (entered.isEmpty()) {
            return false;
        }
        if (lockType == LockType.RELAY) {
            RelayModel relay = manager.adminConfig;
            return relay != null && entered.equals(relay.getPassword());
        }
        Context context = requireContext();
        // The key is the lowercased toString of the type followed by "lockpassword": a type that
        // prints as Abc reads "abclockpassword". Mode 0 is the app-private preferences mode.
        String key = lockType.toString().toLowerCase() + "lockpassword";
        String saved = context.getSharedPreferences("appsecurity", 0).getString(key, null);
        if (saved == null) {
            return false;
        }
        try {
            // The cipher is created once and kept in the static cachedInstance, which every reader
            // of that field shares.
            if (PasswordCipher.cachedInstance == null) {
                PasswordCipher.cachedInstance = new PasswordCipher(context, 0);
            }
            return entered.equals(PasswordCipher.cachedInstance.decrypt(saved));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Set right after super.show, whose fragment transaction may not have run yet, so shown
        // can be true before the dialog is visible.
        shown = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cleared on every dismissal, including the one that follows a cancel and the one before
        // the biometric attempt.
        shown = false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AppSecurityManager manager = AppSecurityManager.getInstance();
        // Only a real cancel reaches here, because the OK and biometric paths use dismiss. The
        // listeners are told not successful and cancelled.
        AppSecurityManager.notifyListeners(manager, lockType, false, true, 0, null);
    }
}
