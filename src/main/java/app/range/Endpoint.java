/*
 * Holds one fixed long value used as an end of a range.
 */
package app.range;

/** One end of a range of values; a range needs its lower end not above its upper end. */
public final class Endpoint {

    public final long value;

    public Endpoint(long value) {
        this.value = value;
    }
}
