/*
 * Callback that gets a connection's CancellableOutputStream after the request head is sent, to
 * write the body itself.
 */
package app.http;

import java.io.IOException;

/**
 * Takes over the output stream of a connection once its request head is sent, to stream the
 * request body (e.g. audio to the device) until it is done or the stream is cancelled.
 */
public interface RequestWriter {

    void setOutputStream(CancellableOutputStream stream) throws IOException;
}
