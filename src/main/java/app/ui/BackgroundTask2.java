/*
 * Runs one of three background jobs off the UI thread and applies the result on the UI thread,
 * with the mode fixed by whichever constructor was used. doInBackground either fills fields or
 * returns a value, and onPostExecute reads that value plus the shared target, param, data and flag
 * fields to finish the job. Mode 0 fetches peripherals into an AdminSettingsFragment, then may
 * open the peripheral list or hand the first peripheral to a login flow. Mode 1 loads parameters
 * and then applies the device to an AdminLoginFragment. Mode 2 reads HTTP response headers into a
 * DeviceListItem and reports it to a listener; its constructor does not set data or param, so both
 * must be assigned before execute.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.device.DeviceListItem;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.Version;
import app.dialog.HudManager;
import net.digest.Encoding;
import app.enroll.ResultListener2;
import app.messaging.Logger;
import app.model.DoorcomClient;
import app.result.ResultCode;
import app.result.ResultMapper;
import app.ui.peripheral.PeripheralListFragment;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.util.StringUtils;

/**
 * AsyncTask with three jobs by mode: 0 loads peripherals for AdminSettingsFragment, 1 loads admin
 * parameters, 2 fetches device headers for a list item.
 */
public final class BackgroundTask2 extends AsyncTask {
  /**
   * Receiver of each job: an AdminSettingsFragment in mode 0, an AdminLoginFragment in mode 1, and
   * a Context in mode 2.
   */
  public final Object target;
  /**
   * Mode-specific input: a String passed to fetchPeripherals in mode 0 (null from the
   * constructor), the device id in mode 1, and the ResultListener2 notified in mode 2.
   */
  public Object param;
  /**
   * Second mode-specific input: a ForwardingListener in mode 0 (null unless assigned), the local
   * address in mode 1, and the DeviceListItem that mode 2 reads from and writes header values
   * into.
   */
  public Object data;
  /**
   * In mode 0, true means the HUD should be dismissed and the outcome shown; it is then cleared,
   * so the dialog or list is opened at most once per task. Mode 1 passes it to loadParamValues and
   * mode 2 passes it to fetchHeaders.
   */
  public boolean flag;
  /**
   * Set only by the constructors to 0, 1 or 2; any value other than 0 and 1 takes the mode 2
   * branches.
   */
  public final int mode;

  @Override
  public final Object doInBackground(Object[] args) {
    Object obj = target;
    Void[] params = (Void[]) args;
    switch (mode) {
      case 0: {
        AdminSettingsFragment deviceInfoFragment = (AdminSettingsFragment) obj;
        Boolean ok;
        try {
          DoorcomClient client = DoorcomClient.instance;
          IntercomDevice device = deviceInfoFragment.device;
          IntercomInfo info = deviceInfoFragment.info;
          // The fragment's fields are written here on the background thread, so onPostExecute
          // reads the lists from the fragment rather than from the returned value.
          ResultMapper resourceList = client.fetchPeripherals(deviceInfoFragment.context, info, device, (String) param);
          ResultCode code = resourceList.code;
          if (code == ResultCode.OK) {
            deviceInfoFragment.peripherals = (ArrayList) resourceList.values;
            deviceInfoFragment.pendingPeripherals = (ArrayList) resourceList.peripheralDevices;
          }

          // Any exception from the fetch, including a failed cast, becomes false so that the
          // failure branch in onPostExecute runs.
          ok = code == ResultCode.OK;
        } catch (Exception ex) {
          ok = Boolean.FALSE;
        }
        return ok;
      }
      case 1: {
        long currentTimeMillisBefore = System.currentTimeMillis();
        // Parameters are loaded only for non-primary brands, yet the task returns TRUE either way,
        // so onPostExecute always applies the device.
        if (!AppUtils.isPrimaryBrand()) {
          try {
            String deviceId = StringUtils.normalize((String) param);
            AdminLoginFragment.defaultMode.loadParamValues(((AdminLoginFragment) obj).context, deviceId, (String) data, flag);
          } catch (IOException ext) {
            // A failed load is only printed; the job still reports success.
            ext.printStackTrace();
          }
        }
        long currentTimeMillisAfter = System.currentTimeMillis();
        DoorcomClient adminLoginInstance = AdminLoginFragment.defaultMode;
        Logger.log(2);
        return Boolean.TRUE;
      }
      default: {
        DeviceListItem itemData = ((DeviceListItem) data);
        String id = itemData.id;
        Context context = (Context) obj;
        // A direct connection is used when the item has an id or carries no news; otherwise the
        // headers come from fetchHeaders, using the news timestamp and title.
        if (id != null || itemData.news == null) {
          DoorcomClient defaultInstance = DoorcomClient.defaultInstance;
          String password = null;
          String user = null;
          // The request goes to the item's id as hostname, with no credentials, no HTTPS and the
          // app's connect timeout for this context; only the response header map is returned.
          String path = "/local/Doorcom/public.cgi";
          String hostname = id;
          int port = 4;
          boolean isHttps = false;
          Map<String, List<String>> connectionFieldsMap = null;
          try {
            return defaultInstance.openConnectionWithTimeout(user, password, path, AppUtils.getConnectTimeout(context), context, hostname, port, isHttps).getHeaderFields();
          } catch (IOException ex) {
            ex.printStackTrace();
            // On an IOException the result is null, which onPostExecute treats as no headers while
            // still passing the item to the listener.
            return connectionFieldsMap;
          }
        } else {
          DoorcomClient defaultInstance = DoorcomClient.defaultInstance;
          return defaultInstance.fetchHeaders(context, itemData.news.timestamp, itemData.news.title, this.flag);
        }
      }
    }
  }

