/*
 * Runs one of three background jobs, chosen by taskKind, which is set by the constructor used:
 * fetching and parsing the intercom's SIP settings, gathering device details for a feedback mail,
 * or loading the lock list of a smart lock API. The untyped fields owner, params, argument and
 * output mean different things per kind, and the same field is cast again in onPostExecute, so
 * each kind's fields must hold what its switch branches cast. onPreExecute shows a spinner only
 * for kind 2, and onPostExecute dismisses the HUD and passes the result to a callback, a mail
 * chooser or a lock picker.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.fenbevik.fenbevik.R;

import app.device.DiscoveredDevice;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.fenbevik.core.SmartlockCallback;
import app.fenbevik.core.SmartlockListController;
import app.messaging.Logger;
import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.dialog.ListDialog;
import app.util.DialogUtils;
import app.util.FenbevikUtils;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SettingsAsyncTask extends AsyncTask {
  // 0: load the SIP settings, 1: collect the feedback data, 2: load the smart lock list
  public final int taskKind;

  /**
   * Receives the result: a ResultCallback2 for kind 0, the FeedbackFragment for kind 1, the
   * SmartlockListController for kind 2.
   */
  public final Object owner;

  /**
   * Kind 0: the IntercomDevice queried. Kind 1: an optional map from peripheral to a label added
   * to its report line. Kind 2: not set by the constructor; read as the IntercomDevice needed for
   * re-authentication after a 401.
   */
  public Object params;

  /**
   * Kind 0: the IntercomInfo. Kind 1: a new list filled with the MAC addresses of discovered
   * hosts. Kind 2: the ApiSmartlock, not set by the constructor.
   */
  public Object argument;

  /**
   * Kind 0: the Context used for the request and the error dialog. Kind 1: the list of peripheral
   * description lines. Kind 2: the Activity passed to the re-authentication task.
   */
  public Object output;

  /**
   * Kind 0: whether a failure is shown to the user. Kind 1: whether the log history is attached as
   * a file. Kind 2: whether a 401 starts re-authentication, in which case a null result stays
   * silent.
   */
  public boolean verbose;

  @Override
  public final Object doInBackground(final Object[] params) {
    switch (taskKind) {
      case 0: {
        Object parseSipConfig = null;
        // Any exception is swallowed and yields null, which onPostExecute treats as a connection
        // failure.
        try {
          String path = "/local/Doorcom/sip.cgi";
          IntercomDevice intercomDevice = (IntercomDevice) this.params;
          IntercomInfo intercomInfo = (IntercomInfo) this.argument;
          int timeout = 5000;
          Context sharedPreferences = (Context) this.output;
          String sipCgi = DoorcomClient.instance.fetchText(path, intercomDevice, intercomInfo, timeout, sharedPreferences);
          // A null or empty body is also returned as null and is not parsed.
          if (sipCgi != null && sipCgi.length() > 0) {
            parseSipConfig = DoorcomClient.parseSipConfig(sipCgi);
          }
        } catch (Exception e) {
        }
        return parseSipConfig;
      }
      case 1: {
        FeedbackFragment fragment = (FeedbackFragment) this.owner;
        // Each resolver key's MAC goes into argument for the device report; an entry that throws
        // is printed and skipped.
        ConcurrentHashMap devices = AddressResolver.getInstance().hosts;
        if (devices != null) {
          for (Map.Entry entry : (Set<Map.Entry>) devices.entrySet()) {
            try {
              ((ArrayList) this.argument).add(((DiscoveredDevice) entry.getKey()).mac);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        IntercomRegistry intercomRegistry = IntercomRegistry.getInstance();
        ArrayList peripherals = new ArrayList();
        ArrayList items = (ArrayList) intercomRegistry.peripheralList;
        boolean isMainDevice;
        for (IntercomDevice item : (ArrayList<IntercomDevice>) items) {
          peripherals.add(item.deviceId);
        }
        this.output = peripherals;
        ((ArrayList) this.output).clear();
        // Each peripheral becomes one line: its id, then its network text when fetchNetworkMode
        // returns something non-empty, then its label from params in brackets. For example, id A1
        // with no network and label Front gives "A1 [Front]". A peripheral whose lookup throws
        // IOException gets no line.
        for (IntercomDevice peripheral : (ArrayList<IntercomDevice>) IntercomRegistry.getInstance().getPeripherals()) {
          try {
            String peripheralsIP;
            String mainText = peripheral.deviceId;
            peripheralsIP = DoorcomClient.instance.fetchNetworkMode(fragment.getAppContext(), peripheral.deviceId, peripheral.password, IntercomRegistry.getInstance().getDeviceFor(peripheral).isCloudRecordingAllowed());
            if (peripheralsIP != null && peripheralsIP.length() > 0) {
              mainText = peripheral.deviceId + "(Doorstation-" + fragment.getResources().getString(R.string.network, peripheralsIP) + ")";
            }
            isMainDevice = ((Map) this.params) != null && ((Map) this.params).containsKey(peripheral);
            if (isMainDevice) {
              mainText += " [" + ((Map) this.params).get(peripheral) + "]";
            }
            ((ArrayList) this.output).add(mainText);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        // FALSE sends onPostExecute past its early return and on to building the mail.
        return Boolean.FALSE;
      }
      default: {
        try {
          ApiSmartlock api = (ApiSmartlock) this.argument;
          // Only a 200 response yields a lock map; any other status, or an IOException, returns
          // null.
          HttpURLConnection urlConnection = api.openLockListConnection();
          if (urlConnection.getResponseCode() == 200) {
            String response = DoorcomClient.readBody(urlConnection);
            return api.parseLockList(response);
          } else if (urlConnection.getResponseCode() == 401 && this.verbose && (IntercomDevice) this.params != null) {
            urlConnection.getResponseCode();
            SmartlockListController.runAuthTask((SmartlockListController) this.owner, api, true, false, false, (IntercomDevice) this.params, (Activity) this.output, null);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
        return null;
      }
    }
  }

  @Override
  public final void onPostExecute(final Object result) {
    switch (taskKind) {
      case 0: {
        SipSettings sipSettings = (SipSettings) result;
        // Null means the fetch failed or the body was empty; the dialog appears only in verbose
        // mode, and verbose is cleared afterwards.
        if (sipSettings == null) {
          if (this.verbose) {
            HudManager.dismissHud();
            DialogUtils.showConfirmDialog((Context) this.output,
                    FenbevikUtils.getAppString(R.string.data_connection_failed_message),
                    String.format(FenbevikUtils.getAppString(R.string.data_connection_failed_title),
                            FenbevikUtils.getAppString(R.string.admin_sip_settings_title)),
                    null, null);
            this.verbose = false;
          }
          return;
        }
        // Dismissed only in verbose mode, the same as in the failure branch.
        if (this.verbose) {
          HudManager.dismissHud();
        }
        // verbose stays set while the callback runs, so it can tell that the user is waiting
        ((ResultCallback2) this.owner).onResult(sipSettings);
        this.verbose = false;
        return;
      }
      case 1: {
        boolean success = (boolean) result;
        Map peripheralsName = (Map) this.params;
        FeedbackFragment fragment = (FeedbackFragment) this.owner;
        // More than one labelled peripheral means the station picker was shown; it is closed
        // before the mail is built.
        if (peripheralsName != null && peripheralsName.size() > 1) {
          fragment.onFinishRequested();
        }
        // Dismissed before the success check, so the HUD closes on every path.
        HudManager.dismissHud();
        if (success) {
          return;
        }
        ArrayList<String> list = (ArrayList<String>) this.argument;
        // Without verbose the report is sent as mail text only; with verbose the log history is
        // also written to log.txt in the external cache directory and attached.
        if (!this.verbose) {
          Intent radioFreq = new Intent("android.intent.action.SEND");
          radioFreq.putExtra("android.intent.extra.EMAIL", FeedbackFragment.getSupportAddresses(fragment));
          radioFreq.putExtra("android.intent.extra.SUBJECT", fragment.getResources().getString(R.string.app_name_doorstation)+" App Feedback");
          radioFreq.putExtra("android.intent.extra.TEXT", FeedbackFragment.buildDeviceReport(fragment, list, (ArrayList<String>) this.output));
          radioFreq.setType("text/plain");
          fragment.startActivity(Intent.createChooser(radioFreq, "Feedback email"));
        } else {
          String message = FeedbackFragment.buildDeviceReport(fragment, list, (ArrayList<String>) this.output);
          String logText = Logger.getHistory().toString();
          Context context = fragment.context;
          String[] array = FeedbackFragment.getSupportAddresses(fragment);
          String llmrLink = fragment.getResources().getString(R.string.app_name_doorstation)+" App Feedback";
          Intent rendererSurface = null;
          File rendererCallback = null;
          try {
            // Any existing log.txt is deleted first, so the attachment holds only the current
            // history.
            rendererCallback = new File(context.getExternalCacheDir(), "log.txt");
            if (rendererCallback.exists()) {
              rendererCallback.delete();
            }
            
            try {
              FileOutputStream rendererContext = new FileOutputStream(rendererCallback);
              OutputStreamWriter notifyTransition = new OutputStreamWriter(rendererContext);
              notifyTransition.write(logText);
              notifyTransition.close();
            } catch (IOException e){
              // A write failure is only printed; the mail still goes out.
              e.printStackTrace();
            }
          } catch (Throwable e) {
            // the feedback mail is still sent, with the log only if its file was created
          } finally {
            rendererSurface = new Intent("android.intent.action.SEND");
            rendererSurface.setType("text/plain");
            rendererSurface.putExtra("android.intent.extra.EMAIL", array);
            rendererSurface.putExtra("android.intent.extra.SUBJECT", llmrLink);
            rendererSurface.putExtra("android.intent.extra.TEXT", message);
            if (rendererCallback != null) {
              // Shared through the FileProvider authority so the receiving mail app can read a
              // file in this app's cache.
              rendererSurface.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(context, "com.fenbevik.fenbevik.provider", rendererCallback));
            }
          }
          fragment.startActivity(Intent.createChooser(rendererSurface, "Feedback email"));
        }
        // Cleared once the chooser has started; the success return above leaves it unchanged.
        fragment.speedTestTask = null;
        return;
      }
      default: {
        // Maps lock id to display name: the keys become the ids and the values the picker labels.
        Map keys = (Map) result;
        HudManager.dismissHud();
        SmartlockListController controller = (SmartlockListController) this.owner;
        if (keys != null) {
          ApiSmartlock api = (ApiSmartlock) this.argument;
          if (!keys.isEmpty()) {
            if (keys.size() > 1) {
              // several locks: let the user pick one
              ListDialog picker = new ListDialog();
              picker.singleChoice = true;
              picker.setSelection(-1);
              picker.title = FenbevikUtils.getAppString(R.string.lbl_row_smart_lock);
              // Ids and labels come from the same map, so the observer can map a chosen picker
              // index back to its id in lockIds.
              String[] lockIds = (String[]) keys.keySet().toArray(new String[keys.size()]);
              picker.items = (String[]) keys.values().toArray(new String[keys.size()]);
              picker.addObserver(new ObserverAdapter(controller, api, lockIds, 2));
              DialogUtils.attachSingleChoicePicker(null, picker, ((MainContainerActivity) controller.context).getFragmentManager(), false,
                      new DialogClickListener2(controller, api, 9));
            } else {
              // A single lock is taken without asking.
              api.lockId = (String) keys.keySet().toArray()[0];
            }
            // Fires in both the single-lock and the picker case, in the picker case before the
            // user has chosen.
            SmartlockCallback listener = controller.listener;
            if (listener != null) {
              listener.onFinished();
            }
          } else {
            // An empty map removes the API from the list with a no-locks message.
            controller.removeItem(api, FenbevikUtils.getAppString(R.string.smartlock_api_no_locks), false);
          }
        } else if (!this.verbose) {
          controller.removeItem((ApiSmartlock) this.argument, FenbevikUtils.getAppString(R.string.smartlock_api_auth_failed),
                  ((ApiSmartlock) this.argument).isAuthRetryable());
        }
        return;
      }
    }
  }

  @Override
  public void onPreExecute() {
    switch (taskKind) {
      case 2: {
        // The spinner is shown on the controller's context; onPostExecute dismisses it on every
        // path of kind 2.
        HudManager.showSpinnerHud(((SmartlockListController) this.owner).context,
                FenbevikUtils.getAppString(R.string.common_process_load_pending));
        return;
      }
      default: {
        super.onPreExecute();
        return;
      }
    }
  }

  /**
   * Kind 0; verbose starts false, so failures are silent unless the caller sets it.
   */
  public SettingsAsyncTask(final IntercomInfo intercomInfo, final IntercomDevice intercomDevice, final Context sharedPreferences, final ResultCallback2 callback) {
    super();
    this.taskKind = 0;
    this.argument = intercomInfo;
    this.output = sharedPreferences;
    this.params = intercomDevice;
    this.owner = callback;
  }

  /**
   * Kind 1; b chooses whether the log is attached, params holds the optional peripheral labels,
   * and both result lists start empty.
   */
  public SettingsAsyncTask(final FeedbackFragment fragment, final boolean b, final HashMap params) {
    super();
    this.taskKind = 1;
    this.owner = fragment;
    this.argument = new ArrayList();
    this.output = new ArrayList();
    this.verbose = b;
    this.params = params;
  }

  /**
   * Kind 2; argument, params, output and verbose are not set here but are read later, so they must
   * be assigned before execute.
   */
  public SettingsAsyncTask(final SmartlockListController owner) {
    super();
    this.taskKind = 2;
    this.owner = owner;
  }
}
