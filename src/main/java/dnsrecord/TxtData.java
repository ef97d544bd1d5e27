/*
 * Splits the RDATA into its strings once at construction and joins them only when getText is
 * called.
 */
package dnsrecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The character strings of a TXT record.
 */
public final class TxtData extends RecordData {

    public final List<String> strings = new ArrayList<>();

    /** Reads the length-prefixed strings of the record data. */
    public TxtData(byte[] data) {
        int pos = 0;
        while (pos < data.length) {
            // Each string is a length byte followed by that many bytes, and a length that runs
            // past the end is cut to the remaining bytes. The bytes 03 61 3D 31 00 give "a=1" and
            // "".
            int len = data[pos] & 0xff;
            pos++;
            int end = Math.min(data.length, pos + len);
            strings.add(new String(data, pos, end - pos, StandardCharsets.UTF_8));
            pos = end;
        }
    }

    /** The strings joined with "/" (the discovery splits "key=value" pairs there). */
    public String getText() {
        // Strings are joined in order: [a=1, b=2] gives a=1/b=2. An empty first string adds no
        // separator, so ["", "b"] gives "b", and no strings give "".
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
