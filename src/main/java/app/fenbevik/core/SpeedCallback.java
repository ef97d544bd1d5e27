package app.fenbevik.core;

/**
 * Gets the result of a download speed measurement of {@link SpeedTest}.
 */
public interface SpeedCallback {

    /**
     * @param kbps the measured speed in kilobytes per second; 0 when the download could not be
     *             started, -1 when nothing was measured
     */
    void onSpeedResult(long kbps);
}
