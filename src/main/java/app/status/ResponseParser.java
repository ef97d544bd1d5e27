/*
 * Walks the marker segments of one JPEG frame, from the start-of-image marker up to start of scan
 * or end of image, and checks every segment length against the array. The text of each comment
 * segment is tested against a trigger pattern, and a match is kept in trigger. One parser
 * therefore carries the last trigger state seen across frames. Malformed headers end in
 * IOException.
 */
package app.status;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the trigger data that the intercom's camera writes into the comment segments (COM, 0xFFFE)
 * of each JPEG frame of its stream: the states of its inputs, motion windows and so on, such as
 * "A0:0;IO0:1;IO1:0;V0:1", where IO0:1 says that input 0 (the bell) is active.
 */
public final class ResponseParser {
    /**
     * One or more NAME<digits>:<digits> pairs joined by semicolons, such as "IO0:1". find() takes
     * the first such run in a comment.
     */
    private static final Pattern TRIGGERS = Pattern.compile("[A-Z]{1,3}\\d+:\\d+(?:;[A-Z]{1,3}\\d+:\\d+)*");

    /** The trigger data of the last frame parsed; left as it was when the frame carries none. */
    public Object trigger;

    /** Walks the header segments of one JPEG frame up to its image data. */
    public void parse(byte[] jpeg) throws IOException {
        // Every frame must open with the SOI marker 0xFF 0xD8. Fewer than four bytes cannot hold
        // SOI plus one more marker.
        if (jpeg == null || jpeg.length < 4 || (jpeg[0] & 0xFF) != 0xFF || (jpeg[1] & 0xFF) != 0xD8) {
            throw new IOException("not a JPEG frame");
        }
        int pos = 2;
        // pos always points at a marker's leading 0xFF, and the loop needs both marker bytes in
        // range.
        while (pos + 2 <= jpeg.length) {
            if ((jpeg[pos] & 0xFF) != 0xFF) {
                throw new IOException("no JPEG marker at " + pos);
            }
            int marker = jpeg[pos + 1] & 0xFF;
            if (marker == 0xFF) {
                // fill byte before a marker
                pos++;
                continue;
            }
            if (marker == 0xDA || marker == 0xD9) {
                // start of scan or end of image: the header is over
                return;
            }
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                // markers without a length
                pos += 2;
                continue;
            }
            // The length field takes the two bytes after the marker.
            if (pos + 4 > jpeg.length) {
                throw new IOException("truncated JPEG header");
            }
            // The length is big-endian and counts its own two bytes but not the marker. Bytes 0x00
            // 0x10 give 16, so the payload is 14 bytes and the next marker starts 18 bytes on.
            int length = ((jpeg[pos + 2] & 0xFF) << 8) | (jpeg[pos + 3] & 0xFF);
            // A length under 2 cannot even cover its own field. The upper check keeps the payload
            // inside the array.
            if (length < 2 || pos + 2 + length > jpeg.length) {
                throw new IOException("truncated JPEG segment");
            }
            if (marker == 0xFE) {
                // ISO-8859-1 maps each byte to exactly one char, so any byte content decodes
                // without error.
                Matcher m = TRIGGERS.matcher(new String(jpeg, pos + 4, length - 2, StandardCharsets.ISO_8859_1));
                if (m.find()) {
                    trigger = m.group();
                }
            }
            // Steps over the marker and the whole segment to the next marker.
            pos += 2 + length;
        }
    }
}
