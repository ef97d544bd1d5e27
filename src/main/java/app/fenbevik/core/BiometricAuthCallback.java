/*
 * Reacts to the system biometric prompt for one lock type. A success records the unlock time and
 * tells the manager's listeners, while an error either restarts authentication, falls back to the
 * password dialog, or stops. The manager's biometricStarted flag is cleared on success and on the
 * error paths that end the attempt.
 */
package app.fenbevik.core;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

import app.installation.Action;


public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {

	public final String keyName;
	public final LockType method;
	public final Action callback;
	
	public final AppSecurityManager authManager;
	public final Context context;

	public BiometricAuthCallback(AppSecurityManager authManager, LockType type, Context context, String keyName, Action callback) {
		this.authManager = authManager;
		this.method = type;
		this.context = context;
		this.keyName = keyName;
		this.callback = callback;
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		FragmentManagerProvider fm = authManager.fragmentManagerProvider;

		super.onAuthenticationError(errorCode, errString);

		// For the APP lock with a fragment manager, a system cancel restarts authentication and a
		// user cancel opens the password dialog; both paths return without touching
		// biometricStarted.
		if (method == LockType.APP && fm != null &&
				(errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED)) {

			if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
				authManager.authenticate(method, authManager.adminConfig, context, fm.getFragmentManager());
			} else {
				authManager.showPasswordDialog(method, true, keyName, fm.getFragmentManager(), callback);
			}
			return;
		}
		if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
			authManager.cancelAuthentication();
		}
		else {
			// Non-lockout errors, and a lockout that arrives after the signal was already
			// cancelled, return early and leave biometricStarted set. A lockout while the signal
			// is still active cancels and offers the password dialog.
			if ((errorCode != BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT &&
					errorCode != BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) ||
					authManager.cancellationSignal.isCanceled()) {
				return;
			}
			authManager.cancelAuthentication();
			authManager.showPasswordDialog(method, true, keyName, authManager.fragmentManagerProvider.getFragmentManager(), callback);
		}
		authManager.biometricStarted = false;
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
		super.onAuthenticationHelp(helpCode, helpString);
	}

	@Override
	public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
		super.onAuthenticationSucceeded(result);
		try {
			// The time is keyed by this callback's lock type, while listeners are notified with
			// the manager's current lock type.
			authManager.lastUnlockTimes.put(method, System.currentTimeMillis());
			AppSecurityManager.notifyListeners(authManager, authManager.lockType, true, false, 0, null);
			authManager.biometricStarted = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
