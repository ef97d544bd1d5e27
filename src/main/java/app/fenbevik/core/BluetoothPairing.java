package app.fenbevik.core;

import app.ui.CameraConnector;
import app.ui.DeviceManager;
import app.ui.DispatchRunnable2;
import app.ui.MultiModeReceiver;

import app.util.AppUtils;
import app.util.ConnectivityListener;
import app.util.DeviceSetupTask;
import app.util.FobScanCallback;
import app.util.GattReadListener;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Bluetooth LE scanning, connection and timeout handling.
 */
public final class BluetoothPairing
{
	public static final Set EMPTY_SET = Collections.emptySet();

	/**
	 * Null on devices without Bluetooth. isBluetoothEnabled checks for that.
	 */
	public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * The platform returns null here while Bluetooth is off, so startScan fetches the scanner
	 * again when it is null.
	 */
	public BluetoothLeScanner scanner = this.adapter.getBluetoothLeScanner();

	public final ScanSettings scanSettings = new ScanSettings.Builder()
		.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
		.build();
	public boolean busy;
	public final HashMap cache = new HashMap();
	public static BluetoothPairing instance;
	/**
	 * Handler() binds to the looper of the thread that constructs this object.
	 */
	public final Handler mainHandlerField = new Handler();
	public final ArrayList scanCallbacks = new ArrayList();
	public DeviceManager callback;
	public final ArrayList gattConnections = new ArrayList();
	public CameraConnector queueWorker;
	public Thread workerThread;
	public GattReadListener readWriteCallback;
	public ConnectivityListener writeCallback;
	public Handler timerHandler;
	public FobListener timeoutListener;
	public final FobScanCallback scanTimeoutRunnable = new FobScanCallback(this, 1);
	public DeviceSetupTask connectionHelper;

	public final MultiModeReceiver bondReceiver = new MultiModeReceiver(this, 3);
	/**
	 * Addresses of devices that scans skip.
	 */
	public static final Set<String> ignoredAddresses = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * With collectAll, every fob found by a scan is only listed; nothing is connected.
	 */
	public boolean collectAll;
	/**
	 * Service UUIDs of the last scan, so restart can scan for them again.
	 */
	public String[] scanUuids;

	// ===========================================================
	// Functions
	// ===========================================================

