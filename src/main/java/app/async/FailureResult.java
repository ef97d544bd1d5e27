/*
 * An immutable holder of a failed coroutine's exception and its handled flag; toString shows the
 * exception but not the flag.
 */
package app.async;

/** The outcome of a coroutine that ended with an exception. */
public final class FailureResult {

    /** Whether the exception was handled already. */
    public final boolean handled;

    /** The exception the coroutine ended with. */
    public final Throwable exception;

    public FailureResult(boolean handled, Throwable exception) {
        this.handled = handled;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "FailureResult[" + exception + "]";
    }
}
