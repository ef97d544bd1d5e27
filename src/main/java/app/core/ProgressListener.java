/*
 * Forwards every speed result, unchanged, as a progress update.
 */
package app.core;

import app.fenbevik.core.SpeedCallback;

/**
 * A {@link SpeedCallback} that takes each measured value as a progress step of a running test.
 */
public interface ProgressListener extends SpeedCallback {

    void onProgressUpdate(long value);

    @Override
    default void onSpeedResult(long kbps) {
        onProgressUpdate(kbps);
    }
}
