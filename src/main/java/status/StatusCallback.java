package status;

/**
 * Holds the firewall state of an intercom loaded with its configuration: the device and info it
 * belongs to, its firewall rules and the devices its firewall currently forwards.
 */
public class StatusCallback {

    /** The user account (IntercomDevice) the state is loaded with. */
    public Object device;
    /** The intercom (IntercomInfo). */
    public Object settings;
    /** The firewall rules (a list of DeviceInfo). */
    public Object firewallRules;
    /** The forwarded devices, as the device lists them (JSON). */
    public Object connectedDevices;
}
