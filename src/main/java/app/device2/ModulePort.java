/*
 * Base list row for a module attached to a numbered port. The header shows the one-based port
 * number, and the link shows the summary built at construction or, failing that, an empty-port
 * string. Subclasses supply visibility, kind, subtitle and item creation, and filterVisible
 * removes hidden modules such as the BLE and QR code ones. Equality uses port index, label and
 * revision.
 */
package app.device2;

import android.content.Context;

import app.util.StringUtils;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;

import app.adapter.LinkListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public abstract class ModulePort implements LinkListItem {
    public final int portIndex;
    public final String label;
    /** The module id (the same as label), e.g. "KPD..." for a keypad; its prefix names the type. */
    public final String typeName;
    public String summary;
    public boolean enabled;
    /** Module type, one of the EnumHelpers module values (2 keypad, 5 fingerprint, 6 BLE, 7 QR codes...). */
    public int revision;

    @Override
    public final String getHeader() {
        String title = StringUtils.getString(IntercomApp.appContext, "module_ports_port_name");
        // Port indexes are zero-based, so portIndex 0 is formatted as port 1. A missing format
        // string gives a null header.
        return title != null ? String.format(title, portIndex + 1) : null;
    }

    @Override
    public final String getSubtitle() {
        return null;
    }

    @Override
    public final String getLink() {
        // A null or empty summary, as left by a null label or an empty subtitle, falls back to the
        // module_ports_empty string.
        if (null != summary && summary.length() > 0) {
            return summary;
        } else {
            return StringUtils.getString(IntercomApp.appContext, "module_ports_empty");
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public abstract boolean isHidden();

    /**
     * The base returns null; QrCodeModule overrides it to build an AccessToken.
     */
    public AccessItem createItem(String label, Date deadline, String trackCode, int limit, int recursion) {
        return null;
    }

    public String getKind() {
        return "doorbell";
    }

    public String getSubtitle(Context ctx) {
        return "";
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ModulePort)) return false;
        ModulePort other2 = (ModulePort)other;
        return this.portIndex == other2.portIndex &&
                label.equals(other2.label) &&
                revision == other2.revision;
    }

    @Override
    public final int hashCode() {
        // equals and hashCode read the same three fields, so equal ports hash alike. Revision 0 is
        // hashed as null.
        return Objects.hash(this.portIndex, this.label, revision == 0 ? null : revision - 1);
    }

    /** Same as filterVisible. */
    public static ArrayList filterPorts(ArrayList<ModulePort> modules) {
        return filterVisible(modules);
    }

    public static ArrayList filterVisible(ArrayList<ModulePort> modules) {
        // A null input yields an empty list, and the visible modules keep their order.
        ArrayList<ModulePort> results = new ArrayList<>();

        if (null != modules) {
            for (ModulePort module : modules) {
                if (!module.isHidden()) {
                    results.add(module);
                }
            }
        }

        return results;
    }

    public ModulePort(String serial, int description) {
        // The second argument becomes the port index, and the first is used as both label and
        // typeName.
        this.portIndex = description;
        this.label = serial;
        this.typeName = serial;

        if (null != this.label) {
            // This overridable method runs during construction, before any subclass constructor
            // body, so an override cannot rely on fields the subclass sets, such as revision. The
            // base version returns "", which leaves summary empty.
            String subtitle = this.getSubtitle(IntercomApp.appContext);

            if (null != subtitle && subtitle.length() > 0) {
                this.summary = subtitle + " " + this.label;
            } else {
                this.summary = "";
            }
        }
    }
}
