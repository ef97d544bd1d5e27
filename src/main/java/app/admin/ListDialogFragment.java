/*
 * Builds an alert dialog with a list of labelled rows, using a MultiModeAdapter that works on a
 * copy of info.values held in state. Both info and arguments must be set before the dialog is
 * created, and arguments must map "loId" to an Integer, which is passed to the adapter. OK goes to
 * DialogClickListener3 with kind 13 and Cancel goes to a DismissClickListener.
 */
package app.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.action.TypedHolder;
import app.adapter.MultiModeAdapter;
import app.dialog.SliderDialog;
import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ListDialogFragment extends DialogFragment {

    /**
     * Holds the working copy of the values; the adapter receives this holder as its data.
     */
    public final TypedHolder state = new TypedHolder(22);
    public SliderDialog info;
    public HashMap arguments;
    public MultiModeAdapter adapter;
    public ListView listView;


    @Override
    @SuppressWarnings("unchecked")
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity owner = this.getActivity();
        AlertDialog.Builder dialogBuilder = (new AlertDialog.Builder(owner))
            .setTitle(info.title)
            .setMessage(info.description)
            .setPositiveButton(getActivity().getResources().getString(R.string.common_ok), new DialogClickListener3(this, 13))
            .setNegativeButton(getActivity().getResources().getString(R.string.common_cancel), new DismissClickListener(10));

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_list_fragment, null);
        // The values are cloned so that choices made in the dialog do not alter info.values until
        // they are applied.
        state.target = (HashMap) info.values.clone();
        Activity context = getActivity();
        HashMap loadArgs = arguments;
        SliderDialog infoFA = info;
        // Unboxing throws NullPointerException when arguments has no "loId" entry.
        int rowId = (Integer) loadArgs.get("loId");
        TypedHolder infoArgs = state;
        Collection<String> labels = infoFA.labels.values();
        // The order of the rows follows the iteration order of info.labels.
        String[] itemLabels = labels.toArray(new String[labels.size()]);

        adapter = new MultiModeAdapter(context, rowId, itemLabels, 0);
        adapter.context = context;
        adapter.viewIds = loadArgs;
        adapter.data = infoArgs;
        adapter.source = infoFA;
        adapter.views = new ArrayList<>();

        listView = (ListView) dialogView.findViewById(R.id.dialog_list_fragment);
        // Passing null removes the dividers between rows.
        listView.setDivider(null);
        listView.setAdapter(adapter);
        dialogBuilder.setView(dialogView);
        return dialogBuilder.create();

    }



}
