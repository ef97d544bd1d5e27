/*
 * Holds the arguments of a pending relay opening and carries it out once a lock-state check
 * reports back. The first state change always removes the fragment's security-check listener, and
 * only a successful RELAY result calls the fragment's local open with the stored peripheral,
 * configuration, relay index, mask and duration.
 */
package app.ui;

import app.fenbevik.core.AppSecurityManager;
import app.fenbevik.core.LockStateListener;
import app.fenbevik.core.LockType;

import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

public final class RelayCallback implements LockStateListener {
  public final LiveViewFragment fragment;

  public final Peripheral peripheral;

  public final RelayModel adminConfig;

  public final int relayIndex;

  public final int mask;

  public final int duration;

  @Override
  public final void onStateChanged(final LockType lockType, final boolean returnStatus, final boolean isOnline, final int TAG, final CharSequence delay) {
    // Removed before the result is checked, so a failed or non-relay result also ends the wait.
    AppSecurityManager.getInstance().removeListener(fragment.securityCheck);
    if (lockType == LockType.RELAY && returnStatus) {
      fragment.openLocal(peripheral, adminConfig, relayIndex, mask, duration);
    }
  }

  public RelayCallback(final LiveViewFragment params, final Peripheral context, final RelayModel adminConfig, final int relayIndex, final int mask, final int duration) {
    super();
    fragment = params;
    peripheral = context;
    this.adminConfig = adminConfig;
    this.relayIndex = relayIndex;
    this.mask = mask;
    this.duration = duration;
  }
}
