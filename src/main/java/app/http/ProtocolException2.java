/*
 * ProtocolException with a fixed message, used when a reply does not begin as an HTTP response.
 */
package app.http;

import java.net.ProtocolException;

/**
 * The peer's reply does not start like an HTTP response.
 */
public class ProtocolException2 extends ProtocolException {

    public ProtocolException2() {
        super("Not an HTTP response");
    }
}
