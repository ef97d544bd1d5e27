/*
 * Passes a row checkbox's state change to the owning CheckboxListAdapter's callback, together with
 * the position and entry captured when that row was bound.
 */
package app.adapter;

import android.widget.CompoundButton;

import app.intercom.model.IntercomEntry;

public final class AdapterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckboxListAdapter adapter;
    public final IntercomEntry item;
    public final int position;

    public AdapterCheckListener(CheckboxListAdapter adapter2, int i, IntercomEntry intercomEntry) {
        this.adapter = adapter2;
        this.position = i;
        this.item = intercomEntry;
    }

    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.adapter.callback.onItemChecked(this.position, isChecked, this.item);
    }
}
