/*
 * Callback with a single method that takes no arguments.
 */
package app.enroll;

public interface OnCompletedListener {
    void onCompleted();
}
