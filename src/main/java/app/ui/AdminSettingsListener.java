/*
 * Receives a SipSettings result and copies its lastErrorCode to three places on the SIP settings
 * page: the controller's settings when those exist, the page's own settings, and the error-code
 * text field.
 */
package app.ui;

import app.admin2.SipSettingsFragment;
import de.solnotia.intercomlib.models.admin.SipSettings;

public final class AdminSettingsListener implements ResultCallback2 {
    public final SipSettingsFragment target;

    public AdminSettingsListener(SipSettingsFragment target) {
        this.target = target;
    }

    @Override
    public void onResult(SipSettings settings) {
        SipSettingsFragment page = this.target;
        if (page.controller.getSipSettings() != null) {
            page.controller.getSipSettings().lastErrorCode = settings.lastErrorCode;
        }
        page.settings.lastErrorCode = settings.lastErrorCode;
        page.lastErrorCodeText.setText(String.valueOf(settings.lastErrorCode));
    }
}
