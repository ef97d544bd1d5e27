/*
 * Parcelable creator that rebuilds a Keycode through its Parcel constructor and allocates Keycode
 * arrays of the requested size.
 */
package de.solnotia.intercomlib.models.admin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a Keycode from the fields Keycode.writeToParcel writes.
 */
final class KeycodeCreator implements Parcelable.Creator<Keycode> {

    @Override
    public Keycode createFromParcel(Parcel in) {
        return new Keycode(in);
    }

    @Override
    public Keycode[] newArray(int size) {
        return new Keycode[size];
    }
}
