package app.ui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the text that the intercom puts into the comment (COM) segments of a JPEG frame, for
 * example the I/O state that triggered the picture ("IO0:1" when the bell input fired). The
 * trigger keeps its preset value when the frame carries no comment.
 */
public final class ResponseParser {
    public Object trigger;

    /**
     * Walks the JPEG markers up to the start of the image data and collects every comment segment.
     *
     * @throws IOException when the bytes are not a JPEG or a segment runs past the end
     */
    public void parse(byte[] frame) throws IOException {
        if (frame == null || frame.length < 4 || (frame[0] & 0xFF) != 0xFF || (frame[1] & 0xFF) != 0xD8) {
            throw new IOException("not a JPEG frame");
        }
        StringBuilder comments = null;
        int pos = 2;
        while (pos + 4 <= frame.length) {
            if ((frame[pos] & 0xFF) != 0xFF) {
                throw new IOException("bad JPEG marker at " + pos);
            }
            int marker = frame[pos + 1] & 0xFF;
            if (marker == 0xFF) {
                // fill byte before a marker
                pos++;
                continue;
            }
            if (marker == 0xD9 || marker == 0xDA) {
                // end of image, or start of scan: no more header segments
                break;
            }
            if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                // markers without a length field
                pos += 2;
                continue;
            }
            int length = ((frame[pos + 2] & 0xFF) << 8) | (frame[pos + 3] & 0xFF);
            if (length < 2 || pos + 2 + length > frame.length) {
                throw new IOException("JPEG segment runs past the frame");
            }
            if (marker == 0xFE) {
                String text = new String(frame, pos + 4, length - 2, StandardCharsets.ISO_8859_1).trim();
                if (comments == null) {
                    comments = new StringBuilder(text);
                } else {
                    comments.append('\n').append(text);
                }
            }
            pos += 2 + length;
        }
        if (comments != null) {
            trigger = comments.toString();
        }
    }
}
