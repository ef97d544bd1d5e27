/*
 * Rebuilds CallerSelectorPreferenceDialog.SavedState from a Parcel. The SavedState constructor
 * reads the parcel first, then one int is read into value, so the writing side must use the same
 * order.
 */
package de.solnotia.intercomlib.view;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        CallerSelectorPreferenceDialog.SavedState state = new CallerSelectorPreferenceDialog.SavedState(parcel);
        state.value = parcel.readInt();
        return state;
    }

    @Override
    public final Object[] newArray(int size) {
        return new CallerSelectorPreferenceDialog.SavedState[size];
    }
}
