/*
 * Immutable pair of a library name and its version string; equality, hashing and text all use both
 * fields, so two instances with the same values count as one entry in a set.
 */
package app.action;

public final class LibraryVersion
{

    public final String libraryName;

    public final String version;

    public LibraryVersion(String libraryName, String version)
    {
        this.libraryName = libraryName;
        // Only the version is checked here, so a null version fails at construction rather than
        // later inside equals or hashCode.
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object o)
    {
        if (o == this) {
            return true;
        }
        if (o instanceof LibraryVersion) {
            LibraryVersion other = (LibraryVersion) o;
            return libraryName.equals(other.libraryName) && version.equals(other.version);
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        // Combines both field hashes with the multiplier 1000003, which keeps hashCode consistent
        // with equals.
        return (libraryName.hashCode() ^ 1000003) * 1000003 ^ version.hashCode();
    }

    @Override
    public final String toString()
    {
        return new StringBuilder("LibraryVersion{libraryName=").append(libraryName)
                .append(", version=").append(version).append("}").toString();
    }
}
