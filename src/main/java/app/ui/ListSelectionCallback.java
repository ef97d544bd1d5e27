/*
 * Turns the firewall's forwarded-device JSON into list rows and, when a row is tapped, builds a
 * whitelist rule editor through FirewallSettingsCallbacks kind 15 and shows it in the owning admin
 * settings screen. Only owner is read when a tap is handled.
 */
package app.ui;

import app.admin.ItemEditor;
import app.admin.ItemSelectListener;
import app.admin2.CodeListFragment;
import app.fenbevik.core.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Taps on a read-only list of the admin settings: kind 2 is the list of the devices that the
 * intercom's firewall forwards, where a tapped device is offered as a new rule of the whitelist.
 */
public final class ListSelectionCallback implements ItemSelectListener {
    public final AdminSettingsFragment owner;
    public final CodeListFragment list;
    public final int kind;

    public ListSelectionCallback(AdminSettingsFragment owner, CodeListFragment list, int kind) {
        this.owner = owner;
        this.list = list;
        this.kind = kind;
    }

    /**
     * The forwarded devices as the firewall lists them (host, IPv4, IPv6 and title of each), as
     * list rows; an empty list when the device did not tell.
     */
    public static ArrayList toDeviceList(JSONArray devices) {
        // A fresh list on every call, so callers may change it freely.
        ArrayList list = new ArrayList();
        if (devices == null) {
            return list;
        }
        // Each row's id is its index in the JSON array, not its place in the list; e.g. entries
        // [a, null, b] give rows with ids 0 and 2.
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device != null) {
                // A missing field does not stop the row from being added.
                list.add(new DeviceInfo(i, device.optString("host"), device.optString("ipv4"),
                        device.optString("ipv6"), device.optString("title")));
            }
        }
        return list;
    }

    @Override
    public void onItemSelected(Object item, int position) {
        DeviceInfo device = (DeviceInfo) item;
        // The rule editor of the whitelist opens on a new rule (id -1) that matches this device.
        ItemEditor editor = new FirewallSettingsCallbacks(owner, 15).createHolder(
                new DeviceInfo(-1, device.serial, device.name, device.alias, device.description), -1);
        // createHolder may give no editor, and the tap then does nothing.
        if (editor != null) {
            owner.showFragment(editor);
        }
    }
}
