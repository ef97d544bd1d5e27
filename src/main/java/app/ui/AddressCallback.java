/*
 * Reacts to a host name being resolved to an address, with the behaviour picked by the kind given
 * at construction. Kind 0 treats the owner as a LiveViewFragment, kind 1 as the AddressResolver
 * itself, and any other kind as a LiveFragment. For the screen kinds, each peripheral registered
 * under the resolved name gets its camera config pointed at the address and reconnected. The
 * active device's stream is then started if it is idle, and the owner's refresh task is queued on
 * its executor. For kind 1, the resolver's host table is updated under its lock, and every
 * callback in the resolver's pending queue is called when the address is new, which is how
 * resolver updates reach the screens.
 */
package app.ui;

import app.camera.CameraStatus;
import app.camera.JpegDecoder;
import app.camera.CameraConfig;
import app.device.DiscoveredDevice;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fragments.LiveFragment;
import app.model.AddressResolver;
import app.model.IntercomRegistry;
import net.digest.Encoding;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * One instance serves one owner, and the owner's type must match the kind, or the cast in
 * onAddressResolved throws ClassCastException.
 */
public final class AddressCallback implements DeviceListener {

    /**
     * Selects the branch in onAddressResolved: 0, 1, or any other value for the default branch.
     */
    public final int kind;
    public final Object owner;

