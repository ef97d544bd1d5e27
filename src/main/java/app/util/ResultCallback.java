/*
 * Single boolean result callback; FobBondCallback implements it to report pairing outcomes.
 */
package app.util;

public interface ResultCallback {
    void onResult2(boolean success);
}
