/*
 * Adds connect and disconnect reports to FobListener's timeout callback.
 */
package app.fenbevik.core;

public interface ConnectionListener extends FobListener
{
	void onConnected();
	void onDisconnected();
}
