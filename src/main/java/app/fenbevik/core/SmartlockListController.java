/*
 * Keeps the list of smart-lock choices and the subset the user has enabled, and turns a selection
 * into an unlock attempt. reloadItems builds items from the smartlock_ids and smartlock_names
 * resource arrays, copies enabled flags and tokens from saved entries and appends saved custom
 * locks; refreshEnabledItems then rebuilds enabledItems and notifies listener. onItemSelected maps
 * a position among enabled entries back into items and checks availability. It then runs an open
 * task for API locks or a URL check for custom locks, or it launches the installed app named by
 * the entry.
 */
package app.fenbevik.core;

import app.ui.DialogClickListener2;
import app.ui.RequestTask;
import app.ui.SettingsAsyncTask;

import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.smartlocks.AddCustomSmartlockButton;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;
import de.solnotia.intercomlib.models.smartlocks.CustomSmartlock;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.intercom.model.IntercomEntry;
import app.model.ItemComparator;
import app.peripheral.settings.DismissDialogListener;
import admin.ble.fob.BleFobDialogClickListener;
import admin.ble.fob.SaveFobTask;
import app.session.CloudRecordingSession;
import net.digest.CipherType;
import app.messaging.Logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SmartlockListController {
   /**
    * An entry with id "0"; setAddButtonVisible adds it to the end of items or removes it.
    */
   public final AddCustomSmartlockButton addButton;
   /**
    * Entries of items whose enabled flag is set, kept in items order and rebuilt by
    * refreshEnabledItems.
    */
   public final ArrayList enabledItems;
   public final ArrayList items;
   public Context context;
   /**
    * When set, it is told onFinished after every refreshEnabledItems.
    */
   public SmartlockCallback listener;
   public final IntercomInfo account;
   public final IntercomDevice userProfile;

   public SmartlockListController(Context context, IntercomInfo credentials, IntercomDevice physicalDevice) {
      this.context = context;
      this.addButton = new AddCustomSmartlockButton("0", context.getString(R.string.smartlock_add_custom));
      this.items = new ArrayList();
      this.enabledItems = new ArrayList();
      this.userProfile = physicalDevice;
      this.account = credentials;
   }

   /**
    * Fills a SmartlockAuthTask and runs it on the shared thread pool, so several can run at once;
    * the credentials always come from the controller's account.
    */
   public static void runAuthTask(SmartlockListController smartlockController, ApiSmartlock smartlock, boolean refreshToken, boolean launchOpen, boolean startPolling, IntercomDevice physicalDevice, Activity activity, AuthResultListener finalListener) {
       SmartlockAuthTask task = new SmartlockAuthTask(smartlockController);
       task.smartlock = smartlock;
       task.refreshRequired = refreshToken;
       task.launchOpen = launchOpen;
       task.tokenCheck = startPolling;
       task.request = physicalDevice;
       task.activity = activity;
       task.credentials = smartlockController.account;
       task.listener = finalListener;
       task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

   /**
    * Expects a 36-byte header: three ints at offsets 0, 4 and 8, a 16-byte salt at 12 to 27 and an
    * 8-byte tag at 28 to 35, then ciphertext. Only version 1 is handled. Any other version, a null
    * from deriveKey or decrypt, or text that is not JSON gives null.
    */
   public static JSONObject decryptJson(String passkey, byte[] data) {
        JSONObject resultJson = null;
        try {
            // header: three ints, then two fixed-size byte blocks, then the encrypted payload
            int version = Logger.readInt(0, data);
            int tOffset = Logger.readInt(4, data);
            int rOffset = Logger.readInt(8, data);

            byte[] salt = Arrays.copyOfRange(data, 12, 28);
            byte[] authTag = Arrays.copyOfRange(data, 28, 36);
            // Input shorter than 36 bytes makes this copyOfRange throw, and only JSONException is
            // caught, so that exception reaches the caller.
            byte[] encryptedData = Arrays.copyOfRange(data, 36, data.length);

            if (version == 1) {
                byte[] iv = Logger.deriveKey(passkey, salt, tOffset, rOffset, false);
                if (iv != null) {
                    byte[] decryptedData = Logger.decrypt(CipherType.CHACHA20_POLY1305, encryptedData, authTag, iv);
                    if (decryptedData != null) {
                        resultJson = new JSONObject(new String(decryptedData));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJson;
   }

   /**
    * position indexes items, not enabledItems. API locks without an access token start a login and
    * return false, custom locks always pass, and any other entry's name is looked up as an
    * installed package.
    */
   public final boolean checkAvailable(int position, FragmentActivity activity) {
      IntercomEntry entry = (IntercomEntry) this.items.get(position);

      if (entry instanceof ApiSmartlock) {
         ApiSmartlock smartlock = (ApiSmartlock) entry;
         if (smartlock.accessToken == null || smartlock.accessToken.length() <= 0) {
             // The caller gets false at once, and the login runs on without a result listener.
             login(smartlock, activity, null);
             return false;
         } else {
             return true;
         }
      } else if (entry instanceof CustomSmartlock) {
          return true;
      } else {
          PackageManager packageManager = this.context.getPackageManager();
          String name = entry.name;

          try {
              packageManager.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
              return true;
          } catch (PackageManager.NameNotFoundException e) {
              AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
              // The package is missing: a non-cancelable dialog opens whose OK button hands the
              // package name to DialogClickListener2, and false is returned.
              builder.setTitle(entry.getDescription()).setMessage(this.context.getString(R.string.smartlock_notinstalled)).setCancelable(false).setPositiveButton(this.context.getString(R.string.common_ok), new DialogClickListener2(this, name, 10))
                      .setNegativeButton(this.context.getString(R.string.common_dismiss), new DismissDialogListener(5));
              builder.create().show();
          }

          return false;
      }
   }

   public final void startSetupTask(ApiSmartlock argument, IntercomDevice user, boolean showSettings, Activity finalListener) {
       SettingsAsyncTask settingsAsyncTask = new SettingsAsyncTask(this);
       settingsAsyncTask.argument = argument;
       settingsAsyncTask.params = user;
       settingsAsyncTask.output = finalListener;
       settingsAsyncTask.verbose = showSettings;
       settingsAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

   /**
    * Returns the descriptions of enabledItems in their order.
    */
   public final ArrayList getItemNames(IntercomDevice physicalDevice, IntercomInfo user) {
      ArrayList input = new ArrayList();
      ArrayList temp = new ArrayList();
      Iterator iterator = this.enabledItems.iterator();

      while(iterator.hasNext()) {
         input.add(((IntercomEntry)iterator.next()).getDescription());
      }

      ArrayList output = new ArrayList();
      output.addAll(temp);
      output.addAll(input);
      return output;
   }

   public final String getSummary(int unused) {
      String entries = TextUtils.join(", ", this.getItemNames((IntercomDevice)null, (IntercomInfo)null));
      // Entries are joined with ", ", e.g. "A, B". With none enabled it shows the common_off text,
      // or an empty string when context is null.
      return this.context != null && (entries == null || entries.length() == 0) ? this.context.getResources().getString(R.string.common_off) : entries;
   }

   /**
    * contains is checked first, so at most one copy is appended; the live items list is returned,
    * not a copy.
    */
   public final ArrayList setAddButtonVisible(boolean visible) {
      ArrayList target = this.items;
      if (visible) {
         if (!target.contains(this.addButton)) {
            target.add(this.addButton);
         }
      } else {
         target.remove(this.addButton);
      }

      return target;
   }

   /**
    * Expects JSON with a metaData.state that matches the state saved on the lock, plus an
    * authData.code; a non-empty code starts RequestTask. Missing metaData, a state mismatch or
    * missing authData end without calling action. An empty code or unparsable JSON calls
    * action.handleResult(null), while a null st throws from trim uncaught.
    */
   public final void handleAuthResponse(String st, ApiSmartlock smartlock, SmartlockAction action) {
       try {
           JSONObject responseJson = new JSONObject(st.trim());

           if (responseJson.has("metaData")) {
               JSONObject metaDataJson = responseJson.getJSONObject("metaData");

               boolean stateValid = false;

               // A missing state key or a null saved state leaves stateValid false; either way the
               // saved state is cleared, so it can match only once.
               try {
                   stateValid = metaDataJson.getString("state").equals(smartlock.state);
               } catch (Exception e) {
                   e.printStackTrace();
               } finally {
                   smartlock.state = null;
               }

               if (stateValid && responseJson.has("authData")) {
                   JSONObject authDataJson = responseJson.getJSONObject("authData");
                   String code = authDataJson.optString("code");

                   if (!code.isEmpty()) {
                       RequestTask requestTask = new RequestTask(smartlock, code, this.context, action);
                       requestTask.execute(new Void[0]);
                   } else {
                       action.handleResult(null);
                   }
               }
           }
       } catch (JSONException e) {
           e.printStackTrace();
           action.handleResult(null);
       }
   }

   /**
    * The two resource arrays are parallel, so smartlock_names needs at least as many entries as
    * smartlock_ids.
    */
   public final void reloadItems(List values) {
      this.items.clear();
      String[] devices = this.context.getResources().getStringArray(R.array.smartlock_ids);
      String[] labels = this.context.getResources().getStringArray(R.array.smartlock_names);

      for(int i = 0; i < devices.length; ++i) {
         IntercomEntry entry;
         if (devices[i].startsWith("fenbevik.api.lock.")) {
            // A null result is skipped by the check below.
            entry = ApiSmartlock.createForType(devices[i], labels[i]);
         } else {
            entry = new IntercomEntry(devices[i], labels[i]);
         }

         if (entry != null) {
            this.items.add(entry);
         }
      }

      // Filled here, then rebuilt from items by refreshEnabledItems at the end, which also
      // notifies listener.
      this.enabledItems.clear();
      if (values != null) {
         Iterator configLocks = values.iterator();

         while(configLocks.hasNext()) {
            IntercomEntry configEntry = (IntercomEntry)configLocks.next();
            // indexOf uses equals; when several saved entries match the same built entry, the last
            // one's values win.
            int index = this.items.indexOf(configEntry);
            if (index >= 0) {
               IntercomEntry entry = (IntercomEntry)this.items.get(index);
               entry.enabled = configEntry.enabled;
               if (configEntry instanceof ApiSmartlock) {
                  // Assumes the matching built entry is also an ApiSmartlock; the saved tokens,
                  // lock id and sync password replace the fresh ones.
                  ApiSmartlock smartlockTemp = (ApiSmartlock)entry;
                  ApiSmartlock smartlockNew = (ApiSmartlock)configEntry;
                  smartlockTemp.refreshToken = smartlockNew.refreshToken;
                  smartlockTemp.accessToken = smartlockNew.accessToken;
                  smartlockTemp.lockId = smartlockNew.lockId;
                  smartlockTemp.syncPassword = smartlockNew.syncPassword;
               }

               if (configEntry.enabled) {
                  this.enabledItems.add(entry);
               }
            }
         }
      }

      ArrayList customLocks = new ArrayList();
      if (values != null) {
         Iterator customLocksIntro = values.iterator();

         while(customLocksIntro.hasNext()) {
            IntercomEntry candidate = (IntercomEntry)customLocksIntro.next();
            // Custom locks not equal to a built entry are added as the same objects from values,
            // keeping their enabled flag; the check looks only at items, so two equal saved custom
            // locks are both added.
            if (candidate instanceof CustomSmartlock && !this.items.contains(candidate)) {
               customLocks.add((CustomSmartlock)candidate);
            }
         }
      }

      // Custom locks are sorted among themselves, then appended after the built entries.
      Collections.sort(customLocks, new ItemComparator(15));
      this.items.addAll(customLocks);
      this.refreshEnabledItems();
      this.items.size();
   }

   public final void refreshEnabledItems() {
      this.enabledItems.clear();
      Iterator iterator = this.items.iterator();

      while(iterator.hasNext()) {
         IntercomEntry entry = (IntercomEntry)iterator.next();
         if (entry.enabled) {
            this.enabledItems.add(entry);
         }
      }

      if (this.listener != null) {
         this.listener.onFinished();
      }

   }

   /**
    * With verbose set and a non-null context, context must be a MainContainerActivity, because it
    * is cast to post RefreshRunnable. The entry is then disabled, and listener hears onFinished
    * from refreshEnabledItems and again here.
    */
   public final void removeItem(IntercomEntry targetItem, String message, boolean verbose) {
      if (this.context != null && verbose) {
         ((MainContainerActivity)this.context).runOnUiThread(new RefreshRunnable(this, 1));
      }

      DialogUtils.showOkDialog(this.context, message);
      targetItem.enabled = false;
      this.refreshEnabledItems();
      if (this.listener != null) {
         this.listener.onFinished();
      }

   }

   /**
    * Runs SaveFobTask on the thread pool with the controller's device and account; newUser becomes
    * the task's add flag.
    */
   public final void startSaveTask(String userId, String fobId, String pin, boolean newUser, ApiSmartlock smartlock) {
       SaveFobTask saveFobTask = new SaveFobTask(this);
       // Mode 1 fields: payload is the access token, extraArg the refresh token, target the type
       // sent to userconfig.cgi and holder the lock.
       saveFobTask.payload = userId;
       saveFobTask.extraArg = fobId;
       saveFobTask.add = newUser;
       saveFobTask.holder = smartlock;
       saveFobTask.target = pin;
       saveFobTask.account = this.userProfile;
       saveFobTask.info = this.account;
       saveFobTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
   }

   public final void showConnectionError(ApiSmartlock askFobSettings) {
       String label = String.format(this.context.getString(R.string.data_connection_failed_title), this.context.getString(R.string.lbl_row_smart_lock));
       // Confirm dialog titled with the connection-failed text, formatted with the smart lock row
       // label; its click listener gets this controller and the lock.
       DialogUtils.showConfirmDialog(this.context, this.context.getString(R.string.data_connection_failed_message), label, new BleFobDialogClickListener(this, askFobSettings, 2), null);
   }

   /**
    * When tokens are refreshable, activity must be a MainContainerActivity, and the lock either
    * runs RequestTask with the device if an account lookup is required, or opens its auth URL
    * directly. Other locks ask for a username and password in a dialog, with a domain field only
    * when polling is required; CloudRecordingSession receives the input and the listener.
    */
   public final void login(ApiSmartlock smartlock, Activity activity, AuthResultListener listener) {
      if (smartlock.isTokenRefreshable()) {
         MainContainerActivity mainActivity = (MainContainerActivity)activity;
         if (smartlock.requiresAccountLookup()) {
             RequestTask task = new RequestTask(this, mainActivity);
             task.value = this.userProfile;
             task.argument = smartlock;
             task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
         } else {
            this.openAuthUrl(smartlock, mainActivity, false);
         }
      } else {
         String domainLabel = null;
         if (smartlock.isPollingRequired()) {
            domainLabel = this.context.getString(R.string.smartlock_domain);
         }

         CloudRecordingSession callback = new CloudRecordingSession(this, smartlock, activity, listener);
         DialogUtils.createInputDialog(this.context.getString(R.string.smartlock_api_enter_user_data), smartlock.description, this.context.getString(R.string.username), this.context.getString(R.string.password), domainLabel, 33, 129, 17, 0, 0, null, null, null, this.context, callback, activity).show();
      }

   }

   public final void openAuthUrl(ApiSmartlock smartlock, MainContainerActivity activity, boolean refreshUi) {
      // The SmartlockAction is stored on the activity before the tab opens, replacing any earlier
      // one; refreshUi is passed into it.
      activity.smartlockCallback = new SmartlockAction(this, smartlock, refreshUi, activity);
      CustomTabsIntent tabIntent = (new CustomTabsIntent.Builder()).build();
      tabIntent.launchUrl(this.context, Uri.parse(smartlock.getAuthUrl()));
   }

   public final void onItemSelected(int id, int alphaValue, FragmentActivity activity) {
       try {
           // position counts enabled entries from 1; e.g. id 5 and alphaValue 3 give 5 - 2 = 3,
           // the third enabled entry.
           int position = id - (alphaValue - 1);
           int tempPosition = 0;
           int itemCount = 0;
           int selectedPosition = 0;

           // Find the index in items of the selected enabled item
           while (tempPosition < this.items.size()) {
               IntercomEntry currentEntry = (IntercomEntry) this.items.get(tempPosition);
               // itemCount rises only for enabled entries, so one entry at most matches. When none
               // matches, selectedPosition stays 0 and the first entry of items is used, enabled
               // or not.
               if (currentEntry.enabled && ++itemCount == position) {
                   selectedPosition = tempPosition;
               }
               tempPosition++;
           }

           // Check availability of the selected item
           if (this.checkAvailable(selectedPosition, activity)) {
               IntercomEntry selectedEntry = (IntercomEntry) this.items.get(selectedPosition);

               // Handle ApiSmartlock entry
               if (selectedEntry instanceof ApiSmartlock) {
                   ApiSmartlock smartlock = (ApiSmartlock) selectedEntry;
                   SmartlockOpenTask openTask = new SmartlockOpenTask(this);
                   openTask.smartlock = smartlock;
                   openTask.activity = activity;
                   openTask.reauthenticate = true;
                   openTask.allowRetry = true;
                   openTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
               }
               // Handle CustomSmartlock entry
               else if (selectedEntry instanceof CustomSmartlock) {
                   CustomSmartlock customLock = (CustomSmartlock) selectedEntry;
                   UrlAuthCheckTask urlAuthTask = new UrlAuthCheckTask(this, customLock.url, activity);
                   urlAuthTask.execute(new Void[0]);
               }
               // Handle other types of entries
               else {
                   // The entry name is the package to launch; any exception here, as anywhere in
                   // this method, is printed and dropped.
                   Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(selectedEntry.name);
                   this.context.startActivity(launchIntent);
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
   }
}
