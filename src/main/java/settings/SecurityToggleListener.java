/*
 * Writes changes to one lock's settings: kind 0 targets the app lock and any other kind the
 * settings lock. Enable and biometric flags go straight into the appsecurity preferences, while
 * the PIN is passed to AppSecurityManager.savePassword with the matching LockType.
 */
package settings;

import android.content.Context;

import app.fenbevik.core.AppSecurityManager;
import app.fenbevik.core.LockType;

public final class SecurityToggleListener implements SecurityListener {
    /**
     * 0 selects the app lock; SettingsFragment passes 1 for the settings lock, but every value
     * other than 0 behaves the same.
     */
    public final int kind;
    public final SettingsFragment owner;

    public SecurityToggleListener(SettingsFragment fragment, int lockKind) {
        kind = lockKind;
        owner = fragment;
    }

    @Override
    public final void onBiometricsChanged(boolean enabled) {
        switch (kind) {
            case 0: {
                AppSecurityManager security = owner.biometrics;
                Context ctx = owner.context;
                security.getClass();
                // The key is the lowercased lock name plus a suffix, here "apptouchidenabled", and
                // apply saves it asynchronously.
                String key = "APP".toLowerCase() + "touchidenabled";
                ctx.getSharedPreferences("appsecurity", 0).edit().putBoolean(key, enabled).apply();
                return;
            }
            default: {
                AppSecurityManager security = owner.biometrics;
                Context ctx = owner.context;
                security.getClass();
                // The settings lock uses the same scheme with "settings" as prefix.
                String key = "SETTINGS".toLowerCase() + "touchidenabled";
                ctx.getSharedPreferences("appsecurity", 0).edit().putBoolean(key, enabled).apply();
                return;
            }
        }
    }

    @Override
    public final void onEnableChanged(boolean enabled) {
        switch (kind) {
            case 0: {
                AppSecurityManager security = owner.biometrics;
                Context ctx = owner.context;
                security.getClass();
                // The same scheme gives "applockenabled" for the app lock.
                String key = "APP".toLowerCase() + "lockenabled";
                ctx.getSharedPreferences("appsecurity", 0).edit().putBoolean(key, enabled).apply();
                return;
            }
            default: {
                AppSecurityManager security = owner.biometrics;
                Context ctx = owner.context;
                security.getClass();
                String key = "SETTINGS".toLowerCase() + "lockenabled";
                ctx.getSharedPreferences("appsecurity", 0).edit().putBoolean(key, enabled).apply();
                return;
            }
        }
    }

    @Override
    public final void onPasswordChanged(String pin) {
        switch (kind) {
            case 0: {
                AppSecurityManager security = owner.biometrics;
                LockType type = LockType.APP;
                Context ctx = owner.context;
                security.getClass();
                // The PIN is not written to preferences here; savePassword stores it for the given
                // LockType.
                AppSecurityManager.savePassword(type, pin, ctx);
                return;
            }
            default: {
                AppSecurityManager security = owner.biometrics;
                LockType type = LockType.SETTINGS;
                Context ctx = owner.context;
                security.getClass();
                AppSecurityManager.savePassword(type, pin, ctx);
                return;
            }
        }
    }
}
