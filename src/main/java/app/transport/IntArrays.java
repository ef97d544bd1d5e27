/*
 * Keeps one shared table 1..64, built once in the static block, and hands out copies of its
 * prefix, so callers never receive the table itself.
 */
package app.transport;

import java.util.Arrays;

/**
 * Helpers for enums kept as plain ints: a constant is stored as its ordinal plus one (0 stands for
 * no value), so a list position maps to a constant through {@link #values} and back through
 * {@link #ordinal}.
 */
public final class IntArrays {

    /**
     * Sized 64, so count must be at most 64 for the result to continue the sequence. Arrays.copyOf
     * pads larger counts with zeros and throws on a negative count.
     */
    private static final int[] CONSTANTS = new int[64];

    static {
        for (int i = 0; i < CONSTANTS.length; i++) {
            CONSTANTS[i] = i + 1;
        }
    }

    private IntArrays() {
    }

    /** The constants of an enum with count values: {1, 2, ..., count}, a fresh array. */
    public static int[] copyPrefix(int count) {
        // copyPrefix(3) gives {1, 2, 3}, and copyPrefix(0) gives an empty array.
        return Arrays.copyOf(CONSTANTS, count);
    }

    /** Same as {@link #copyPrefix}: all constants of an enum with count values. */
    public static int[] values(int count) {
        return copyPrefix(count);
    }

    /** The ordinal (list position) of a stored constant: value minus one. */
    public static int minusOne(int value) {
        // Stored 3 gives ordinal 2. Stored 0, meaning no value, gives -1, which is not a valid
        // list position.
        return value - 1;
    }

    /** Same as {@link #minusOne}. */
    public static int ordinal(int value) {
        return value - 1;
    }

    /** Same as {@link #minusOne}. */
    public static int ordinalOf(int value) {
        return value - 1;
    }
}
