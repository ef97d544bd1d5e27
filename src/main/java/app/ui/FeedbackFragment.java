/*
 * Feedback screen that shows the app version, wires two mail buttons and runs network speed tests
 * against intercom stations. startSpeedTest picks the path: when peripherals are included, no
 * stations gives an alert, one gives a confirmation and several open a station selection screen;
 * otherwise the task starts at once. The running task is kept in speedTestTask so onDestroyView
 * can cancel it, and testDevice resets the static counters of BroadcastMonitorService before each
 * device's test thread starts.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment2;
import app.action.TypedHolder;
import app.fenbevik.core.SpeedTest;
import app.fenbevik.core.SpeedTestRunnable;
import app.device.IntercomDevice;
import app.dialog.HudManager;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.util.AppUtils;
import app.util.FenbevikUtils;
import net.digest.Encoding;
import settings.IntercomSelectionFragment;

import de.solnotia.intercomlib.services.BroadcastMonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class FeedbackFragment extends BaseFragment2 {
	public boolean speedTestRunning;
	public SettingsAsyncTask speedTestTask = null;

	/**
	 * Builds the plain-text report: four blank lines first, then model, app version, OS release,
	 * CPU cores and clock, the joined device lists, a shortened push token and the LAN-only
	 * setting.
	 */
	public static String buildDeviceReport(final FeedbackFragment feedbackFragment, ArrayList discoveredDevices, ArrayList addedDevices) {
		final StringBuilder sb = new StringBuilder();
		sb.append("\n\n\n\n");
		sb.append("Device Type: Android");
		sb.append("\nDevice Version: " + Build.MODEL);
		sb.append("\n" + AppUtils.getVersionInfo(feedbackFragment.getAppContext()));
		sb.append("\nOS Version: Android " + Build.VERSION.RELEASE);
		sb.append("\nDevice cores: " + FenbevikUtils.getCpuCoreCount());
		sb.append("\nDevice clock frequency: " + FenbevikUtils.getMaxCpuFreq());
		sb.append("\nDevices discovered: " + Encoding.joinList(discoveredDevices));
		sb.append("\nDevice added: " + Encoding.joinList(addedDevices));
		String pushToken = DoorcomClient.instance.pushKey;
		// A missing token is reported as "No Token", which the shortening below turns into "No
		// Tok...Token".
		if (pushToken == null) {
			pushToken = "No Token";
		}
		try {
			// Only the first and last six characters of the token are reported
			final int length = 6;
			// A token shorter than six characters makes substring throw; the catch then drops the
			// whole Push-Token line and the report continues.
			sb.append("\nPush-Token: " + (pushToken.substring(0, length) + "..." + pushToken.substring(pushToken.length() - length, pushToken.length())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reads the boolean "lanonly" from the private preferences file named after the package,
		// reported as off when unset.
		sb.append("\nLAN-Only-Mode: " + (feedbackFragment.context.getSharedPreferences(feedbackFragment.getActivity().getApplication().getPackageName(), 0).getBoolean("lanonly", false) ? "on" : "off"));
		return sb.toString();
	}

	public static String[] getSupportAddresses(final FeedbackFragment feedbackFragment) {
		String address = "";
		// Brands are checked in order with the last address as fallback; the returned array always
		// has two entries, the second empty.
		if (AppUtils.isFenbevikBrand(feedbackFragment.getResources())) {
			address = "hello@brand-one.example";
		} else if (AppUtils.isIndoorStationBrand(feedbackFragment.getResources())) {
			address = "hello@brand-two.example";
		} else {
			address = "app@brand-three.example";
		}
		return new String[]{address, ""};
	}

	public static void startSpeedTest(final FeedbackFragment feedbackFragment, final boolean includePeripherals) {
		if (includePeripherals) {
			final List<IntercomDevice> peripherals = IntercomRegistry.getInstance().getPeripherals();
			if (peripherals == null || peripherals.size() == 0) {
				AlertDialog dialog = new AlertDialog.Builder(feedbackFragment.getActivity()).setPositiveButton(R.string.common_ok, null).create();
				dialog.setMessage(FenbevikUtils.getAppString(R.string.speed_test_no_devices));
				dialog.show();
			} else if (peripherals.size() == 1) {
				feedbackFragment.showSpeedTestConfirm(peripherals);
			} else {
				IntercomSelectionFragment feedbackTech = new IntercomSelectionFragment();
				final String selectText = feedbackFragment.getString(R.string.speed_test_select_stations);

				feedbackTech.description = selectText;
				final String startText = feedbackFragment.getString(R.string.speed_test_start);

				feedbackTech.buttonText = startText;
				feedbackTech.intercomStore = new TypedHolder(feedbackFragment, 8);
				feedbackFragment.showFragment(feedbackTech);
			}
		} else {
			// Without peripherals a spinner is shown and the task runs with a null result map.
			HudManager.showSpinnerHud(feedbackFragment.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
			feedbackFragment.executeSpeedTest(null);
		}
	}

	public final void showSpeedTestConfirm(final List<IntercomDevice> list) {
		// The count in the data-usage message is the list size plus one, so a single station shows
		// 2.
		final int i = list.size() + 1;
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
		// Yes and no both get a SpeedTestClickListener with the same list, told apart by the codes
		// 1 and 0.
		alertDialog.setTitle(getString(R.string.speed_test_start)).setMessage(getString(R.string.speed_test_data_usage, String.valueOf(i))).setCancelable(false).setPositiveButton(getString(R.string.common_yes), new SpeedTestClickListener(this, list, 1)).setNegativeButton(getString(R.string.common_no), new SpeedTestClickListener(this, list, 0));
		alertDialog.create().show();
	}

	public final void executeSpeedTest(final HashMap<IntercomDevice, String> speedResult) {
		// Running on the shared thread pool executor means the task is not queued behind
		// AsyncTasks on the default serial executor.
		this.speedTestRunning = false;
		(this.speedTestTask = new SettingsAsyncTask(this, false, speedResult)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Tests the device at index n: the value is stored in the map as a string, and a
	 * TimeRecordCallback receives n, the list and the map for when this test reports back.
	 */
	public static void testDevice(final FeedbackFragment fragment, final List<IntercomDevice> list, final HashMap<IntercomDevice, String> hashMap, final long value, final int n) {
		final IntercomDevice intercomDevice = list.get(n);
		hashMap.put(intercomDevice, String.valueOf(value));
		final SpeedTest speedTest = new SpeedTest(intercomDevice, IntercomRegistry.getInstance().getDeviceFor(intercomDevice), fragment.getActivity());
		speedTest.callback = new TimeRecordCallback(fragment, intercomDevice, hashMap, n, list, value);
		speedTest.startTime = System.currentTimeMillis();
		// The received counts are static and shared, so they are created if absent or else
		// cleared, and statistics are switched on only after that.
		if (BroadcastMonitorService.receivedCount == null) {
			BroadcastMonitorService.receivedCount = new HashMap<>();
		} else {
			BroadcastMonitorService.receivedCount.clear();
		}
		BroadcastMonitorService.statisticsEnabled = true;
		// The test runs on its own new thread, not on the caller's.
		new Thread(new SpeedTestRunnable(speedTest, new DeviceManager(intercomDevice, hashMap, speedTest, 2, false), 1)).start();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// layoutId must be set before super.onCreateView; views are looked up and rootView is
		// returned only after that call.
		this.layoutId = R.layout.feedback;
		super.onCreateView(inflater, container, savedInstanceState);
		((TextView) findViewById2(R.id.feedback_version)).setText(AppUtils.getVersionInfo(this.getAppContext()));
		final Button button = (Button) findViewById2(R.id.feedback_tech_mail_button);
		final ImageView imageView = (ImageView) findViewById2(R.id.feedback_logo);
		// Both mail buttons share one listener class, told apart by 0 and 1.
		findViewById2(R.id.feedback_mail_button).setOnClickListener(new SettingsClickListener2(this, 0));
		findViewById2(R.id.feedback_tech_mail_button).setOnClickListener(new SettingsClickListener2(this, 1));
		// If the view is recreated while a test is flagged running, the progress spinner is shown
		// again.
		if (this.speedTestRunning) {
			HudManager.showSpinnerHud(this.context, FenbevikUtils.getAppString(R.string.speed_test_in_process));
		}
		if (!AppUtils.isFenbevikBrand()) {
			rootView.setBackgroundColor(this.getResources().getColor(R.color.app_main_color));
		}
		return rootView;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (this.speedTestTask != null) {
			// cancel(true) allows the task's thread to be interrupted; the field still holds the
			// task afterwards.
			this.speedTestTask.cancel(true);
		}
	}
}
