/*
 * Immutable record built by DnsMessage. The class arrives with the mDNS cache-flush bit removed,
 * and ttl holds the unsigned 32-bit seconds as read.
 */
package dnsrecord;

/**
 * A DNS resource record: name, type, class, time to live and its data (payload; null for types
 * the discovery doesn't read).
 */
public final class DnsRecord {

    public final String name;
    public final RecordType type;
    public final int recordClass;
    public final long ttl;
    public final RecordData payload;

    public DnsRecord(String name, RecordType type, int recordClass, long ttl, RecordData payload) {
        this.name = name;
        this.type = type;
        this.recordClass = recordClass;
        this.ttl = ttl;
        this.payload = payload;
    }
}
