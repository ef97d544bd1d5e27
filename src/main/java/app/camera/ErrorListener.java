/*
 * Receives one int code for each ended audio stream.
 */
package app.camera;

/**
 * Told why the audio stream of an {@link AudioPlayer} ended: 1 the intercom is busy, 2 too many
 * errors, 3 audio blocked by the intercom, 4 the connection was closed.
 */
public interface ErrorListener {
    void onError(int code);
}
