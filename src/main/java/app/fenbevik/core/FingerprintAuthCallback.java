/*
 * Turns FingerprintManager events into calls to AppSecurityManager.notifyListeners, passing
 * success, a help flag, a code and a message. A successful read also records the unlock time.
 */
package app.fenbevik.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;


/**
 * Forwards fingerprint authentication events to the security manager.
 */
public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

	public final AppSecurityManager authManager;
	public final Context context;
	/**
	 * Not set by the constructor; on success it is the key stored in lastUnlockTimes.
	 */
	public LockType method;

	public FingerprintAuthCallback(AppSecurityManager authManager, Context context) {
		this.authManager = authManager;
		this.context = context;
	}

	/**
	 * Called when a fingerprint was read but not recognized.
	 */
	@Override
	public void onAuthenticationFailed() {
		// A rejected finger is reported with code -1 and no message.
		AppSecurityManager.notifyListeners(authManager, authManager.lockType, false, false, -1, null);
	}

	/**
	 * Forwards a recoverable help message from the sensor.
	 */
	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpStr) {
		// The help flag is true only here.
		AppSecurityManager.notifyListeners(authManager, authManager.lockType, false, true, helpMsgId, helpStr.toString());
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
		super.onAuthenticationError(errorCode, errString);
		// A cancelled scan produces no listener call; every other error is passed on with its code
		// and text.
		if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
			AppSecurityManager.notifyListeners(authManager, authManager.lockType, false, false, errorCode, errString.toString());
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		try {
			authManager.lastUnlockTimes.put(method, System.currentTimeMillis());
			AppSecurityManager.notifyListeners(authManager, authManager.lockType, true, false, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
