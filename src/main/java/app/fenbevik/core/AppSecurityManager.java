/*
 * Guards the app, its settings and single relays behind a password or biometric check, keeping
 * per-lock flags and an encrypted password in the "appsecurity" shared preferences. One shared
 * instance holds the state of the current check. authenticate records the lock type and relay,
 * then starts a system biometric prompt on API 28 and later, or shows a LockDialog, which is also
 * the fallback when the prompt cannot start. isUnlockValid uses a 60-second window in
 * lastUnlockTimes to decide whether a check is needed.
 */
package app.fenbevik.core;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import androidx.fragment.app.FragmentManager;

import dialog.LockDialog;
import app.installation.Action;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.RelayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class AppSecurityManager {
    public static AppSecurityManager instance = null;

    /**
     * Must be set before authenticate's biometric path can fail, because the fallback dialog takes
     * its FragmentManager from here rather than from the caller.
     */
    public FragmentManagerProvider fragmentManagerProvider;

    public FingerprintAuthCallback authCallback = null;
    public FingerprintManager fingerprintManager = null;
    /**
     * Holds LockStateListener objects; addListener, removeListener and notifyListeners all lock on
     * this list before touching it.
     */
    public final ArrayList listeners = new ArrayList();
    public LockDialog dialog;
    public boolean biometricStarted;
    public CancellationSignal cancellationSignal = null;
    public LockType lockType;
    /**
     * The relay passed to the latest authenticate call, or null; showPasswordDialog reads it and
     * isUnlockValid clears it.
     */
    public RelayModel adminConfig;
    /**
     * Maps each LockType to the time in milliseconds of its last unlock; isUnlockValid only
     * refreshes entries that already exist.
     */
    public final HashMap lastUnlockTimes = new HashMap();

    public static AppSecurityManager getInstance() {
        if (instance == null) {
            instance = new AppSecurityManager();
        }

        return instance;
    }

    /**
     * Builds the prompt title; only the RELAY text is formatted, with relayName, which may be
     * null, as its argument. A null lockType throws NullPointerException at the switch.
     */
    public static String getLockInfoText(LockType lockType, String relayName, Context context) {
        String lockInfo = "";
        switch (lockType) {
            case APP:
                lockInfo = context.getString(R.string.app_security_password_lock_app_info);
                break;
            case SETTINGS:
                lockInfo = context.getString(R.string.app_security_password_lock_settings_info);
                break;
            case RELAY:
                lockInfo = String.format(context.getString(R.string.app_security_password_lock_relay_info), relayName);
                break;
        }

        return lockInfo;
    }

    public static boolean isLockEnabled(LockType type, Context context) {
        // The key is the lowercased enum name plus a suffix, e.g. RELAY gives "relaylockenabled";
        // an unset key reads as false.
        String key = type.toString().toLowerCase() + "lockenabled";
        return context.getSharedPreferences("appsecurity", 0).getBoolean(key, false);
    }

    public static boolean isTouchIdEnabled(LockType type, Context context) {
        String key = type.toString().toLowerCase() + "touchidenabled";
        return context.getSharedPreferences("appsecurity", 0).getBoolean(key, false);
    }

    public static void savePassword(LockType type, String password, Context context) {
        try {
            if (PasswordCipher.cachedInstance == null) {
                PasswordCipher.cachedInstance = new PasswordCipher(context, 0);
            }

            String encrypted = PasswordCipher.cachedInstance.encrypt(password);
            String key = type.toString().toLowerCase() + "lockpassword";
            // apply() writes asynchronously; if creating the cipher or encrypting throws, the
            // exception is only printed and nothing is stored.
            context.getSharedPreferences("appsecurity", 0).edit().putString(key, encrypted).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyListeners(AppSecurityManager manager, LockType type, boolean enabled, boolean lock, int isBiometrics, String lastUnlockTime) {
        // Callbacks run while the listener lock is held, and one try wraps the whole loop, so an
        // exception from one listener skips every listener after it.
        synchronized (manager.listeners) {
            try {
                Iterator iterator = manager.listeners.iterator();
                while (iterator.hasNext()) {
                    LockStateListener listener = (LockStateListener) iterator.next();
                    listener.onStateChanged(type, enabled, lock, isBiometrics, lastUnlockTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void addListener(LockStateListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public final boolean isFingerprintAvailable(Context context) {
        this.initFingerprint(context);
        // getSystemService can return null where the fingerprint feature is absent, hence the null
        // check before hardware and enrollment are queried.
        return this.fingerprintManager != null && this.fingerprintManager.isHardwareDetected() && this.fingerprintManager.hasEnrolledFingerprints();
    }

    public final boolean isUnlockValid(LockType type, Context context) {
        this.adminConfig = null;
        // an unlock is remembered for 60 seconds
        boolean expired = false;
        // Expired when no time is stored or the stored one is over 60000 ms old; e.g. stored at
        // 100000 and checked at 170000, 160000 < 170000, so expired.
        if (this.lastUnlockTimes.get(type) == null || (Long) this.lastUnlockTimes.get(type) + 60000L < System.currentTimeMillis()) {
            expired = true;
        }

        boolean lockEnabled = isLockEnabled(type, context);
        if (!expired && lockEnabled) {
            // Still inside the window: the stamp moves to now, so each check made inside the
            // window extends it by another 60 seconds.
            this.lastUnlockTimes.put(type, System.currentTimeMillis());
        }

        // True means the lock is on and no recent unlock covers it; a disabled lock always gives
        // false.
        return expired && lockEnabled;
    }

    public final void removeListener(LockStateListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public final void authenticate(LockType type, RelayModel relay, Context context, FragmentManager fragmentManager) {
        this.lockType = type;
        this.adminConfig = relay;
        boolean touchIdEnabled = isTouchIdEnabled(type, context);
        boolean biometricsEnabled = false;
        // Biometrics are offered when the per-type touch ID preference is on or the relay itself
        // asks for them.
        if (touchIdEnabled || relay != null && relay.isUseBiometrics()) {
            biometricsEnabled = true;
        }

        String relayName = relay != null ? relay.getName() : null;
        Action callback = new Action(25, this, type, false);
        if (biometricsEnabled && Build.VERSION.SDK_INT >= 28) {
            this.cancellationSignal = new CancellationSignal();
            this.initFingerprint(context);
            String title = getLockInfoText(type, relayName, context);

            try {
                AuthDialogClickListener listener = new AuthDialogClickListener(this, type, relayName, callback);
                // The negative button, labelled with the cfg_sec_pass string, hands off to
                // AuthDialogClickListener; both callbacks run on the main executor.
                BiometricPrompt prompt = new BiometricPrompt.Builder(context).setDescription(context.getString(R.string.app_security_place_fingertip)).setTitle(title).setSubtitle("").setNegativeButton(context.getString(R.string.cfg_sec_pass), context.getMainExecutor(), listener).build();
                BiometricAuthCallback authResult = new BiometricAuthCallback(this, type, context, relayName, callback);
                prompt.authenticate(this.cancellationSignal, context.getMainExecutor(), authResult);
                this.biometricStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
                this.biometricStarted = false;
                // Fallback when the prompt cannot be built or started: a cancelable dialog shown
                // through fragmentManagerProvider, not through the fragmentManager argument.
                this.showPasswordDialog(type, true, relayName, this.fragmentManagerProvider.getFragmentManager(), callback);
            }
        } else {
            // The dialog is cancelable only when biometrics are off, so when biometrics are wanted
            // below API 28 it cannot be dismissed.
            this.showPasswordDialog(type, !biometricsEnabled, relayName, fragmentManager, callback);
        }
    }

   public final void showPasswordDialog(LockType lockType, boolean biometricsSupported, String relayName, FragmentManager fragmentManager, Action callback) {
      this.dialog = new LockDialog();
      this.dialog.lockType = lockType;
      this.dialog.cancelable = biometricsSupported;
      this.dialog.lockName = relayName;
      this.dialog.action = callback;
      // SETTINGS and RELAY count as admin locks; only APP does not.
      this.dialog.adminLock = lockType != LockType.APP;
      RelayModel relay = this.adminConfig;
      // Comes from the relay stored by authenticate, not from the touch ID preference.
      this.dialog.biometricAvailable = relay != null && relay.isUseBiometrics();
      this.dialog.show(fragmentManager, (String) null);
   }

   public final void cancelAuthentication() {
      if (this.cancellationSignal != null && !this.cancellationSignal.isCanceled()) {
         this.cancellationSignal.cancel();
      }

   }

   public final void initFingerprint(Context context) {
      // Both are created once, and the callback stays bound to the first context passed in.
      if (this.fingerprintManager == null) {
         this.fingerprintManager = (FingerprintManager)context.getSystemService("fingerprint");
      }

      if (this.authCallback == null) {
         this.authCallback = new FingerprintAuthCallback(this, context);
      }

   }
}
