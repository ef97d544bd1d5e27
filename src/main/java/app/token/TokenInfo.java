/*
 * An immutable token record whose only logic is the expiry test against a time the caller
 * supplies.
 */
package app.token;

/**
 * An auth token as the server hands it out: the token, the server's result code and when the
 * token expires (seconds since 1970).
 */
public final class TokenInfo {

    public final String token;
    public final int responseCode;
    public final long tokenExpirationTimestamp;

    public TokenInfo(String token, int responseCode, long tokenExpirationTimestamp) {
        this.token = token;
        this.responseCode = responseCode;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    }

    /** Whether the token has expired at the given time (seconds since 1970). */
    public boolean isExpired(long nowSeconds) {
        // The expiry second itself counts as expired: with timestamp 1000, isExpired(999) is false
        // and isExpired(1000) is true.
        return nowSeconds >= tokenExpirationTimestamp;
    }
}
