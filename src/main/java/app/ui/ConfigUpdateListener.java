package app.ui;

import de.solnotia.intercomlib.models.admin.SipSettings;

/**
 * Both variants store the SIP settings; a nonzero variant then also opens the timezone or schedule
 * screen.
 */
public final class ConfigUpdateListener implements AdminSettingsCallback {

  public final AdminSettingsFragment owner;
  public final int variant;

  public ConfigUpdateListener(AdminSettingsFragment owner, int variant) {
    this.variant = variant;
    this.owner = owner;
  }

  @Override
  public void onResult(SipSettings sipSettings) {
    if (variant != 0) {
      owner.settings.sipSettings = sipSettings;
      owner.openTimezoneOrSchedule();
      return;
    }
    owner.settings.sipSettings = sipSettings;
  }
}
