/*
 * Builds a list picker dialog over config.items with a MultiModeAdapter; selection holds the
 * chosen index, which starts at -1. OK goes to DialogClickListener3 with kind 14, and Cancel uses
 * negativeListener, or a DismissClickListener when none was given. No dialog is built while config
 * is null. shown is set in show and cleared in onDismiss, so it reflects whether the dialog is on
 * screen.
 */
package app.admin;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.IndexHolder;
import app.adapter.MultiModeAdapter;
import app.dialog.ListDialog;
import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ListPickerDialogFragment extends DialogFragment {
    public final IndexHolder selection = new IndexHolder();
    public ListDialog config;
    public DialogInterface.OnClickListener negativeListener;
    public HashMap arguments;
    public MultiModeAdapter adapter;
    public boolean cancelable = true;
    public ListView listView;
    public boolean shown;


    public ListPickerDialogFragment() {
        // -1 means nothing has been picked yet.
        this.selection.index = -1;
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // A default is created only when the caller supplied none, and it is kept if the dialog is
        // built again.
        if (negativeListener == null) {
            negativeListener = new DismissClickListener(12);
        }
        if (config != null) {
            AlertDialog.Builder dialogBuilder = (new AlertDialog.Builder(getActivity()))
                .setTitle(config.title)
                .setPositiveButton(getActivity().getResources().getString(R.string.common_ok), new DialogClickListener3(this, 14))
                .setNegativeButton(getActivity().getResources().getString(R.string.common_cancel), negativeListener);
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_fragment, null);
            Activity context = getActivity();
            ListPickerDialogFragment anchor = this;
            HashMap loadArgs = arguments;
            ListDialog dialogFA = config;
            // arguments must map "loId" to an Integer; otherwise unboxing throws
            // NullPointerException.
            int rowId = (Integer) loadArgs.get("loId");
            String[] itemLabels = dialogFA.items;
            byte viewType = 1;

            adapter = new MultiModeAdapter(context, rowId, itemLabels, viewType);
            adapter.context = context;
            adapter.data = dialogFA;
            adapter.views = new ArrayList<>();
            adapter.viewIds = loadArgs;
            // The adapter gets the same IndexHolder object as selection, so index changes it makes
            // are visible through this fragment.
            adapter.source = (anchor.selection);
            listView = (ListView) dialogView.findViewById(R.id.dialog_list_fragment);
            listView.setDivider(null);
            listView.setAdapter(adapter);
            dialogBuilder.setView(dialogView);
            Dialog dialog = dialogBuilder.create();
            // Only controls whether a tap outside closes the dialog; the back key is not affected
            // by this call.
            dialog.setCanceledOnTouchOutside(this.cancelable);
            return dialog;
        }
        return null;
    }


    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.shown = false;
    }


    @Override
    public final void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Set after super.show, which only commits the fragment transaction, so shown is already
        // true before the dialog appears.
        this.shown = true;
    }


}
