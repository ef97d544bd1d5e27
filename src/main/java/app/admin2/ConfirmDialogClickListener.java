/*
 * Opens a yes/no confirmation when clicked, with owner.model2.getSecondaryKey() as the message.
 * "No" gets a DismissClickListener with 21, and "yes" a DialogClickListener3 holding this listener
 * and 20.
 */
package app.admin2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

public final class ConfirmDialogClickListener implements View.OnClickListener {
  public final AdminFavoriteDetailFragment owner;

  public ConfirmDialogClickListener(AdminFavoriteDetailFragment ownerType) {
    this.owner = ownerType;
  }

  @Override
  public final void onClick(View view) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getActivity());
    builder.setMessage(this.owner.model2.getSecondaryKey());
    builder.setNegativeButton(R.string.common_no, new DismissClickListener(21));
    builder.setPositiveButton(R.string.common_yes, new DialogClickListener3(this, 20));
    builder.create().show();
  }
}
