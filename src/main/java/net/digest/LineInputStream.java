/*
 * Lets a multipart reader alternate header lines and fixed-length bodies on one stream. Both
 * methods read through the same buffer, so neither skips bytes the other needs.
 */
package net.digest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered stream that reads both text lines (the headers of a multipart HTTP stream) and
 * blocks of bytes of a known length (the parts) from the same source.
 */
public final class LineInputStream extends BufferedInputStream {

    public LineInputStream(InputStream in) {
        super(in);
    }

    /**
     * Reads up to the next "\n" and gives the line without "\r\n" or "\n" (bytes as ISO-8859-1);
     * null at the end of the stream when nothing was read.
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(80);
        int c;
        while ((c = read()) != -1) {
            if (c == '\n') {
                break;
            }
            line.write(c);
        }
        // A last line without a trailing newline is still returned; null comes only when the
        // stream is already at its end.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        byte[] bytes = line.toByteArray();
        int length = bytes.length;
        // Only one trailing '\r' is removed; for example, "Content-Length: 12\r\n" gives
        // "Content-Length: 12".
        if (length > 0 && bytes[length - 1] == '\r') {
            length--;
        }
        return new String(bytes, 0, length, "ISO-8859-1");
    }

    /** Reads exactly length bytes into the start of buffer; EOFException when the stream ends first. */
    public void readFully(int length, byte[] buffer) throws IOException {
        int done = 0;
        while (done < length) {
            // read may return fewer bytes than asked, hence the loop; buffer must hold at least
            // length bytes.
            int n = read(buffer, done, length - done);
            if (n < 0) {
                throw new EOFException("stream ended after " + done + " of " + length + " bytes");
            }
            done += n;
        }
    }
}
