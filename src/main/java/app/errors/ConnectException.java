/*
 * Unchecked base for "app too old" failures, so plain setters can throw it.
 * AppVersionTooLowException extends it.
 */
package app.errors;

/**
 * The device or server no longer serves this app version: the user must update the app.
 * Unchecked, since the version check ({@code IntercomInfo.setMinAppVersion}) throws it from
 * plain setters.
 */
public class ConnectException extends RuntimeException {

    public ConnectException() {
        super();
    }

    public ConnectException(String message) {
        super(message);
    }
}
