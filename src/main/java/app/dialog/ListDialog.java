/*
 * Observable model that a picker dialog fills from and writes back to: the fields are set before
 * showing, and select(String) reports the user's pick. Observers get the picked text as the notify
 * argument. The int setters are aliases that store the index without notifying anyone.
 */
package app.dialog;

import java.util.Arrays;
import java.util.Observable;

/**
 * Model of a single-choice list dialog (shown by ListPickerDialogFragment through
 * DialogUtils.attachSingleChoicePicker): the title, the items, the selected index and the text
 * shown for the selection. Picking an item with {@link #select(String)} notifies the observers
 * with the picked item text (null when nothing was picked).
 */
public class ListDialog extends Observable {
    public String title;
    public String[] items;
    // -1 while nothing is selected.
    public int selectedIndex = -1;
    public String selectedText;
    // Long lists scroll inside the dialog.
    public boolean scrollable;
    // Only one item can be chosen; the picker dialog offers no other mode.
    public boolean singleChoice = true;
    // Key of the setting that the list edits, for the observers.
    public String key;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Same as {@link #setSelectedIndex}. */
    public void select(int index) {
        setSelectedIndex(index);
    }

    /** Same as {@link #setSelectedIndex}. */
    public void setSelected(int index) {
        setSelectedIndex(index);
    }

    /** Same as {@link #setSelectedIndex}. */
    public void setSelection(int index) {
        setSelectedIndex(index);
    }

    public void setSelectedText(String text) {
        selectedText = text;
    }

    /** Same as {@link #setSelectedText}. */
    public void setSummary(String text) {
        setSelectedText(text);
    }

    /**
     * The user picked an item (null for none): it becomes the selection and the observers are told.
     */
    public void select(String item) {
        if (item != null) {
            selectedText = item;
            // An index already set on an item of this text is kept (items may share a text).
            if (items != null && !(selectedIndex >= 0 && selectedIndex < items.length && item.equals(items[selectedIndex]))) {
                selectedIndex = Arrays.asList(items).indexOf(item);
            }
        }
        // Observable only notifies after setChanged, so this runs on every call. A null pick still
        // reaches the observers, with null, and leaves the selection as it was.
        setChanged();
        notifyObservers(item);
    }
}
