/*
 * Rebuilds AccessItem objects from a parcel for the kind fixed at construction. Kind 4 reads code,
 * date, name and validity in exactly the order they were written. Any other kind throws
 * IllegalStateException.
 */
package creators;

import android.os.Parcel;
import android.os.Parcelable;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import java.util.Date;

/**
 * Parcelable creator of the access models, chosen by kind: 4 builds an AccessItem from the
 * fields AccessItem.writeToParcel writes (code, date, name, validity ordinal).
 */
public final class ItemCreator implements Parcelable.Creator<AccessItem> {

    public final int kind;

    public ItemCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public AccessItem createFromParcel(Parcel in) {
        switch (kind) {
            case 4: {
                String code = in.readString();
                // readSerializable hands back the Date object that was written, or null if null
                // was written.
                Date date = (Date) in.readSerializable();
                String name = in.readString();
                // The parcel holds the validity ordinal; the field stores ordinal plus one.
                int validity = in.readInt() + 1;
                // The fourth constructor argument is always 0 on this path.
                return new AccessItem(code, date, name, 0, validity);
            }
            default:
                throw new IllegalStateException("No parcel creator of kind " + kind);
        }
    }

    @Override
    public AccessItem[] newArray(int size) {
        return new AccessItem[size];
    }
}
