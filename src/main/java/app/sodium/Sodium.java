/*
 * Holds one boolean computed in the static initialiser, so sodium_init runs at most once per class
 * loader.
 */
package app.sodium;

import org.libsodium.jni.SodiumJNI;

/**
 * Readies the libsodium bindings once, before the first key derivation or AEAD call; reading
 * {@link #loaded} runs the initialisation.
 */
public final class Sodium {

    /** Whether sodium_init() succeeded (0 first time, 1 when already initialised). */
    public static final boolean loaded = init();

    private Sodium() {
    }

    private static boolean init() {
        try {
            // libsodium returns -1 on failure, so any non-negative result counts as loaded.
            return SodiumJNI.sodium_init() >= 0;
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            e.printStackTrace();
            return false;
        }
    }
}
