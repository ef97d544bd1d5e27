/*
 * Computes the digest response from plain fields. calculateResponse validates the method, hash and
 * required values, then builds HA1 and HA2 with one reused MessageDigest through hash. Finally it
 * combines them in the qop or the no-qop form.
 */
package net.digest;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The values of an HTTP Digest authentication (RFC 2617) and the response they give. The caller
 * fills the fields from the server's challenge, its credentials and the request.
 */
public final class DigestAuth {

    /** Request method: 1 = GET, 2 = POST. */
    public int method;

    /** Hash: 1 = SHA, 2 = MD5. */
    public int algorithm;

    public String cnonce;
    public String username;
    public String password;
    public String realm;
    public String nonce;
    public String qop;
    public String opaque;

    /** The request URI (path, query and fragment). */
    public String uri;

    /**
     * The "response" value: H(H(user:realm:password):nonce:00000001:cnonce:qop:H(method:uri)) for
     * qop "auth", else H(H(user:realm:password):nonce:H(method:uri)); H gives lower-case hex.
     *
     * @throws IllegalArgumentException when the method, hash or a needed value is missing
     */
    public String calculateResponse() throws NoSuchAlgorithmException {
        String methodName;
        if (method == 1) {
            methodName = "GET";
        } else if (method == 2) {
            methodName = "POST";
        } else {
            throw new IllegalArgumentException("no request method");
        }
        String hashName;
        if (algorithm == 1) {
            hashName = "SHA";
        } else if (algorithm == 2) {
            hashName = "MD5";
        } else {
            throw new IllegalArgumentException("no hash algorithm");
        }
        // cnonce, qop and opaque may be null at this point; cnonce is checked only on the qop path
        // below.
        if (username == null || password == null || realm == null || nonce == null || uri == null) {
            throw new IllegalArgumentException("digest challenge or credentials incomplete");
        }
        // "SHA" names SHA-1 in the standard Java providers; NoSuchAlgorithmException comes from
        // this call.
        MessageDigest digest = MessageDigest.getInstance(hashName);
        String ha1 = hash(digest, username + ":" + realm + ":" + password);
        String ha2 = hash(digest, methodName + ":" + uri);
        // The match ignores case, but the qop text is hashed as given. Any other value, null
        // included, takes the form without nonce count and cnonce.
        if ("auth".equalsIgnoreCase(qop)) {
            if (cnonce == null) {
                throw new IllegalArgumentException("no cnonce");
            }
            // The nonce count is always 00000001, so the response is computed as for the first use
            // of a nonce.
            return hash(digest, ha1 + ":" + nonce + ":00000001:" + cnonce + ":" + qop + ":" + ha2);
        }
        return hash(digest, ha1 + ":" + nonce + ":" + ha2);
    }

    private static String hash(MessageDigest digest, String text) {
        // Resetting keeps each hash independent of earlier input on the shared digest.
        digest.reset();
        // ISO-8859-1 maps each char to one byte, and characters outside it become '?' before
        // hashing.
        byte[] bytes = digest.digest(text.getBytes(Charset.forName("ISO-8859-1")));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte gives two lower-case digits, high nibble first, and the mask strips the
            // sign extension of b >> 4; for example, 0xA5 gives "a5".
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }
}
