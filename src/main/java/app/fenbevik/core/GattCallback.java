/*
 * Carries out one characteristic read or write on the service with serviceUuid, sharing state
 * through the given BluetoothPairing. On connect it renews a 7000 ms timeout and starts service
 * discovery. Discovery then writes payload to each matching characteristic or, when payload is
 * null or empty, queues the characteristic on a CameraConnector worker thread. Results and
 * failures go to the pairing's pending writeCallback or readWriteCallback.
 */
package app.fenbevik.core;

import app.ui.CameraConnector;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import app.util.CheckConnectivityTask;
import app.util.ConnectivityListener;
import app.util.FobStatusTask;
import app.util.GattReadListener;
import net.digest.Encoding;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class GattCallback extends BluetoothGattCallback
{

	public final BluetoothPairing	bleManager;
	public final byte[]			payload;
	public final List				uuids;
	/**
	 * It is compared with UUID.toString output, which is lowercase, so it must stay lowercase to
	 * match.
	 */
	public final String			serviceUuid	= "9ba21400-9c46-4053-8bf1-9c7047c13297";


	public GattCallback(final BluetoothPairing ble, final byte[] payload, final List characteristicUuids)
	{
		super();

		this.bleManager = ble;
		this.payload = payload;
		this.uuids = characteristicUuids;
	}

	@Override
	public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
	{
		super.onCharacteristicRead(gatt, characteristic, status);

		final BluetoothPairing ble = this.bleManager;

		// Only a read of a requested characteristic reports to readWriteCallback; the timeout is
		// cancelled after any read.
		if (this.uuids != null && this.uuids.contains(characteristic.getUuid().toString()))
		{
			ble.queueWorker.flag = false;

			if (ble.readWriteCallback != null)
			{
				ble.readWriteCallback.onCharacteristicRead(characteristic, true);
				ble.readWriteCallback = null;
			}
		}

		ble.cancelTimeout();

		// Stop the worker once no reads are queued
		if (((ConcurrentLinkedQueue) ble.queueWorker.extra).size() == 0)
		{
			// queueWorker and workerThread must already be set by the read branch of
			// onServicesDiscovered; the thread is interrupted once its queue is empty.
			ble.workerThread.interrupt();
		}
	}

	@Override
	public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
	{
		super.onCharacteristicWrite(gatt, characteristic, status);

		final BluetoothPairing ble = this.bleManager;

		ble.cancelTimeout();

		if (ble.writeCallback != null)
		{
			ble.writeCallback.onStatus(status, status == BluetoothGatt.GATT_SUCCESS);
			ble.writeCallback = null;
		}
	}

	@Override
	public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
	{
		super.onConnectionStateChange(gatt, status, newState);

		Integer.toHexString(status);

		final BluetoothPairing ble = this.bleManager;

		if (status == BluetoothGatt.GATT_SUCCESS)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				// Passing true keeps any existing timeoutListener, so only the 7000 ms delay is
				// renewed around service discovery.
				ble.startTimeout(null, null, null, 7000, true);

				// When discoverServices returns false, control falls through to notifyFailure.
				if (gatt.discoverServices())
				{
					final GattReadListener readCallback = ble.readWriteCallback;

					// A pending read takes precedence: only its task is posted, unless it was
					// cancelled, and the write callback is not told.
					if (readCallback != null)
					{
						if (!readCallback.cancelled)
						{
							readCallback.manager.post(new FobStatusTask(readCallback, 1));
						}

						return;
					}

					final ConnectivityListener writeCallback = ble.writeCallback;

					if (writeCallback != null && !writeCallback.cancelled)
					{
						writeCallback.manager.post(new CheckConnectivityTask(writeCallback, 1));
					}

					return;
				}
			}
			else if (newState != BluetoothProfile.STATE_DISCONNECTED && newState != BluetoothProfile.STATE_DISCONNECTING)
			{
				// Other states return here; a disconnected or disconnecting state with a success
				// status reaches notifyFailure without closing the GATT or cancelling the timeout.
				return;
			}
		}
		else
		{
			// Status 8 is left to the pending timeout: no close and no report.
			if (status == 8)
			{
				return;
			}

			ble.cancelTimeout();

			BluetoothPairing.closeGatt(gatt);
		}

		this.notifyFailure(status);
	}

	/**
	 * Reports a failed operation to the pending write or read callback and clears it.
	 *
	 * @param status GATT status
	 */
	private void notifyFailure(final int status)
	{
		final BluetoothPairing ble = this.bleManager;

		// A non-empty payload marks a write, so the write callback gets the failure; otherwise the
		// read callback gets null with false.
		if (this.payload != null && this.payload.length > 0)
		{
			if (ble.writeCallback != null)
			{
				ble.writeCallback.onStatus(status, false);
				ble.writeCallback = null;
			}
		}
		else if (ble.readWriteCallback != null)
		{
			ble.readWriteCallback.onCharacteristicRead(null, false);
			ble.readWriteCallback = null;
		}
	}

	@Override
	public void onDescriptorRead(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status)
	{
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public void onServicesDiscovered(final BluetoothGatt gatt, final int status)
	{
		super.onServicesDiscovered(gatt, status);

		final BluetoothPairing ble = this.bleManager;

		final List<BluetoothGattService> servs = gatt.getServices();

		boolean foundChar = false;

		for (final BluetoothGattService serv : servs)
		{
			final String sUUId = serv.getUuid().toString();

			if (this.serviceUuid.equals(sUUId))
			{
				//
				// Found service UUID
				//

				serv.getUuid().toString();

				final List<BluetoothGattCharacteristic> chars = serv.getCharacteristics();

				for (final BluetoothGattCharacteristic ch : chars)
				{
					ch.getUuid().toString();

					if (this.uuids != null)
					{
						for (final String uuid : (List<String>) this.uuids)
						{
							if (uuid.equals(ch.getUuid().toString()))
							{
								// The value is set and written; only a write that fails to start
								// is reported here, and the outcome of a started write arrives in
								// onCharacteristicWrite.
								if (this.payload != null && this.payload.length > 0)
								{
									//
									// Write
									//

									Encoding.toHex(this.payload);

									ch.setValue(this.payload);

									if (!gatt.writeCharacteristic(ch))
									{
										if (ble.writeCallback != null)
										{
											ble.writeCallback.onStatus(status, false);
										}
									}
								}
								else
								{
									//
									// Read
									//

									ble.queueWorker = new CameraConnector(ble);
									// Each matched characteristic starts its own worker thread
									// with this GATT as target, and the characteristic is then
									// offered to that worker's queue.
									ble.queueWorker.target = gatt;
									ble.workerThread = new Thread(ble.queueWorker);
									ble.workerThread.start();
									((ConcurrentLinkedQueue) ble.queueWorker.extra).offer(ch);
								}

								// break leaves only the uuid loop; later characteristics of the
								// service are still checked.
								foundChar = true;
								break;
							}
						}
					}
				}
			}
		}

		// With no match, the read callback is told in preference to the write callback, and
		// neither is cleared here.
		if(!foundChar)
		{
			if (this.uuids != null)
			{
				Arrays.toString(this.uuids.toArray());
			}

			if (ble.readWriteCallback != null)
			{
				ble.readWriteCallback.onCharacteristicRead(null, false);
			}
			else if (ble.writeCallback != null)
			{
				ble.writeCallback.onStatus(status, false);
			}
		}
	}
}
