package org.libsodium.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.digest.Encoding;

import org.junit.Test;

/** The BouncyCastle-backed libsodium calls against published test vectors. */
public class SodiumJNITest {

    @Test
    public void originalChaCha20Poly1305MatchesTheDraftVector() {
        byte[] key = Encoding.hexDecode("4290BCB154173531F314AF57F3BE3B5006DA371ECE272AFA1B5DBDD1100A1007");
        byte[] nonce = Encoding.hexDecode("CD7CF67BE39C794A");
        byte[] ad = Encoding.hexDecode("87E229D4500845A079C0");
        byte[] message = Encoding.hexDecode("86D09974840BDED2A5CA");
        byte[] sealed = new byte[message.length + 16];

        assertEquals(0, SodiumJNI.crypto_aead_chacha20poly1305_encrypt(sealed, new int[0], message, message.length,
                ad, ad.length, new byte[0], nonce, key));
        assertEquals("E3E446F7EDE9A19B62A4677DABF4E3D24B876BB284753896E1D6", Encoding.toHex(sealed));

        byte[] opened = new byte[message.length];
        assertEquals(0, SodiumJNI.crypto_aead_chacha20poly1305_decrypt(opened, new int[0], new byte[0], sealed,
                sealed.length, ad, ad.length, nonce, key));
        assertArrayEquals(message, opened);

        sealed[0] ^= 1;
        assertEquals(-1, SodiumJNI.crypto_aead_chacha20poly1305_decrypt(opened, new int[0], new byte[0], sealed,
                sealed.length, ad, ad.length, nonce, key));
    }

    @Test
    public void ietfChaCha20Poly1305MatchesRfc8439() throws Exception {
        byte[] key = Encoding.hexDecode("808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9F");
        byte[] nonce = Encoding.hexDecode("070000004041424344454647");
        byte[] ad = Encoding.hexDecode("50515253C0C1C2C3C4C5C6C7");
        byte[] message = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for the future,"
                + " sunscreen would be it.").getBytes("US-ASCII");
        byte[] sealed = new byte[message.length + 16];
        int[] length = new int[1];

        assertEquals(0, SodiumJNI.crypto_aead_chacha20poly1305_ietf_encrypt(sealed, length, message, message.length,
                ad, ad.length, null, nonce, key));
        assertEquals(message.length + 16, length[0]);
        assertEquals("1AE10B594F09E26A7E902ECBD0600691",
                Encoding.toHex(java.util.Arrays.copyOfRange(sealed, message.length, sealed.length)));

        byte[] opened = new byte[message.length];
        assertEquals(0, SodiumJNI.crypto_aead_chacha20poly1305_ietf_decrypt(opened, null, null, sealed, sealed.length,
                ad, ad.length, nonce, key));
        assertArrayEquals(message, opened);
    }

    @Test
    public void argon2iDerivesTheSameKeyForTheSameInputAndRefusesTooLittleWork() {
        byte[] salt = new byte[16];
        byte[] first = new byte[32];
        byte[] second = new byte[32];
        int alg = SodiumJNI.crypto_pwhash_alg_argon2i13();

        assertEquals(0, SodiumJNI.crypto_pwhash(first, 32, "secret".getBytes(), 6, salt, 4, 8192, alg));
        assertEquals(0, SodiumJNI.crypto_pwhash(second, 32, "secret".getBytes(), 6, salt, 4, 8192, alg));
        assertArrayEquals(first, second);
        assertEquals(-1, SodiumJNI.crypto_pwhash(second, 32, "secret".getBytes(), 6, salt, 2, 8192, alg));
    }
}
