/*
 * Pairs a byte payload with a sequence number and orders, compares and hashes by that number
 * alone.
 */
package app.camera;

public final class SequencedPacket implements Comparable {
    public final byte[] data;
    public final int sequence;

    public SequencedPacket(int sequence, byte[] data) {
        this.sequence = sequence;
        this.data = data;
    }

    /**
     * Ordering is by subtraction: comparing sequence 5 with 3 gives 2, so 3 sorts first and an
     * ordered queue yields the lowest sequence first.
     */
    public final int compareTo(Object other) {
        return this.sequence - ((SequencedPacket) other).sequence;
    }

    /**
     * The payload is ignored, so two packets with the same sequence are equal, matching hashCode
     * and compareTo.
     */
    public final boolean equals(Object other) {
        return (other instanceof SequencedPacket) && ((SequencedPacket) other).sequence == this.sequence;
    }

    public final int hashCode() {
        return this.sequence;
    }
}
