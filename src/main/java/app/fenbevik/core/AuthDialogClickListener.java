/*
 * Handles a dialog button press during biometric unlock. It cancels the running biometric prompt
 * and switches to the password dialog for the same lock type, key name and callback.
 */
package app.fenbevik.core;

import android.content.DialogInterface;

import app.installation.Action;

public final class AuthDialogClickListener implements DialogInterface.OnClickListener {

	public final String keyName;
	public final LockType lockType;
	public final Action callback;

	public final AppSecurityManager authManager;

	public AuthDialogClickListener(AppSecurityManager authManager, LockType lockType, String keyName, Action callback) {
		this.authManager = authManager;
		this.lockType = lockType;
		this.keyName = keyName;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppSecurityManager man = authManager;
		man.cancellationSignal.cancel();
		FragmentManagerProvider fm = man.fragmentManagerProvider;
		if (fm != null) {
			man.showPasswordDialog(lockType, true, keyName, fm.getFragmentManager(), callback);
		}
		// Cleared whether or not the password dialog could be shown.
		man.biometricStarted = false;
	}
}
