/*
 * Describes a device found on the network, identified by its MAC address, with a map from each
 * default port to the port actually used. An instance is built either from a MAC or from JSON
 * whose "ports" object overrides the defaults. removeExpired drops map keys more than 30 seconds
 * after their creation unless they are persistent. Equality and hashing use the MAC alone, so a
 * device found again matches its existing key.
 */
package app.device;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DiscoveredDevice
{
    /**
     * the timestamp when the device is created
     */
    public final long createdAt;

    public long lastSeen;

    /**
     * persistent devices are never removed by removeExpired
     */
    public boolean persistent;

    /**
     * the MAC address of the device
     */
    public final String mac;

    /**
     * port map, filled with the default ports 80, 443, 554, 8881 and 8882
     */
    public HashMap ports = new HashMap();

    public DiscoveredDevice(String mac) {
        this.createdAt = System.currentTimeMillis();
        this.lastSeen = 0;
        this.mac = mac;
        initDefaultPorts();
    }

    /**
     * Needs a "mac" string and a "ports" object. Each key is parsed as an integer, so {"80":8080}
     * replaces the default 80→80 with 80→8080; a missing field or a non-numeric entry throws
     * JSONException.
     */
    public DiscoveredDevice(JSONObject json) throws JSONException {
        createdAt = System.currentTimeMillis();

        mac = json.getString("mac");
        persistent = false;
        lastSeen = 0;

        initDefaultPorts();

        JSONObject json_ports = json.getJSONObject("ports");
        for (Iterator<String> iter = json_ports.keys(); iter.hasNext();) {
            String key = iter.next();
            int value = json_ports.getInt(key);
            ports.put(Integer.valueOf(key), value);
        }
    }

    public final void initDefaultPorts() {
        ports = new HashMap();

        // default ports
        ports.put(80, 80);
        ports.put(443, 443);
        ports.put(554, 554);
        ports.put(8881, 8881);
        ports.put(8882, 8882);
    }

    /**
     * The map's keys must be DiscoveredDevice objects. Looping over a copied key array lets
     * entries be removed inside the loop. Age is counted from createdAt, not lastSeen.
     */
    public static void removeExpired(Map discoveredDevices) {
        for (Object key : discoveredDevices.keySet().toArray()) {
            DiscoveredDevice discoveredDevice = (DiscoveredDevice) key;
            if (!discoveredDevice.persistent && (System.currentTimeMillis() - discoveredDevice.createdAt) > 30000) {
                discoveredDevices.remove(key);
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;

        DiscoveredDevice device = (DiscoveredDevice) o;

        return mac.equals(device.mac);
    }

    @Override
    public final int hashCode() {
        return mac.hashCode();
    }
}
