/*
 * Callback with a single method that receives a SipSettings result.
 */
package app.ui;

import de.solnotia.intercomlib.models.admin.SipSettings;

public interface ResultCallback2 {
    void onResult(SipSettings settings);
}
