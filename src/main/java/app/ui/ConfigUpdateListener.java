package app.ui;

import de.solnotia.intercomlib.models.admin.SipSettings;

/**
 * Both variants store the SIP settings; a nonzero variant, or the hub's own load (variant 0) when
 * the SIP row was tapped while it ran, then also opens the SIP settings screen.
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
    if (variant != 0 || owner.soundTask.verbose) {
      owner.info.sipSettings = sipSettings;
      owner.openSipSettings();
      return;
    }
    owner.info.sipSettings = sipSettings;
  }
}
