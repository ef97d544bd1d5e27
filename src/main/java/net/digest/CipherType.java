/*
 * Maps the device's encryption code to a constant; each code currently equals its constant's
 * ordinal.
 */
package net.digest;

/**
 * Encryption of a media session as the device announces it ("ENCRYPTION_TYPE" in the session
 * answer, matched against {@link #code}): none, ChaCha20-Poly1305 in its original (8-byte nonce)
 * and IETF (12-byte nonce) forms, RC4, or SRTP's AES_CM_128_HMAC_SHA1_80 for the RTP stream.
 * The order matters: the ChaCha20-Poly1305 helpers of the logger pick the IETF variant by ordinal 2.
 */
public enum CipherType {
    NONE(0),
    CHACHA20_POLY1305(1),
    CHACHA20_POLY1305_IETF(2),
    RC4(3),
    AES_CM_128_HMAC_SHA1_80(4);

    /** The number the device sends for this type. */
    public final int code;

    /**
     * code is stored apart from the ordinal, so moving a constant does not change the number
     * matched against the device.
     */
    CipherType(int code) {
        this.code = code;
    }
}
