/*
 * Handles a click on the delete control of the keypad code edit screen by asking whether the code
 * should be removed. The confirmation dialog dismisses on No and passes Yes to a
 * DialogClickListener3 built on this listener.
 */
package app.admin.keypad;

import app.ui.DialogClickListener3;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

public final class KeycodeDeleteClickListener
	implements View.OnClickListener
{
	public final KeypadCodeEditFragment owner;


	public KeycodeDeleteClickListener(KeypadCodeEditFragment keypadCodeEditFragment)
	{
		this.owner = keypadCodeEditFragment;
	}

	@Override
	public final void onClick(View view)
	{
		KeypadCodeEditFragment owner = this.owner;
		final AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
		// The message and both buttons are set on the builder before create, so the shown dialog
		// already has them.
		builder.setMessage(owner.getText(R.string.admin_configure_doorcom_keypadsettings_removing_question)).setNegativeButton(R.string.common_no, new DismissClickListener(22)).setPositiveButton(R.string.common_yes, new DialogClickListener3(this, 22));
		final AlertDialog dialog = builder.create();
		dialog.show();
		
	}
}
