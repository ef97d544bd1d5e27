package app.fenbevik.core;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.DoorcomClient;

import java.net.HttpURLConnection;

/**
 * SpeedTest holds what is needed to time HTTP requests and starts the timing thread.
 */
public final class SpeedTest
{
	/**
	 * The IntercomInfo instance.
	 */
	public final IntercomInfo clock;

	/**
	 * The IntercomDevice instance.
	 */
	public final IntercomDevice network;

	/**
	 * Stored timestamp.
	 */
	public long timestamp;

	/**
	 * The listener to notify with the time.
	 */
	public TimeListener callback;

	/**
	 * The shared DoorcomClient instance.
	 */
	public final DoorcomClient timeZone;

	/**
	 * The Context instance.
	 */
	public final Context context;

	/**
	 * Constructs a new SpeedTest instance.
	 *
	 * @param network The IntercomDevice instance.
	 * @param clock   The IntercomInfo instance.
	 * @param c       The activity used as context.
	 */
	public SpeedTest(final IntercomDevice network, final IntercomInfo clock, final FragmentActivity c)
	{
		this.clock = clock;
		this.network = network;
		this.context = c;
		// The shared DoorcomClient.instance is captured once, when this object is constructed.
		this.timeZone = DoorcomClient.instance;
	}

	public static void start(SpeedTest instance, HttpURLConnection conn, long startTime, TimeListener listener)
	{
		// Each call starts a new unpooled thread that runs a TimeoutRunnable with these arguments.
		new Thread(new TimeoutRunnable(instance, conn, startTime, listener)).start();
	}
}
