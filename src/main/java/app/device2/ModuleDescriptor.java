/*
 * Presents a module, identified by serial and MAC address, as a fixed DeviceItem row. The header
 * is a name derived from the MAC and the subtitle is the raw MAC. The icon is tinted according to
 * the tinted flag, and the badge is chosen by the variant. Two descriptors are equal when their
 * serials match.
 */
package app.device2;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.fenbevik.fenbevik.R;

import app.adapter.DeviceItem;

import de.solnotia.intercomlib.app.IntercomApp;

import net.digest.Encoding;

import app.util.AppUtils;

import java.util.List;

public final class ModuleDescriptor implements DeviceItem {
    public static final byte[] keyFirst = Encoding.hexDecode("FAFAFAFAFAFA");
    public static final byte[] keySecond = Encoding.hexDecode("0000000000000000000000000000");
    public static final byte[] keyThird = Encoding.hexDecode("DEADBEEF");
    public final String serial;
    public final int variant;
    public String mac;
    public boolean tinted;
    public boolean selected = false;

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final String getHeader() {
        // Colons are stripped before the name lookup, so "AA:BB:CC:DD:EE:FF" becomes
        // "AABBCCDDEEFF". mac must be set first, or this throws.
        return AppUtils.macToName(this.mac.replace(":", ""));
    }

    @Override
    public final String getSubtitle() {
        return this.mac;
    }

    @Override
    public final String getLink() {
        return null;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final List getItems() {
        return null;
    }

    @Override
    public final boolean isSelected() {
        return true;
    }

    @Override
    public final Drawable getIcon() {
        // Looks the drawable up again on each call. A missing drawable returns null and skips
        // tinting.
        Drawable icon = ContextCompat.getDrawable(IntercomApp.appContext, R.drawable.ic_menu_group_grey);

        if (null != icon) {
            // When tinted is true the black icon tint is applied; otherwise the icon is light
            // grey.
            DrawableCompat.setTint(icon, tinted ? IntercomApp.appContext.getResources().getColor(R.color.black_icon_tint_color) : IntercomApp.appContext.getResources().getColor(R.color.light_grey));
        }

        return icon;
    }

    @Override
    public final Drawable getBadge() {
        // Variant 2 shows the camera badge; every other variant shows the doorbell badge.
        return ContextCompat.getDrawable(IntercomApp.appContext, this.variant == 2 ? R.drawable.device_camera : R.drawable.device_doorbell);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ModuleDescriptor)) return false;
        ModuleDescriptor module = (ModuleDescriptor)other;
        // Only serial is compared, so mac, variant and the flags are ignored. serial must be
        // non-null.
        return serial.equals(module.serial);
    }

    public ModuleDescriptor(String serial, int type) {
        this.serial = serial;
        this.variant = type;
    }
}
