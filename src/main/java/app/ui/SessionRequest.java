/*
 * Bundles the inputs of one media session request, built by the live view and read later by
 * CameraConfig. All fields are final, so a stored request cannot change; the ports map is kept
 * exactly as it was passed in.
 */
package app.ui;

import app.camera.CameraConfig;
import app.device.IntercomDevice;

import java.net.InetAddress;
import java.util.Map;

/**
 * What {@link CameraConfig#fetchNotificationKey()} needs to ask for a remote media session: the
 * intercom's address and ports, the device, the live view that asked, and whether a secure (SRTP)
 * session is wanted. The live view stores one in {@link CameraConfig#pendingTask}.
 */
public final class SessionRequest {
    public final CameraConfig config;
    public final InetAddress address;
    public final IntercomDevice device;
    public final LiveViewFragment fragment;
    /**
     * Raw Map taken as given; this class does not fix its keys or values.
     */
    public final Map ports;
    public final boolean secureSession;

    public SessionRequest(CameraConfig config, InetAddress address, IntercomDevice device, LiveViewFragment fragment, Map ports, boolean secureSession) {
        this.config = config;
        this.address = address;
        this.device = device;
        this.fragment = fragment;
        this.ports = ports;
        this.secureSession = secureSession;
    }
}
