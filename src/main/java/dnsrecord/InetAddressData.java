/*
 * The bytes are stored as passed, without copying; the parser passes four for A and sixteen for
 * AAAA.
 */
package dnsrecord;

import java.net.InetAddress;

/**
 * Record data that is an IP address (A, AAAA); inetAddress is made from ip when first needed.
 */
public class InetAddressData extends RecordData {

    public final byte[] ip;
    public InetAddress inetAddress;

    public InetAddressData(byte[] ip) {
        this.ip = ip;
    }
}
