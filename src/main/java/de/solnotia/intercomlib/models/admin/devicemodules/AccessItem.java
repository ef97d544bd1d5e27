/*
 * Models one access credential as a list entry that can be put in a Parcel. Identity comes from
 * getCode(), so subclasses that override it also change equals, hashCode, link lookups and badges.
 * Static helpers copy and filter item lists and turn short numeric codes into button or doorbell
 * labels. The link, active state and badge all ask the static accessManager shared by every item.
 * While accessManager is null, getLink and getBadge return null and isActive returns false.
 */
package de.solnotia.intercomlib.models.admin.devicemodules;

import creators.ItemCreator;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.adapter.DeviceItem;
import app.adapter.LinkListItem;
import app.device2.AccessItemComparator;
import app.fenbevik.core.TimetableEditor;
import app.transport.IntArrays;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessItem implements Parcelable, LinkListItem, DeviceItem {

    public String code;
    public String name;
    public int buttonNumber;
    public Date date;
    public int validity;

    /**
     * Shared by every item: when true, formatNumber returns the bare number without the " (J…)"
     * suffix.
     */
    public static boolean plainFormat = false;
    /**
     * Shared by every item and every subclass; it must be set before links, active states or
     * badges mean anything.
     */
    public static TimetableEditor accessManager;

    public static final AccessItemComparator comparator = new AccessItemComparator(0);
    /** The same comparator as comparator. */
    public static final AccessItemComparator COMPARATOR = comparator;
    /**
     * Android finds this field by name when it rebuilds items from a Parcel.
     */
    public static final Parcelable.Creator<AccessItem> CREATOR = new ItemCreator(4);

    public AccessItem() {
    }

    public AccessItem(String code) {
        this.code = code;
    }

    public AccessItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public AccessItem(String code, Date date, String name, int buttonNumber, int validity) {
        this.code = code;
        this.buttonNumber = buttonNumber;
        this.date = date;
        this.validity = validity;
        this.name = name;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes code, date, name and validity in this order, and a reader must read them in the
        // same order; Keycode appends its own fields after these.
        dest.writeString(code);
        dest.writeSerializable(date);
        dest.writeString(name);
        dest.writeInt(IntArrays.minusOne(validity));
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccessItem)) return false;
        AccessItem item = (AccessItem) o;
        // Equality depends only on getCode(), so two items with different names but the same code
        // are equal; getCode() must not be null here or this call throws NullPointerException.
        return getCode().equals(item.getCode());
    }

    @Override
    public final int hashCode() {
        return getCode().hashCode();
    }

    @Override
    public final String toString() {
        return "Keycode{" +
                "code=" + code +
                '}';
    }

    /** Same as copyList: the items as a new list that contains() can search by code. */
    public static ArrayList fromKeycodes(final List available) {
        return copyList(available);
    }

    public static ArrayList copyList(final List<AccessItem> available) {
        ArrayList<AccessItem> ret = new ArrayList<>();
        // A null list gives an empty result; addAll copies references, so both lists share the
        // same item objects.
        if (available != null) ret.addAll(available);
        return ret;
    }

    public static ArrayList filterItems(final int minlen, final int maxlen, final List<AccessItem> available,
                                        final boolean requiredForUI) {
        ArrayList<AccessItem> ret = new ArrayList<>();
        if (available != null) for (AccessItem item : available) {
            // This goes through getCode(), so a BleFob is measured with its "FOB-" prefix
            // included.
            final String code = item.getCode();
            final int assignment = item.buttonNumber;
            // && binds tighter than ||, so an item is kept when requiredForUI is set and
            // buttonNumber is negative, or when buttonNumber is 0 and the code length is within
            // [minlen, maxlen]; e.g. minlen 4, maxlen 8, code "12345", buttonNumber 0 is kept,
            // while buttonNumber -1 with requiredForUI false is dropped.
            if (requiredForUI && assignment < 0 ||
                    assignment == 0 && code != null && code.length() >= minlen && code.length() <= maxlen)
                ret.add(item);
        }
        return ret;
    }

    /**
     * Codes shorter than 2 go into the doorbell format, codes of length 2 or 3 get the button
     * label plus formatNumber, and longer codes come back unchanged; null also comes back
     * unchanged, as null.
     */
    public static String formatLabel(final String code) {
        boolean c = code != null;
        if (c && code.length() < 2)
            return String.format(FenbevikUtils.getAppString(R.string.lbl_doorbell_no), code);
        else if (c && code.length() <= 3) {
            // Example: with plainFormat false, "105" gives formatNumber "5 (J5)", so the result is
            // the button string followed by " 5 (J5)".
            return FenbevikUtils.getAppString(R.string.common_button) + " " + formatNumber(code);
        } else return code;
    }

    public static String formatNumber(final String code) {
        try {
            // Short codes are passed to formatLabel, which sends them to the doorbell format and
            // not back here, so the two methods call each other at most once.
            if (code != null && code.length() < 2) {
                return formatLabel(code);
            }
            // A null or non-numeric code makes parseInt throw NumberFormatException, which is
            // caught below.
            int num = Integer.parseInt(code);
            // Example: "205" becomes 105 and "12" becomes -88, so the output is "-88 (J-88)"
            // unless plainFormat is set.
            num -= 100;
            String sNum = String.valueOf(num);
            if (plainFormat) return sNum;
            else return sNum + " (J" + sNum + ")";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A code such as "AB" therefore shows as a single space.
            return " ";
        }
    }

    /**
     * Defaults to the code; the fob, token and fingerprint subclasses key by name instead.
     */
    public String getKey() {
        return getCode();
    }

    /**
     * The type name and the code together form the lookup key for every accessManager call, so
     * subclasses override it to get their own schedules and labels.
     */
    public String getTypeName() {
        return "doorbell";
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public String getHeader() {
        return formatLabel(code);
    }

    @Override
    public String getSubtitle() {
        return name;
    }

    @Override
    public String getLink() {
        return accessManager != null ? accessManager.labelFor(getTypeName(), getCode()) : null;
    }

    @Override
    public final boolean isSelected() {
        return true;
    }

    @Override
    public final List getItems() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isActive() {
        // Returns true only when a manager is set and it reports no active schedule for this type
        // and code.
        return accessManager != null && !accessManager.isScheduleActive(getTypeName(), getCode(), null);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public Drawable getBadge() {
        Drawable ret = null;
        final TimetableEditor mgr = accessManager;
        if (mgr != null) {
            // -1 and null are passed as the last two arguments; BleKeyFobButton passes its JSON
            // details instead of null.
            final int icon = mgr.iconId(getTypeName(), getCode(), -1, null);
            // IntercomApp.appContext must already be set before any badge is built.
            ret = ContextCompat.getDrawable(IntercomApp.appContext, icon);

            /**
             * set color in badges depending on light/dark mode
             * */
            if (ret != null && DialogUtils.isDarkMode(IntercomApp.appContext)) {
                // The tint is applied only in dark mode; in light mode the drawable keeps its own
                // colors.
                DrawableCompat.setTint(ret, IntercomApp.appContext.getResources().getColor(R.color.black_icon_tint_color));
            }
        }
        return ret;
    }

    public String getDisplayName() {
        final String name = this.name;
        // Falls back to the code only when name is null; when both are null the result is null.
        return name == null && this.code != null ? code : name;
    }

    /**
     * device specific accessor
     */
    public String getCode() {
        // Subclasses override this, which changes the identity used by equals, hashCode and every
        // accessManager lookup.
        return code;
    }


}
