/*
 * Hands byte payloads to a StreamWorker, counting submissions and recording when the latest frame
 * arrived. A caller passes data in through submit, which swaps in the payload under lock and wakes
 * a thread waiting on it. close detaches the listener and updates the worker's task through
 * StreamSession.
 */
package app.camera;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.IOException;

public final class JpegDecoder implements DecoderSink, Closeable {
    public DecodeListener listener;
    public final Object lock = new Object();
    public byte[] data;
    public long lastFrameMillis = 0L;
    public final StreamWorker worker;
    public int count;

    public JpegDecoder() {
        worker = new StreamWorker(this, 2);
        worker.priority = 2;
        worker.name = "jpeg_decoder";
        count = 0;
    }

    @Override
    public final void close() throws IOException {
        listener = null;
        StreamSession.updateTask(worker, false, true);
    }

    @Override
    public final void increment() {
        count++;
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final void reset() {
        count = 0;
    }

    @Override
    public final void markFrameTime(Bitmap frame) {
        lastFrameMillis = System.currentTimeMillis();
    }

    @Override
    public final String toString() {
        return "jpeg-decoder";
    }

    @Override
    public final void submit(byte[] payload) {
        // Only the newest payload is held: an unread earlier one is overwritten, while count still
        // rises once per call.
        synchronized (lock) {
            data = payload;
            increment();
            lock.notify();
        }
    }
}
