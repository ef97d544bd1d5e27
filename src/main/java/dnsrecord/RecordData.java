package dnsrecord;

/**
 * The data (RDATA) of a DNS resource record.
 */
public abstract class RecordData {
}
