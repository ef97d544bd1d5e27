/*
 * Callback through which CheckboxListAdapter rows report checkbox changes.
 */
package app.adapter;

import app.intercom.model.IntercomEntry;

public interface ItemCheckListener {
    boolean isCheckable(IntercomEntry intercomEntry);

    void onItemChecked(int i, boolean z, IntercomEntry intercomEntry);
}
