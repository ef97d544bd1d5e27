/*
 * A Runnable with three jobs chosen by mode. Mode 0 finishes an admin login on an
 * AdminLoginFragment: it may save the login model and the saved-logins list, then opens admin
 * settings after a background load or at once, or else reports a failure. Mode 1 shows the error
 * dialog for a failed device connection reached through a DeviceConnectThread, then reloads the
 * saved logins. Any other mode, including the 2 set by the first constructor, fetches the camera
 * configuration for a LiveViewFragment through a CameraConnector and reports the result.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.fenbevik.fenbevik.R;

import app.camera.CameraConfig;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NewsItem;
import app.dialog.HudManager;
import app.errors.ConnectException;
import app.model.DoorcomClient;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.StringUtils;
import de.solnotia.intercomlib.models.AdminLoginModel;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LoginRunnable implements Runnable {
    /**
     * Camera constructor. holder is the CameraConnector; config receives the base URL and is
     * fetched; params are passed to the fetch; flag goes on to setFrameCallback; and a null
     * address makes run report the connection result.
     */
    public LoginRunnable(CameraConnector holder, CameraConfig config, Map params, boolean flag, InetAddress address) {
        this.mode = 2;
        this.target = holder;
        this.primary = config;
        this.secondary = params;
        this.flag = flag;
        this.extra = address;
    }

    /**
     * General constructor. obj is the AdminLoginFragment (mode 0) or DeviceConnectThread (mode 1).
     * str and str2 are the user name and password in mode 0, or the two format arguments of the
     * more-info text in mode 1. obj2 is the IntercomDevice or the failure exception, and z picks
     * the direct-settings path or the login error text.
     */
    public LoginRunnable(Object obj, String str, String str2, Object obj2, boolean z, int i) {
        this.mode = i;
        this.target = obj;
        this.primary = str;
        this.secondary = str2;
        this.extra = obj2;
        this.flag = z;
    }

    public final Object extra;
    public final boolean flag;
    public final int mode;
    public final Object primary;
    public final Object secondary;
    public final Object target;

    @Override
    public final void run() {
        boolean z = this.flag;
        Object obj = this.extra;
        Object obj2 = this.target;
        Object obj3 = this.secondary;
        boolean z2 = false;
        Object obj4 = this.primary;
        if (this.mode == 0) {
            AdminLoginFragment adminLoginFragment = (AdminLoginFragment) obj2;
            adminLoginFragment.username = (String) obj4;
            adminLoginFragment.password = (String) obj3;
            IntercomDevice intercomDevice = (IntercomDevice) obj;
            // Saves only for a non-null device that is not flagged supported, and only when
            // remember-login is on or loadingFlag is set.
            if (!(intercomDevice == null || (!adminLoginFragment.loginModel.isRememberAdminLogin() && !adminLoginFragment.loadingFlag) || intercomDevice.supported)) {
                SharedPreferences sharedPreferences = adminLoginFragment.context.getSharedPreferences("AdminLoginCredentials", 0);
                AdminLoginModel adminLoginModel = adminLoginFragment.loginModel;
                Class cls = adminLoginModel.getClass();
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Store every declared field of the login model under its own name
                for (Field field : cls.getDeclaredFields()) {
                    Object value;
                    String fieldName = field.getName();
                    // Only boolean, String, int, float and long fields are written; fields of any
                    // other type are skipped.
                    String typeName = field.getType().getName();
                    field.setAccessible(true);
                    try {
                        value = field.get(adminLoginModel);
                    } catch (IllegalAccessException e) {
                        field.getName();
                        value = null;
                    }
                    field.setAccessible(false);
                    // String.valueOf turns null into the text "null", so a null String field is
                    // stored as that text. If the read failed, a boolean field stores false and a
                    // number field's parse throws NumberFormatException, which ends run.
                    String stringValue = String.valueOf(value);
                    if (typeName.equals("boolean")) {
                        edit.putBoolean(fieldName, Boolean.parseBoolean(stringValue));
                    } else if (typeName.equals("java.lang.String")) {
                        edit.putString(fieldName, stringValue);
                    } else if (typeName.equals("int")) {
                        edit.putInt(fieldName, Integer.parseInt(stringValue));
                    } else if (typeName.equals("float")) {
                        edit.putFloat(fieldName, Float.parseFloat(stringValue));
                    } else if (typeName.equals("long")) {
                        edit.putLong(fieldName, Long.parseLong(stringValue));
                    }
                }
                // commit writes synchronously, before the saved-logins list is touched.
                edit.commit();
                if (adminLoginFragment.savedLogins == null) {
                    adminLoginFragment.savedLogins = new ArrayList();
                }
                NewsItem newsItem = new NewsItem(adminLoginFragment.username, adminLoginFragment.password, System.currentTimeMillis());
                // An entry already in the list, by NewsItem equality, keeps its position and only
                // receives the new time and title; otherwise the new entry is appended.
                if (adminLoginFragment.savedLogins.contains(newsItem)) {
                    int indexOf = adminLoginFragment.savedLogins.indexOf(newsItem);
                    ((NewsItem) adminLoginFragment.savedLogins.get(indexOf)).time = newsItem.time;
                    ((NewsItem) adminLoginFragment.savedLogins.get(indexOf)).title = newsItem.title;
                } else {
                    adminLoginFragment.savedLogins.add(newsItem);
                }
                Context context = adminLoginFragment.context;
                List list = adminLoginFragment.savedLogins;
                FenbevikUtils.saveAdminLogins(context, list);
                adminLoginFragment.loadingFlag = false;
                adminLoginFragment.loadSavedLogins(true);
                // The password is cleared before the fields are refilled, so the form shows only
                // the user name.
                adminLoginFragment.password = null;
                adminLoginFragment.fillFields(adminLoginFragment.username, adminLoginFragment.password);
            }
            // A known device type loads the admin settings in the background. A spinner is shown,
            // the new fragment is kept as navigationHelper and given the device, registry,
            // activity and context, and BackgroundTask2 runs on the shared thread pool with the
            // registry's shortId and a ForwardingListener wrapping this runnable.
            if (intercomDevice != null && adminLoginFragment.deviceRegistry.isKnownDeviceType()) {
                HudManager.showSpinnerHud(adminLoginFragment.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                AdminSettingsFragment adminSettingsFragment = new AdminSettingsFragment();
                adminLoginFragment.navigationHelper = adminSettingsFragment;
                adminSettingsFragment.loadStarted = true;
                IntercomInfo intercomInfo = adminLoginFragment.deviceRegistry;
                adminSettingsFragment.device = intercomDevice;
                adminSettingsFragment.info = intercomInfo;
                adminSettingsFragment.activity = adminLoginFragment.activity;
                adminSettingsFragment.context = adminLoginFragment.context;
                ForwardingListener listener = new ForwardingListener(this);
                String shortId = intercomInfo.shortId;
                BackgroundTask2 task = new BackgroundTask2(adminSettingsFragment);
                task.flag = true;
                task.data = listener;
                task.param = shortId;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (z) {
                Intent intent = new Intent();
                intent.putExtra("user", StringUtils.encode((String) obj4));
                intent.putExtra("pass", (String) obj3);
                AdminSettingsFragment adminSettingsFragment2 = new AdminSettingsFragment();
                if (!(intercomDevice == null || obj3 == null)) {
                    intercomDevice.password = (String) obj3;
                }
                IntercomInfo intercomInfo2 = adminLoginFragment.deviceRegistry;
                adminSettingsFragment2.device = intercomDevice;
                adminSettingsFragment2.info = intercomInfo2;
                adminSettingsFragment2.intent = intent;
                adminLoginFragment.showFragment(adminSettingsFragment2);
            } else {
                // Otherwise a plain IOException is reported through NetworkTaskRunnable on the
                // fragment's handler. unusedFlag limits this to one report for as long as it stays
                // set.
                IOException iOException = new IOException();
                IntercomInfo intercomInfo3 = adminLoginFragment.deviceRegistry;
                if (!adminLoginFragment.unusedFlag) {
                    adminLoginFragment.unusedFlag = true;
                    adminLoginFragment.handler.post(new NetworkTaskRunnable(adminLoginFragment, iOException, intercomInfo3, intercomDevice, 0));
                }
            }
        } else if (this.mode != 1) {
            CameraConfig cameraConfig = (CameraConfig) obj4;
            CameraConnector fragmentHolder = (CameraConnector) obj2;
            try {
                // The info URL is built from the device together with the registry entry's secret,
                // SIP settings, phone numbers, doorbell presence and peripherals. It becomes the
                // config's base URL before the fetch.
                java.net.URL buildInfoUrl = ((IntercomDevice) fragmentHolder.target).buildInfoUrl(((LiveViewFragment) fragmentHolder.owner).context, ((IntercomInfo) fragmentHolder.extra).getDeviceSecret(), ((IntercomInfo) fragmentHolder.extra).isSipRegistrable(), ((IntercomInfo) fragmentHolder.extra).isSip, ((IntercomInfo) fragmentHolder.extra).hasNoSipAccount(), ((IntercomInfo) fragmentHolder.extra).getPhoneNumberList(), ((IntercomInfo) fragmentHolder.extra).isDoorbellPresent(), ((IntercomInfo) fragmentHolder.extra).sipUser, ((IntercomInfo) fragmentHolder.extra).peripherals);
                cameraConfig.baseUrl = buildInfoUrl;
                String staticAddress = ((IntercomInfo) fragmentHolder.extra).staticAddress;
                // The first fetch argument is true only when the entry has a non-empty static
                // address and the fragment's lanOnlyPref is set.
                int status = cameraConfig.fetchConfig(staticAddress != null && staticAddress.length() > 0 && ((LiveViewFragment) fragmentHolder.owner).lanOnlyPref, false, false, (Map) obj3);
                // A 401 shows the device error on the UI thread and returns early, so
                // handleConnectionResult is not called. Only a 200 counts as success.
                if (status == 401) {
                    Activity activity = ((LiveViewFragment) fragmentHolder.owner).getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new ErrorUiRunnable(this, (IntercomDevice) fragmentHolder.target, 0));
                    }
                    return;
                }
                if (status == 200) {
                    z2 = true;
                }
                CameraConfig cameraConfig2 = (CameraConfig) obj4;
                // The frame callback is attached only when the config has no pending task.
                if (cameraConfig2.pendingTask == null) {
                    ((LiveViewFragment) fragmentHolder.owner).setFrameCallback(cameraConfig2, (IntercomDevice) fragmentHolder.target, cameraConfig2.address, (Map) obj3, this.flag);
                }
            } catch (Exception e2) {
                // Any failure while building the URL or fetching starts a reconnect and leaves
                // success false.
                LiveViewFragment.startReconnect((LiveViewFragment) fragmentHolder.owner);
                e2.printStackTrace();
            }
            // A null address sends the result to handleConnectionResult with the holder's flag,
            // whether or not the fetch worked.
            if (((InetAddress) obj) == null) {
                LiveViewFragment.handleConnectionResult((LiveViewFragment) fragmentHolder.owner, fragmentHolder.flag, z2);
            }
        } else {
            DeviceConnectThread deviceConnectThread = (DeviceConnectThread) obj2;
            try {
                String str = "";
                // On the branded build both strings are formatted into an extra paragraph that is
                // appended to whichever error message follows.
                if (AppUtils.isFenbevikBrand()) {
                    str = "\n\n" + ((AdminLoginFragment) deviceConnectThread.owner).getString(R.string.wifi_setup_adhoc_connection_failed_more_info, (String) obj4, (String) obj3);
                }
                // The HUD is dismissed before any dialog appears.
                HudManager.dismissHud();
                // A ConnectException shows the update dialog instead of an error message.
                if (((Exception) obj) instanceof ConnectException) {
                    AdminLoginFragment adminLoginFragment2 = (AdminLoginFragment) deviceConnectThread.owner;
                    DoorcomClient doorcomClient = DoorcomClient.instance;
                    AppUtils.showUpdateDialog(adminLoginFragment2.context);
                } else if (z) {
                    AdminLoginFragment adminLoginFragment3 = (AdminLoginFragment) deviceConnectThread.owner;
                    boolean isBrand = AppUtils.isFenbevikBrand(adminLoginFragment3.getResources());
                    String string;
                    Context context;
                    // Both branches build the same err_login_or_connection message.
                    if (!isBrand && !AppUtils.isIndoorStationBrand(adminLoginFragment3.getResources())) {
                        string = adminLoginFragment3.getResources().getString(R.string.err_login_or_connection) + str;
                        context = adminLoginFragment3.context;
                    } else {
                        string = adminLoginFragment3.getResources().getString(R.string.err_login_or_connection) + str;
                        context = adminLoginFragment3.context;
                    }
                    DialogUtils.showOkDialog(context, string);
                } else {
                    AdminLoginFragment adminLoginFragment6 = (AdminLoginFragment) deviceConnectThread.owner;
                    DoorcomClient doorcomClient4 = DoorcomClient.instance;
                    DialogUtils.showOkDialog(adminLoginFragment6.context, ((AdminLoginFragment) deviceConnectThread.owner).getString(R.string.wifi_setup_adhoc_connection_failed) + str);
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            // The saved logins are reloaded after every outcome, even when showing the dialog
            // threw.
            DoorcomClient doorcomClient5 = DoorcomClient.instance;
            ((AdminLoginFragment) deviceConnectThread.owner).loadSavedLogins(true);
        }
    }
}
