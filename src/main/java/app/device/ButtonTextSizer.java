/*
 * Show listener for an AlertDialog: once the dialog is on screen, it sets the text of the dialog's
 * negative button to 17 sp.
 */
package app.device;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public final class ButtonTextSizer implements DialogInterface.OnShowListener {
	public final AlertDialog dialog;

	public ButtonTextSizer(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void onShow(DialogInterface dialogIn) {
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(17.0f);
	}
}
