/*
 * Routes many unrelated callbacks through one class: the int type picks which branch a shared
 * method runs, and target holds the object that branch works on. The object can be a fragment, a
 * listener wrapping a fragment, a view, preferences, a copied Bundle or a collection. Most methods
 * cast target straight to the class they expect, so a holder is only usable through the methods
 * that match what its constructor stored. The Bundle readers share getBundleString, which falls
 * back from a short key prefix to its long form. The other methods forward UI, timing and insets
 * events to the fragments and views they reach through target.
 */
package app.action;

import app.ui.FirewallSettingsCallbacks;
import app.ui.SupportVideoFragment;
import app.ui.RebootDialogClickListener;
import app.ui.ActionRunnable;
import app.ui.SettingsClickListener;
import app.ui.WlanGuideFragment;
import app.ui.DeviceManager;
import app.ui.BaseDeviceFragment;
import app.ui.CameraConnector;
import app.ui.ActionClickListener5;
import app.ui.ActionClickListener3;
import app.ui.DialogClickListener3;
import app.ui.SettleRunnable;
import app.ui.TaskCallback;
import app.ui.LiveViewFragment;
import app.ui.AdminSettingsFragment;
import app.ui.DeviceSettingsFragment;

import app.installation.Action;

import app.device.IntercomDevice;
import app.device.IntercomInfo;

import app.admin.TextLineManagementFragment;
import app.admin.BaseFragment;
import app.admin.ItemSelectionCallback;

import app.adapter.ItemActions;
import app.adapter.LinkListItem;
import app.adapter.RelayAdapter;
import app.adapter.TriggerCallback;

import app.enroll.OnCompletedListener;
import app.enroll.TaskListener;

import app.admin2.Refreshable2;
import app.admin2.UserManagementFragment;

import app.core.ProgressListener;
import app.fenbevik.core.SpeedTest;
import app.fenbevik.core.TimetableEditor;

import app.account.AccountSettings;

import device.DeviceModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

import de.solnotia.intercomlib.activities.VideoPlayerFullscreen;
import de.solnotia.intercomlib.services.BroadcastMonitorService;
import de.solnotia.intercomlib.view.PlaybackAction;
import de.solnotia.intercomlib.view.InputRejectListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance serves whichever interface method matches its target. The cast inside that method
 * fails with ClassCastException if another is called.
 */
public final class TypedHolder
	implements Refreshable2, TaskCallback, OnCompletedListener, TaskListener, TriggerCallback, ProgressListener, ItemSelectionCallback, InputRejectListener, PlaybackAction, OnApplyWindowInsetsListener, AccountSettings, ItemActions

