/*
 * An immutable snapshot built from seven stored values. The constructor only unboxes the two time
 * values, mapping null to 0.
 */
package app.storage;

/**
 * The stored state of this app installation's registration with the push service: the installation
 * id (fid), the registration status, the auth and refresh tokens with their lifetime, and the last
 * error. Status is kept as the ordinal plus one: 1 attempt migration, 2 not generated,
 * 3 unregistered, 4 registered, 5 register error.
 */
public final class InstallationEntry {

    public final String fid;
    /**
     * The stored value is ordinal plus one, so status - 1 gives the ordinal and 4 means
     * registered.
     */
    public final int status;
    public final String authToken;
    public final String refreshToken;
    /**
     * Token lifetime in seconds; 0 when the stored value was null.
     */
    public final long expiresInSecs;
    public final long tokenCreationEpochInSecs;
    public final String fisError;

    public InstallationEntry(String fid, int status, String authToken, String refreshToken, Long expiresInSecs,
                             Long tokenCreationEpochInSecs, String fisError) {
        this.fid = fid;
        this.status = status;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
        // Null becomes 0, so a missing value reads as zero instead of throwing when it is unboxed.
        this.expiresInSecs = expiresInSecs == null ? 0L : expiresInSecs;
        this.tokenCreationEpochInSecs = tokenCreationEpochInSecs == null ? 0L : tokenCreationEpochInSecs;
        this.fisError = fisError;
    }
}
