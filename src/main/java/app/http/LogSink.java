package app.http;

/**
 * Marks a receiver (a monitor thread) whose HTTP connection's 200 answer is an endless stream of
 * text lines, read line by line instead of as a body.
 */
public interface LogSink {
}
