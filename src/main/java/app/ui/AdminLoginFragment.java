/*
 * Shows the admin login screen for an intercom device, with user name and password fields, a QR
 * scan shortcut, a remember-login switch and a swipe-to-delete list of saved logins. onCreateView
 * reads the login type, peripheral flag and device type name from the host intent, binds the views
 * and installs input filters. loadSavedLogins merges the logins kept in preferences with the one
 * remembered in AdminLoginModel, then rebuilds the list through setupLoginList. login branches on
 * the ordinal of connectionType, calling storeCredentials first and then BackgroundTask3 or
 * DeviceConnectThread. applyDevice picks a device from deviceRegistry and posts a LoginRunnable,
 * but only while isConnecting is set.
 */
package app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.admin.BaseFragment;
import app.admin.BaseFragment2;
import app.adapter.DeviceItem;
import app.adapter.SwipeDeleteAdapter;
import app.cache.ServerConfig;
import app.dialog.HudManager;
import app.device.DeviceListItem;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NewsItem;
import app.filter.ByteLengthFilter;
import app.filter.FilterConstants;
import app.model.DoorcomClient;
import app.util.FenbevikUtils;
import app.util.DialogUtils;
import app.util.PasswordVisibilityTouchListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.BaseActivity;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.activities.QRScan;
import de.solnotia.intercomlib.models.AdminLoginModel;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;

/**
 * Implements Observer so that update() receives changes of rememberOption and mirrors them into
 * the AdminLoginModel singleton.
 */
public class AdminLoginFragment extends BaseFragment2 implements Observer {
	public static final DoorcomClient defaultMode = DoorcomClient.instance;

	// Views
	public RelativeLayout rememberLayout;
	public ImageView infoIcon;
	public TextView adminLoginsHeader;
	public EditText usernameEdit;
	public EditText passwordEdit;
	public Button continueButton;
	public ImageView qrCodeView;
	public Switch rememberSwitch;
	public RecyclerView loginList;
	public SwipeDeleteAdapter adapter;

	public RememberObservable rememberOption;

	/**
	 * Read from the "LoginType" intent extra in onCreateView. Its ordinal picks the branch in
	 * login and the title in updateTitle, and WIFI hides the saved-login list and the remember
	 * row.
	 */
	public UserRole connectionType;
	public boolean isPeripheral;
	public String deviceTypeName;
	/**
	 * Searched by applyDevice for the device to log into; while it is null, applyDevice does
	 * nothing.
	 */
	public IntercomInfo deviceRegistry;

	// Saved admin logins
	public List savedLogins;
	public NewsItem savedLogin;

	public String username = "";
	public String password = "";

	// Persistent login model
	public AdminLoginModel loginModel;

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's Looper;
	 * applyDevice posts LoginRunnable through it.
	 */
	public final Handler handler = new Handler();
	/**
	 * applyDevice posts a login only while isConnecting is true; loadSavedLogins and onResume both
	 * reset it to false.
	 */
	public boolean isConnecting, loadingFlag;
	public boolean isLoading, unusedFlag;
	public boolean menuInitialized;
	public String initialUsername;
	public String initialPassword;
	public int selectedIndex2;

	/**
	 * loadSavedLogins checks the status of both tasks to decide whether the spinner HUD stays up
	 * or is dismissed.
	 */
	public AsyncTask loginTask = null;
	public AsyncTask loadTask = null;

	public AdminSettingsFragment navigationHelper;

	/**
	 * Loaded from the "saveAdminLogin" key of the "AdminPrefs" preferences and handed to
	 * DeviceConnectThread.
	 */
	public boolean saveLogin;

	public AdminLoginFragment() {
		Executors.newFixedThreadPool(1);
	}

