/*
 * Callback contract delivering a byte array together with one boolean flag.
 */
package app.util;

public interface DataCallback {
    void onData(byte[] data, boolean secure);
}
