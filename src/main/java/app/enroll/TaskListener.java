/*
 * Single no-argument callback for completion.
 */
package app.enroll;

public interface TaskListener {
    void onDone();
}
