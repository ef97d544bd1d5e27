package app.reader;

/** Receives the lines of a text one by one and gives the collected result at the end. */
public interface LineProcessor {

    /** Takes one line (without its line break); false stops the reading. */
    boolean processLine(String line);

    /** What the lines made, once all are read. */
    Object getResult();
}
