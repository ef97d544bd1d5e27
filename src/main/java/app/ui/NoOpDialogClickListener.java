package app.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
  /**
   * Used where a dialog button only needs to close the dialog.
   */
  public NoOpDialogClickListener() {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
