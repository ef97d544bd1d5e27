/*
 * Handles a tap on an entry in the phone-number list dialog. It opens a confirmation whose OK
 * button hands the tapped position to RemoveNumberListener for the host fragment, and then closes
 * the list dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

public final class DeleteNumberItemClickListener implements AdapterView.OnItemClickListener {
  public final AdminUserFragment host;
  public final Dialog dialog;

  public DeleteNumberItemClickListener(AdminUserFragment host, AlertDialog dialog) {
    this.host = host;
    this.dialog = dialog;
  }

  /**
   * setCancelable(false) means the confirmation closes only through its OK or Cancel button.
   */
  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    (new AlertDialog.Builder(this.host.context)).setTitle(R.string.deletenumber).setCancelable(false).setPositiveButton(R.string.common_ok, new RemoveNumberListener(this.host, position)).setNegativeButton(R.string.common_cancel, new DialogDismissListener(9)).show();
    this.dialog.dismiss();
  }
}
