package app.camera;

/**
 * Takes 160-sample PCM frames (8 kHz, 16 bit). A session takes the microphone frames it sends to
 * the intercom; a player or the per-child wrapper of {@link AutoCamera} takes the frames that come
 * back from the intercom.
 */
public interface AudioFrameSink {
    /**
     * @param frame one frame of samples
     * @param quiet true for a filler frame that is not real speech
     */
    void onAudioFrame(short[] frame, boolean quiet);
}
