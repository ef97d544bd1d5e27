/*
 * ConnectException with a fixed message, marking the case where the intercom's required app
 * version is higher than this one.
 */
package app.exceptions;

import app.errors.ConnectException;

/**
 * The intercom requires a newer app version than this one.
 */
public class AppVersionTooLowException extends ConnectException {

    public AppVersionTooLowException() {
        super("App version too low");
    }
}
