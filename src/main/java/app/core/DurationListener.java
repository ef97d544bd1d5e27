/*
 * Turns the speed callback into a duration callback by passing the number through unchanged.
 */
package app.core;

import app.fenbevik.core.SpeedCallback;

/**
 * A {@link SpeedCallback} that takes the measured value as the result of one timed transfer of a
 * test run.
 */
public interface DurationListener extends SpeedCallback {

    void onDuration(long value);

    @Override
    default void onSpeedResult(long kbps) {
        onDuration(kbps);
    }
}
