/*
 * Opens a single-choice dialog that lists the caller numbers available to the account's SIP user,
 * with a "not set" entry first. It preselects the entry matching the caller text the owning
 * fragment already shows. The rows are drawn by a RingtoneAdapter, and confirming passes this
 * listener and the adapter to DialogClickListener2 with action code 3.
 */
package app.ui;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.adapter.RingtoneAdapter;
import app.installation.Action;
import app.util.DismissClickListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class CallerPickerClickListener implements View.OnClickListener {
    public final DeviceSettingsFragment owner;

    public CallerPickerClickListener(DeviceSettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        final String[] caller_presets;
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setTitle(owner.context.getResources().getString(R.string.cfg_lbl_caller));
        ListView listView = new ListView(owner.context);
        // Index 0 is the "not set" entry, so it stays selected when no caller number matches or no
        // device is selected.
        int currentIndex = 0;

        Action action = new Action(owner.context, 6);
        if (owner.selectedDevice != null) {
            // The list comes from an Action built with code 6 and is keyed by the account's SIP
            // user; each element is a map holding a "number" key.
            ArrayList callerNumbers = action.getCallerList(owner.account.sipUser);
            if (callerNumbers != null) {
                // One extra slot holds the "not set" label at index 0, so list item i lands at i +
                // 1; for example, three numbers give an array of four, and a match on the second
                // number selects index 2.
                String[] presets = new String[callerNumbers.size() + 1];
                caller_presets = presets;
                presets[0] = owner.context.getResources().getString(R.string.notset);
                String currentCaller = owner.sipCallerDescription.getText().toString();
                for (int i = 0; i < callerNumbers.size(); i++) {
                    caller_presets[i + 1] = (String) ((HashMap) callerNumbers.get(i)).get("number");
                    // The match ignores case and compares against the text currently shown; if
                    // several numbers match, the last one wins.
                    if (((String) ((HashMap) callerNumbers.get(i)).get("number")).equalsIgnoreCase(currentCaller)) {
                        currentIndex = i + 1;
                    }
                }
            } else {
                caller_presets = new String[]{owner.context.getResources().getString(R.string.notset)};
                currentIndex = 0;
            }


        } else {
            // Without a selected device the adapter receives a null array and no preselection.
            caller_presets = null;
            currentIndex = 0;
        }

        RingtoneAdapter adapter = new RingtoneAdapter(owner.context, R.layout.ringtone_list_item, caller_presets, 0);
        // The adapter's fields are set again after construction, and notifyDataSetChanged redraws
        // the list with the preselected row.
        adapter.context = owner.context;
        adapter.names = caller_presets;
        adapter.selected = currentIndex;
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        builder.setView(listView);
        builder.setPositiveButton(android.R.string.yes, new DialogClickListener2(this, adapter, 3));
        builder.setNegativeButton(android.R.string.no, new DismissClickListener(24));
        builder.create().show();
    }
}
