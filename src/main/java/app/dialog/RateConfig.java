/*
 * Holder of the two thresholds for the rating prompt. For example, RateConfig(7, 10) allows the
 * prompt once 7 days and 10 launches have both passed.
 */
package app.dialog;

/**
 * When the rating prompt may be shown: after at least installDays days since install (or since
 * "ask later") and at least launchTimes launches.
 */
public final class RateConfig {
    public final int installDays;
    public final int launchTimes;

    public RateConfig(int installDays, int launchTimes) {
        this.installDays = installDays;
        this.launchTimes = launchTimes;
    }
}
