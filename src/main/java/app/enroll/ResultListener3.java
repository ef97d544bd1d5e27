/*
 * Receives the SIM status from StatusCheckTask, null when the fetch failed.
 */
package app.enroll;

import de.solnotia.intercomlib.models.admin.SimInfo;

public interface ResultListener3 {
    void onResult(SimInfo info);
}
