// Stands in for org.libsodium.jni.SodiumJNI of libsodium-jni (com.github.joshjdevl.libsodiumjni): the served AAR's
// native library loads on Android ABIs only. The calls the app makes are done here with BouncyCastle, with
// libsodium's contracts (return 0 on success, -1 on failure; ciphertext followed by the 16-byte tag).
package org.libsodium.jni;

import java.util.Arrays;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.ChaChaEngine;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.modes.ChaCha20Poly1305;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/** libsodium's password hashing (Argon2) and ChaCha20-Poly1305 AEAD (original and IETF), in Java. */
public final class SodiumJNI {

    private static final int KEYBYTES = 32;
    private static final int ABYTES = 16;
    private static final int NPUBBYTES = 8;
    private static final int IETF_NPUBBYTES = 12;

    private static final int ALG_ARGON2I13 = 1;
    private static final int ALG_ARGON2ID13 = 2;
    private static final int SALTBYTES = 16;
    private static final int PWHASH_BYTES_MIN = 16;
    private static final long MEMLIMIT_MIN = 8192;

    private SodiumJNI() {
    }

    /** Nothing to set up; 0 as libsodium answers on the first successful call. */
    public static int sodium_init() {
        // Repeat calls also answer 0 here, whereas libsodium answers 1 once it is already
        // initialised.
        return 0;
    }

    /** The id of Argon2i version 1.3 in crypto_pwhash. */
    public static int crypto_pwhash_alg_argon2i13() {
        return ALG_ARGON2I13;
    }

    /**
     * Derives outlen bytes from the first passwdlen bytes of passwd with Argon2 (alg: 1 = Argon2i,
     * 2 = Argon2id, version 1.3, one lane), opslimit passes and memlimit bytes of memory.
     */
    public static int crypto_pwhash(byte[] out, int outlen, byte[] passwd, int passwdlen, byte[] salt,
                                    int opslimit, int memlimit, int alg) {
        if (out == null || passwd == null || salt == null || outlen < PWHASH_BYTES_MIN || outlen > out.length
                || passwdlen < 0 || passwdlen > passwd.length || salt.length < SALTBYTES
                || (memlimit & 0xFFFFFFFFL) < MEMLIMIT_MIN) {
            return -1;
        }
        int type;
        if (alg == ALG_ARGON2I13) {
            if (opslimit < 3) {
                return -1;
            }
            type = Argon2Parameters.ARGON2_i;
        } else if (alg == ALG_ARGON2ID13) {
            if (opslimit < 1) {
                return -1;
            }
            type = Argon2Parameters.ARGON2_id;
        } else {
            return -1;
        }
        Argon2Parameters params = new Argon2Parameters.Builder(type)
                .withVersion(Argon2Parameters.ARGON2_VERSION_13)
                .withIterations(opslimit)
                .withMemoryAsKB((int) ((memlimit & 0xFFFFFFFFL) / 1024))
                .withParallelism(1)
                .withSalt(Arrays.copyOf(salt, SALTBYTES))
                .build();
        Argon2BytesGenerator generator = new Argon2BytesGenerator();
        generator.init(params);
        generator.generateBytes(Arrays.copyOf(passwd, passwdlen), out, 0, outlen);
        return 0;
    }

    /** Original ChaCha20-Poly1305 (8-byte nonce): c gets mlen bytes of ciphertext and the tag. */
    public static int crypto_aead_chacha20poly1305_encrypt(byte[] c, int[] clen_p, byte[] m, int mlen, byte[] ad,
                                                           int adlen, byte[] nsec, byte[] npub, byte[] k) {
        if (!validInput(c, mlen + ABYTES, m, mlen, ad, adlen, npub, NPUBBYTES, k)) {
            return -1;
        }
        ChaChaEngine chacha = initChaCha(k, npub);
        byte[] polyKey = firstBlockKey(chacha);
        chacha.processBytes(m, 0, mlen, c, 0);
        originalTag(polyKey, ad, adlen, c, mlen, c, mlen);
        setLength(clen_p, mlen + ABYTES);
        return 0;
    }

    /** Checks the tag and decrypts the original ChaCha20-Poly1305 ciphertext c (tag included) into m. */
    public static int crypto_aead_chacha20poly1305_decrypt(byte[] m, int[] mlen_p, byte[] nsec, byte[] c, int clen,
                                                           byte[] ad, int adlen, byte[] npub, byte[] k) {
        // When clen is below 16, libsodium still writes 0 into mlen_p; here mlen_p is left
        // untouched.
        if (clen < ABYTES || !validInput(m, clen - ABYTES, c, clen, ad, adlen, npub, NPUBBYTES, k)) {
            return -1;
        }
        int mlen = clen - ABYTES;
        ChaChaEngine chacha = initChaCha(k, npub);
        byte[] polyKey = firstBlockKey(chacha);
        byte[] tag = new byte[ABYTES];
        originalTag(polyKey, ad, adlen, c, mlen, tag, 0);
        // On a tag mismatch, libsodium clears m and writes 0 into mlen_p; here both stay as they
        // were.
        if (!constantTimeEquals(tag, 0, c, mlen, ABYTES)) {
            return -1;
        }
        chacha.processBytes(c, 0, mlen, m, 0);
        setLength(mlen_p, mlen);
        return 0;
    }

