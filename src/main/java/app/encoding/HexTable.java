/*
 * Lookup table: index 0 to 15 gives that hex digit, for example 10 gives 'a'.
 */
package app.encoding;

/**
 * The hex digits used to print byte values, lower case.
 */
public final class HexTable {

    public static final char[] digits = "0123456789abcdef".toCharArray();

    private HexTable() {
    }
}
