/*
 * Builds text lines for a MessageOfTheDay reader: characters collect in line, and finishLine
 * appends the text to the reader's out list, which must be a LinkedList, then resets. sawReturn
 * carries a pending carriage return from one chunk to the next.
 */
package app.reader;

import java.util.LinkedList;

import app.text.MessageOfTheDay;

/**
 * Assembles lines from chunks of characters for a {@link MessageOfTheDay} reader: the reader appends
 * text to {@link #line} and calls {@link #finishLine} at each break ("\n", "\r" or "\r\n");
 * finished lines go to the reader's queue of lines.
 */
public final class LineSplitter {

    /** The line read so far. */
    public final StringBuilder line = new StringBuilder();

    /** Whether the last character was a "\r", whose "\n" may come with the next chunk. */
    public boolean sawReturn;

    private final MessageOfTheDay reader;

    public LineSplitter(MessageOfTheDay reader) {
        this.reader = reader;
    }

    /**
     * Ends the current line and queues it.
     *
     * @param sawNewline whether the break was (or ended with) a "\n"
     * @return sawNewline, so a caller can skip the "\n" of a "\r\n"
     */
    @SuppressWarnings("unchecked")
    public boolean finishLine(boolean sawNewline) {
        ((LinkedList<Object>) reader.out).add(line.toString());
        // Both the builder and sawReturn are reset, so the next character starts a fresh line with
        // no carriage return pending.
        line.setLength(0);
        sawReturn = false;
        // The argument is returned unchanged so the caller can use the same call both to end the
        // line and to decide whether to skip a following "\n".
        return sawNewline;
    }
}
