/*
 * Turns a string into an int in any radix, or falls back to a given default, so callers never have
 * to handle NumberFormatException.
 */
package parse;

/**
 * Lenient number parsing for device header values.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /**
     * Parses value in the given radix, after trimming; gives defaultValue when value is null or
     * not a number.
     */
    public static int toInt(String value, int radix, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Example: " 1F " with radix 16 gives 31. "0x1F", an empty string, or a radix outside
            // Character.MIN_RADIX..MAX_RADIX also throws NumberFormatException and yields
            // defaultValue.
            return Integer.parseInt(value.trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