    /** IETF ChaCha20-Poly1305 (RFC 8439, 12-byte nonce): c gets mlen bytes of ciphertext and the tag. */
    public static int crypto_aead_chacha20poly1305_ietf_encrypt(byte[] c, int[] clen_p, byte[] m, int mlen,
                                                                byte[] ad, int adlen, byte[] nsec, byte[] npub,
                                                                byte[] k) {
        if (!validInput(c, mlen + ABYTES, m, mlen, ad, adlen, npub, IETF_NPUBBYTES, k)) {
            return -1;
        }
        ChaCha20Poly1305 aead = new ChaCha20Poly1305();
        aead.init(true, new AEADParameters(new KeyParameter(k, 0, KEYBYTES), ABYTES * 8,
                Arrays.copyOf(npub, IETF_NPUBBYTES), Arrays.copyOf(ad == null ? new byte[0] : ad, adlen)));
        int n = aead.processBytes(m, 0, mlen, c, 0);
        try {
            aead.doFinal(c, n);
        } catch (InvalidCipherTextException e) {
            return -1;
        }
        setLength(clen_p, mlen + ABYTES);
        return 0;
    }

    /** Checks the tag and decrypts the IETF ChaCha20-Poly1305 ciphertext c (tag included) into m. */
    public static int crypto_aead_chacha20poly1305_ietf_decrypt(byte[] m, int[] mlen_p, byte[] nsec, byte[] c,
                                                                int clen, byte[] ad, int adlen, byte[] npub,
                                                                byte[] k) {
        if (clen < ABYTES || !validInput(m, clen - ABYTES, c, clen, ad, adlen, npub, IETF_NPUBBYTES, k)) {
            return -1;
        }
        ChaCha20Poly1305 aead = new ChaCha20Poly1305();
        aead.init(false, new AEADParameters(new KeyParameter(k, 0, KEYBYTES), ABYTES * 8,
                Arrays.copyOf(npub, IETF_NPUBBYTES), Arrays.copyOf(ad == null ? new byte[0] : ad, adlen)));
        byte[] plain = new byte[clen - ABYTES];
        int n = aead.processBytes(c, 0, clen, plain, 0);
        try {
            aead.doFinal(plain, n);
        } catch (InvalidCipherTextException e) {
            // On a bad tag, libsodium clears m and writes 0 into mlen_p. Here both stay as they
            // were, and because the output went into the temporary plain, m never receives
            // unverified bytes.
            return -1;
        }
        System.arraycopy(plain, 0, m, 0, plain.length);
        setLength(mlen_p, plain.length);
        return 0;
    }

    private static boolean validInput(byte[] out, int outlen, byte[] in, int inlen, byte[] ad, int adlen,
                                      byte[] npub, int npubbytes, byte[] k) {
        return out != null && in != null && npub != null && k != null && inlen >= 0 && inlen <= in.length
                && outlen <= out.length && adlen >= 0 && (adlen == 0 || (ad != null && adlen <= ad.length))
                && npub.length >= npubbytes && k.length >= KEYBYTES;
    }

    private static ChaChaEngine initChaCha(byte[] k, byte[] npub) {
        ChaChaEngine chacha = new ChaChaEngine(20);
        chacha.init(true, new ParametersWithIV(new KeyParameter(k, 0, KEYBYTES), npub, 0, NPUBBYTES));
        return chacha;
    }

    /** The Poly1305 key is the first 32 bytes of keystream block 0; the message starts at block 1. */
    private static byte[] firstBlockKey(ChaChaEngine chacha) {
        byte[] block = new byte[64];
        chacha.processBytes(new byte[64], 0, 64, block, 0);
        return Arrays.copyOf(block, 32);
    }

    /** The original construction's tag: Poly1305 over ad, le64(adlen), ciphertext, le64(clen), no padding. */
    private static void originalTag(byte[] polyKey, byte[] ad, int adlen, byte[] ct, int ctlen, byte[] out,
                                    int outOff) {
        Poly1305 poly = new Poly1305();
        poly.init(new KeyParameter(polyKey));
        if (adlen > 0) {
            poly.update(ad, 0, adlen);
        }
        poly.update(le64(adlen), 0, 8);
        poly.update(ct, 0, ctlen);
        poly.update(le64(ctlen), 0, 8);
        poly.doFinal(out, outOff);
    }

    private static byte[] le64(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (value >>> (8 * i));
        }
        return b;
    }

    private static boolean constantTimeEquals(byte[] a, int aOff, byte[] b, int bOff, int len) {
        int diff = 0;
        for (int i = 0; i < len; i++) {
            diff |= a[aOff + i] ^ b[bOff + i];
        }
        return diff == 0;
    }

    private static void setLength(int[] length_p, int value) {
        if (length_p != null && length_p.length > 0) {
            length_p[0] = value;
        }
    }
}
