/*
 * Observable model of a multi-row seek-bar dialog. Rows are keyed by position in raw HashMaps.
 * Observers get the confirmed map from handleResult.
 */
package app.dialog;

import java.util.HashMap;
import java.util.Observable;

import app.ui.FirewallSettingsCallbacks;

/**
 * Model of a dialog with one seek bar per row (shown by ListDialogFragment through
 * MultiModeAdapter mode 0): the title and description, each row's label, largest and current
 * value, the listener that turns a value into its shown text, and the unit after it. The dialog
 * edits a copy of the values; {@link #handleResult} takes the edited values over when the user
 * confirms and notifies the observers with them.
 */
public class SliderDialog extends Observable {
    public String title;
    public String description;
    // Row position to label, maximum and current value.
    public HashMap labels = new HashMap();
    public HashMap maxValues = new HashMap();
    public HashMap values = new HashMap();
    public String unit = "";
    public FirewallSettingsCallbacks listener;

    /**
     * Replaces the map reference, so the caller and this model share the same map afterwards.
     */
    public void setValues(HashMap values) {
        this.values = values;
    }

    /** The user confirmed the dialog with these values (row position to value). */
    public void handleResult(HashMap result) {
        // putAll leaves rows missing from the result at their old value. A null result changes
        // nothing, but the observers are still notified, with null.
        if (result != null) {
            values.putAll(result);
        }
        setChanged();
        notifyObservers(result);
    }
}
