/*
 * Parses one DNS packet completely in the constructor, moving a single cursor through the header,
 * the questions and the three record sections in wire order. Any read past the end throws
 * IOException, so no half-parsed message is ever returned. Questions keep only their names.
 * Records keep name, type, class and TTL, and their RDATA is decoded only for A, AAAA and TXT.
 */
package dnsmessage;

import dnsrecord.ARecordData;
import dnsrecord.DnsRecord;
import dnsrecord.InetAddressData;
import dnsrecord.RecordData;
import dnsrecord.RecordType;
import dnsrecord.TxtData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A DNS (mDNS) message read from its wire form (RFC 1035 section 4): header, questions, and the
 * answer, authority and additional records, with compressed names.
 */
public final class DnsMessage {

    public final int id;
    public final int flags;
    public final ArrayList<String> questions = new ArrayList<>();
    public final ArrayList<DnsRecord> answers = new ArrayList<>();
    public final ArrayList<DnsRecord> authority = new ArrayList<>();
    public final ArrayList<DnsRecord> additional = new ArrayList<>();

    /**
     * The message is kept as given and read only through u16, need and readName.
     */
    private final byte[] data;
    /**
     * The next unread byte. readName and the section loops advance it, while u16 reads at a given
     * offset without moving it.
     */
    private int pos;

    public DnsMessage(byte[] data) throws IOException {
        this.data = data;
        if (data.length < 12) {
            throw new IOException("DNS message too short");
        }
        // The header is six big-endian 16-bit fields: bytes 4 to 11 hold the four section counts,
        // for example bytes 00 02 at offset 6 mean two answers.
        id = u16(0);
        flags = u16(2);
        int qd = u16(4);
        int an = u16(6);
        int ns = u16(8);
        int ar = u16(10);
        pos = 12;
        for (int i = 0; i < qd; i++) {
            questions.add(readName());
            // Each question's type and class take four bytes, which are skipped.
            need(4);
            pos += 4;
        }
        readRecords(an, answers);
        readRecords(ns, authority);
        readRecords(ar, additional);
    }

    private void readRecords(int count, ArrayList<DnsRecord> out) throws IOException {
        for (int i = 0; i < count; i++) {
            String name = readName();
            need(10);
            RecordType type = RecordType.fromValue(u16(pos));
            // mDNS puts the cache-flush flag in the top bit of the class.
            int recordClass = u16(pos + 2) & 0x7fff;
            // The 32-bit TTL is assembled from two halves into a long, so it stays unsigned: bytes
            // 00 00 0E 10 give 3600.
            long ttl = ((long) u16(pos + 4) << 16) | u16(pos + 6);
            int length = u16(pos + 8);
            pos += 10;
            // The RDATA length is checked against the buffer before copying, so a short packet
            // throws instead of copying past the end.
            need(length);
            byte[] rdata = Arrays.copyOfRange(data, pos, pos + length);
            pos += length;
            RecordData payload;
            switch (type) {
                case A:
                    // An address record with the wrong RDATA length gets a null payload. PTR, SRV
                    // and unknown types always have a null payload.
                    payload = length == 4 ? new ARecordData(rdata) : null;
                    break;
                case AAAA:
                    payload = length == 16 ? new InetAddressData(rdata) : null;
                    break;
                case TXT:
                    payload = new TxtData(rdata);
                    break;
                default:
                    payload = null;
            }
            out.add(new DnsRecord(name, type, recordClass, ttl, payload));
        }
    }

    /** Reads a domain name at pos, following compression pointers. */
    private String readName() throws IOException {
        StringBuilder sb = new StringBuilder();
        int p = pos;
        int jumps = 0;
        boolean jumped = false;
        while (true) {
            if (p >= data.length) {
                throw new IOException("DNS name past the end");
            }
            int len = data[p] & 0xff;
            // The top two bits set mark a pointer whose low 14 bits are an offset into the
            // message: bytes C0 0C point to offset 12.
            if ((len & 0xc0) == 0xc0) {
                // At most 64 jumps are followed, so a pointer cycle ends in an exception instead
                // of an endless loop.
                if (p + 1 >= data.length || ++jumps > 64) {
                    throw new IOException("bad DNS name pointer");
                }
                int target = ((len & 0x3f) << 8) | (data[p + 1] & 0xff);
                // Only the first pointer sets the cursor. The message continues two bytes after
                // it, not after the labels at the target.
                if (!jumped) {
                    pos = p + 2;
                    jumped = true;
                }
                p = target;
                continue;
            }
            p++;
            // A zero length ends the name; the root name is returned as an empty string.
            if (len == 0) {
                break;
            }
            if (p + len > data.length) {
                throw new IOException("DNS label past the end");
            }
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(new String(data, p, len, java.nio.charset.StandardCharsets.UTF_8));
            p += len;
        }
        // Without a pointer, the cursor ends just past the terminating zero byte.
        if (!jumped) {
            pos = p;
        }
        return sb.toString();
    }

    private int u16(int at) throws IOException {
        // Both bytes must lie inside the data; reading at offset length - 1 already throws.
        if (at + 1 >= data.length) {
            throw new IOException("DNS message truncated");
        }
        return ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff);
    }

    private void need(int n) throws IOException {
        if (pos + n > data.length) {
            throw new IOException("DNS message truncated");
        }
    }
}
