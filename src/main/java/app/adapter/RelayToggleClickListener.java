/*
 * Opens the dialog for choosing a relay's toggle mode, default or toggle, titled with the relay's
 * title and preselecting the current mode. OK hands this listener, with its label and layout
 * fields, and the choice array to a DialogClickListener2 with code 7. Cancel goes to a
 * DismissClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.DialogClickListener2;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.RelayModel;

public final class RelayToggleClickListener implements View.OnClickListener {
    public final RelayAdapter adapter;
    public final String defaultModeText;
    /**
     * These are the duration and position rows of the same list row, the layouts whose visibility
     * RelayAdapter.updateVisibility sets from the toggle mode.
     */
    public final LinearLayout durationLayout;
    public final Context context;
    public final RelayModel relayModel;
    public final RelativeLayout relayPositionLayout;
    public final TextView relayToggleModeTV;
    public final String toggleModeText;

    public RelayToggleClickListener(RelayAdapter relayAdapter, String str, String str2, Context context, RelayModel relayModel, TextView textView, RelativeLayout relativeLayout, LinearLayout linearLayout) {
        this.adapter = relayAdapter;
        this.defaultModeText = str;
        this.toggleModeText = str2;
        this.context = context;
        this.relayModel = relayModel;
        this.relayToggleModeTV = textView;
        this.relayPositionLayout = relativeLayout;
        this.durationLayout = linearLayout;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog alertDialogCreate;
        // Index 0 is the default mode and index 1 is toggle; isToggle true preselects 1.
        String[] strArr = {this.defaultModeText, this.toggleModeText};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(this.relayModel.getTitle() + ": " + this.context.getString(R.string.admin_relay_toggle_mode));
        builder.setSingleChoiceItems(strArr, this.relayModel.isToggle() ? 1 : 0, null);
        builder.setPositiveButton(R.string.common_ok, new DialogClickListener2(this, strArr, 7));
        builder.setNegativeButton(R.string.common_cancel, new DismissClickListener(4));
        alertDialogCreate = builder.create();
        // Dividers are removed from the created list before the dialog is shown.
        alertDialogCreate.getListView().setDividerHeight(0);
        alertDialogCreate.show();
    }
}
