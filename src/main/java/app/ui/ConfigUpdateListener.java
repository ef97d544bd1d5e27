package app.ui;

import de.solnotia.intercomlib.models.admin.SipSettings;

/**
 * Both variants store the SIP settings; a nonzero variant then also opens the SIP settings
 * screen.
 */
public final class ConfigUpdateListener implements ResultCallback2 {

  public final AdminSettingsFragment owner;
  public final int variant;

  public ConfigUpdateListener(AdminSettingsFragment owner, int variant) {
    this.variant = variant;
    this.owner = owner;
  }

  @Override
  public void onResult(SipSettings sipSettings) {
    if (variant != 0) {
      owner.info.sipSettings = sipSettings;
      owner.openSipSettings();
      return;
    }
    owner.info.sipSettings = sipSettings;
  }
}
