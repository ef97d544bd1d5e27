/*
 * init records the application context, creates the shared password cipher only if none is cached
 * yet, and then hands the same context to the fingerprint setup.
 */
package app.core;

import android.content.Context;

import app.fenbevik.core.AppSecurityManager;
import app.fenbevik.core.PasswordCipher;

/**
 * Prepares the app lock when the app starts. The lock's password cipher and the fingerprint
 * manager keep the first context they are given, so both are bound here to the application
 * context, before any screen asks for a password or a fingerprint.
 */
public final class BiometricAuthManager {

    /** The context the app lock was prepared with. */
    public static Context appContext;

    private BiometricAuthManager() {
    }

    public static void init(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appContext = app;
        // The lock passwords are stored encrypted with a key of the Android key store; the shared
        // cipher is created with the application context so it does not hold on to an activity.
        if (PasswordCipher.cachedInstance == null) {
            PasswordCipher.cachedInstance = new PasswordCipher(app, 0);
        }
        // Runs on every call, unlike the cipher creation above.
        AppSecurityManager.getInstance().initFingerprint(app);
    }
}
