/*
 * Wraps an input stream so reading can be stopped by a shared flag. available and every read
 * overload first call checkCancelled, which throws InterruptedIOException once cancelled is true,
 * and then delegate to source. close, mark, markSupported, reset and skip delegate with no check.
 * Both public fields start null and must be set before any call.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CancellableInputStream extends InputStream {
    public InputStream source;
    public AtomicBoolean cancelled;

    public final void checkCancelled() throws InterruptedIOException {
        if (this.cancelled.get()) {
            throw new InterruptedIOException();
        }
    }

    public final int available() throws IOException {
        this.checkCancelled();
        return this.source.available();
    }

    public final void close() throws IOException {
        this.source.close();
    }

    public final void mark(int readLimit) {
        this.source.mark(readLimit);
    }

    public final boolean markSupported() {
        return this.source.markSupported();
    }

    public final int read() throws IOException {
        this.checkCancelled();
        return this.source.read();
    }

    public final synchronized void reset() throws IOException {
        this.source.reset();
    }

    /**
     * The flag does not gate this method, so skip still advances the source after cancellation.
     */
    public final long skip(long count) throws IOException {
        return this.source.skip(count);
    }

    public final int read(byte[] buffer) throws IOException {
        this.checkCancelled();
        return this.source.read(buffer);
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        this.checkCancelled();
        return this.source.read(buffer, offset, length);
    }

}