	/**
	 * Request Bluetooth permissions required to read and write characteristics
	 *
	 * @return True if the permissions are already granted, otherwise the result of the request
	 */
	public static boolean requestPermissions(final FragmentActivity activity)
	{
		// API 31 and above need BLUETOOTH_SCAN and BLUETOOTH_CONNECT at runtime. Below that, fine
		// location alone is checked.
		if (Build.VERSION.SDK_INT >= 31)
		{
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				|| (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN)
				!= PackageManager.PERMISSION_GRANTED)
				|| (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT)
				!= PackageManager.PERMISSION_GRANTED))
			{
				// All three are requested if any one is missing. Both branches use request code
				// 6158, which result handling must match.
				return AppUtils.requestPermissions(activity, new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_CONNECT
				}, 6158);
			}
		}
		else
		{
			if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED)
			{
				return AppUtils.requestPermissions(activity, new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION
				}, 6158);
			}
		}

		// True only when every required permission was already granted.
		return true;
	}

	/**
	 * Closes a Bluetooth GATT connection and disconnects from the remote device.
	 *
	 * @param gatt The BluetoothGatt instance to close and disconnect.
	 */
	public static void closeGatt(final BluetoothGatt gatt)
	{
		// First, we check whether the BluetoothGatt instance is null.
		if (gatt != null)
		{
			try
			{
				// If the instance is not null, we attempt to close the connection and disconnect from the device.
				gatt.close();
				gatt.disconnect();
			}
			catch (Exception ignored)
			{
				// If an exception occurs while attempting to close the connection or disconnect, it is ignored.
			}
		}
	}

	/**
	 * Disconnect from all Bluetooth devices
	 */
	public void disconnectAll()
	{
		// The size check runs outside the lock as a quick exit. Closing and clearing happen under
		// the lock.
		if (this.gattConnections.size() > 0)
		{
			synchronized (this.gattConnections)
			{
				final int l = this.gattConnections.size();

				for (int i = 0; i < l; i++)
				{
					BluetoothPairing.closeGatt((BluetoothGatt) this.gattConnections.get(i));
				}

				try
				{
					this.gattConnections.clear();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public final void connect(final BluetoothDevice device, final Context context, final boolean autoConnect, final int timeout, final ConnectionListener listener, final DeviceManager callback)
	{
		device.getName();
		device.getAddress();

		if (this.isBluetoothEnabled())
		{
			// Either autoConnect or a positive timeout turns on the timeout. The same value is
			// passed to ConnectionCallback as its autoConnect.
			final boolean flag = autoConnect || timeout > 0;

			BluetoothPairing.this.callback = callback;

			// The bond receiver is only registered when a callback is supplied.
			if (this.callback != null)
			{
				final IntentFilter bondFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

				if (Build.VERSION.SDK_INT >= 33)
				{
					// API 33 and above use a separate registration call.
					context.registerReceiver(this.bondReceiver, bondFilter, Context.RECEIVER_EXPORTED);
				}
				else
				{
					context.registerReceiver(this.bondReceiver, bondFilter);
				}
			}

			device.getName();
			device.getAddress();

			final ConnectionCallback gattCallback = new ConnectionCallback(this, listener, flag);

			final BluetoothGatt gatt;

			if (Build.VERSION.SDK_INT >= 23)
			{
				// The platform's autoConnect argument receives the inverse of this method's
				// autoConnect.
				gatt = device.connectGatt(context, !autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
			}
			else
			{
				gatt = device.connectGatt(context, !autoConnect, gattCallback);
			}

			if (flag)
			{
				// A timeout of -1 means 7000 ms. With autoConnect false and timeout 0, any pending
				// timeout is cancelled instead.
				this.startTimeout(listener, gatt, null, timeout == -1 ? 7000 : timeout, false);
			}
			else
			{
				this.cancelTimeout();
			}

			synchronized (this.gattConnections)
			{
				// A null GATT can be stored; closeGatt ignores null entries.
				this.gattConnections.add(gatt);
			}
		}
	}

	/**
	 * See {@link #isBluetoothEnabled}.
	 */
	public final boolean isEnabled()
	{
		return this.isBluetoothEnabled();
	}

	/**
	 * See {@link #requestPermissions}: true when Bluetooth may be used now.
	 */
	public static boolean isAvailable(final FragmentActivity activity)
	{
		return requestPermissions(activity);
	}

	/**
	 * Makes way for another Bluetooth client (the firmware update): the scan stops and every
	 * connection of the pairing is closed.
	 */
	public final void prepare()
	{
		this.stopScan();
		this.disconnectAll();
	}

	public final boolean isBluetoothEnabled()
	{
		return this.adapter != null && this.adapter.isEnabled();
	}

	/**
	 * Start BTLE scan for service UUID
	 *
	 * @param uuids    Service UUIDs as String array
	 * @param callback Callback object
	 */
	public final void startScan(final String[] uuids, final ScanCallback callback)
	{
		// One filter per UUID; the scan matches a device passing any one filter.
		final ArrayList<ScanFilter> filters = new ArrayList<>();

		for (final String uuid : uuids)
		{
			final ScanFilter.Builder filterBuilder = new ScanFilter.Builder();

			filterBuilder.setServiceUuid(ParcelUuid.fromString(uuid));

			filters.add(filterBuilder.build());
		}

		// Kept so stopScan can stop every scan started here. stopScan leaves the callbacks in the
		// list.
		this.scanCallbacks.add(callback);
		this.scanUuids = uuids;

		if (scanner == null)
		{
			scanner = adapter.getBluetoothLeScanner();
		}


		scanner.startScan(filters, this.scanSettings, callback);
	}

	/**
	 * Synchronized, and any pending timeout is cancelled first, so only one timeout is pending at
	 * a time. The delay is in milliseconds.
	 */
	public final synchronized void startTimeout(final FobListener listener, final BluetoothGatt gatt, final BluetoothLeScanner scanner, final int timeout, final boolean flag)
	{
		this.cancelTimeout();

		// The timer thread is created once and reused by later timeouts.
		if (this.timerHandler == null)
		{
			final HandlerThread thread = new HandlerThread("TimerThread");
			thread.start();
			this.timerHandler = new Handler(thread.getLooper());
		}

		// With flag true, an existing listener is kept. With flag false, it is always replaced,
		// even by null.
		if (!flag || this.timeoutListener == null)
		{
			this.timeoutListener = listener;
		}

		// Scanner and gatt are handed to the timeout task; either may be null.
		this.timerHandler.postDelayed(new DispatchRunnable2(this, scanner, gatt, 3), timeout);
	}

	public final void stopScan()
	{
		if (this.scanner != null)
		{
			// Scans are not stopped while Bluetooth is off, but the timeout is cancelled either
			// way.
			if (this.isBluetoothEnabled())
			{
				for (ScanCallback callback : (ArrayList<ScanCallback>) scanCallbacks)
				{
					this.scanner.stopScan(callback);
				}
			}
		}

		this.cancelTimeout();
	}

	/**
	 * Starts the last scan again, so devices that were already reported are reported anew.
	 */
	public final void restart()
	{
		if (this.scanUuids == null || this.scanCallbacks.isEmpty() || !this.isBluetoothEnabled())
		{
			return;
		}

		final ScanCallback callback = (ScanCallback) this.scanCallbacks.get(this.scanCallbacks.size() - 1);

		if (this.scanner != null)
		{
			this.scanner.stopScan(callback);
		}

		this.scanCallbacks.remove(callback);
		this.startScan(this.scanUuids, callback);
	}

	/**
	 * Stops the scan and ends the running device search.
	 */
	public final void cancel()
	{
		this.stopScan();
		this.connectionHelper = null;
	}

	/**
	 * Forgets the scan records and the pending timeout of the last search.
	 */
	public final void reset()
	{
		this.cancelTimeout();
		this.cache.clear();
		this.collectAll = false;
	}

	/**
	 * Closes every connection of the pairing.
	 */
	public final void close()
	{
		this.disconnectAll();
	}

	public final void cancelTimeout()
	{
		if (this.timerHandler != null)
		{
			// A null token removes every pending callback on the timer handler, not just the last
			// timeout.
			this.timerHandler.removeCallbacksAndMessages(null);
		}
	}
}
