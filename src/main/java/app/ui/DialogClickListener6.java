/*
 * Stops the RingtoneAdapter2's ringtone preview whenever a dialog button is clicked. All three
 * branches on which call stopPreview, so neither the stored which nor the clicked button changes
 * the outcome.
 */
package app.ui;

import android.content.DialogInterface;

import app.adapter.RingtoneAdapter2;

public final class DialogClickListener6 implements DialogInterface.OnClickListener
{
    public final int which;
    public final RingtoneAdapter2 callback;

    public DialogClickListener6(RingtoneAdapter2 callback, int which)
    {
        this.which = which;
        this.callback = callback;
    }

    @Override public final void onClick(DialogInterface dialog, int which)
    {
        switch (this.which) {
        case 0:
            callback.stopPreview(); break;
        case 1:
            callback.stopPreview(); break;
        default:
            callback.stopPreview(); break;
        }
    }
}
