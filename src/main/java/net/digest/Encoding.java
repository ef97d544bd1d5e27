/*
 * Static helpers for the protocol code, built around one table pair. base64EncodeBytes and
 * base64Decode do the base64 work, and the UTF-8 and UTF-16 helpers only choose the charset around
 * them. The static block fills decodeTable from table once, before any helper can run. The
 * remaining methods are separate conversions for hex, URL values, parallel arrays, collections and
 * random text.
 */
package net.digest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;

/**
 * Text encodings of the device protocol: base64 (names and titles travel as base64 of UTF-16 text,
 * auth tokens as base64 of UTF-8 "user:password"), hex strings, URL query values and a few lookups.
 */
public final class Encoding {

    /** The base64 alphabet. */
    public static final char[] table =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** Character to 6-bit value; -1 for characters outside base64 (the URL-safe "-" and "_" are read too). */
    public static final int[] decodeTable = new int[128];

    /** Digits of hex (and decimal) numbers, upper case. */
    public static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset UTF_16 = Charset.forName("UTF-16");
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        // Every ASCII code starts as -1 so characters outside the alphabet are rejected; the table
        // covers only 0..127.
        java.util.Arrays.fill(decodeTable, -1);
        for (int i = 0; i < table.length; i++) {
            decodeTable[table[i]] = i;
        }
        // The URL-safe characters decode to the same values as '+' and '/', so both alphabets read
        // alike; encoding always uses the standard one.
        decodeTable['-'] = 62;
        decodeTable['_'] = 63;
    }

    private Encoding() {
    }

    /** Base64 of the bytes, padded, on one line. */
    public static String base64EncodeBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        // Four characters are needed per started group of three bytes; for example, 5 bytes give
        // (5 + 2) / 3 * 4 = 8.
        StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xFF;
            // Bytes past the end count as zero so the last group still splits into six-bit parts;
            // the checks below put '=' where those parts would be.
            int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
            // For example, the single byte 0x4D gives 'T' (19) and 'Q' (16), then two '=', for
            // "TQ==".
            sb.append(table[b0 >> 2]);
            sb.append(table[((b0 & 0x03) << 4) | (b1 >> 4)]);
            sb.append(i + 1 < data.length ? table[((b1 & 0x0F) << 2) | (b2 >> 6)] : '=');
            sb.append(i + 2 < data.length ? table[b2 & 0x3F] : '=');
        }
        return sb.toString();
    }

    /**
     * Decodes base64 (standard or URL-safe alphabet, padding optional, white space skipped).
     * Returns null for null; throws IllegalArgumentException for other characters.
     */
    public static byte[] base64Decode(String text) {
        if (text == null) {
            return null;
        }
        // Every four characters give three bytes, so length * 3 / 4 plus 3 covers any tail; copyOf
        // trims the array to len at the end.
        byte[] out = new byte[text.length() * 3 / 4 + 3];
        int len = 0;
        int bits = 0;
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Decoding stops at the first '=', so anything after the padding is ignored.
            if (c == '=') {
                break;
            }
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                continue;
            }
            // Non-ASCII characters fall outside the table and are rejected.
            int v = c < 128 ? decodeTable[c] : -1;
            if (v < 0) {
                throw new IllegalArgumentException("bad base64 character '" + c + "' at " + i);
            }
            // bits collects six bits per character; after four characters it holds 24 bits, which
            // split into three bytes.
            bits = (bits << 6) | v;
            if (++count == 4) {
                out[len++] = (byte) (bits >> 16);
                out[len++] = (byte) (bits >> 8);
                out[len++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        // One leftover character holds only six bits, less than a byte. Two give 12 bits, keeping
        // the top eight with shift 4. Three give 18 bits, split with shifts 10 and 2. For example,
        // "TQ" gives (19 << 6 | 16) >> 4 = 77, the byte 0x4D.
        if (count == 1) {
            throw new IllegalArgumentException("truncated base64 input");
        } else if (count == 2) {
            out[len++] = (byte) (bits >> 4);
        } else if (count == 3) {
            out[len++] = (byte) (bits >> 10);
            out[len++] = (byte) (bits >> 2);
        }
        return java.util.Arrays.copyOf(out, len);
    }

    /** Base64 of the UTF-8 bytes of the text (auth tokens "user:password"). */
    public static String base64EncodeUtf8(String text) {
        return text == null ? null : base64EncodeBytes(text.getBytes(UTF_8));
    }

    /** Same as {@link #base64EncodeUtf8}: the Basic authorization value. */
    public static String encodeBase64(String text) {
        return base64EncodeUtf8(text);
    }

    /** Same as {@link #base64EncodeUtf8}. */
    public static String encode(String text) {
        return base64EncodeUtf8(text);
    }

    /** Base64 of the UTF-16 bytes (with byte order mark) of a name or title, as the device stores them. */
    public static String base64EncodeUtf16(String text) {
        // Java's UTF-16 encoder writes big-endian and puts the byte order mark FE FF first.
        return text == null ? null : base64EncodeBytes(text.getBytes(UTF_16));
    }

    /**
     * Reads a name or title that the device stores as base64 of UTF-16 text. Text that is not valid
     * base64 is returned as it is.
     */
    public static String decodeBase64Utf16(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            // The UTF-16 decoder honours a byte order mark and reads big-endian without one. Only
            // base64 errors are caught, so bytes that are not valid UTF-16 become replacement
            // characters rather than the input.
            return new String(base64Decode(text), UTF_16);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** The value as a URL query parameter (UTF-8); null gives "". */
    public static String urlEncode(String text) {
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as '+' and percent-encodes other reserved bytes. UTF-8 is
            // always supported, so the catch is not expected to run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes as upper-case hex, two digits each. */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask removes the sign extension of a negative byte; for example, -1 (0xFF) gives
            // "FF".
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    /** The low bits of the value as exactly the given number of upper-case hex digits. */
    public static String toHexPadded(int value, int digits) {
        char[] out = new char[digits];
        for (int i = digits - 1; i >= 0; i--) {
            out[i] = DIGITS[value & 0x0F];
            // The unsigned shift makes negative values give their two's-complement digits, and
            // higher digits are dropped. toHexPadded(0x12345, 4) gives "2345", toHexPadded(255, 4)
            // gives "00FF", and 0 digits give "".
            value >>>= 4;
        }
        return new String(out);
    }

    /** Parses hex digits (either case) into bytes; an odd count or another character throws. */
    public static byte[] hexDecode(String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for a non-hex character, which the check turns into an
            // exception; for example, "0aFF" gives 0x0A, 0xFF.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex string: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** The entry of values at the position of key in keys, or null when keys lacks it. */
    public static String mapLookup(String[] keys, String[] values, String key) {
        if (keys == null || values == null || key == null) {
            return null;
        }
        // The loop stops at the shorter array, and with duplicate keys the first match wins.
        for (int i = 0; i < keys.length && i < values.length; i++) {
            if (key.equals(keys[i])) {
                return values[i];
            }
        }
        return null;
    }

    /** The items joined with ", "; null gives "". */
    public static String joinList(Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Iterator<?> it = items.iterator(); it.hasNext(); ) {
                // A null element is appended as "null", and an empty collection gives "".
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    /** A random string of the given length drawn from the alphabet (SecureRandom). */
    public static String randomString(int length, String alphabet) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // An empty alphabet makes nextInt throw when length is above zero; length 0 gives ""
            // without touching the alphabet.
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
