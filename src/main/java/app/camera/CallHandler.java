/*
 * Each call to attachSession or start stops any earlier recorder, opens a new AudioRecord from the
 * first working source, and runs RecorderLoop on its own thread to gather full frames for the
 * session. All of this happens under the static lock, so two handlers cannot start recorders at
 * the same time. stopRecording clears audioRecord and interrupts the thread, and the loop ends
 * when either happens.
 */
package app.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import app.drabefen.control.MediaSession;

/**
 * Records the microphone during a call and hands 160-sample frames (20 ms at 8 kHz) to the session,
 * which sends them to the intercom. Only one recorder runs at a time in the app. While it records,
 * the DrabeFen media session (when there is one) holds the audio focus for the call.
 */
public final class CallHandler {
    /** Guards the one recorder of the app. */
    public static final Object lock = new Object();

    /** Audio sources tried in turn until one gives a working recorder. */
    public static final int[] codes = {
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT
    };

    public static final int SAMPLE_RATE = 8000;
    public static final int FRAME_SAMPLES = 160;

    /** Index in {@link #codes} of the first source to try. */
    public final int firstSource;
    public MediaSession mediaSession;
    public volatile AudioRecord audioRecord;
    public AcousticEchoCanceler echoCanceler;
    public volatile AudioFrameSink session;
    public Thread recorderThread;

    public CallHandler(int firstSource) {
        // Clamped to the valid indexes: 5 becomes 2 and -1 becomes 0.
        this.firstSource = Math.max(0, Math.min(firstSource, codes.length - 1));
    }

    public CallHandler() {
        this(0);
    }

    /** Starts sending the microphone to the session. */
    public void start(StreamSession session, boolean platformEchoCanceler) {
        // The boolean is boxed here, so start always passes a non-null choice.
        attachSession(session, platformEchoCanceler);
    }

    /**
     * Sends the microphone to session, or stops recording when session is null. With
     * platformEchoCanceler the recorder also gets the platform's echo canceller (used when the
     * app's own canceller is not running).
     */
    public void attachSession(StreamSession session, Boolean platformEchoCanceler) {
        synchronized (lock) {
            // The previous recorder stops before anything else, also when the same session is
            // attached again.
            stopRecording();
            this.session = session;
            if (session == null) {
                if (this.mediaSession != null) {
                    // Command 3 is sent when recording ends and command 1 below before it starts;
                    // with no media session neither is sent.
                    this.mediaSession.handleCommand(3);
                }
                return;
            }
            AudioRecord record = openRecorder();
            if (record == null) {
                // No source worked, so no session is kept.
                this.session = null;
                return;
            }
            // Boolean.TRUE.equals treats a null choice as false. Any Throwable from the effect is
            // ignored, so a device without a working canceller still records.
            if (Boolean.TRUE.equals(platformEchoCanceler)) {
                try {
                    if (AcousticEchoCanceler.isAvailable()) {
                        this.echoCanceler = AcousticEchoCanceler.create(record.getAudioSessionId());
                        if (this.echoCanceler != null) {
                            this.echoCanceler.setEnabled(true);
                        }
                    }
                } catch (Throwable e) {
                }
            }
            if (this.mediaSession != null) {
                this.mediaSession.handleCommand(1);
            }
            // Set before the thread starts, because the loop runs only while audioRecord still
            // equals its own record.
            this.audioRecord = record;
            record.startRecording();
            Thread thread = new Thread(new RecorderLoop(this, record, session), "call-recorder");
            this.recorderThread = thread;
            thread.start();
        }
    }

    public AudioRecord openRecorder() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least 3200 bytes: ten 160-sample frames of two bytes each, 200 ms of audio.
        int bufferSize = Math.max(minSize, FRAME_SAMPLES * 2 * 10);
        for (int i = this.firstSource; i < codes.length; i++) {
            try {
                AudioRecord record = new AudioRecord(codes[i], SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                // A recorder that did not initialize is released before the next source is tried,
                // so it does not keep the microphone.
                if (record.getState() == AudioRecord.STATE_INITIALIZED) {
                    return record;
                }
                record.release();
            } catch (Exception e) {
                // no permission or the source is not there: try the next one
            }
        }
        return null;
    }

    public void stopRecording() {
        // Both fields are cleared before the recorder stops, so the loop sees a different
        // audioRecord even if it does not notice the interrupt.
        Thread thread = this.recorderThread;
        this.recorderThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        AudioRecord record = this.audioRecord;
        this.audioRecord = null;
        if (record != null) {
            try {
                // stop throws when the recorder never started; release runs anyway.
                record.stop();
            } catch (IllegalStateException e) {
            }
            record.release();
        }
        if (this.echoCanceler != null) {
            this.echoCanceler.release();
            this.echoCanceler = null;
        }
    }

    /** Reads whole frames from the recorder until it is stopped. */
    public static final class RecorderLoop implements Runnable {
        public final CallHandler owner;
        public final AudioRecord record;
        public final AudioFrameSink target;

        public RecorderLoop(CallHandler owner, AudioRecord record, AudioFrameSink target) {
            this.owner = owner;
            this.record = record;
            this.target = target;
        }

        @Override
        public void run() {
            short[] frame = new short[FRAME_SAMPLES];
            int filled = 0;
            // Ends when interrupted, or when stopRecording or a newer attachSession has replaced
            // audioRecord.
            while (!Thread.currentThread().isInterrupted() && this.owner.audioRecord == this.record) {
                int read;
                try {
                    // A short read fills only part of the frame; the next read continues at
                    // filled, so only whole 160-sample frames go on. A negative count is an error
                    // code and ends the loop, as does an exception.
                    read = this.record.read(frame, filled, FRAME_SAMPLES - filled);
                } catch (Exception e) {
                    return;
                }
                if (read < 0) {
                    return;
                }
                filled += read;
                if (filled == FRAME_SAMPLES) {
                    filled = 0;
                    try {
                        // The array is reused for the next frame, so the sink gets a copy; an
                        // exception from the sink is ignored so recording goes on.
                        this.target.onAudioFrame(frame.clone(), false);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
