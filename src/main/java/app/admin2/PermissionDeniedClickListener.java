/*
 * On click, shows an alert with the permission-denied text and a single OK button; its null
 * listener leaves the default of dismissing the dialog.
 */
package app.admin2;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

public final class PermissionDeniedClickListener implements View.OnClickListener {
  public final Context context;

  public PermissionDeniedClickListener(Context context) {
    this.context = context;
  }

  @Override
  public final void onClick(View view) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setPositiveButton(R.string.common_ok, null);
    AlertDialog dialog = builder.create();
    dialog.setMessage(AppUtils.getAppString(R.string.admin_user_permission_denied));
    dialog.show();
  }
}
