/*
 * Lets a reader check the playback queue's length in frames and trim it from the oldest end or
 * empty it.
 */
package app.camera;

/**
 * Queue of received audio frames waiting to be played. The echo canceller reads its length to keep
 * speaker and microphone in step and drops frames when it runs too long.
 */
public interface AudioSink {
    int size();

    /** Drops the oldest waiting frame. */
    void dropFrame();

    /** Drops every waiting frame. */
    void clearFrames();
}