    public AddressCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * properties may be null. forced is read only by kind 1, where it lets a persistent host still
     * notify the pending callbacks; it never lets a persistent entry be overwritten.
     */
    public final void onAddressResolved(String name, InetAddress address, HashMap properties, boolean forced) {
        InetAddress fallback = address;
        switch (kind) {
            case 0: {
                LiveViewFragment liveView = (LiveViewFragment) owner;
                // Nothing happens once the fragment has no activity or no registry.
                if (liveView.getActivity() != null) {
                    IntercomRegistry registry = liveView.registry;
                    if (registry != null) {
                        // current is read once before the loop, and its device secret is compared
                        // case-insensitively with the name to decide whether the resolved host is
                        // the active device.
                        IntercomInfo current = registry.getActiveDevice(true);
                        IntercomDevice currentDevice = liveView.registry.getCurrentDevice();
                        try {
                            // An exception for one peripheral is caught outside the loop, so the
                            // remaining peripherals are skipped without notice, but the stream
                            // start and refresh below still run.
                            for (IntercomDevice device : (ArrayList<IntercomDevice>) liveView.registry.getPeripheralsFor(name)) {
                                IntercomInfo info = liveView.registry.getDeviceFor(device);
                                address.getHostAddress();
                                // The config is looked up by the peripheral's device id together
                                // with the resolved name.
                                CameraConfig config = CameraConfig.getInstance(liveView.getAppContext(), device.deviceId, name);
                                config.remote = info.isCloudRecordingAllowed();
                                InetAddress knownAddress = config.address;
                                // True when no address is stored yet or when its string form
                                // differs from the resolved one; a stored null always gives true.
                                boolean addressChanged = !(knownAddress != null && knownAddress.toString().equals(address.toString()));
                                // The headers come from the resolver's host entry keyed by the
                                // active device's secret, not by this peripheral.
                                HashMap headers = AddressResolver.getInstance().getOrCreateHost(current.getDeviceSecret()).ports;
                                // The frame callback is reattached only when all three hold: a
                                // remote config, an address that actually changed, and a resolved
                                // host that is the active device. Video is requested only for a
                                // peripheral visible in the list that also reports RTSP.
                                if (addressChanged && config.remote && current.getDeviceSecret().equalsIgnoreCase(name)) {
                                    boolean withVideo = device.visibleInList && info.isRtspAvailable();
                                    liveView.setFrameCallback(config, device, address, headers, withVideo);
                                }

                                // Unlike the default branch, the address is stored here whether or
                                // not the config is remote.
                                config.updateAddress(address, headers);
                                // The credential passed last is the "deviceId:password" pair run
                                // through Encoding.encode.
                                config.connectTo(device.buildInfoUrl(liveView.getAppContext(), info.getDeviceSecret(), info.isSipRegistrable(), info.isSip,
                                                info.hasNoSipAccount(), info.getPhoneNumberList(), info.isDoorbellPresent(), info.sipUser, info.peripherals),
                                        address.getHostAddress(), headers, Encoding.encode(device.deviceId + ":" + device.password));
                            }
                        } catch (Exception e) {
                        }

                        // The stream starts only when it is neither playing nor already
                        // connecting, so repeated resolutions do not open parallel streams.
                        if (current != null && current.getDeviceSecret().equalsIgnoreCase(name)) {
                            if (liveView.state != CameraStatus.PLAYING && !liveView.connecting) {
                                liveView.startStream(currentDevice, false);
                            }
                        }

                        // A failing submit to the executor is only printed, and the callback still
                        // returns normally.
                        IntercomListFragment base = liveView;
                        Executor scheduler = base.scheduler;
                        if (scheduler != null) {
                            try {
                                scheduler.execute(base.refreshTask);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return;
            }
            case 1: {
                // While the resolver is refreshing, every resolution is ignored.
                AddressResolver resolver = (AddressResolver) owner;
                if (!resolver.refreshing) {
                    ConcurrentHashMap hosts = resolver.hosts;
                    // All reads and writes of the host table happen under its monitor, so the
                    // change check, the notifications and the replacement act as one step toward
                    // other code that locks the same map.
                    synchronized (hosts) {
                        // This is a new key built from the name; when a known entry exists, its
                        // lastSeen is copied into this key below.
                        DiscoveredDevice discovered = new DiscoveredDevice(name);
                        DiscoveredDevice known = resolver.findHost(name);
                        // True when the table has no entry for this key, or maps it to a different
                        // address.
                        boolean addressChanged = !(resolver.hosts.containsKey(discovered)
                                && ((InetAddress) resolver.hosts.get(discovered)).equals(address));
                        // A persistent host counts as updatable only when forced is set.
                        boolean mayUpdate = known == null || !known.persistent || forced;
                        if (addressChanged && mayUpdate) {
                            // Each pending callback runs synchronously on this thread while the
                            // host table lock is still held.
                            for (AddressCallback callback : (ConcurrentLinkedQueue<AddressCallback>) resolver.pending) {
                                callback.onAddressResolved(name, address, properties, forced);
                            }
                        }

                        // Persistent entries are never replaced, even when forced. Other entries
                        // are removed and re-put, so the new key with its carried-over lastSeen
                        // takes the place of the old one.
                        if (known == null || !known.persistent) {
                            if (known != null) {
                                discovered.lastSeen = known.lastSeen;
                            }

                            resolver.hosts.remove(discovered);
                            resolver.hosts.put(discovered, address);
                        }

                        if (properties != null) {
                            // A device-type starting with "Firewall" starts a CameraTask of kind 4
                            // on a new thread, but only once lastSeen is more than 30000 ms old;
                            // for example, 45000 ms since lastSeen passes the check, while 20000
                            // ms does not.
                            String deviceType = (String) properties.get("device-type");
                            if (deviceType != null && deviceType.startsWith("Firewall")
                                    && System.currentTimeMillis() - discovered.lastSeen > 30000L) {
                                new Thread(new CameraTask(resolver, address, discovered, 4)).start();
                            }
                        }

                        // Expired entries are pruned on every resolution that gets past the
                        // refreshing check, still under the lock.
                        DiscoveredDevice.removeExpired(resolver.hosts);
                    }
                }
                return;
            }
            default: {
                // Unlike kind 0, this branch does not check for an activity or a null registry and
                // sets no frame callback.
                LiveFragment live = (LiveFragment) owner;
                IntercomInfo current = live.registry.getActiveDevice(true);
                IntercomDevice currentDevice = live.registry.getCurrentDevice();

                try {
                    for (IntercomDevice device : (ArrayList<IntercomDevice>) live.registry.getPeripheralsFor(name)) {
                        IntercomInfo info = live.registry.getDeviceFor(device);
                        JpegDecoder state = LiveFragment.callState;
                        address.getHostAddress();
                        CameraConfig config = CameraConfig.getInstance(live.getAppContext(), device.deviceId, name);
                        config.remote = info.isCloudRecordingAllowed();
                        HashMap headers = AddressResolver.getInstance().getOrCreateHost(current.getDeviceSecret()).ports;
                        // A remote config keeps its stored address; only a local config takes the
                        // resolved one.
                        if (config.remote) {
                            if (device.visibleInList) {
                                info.isRtspAvailable();
                            }
                        } else {
                            config.updateAddress(address, headers);
                        }

                        config.connectTo(device.buildInfoUrl(live.getAppContext(), info.getDeviceSecret(), info.isSipRegistrable(), info.isSip,
                                        info.hasNoSipAccount(), info.getPhoneNumberList(), info.isDoorbellPresent(), info.sipUser, info.peripherals),
                                address.getHostAddress(), headers, Encoding.encode(device.deviceId + ":" + device.password));
                    }
                } catch (Exception e) {
                }

                if (current != null && current.getDeviceSecret().equalsIgnoreCase(name)) {
                    if (live.state != CameraStatus.PLAYING && !live.connecting) {
                        // This fragment type is started through the one-argument startStream.
                        live.startStream(currentDevice);
                    }
                }

                IntercomListFragment base = live;
                Executor scheduler = base.scheduler;
                if (scheduler != null) {
                    try {
                        scheduler.execute(base.refreshTask);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }
}
