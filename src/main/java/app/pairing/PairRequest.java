/*
 * Builds the byte payload written to a key fob for pairing: a kind byte, then the station address,
 * then the optional OOB key.
 */
package app.pairing;

import net.digest.Encoding;

import java.nio.charset.StandardCharsets;

/**
 * A request written to a key fob's pairing characteristic: it makes the fob learn a door station
 * (its Bluetooth address) together with the fob's shared secret.
 */
public final class PairRequest {

    /** Pair with a door station. */
    public static final int KIND_STATION = 4;
    /** Pair with a door station whose fob payload is of type 2 (extended). */
    public static final int KIND_STATION_EXTENDED = 6;

    /**
     * Written as the first byte, so only values 0 to 255 survive unchanged.
     */
    public final int kind;
    /** Bluetooth address of the door station, hex digits with or without colons. */
    public String name;
    /** Shared secret of the fob (OOB key), may be null. */
    public byte[] oobKey;

    public PairRequest(int kind) {
        this.kind = kind;
    }

    /**
     * The bytes written to the fob: the kind, the station address (6 bytes, or the name as UTF-8
     * when it is no address) and the OOB key.
     */
    public byte[] toBytes() {
        byte[] address;
        // A null name becomes an empty string; colons are removed from every name, not only from
        // addresses.
        String hex = name != null ? name.replace(":", "") : "";
        // Exactly 12 hex digits, e.g. "AA:BB:CC:DD:EE:FF" after colons are removed, decode to 6
        // bytes; anything else is sent as its UTF-8 text.
        if (hex.matches("[0-9a-fA-F]{12}")) {
            address = Encoding.hexDecode(hex);
        } else {
            address = hex.getBytes(StandardCharsets.UTF_8);
        }
        byte[] key = oobKey != null ? oobKey : new byte[0];
        // For a 6-byte address and a 16-byte key the array is 1 + 6 + 16 = 23 bytes; a null key
        // adds nothing.
        byte[] bytes = new byte[1 + address.length + key.length];
        bytes[0] = (byte) kind;
        System.arraycopy(address, 0, bytes, 1, address.length);
        System.arraycopy(key, 0, bytes, 1 + address.length, key.length);
        return bytes;
    }
}
