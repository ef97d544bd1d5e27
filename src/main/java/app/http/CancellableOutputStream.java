/*
 * Wraps an output stream so writes stop once a shared flag is set. Each write overload throws
 * InterruptedIOException while cancelled is true and otherwise forwards to target, while flush and
 * close always forward. HttpConnection2.cancelOutput sets the flag.
 */
package app.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellableOutputStream extends OutputStream {
    /**
     * Both fields start null and must be assigned before the first write.
     */
    public OutputStream target;
    public AtomicBoolean cancelled;

    public final void close() throws IOException {
        this.target.close();
    }

    public final void flush() throws IOException {
        this.target.flush();
    }

    public final void write(int value) throws IOException {
        if (this.cancelled.get()) {
            throw new InterruptedIOException();
        } else {
            this.target.write(value);
        }
    }

    public final void write(byte[] buffer) throws IOException {
        if (this.cancelled.get()) {
            throw new InterruptedIOException();
        } else {
            this.target.write(buffer);
        }
    }

    public final void write(byte[] buffer, int offset, int length) throws IOException {
        if (this.cancelled.get()) {
            throw new InterruptedIOException();
        } else {
            this.target.write(buffer, offset, length);
        }
    }

}
