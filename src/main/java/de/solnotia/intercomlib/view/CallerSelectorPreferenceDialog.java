/*
 * Stores the chosen caller as an int index and reflects it in the summary. setValue is the single
 * path for every change: initial value, dialog tap and state restore all go through it, and each
 * of them persists the value. The index also survives recreation through SavedState.
 */
package de.solnotia.intercomlib.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * Preference that opens a single-choice dialog of callers (android:entries) and stores the index
 * of the chosen one as an int. A tap on an entry saves it and closes the dialog.
 */
public class CallerSelectorPreferenceDialog extends DialogPreference implements DialogInterface.OnClickListener {
    public CharSequence[] entries;
    public int value;

    public CallerSelectorPreferenceDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The entries resource id is read from the raw android attribute; without attrs or that
        // attribute it is 0, and the list is empty.
        int entriesId = attrs == null ? 0
                : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
        entries = entriesId != 0 ? context.getResources().getTextArray(entriesId) : new CharSequence[0];
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setValue(int value) {
        this.value = value;
        // The index is always persisted, but the summary changes only for an index inside entries,
        // so -1 or an index that is too large keeps the old summary.
        persistInt(value);
        if (entries != null && value >= 0 && value < entries.length) {
            setSummary(entries[value]);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // The stored index is pre-checked; an index outside the list leaves nothing checked.
        builder.setSingleChoiceItems(entries, value, this);
        // With the positive button removed, a tap on an item is the only way to commit.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Items report which ≥ 0, while dialog buttons use negative ids, so only item taps save.
        if (which >= 0) {
            // A change listener can veto the new index; the dialog closes either way.
            if (callChangeListener(which)) {
                setValue(which);
            }
            dialog.dismiss();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, and 0 when it is undefined.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current value is the fallback if nothing is persisted yet; otherwise
        // the XML default is used.
        setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.value = value;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State written by another class goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Goes through setValue, so the restored index is persisted again and the summary is
        // refreshed.
        setValue(saved.value);
    }

    /**
     * The chosen index, written after the base state; {@link SavedStateCreator} reads it back.
     */
    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        public int value;

        public SavedState(Parcel source) {
            super(source);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Written after the base state, so a reader must take the base fields first and then
            // this int.
            dest.writeInt(value);
        }
    }
}
