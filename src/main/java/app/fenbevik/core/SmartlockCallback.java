/*
 * Callback with a single hook signalling that an operation has finished.
 */
package app.fenbevik.core;

public interface SmartlockCallback {

    void onFinished();
}
