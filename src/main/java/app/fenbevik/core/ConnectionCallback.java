/*
 * Receives GATT connection-state changes for a connection opened by BluetoothPairing.connect and
 * reports the first one to a ConnectionListener. A successful connect calls onConnected. Any other
 * state or status calls onDisconnected, closes the GATT and cancels the pairing's pending timeout.
 * A status 8 that comes after a report is ignored.
 */
package app.fenbevik.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

public final class ConnectionCallback extends BluetoothGattCallback
{
	public final BluetoothPairing	manager;
	public final ConnectionListener	listener;
	/**
	 * True when connect was given autoConnect or a timeout above zero; then a report goes out only
	 * while the pairing still holds a timeoutListener.
	 */
	public final boolean			autoConnect;

	/**
	 * Set after the first report of either kind, so it means "reported"
	 * rather than "currently connected".
	 */
	public boolean connected;


	public ConnectionCallback(final BluetoothPairing manager, final ConnectionListener listener, final boolean autoConnect)
	{
		super();

		this.manager = manager;
		this.listener = listener;
		this.autoConnect = autoConnect;
	}

	@Override
	public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
	{
		super.onConnectionStateChange(gatt, status, newState);

		Integer.toHexString(status);

		if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
		{
			this.manager.cancelTimeout();

			if(!this.connected)
			{
				if(this.listener != null)
				{
					if(!this.autoConnect || this.manager.timeoutListener != null)
					{
						this.connected = true;

						this.listener.onConnected();
					}
				}
			}
		}
		else
		{
			// A first status 8 is reported to the listener and the GATT is closed.
			if (status == 8)
			{
				// A repeated status 8 returns before the GATT is closed or the timeout is
				// cancelled.
				if (this.connected)
				{
					return;
				}

				if (this.listener != null && (!this.autoConnect || this.manager.timeoutListener != null))
				{
					this.connected = true;

					this.listener.onDisconnected();
				}

				BluetoothPairing.closeGatt(gatt);
			}
			else
			{
				if (!this.connected && this.listener != null)
				{
					if(!this.autoConnect || this.manager.timeoutListener != null)
					{
						this.connected = true;

						this.listener.onDisconnected();
					}
				}

				BluetoothPairing.closeGatt(gatt);
			}

			this.manager.cancelTimeout();
		}
	}
}
