/*
 * Three-part version number major.minor.patch, ordered field by field. A bare number n stands for
 * 0.0.n, so firmware numbers land in patch, and parse turns unreadable text into EMPTY (0.0.0).
 * The feature and support helpers all reduce to isAtLeast, and toString prints 0.0.n versions as a
 * six-digit number.
 */
package app.device;

import java.text.DecimalFormat;

public final class Version implements Comparable {

    public static final Version EMPTY = new Version(0, 0, 0);
    public final int major;
    public final int minor;
    public final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Goes through parse, so fromMajor(42) is 0.0.42, not 42.0.0.
     */
    public static Version fromMajor(int number) {
        return parse("0.0" + "." + number);
    }

    /**
     * '1.2.3' gives 1.2.3 and '42' gives 0.0.42, while null or '' gives EMPTY. '1.x.3' fails in
     * the inner parse and '1.2' fails in parseInt of the whole text; both end as EMPTY.
     */
    public static Version parse(String version) {
        try {
            if (version == null || version.length() <= 0) {
                return EMPTY;
            }

            String[] items = version.split("\\.");
            if (items.length != 3) {
                return fromMajor(Integer.parseInt(version));
            }

            try {
                return new Version(Integer.parseInt(items[0]), Integer.parseInt(items[1]), Integer.parseInt(items[2]));
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return EMPTY;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return EMPTY;
        }
    }

    /**
     * Returns -1, 0 or 1 by the first differing field: 1.2.3 against 1.3.0 gives -1 because the
     * other minor is larger.
     */
    public final int compareVersion(Version other) {
        if (other.major != this.major) {
            return other.major > this.major ? -1 : 1;
        }
        if (other.minor != this.minor) {
            return other.minor > this.minor ? -1 : 1;
        }
        if (other.patch != this.patch) {
            return other.patch > this.patch ? -1 : 1;
        } else {
            return 0;
        }
    }

    /**
     * For 0.0.50, isAtLeastMajor(42) is true; it is also true for 1.0.0, since any major above 0
     * beats 0.0.n.
     */
    public final boolean isAtLeastMajor(int number) {
        return isAtLeast(fromMajor(number));
    }

    /** True when the firmware has the feature that came with firmware number (0.0.number). */
    public final boolean hasFeature(int number) {
        return isAtLeastMajor(number);
    }

    /** True when the firmware reaches the given profile version. */
    public final boolean getFeature(Version profile) {
        return supports(profile);
    }

    /**
     * True when this firmware is at least the given minimum version.
     */
    public final boolean supports(Version minimum) {
        return isAtLeast(minimum);
    }

    /** Same as isAtLeastMajor: the firmware number as in fromMajor. */
    public final boolean isAtLeast(int number) {
        return isAtLeastMajor(number);
    }

    /** Same as isAtLeastMajor: the firmware number as in fromMajor. */
    public final boolean supports(int number) {
        return isAtLeastMajor(number);
    }

    public final boolean isAtLeast(Version other) {
        // A null other counts as reached. equals(null) is false, so the null test must stay before
        // compareVersion, which would throw on it.
        return this.equals(other) || other == null || this.compareVersion(other) > 0;
    }

    public int compareTo(Object o) {
        return this.compareVersion((Version) o);
    }

    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Version) {
            return this.compareVersion((Version) obj) == 0;

        } else {
            return false;
        }
    }

    public String toString() {
        if (this.major == 0 && this.minor == 0 && this.patch > 0) {
            // 0.0.42 prints as '000042'; 0.0.0 and every other version print dotted, for example
            // '1.2.3'.
            return new DecimalFormat("000000").format((long) this.patch);
        }
        return this.major + "." + this.minor + "." + this.patch;
    }
}
