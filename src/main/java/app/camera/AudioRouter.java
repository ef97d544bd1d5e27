/*
 * Opens one streaming AudioTrack for 16-bit mono at 8 kHz and starts it right away, so
 * onAudioFrame only has to write. stop pauses, flushes and stops the track; the next enabled frame
 * starts it again, and close releases it for good.
 */
package app.camera;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the intercom's audio during a call: 8 kHz mono frames go to an {@link AudioTrack} on the
 * voice call stream. Frames are dropped until {@link #enabled} is set. When the recorder's audio
 * session id is given, the track joins that session, so the platform's echo canceller of the
 * recorder hears what is played.
 */
public final class AudioRouter implements AudioFrameSink {
    public static final int SAMPLE_RATE = 8000;

    public final AudioTrack track;
    public volatile boolean enabled = false;

    public AudioRouter(int audioSessionId) {
        int minSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // at least a quarter second of audio, so short network gaps do not underrun
        int bufferSize = Math.max(minSize, SAMPLE_RATE / 2);
        // Zero or less means there is no recorder session, so the track gets a session of its own.
        if (audioSessionId > 0) {
            this.track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM, audioSessionId);
        } else {
            this.track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        }
        this.track.play();
    }

    @Override
    public void onAudioFrame(short[] frame, boolean quiet) {
        if (!this.enabled || frame == null) {
            return;
        }
        try {
            // Plays again after stop or pause, so the router can be reused once enabled is set
            // again.
            if (this.track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                this.track.play();
            }
            // This write blocks until the frame fits in the buffer, which paces the caller at the
            // playback rate; a released track throws and the frame is lost.
            this.track.write(frame, 0, frame.length);
        } catch (IllegalStateException e) {
        }
    }

    /** Stops playing; what is still buffered is thrown away. */
    public void stop() {
        this.enabled = false;
        try {
            // Flush only discards data while the track is paused or stopped, so pause comes first.
            this.track.pause();
            this.track.flush();
            this.track.stop();
        } catch (IllegalStateException e) {
        }
    }

    /** Frees the track; the router cannot play afterwards. */
    public void close() {
        this.enabled = false;
        this.track.release();
    }

    /** Stops and frees the track. */
    public void release() {
        stop();
        close();
    }
}
