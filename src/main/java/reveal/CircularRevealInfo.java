/*
 * Mutable holder for a circular clip whose three public fields are read and written directly; the
 * copy constructor snapshots another instance's center and radius.
 */
package reveal;

/** Center and radius of a circular reveal; a radius of Float.MAX_VALUE means fully revealed. */
public final class CircularRevealInfo {

    /** The radius that stands for "no clipping". */
    public static final float INVALID_RADIUS = Float.MAX_VALUE;

    public float centerX;
    public float centerY;
    public float radius;

    /**
     * Leaves all three fields at 0, so the radius starts at 0, not at INVALID_RADIUS.
     */
    public CircularRevealInfo() {
    }

    public CircularRevealInfo(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    public CircularRevealInfo(CircularRevealInfo other) {
        this(other.centerX, other.centerY, other.radius);
    }
}
