/*
 * Checked exception carrying only a message that says why the device is not supported.
 */
package app.error;

/**
 * The intercom is of a type this app build does not support; the message says why.
 */
public class UnsupportedDeviceException extends Exception {

    public UnsupportedDeviceException(String message) {
        super(message);
    }
}
