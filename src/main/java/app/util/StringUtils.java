/*
 * Collects stateless string helpers plus a few shared static settings read elsewhere. Many public
 * methods are plain aliases of one implementation each (getStringByName, normalize, toMac,
 * generatePassword, isValidPassword, encode, toFlag), so a change there reaches every alias.
 * Random text and passwords come from one shared SecureRandom. generatePassword is built so that
 * its output always satisfies isValidPassword.
 */
package app.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.fenbevik.fenbevik.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers: string resources looked up by name, device ids and user names, MAC addresses,
 * random passwords, URL encoding and "1"/"0" flags for device parameters.
 */
public final class StringUtils {

    /** Flags read by the SIP settings parser before each boolean; the parser only compares "1". */
    public static int flags = 0;

    /** Date style of the archive preview dates. */
    public static int dateStyle = DateFormat.SHORT;

    /** State read by the licences page; the page does not use it further. */
    public static int state = 0;

    /** A ring younger than this counts as pending (the age up to which a push is still fresh). */
    public static final long PENDING_RING_MILLIS = 5 * 60 * 1000;

    /** Minimal length of a password that the device accepts. */
    public static final int PASSWORD_MIN_LENGTH = 10;

    /**
     * 62 characters, each picked with equal chance by randomString.
     */
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    // Generated passwords leave out characters that are easily mixed up (0/O, 1/l/I).
    private static final String PASSWORD_LOWER = "abcdefghijkmnopqrstuvwxyz";
    private static final String PASSWORD_UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String PASSWORD_DIGITS = "23456789";
    /**
     * Two above PASSWORD_MIN_LENGTH, so generated passwords always pass the length rule.
     */
    private static final int PASSWORD_LENGTH = 12;

    /**
     * One instance is shared by randomString and generatePassword.
     */
    private static final SecureRandom random = new SecureRandom();

    private StringUtils() {
    }

    // ---------------------------------------------------------------- resources by name

    /**
     * Returns the string resource with the given name, or null when there is none.
     */
    public static String getStringByName(Context context, String name) {
        // Either null gives null without touching resources.
        if (context == null || name == null) {
            return null;
        }
        // getIdentifier returns 0 when no string resource of that name exists in the app's
        // package, which the next check turns into null.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return context.getString(id);
    }

    /** Same as {@link #getStringByName}. */
    public static String getResourceString(Context context, String name) {
        // All four aliases take the same path, so a missing name gives null in every one.
        return getStringByName(context, name);
    }

    /** Same as {@link #getStringByName}. */
    public static String getString(Context context, String name) {
        return getStringByName(context, name);
    }

    /** Same as {@link #getStringByName}. */
    public static String getStringByKey(Context context, String key) {
        return getStringByName(context, key);
    }

    /** Same as {@link #getStringByName}. */
    public static String getLocalizedString(Context context, String key) {
        return getStringByName(context, key);
    }

    /** The brand's device name, e.g. for "the QR code on your ..." notices. */
    public static int getBrandResId() {
        return R.string.app_name_doorstation;
    }

    /** The name of the device whose QR code the device login asks for. */
    public static int getQrTypeKey() {
        // Returns the same resource as getBrandResId.
        return R.string.app_name_doorstation;
    }

    /** The name of this app. */
    public static int getAppNameResId() {
        return R.string.app_name;
    }

    // ---------------------------------------------------------------- ids and user names

