/*
 * Marks an address as IPv4; it adds only its type to InetAddressData.
 */
package dnsrecord;

/**
 * The IPv4 address of an A record.
 */
public final class ARecordData extends InetAddressData {

    public ARecordData(byte[] ip) {
        super(ip);
    }
}
