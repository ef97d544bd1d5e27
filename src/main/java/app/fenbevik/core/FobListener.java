/*
 * Stored by BluetoothPairing.startTimeout as timeoutListener for a pending timeout.
 */
package app.fenbevik.core;

public interface FobListener
{
	void onTimeout();
}
