/*
 * Serialises a push message by hand into protocol buffer wire format, with no generated class.
 * toByteArray wraps the bytes from encodeMessage as a length-delimited field 1. encodeMessage
 * writes each field through writeVarint or writeString, which skip default values and both end in
 * writeRawVarint.
 */
package messaging;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The delivery-metrics record sent to the push service's event log: a {@link PushMessage} in
 * field 1, written as protocol buffer bytes by {@link #toByteArray()}.
 */
public final class MessageEnvelope {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public final PushMessage message;

    public MessageEnvelope(PushMessage message) {
        this.message = message;
    }

    /** The record as protocol buffer bytes; fields at their default value are left out. */
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null message gives an empty array, which is the encoding of an empty record.
        if (message != null) {
            writeBytes(out, 1, encodeMessage(message));
        }
        return out.toByteArray();
    }

    /**
     * The push message's fields by their place in its constructor, which follows the event record:
     * project number, message id, instance id, message type, package name, collapse key, priority,
     * ttl, topic, analytics label and composer label, plus the fixed platform and event.
     */
    private static byte[] encodeMessage(PushMessage m) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeVarint(out, 1, m.sentTime);
        writeString(out, 2, m.collapseKey);
        writeString(out, 3, m.body);
        // A null enum is written as 0 and so left out, the same as its zero value.
        writeVarint(out, 4, m.type == null ? 0 : m.type.getNumber());
        writeVarint(out, 5, m.os == null ? 0 : m.os.getNumber());
        writeString(out, 6, m.title);
        writeString(out, 7, m.topic);
        writeVarint(out, 8, m.priority);
        writeVarint(out, 9, m.ttl);
        writeString(out, 10, m.senderId);
        writeVarint(out, 12, m.event == null ? 0 : m.event.getNumber());
        writeString(out, 13, m.messageId);
        writeString(out, 15, m.data);
        return out.toByteArray();
    }

    private static void writeVarint(ByteArrayOutputStream out, int field, long value) {
        if (value == 0) {
            return;
        }
        // The tag is the field number shifted left three bits, with wire type 0. For example,
        // field 1 with value 300 gives 0x08, 0xAC, 0x02.
        writeRawVarint(out, (long) field << 3);
        writeRawVarint(out, value);
    }

    private static void writeString(ByteArrayOutputStream out, int field, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        writeBytes(out, field, value.getBytes(UTF_8));
    }

    private static void writeBytes(ByteArrayOutputStream out, int field, byte[] value) {
        // Wire type 2 is followed by the byte length; for example, field 2 with "ab" gives 0x12,
        // 0x02, 0x61, 0x62.
        writeRawVarint(out, ((long) field << 3) | 2);
        writeRawVarint(out, value.length);
        out.write(value, 0, value.length);
    }

    /** Base-128 varint; negative int32 and int64 values take ten bytes, as protocol buffers write them. */
    private static void writeRawVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            // The unsigned shift lets a negative value reach zero after at most ten groups,
            // whereas a signed shift would keep the sign bits and never end.
            value >>>= 7;
        }
        out.write((int) value);
    }
}