	/**
	 * Along with the base refresh, sets the title for the login type. The UiRunnable update is
	 * posted only when this fragment is the activity's current one and is still attached.
	 */
	@Override
	public void refreshTitleBar() {
		super.refreshTitleBar();
		updateTitle();
		if (this == BaseActivity.currentFragment && getActivity() != null) {
			getActivity().runOnUiThread(new UiRunnable(this, 2));
		}
	}

	/**
	 * Builds a fresh SwipeDeleteAdapter over savedLogins on every call. The animator, swipe helper
	 * and item decorations are attached only once, guarded by menuInitialized, so repeated reloads
	 * don't add them to the same RecyclerView again.
	 */
	public final void setupLoginList() {
		SwipeDeleteAdapter adapter2 =
				new SwipeDeleteAdapter(savedLogins, R.layout.swipe_to_delete_element);
		adapter = adapter2;
		// Swiped entries are only marked for removal at first; onDestroyView commits the pending
		// removals.
		adapter2.pendingRemoval = true;
		adapter2.removalCallback = new ListEventListener(this);

		loginList.setLayoutManager(new SafeLayoutManager(getAppContext(), 1, 0, false));
		if (!menuInitialized) {
			loginList.setItemAnimator(new DefaultItemAnimator());
			SwipeDeleteAdapter.attachSwipeHelper(adapter2, loginList);
			SwipeDeleteAdapter.addItemDecorations(loginList, context, false);
			menuInitialized = true;
		}
		loginList.setAdapter(adapter2);
		selectedIndex2 = 0;

		// For each saved login, a BackgroundTask2 runs on the shared AsyncTask thread pool,
		// carrying a DeviceListItem titled with the entry's timestamp and reporting back through a
		// ListEventListener. The cast requires every element to be a NewsItem.
		Iterator i = savedLogins.iterator();
		while (i.hasNext()) {
			NewsItem deviceData = (NewsItem) ((DeviceItem) i.next());
			DeviceListItem item = new DeviceListItem();
			item.title = deviceData.timestamp;
			item.news = deviceData;
			BackgroundTask2 task = new BackgroundTask2(context);
			task.flag = true;
			task.param = new ListEventListener(this);
			task.data = item;
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
	}

	/**
	 * The isLoading argument is kept in loadingFlag. Ordinal 0 and ordinal 1 each store the
	 * entered credentials and then check the user name prefix; any other ordinal does nothing.
	 */
	public final void login(String loginUser, String loginPass, boolean isLoading) {
		int i = connectionType.ordinal();
		if (i != 0) {
			if (i == 1) {
				loadingFlag = isLoading;
				username = loginUser;
				password = loginPass;
				// Credentials are stored, or cleared, before the name is validated, so a rejected
				// name still updates AdminLoginModel when the switch is on.
				storeCredentials(rememberSwitch.isChecked());
				// At most the first 10 characters of the user name are checked. The null check only
				// skips the rejection; a null user still gets through to the connect thread.
				if (loginUser != null && !loginUser.substring(0, Math.min(10, loginUser.length())).endsWith("0000")) {
					DialogUtils.showOkDialogRes(R.string.admin_only, context);
				} else {
					HudManager.showSpinnerHud(
							context, FenbevikUtils.getAppString(R.string.common_process_load_pending));

					// Derives a MAC from the user name. If a ServerConfig is stored under it, its
					// certificate data is dropped and the entry persisted before the connect
					// thread starts.
					String macAddress = FenbevikUtils.getMacPrefix(loginUser);
					String mac = FenbevikUtils.nameToMac(macAddress);
					if (mac != null && !mac.isEmpty()) {
						DeviceManager manager = DeviceManager.instance;
						ServerConfig config = (ServerConfig) ((HashMap) manager.store).get(mac);
						if (config != null) {
							config.certificateData = null;
							manager.persistDevice(mac);
						}
					}

					new DeviceConnectThread(this, loginUser, loginPass, saveLogin).start();
				}
			}
		} else {
			loadingFlag = isLoading;
			username = loginUser;
			password = loginPass;
			storeCredentials(rememberSwitch.isChecked());
			String username3 = username;
			// Here the user name must not be null; at most its first 10 characters are checked.
			// Accounts whose tenth-character prefix ends in "0000" or "supp" are accepted; every
			// other account gets the admin-only dialog.
			String part = username3.substring(0, Math.min(10, username3.length()));
			if (!part.endsWith("0000") && !part.endsWith("supp")) {
				DialogUtils.showOkDialogRes(R.string.admin_only, context);
			} else {
				HudManager.showSpinnerHud(
						context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
				// Uses execute(), so the task runs on AsyncTask's default serial executor rather
				// than the thread pool.
				new BackgroundTask3(this, loginUser, loginPass).execute(new Void[0]);
			}
		}
	}

	/**
	 * Fills loginModel from the "AdminLoginCredentials" preferences and loads the stored list. The
	 * model's remembered user and password are appended as a NewsItem stamped with the current
	 * time, but only if both are non-empty and the list doesn't already contain an equal item. An
	 * exception is printed, and savedLogins keeps whatever was last assigned to it.
	 */
	public final void loadSavedLogins(boolean z) {
		saveLogin = context.getSharedPreferences("AdminPrefs", 0).getBoolean("saveAdminLogin", false);
		try {
			savedLogins = new ArrayList();
			FenbevikUtils.loadFieldsFromPrefs(
					loginModel, context.getSharedPreferences("AdminLoginCredentials", 0));

			savedLogins = FenbevikUtils.loadAdminLogins(context, savedLogins);
			if (loginModel.getAdminUserName() != null
					&& !"".equals(loginModel.getAdminUserName())
					&& loginModel.getAdminUserPassword() != null
					&& !"".equals(loginModel.getAdminUserPassword())) {
				this.savedLogin =
						new NewsItem(
								loginModel.getAdminUserName(),
								loginModel.getAdminUserPassword(),
								System.currentTimeMillis());
				if (!savedLogins.contains(this.savedLogin)) {
					savedLogins.add(this.savedLogin);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sorted by the elements' natural ordering, so the remembered entry takes its place among
		// the others.
		Collections.sort(savedLogins);
		if (savedLogins == null
				|| savedLogins.size() == 0
				|| connectionType == UserRole.WIFI
				|| (savedLogins != null && savedLogins.size() <= 0)) {
			adminLoginsHeader.setVisibility(View.GONE);
		} else {
			adminLoginsHeader.setVisibility(View.VISIBLE);
		}
		loginModel.setRememberAdminLogin(saveLogin);
		rememberSwitch.setChecked(loginModel.isRememberAdminLogin());
		isConnecting = false;
		isLoading = false;
		// The HUD is dismissed when neither task exists or both are finished. Otherwise the
		// spinner stays up unless loadTask reports loadFailed.
		if ((loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED)
				&& (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
			HudManager.dismissHud();
		} else if (((UserLoadTask) loadTask).loadFailed == false) {
			HudManager.showSpinnerHud(
					context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
		} else {
			HudManager.dismissHud();
		}
		findViewById2(R.id.admin_login_username_header_search_devices_iv)
				.setOnClickListener(new LoginClickListener(this, 1));
		// z is true when called from onActivityResult after a QR scan. The scanned user name is
		// cut to 10 characters before filling the fields.
		if (z) {
			String str = username;
			if (str != null && str.length() > 10) {
				username = username.substring(0, 10);
			}
			fillFields(username, password);
		}
		setupLoginList();
	}

	/**
	 * When rememberLogin is true, copies the current username and password into loginModel. When
	 * false, both are blanked, but only if both are currently non-empty. The remember flag is
	 * updated in either case.
	 */
	public final void storeCredentials(boolean rememberLogin) {
		if (rememberLogin) {
			loginModel.setAdminUserName(username);
			loginModel.setAdminUserPassword(password);
		} else if (!loginModel.getAdminUserName().equals("")
				&& !loginModel.getAdminUserPassword().equals("")) {
			loginModel.setAdminUserName("");
			loginModel.setAdminUserPassword("");
		}
		loginModel.setRememberAdminLogin(rememberLogin);
	}

	/**
	 * Cuts the user name to 10 characters and enables Continue only when the field then holds
	 * exactly 10. Example: "abcdefghijkl" becomes "abcdefghij" and enables it; "abc" leaves it
	 * disabled.
	 */
	public final void fillFields(String uname, String pass) {
		if (uname != null && uname.length() > 10) {
			uname = uname.substring(0, 10);
		}

		usernameEdit.setText(uname);
		passwordEdit.setText(pass);
		continueButton.setEnabled(usernameEdit.getText().toString().length() == 10);
	}

	/**
	 * Ordinal 0 shows the admin string and ordinal 1 the wlan string; any other ordinal leaves the
	 * title unchanged.
	 */
	public final void updateTitle() {
		Resources res;
		int resId;
		int i = connectionType.ordinal();
		if (i != 0) {
			if (i != 1) {
				return;
			}
			res = getResources();
			resId = R.string.wlan;
		} else {
			res = getResources();
			resId = R.string.admin;
		}
		applyTitle(res.getString(resId));
	}

	/**
	 * Locks on the fragment so concurrent callers are handled one at a time. Takes the first
	 * device whose id starts with passedDeviceCode, but falls back to the list's first device
	 * unless that match has a special id. Example: with ids ["x1", "ab12"] and code "ab12", "ab12"
	 * matches; if it isn't special, "x1" is used. Codes ending in "supp" overwrite the chosen
	 * device's id, refresh its support flag, and set passedMac as its password when non-null.
	 */
	public static void applyDevice(
			final AdminLoginFragment fragment, String passedDeviceCode, String passedMac) {
		synchronized (fragment) {
			if (fragment.deviceRegistry != null) {
				ArrayList devices = fragment.deviceRegistry.devices;
				IntercomDevice deviceToConnect = null;
				if (devices != null && devices.size() > 0) {
					Iterator it = devices.iterator();
					while (it.hasNext()) {
						IntercomDevice candidate = (IntercomDevice) it.next();
						if (candidate.deviceId != null && candidate.deviceId.startsWith(passedDeviceCode)) {
							deviceToConnect = candidate;
							break;
						}
					}
					if (deviceToConnect == null || !IntercomDevice.isSpecialId(deviceToConnect.deviceId)) {
						deviceToConnect = (IntercomDevice) devices.get(0);
					}
					if (passedDeviceCode.endsWith("supp")) {
						deviceToConnect.deviceId = passedDeviceCode;
						deviceToConnect.updateSupportFlag();
						if (passedMac != null) {
							deviceToConnect.password = passedMac;
						}
					}
				}
				// isLoading is read inside the lock and passed on, so the posted runnable sees the
				// value that held when the post was decided.
				final boolean isConnectingLocal = fragment.isLoading;
				final IntercomDevice finalDevice = deviceToConnect;
				if (fragment.isConnecting && (isConnectingLocal || fragment.deviceRegistry.isKnownDeviceType())) {
					fragment.handler.post(new LoginRunnable(fragment, passedDeviceCode, passedMac, finalDevice, isConnectingLocal, 0));
				}
			}
		}
	}

	/**
	 * Starts QRScan with request code 0 and passes the fragment's simple class name as the "owner"
	 * extra; the result arrives in onActivityResult.
	 */
	public static void startQrScan(AdminLoginFragment adminLoginFragment) {
		adminLoginFragment.getClass();
		Intent intent = new Intent(adminLoginFragment.context, QRScan.class);

		intent.putExtra("owner", adminLoginFragment.getClass().getSimpleName());
		adminLoginFragment.startActivityForResult(intent, 0);
	}

	/**
	 * -1 is Activity.RESULT_OK. The "data" extra is split on ':' and its first two parts become
	 * user name and password, so "abcdefghij:pw1" gives "abcdefghij" and "pw1". Extra parts are
	 * ignored, and a single part changes nothing. markRestartPending runs for every result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MainContainerActivity.markRestartPending();
		if (resultCode == -1 && data != null) {
			String[] deviceData =
					data.getStringExtra("data") != null
							? data.getStringExtra("data").split(":")
							: null;
			if (deviceData != null && deviceData.length > 1) {
				initialUsername = deviceData[0];
				initialPassword = deviceData[1];
				username = initialUsername;
				password = initialPassword;
				loadSavedLogins(true);
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.admin_login;
		super.onCreateView(inflater, container, savedInstanceState);

		// intent is the inherited field holding the host's extras. Values restored from a saved
		// state replace username and password, with null read as "".
		Intent extras = intent;
		connectionType = (UserRole) extras.getSerializableExtra("LoginType");
		isPeripheral = extras.getBooleanExtra("isPeripheral", false);
		deviceTypeName = extras.getStringExtra("deviceTypeName");
		if (savedInstanceState != null) {
			String value = savedInstanceState.getString("username");
			if (value == null) value = "";
			username = value;
			value = savedInstanceState.getString("password");
			if (value == null) value = "";
			password = value;
		}
		loginModel = AdminLoginModel.getInstance();
		// The label is set so that update() can tell this observable apart; its initial value
		// comes from the model's remember flag.
		rememberOption = new RememberObservable();
		rememberOption.shownLabel =
				getResources().getString(R.string.admin_login_remember);
		rememberOption.setValue(loginModel.isRememberAdminLogin());
		rememberOption.addObserver(this);

		loginList = (RecyclerView) findViewById2(R.id.admin_login_multiple_admin_logins_rv);
		rememberLayout = (RelativeLayout) findViewById2(R.id.admin_login_remember_admin_login_rl);
		usernameEdit = (EditText) findViewById2(R.id.admin_login_username_et);
		passwordEdit = (EditText) findViewById2(R.id.admin_login_password_et);
		continueButton = (Button) findViewById2(R.id.admin_login_continue_tv);
		qrCodeView = (ImageView) findViewById2(R.id.admin_login_qrcode_iv);
		rememberSwitch = (Switch) findViewById2(R.id.admin_login_admin_remember_login_sw);
		adminLoginsHeader = (TextView) findViewById2(R.id.admin_login_admin_logins_header_tv);
		infoIcon = (ImageView) findViewById2(R.id.admin_login_username_header_info_iv);

		passwordEdit.setTypeface(Typeface.DEFAULT);
		passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
		passwordEdit.setOnEditorActionListener(new EditorActionListener(this, 0));
		// Index 2 of getCompoundDrawables() is the right-hand drawable, dimmed to alpha 100 of
		// 255. The layout must define one, or this dereferences null.
		passwordEdit.getCompoundDrawables()[2].setAlpha(100);
		EditText passwordEt = passwordEdit;

		passwordEt.setOnTouchListener(
				new PasswordVisibilityTouchListener(passwordEt, true));
		rememberSwitch.setChecked(loginModel.isRememberAdminLogin());
		rememberSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 1));
		ListEventListener bridge = new ListEventListener(this);
		getAppContext();
		// The user name field gets the allowed-characters filter plus a 32-character limit and the
		// lowercase filter. The password field below gets the same filter and limit but no
		// lowercasing. Both report invalid input with invalid_char_device_comment through the
		// ListEventListener.
		ByteLengthFilter allowedCharsFilter = FilterConstants.allowedCharsFilter;
		InputFilter[] filters = new InputFilter[]{allowedCharsFilter};
		InputFilter[] lengthFilters = new InputFilter[]{new InputFilter.LengthFilter(32),
				FilterConstants.lowerCaseFilter};
		FragmentActivity activity = getActivity();
		FilteredTextWatcher userWatcher =
				new FilteredTextWatcher(
						filters,
						lengthFilters,
						R.string.invalid_char_device_comment,
						bridge,
						activity);
		getAppContext();
		filters = new InputFilter[]{allowedCharsFilter};
		lengthFilters = new InputFilter[]{
				new InputFilter.LengthFilter(32)

		};
		activity = getActivity();
		FilteredTextWatcher passWatcher =
				new FilteredTextWatcher(
						filters,
						lengthFilters,
						R.string.invalid_char_device_comment,
						bridge,
						activity);
		usernameEdit.addTextChangedListener(userWatcher);
		passwordEdit.addTextChangedListener(passWatcher);
		passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// initialUsername and initialPassword are set only by onActivityResult, so on a first
		// creation these are null.
		usernameEdit.setText(initialUsername);
		passwordEdit.setText(initialPassword);
		// For a peripheral reached over WIFI, both hints end with the device type name in
		// parentheses.
		if (connectionType == UserRole.WIFI && isPeripheral) {
			usernameEdit.setHint(
					getString(R.string.admin_peripheral_connect_username) + " (" + deviceTypeName + ")");
			passwordEdit.setHint(
					getString(R.string.admin_peripheral_connect_password) + " (" + deviceTypeName + ")");
		} else {
			usernameEdit.setHint(R.string.cfg_sec_adminuser);
			passwordEdit.setHint(R.string.cfg_sec_adminpass);
		}

		// Continue starts disabled; fillFields enables it for 10-character user names.
		// LoginClickListener variants: 2 for continue, 3 for the QR icon, 0 for the info icon, and
		// 1 for the search icon bound in loadSavedLogins.
		continueButton.setEnabled(false);
		continueButton.setOnClickListener(new LoginClickListener(this, 2));
		qrCodeView.setOnClickListener(new LoginClickListener(this, 3));
		infoIcon.setOnClickListener(new LoginClickListener(this, 0));

		int visibility =
				(connectionType == UserRole.WIFI) ? View.GONE : View.VISIBLE;
		loginList.setVisibility(visibility);
		rememberLayout.setVisibility(visibility);

		return rootView;
	}

	/**
	 * Commits swipes that are still only marked as pending, so they are applied before the view is
	 * torn down.
	 */
	public void onDestroyView() {
		final var swipeAdapter = adapter;

		if (swipeAdapter != null) {
			swipeAdapter.commitPendingRemovals();
		}
		super.onDestroyView();
	}

	/**
	 * Request code 1651 starts the QR scan only when the first requested permission was granted.
	 */
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1651
				&& grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			startQrScan(this);
		}
	}

	/**
	 * Clears both flags so that applyDevice won't post a login until a new connection sets them.
	 * Points navigationHelper at this fragment's current activity and context.
	 */
	public void onResume() {
		super.onResume();
		updateTitle();
		isLoading = false;
		isConnecting = false;
		BaseFragment navigationFragment = this.navigationHelper;
		if (navigationFragment != null) {
			navigationFragment.activity = activity;
			navigationFragment.context = context;
		}
	}

	/**
	 * Saves the visible field text; onCreateView reads it back into username and password.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("username", usernameEdit.getText().toString());
		savedInstanceState.putString("password", passwordEdit.getText().toString());
	}

	/**
	 * Only a RememberObservable whose label equals the admin_login_remember string is handled. The
	 * data is read via String.valueOf and parseBoolean, so anything but "true" (in any case), null
	 * included, sets the flag to false.
	 */
	public void update(Observable observable, Object data) {
		if (observable.getClass() == RememberObservable.class
				&& ((RememberObservable) observable)
				.shownLabel
				.equals(getResources().getString(R.string.admin_login_remember))) {
			boolean remember = Boolean.parseBoolean(String.valueOf(data));
			AdminLoginModel.getInstance().setRememberAdminLogin(remember);
		}
	}
}
