/*
 * Holds one row's display state (flag, title, subtitle, position, path and optional icon). It
 * provides value equality and a copy that duplicates the icon bitmap.
 */
package app.device2;

import android.graphics.Bitmap;

import java.util.Objects;

public final class ModuleInfo {
    public boolean enabled;
    public String title;
    public String subtitle;
    public int position;
    public String path;
    public Bitmap icon;

    public final ModuleInfo copy() {
        ModuleInfo device = new ModuleInfo(
                this.enabled,
                this.title,
                this.subtitle,
                this.position,
                this.path
        );
        if (null != this.icon) {
            // The icon is copied as a new mutable bitmap, so edits to the copy leave the
            // original's pixels alone. The strings are immutable and are shared.
            device.icon = this.icon.copy(this.icon.getConfig(), true);
        }
        return device;
    }

    public ModuleInfo(boolean enabled, String title, String subtitle, int position, String path) {
        this.enabled = enabled;
        this.title = title;
        this.subtitle = subtitle;
        this.position = position;
        this.path = path;
    }

    public ModuleInfo() {}

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (null == other || getClass() != other.getClass()) return false;
        ModuleInfo that = (ModuleInfo) other;
        return this.enabled == that.enabled &&
                Objects.equals(this.title, that.title) &&
                Objects.equals(this.subtitle, that.subtitle) &&
                Objects.equals(this.path, that.path) &&
                this.position == that.position;
    }

    @Override
    public final int hashCode() {
        // position is compared in equals but left out of the hash, which still gives equal objects
        // equal hashes. icon is ignored by both.
        return Objects.hash(this.enabled, this.title, this.subtitle, this.path);
    }
}
