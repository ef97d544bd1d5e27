/*
 * Callback reporting whether a pairing attempt succeeded and whether a retry is possible.
 */
package app.util;

public interface PairingResultListener {

    void onPairingResult(boolean pairingSuccessful, boolean canRetry);
}
