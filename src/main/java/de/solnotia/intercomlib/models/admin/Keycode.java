/*
 * Models a doorbell keycode as a list item that can be parcelled, displayed and swiped away.
 * Display text comes from static helpers that turn the numeric code into a formatted number.
 * Description, icon and disabled state are looked up in a shared static resources object, which
 * must be set with setResources first. Identity rests on the code string alone.
 */
package de.solnotia.intercomlib.models.admin;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.core.content.ContextCompat;

import de.solnotia.intercomlib.StringResources;
import de.solnotia.intercomlib.adapters.DeletableItem;
import de.solnotia.intercomlib.adapters.DisplayItem;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.library.app.DoorbellResources;
import de.solnotia.intercomlib.library.utils.ResourceStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Keycode implements Parcelable, DeletableItem, DisplayItem {

    /**
     * Android needs this public static field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new KeycodeCreator();
    private static Comparator sortComparator = new KeycodeComparator();
    private static DoorbellResources resources;
    /**
     * Static, so the choice applies to every keycode formatted afterwards.
     */
    private static boolean showJPrefix;

    private boolean enabled = false;
    private String code;
    private Date date;
    private String label;
    /**
     * Not written to the parcel, so an unparcelled keycode has index 0.
     */
    private int index;
    private boolean important;

    public Keycode() {}

    /**
     * Reads the fields in the exact order writeToParcel writes them: code, date, label, important,
     * enabled. Any change must be mirrored there.
     */
    protected Keycode(Parcel in) {
        this.code = in.readString();
        this.date = (Date) in.readSerializable();
        this.label = in.readString();
        this.important = in.readByte() != 0;
        this.enabled = in.readByte() != 0;
    }

    public Keycode(String code) {
        this.code = code;
    }

    public Keycode(String code, Date date, String label, int index) {
        this.code = code;
        this.date = date;
        this.label = label;
        this.index = index;
    }

    public static void setResources(DoorbellResources resources) {
        Keycode.resources = resources;
    }

    public static void sortKeycodes(List keycodes) {
        Collections.sort(keycodes, new KeycodeSortComparator());
    }

    public static List copyList(List keycodes) {
        ArrayList copy = new ArrayList();
        Iterator iterator = keycodes.iterator();

        while(iterator.hasNext()) {
            // The cast makes a non-Keycode element throw ClassCastException. The copy is shallow
            // and holds the same Keycode objects.
            Keycode keycode = (Keycode)iterator.next();
            copy.add(keycode);
        }

        return copy;
    }

    public static String formatNumber(String value) {
        try {
            int parsed = Integer.parseInt(value);
            // Example: "105" gives 5, returned as "5" when showJPrefix is true and as "5 (J5)"
            // when it is false. A non-numeric value such as null or "abc" returns a single space.
            int number = parsed - 100;
            if(showJPrefix) {
                return String.valueOf(number);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(number);
                builder.append(" (J");
                builder.append(number);
                builder.append(")");
                return builder.toString();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return " ";
        }
    }

    public static void setShowJPrefix(boolean value) {
        showJPrefix = value;
    }

    public static String formatDisplayCode(String value) {
        // Only non-null values shorter than four characters get the resource label and the
        // formatted number. For example, "105" becomes the label, a space and "5 (J5)". Longer
        // codes and null pass through unchanged.
        if(value != null && value.length() < 4) {
            StringBuilder builder = new StringBuilder();
            builder.append(ResourceStrings.getString(StringResources.doorbellCode));
            builder.append(" ");
            builder.append(formatNumber(value));
            return builder.toString();
        } else {
            return value;
        }
    }

    public static boolean isKeypadModel(String value) {
        // The list is rebuilt on every call; membership is an exact, case-sensitive string match.
        ArrayList models = new ArrayList();
        models.add("KPD_KPM12A_001_001");
        models.add("KPD_KPM16A_001_001");
        models.add("KPD_KPM16A_001_002");
        return models.contains(value);
    }

    public static boolean isMtbCode(String value) {
        ArrayList codes = new ArrayList();
        codes.add("MTB_18_001_001");
        return codes.contains(value);
    }

    public static boolean isKpm12A(String value) {
        return "KPD_KPM12A_001_001".equals(value);
    }

    public static Comparator getSortComparator() {
        return sortComparator;
    }

    @Override
    public final String getDisplayName() {
        return formatDisplayCode(this.code);
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setImportant(boolean important) {
        this.important = important;
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final String getDescription() {
        // Without resources set, the description and icon are null, and the adapter then hides
        // those views.
        return resources != null?resources.getDescription("doorbell", this.code):null;
    }

    @Override
    public final Drawable getIcon() {
        if(resources != null) {
            int iconResId = resources.getIconResId("doorbell", this.code);
            // The id comes from resources, using the category "doorbell" and this code;
            // ContextCompat resolves it against the application context.
            return ContextCompat.getDrawable(IntercomApp.appContext, iconResId);
        } else {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        } else if(other != null && this.getClass() == other.getClass()) {
            Keycode keycode = (Keycode)other;
            // Equality and hashCode both use the code only. Keycodes with the same code but
            // different labels or dates therefore count as equal, and list lookups such as
            // contains and remove rely on this.
            return this.code.equals(keycode.code);
        } else {
            return false;
        }
    }

    @Override
    public final boolean isDoorbellDisabled() {
        return resources != null && resources.isDisabled("doorbell", this.code);
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getCode() {
        return this.code;
    }

    @Override
    public int hashCode() {
        int result = this.code.hashCode();
        return result;
    }

    public final Date getDate() {
        return this.date;
    }

    public final String getName() {
        // Falls back to the code when no label is set; returns null when both are null.
        return this.label == null && this.code != null?String.valueOf(this.code):this.label;
    }

    public final boolean isImportant() {
        return this.important;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getDisplayNumber() {
        return formatNumber(this.code);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Keycode{code=");
        builder.append(this.code);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int dst) {
        out.writeString(this.code);
        out.writeSerializable(this.date);
        out.writeString(this.label);
        out.writeByte((byte)(this.important ? 1 : 0));
        out.writeByte((byte)(this.enabled ? 1 : 0));
    }

}
