/*
 * Builds the settings screen. It binds the layout's rows and fills the intercom device list with a
 * swipe-to-delete adapter. It loads switch states from shared preferences, wires click and toggle
 * listeners, and hides rows that apply only to the Fenbevik brand. onCreateView starts a one-off
 * MultiTask on a single-thread executor and may show the data collection dialog. refreshTitleBar
 * binds the views and increments the session's launchState, which hideKeyboard decrements again.
 * From onResume a scheduler runs refreshTask each second until onStop shuts it down or the next
 * onResume replaces it; the activity's menuNavigator is set on resume and cleared on pause.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import app.adapter.SwipeDeleteAdapter;
import app.admin.BaseFragment2;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NewsFeed;
import app.device.NewsType;
import app.model.IntercomRegistry;
import app.model.MonitorRegistry;
import settings.GeofenceFragment;
import settings.NewsBlogFragment;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.DismissClickListener;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SettingsFragment extends BaseFragment2 {
	/**
	 * Recreated on every onResume. The previous instance is shut down first, so only one refresh
	 * loop runs.
	 */
	public ScheduledExecutorService refreshExecutor;
	public final DemoAccountManager sessionState = DemoAccountManager.getInstance();
	public final IntercomRegistry     deviceStore   = IntercomRegistry.getInstance();
	public SwipeDeleteAdapter deviceAdapter;
	public ExecutorService executor;
	/**
	 * Started in onCreateView only while the field is null, and cancelled with interruption in
	 * hideKeyboard.
	 */
	public MultiTask loadTask = null;
	public RecyclerView deviceList;
	public TextView addDeviceText;
	/**
	 * The same list object given to deviceAdapter, taken from the registry's peripherals.
	 */
	public List devices;
	public Switch handsfreeSwitch;
	public Switch push2TalkSwitch;
	public Switch ignoreBluetoothSwitch;
	public Switch lanOnlySwitch;
	public Switch imgInNotificationSwitch;
	public RelativeLayout imgInNotificationLayout;
	public Switch callNotificationSwitch;
	public RelativeLayout callNotificationLayout;
	public RelativeLayout appSecurityLayout;
	public RelativeLayout bleDevicesLayout;
	public ImageView lanOnlyInfoImage;
	public RelativeLayout adminLayout;
	public RelativeLayout furtherWifiLayout;
	public RelativeLayout furtherManualLayout;
	public RelativeLayout furtherFactoryResetLayout;
	public RelativeLayout furtherInfoLayout;
	public RelativeLayout handsfreeLayout;
	public RelativeLayout push2TalkLayout;
	public TextView newsBlogText;
	public TextView productionNewsCountText;
	public TextView newsBlogCountText;
	public RelativeLayout newsBlogLayout;
	public RelativeLayout productionNewsLayout;
	public View lanOnlyDivider;
	public View appSecurityDivider;
	/**
	 * One touch listener instance, shared by the device list and the further-functionality rows.
	 */
	public final TouchDispatcher  touchListener = new TouchDispatcher(this, 1);
	/**
	 * Run once a second by refreshExecutor.
	 */
	public final StatusUpdateTask refreshTask   = new StatusUpdateTask(this, 0);
	/**
	 * Guards the setup that runs once: the device list's animator, touch listener, swipe helper
	 * and item decorations. This is the part of refreshTitleBar that must not repeat.
	 */
	public boolean decorationsAdded;
	public boolean initialized;
	public Handler handler;

	public SettingsFragment() {
	}

	/**
	 * Does nothing for a null feed. Otherwise the unread count is reset and the feed is handed to
	 * a new NewsBlogFragment. For production news, the settings tab badge is zeroed in the
	 * activity's static badge map before updateBadges redraws it. The production news count view
	 * is hidden for any feed type. Shown and read dates are merged in a set, so a date in both is
	 * saved once, under the feed's type.
	 */
	public static void openNewsFeed(SettingsFragment fragment, NewsFeed feed) {
		if(feed != null) {
			feed.unread = 0;
			NewsType type = feed.type;
			if(type == NewsType.PRODUCTION_NEWS) {
				MainContainerActivity activity = fragment.activity;
				MainContainerActivity.badgeCounts.put(MainTab.SETTINGS, 0);
				activity.updateBadges();
			}
			NewsBlogFragment newsFragment = new NewsBlogFragment();
			newsFragment.newsLoader = feed;
			fragment.showFragment(newsFragment);
			fragment.productionNewsCountText.setVisibility(View.GONE);
			Context context = fragment.context;
			HashSet entries = new HashSet<>();
			entries.addAll(feed.shownDates);
			entries.addAll(feed.readDates);
			NewsFeed.saveDates(type, entries, context);
		}
	}

	/**
	 * Hides the badge when count is zero or negative, or when newsBlogText is not bound yet.
	 * Otherwise the count is capped at 10: 14 shows "10" at 23 dp, while 3 shows "3" at 20 dp. The
	 * width goes through dpToPx and is written into the view's existing layout params.
	 */
	public final void setBadgeCount(TextView view, int count) {
		if(this.newsBlogText != null && count > 0) {
			if(count > 10) {
				count = 10;
			}
			// two-digit badges need a wider view
			ViewGroup.LayoutParams layoutParams;
			int width;
			if(count >= 10) {
				layoutParams = view.getLayoutParams();
				width = 23;
			} else {
				layoutParams = view.getLayoutParams();
				width = 20;
			}
			layoutParams.width = DialogUtils.dpToPx(width, this.context);
			view.setVisibility(View.VISIBLE);
			view.setText(String.valueOf(count));
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows one of three known messages; any other id returns without a dialog. The speakerphone
	 * message is not cancelable and closes only through its OK button. The other two are
	 * cancelable and pass through Linkify with mask 1, the web-URL flag, so addresses in the text
	 * become links.
	 */
	public final void showInfoDialog(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		if(messageId == R.string.speakerphone_info3) {
			builder.setMessage(R.string.speakerphone_info3).setCancelable(false)
					.setPositiveButton(R.string.common_ok, new DismissClickListener(16));
			builder.create().show();
		} else {
			AlertDialog.Builder messageBuilder;
			DismissClickListener listener;
			if(messageId == R.string.device_not_supported) {
				String text = getResources().getString(R.string.device_not_supported);
				SpannableString message = new SpannableString(text);
				Linkify.addLinks(message, 1);
				messageBuilder = builder.setMessage(message).setCancelable(true);
				listener = new DismissClickListener(17);
			} else {
				if(messageId != R.string.os_version_not_supported) {
					return;
				}
				String text = getResources().getString(R.string.os_version_not_supported);
				SpannableString message = new SpannableString(text);
				Linkify.addLinks(message, 1);
				messageBuilder = builder.setMessage(message).setCancelable(true);
				listener = new DismissClickListener(18);
			}
			messageBuilder.setPositiveButton(R.string.common_ok, listener);
			AlertDialog dialog = builder.create();
			// The message TextView is looked up only after show(), because an AlertDialog creates
			// its content views when it is first shown.
			dialog.show();
			// make the linkified message clickable
			((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before the super call, so the base view creation sees this layout id.
		this.layoutId = R.layout.settings1;
		super.onCreateView(inflater, container, savedInstanceState);

		this.handler = new Handler();
		this.executor = Executors.newSingleThreadExecutor();
		// Runs on this fragment's own single-thread executor rather than the AsyncTask pool, and
		// starts only if no task exists yet.
		if(this.loadTask == null) {
			(this.loadTask = new MultiTask(this, 3)).executeOnExecutor(this.executor, new Void[0]);
		}

		// Posting defers the scroll action until the ScrollView has been attached and laid out;
		// this happens only when there is no saved state.
		if(!this.hasSavedState) {
			ScrollView scrollView = (ScrollView)this.findViewById2(R.id.settings1_main_sv);
			scrollView.post(new ActionRunnable(scrollView, 19));
		}

		// The data collection dialog appears when the session is launched. It also appears when
		// the session is not launched and the registry holds no devices; devices without a launch
		// skip it. The device list is read while holding the registry's lock.
		if(!this.sessionState.launched) {
			IntercomRegistry store = this.deviceStore;
			ArrayList intercoms;
			synchronized(store) {
				intercoms = (ArrayList) store.getDeviceList(false);
			}
			if(intercoms.isEmpty()) {
				GeofenceFragment.showDataCollectionDialog(this.activity, false, true, null, null);
			}
		} else {
			GeofenceFragment.showDataCollectionDialog(this.activity, false, true, null, null);
		}

		return this.rootView;
	}

	@Override
	public final void onDestroyView() {
		// Outside the Fenbevik brand, the session state is refreshed with its flag false before
		// the view is torn down.
		if(!AppUtils.isFenbevikBrand()) {
			Context context = this.context;
			this.sessionState.refresh(context, false);
		}

		super.onDestroyView();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// Cleared here and reassigned in onResume, so the activity routes menu actions to this
		// fragment only while it is resumed.
		this.activity.menuNavigator = null;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Stopping the old scheduler first means two resumes without a stop between them still
		// leave just one refresh loop.
		if(this.refreshExecutor != null) {
			this.refreshExecutor.shutdownNow();
		}
		ScheduledExecutorService service = this.refreshExecutor = Executors.newSingleThreadScheduledExecutor();
		TimeUnit unit = TimeUnit.SECONDS;
		// The first run is immediate. After that there is one second between the end of one run
		// and the start of the next.
		service.scheduleWithFixedDelay(this.refreshTask, 0L, 1L, unit);
		this.activity.menuNavigator = new ListItemActionListener(this);
	}

	@Override
	public final void onStop() {
		// With debug logging on, the scheduler keeps running after stop; onResume still replaces
		// it.
		if(!IntercomApp.debugLogging) {
			ExecutorService service = this.refreshExecutor;
			if(service != null) {
				service.shutdownNow();
			}
		}

		super.onStop();
	}

	@Override
	public final void hideKeyboard() {
		super.hideKeyboard();
		// cancel(true) may interrupt the task's background thread if it is running.
		if(this.loadTask != null) {
			this.loadTask.cancel(true);
		}

		// Balances the increment in refreshTitleBar.
		this.sessionState.launchState--;
		SwipeDeleteAdapter adapter = this.deviceAdapter;
		if(adapter != null) {
			// Commits swipe removals left pending, since pendingRemoval is enabled in
			// refreshTitleBar.
			adapter.commitPendingRemovals();
		}
	}

	@Override
	public final void refreshTitleBar() {
		super.refreshTitleBar();
		DemoAccountManager state = this.sessionState;
		state.launchState++;
		this.setTitleRes(R.string.title_settings);
		RelativeLayout contentLayout = (RelativeLayout)this.findViewById2(R.id.settings1_content_rl);
		this.deviceList = (RecyclerView)this.findViewById2(R.id.settings1_devic_list_rv);
		this.addDeviceText = (TextView)this.findViewById2(R.id.settings1_add_device_tv);
		this.handsfreeSwitch = (Switch)this.findViewById2(R.id.settings1_handsfree_mode_sw);
		this.handsfreeLayout = (RelativeLayout)this.findViewById2(R.id.settings1_handsfree_mode_rl);
		this.push2TalkSwitch = (Switch)this.findViewById2(R.id.settings1_push2talk_sw);
		this.ignoreBluetoothSwitch = (Switch)this.findViewById2(R.id.settings1_ignore_bluetooth_headset_sw);
		this.lanOnlySwitch = (Switch)this.findViewById2(R.id.settings1_lanonly_sw);
		RelativeLayout lanOnlyLayout = (RelativeLayout)this.findViewById2(R.id.settings1_lanonly_rl);
		this.appSecurityLayout = (RelativeLayout)this.findViewById2(R.id.settings1_app_security_rl);
		this.bleDevicesLayout = (RelativeLayout)this.findViewById2(R.id.settings1_ble_devices_rl);
		this.imgInNotificationLayout = (RelativeLayout)this.findViewById2(R.id.settings1_img_in_notification_rl);
		this.imgInNotificationSwitch = (Switch)this.findViewById2(R.id.settings1_img_in_notification_sw);
		this.callNotificationLayout = (RelativeLayout)this.findViewById2(R.id.settings1_call_notification_rl);
		this.callNotificationSwitch = (Switch)this.findViewById2(R.id.settings1_call_notification_sw);
		Switch displayAlwaysOnSwitch = (Switch)this.findViewById2(R.id.settings1_display_always_on_sw);
		this.lanOnlyInfoImage = (ImageView)this.findViewById2(R.id.settings1_lanonly_info_iv);
		this.push2TalkLayout = (RelativeLayout)this.findViewById2(R.id.settings1_push2talk_rl);
		Switch indoorModeSwitch = (Switch)this.findViewById2(R.id.settings1_indoor_mode_sw);
		RelativeLayout indoorModeLayout = (RelativeLayout)this.findViewById2(R.id.settings1_indoor_mode_rl);
		this.adminLayout = (RelativeLayout)this.findViewById2(R.id.settings1_further_functionallity_admin_tv);
		this.furtherWifiLayout = (RelativeLayout)this.findViewById2(R.id.settings1_further_functionallity_wifi_tv);
		this.furtherManualLayout = (RelativeLayout)this.findViewById2(R.id.settings1_further_functionallity_manual_tv);
		this.furtherFactoryResetLayout = (RelativeLayout)this.findViewById2(R.id.settings1_further_functionallity_factory_reset_tv);
		this.furtherInfoLayout = (RelativeLayout)this.findViewById2(R.id.settings1_further_functionallity_info_tv);
		this.lanOnlyDivider = this.findViewById2(R.id.settings1_lanonly_divider);
		this.appSecurityDivider = this.findViewById2(R.id.settings1_app_security_divider);
		View divider1 = this.findViewById2(R.id.settings1_further_functionallity_divider1_v);
		View divider2 = this.findViewById2(R.id.settings1_further_functionallity_divider2_v);
		View divider3 = this.findViewById2(R.id.settings1_further_functionallity_divider3_v);
		View divider4 = this.findViewById2(R.id.settings1_further_functionallity_divider4_v);
		View divider5 = this.findViewById2(R.id.settings1_further_functionallity_divider5_v);
		this.newsBlogText = (TextView)this.findViewById2(R.id.settings1_further_functionallity_news_blog_tv);
		this.newsBlogCountText = (TextView)this.findViewById2(R.id.settings1_further_functionallity_news_blog_notification_count_tv);
		this.newsBlogLayout = (RelativeLayout)this.findViewById2(R.id.settings1_further_functionallity_news_blog_rl);
		this.productionNewsCountText = (TextView)this.findViewById2(R.id.settings1_further_functionallity_production_news_blog_notification_count_tv);
		this.productionNewsLayout = (RelativeLayout)this.findViewById2(R.id.settings1_further_functionallity_production_news_blog_rl);
		// News rows and their unread badges exist only for the Fenbevik brand. Both badges read
		// unread counts from the activity's static feed map.
		if(AppUtils.isFenbevikBrand()) {
			this.productionNewsLayout.setOnClickListener(new SettingsClickListener(this, 6));
			TextView productionCount = this.productionNewsCountText;
			this.setBadgeCount(productionCount, ((NewsFeed) MainContainerActivity.newsFeeds.get(NewsType.PRODUCTION_NEWS)).unread);
			this.newsBlogLayout.setOnClickListener(new SettingsClickListener(this, 7));
			NewsFeed newsFeed = (NewsFeed) MainContainerActivity.newsFeeds.get(NewsType.FENBEVIK_NEWS);
			if(newsFeed != null) {
				this.setBadgeCount(this.newsBlogCountText, newsFeed.unread);
			}
		}

		if(AppUtils.isFenbevikBrand()) {
			this.appSecurityLayout.setOnClickListener(new SettingsClickListener(this, 8));
		} else {
			this.appSecurityLayout.setVisibility(View.GONE);
			this.lanOnlyDivider.setVisibility(View.GONE);
		}

		AppUtils.isFenbevikBrand();
		// The BLE devices row and the app security divider are hidden for every brand.
		this.bleDevicesLayout.setVisibility(View.GONE);
		this.appSecurityDivider.setVisibility(View.GONE);
		// Flag from the default preferences; when it is false, no device is labelled as SIP
		// registered.
		boolean sipRegistration = PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("sipregistration", false);
		IntercomRegistry store = this.deviceStore;
		IntercomInfo registeredInfo = null;
		// Uses getDeviceList(true), unlike the false passed in onCreateView. Each device of each
		// intercom gets an icon and a label.
		for(IntercomInfo info : (ArrayList<IntercomInfo>) store.getDeviceList(true)) {
			for(IntercomDevice device : (ArrayList<IntercomDevice>) info.devices) {
				boolean launched = state.launched;
				// A launched session shows the green signal, or a raw drawable id for the Fenbevik
				// brand. Otherwise Fenbevik picks between two raw drawable ids by whether
				// MonitorRegistry reports the device active. Other brands show red for an inactive
				// device and green for an active one.
				int iconRes = R.drawable.ios7greensignal;
				if(launched) {
					iconRes = AppUtils.isFenbevikBrand() ? 2131231349 : R.drawable.ios7greensignal;
				} else if(AppUtils.isFenbevikBrand()) {
					iconRes = MonitorRegistry.getInstance().isActive(device) ? 2131231349 : 2131231348;
				} else if(!MonitorRegistry.getInstance().isActive(device)) {
					iconRes = R.drawable.ios7redsignal;
				}
				device.icon = this.getResources().getDrawable(iconRes);
				// only intercoms sharing the first registered SIP account are marked as registered
				if(info.isSipRegistrable() && sipRegistration && (registeredInfo == null
						|| info.sipUser.equalsIgnoreCase(registeredInfo.sipUser)
						&& info.sipPass.equalsIgnoreCase(registeredInfo.sipPass)
						&& info.sipDomain.equalsIgnoreCase(registeredInfo.sipDomain))) {
					// Example with sipRegistration on and intercoms A, B, C all registrable, where
					// B has other credentials than A and C. A finds no earlier match, so it is
					// labelled. B differs from A and keeps its plain id. C equals A in user,
					// password and domain, ignoring case, and is labelled too. Every device of a
					// labelled intercom gets the suffix.
					device.shortId = device.deviceId + " - " + this.getResources().getString(R.string.sip_registered);
					registeredInfo = info;
				} else {
					device.shortId = device.deviceId;
				}
			}
		}

		// The registry's peripherals list is kept in devices and handed straight to the adapter.
		List peripherals = this.devices = store.getPeripherals();
		SwipeDeleteAdapter adapter = new SwipeDeleteAdapter(peripherals, R.layout.swipe_to_delete_element_with_subtitle);
		this.deviceAdapter = adapter;
		// Swipes only mark items as pending removal. ListItemActionListener receives the removal
		// callback, and hideKeyboard commits what is still pending.
		adapter.pendingRemoval = true;
		adapter.removalCallback = new ListItemActionListener(this);
		this.deviceList.setLayoutManager(new SafeLayoutManager(this.context, 1, 1, false));
		boolean decorationsAdded = this.decorationsAdded;
		TouchDispatcher touchListener = this.touchListener;
		// Done once per fragment, while a new adapter is built and attached on every call.
		if(!decorationsAdded) {
			this.deviceList.setItemAnimator(new DefaultItemAnimator());
			this.deviceList.setOnTouchListener(touchListener);
			SwipeDeleteAdapter.attachSwipeHelper(this.deviceAdapter, this.deviceList);
			SwipeDeleteAdapter.addItemDecorations(this.deviceList, this.context, true);
			this.decorationsAdded = true;
		}

		this.deviceList.setAdapter(this.deviceAdapter);
		this.addDeviceText.setOnClickListener(new SettingsClickListener(this, 9));
		// Per-app preferences file named after the package, opened with mode 0 (private).
		SharedPreferences sharedPreferences = this.context.getSharedPreferences(getActivity().getApplication().getPackageName(), 0);
		// 0 and 8 are View.VISIBLE and View.GONE, chosen by a boolean resource.
		this.handsfreeLayout.setVisibility(this.context.getResources().getBoolean(R.bool.handsfreeCheckboxVisible) ? 0 : 8);
		// Defaults: handsfree on, ignore Bluetooth headset on, LAN-only off.
		this.handsfreeSwitch.setChecked(sharedPreferences.getBoolean("handsfreeEnabled", true));
		this.handsfreeSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 0));
		this.ignoreBluetoothSwitch.setChecked(sharedPreferences.getBoolean("ignoreBluetoothHeadset", true));
		this.ignoreBluetoothSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 1));
		this.lanOnlySwitch.setChecked(sharedPreferences.getBoolean("lanonly", false));
		this.lanOnlySwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 2));
		this.lanOnlyInfoImage.setOnClickListener(new SettingsClickListener(this, 0));
		this.callNotificationLayout.setVisibility(View.GONE);
		this.imgInNotificationLayout.setVisibility(View.GONE);
		// Non-Fenbevik brands hide the push-to-talk, Wi-Fi, manual, factory reset and news rows
		// along with their dividers. The listeners in the else branch are never attached for them.
		if(!AppUtils.isFenbevikBrand(this.getResources())) {
			this.push2TalkLayout.setVisibility(View.GONE);
			this.furtherWifiLayout.setVisibility(View.GONE);
			this.furtherManualLayout.setVisibility(View.GONE);
			this.furtherFactoryResetLayout.setVisibility(View.GONE);
			this.newsBlogLayout.setVisibility(View.GONE);
			this.productionNewsLayout.setVisibility(View.GONE);
			this.imgInNotificationLayout.setVisibility(View.GONE);
			this.callNotificationLayout.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			divider4.setVisibility(View.GONE);
			divider5.setVisibility(View.GONE);
		} else {
			this.callNotificationSwitch.setChecked(sharedPreferences.getBoolean("showcallnotification", false));
			this.callNotificationSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 3));
			displayAlwaysOnSwitch.setChecked(sharedPreferences.getBoolean("displayalwayson", true));
			displayAlwaysOnSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 0));
			this.imgInNotificationSwitch.setChecked(sharedPreferences.getBoolean("showimageinpush", false));
			this.imgInNotificationSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 4));
			this.push2TalkSwitch.setChecked(sharedPreferences.getBoolean("push2talk", false));
			this.push2TalkSwitch.setOnCheckedChangeListener(new SettingsToggleListener(this, 5));
			// push-to-talk is only available in handsfree mode
			if(!this.handsfreeSwitch.isChecked()) {
				this.push2TalkLayout.setClickable(false);
				this.push2TalkSwitch.setClickable(false);
				this.push2TalkLayout.setAlpha(0.6F);
				// The push-to-talk toggle listener is already attached here. A stored value of
				// true is switched off when handsfree is off, and the listener is told of the
				// change.
				this.push2TalkSwitch.setChecked(false);
			} else {
				this.push2TalkLayout.setClickable(true);
				this.push2TalkSwitch.setClickable(true);
				this.push2TalkLayout.setAlpha(1.0F);
			}

			this.furtherWifiLayout.setOnClickListener(new SettingsClickListener(this, 1));
			this.furtherWifiLayout.setOnTouchListener(touchListener);
			this.furtherManualLayout.setOnClickListener(new SettingsClickListener(this, 2));
			this.furtherManualLayout.setOnTouchListener(touchListener);
			this.furtherFactoryResetLayout.setOnClickListener(new SettingsClickListener(this, 3));
			this.furtherFactoryResetLayout.setOnTouchListener(touchListener);
		}

		// Admin and info rows are wired for every brand and share the common touch listener.
		this.adminLayout.setOnClickListener(new SettingsClickListener(this, 4));
		this.adminLayout.setOnTouchListener(touchListener);
		this.furtherInfoLayout.setOnClickListener(new SettingsClickListener(this, 5));
		this.furtherInfoLayout.setOnTouchListener(touchListener);
		RecyclerView.Adapter currentAdapter = this.deviceAdapter;
		// Redraws the newly attached adapter with the labels and icons set above.
		if(currentAdapter != null) {
			currentAdapter.notifyDataSetChanged();
		}
	}
}
