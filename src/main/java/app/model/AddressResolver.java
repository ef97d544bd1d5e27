/*
 * Keeps a process-wide table from device MAC keys to IP addresses, which the monitor code uses to
 * reach a camera on the local network. Entries come from addHost. When the "lanonly" preference is
 * set, refresh rebuilds the persistent entries for devices with a static address and reports each
 * one to the updater callback. Lookups first prune expired entries through
 * DiscoveredDevice.removeExpired, and resolveAddress can fall back to a saved CameraConfig
 * address. Discovery runs as a TaskRunnable2 on a single-thread executor.
 */
package app.model;

import android.content.Context;

import app.camera.CameraConfig;
import app.device.DiscoveredDevice;
import app.device.IntercomInfo;
import app.ui.AddressCallback;
import app.ui.TaskRunnable2;

import de.solnotia.intercomlib.app.IntercomApp;

import java.net.InetAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class AddressResolver {

    /**
     * Lookups build a fresh DiscoveredDevice from the MAC string and rely on it matching the
     * stored key.
     */
    public ConcurrentHashMap<DiscoveredDevice, InetAddress> hosts;
    public static AddressResolver instance;
    public ExecutorService executor;
    public Future discoveryTask;
    public boolean discovering;
    public AddressCallback updater;
    public ConcurrentLinkedQueue<AddressCallback> pending;

    /**
     * Creates the singleton and sets all of its fields on the first call; later calls return the
     * same object.
     */
    public static AddressResolver getInstance() {
        if (null == instance) {
            instance = new AddressResolver();
            instance.executor = Executors.newFixedThreadPool(1);
            instance.discoveryTask = null;
            instance.hosts = new ConcurrentHashMap<>();
            instance.discovering = false;
            instance.updater = new AddressCallback(instance, 1);
            instance.pending = new ConcurrentLinkedQueue<>();
        }
        return instance;
    }

    /**
     * ip goes to InetAddress.getByName, which parses a literal address directly and otherwise does
     * a name lookup; any failure is printed and leaves the map unchanged.
     */
    public final void addHost(String macAddress, String ip, boolean persistent) {
        try {
            DiscoveredDevice ddev = new DiscoveredDevice(macAddress);
            if (persistent) {
                ddev.persistent = true;
            }
            hosts.put(ddev, InetAddress.getByName(ip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the keys instead of calling get, so the caller receives the stored instance with its
     * persistent flag rather than the probe; returns null when absent, and unlike getOrCreateHost
     * it does not prune expired entries first.
     */
    public final DiscoveredDevice findHost(String macAddress) {
        DiscoveredDevice ddev = new DiscoveredDevice(macAddress);
        for (DiscoveredDevice disc : hosts.keySet()) {
            if (disc.equals(ddev)) {
                return disc;
            }
        }
        return null;
    }

    public final DiscoveredDevice getOrCreateHost(String macAddress) {
        DiscoveredDevice.removeExpired(hosts);
        DiscoveredDevice ddev = new DiscoveredDevice(macAddress);
        for (DiscoveredDevice disc : hosts.keySet()) {
            if (disc.equals(ddev)) {
                return disc;
            }
        }
        // The new object is not put into hosts; it is stored only if the caller later adds it.
        return ddev;
    }

    public final InetAddress resolveAddress(Context context, String ignored, String macAddress, boolean saveMethod) {
        DiscoveredDevice.removeExpired(hosts);
        DiscoveredDevice ddev = new DiscoveredDevice(macAddress);
        InetAddress ret = hosts.get(ddev);
        // The saved CameraConfig address is used only when the table has no entry, ignored is
        // non-null and saveMethod is true; MonitorThread.poll passes false, so it sees table
        // entries only.
        return null == ret && null != ignored && saveMethod ? CameraConfig.getInstance(context, ignored, macAddress).address : ret;
    }

    public boolean refreshing;
    public boolean lanOnly;

    public final void startDiscovery(Context context) {
        // refreshing is true only while the synchronous refresh call runs.
        refreshing = true;
        refresh(context);
        refreshing = false;
        // Prevents queuing a second discovery task; the executor has a single thread, so its tasks
        // run one at a time.
        if (null == discoveryTask && !discovering) {
            discoveryTask = executor.submit(new TaskRunnable2(this, context, 4));
        }
    }

    public final void refresh(Context context) {
        // Preferences file named after the package and opened with mode 0 (private); a missing key
        // reads as false.
        lanOnly = context.getSharedPreferences(context.getPackageName(), 0).getBoolean("lanonly", false);
        try {
            // The first pass drops persistent entries for every device with a static address, so a
            // changed address or a disabled lanonly setting leaves no stale entry behind.
            for (IntercomInfo device : IntercomRegistry.getInstance().getDeviceList(true)) {
                if (device.staticAddress != null && device.staticAddress.length() > 0) {
                    DiscoveredDevice discon = findHost(device.getDeviceSecret());
                    if (discon != null && discon.persistent) {
                        hosts.remove(discon);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lanOnly) {
            try {
                // The second pass runs only in LAN-only mode and re-adds those devices as
                // persistent entries; getDeviceSecret serves as the MAC key in both passes.
                for (IntercomInfo device : IntercomRegistry.getInstance().getDeviceList(true)) {
                    if (device.staticAddress != null && device.staticAddress.length() > 0) {
                        addHost(device.getDeviceSecret(), device.staticAddress, true);
                        if (null != updater) {
                            try {
                                updater.onAddressResolved(device.getDeviceSecret(), InetAddress.getByName(device.staticAddress), null, true);
                            } catch (Exception e) {
                                // A failing callback is printed and the loop moves on, whereas an
                                // exception from the device list ends the whole pass.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
