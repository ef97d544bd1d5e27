/*
 * LoginFilter calls isAllowed for each typed or pasted character, and mode picks which test
 * applies. super(false) makes the filter drop refused characters instead of keeping them. Mode 6,
 * and any mode not listed, uses the default branch.
 */
package app.filter;

import android.text.LoginFilter;

/**
 * Input filter for the device's text fields; the mode picks the characters a field allows.
 * Characters outside the set are dropped (and reported to onInvalidCharacter).
 * <ul>
 * <li>0: SIP addresses: ASCII letters, digits and {@code @.:_-+*#!~;=}</li>
 * <li>1: codes: digits</li>
 * <li>2: user names: ASCII letters, digits and {@code ._-@}</li>
 * <li>3: URLs: printable ASCII without space</li>
 * <li>4: e-mail addresses: ASCII letters, digits and {@code ._%+-@}</li>
 * <li>5: passwords and SIP settings: printable ASCII</li>
 * <li>6 and higher: names and comments: characters that take at most two bytes in UTF-8 (Latin,
 * Greek, Cyrillic, Hebrew, Arabic, ...), no control characters; 7 and 8 (device names and
 * comments) also refuse the quote and backslash, which the device's settings files cannot
 * hold</li>
 * </ul>
 */
public final class ByteLengthFilter extends LoginFilter.UsernameFilterGeneric {

    public final int mode;

    public ByteLengthFilter(int mode) {
        super(false);
        this.mode = mode;
    }

    @Override
    public boolean isAllowed(char c) {
        // Shared by the modes that allow only ASCII letters and digits plus a few symbols.
        boolean asciiLetterOrDigit = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
        switch (mode) {
            case 0:
                return asciiLetterOrDigit || "@.:_-+*#!~;=".indexOf(c) >= 0;
            case 1:
                return c >= '0' && c <= '9';
            case 2:
                return asciiLetterOrDigit || "._-@".indexOf(c) >= 0;
            case 3:
                // Allows '!' to '~', which leaves out space and every non-ASCII character.
                return c > ' ' && c <= '~';
            case 4:
                return asciiLetterOrDigit || "._%+-@".indexOf(c) >= 0;
            case 5:
                // Same range as mode 3, plus the space.
                return c >= ' ' && c <= '~';
            case 7:
            case 8:
                if (c == '"' || c == '\\') {
                    return false;
                }
                // Characters below U+0800 take one or two bytes in UTF-8: 'é' (U+00E9) passes, '€'
                // (U+20AC, three bytes) is refused. isISOControl also refuses U+0000 to U+001F and
                // U+007F to U+009F.
                return c < 0x800 && !Character.isISOControl(c);
            default:
                // at most two bytes in UTF-8
                return c < 0x800 && !Character.isISOControl(c);
        }
    }
}