    /**
     * Normalizes a device id or user name as typed: surrounding and inner blanks are removed and
     * letters lower-cased, the way the device and the registry store them. Null stays null.
     */
    public static String normalize(String value) {
        if (value == null) {
            return null;
        }
        // \s+ strips every whitespace run, not just the ends, and Locale.ROOT keeps lower-casing
        // independent of the phone's language; " AB 12 cd " becomes "ab12cd".
        return value.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /** A device id taken from the device's network name: see {@link #normalize}. */
    public static String normalizeSsid(String ssid) {
        return normalize(ssid);
    }

    /** See {@link #normalize}. */
    public static String normalizeId(String id) {
        return normalize(id);
    }

    /** See {@link #normalize}. */
    public static String cleanInput(String input) {
        return normalize(input);
    }

    /** See {@link #normalize}. */
    public static String sanitize(String input) {
        return normalize(input);
    }

    /** True when the text is not empty and holds only the digits 0-9. */
    public static boolean isNumeric(String text) {
        // Null and empty are false, so an empty field is never taken as a number.
        if (text == null || text.length() == 0) {
            return false;
        }
        // Only ASCII 0-9 pass: a sign, decimal point or blank makes "+5", "1.0" or "1 2" false.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * True when a push's doorbell value names a storey call (the floor button at the flat door)
     * rather than a numbered doorbell.
     */
    public static boolean isStoreyCall(String doorbell) {
        if (doorbell == null) {
            return false;
        }
        // Trimmed and lower-cased first, so " StoreyCall " and "STCALL" both count.
        String value = doorbell.trim().toLowerCase(Locale.ROOT);
        return value.equals("storeycall") || value.equals("stcall") || value.equals("storey");
    }

    // ---------------------------------------------------------------- MAC addresses

    /**
     * Writes a MAC given as bare hex digits ("00408c123456") as upper-case pairs separated by
     * colons ("00:40:8C:12:34:56"). A value that already holds colons is only upper-cased.
     */
    public static String toMac(String mac) {
        if (mac == null) {
            return null;
        }
        String hex = mac.toUpperCase(Locale.ROOT);
        // Text with colons is taken as already formatted and not split again, so
        // "00:40:8c:12:34:56" only becomes upper case.
        if (hex.contains(":")) {
            return hex;
        }
        // Dashes and blanks are removed, so "00-40-8c-12-34-56" gives the same result as the bare
        // digits.
        hex = hex.replace("-", "").replace(" ", "");
        // The capacity covers the digits plus about one colon per pair.
        StringBuilder builder = new StringBuilder(hex.length() + hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            // No colon goes before the first pair, one before each later pair.
            if (i > 0) {
                builder.append(':');
            }
            // Math.min keeps the last group in range: an odd count such as "ABC" ends with a
            // one-digit group, "AB:C".
            builder.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return builder.toString();
    }

    /** See {@link #toMac}. */
    public static String formatMac(String mac) {
        return toMac(mac);
    }

    /** A Bluetooth address from its bare hex digits: see {@link #toMac}. */
    public static String formatAddress(String address) {
        return toMac(address);
    }

    // ---------------------------------------------------------------- ring times

    /**
     * The time of the last ring as shown in the station list: time of day for today, else date
     * and time. Empty when there was no ring yet (null or the epoch).
     */
    public static String formatRingTime(Context context, Date ring) {
        // Times at or before the epoch count as no ring, so an unset 0 date shows nothing.
        if (ring == null || ring.getTime() <= 0) {
            return "";
        }
        // This local flags is the DateUtils bit mask and hides the static field of the same name.
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(ring.getTime())) {
            // Rings from other days add the numeric date to the time.
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        }
        return DateUtils.formatDateTime(context, ring.getTime(), flags);
    }

    /**
     * The ring time text when the ring is still pending (younger than
     * {@link #PENDING_RING_MILLIS}), else null.
     */
    public static String lookup(Context context, Date ring) {
        if (ring == null || ring.getTime() <= 0) {
            return null;
        }
        long age = System.currentTimeMillis() - ring.getTime();
        // A negative age means a ring time in the future and is rejected too. With the 300000 ms
        // limit, a ring 3 minutes old gives text and one 6 minutes old gives null.
        if (age < 0 || age > PENDING_RING_MILLIS) {
            return null;
        }
        return formatRingTime(context, ring);
    }

    // ---------------------------------------------------------------- passwords and random text

    /** A random text of the given length from letters and digits (sync passwords, salts, nonces). */
    public static String randomString(int length) {
        // Length 0 gives an empty string; a negative length fails in the StringBuilder
        // constructor.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /**
     * A new random password of 12 characters with lower-case and upper-case letters and digits,
     * so it passes {@link #isValidPassword}.
     */
    public static String generatePassword() {
        String all = PASSWORD_LOWER + PASSWORD_UPPER + PASSWORD_DIGITS;
        char[] chars = new char[PASSWORD_LENGTH];
        // Slots 0 to 2 fix one lower-case letter, one upper-case letter and one digit, which
        // isValidPassword requires. The other nine come from the combined 57-character set.
        chars[0] = PASSWORD_LOWER.charAt(random.nextInt(PASSWORD_LOWER.length()));
        chars[1] = PASSWORD_UPPER.charAt(random.nextInt(PASSWORD_UPPER.length()));
        chars[2] = PASSWORD_DIGITS.charAt(random.nextInt(PASSWORD_DIGITS.length()));
        for (int i = 3; i < chars.length; i++) {
            chars[i] = all.charAt(random.nextInt(all.length()));
        }
        // shuffle, so the three required classes are not always in front
        for (int i = chars.length - 1; i > 0; i--) {
            // Fisher-Yates: j is drawn from 0 to i inclusive, so every order of the 12 characters
            // is equally likely.
            int j = random.nextInt(i + 1);
            char c = chars[i];
            chars[i] = chars[j];
            chars[j] = c;
        }
        return new String(chars);
    }

    /** See {@link #generatePassword}. */
    public static String randomPassword() {
        return generatePassword();
    }

    /**
     * The device's password rules: at least {@link #PASSWORD_MIN_LENGTH} characters with at
     * least one lower-case letter, one upper-case letter and one digit.
     */
    public static boolean isValidPassword(String password) {
        // Null or shorter than 10 characters fails before any character is looked at.
        if (password == null || password.length() < PASSWORD_MIN_LENGTH) {
            return false;
        }
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            // Character.isLowerCase and isUpperCase also accept non-ASCII letters such as ä or Ä;
            // symbols match no class and are neither counted nor rejected.
            if (Character.isLowerCase(c)) {
                lower = true;
            } else if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            }
        }
        // All three must have been seen: "abcdefghij1" has length 11 but no upper-case letter and
        // fails.
        return lower && upper && digit;
    }

    /** See {@link #isValidPassword}. */
    public static boolean meetsPasswordRules(String password) {
        return isValidPassword(password);
    }

    // ---------------------------------------------------------------- encoding

    /** URL-encodes a text as UTF-8 (form encoding); null stays null. */
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            // Form encoding turns a blank into "+" and & into %26, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
            throw new IllegalStateException(e);
        }
    }

    /** A request parameter value, URL-encoded: see {@link #encode}. */
    public static String encodeValue(String value) {
        return encode(value);
    }

    /** A user name put into a request, URL-encoded: see {@link #encode}. */
    public static String escape(String value) {
        return encode(value);
    }

    /** A boolean as the device's parameter value "1" or "0". */
    public static String toFlag(boolean value) {
        return value ? "1" : "0";
    }

    /** See {@link #toFlag}. */
    public static String toParamValue(boolean value) {
        return toFlag(value);
    }
}
