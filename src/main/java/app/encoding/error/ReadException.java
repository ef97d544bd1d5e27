/*
 * A checked IOException subtype that carries only a message string.
 */
package app.encoding.error;

import java.io.IOException;

public final class ReadException extends IOException {
    public ReadException(String str) {
        super(str);
    }
}