{

	/**
	 * Marked volatile, so a write from one thread is seen by reads on other threads.
	 */
	public static volatile TypedHolder instance;
	
	// selects which behaviour the shared callbacks run
	public final int type;
	/**
	 * Set once by a constructor. Its runtime class must match the cast in whichever method is
	 * called, for example a Bundle for getBundleString or a Set for getSnapshot.
	 */
	public Object target;
	
	/**
	 * Type 22 leaves target null, type 23 gives an empty ArrayList and any other type gives an
	 * empty HashSet. So new TypedHolder(7) yields a Set that getSnapshot can lock and wrap, while
	 * type 23 would fail that cast.
	 */
	public TypedHolder(int i)
	{
		type = i;
		switch (i) {
			case 22:
				return;
			case 23:
				target = new ArrayList<>();
				return;
			default:
				target = new HashSet<>();
				return;
		}
	}
	
	/**
	 * Stores the caller's object unchanged. The type then chooses the branch taken in perform,
	 * refresh or onApplyWindowInsets.
	 */
	public TypedHolder(Object infoProfileDialogFragmentNew, int i)
	{
		type = i;
		target = infoProfileDialogFragmentNew;
	}
	

    @Override
    public void onRejected() {
        
        DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment) target;
        // Only the part before the first "@" is compared and saved, so "user@host" is treated as
        // "user". An empty field splits to a single empty string, so split[0] always exists.
        String[] split = deviceSettingsFragment.usernameField.getText().toString().split("@");
        String obj = deviceSettingsFragment.passwordField.getText().toString();
        // The change flag is raised only when either value differs from the last saved baseline.
        // Otherwise it is left as it was.
        if (!split[0].equals(deviceSettingsFragment.initialUsername) || !obj.equals(deviceSettingsFragment.initialPassword)) {
                deviceSettingsFragment.setChanges(true);
        }
        // The current values become the new baseline, so the next comparison is against what was
        // just accepted.
        deviceSettingsFragment.initialUsername = split[0];
        deviceSettingsFragment.initialPassword = obj;
        deviceSettingsFragment.saveButton.setEnabled(true);
    }
        
	
	@Override
	public void selectItem(int i)
	{
		
        TextLineManagementFragment adminListFragment = (TextLineManagementFragment) target;
        adminListFragment.showEditDialog(i, true);
	}
	
	@Override
	public void execute()
	{
		AdminSettingsFragment adminSettingsFragment = ((ActionClickListener5) target).fragment;
		IntercomDevice _device = AdminSettingsFragment.sharedDevice;
        adminSettingsFragment.getClass();
 
        // The shared mode's callback is cleared before the user management screen is built and
        // opened.
        BaseDeviceFragment.defaultMode.callback = null;
          
        // The new screen gets the admin fragment's device info, user list, device, access check
        // state, sync filter and model. Its refresh listener is a FirewallSettingsCallbacks of
        // type 4 that wraps the same admin fragment.
        UserManagementFragment userManagementFragmentNewInstance = new UserManagementFragment();
        userManagementFragmentNewInstance.deviceState = adminSettingsFragment.info;
        userManagementFragmentNewInstance.userList = adminSettingsFragment.users;
        userManagementFragmentNewInstance.refreshListener = new FirewallSettingsCallbacks(adminSettingsFragment, 4);
        userManagementFragmentNewInstance.selectedUser = adminSettingsFragment.device;
        userManagementFragmentNewInstance.accessCheckEnabled = adminSettingsFragment.isAccessCheckEnabled();
        userManagementFragmentNewInstance.filter = adminSettingsFragment.configSync;
        userManagementFragmentNewInstance.deviceConfig = adminSettingsFragment.deviceModel;
        adminSettingsFragment.openFragment(userManagementFragmentNewInstance);
	}
	
	public TypedHolder(ViewGroup viewGroupOverlay)
	{
		// Type 20 keeps the view group's overlay as target, not the group itself.
		type = 20;
		target = viewGroupOverlay.getOverlay();

	}
	
    public TypedHolder(Context context) {
        type = 26;
        // Type 26 keeps the preferences as target, so clearPreferences can clear them later.
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
        target = sharedPreferences;
        // The marker file sits in the no-backup directory, which is excluded from backups. A
        // missing marker alongside non-empty preferences therefore means the preferences exist
        // without their marker, and they are wiped once when the marker is first created.
        File file = new File(ContextCompat.getNoBackupFilesDir(context), "com.google.android.gms.appid-no-backup");
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    // Takes the same monitor that the synchronized clearPreferences takes; the
                    // lock is reentrant, so the nested call does not block.
                    synchronized (this) {
                        if (!sharedPreferences.getAll().isEmpty()) {
                            clearPreferences();
                        }
                    }
                }
            } catch (IOException e) {
                // If the marker cannot be created, the preferences are left as they are, and the
                // next construction tries again.
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    e.getMessage();
                }
            }
        }
    }
        
	@Override
	public void perform()
	{
		
        Intent intent;

		switch(type)
		{
		
			// Type 13 hands the fullscreen player's position back to the caller as RESULT_OK (-1)
			// under "videoPosition", then closes the player.
			case 13:
	            VideoPlayerFullscreen videoPlayerFullscreenVar = (VideoPlayerFullscreen) target;
	            videoPlayerFullscreenVar.getClass();
	            Intent intent2 = new Intent();
	            intent2.putExtra("videoPosition", videoPlayerFullscreenVar.videoView.getCurrentPosition());
	            videoPlayerFullscreenVar.setResult(-1, intent2);
	            videoPlayerFullscreenVar.finish();
	            break;
				
			default:
	        	SupportVideoFragment supportVideoFragment = (SupportVideoFragment) target;
	            intent = new Intent(supportVideoFragment.getActivity(), VideoPlayerFullscreen.class);
	            // The audio position is only sent when a player exists. If getCurrentPosition
	            // throws IllegalStateException because the player is in a bad state, the extra is
	            // left out and the fullscreen player starts without "currentPosition".
	            if (supportVideoFragment.audioPlayer != null) {
	                try {
	                    intent.putExtra("currentPosition", supportVideoFragment.audioPlayer.getCurrentPosition());
	                } catch (IllegalStateException e) {
	                }
	            }
	            intent.putExtra("url", supportVideoFragment.videoPath);
	            // Request code 1 links this launch to the result that the type 13 branch sets on
	            // finishing.
	            supportVideoFragment.listener.startActivityForResult(intent, 1);
	            break;
	            
		}
	}
	
	public void hideProgress()
	{
		((LiveViewFragment) ((CameraConnector) target).fragment).setProgressVisible(false);
	}
	
	@Override
	public boolean isSwipeable(int i)
	{
	
		// Every position may be swiped, whatever i is.
		return true;
		
	}
	
	@Override
	public void onProgressUpdate(long j)
	{                                                                                                                
		
        DeviceManager deviceManager = (DeviceManager) target;
        ((IntercomDevice) deviceManager.value).getSerialPrefix();
        Map<IntercomDevice, String> map = (Map<IntercomDevice, String>) deviceManager.store;
        // Appends ",j" to the device's stored string, so "12" with j = 40 becomes "12,40". A
        // device with no entry gets "null,40", because String.valueOf turns the missing value into
        // "null".
        map.put((IntercomDevice) deviceManager.value, String.valueOf(map.get((IntercomDevice) deviceManager.value)) + ',' + j);
        SpeedTest speedTest = (SpeedTest) deviceManager.context;
        if (speedTest.progressView != null) {
            // The monitor's static running flag is cleared before its per-station counts are read.
            BroadcastMonitorService.running = false;
            HashMap hashMap = BroadcastMonitorService.receivedCount;
            // i counts whole 7500 ms intervals since the start, and four receptions are expected
            // per interval. For example, 15000 ms gives i = 2 and 8 expected; 6 received gives 75.
            // Under 7500 ms i is 0, so the float division gives Infinity, or NaN with nothing
            // received, which Math.round turns into Integer.MAX_VALUE or 0.
            int i = (int) ((System.currentTimeMillis() - speedTest.startTime) / 7500);
            IntercomInfo intercomInfo = speedTest.info;
            int intValue = hashMap.get(intercomInfo.shortId) != null ? ((Integer) hashMap.get(intercomInfo.shortId)).intValue() : 0;
            float f = (((float) intValue) / ((float) (i * 4))) * 100.0f;
            speedTest.progressView.setProgress(Math.round(f));
        }
        // The station's last measurement: its time goes to the test's callback, which moves on.
        speedTest.callback.onTime(System.currentTimeMillis() - speedTest.startTime);
        
	}
	
	@Override
	public void refresh()
	{
		
		// Type 5 holds the editor itself, type 1 reaches it through the listener's settings
		// fragment, and any other type goes through the relay adapter whose schedule was saved.
		switch(type)
		{
		
			case 5:
                TimetableEditor timetableEditor = (TimetableEditor) target;
                // Writes the editor's working configuration back as its stored entry.
                timetableEditor.storeEntry(timetableEditor.workingConfig);
                break;
                	
            case 1:
    	        TimetableEditor timetableVar = ((AdminSettingsFragment) ((ActionClickListener3) target).caller).currentDoor;
                timetableVar.storeEntry(timetableVar.workingConfig);
            	break;
            		
			default:
				ActionClickListener3 actionClickListener3 = (ActionClickListener3) target;
                try {
                    RelayAdapter relayAdapter = (RelayAdapter) actionClickListener3.caller;
                    // The adapter is flagged changed before the value is written so the change is
                    // recorded even if the write throws.
                    relayAdapter.changed = true;
                    TimetableEditor timetableEditor2 = relayAdapter.controller;
                    try {
                        // The adapter records the current input and param of the saved schedule.
                        relayAdapter.update(timetableEditor2.currentInput, timetableEditor2.currentParam);
                        TimetableEditor timetableEditor3 = ((RelayAdapter) actionClickListener3.caller).controller;
                        timetableEditor3.storeEntry(timetableEditor3.workingConfig);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
				break;
				
		}
	}
	
	@Override
	public void trigger(TimetableEditor timetableEditor, String str, String str2, String str3, boolean z)
	{

        // Unwraps two listener layers to reach the admin settings fragment. A new Action of type 3
        // carrying this holder and the editor is passed as saveBasics' completion, so the result
        // comes back through the same kind of object.
        ActionRunnable actionRunnable = (ActionRunnable) target;
        ((AdminSettingsFragment) ((SettleRunnable) actionRunnable.target).target).saveBasics(timetableEditor, str, str2, str3,
                new Action(3, this, timetableEditor, false), z);
            
	}
	
	@Override
	public void onCompleted()
	{
		
        ActionClickListener5 actionClickListener5 = (ActionClickListener5) target;
        // The admin fragment reloads once the task completes.
        actionClickListener5.fragment.reload();
        
	}

     @Override
     public void onDone() {
         // The device is rebooting, so its settings screen is left.
         ((RebootDialogClickListener) ((DialogClickListener3) target).target).owner.onFinishRequested();
     }

    /**
     * A missing or empty value gives null, as does unparsable text. For example, "42" gives 42 and
     * "4x" gives null.
     */
    public Integer getInt(String str) {
        String bundleString = (String) getBundleString(str);
        if (TextUtils.isEmpty(bundleString)) {
            return null;
        }
        try {
            return Integer.valueOf(Integer.parseInt(bundleString));
        } catch (NumberFormatException e) {
            stripNotificationPrefix(str);
            return null;
        }
    }

    /**
     * Returns null for a missing or empty value and for text that is not a JSON array, for example
     * "[1," gives null.
     */
    public JSONArray getJsonArray(String str) {
        String bundleString = (String) getBundleString(str);
        if (TextUtils.isEmpty(bundleString)) {
            return null;
        }
        try {
            return new JSONArray(bundleString);
        } catch (JSONException e) {
            stripNotificationPrefix(str);
            return null;
        }
    }

    /**
     * Prefers the literal value under str2. Otherwise str2 + "_loc_key" names a string resource in
     * package str, with format arguments from str2 + "_loc_args". For example, "title_loc_key" =
     * "greeting" and "title_loc_args" = ["5"] give getString(greeting, "5").
     */
    public String getLocalizedString(Resources resources, String str, String str2) {
        String bundleString = (String) getBundleString(str2);
        if (!TextUtils.isEmpty(bundleString)) {
            return bundleString;
        }
        String bundleString2 = (String) getBundleString(str2.concat("_loc_key"));
        if (TextUtils.isEmpty(bundleString2)) {
            return null;
        }
        int identifier = resources.getIdentifier(bundleString2, "string", str);
        // getIdentifier returns 0 when no such string resource exists in that package, so there is
        // nothing to format.
        if (identifier == 0) {
            stripNotificationPrefix(str2.concat("_loc_key"));
            return null;
        }
        JSONArray jsonArray = getJsonArray(str2.concat("_loc_args"));
        String[] strArr;
        if (jsonArray == null) {
            strArr = null;
        } else {
            int length = jsonArray.length();
            strArr = new String[length];
            for (int i = 0; i < length; i++) {
                strArr[i] = jsonArray.optString(i);
            }
        }
        // Without an args array, the resource is returned as stored, with any format placeholders
        // left unfilled.
        if (strArr == null) {
            return resources.getString(identifier);
        }
        try {
            return resources.getString(identifier, strArr);
        } catch (MissingFormatArgumentException e) {
            stripNotificationPrefix(str2);
            return null;
        }
    }

    public Set getSnapshot() {
        Set unmodifiableSet;
        // The lock covers only the wrapping. The result is a read-only view of the live set rather
        // than a copy, so later additions show through it.
        synchronized (((Set) target)) {
            unmodifiableSet = Collections.unmodifiableSet((Set) target);
        }
        return unmodifiableSet;
    }

    public boolean getBoolean(String str) {
        String bundleString = (String) getBundleString(str);
        // True for "1" or for "true" in any letter case. Any other text, or a missing key
        // (parseBoolean of null), gives false.
        return "1".equals(bundleString) || Boolean.parseBoolean(bundleString);
    }




    @Override
    public void onItemSelected(LinkListItem item) {
        BaseFragment ibBaseFragmentNew = new WlanGuideFragment();
        Intent intent = new Intent();
        // The selected item must be a DeviceModel. Its url, image and text lists are passed as
        // String arrays in the guide fragment's intent, with the device name and whether it is a
        // peripheral.
        DeviceModel deviceModel = (DeviceModel) item;
        ArrayList urls = deviceModel.urls;
        intent.putExtra("url", (String[]) urls.toArray(new String[urls.size()]));
        ArrayList images = deviceModel.images;
        intent.putExtra("img", (String[]) images.toArray(new String[images.size()]));
        ArrayList texts = deviceModel.texts;
        intent.putExtra("text", (String[]) texts.toArray(new String[texts.size()]));
        intent.putExtra("isPeripheral", deviceModel.isPeripheral());
        intent.putExtra("deviceTypeName", deviceModel.deviceName);
        ibBaseFragmentNew.intent = intent;
        SettingsClickListener settingsClickListener = (SettingsClickListener) target;
        settingsClickListener.host.openFragment(ibBaseFragmentNew);
    }

    public static boolean isNotificationFlagSet(Bundle bundle) {
        // The flag counts as set when either the short key or its long form holds exactly "1".
        // Other values such as "true" do not count.
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    public static void stripNotificationPrefix(String str) {
        if (str.startsWith("gcm.n.")) {
            str.substring(6);
        }
    }

    public String getBundleString(String str) {
        String str2;
        Bundle bundle = (Bundle) this.target;
        // The key given is tried first. Only when it is absent and has the short prefix is the
        // long form tried, and that form is used only if present. For example, a missing
        // "gcm.n.title" falls back to "gcm.notification.title"; if neither exists, getString
        // returns null.
        if (!bundle.containsKey(str) && str.startsWith("gcm.n.")) {
            if (!str.startsWith("gcm.n.")) {
                str2 = str;
            } else {
                str2 = str.replace("gcm.n.", "gcm.notification.");
            }
            if (bundle.containsKey(str2)) {
                str = str2;
            }
        }
        return bundle.getString(str);
    }

    public TypedHolder(Bundle bundle) {
        type = 25;
        // Copies the caller's mappings, so later puts or removes on the caller's bundle do not
        // change what this holder reads.
        target = new Bundle(bundle);
    }

    public Bundle filterBundle() {
        // Keys are read from target while removals go to the copy, so the loop never changes the
        // set it is iterating. Only "from" and keys starting "google.c.a." survive; for example,
        // "google.c.a.e" stays and "gcm.n.title" is dropped.
        Bundle bundle = new Bundle((Bundle) target);
        for (String str : ((Bundle) target).keySet()) {
            if (!str.startsWith("google.c.a.")) {
                if (!"from".equals(str)) {
                    bundle.remove(str);
                }
            }
        }
        return bundle;
    }
    
    
	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat)
	{
		switch(type) {
		
	    case 15:
            // Type 15 returns the insets unconsumed, so views further down still receive them.
            AppBarLayout appBarLayout = (AppBarLayout) target;
            appBarLayout.getClass();
            // Insets count only when the view fits system windows; otherwise there is no top
            // inset.
            WindowInsetsCompat windowInsetsCompat2 = ViewCompat.getFitsSystemWindows(appBarLayout) ? windowInsetsCompat : null;
            int topInset = windowInsetsCompat2 != null ? windowInsetsCompat2.getSystemWindowInsetTop() : 0;
            // Drawing is enabled only when there is a status bar foreground to draw and a top
            // inset above zero.
            appBarLayout.setWillNotDraw(!(appBarLayout.getStatusBarForeground() != null && topInset > 0));
            appBarLayout.requestLayout();
        	return windowInsetsCompat;
            
        case 16:
        	// Type 16 and the default branch fall through to the final return, which consumes the
        	// system window insets.
        	CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) target;
	    	collapsingToolbarLayout.getClass();
	    	// Only a layout that fits system windows lays out again for the new insets.
	    	if (ViewCompat.getFitsSystemWindows(collapsingToolbarLayout)) {
	        	collapsingToolbarLayout.requestLayout();
	    	}
	    	
	        break;
	        
		default:
			ScrimInsetsFrameLayout scrimInsetsFrameLayout = (ScrimInsetsFrameLayout) target;
			// The scrim is drawn over the system window insets only when there are any.
			scrimInsetsFrameLayout.setWillNotDraw(!windowInsetsCompat.hasSystemWindowInsets());
			ViewCompat.postInvalidateOnAnimation(scrimInsetsFrameLayout);
			
		}
        // Only type 16 and the scrim layout reach this point, and both consume the system window
        // insets.
        return windowInsetsCompat.consumeSystemWindowInsets();
	}

    /**
     * commit writes synchronously, and synchronized keeps the clear from overlapping the
     * constructor's check-and-clear block.
     */
    public synchronized void clearPreferences() {
        ((SharedPreferences) target).edit().clear().commit();
    }

    @Override
    public void deleteItem(int i)
	{
		
        TextLineManagementFragment adminListFragment = (TextLineManagementFragment) target;
        // The list removal must come before the adapter notification so the list shows the
        // shortened data. An index outside the list throws from remove, and the adapter is then
        // not notified.
        adminListFragment.items.remove(i);
        adminListFragment.adapter_TextItems.notifyDataSetChanged();
        
	}
	
}
