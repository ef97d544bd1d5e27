/*
 * Contract for a sink that takes byte payloads, counts them and stamps frame times.
 */
package app.camera;

import android.graphics.Bitmap;

public interface DecoderSink {
    void increment();

    int getCount();

    void reset();

    void markFrameTime(Bitmap frame);

    void submit(byte[] payload);
}
