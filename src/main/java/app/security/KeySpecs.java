/*
 * Builds the KeyGenParameterSpec for the app's Keystore AES key in two chained steps. newBuilder
 * fixes the alias and the purposes, and withDefaults adds the settings every key shares. It
 * returns the same builder so the caller can go on configuring it.
 */
package app.security;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

/**
 * The Android Keystore key that protects the app's stored passwords ("FenbeVikKeyAlias"): an
 * AES key for encrypting and decrypting.
 */
@TargetApi(Build.VERSION_CODES.M)
public final class KeySpecs {

    /**
     * The name under which the key is stored in the Android Keystore and looked up again.
     */
    public static final String ALIAS = "FenbeVikKeyAlias";

    private KeySpecs() {
    }

    /** A spec builder for the app's key, for encryption and decryption. */
    public static KeyGenParameterSpec.Builder newBuilder() {
        return new KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
    }

    /**
     * The settings every key of the app has: the caller supplies the GCM IV (PasswordCipher
     * keeps a fixed one), and no user authentication is needed to use the key.
     */
    public static KeyGenParameterSpec.Builder withDefaults(KeyGenParameterSpec.Builder builder) {
        // Randomized encryption must be off for the Keystore to accept a caller-supplied IV when
        // encrypting. With it on, a supplied IV is rejected.
        return builder
                .setRandomizedEncryptionRequired(false)
                .setUserAuthenticationRequired(false);
    }
}
