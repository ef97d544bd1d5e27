package app.text;

/**
 * State of a line reader over a {@link java.io.Reader} or {@link Readable}: the character buffer
 * and its array, the queue of finished lines and the splitter that fills it.
 */
public final class MessageOfTheDay {

    /** The CharBuffer read into. */
    public Object buffer;

    /** The char[] behind {@link #buffer}. */
    public Object chars;

    /** The LinkedList of finished lines, oldest first. */
    public Object out;

    /** The LineSplitter that assembles lines into {@link #out}. */
    public Object trailingCR;

    /** The source as a Readable. */
    public Object readable;

    /** The source as a Reader (read straight into {@link #chars}), or null for other Readables. */
    public Object r;
}
