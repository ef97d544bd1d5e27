/*
 * An IOException subclass, so callers that handle I/O failures also catch refusals.
 */
package app.errors;

import java.io.IOException;

/**
 * The device answered but refused the request: wrong credentials or no such account.
 */
public class DeviceException extends IOException {

    public DeviceException() {
        super();
    }

    public DeviceException(String message) {
        super(message);
    }
}
