/*
 * Opens the dialog for choosing a relay's default position between closed and open, with the
 * current position preselected. No listener is set on the choice items, so the choice is read only
 * when OK is pressed, through a DialogClickListener2 given this listener, the label array and code
 * 6. Cancel goes to a DismissClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.DialogClickListener2;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.RelayModel;

public final class RelayPositionClickListener implements View.OnClickListener {
    public final RelayAdapter adapter;
    public final String closedText;
    public final String openText;
    public final Context context;
    public final RelayModel relayModel;
    public final TextView relayPositionTV;

    public RelayPositionClickListener(RelayAdapter relayAdapter, String str, String str2, Context context, RelayModel relayModel, TextView textView) {
        this.adapter = relayAdapter;
        this.closedText = str;
        this.openText = str2;
        this.context = context;
        this.relayModel = relayModel;
        this.relayPositionTV = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AlertDialog alertDialogCreate;
        // Index 0 is closed and index 1 is open, and isOpen picks the matching preselected index;
        // an open relay starts on 1.
        String[] strArr = {this.closedText, this.openText};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(R.string.admin_relay_default_position);
        builder.setSingleChoiceItems(strArr, this.relayModel.isOpen() ? 1 : 0, null);
        builder.setPositiveButton(R.string.common_ok, new DialogClickListener2(this, strArr, 6));
        builder.setNegativeButton(R.string.common_cancel, new DismissClickListener(3));
        alertDialogCreate = builder.create();
        // The list view is available once the dialog is created, so its dividers are removed
        // between create and show.
        alertDialogCreate.getListView().setDividerHeight(0);
        alertDialogCreate.show();
    }
}
