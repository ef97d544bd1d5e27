/*
 * Asks for confirmation before a transponder is removed from the edit screen. A click shows a
 * dialog with the removal warning; No dismisses it, and Yes hands this listener with action 1 to
 * DialogActionListener.
 */
package fenbevik.transponder;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.peripheral.settings.DismissDialogListener;

public final class RemoveClickListener implements View.OnClickListener
{
    public final TransponderEditFragment target;
    
    public RemoveClickListener(TransponderEditFragment f)
    {
        target = f;
    }

    @Override
    public final void onClick(View v)
    {
        TransponderEditFragment f = target;
        AlertDialog.Builder builder = new AlertDialog.Builder(f.getActivity());
        builder.setMessage(
            f.getText(R.string.admin_transponder_remove_warning))
                .setNegativeButton(R.string.common_no,
                    new DismissDialogListener(2))
                .setPositiveButton(R.string.common_yes, new DialogActionListener(
                    this, 1));
        // Nothing happens to the transponder here; any removal starts only from the Yes button's
        // listener.
        AlertDialog deleteDialog = builder.create();
        deleteDialog.show();
    }
}
