package de.solnotia.intercomlib.models.admin.devicemodules;

import android.graphics.Bitmap;
import android.os.Parcel;

import java.util.Date;

/**
 * A keycode access item with enabled, synced and active flags and an extra string. Its Parcel form
 * is the base fields followed by extra and the three flags; qrBitmap is not written.
 */
public class Keycode extends AccessItem {

    public Bitmap qrBitmap;

    public boolean enabled;

    public boolean synced = false;
    public boolean active = false;
    public String extra;

    public Keycode() {
    }

    public Keycode(String code) {
        super(code);
    }

    public Keycode(String code, Date date, String name, int accessory, int accessoryIndex) {
        super(code, date, name, accessory, accessoryIndex);
        // Only this constructor sets extra to ""; the other constructors leave it null.
        extra = "";
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(extra);
        // Each flag is written as one byte, 1 for true and 0 for false, in the order enabled,
        // synced, active.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (synced ? 1 : 0));
        dest.writeByte((byte) (active ? 1 : 0));
    }
}
