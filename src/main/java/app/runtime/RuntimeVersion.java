/*
 * Parses the java.version system property once, when the class loads, into the int that callers
 * read as majorVersion.
 */
package app.runtime;

/**
 * The major version of the Java runtime ("1.8" and "8" give 8, "11.0.2" gives 11). Android
 * reports "0", which counts as 6.
 */
public final class RuntimeVersion {

    public static final int majorVersion = parseMajor(System.getProperty("java.version"));

    private RuntimeVersion() {
    }

    static int parseMajor(String version) {
        if (version == null) {
            return 6;
        }
        String[] parts = version.split("[._]");
        try {
            // Strips everything from the first non-digit on, so "11-ea" gives 11. An empty
            // leftover throws NumberFormatException and falls back to 6.
            int first = Integer.parseInt(parts[0].replaceAll("[^0-9].*$", ""));
            // Under the old "1.x" scheme the major version is the second part, so "1.8.0_292"
            // gives 8.
            if (first == 1 && parts.length > 1) {
                return Integer.parseInt(parts[1].replaceAll("[^0-9].*$", ""));
            }
            return first == 0 ? 6 : first;
        } catch (NumberFormatException e) {
            return 6;
        }
    }
}
