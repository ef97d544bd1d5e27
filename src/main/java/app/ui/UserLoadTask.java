/*
 * Runs a device login in the background. It fetches device info with the cleaned user name,
 * password and secure flag, then checks the device type against the running brand. A successful
 * result is handed to the login fragment on the main thread. A connection error sets loadFailed,
 * so onPostExecute shows the update dialog. A device error posts a UiRunnable to the activity, and
 * any other exception posts a NetworkTaskRunnable to the fragment's handler.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.errors.ConnectException;
import app.errors.DeviceException;
import app.error.UnsupportedDeviceException;
import app.messaging.Logger;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.util.AppUtils;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import java.io.IOException;

public final class UserLoadTask extends AsyncTask {

  /**
   * Set only on a ConnectException; onPostExecute reads it to choose the update-dialog path.
   */
  public boolean loadFailed;

  public final AdminLoginFragment fragment;

  public final boolean secure;
  public final String password;
  public final String username;

  public UserLoadTask(AdminLoginFragment outerclass, String user, String pass, boolean isSecure) {
    this.fragment = outerclass;
    username = user;
    password = pass;
    secure = isSecure;
  }

  @Override
  public final Object doInBackground(Object[] object) {
    Void[] avoid = (Void[]) object;
    IntercomDevice existingDevice;
    IntercomInfo users = null;
    try {
      long start = System.currentTimeMillis();
      try {
        users =
            DoorcomClient.instance.fetchUsers(
                fragment.context,
                StringUtils.cleanInput(username),
                password,
                secure);
        users.toString();
      } catch (DeviceException exception) {
        Activity activity = fragment.getActivity();
        // Without an activity nothing is posted here. users stays null, so the IOException below
        // sends the failure to the generic handler.
        if (activity != null) {
          activity.runOnUiThread(new UiRunnable(this, 3));
          return null;
        }
      } catch (ConnectException exception) {
        loadFailed = true;
        return null;
      }
      if (users == null) {
        throw new IOException("No users read");
      }

      // The brand checks run only when isTalking() returns false.
      boolean hasUsers = users.isTalking();
      if (!hasUsers) {
        if (AppUtils.isTcBehnkeBrand()) {
          // Only the last decimal digit of the type id counts: 23 gives 3, which both brands
          // accept, while 15 gives 5 and is rejected. This brand accepts 0, 1 and 3, and the next
          // one accepts 0, 2 and 3.
          int intercom = users.intercomTypeId % 10;
          if (intercom != 1 && intercom != 3 && intercom != 0) {
            String errorMessage = fragment.getResources().getString(R.string.err_add_no_tcb);
            UnsupportedDeviceException exception = new UnsupportedDeviceException(errorMessage);
            throw exception;
          }
        } else if (AppUtils.isMyIntercomBrand()) {
          int intercom = users.intercomTypeId % 10;
          if (intercom != 2 && intercom != 3 && intercom != 0) {
            String errorMessage = fragment.getResources().getString(R.string.err_add_no_myi);
            UnsupportedDeviceException exception = new UnsupportedDeviceException(errorMessage);
            throw exception;
          }
        } else if (AppUtils.isIndoorStationBrand()) {
          // The third brand requires isBaseType, and any other brand skips all type checks.
          if (!users.isBaseType()) {
            String errorMessage = fragment.getResources().getString(R.string.err_add_no_ids);
            UnsupportedDeviceException exception = new UnsupportedDeviceException(errorMessage);
            throw exception;
          }
        }
      }

      long timeSpent = System.currentTimeMillis() - start;
      DoorcomClient defaultMode = DoorcomClient.instance;
      Logger.track(2);
      return users;
    } catch (Exception exception) {
      // The registry is searched by the raw, uncleaned user name for a device to hand to the error
      // runnable.
      existingDevice = IntercomRegistry.getInstance().findPeripheral(username);

      // The flag lets the error runnable be posted only while it is unset; it is set before
      // posting and never reset here.
      if (!fragment.unusedFlag) {
        fragment.unusedFlag = true;
        fragment.handler.post(
            new NetworkTaskRunnable(fragment, exception, users, existingDevice, 0));
      }
      exception.printStackTrace();
      return null;
    }
  }

  @Override
  public final void onPostExecute(Object object) {
    IntercomInfo adminAccount = (IntercomInfo) object;
    super.onPostExecute(object);
    // A non-null result means the fetch and the brand checks passed, so the fragment stores it, is
    // marked as connecting, and applyDevice gets the same credentials. A null result with
    // loadFailed unset does nothing here, since that failure was already handled in the
    // background.
    if (adminAccount != null) {
      fragment.deviceRegistry = adminAccount;
      fragment.isConnecting = true;
      AdminLoginFragment.applyDevice(fragment, username, password);
    } else if (loadFailed) {
      DoorcomClient defaultMode = DoorcomClient.instance;
      AppUtils.showUpdateDialog(fragment.context);
      fragment.loadSavedLogins(true);
    }
  }
}
