/*
 * Stands in for a camera session when there is no transport. It only stores the paused flag into
 * connected. It ignores audio, mute, playback, recording and close, and it reports status 0 and
 * transport NONE.
 */
package app.camera;

public final class CameraNone extends StreamSession {
    public CameraNone(CameraConfig cameraConfig) {
        super(cameraConfig);
    }

    @Override
    public final void setPaused(boolean connected) {
        // The parameter is stored unchanged, so passing true marks the session connected, the same
        // as in CameraUdp.
        this.connected = connected;
    }

    @Override
    public final void onAudioFrame(short[] samples, boolean quiet) {
    }

    @Override
    public final void close() {
    }

    @Override
    public final int getStatus() {
        return 0;
    }

    @Override
    public final TransportType getTransport() {
        return TransportType.NONE;
    }

    @Override
    public final void setMuted(boolean muted) {
    }

    @Override
    public final void setPlaying(boolean playing) {
    }

    @Override
    public final void setRecording(boolean recording) {
    }

    @Override
    public final String toString() {
        return "CameraNone[]";
    }
}
