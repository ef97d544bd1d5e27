/*
 * A single-method callback that a discovery component calls once per resolved intercom, passing
 * the TXT notes as an untyped HashMap.
 */
package app.ui;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Told about each intercom a local network discovery (mDNS) finds: its MAC, its address, the
 * key=value notes of its TXT record, and whether the address is a static one.
 */
public interface DeviceListener {

    void onAddressResolved(String mac, InetAddress address, HashMap notes, boolean isStatic);
}
