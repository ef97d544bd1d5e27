/*
 * Holds one sentinel object that is compared by identity; its toString only makes it readable in
 * logs and debuggers.
 */
package app.async;

/** Markers of coroutine completion states. */
public final class ExceptionLogger {

    /** Returned by a completion step when the job still waits for its children: the outcome is not decided. */
    public static final Object UNDECIDED = new Object() {
        @Override
        public String toString() {
            return "UNDECIDED";
        }
    };

    private ExceptionLogger() {
    }
}
