/*
 * Handles the SIM password dialog for AdminSimSettingsFragment. validate checks the entered
 * values, onSubmit starts a RequestTask whose argument order depends on the SIM's PIN state, and
 * onResult merges the returned SimInfo into the owner's cache before refreshing its views.
 */
package app.admin2;

import android.content.DialogInterface;

import app.enroll.ResultListener3;
import app.ui.RequestTask;
import app.util.PasswordDialogListener;

import de.solnotia.intercomlib.models.admin.SimInfo;

public final class CredentialsDialogCallback implements PasswordDialogListener, ResultListener3 {
  public final AdminSimSettingsFragment owner;

  public CredentialsDialogCallback(AdminSimSettingsFragment ownerType) {
    this.owner = ownerType;
  }

  @Override
  public void onSubmit(final String password, final String password1, final String password2) {
    RequestTask task;
    // "ready" passes password then password1. When a PUK is required, password1 goes first and
    // password third. Otherwise only password is passed. password2 is never sent and only takes
    // part in validate's match check.
    if ("ready".equals(this.owner.sim.pinStatus)) {
      task = new RequestTask(this.owner, password, password1, null);
    } else if (this.owner.sim.isPukRequired()) {
      task = new RequestTask(this.owner, password1, null, password);
    } else {
      task = new RequestTask(this.owner, password, null, null);
    }
    task.execute(new Void[0]);
  }

  @Override
  public boolean validate(String password, String password1, String password2) {
    // Each value given must be 4 to 12 characters long, and password1 must equal password2 when
    // both are given. For example "1234", "5678", "5678" passes, while "123" or a mismatched
    // confirmation fails. password itself must be non-null.
    return (password.length() >= 4 && password.length() <= 12) &&
        (password1 == null || (password1.length() >= 4 && password1.length() <= 12)) &&
        (password2 == null || (password2.length() >= 4 && password2.length() <= 12)) &&
        (password1 == null || password2 == null || password1.equals(password2));
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    dialog.dismiss();
  }

  @Override
  public void onResult(SimInfo result) {
    // Keep the enabled and roaming flags of the cached settings when taking over the result
    SimInfo psSettings = this.owner.cachedSim;
    // If either side is null nothing is merged, but the views are still updated.
    if (psSettings != null && result != null) {
      final boolean enabled = psSettings.enabled;
      final boolean isRoaming = psSettings.roamingEnabled;
      this.owner.cachedSim = new SimInfo(result);
      this.owner.cachedSim.enabled = enabled;
      this.owner.cachedSim.roamingEnabled = isRoaming;
      if (this.owner.presenter != null) {
        // The presenter's settings then point at the same merged object as cachedSim.
        this.owner.presenter.owner.settings.simSettings = this.owner.cachedSim;
      }
    }
    this.owner.updateViews();
  }
}
