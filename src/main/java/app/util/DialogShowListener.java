/*
 * Prepares an AlertDialog's positive button when the dialog appears: the button starts disabled
 * and dimmed. Its clicks go to ActionClickListener3 in mode 4, which receives the dialog and this
 * object, whose public fields hold the two inputs, the owner and the activity.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.ui.ActionClickListener3;
import app.ui.FirewallSettingsCallbacks;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final EditText nameInput;
    public final EditText confirmInput;
    public final FirewallSettingsCallbacks owner;
    public final Activity activity;
    
    public DialogShowListener(final EditText nameInput, final EditText confirmInput, final FirewallSettingsCallbacks owner, final FragmentActivity activity) {
        this.nameInput = nameInput;
        this.confirmInput = confirmInput;
        this.owner = owner;
        this.activity = (Activity)activity;
    }
    
    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE. The button only exists once the dialog is shown,
        // which is why this setup runs in onShow; nothing in this method enables the button again.
        final View button = ((AlertDialog)dialogInterface).getButton(-1);
        button.setEnabled(false);
        button.setAlpha(0.25f);
        // Setting the button's own click listener replaces AlertDialog's internal handler, so a
        // click no longer dismisses the dialog by itself.
        button.setOnClickListener((View.OnClickListener)new ActionClickListener3(this, dialogInterface, 4));
    }
}
