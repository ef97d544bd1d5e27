/*
 * Maps wire type numbers to constants. fromValue scans every constant and returns UNKNOWN for any
 * other number; 5, for example, gives UNKNOWN.
 */
package dnsrecord;

/**
 * DNS resource record types (RFC 1035, RFC 2782, RFC 3596) used by the discovery.
 */
public enum RecordType {
    UNKNOWN(-1),
    A(1),
    PTR(12),
    TXT(16),
    AAAA(28),
    SRV(33);

    public final int value;

    RecordType(int value) {
        this.value = value;
    }

    public static RecordType fromValue(int value) {
        for (RecordType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return UNKNOWN;
    }
}
