/*
 * Plain holder for a monitored device, its intercom info, a doorbell string, a timestamp and a
 * label; toString prints only intercom, doorbell and timestamp.
 */
package app.device;

public final class BroadcastMonitorPackage
{
    public IntercomDevice monitorInfo;
    public IntercomInfo intercom;
    public String doorbell;
    public long timestamp;
    public String label;

    @Override
    public String toString() {
        return "BroadcastMonitorPackage{intercom='" + this.intercom + "'" +
                ", doorbell='" + this.doorbell + "'" +
                ", timestamp=" + this.timestamp +
                "}";
    }
}
