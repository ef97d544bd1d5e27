/*
 * Precomputes all 65536 mu-law codes once at class load, so encoding a sample is a single array
 * lookup.
 */
package net.digest;

/** G.711 mu-law: the code of each 16-bit linear PCM sample, indexed by the sample's unsigned value. */
public final class MuLawTable {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    /** encodeTable[sample & 0xFFFF] is the mu-law byte of the signed 16-bit sample. */
    public static final byte[] encodeTable = new byte[65536];

    static {
        for (int i = 0; i < 65536; i++) {
            // The short cast maps each index to the signed sample whose unsigned value it is, such
            // as 65535 to -1, matching the sample & 0xFFFF lookup.
            encodeTable[i] = encode((short) i);
        }
    }

    private MuLawTable() {
    }

    private static byte encode(int sample) {
        // Bit 15 of the 16-bit sample is the sign. -32768 negates to 32768 and is then clipped.
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        // The code is inverted as G.711 sends it. For example, sample 0 becomes 132 after the
        // bias, with exponent 0 and mantissa 0, and ~0 gives 0xFF.
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
