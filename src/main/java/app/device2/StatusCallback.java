/*
 * Receives a single integer status code from an operation.
 */
package app.device2;

public interface StatusCallback {
    void onStatus(int statusCode);
}
