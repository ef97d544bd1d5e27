package app.fenbevik.core;

import android.content.Context;
import android.widget.ProgressBar;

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
	public final IntercomInfo info;

	/**
	 * The IntercomDevice instance.
	 */
	public final IntercomDevice device;

	/**
	 * When the test was created, in milliseconds.
	 */
	public long startTime;

	/**
	 * Shows the progress of a running test, if the screen has one.
	 */
	public ProgressBar progressView;

	/**
	 * The listener to notify with the time.
	 */
	public TimeListener callback;

	/**
	 * The shared DoorcomClient instance.
	 */
	public final DoorcomClient client;

	/**
	 * The Context instance.
	 */
	public final Context context;

	/**
	 * Constructs a new SpeedTest instance.
	 *
	 * @param device The IntercomDevice instance.
	 * @param info   The IntercomInfo instance.
	 * @param c      The activity used as context.
	 */
	public SpeedTest(final IntercomDevice device, final IntercomInfo info, final FragmentActivity c)
	{
		this.info = info;
		this.device = device;
		this.context = c;
		this.startTime = System.currentTimeMillis();
		// The shared DoorcomClient.instance is captured once, when this object is constructed.
		this.client = DoorcomClient.instance;
	}

	/**
	 * Reads from the connection for a fixed time and reports the speed; maxKb limits the download
	 * (-1 for none).
	 */
	public static void runTransfer(SpeedTest instance, HttpURLConnection conn, long maxKb, SpeedCallback listener)
	{
		// Each call starts a new unpooled thread that runs a TimeoutRunnable with these arguments.
		new Thread(new TimeoutRunnable(instance, conn, maxKb, listener)).start();
	}
}
