/*
 * Parcel creator for the tri-state checkbox state: it delegates to SavedState's parcel constructor
 * and sizes typed arrays for the platform.
 */
package de.solnotia.intercomlib.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds the saved state of a {@link CheckBoxTriStates} from a parcel.
 */
public final class CheckBoxStateCreator implements Parcelable.Creator<CheckBoxTriStates.SavedState> {
    @Override
    public CheckBoxTriStates.SavedState createFromParcel(Parcel in) {
        return new CheckBoxTriStates.SavedState(in);
    }

    @Override
    public CheckBoxTriStates.SavedState[] newArray(int size) {
        return new CheckBoxTriStates.SavedState[size];
    }
}