  @Override
  public final void onPostExecute(Object var) {
    Object var2 = target;
    switch (mode) {
      case 0: {
        // Unboxing is safe here because mode 0 of doInBackground returns a non-null Boolean on
        // every path.
        Boolean boolableObj = (Boolean) var;
        boolean var5 = boolableObj;
        AdminSettingsFragment deviceInfoFragment = (AdminSettingsFragment) var2;
        // A failure with flag set shows a connection-failed dialog whose title is the failure
        // title formatted with the peripheral title.
        if (!var5) {
          if (flag) {
            HudManager.dismissHud();
            String title = String.format(FenbevikUtils.getAppString(R.string.data_connection_failed_title),
                FenbevikUtils.getAppString(R.string.admin_peripheral_title));
            String message = FenbevikUtils.getAppString(R.string.data_connection_failed_message);

            IntercomDevice info = AdminSettingsFragment.sharedDevice;
            DialogUtils.showConfirmDialog(deviceInfoFragment.context, message, title, null, null);
            flag = false;
          }
        } else {
          IntercomInfo info = deviceInfoFragment.info;
          // On success the fetched lists are copied onto the IntercomInfo, so later readers of
          // info see them.
          info.peripherals = deviceInfoFragment.peripherals;
          // The kinds of peripheral the device supports.
          info.cachedItems = deviceInfoFragment.pendingPeripherals;
          if (flag) {
            HudManager.dismissHud();
            flag = false;
            // Without a login listener the peripheral list is opened; with one, the editor
            // flow below handles navigation.
            if ((ForwardingListener) data == null) {
              PeripheralListFragment peripheralListFragment = deviceInfoFragment.peripheralListFragment;
              peripheralListFragment.peripheralList = deviceInfoFragment.peripherals;
              peripheralListFragment.filteredPeripherals = deviceInfoFragment.pendingPeripherals;
              peripheralListFragment.peripheralRepository = new FirewallSettingsCallbacks(deviceInfoFragment, 17);
              deviceInfoFragment.connectPeripheral(peripheralListFragment, null);
            }
          }
        }

        // This part runs whatever flag was, so a login listener is served even when flag was
        // false.
        ForwardingListener timeActionsFragment = (ForwardingListener) data;
        if (timeActionsFragment != null) {
          ForwardingListener toggleListener = timeActionsFragment;
          // Only a successful fetch continues the login flow; the relay listener supplies the
          // credentials, and its target is the AdminLoginFragment to navigate from.
          if (boolableObj) {
            LoginRunnable relayListener = toggleListener.owner;
            AdminLoginFragment loginFragment = (AdminLoginFragment) relayListener.target;
            String pairedId = loginFragment.deviceRegistry.qiviconId;
            // An id that is null or at most one character long, such as an empty string, shows a
            // not-paired notice, but the first peripheral is still opened below.
            if (pairedId == null || pairedId.length() <= 1) {
              AlertDialog dialog = new AlertDialog.Builder(loginFragment.context)
                  .setPositiveButton(R.string.common_ok, null).create();
              dialog.setMessage(FenbevikUtils.getAppString(R.string.admin_peripheral_not_paired));
              dialog.show();
            }

            List list = loginFragment.navigationHelper.peripherals;
            // Only the first peripheral in the navigation helper's list is opened; a null or empty
            // list opens nothing.
            if (list != null && list.size() > 0) {
              Peripheral peripheral = (Peripheral) list.get(0);
              // Peripherals that take a user and password get the relay listener's primary and
              // secondary values as credentials before opening.
              if (peripheral instanceof PeripheralUserPwd) {
                PeripheralUserPwd p = (PeripheralUserPwd) peripheral;
                peripheral = p;
                p.user = (String) relayListener.primary;
                p.password = (String) relayListener.secondary;
              }

              loginFragment.navigationHelper.openPeripheral(peripheral, false);
            }
          }
        }
        return;
      }
      case 1: {
        Boolean var4 = (Boolean) var;
        super.onPostExecute(var4);

        if (var4) {
          AdminLoginFragment adminLoginFragment = (AdminLoginFragment) var2;
          // isLoading is set before applyDevice, which receives the device id and local address
          // held in param and data.
          adminLoginFragment.isLoading = true;
          AdminLoginFragment.applyDevice(adminLoginFragment, (String) param, (String) data);
        }

        return;
      }
      default: {
        // A null map skips all header parsing: version ends up null, and address and serial keep
        // their earlier values.
        Map headerFields = (Map) var;
        String title = null;
        // version is cleared first so a stale value never survives; each header is parsed in its
        // own try, so a bad value in one leaves the others intact.
        try {
          ((DeviceListItem) data).version = null;
          if (headerFields != null) {
            try {
              // Only the first value of each header list is read.
              if (headerFields.get("firmware-version") != null) {
                ((DeviceListItem) data).version = Version.parse((String) ((List) headerFields.get("firmware-version")).get(0));
              }
            } catch (Exception ex2) {
              ex2.printStackTrace();
            }
          }

          try {
            // Fallback when firmware-version is missing or unparsable: a plain integer major, so
            // version "3" gives Version.fromMajor(3); a non-numeric value throws, is printed, and
            // leaves version null.
            if (((DeviceListItem) data).version == null && headerFields != null && headerFields.get("version") != null) {
              int v = Integer.parseInt((String) ((List) headerFields.get("version")).get(0));
              ((DeviceListItem) data).version = Version.fromMajor(v);
            }
          } catch (Exception ex3) {
            ex3.printStackTrace();
          }

          try {
            // The device-type header fills the item's address field.
            if (headerFields != null && headerFields.get("device-type") != null) {
              ((DeviceListItem) data).address = (String) ((List) headerFields.get("device-type")).get(0);
            }
          } catch (Exception ex4) {
            ex4.printStackTrace();
          }

          if (headerFields != null) {
            try {
              if (headerFields.get("device-title") != null && ((List) headerFields.get("device-title")).size() > 0) {
                title = (String) ((List) headerFields.get("device-title")).get(0);
              }

              String decodedTitle;
              // Empty or single-space titles become "" without decoding; any other title is
              // decoded, and a decode failure also yields "".
              if (title != null && title.length() > 0 && !" ".equals(title)) {
                decodedTitle = Encoding.decodeBase64Utf16(title);
              } else {
                decodedTitle = "";
              }

              ((DeviceListItem) data).serial = decodedTitle;
            } catch (Exception ex5) {
              ((DeviceListItem) data).serial = "";
              ex5.printStackTrace();
            }
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }

        // The listener, when set, is called even when parsing failed, and receives the item with
        // whatever fields were filled.
        ResultListener2 resultListener2 = (ResultListener2) param;
        if (resultListener2 != null) {
          resultListener2.onResult((DeviceListItem) data);
        }
        return;
      }
    }
  }

  public BackgroundTask2(Context context) {
    this.mode = 2;
    this.target = context;
  }

  public BackgroundTask2(AdminLoginFragment loginFragment, String deviceId, String localAddress, boolean flag) {
    this.mode = 1;
    this.target = loginFragment;
    this.param = deviceId;
    this.data = localAddress;
    this.flag = flag;
  }

  public BackgroundTask2(AdminSettingsFragment deviceInfoFragment) {
    this.mode = 0;
    this.target = deviceInfoFragment;
    this.param = null;
  }
}
