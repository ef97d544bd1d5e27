/*
 * Bundles many small deferred UI actions into one Runnable. The constructor stores a target object
 * and an integer kind, and run() switches on kind to cast the target to the type that kind expects
 * and act on it. Several kinds walk a chain of holder objects to reach a fragment or activity, so
 * a kind must be paired with a target of the matching shape or the cast throws ClassCastException.
 * Some kinds produce further work: kind 1 installs a TypedHolder around this runnable, kind 10
 * hands the finish step to a kind 9 runnable on the UI thread, and kinds 26 and 27 post follow-up
 * work with a delay.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;

import com.capricorn.ArcLayout;
import com.fenbevik.fenbevik.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.solnotia.intercomlib.activities.CallNotificationActivity;
import de.solnotia.intercomlib.activities.IntercomBaseActivity;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.admin.SimInfo;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.services.IntercomMonitorService;
import de.solnotia.intercomlib.view.CustomHorizontalScrollView;
import de.solnotia.intercomlib.view.MediaPlayerControls;
import de.solnotia.intercomlib.view.ScrollStopListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import app.admin.BaseFragment;
import app.admin2.AdminSimSettingsFragment;
import app.action.TypedHolder;
import app.model.ConnectionHolder;
import app.model.DeviceClient;
import app.model.DoorcomClient;
import app.camera.CameraConfig;
import app.dialog.DismissableDialog;
import app.dialog.HudManager;
import app.util.AppUtils;
import app.util.DateFormats;
import app.util.DialogUtils;
import app.util.FenbevikUtils;
import app.ui.peripheral.PeripheralDetailFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NewsItem2;
import app.device.NewsFeed;
import app.device.NewsType;
import app.fragments.FragmentCallbacks;
import app.fragments.LiveFragment;

/**
 * Both fields are final, so what run() does is fixed when the instance is built.
 */
public final class ActionRunnable implements Runnable {
  /**
   * Receiver of the action; its required type depends on kind, and for some kinds it is another
   * holder or ActionRunnable whose own target is unwrapped.
   */
  public final Object target;
  /**
   * Selects the branch in run(); 0 to 28 have explicit cases, and every other value, negatives
   * included, falls to the arc layout branch.
   */
  public final int kind;

  public ActionRunnable(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch(kind) {
      case 0: {
        AdminSettingsFragment fragment = (AdminSettingsFragment)this.target;
        // The lock is cleared only while the fragment is still attached; a run that arrives after
        // detach leaves the field as it is.
        if(fragment.isAdded() && fragment.getActivity() != null) {
          fragment.locked = false;
        }

        return;
      }
      case 1: {
        // The HUD is dismissed first, then the peripheral carried in settle.extra is loaded into
        // the owner's detail fragment before that fragment is connected.
        HudManager.dismissHud();
        SettleRunnable settle = (SettleRunnable)this.target;
        AdminSettingsFragment owner = (AdminSettingsFragment)settle.target;
        PeripheralDetailFragment detail = owner.peripheralFragment;
        IntercomInfo info = owner.info;
        String shortId = info.shortId;
        ArrayList relays = info.getAutoRelays(true);
        // -1 clears any earlier list selection in the detail screen.
        detail.selectedPosition = -1;
        detail.savedPeripheral = (Peripheral)settle.extra;
        // Edits go to the object returned by Peripheral.copy, so savedPeripheral keeps the values
        // as they were loaded.
        detail.editedPeripheral = Peripheral.copy(detail.savedPeripheral);
        detail.lastTitle = shortId;
        detail.accessItems = relays;
        AdminSettingsFragment host = (AdminSettingsFragment)settle.target;
        PeripheralDetailFragment hostDetail = host.peripheralFragment;
        // The change callback wraps this runnable with type 6 in a TypedHolder.
        hostDetail.changeCallback = new TypedHolder(this, 6);
        host.connectPeripheral(hostDetail, null);
        return;
      }
      case 2: {
        FirewallSettingsCallbacks callbacks = (FirewallSettingsCallbacks)this.target;
        AdminSettingsFragment owner = callbacks.owner;
        AdminSimSettingsFragment simFragment = owner.simSettingsFragment;
        SimInfo settings = simFragment.cachedSim = owner.settings.simSettings;
        // The SIM screen edits a new SimInfo built from the cached one, leaving cachedSim as
        // the unchanged reference.
        simFragment.sim = new SimInfo(settings);
        AdminSettingsFragment host = callbacks.owner;
        host.connectPeripheral(host.simSettingsFragment, null);
        return;
      }
      case 3: {
        MultiTask task = (MultiTask)this.target;
        AdminUserFragment fragment = (AdminUserFragment)task.payload;
        boolean readOnly = fragment.formReadOnly;
        AdminUserFragment userFragment = (AdminUserFragment)task.payload;
        // A read-only form gets the generic add-failed message with a link built from the
        // check-online URL; otherwise a plain save-retry message is shown.
        if(readOnly) {
          DialogUtils.showOkDialog(fragment.context, fragment.getResources().getString(R.string.ds_addfailed_generic, AppUtils.buildBaseUrl(userFragment.context, userFragment.getResources().getString(R.string.url_checkonline))));
        } else {
          DialogUtils.showOkDialogRes(R.string.err_save_retry, fragment.context);
        }

        // The remove button is enabled whenever a device is set, but shown only when that device's
        // id is not a special id; with no device it is both disabled and gone.
        userFragment.removeButton.setEnabled(userFragment.device != null);
        IntercomDevice device = userFragment.device;
        if(device != null && !IntercomDevice.isSpecialId(device.deviceId)) {
          userFragment.removeButton.setVisibility(View.VISIBLE);
        } else {
          userFragment.removeButton.setVisibility(View.GONE);
        }

        return;
      }
      case 4: {
        // The login fragment is reached through two owner links of the availability callback, and
        // the spinner uses its context.
        BaseFragment loginFragment = (AdminLoginFragment)((NetworkAvailabilityCallback)this.target).owner.owner;
        DoorcomClient defaultMode = AdminLoginFragment.defaultMode;
        HudManager.showSpinnerHud(loginFragment.context, FenbevikUtils.getAppString(R.string.common_process_load_pending));
        return;
      }
      case 5: {
        ArchiveFragment archive = (ArchiveFragment)this.target;
        // Setup resumes only for an attached fragment, and any exception from resumeSetup is
        // printed and swallowed so it does not propagate out of run().
        if(archive.isAdded() && archive.getActivity() != null) {
          try {
            ArchiveFragment.resumeSetup(archive);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        return;
      }
      case 6: {
        DelayedTask delayed = (DelayedTask)this.target;
        // The preview animates only while the delayed task's flag is unset.
        if(!delayed.flag) {
          ((ArchiveFragment)delayed.target).animatePreview(true);
        }

        return;
      }
      case 7:
        ((ScreenHolder)this.target).holder.stop();
        return;
      case 8: {
        MediaPlayer player = CallNotificationActivity.ringtonePlayer;
        // With no ringtone player nothing happens; otherwise a playing ringtone is stopped and is
        // started again only if the activity still reports ringing.
        if(player != null) {
          if(player.isPlaying()) {
            CallNotificationActivity.ringtonePlayer.stop();
          }

          if(((CallNotificationActivity)this.target).ringing) {
            CallNotificationActivity.ringtonePlayer.start();
          }
        }

        return;
      }
      // The target here is the kind 10 runnable posted below, so two unwraps lead to the call
      // activity that is finished.
      case 9:
        ((CallNotificationActivity)((MediaPreparedListener)((ActionRunnable)this.target).target).target).finish();
        return;
      case 10: {
        // Close the call screen after 30 seconds if it is still open
        try {
          // Blocks whichever thread runs this for 30 seconds; an interrupt cuts the wait short and
          // the open check runs at once.
          Thread.sleep(30000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        CallNotificationActivity activity = (CallNotificationActivity)((MediaPreparedListener)this.target).target;
        if(activity.open) {
          // shouldRelaunch is set before the finish is requested, and the finish itself runs on
          // the UI thread through a kind 9 runnable whose target is this one; a failure to post is
          // ignored.
          activity.shouldRelaunch = true;

          try {
            activity.runOnUiThread(new ActionRunnable(this, 9));
          } catch (Exception e) {
          }
        }

        return;
      }
      case 11: {
        IntercomBaseActivity activity = (IntercomBaseActivity)this.target;

        try {
          // The monitor service is started with the application context; any exception from
          // startService is printed and swallowed.
          activity.startService(new Intent(activity.getApplicationContext(), IntercomMonitorService.class));
        } catch (Exception e) {
          e.printStackTrace();
        }

        return;
      }
      case 12:
        ((DeferredUiTask)this.target).host.onRefresh();
        return;
      case 13: {
        // Check the minimum supported version at most once every 24 hours
        CameraTask task = (CameraTask)this.target;
        IntercomListFragment fragment = (IntercomListFragment)task.owner;
        Context context = fragment.context;
        String packageName = fragment.getActivity().getApplication().getPackageName();
        ((IntercomListFragment)task.owner).getActivity();
        SharedPreferences preferences = context.getSharedPreferences(packageName, 0);
        // A missing timestamp reads as -1, which makes the elapsed time far larger than 24 hours,
        // so the first run always shows the dialog.
        long lastCheck = preferences.getLong("lastMinVersionSupportedCheck", -1L);
        long now = DateTime.now().getMillis();
        Date lastCheckDate = new Date(lastCheck);
        Date nowDate = new Date(now);
        SimpleDateFormat format = DateFormats.DEFAULT_FORMAT;
        // Hours are truncated: a gap of 23 h 59 min converts to 23 and skips the dialog, while 24
        // h 0 min converts to 24 and shows it.
        if(TimeUnit.HOURS.convert(nowDate.getTime() - lastCheckDate.getTime(), TimeUnit.MILLISECONDS) >= 24L) {
          AppUtils.showUpdateDialog(((IntercomListFragment)task.owner).context);
          SharedPreferences.Editor editor = preferences.edit();
          // The new time is stored only after the dialog is shown, so the next check waits another
          // 24 hours.
          editor.putLong("lastMinVersionSupportedCheck", now);
          editor.apply();
        }

        return;
      }
      case 14:
        ((DeferredUiTask)this.target).host.adapter.notifyDataSetChanged();
        return;
      case 15: {
        LiveViewFragment owner = ((DelayedTask2)this.target).owner;
        // The flag is cleared before reconnecting, so a repeated run does not reconnect again.
        if(owner.scoStarted) {
          owner.scoStarted = false;
          owner.connectStream(false);
        }

        return;
      }
      case 16: {
        StationProbeTask probe = (StationProbeTask)this.target;
        probe.fragment.startStreaming(probe.forceRefresh);
        return;
      }
      case 17: {
        // Try to start RTP at most twice, waiting between attempts
        StreamCallback streamCallback = (StreamCallback)this.target;
        int result = -1;

        // The loop stops after two attempts or as soon as startRtp returns anything other than -1;
        // -1 on both attempts means two calls and two one-second pauses.
        for(int attempt = 0; attempt < 2 && result == -1; ++attempt) {
          DeviceClient client = DeviceClient.instance;
          String deviceId = ((IntercomDevice)((CameraConnector)streamCallback.session).device).deviceId;
          CameraConfig config = (CameraConfig)streamCallback.track;
          result = client.startRtp(deviceId, config.secureSessionId, config.address.getHostAddress(), ((LiveViewFragment)((CameraConnector)streamCallback.session).fragment).context, (Map)streamCallback.callback, -1, -1);
          // Any result other than 204 waits one second, including on the last attempt; a 204
          // continues at once.
          if(result != 204) {
            try {
              Thread.sleep(1000L);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }

        return;
      }
      case 18: {
        CameraTask newsTask = (CameraTask)this.target;
        DismissableDialog dialog;
        NewsItem2 item;

        // If building the dialog or casting the item fails, the error is printed and the task
        // returns before anything is shown or marked read.
        try {
          dialog = new DismissableDialog();
          item = (NewsItem2)newsTask.data;
        } catch (Exception e) {
          e.printStackTrace();
          return;
        }

        MainContainerActivity activity = (MainContainerActivity)newsTask.owner;
        NewsFeed feed = (NewsFeed)newsTask.extra;

        try {
          dialog.item = item;
          dialog.title = feed.name;
          dialog.show(activity.fragmentManager, null);
          // Read state is keyed by the item date formatted with the feed's formatter, so two items
          // with the same formatted date share one read mark.
          String date = NewsFeed.DATE_FORMATTER.print(new DateTime(((NewsItem2)newsTask.data).date));
          if(!feed.readDates.contains(date)) {
            feed.readDates.add(date);
            --feed.unread;
          }

          NewsType newsType = NewsType.PRODUCTION_NEWS;
          Set readDates = feed.readDates;
          Context appContext = activity.getApplicationContext();
          // The whole set of read dates is saved under the production news type.
          NewsFeed.saveDates(newsType, (HashSet)readDates, appContext);
          // The unread count drops by one only when the entry was not read before.
          int unread = feed.unread;
          MainTab tab = MainTab.SETTINGS;
          // The unread count becomes the settings tab badge before updateBadges redraws the
          // badges.
          MainContainerActivity.badgeCounts.put(tab, unread);
          activity.updateBadges();
          ListItemActionListener navigator = activity.menuNavigator;
          // The settings screen's own counter is refreshed only when a menu navigator exists,
          // using the production feed from the shared newsFeeds map.
          if(navigator != null) {
            SettingsFragment settingsFragment = navigator.host;
            TextView countText = settingsFragment.productionNewsCountText;
            settingsFragment.setBadgeCount(countText, ((NewsFeed)MainContainerActivity.newsFeeds.get(newsType)).unread);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        return;
      }
      case 19: {
        ScrollView scrollView = (ScrollView)this.target;
        // Scrolls to the top-left corner, then invalidates so the view redraws.
        scrollView.scrollTo(0, 0);
        scrollView.invalidate();
        return;
      }
      case 20:
        // Animates scrollY of the safety scroll view to the bottom edge of the guide text over two
        // seconds.
        ObjectAnimator.ofInt(((SupportVideoFragment)this.target).safetyScroll, "scrollY", new int[]{((SupportVideoFragment)this.target).guideTextView.getBottom()}).setDuration(2000L).start();
        return;
      case 21:
        ((ConnectionHolder)this.target).setActive(false);
        return;
      // Same action as kind 21.
      case 22:
        ((ConnectionHolder)this.target).setActive(false);
        return;
      case 23: {
        FragmentCallbacks callbacks = (FragmentCallbacks)this.target;
        // Hangs up first, then cancels the pickup timer.
        callbacks.host.onHangup(null);
        callbacks.host.pickupTimer.cancel();
        return;
      }
      case 24: {
        IntercomListFragment listFragment = (LiveFragment)((ActionClickListener3)this.target).caller;
        BaseAdapter adapter = listFragment.adapter;
        // The adapter may not exist yet, so the refresh is skipped when it is null.
        if(adapter != null) {
          adapter.notifyDataSetChanged();
        }

        return;
      }
      case 25: {
        SideSheetHolder holder = (SideSheetHolder)this.target;
        // settling is cleared before deciding whether another settle step is needed.
        holder.settling = false;
        ViewDragHelper dragHelper = holder.dragHelper;
        // While the drag helper is still moving the sheet, settle is called again with the same
        // target state; once it stops, a behaviour still in state 2, STATE_SETTLING, is set to the
        // target state.
        if(dragHelper != null && dragHelper.continueSettling(true)) {
          holder.settle(holder.targetState);
        } else {
          BottomSheetBehavior behavior = (BottomSheetBehavior)holder.sheet;
          if(behavior.getState() == 2) {
            behavior.setState(holder.targetState);
          }
        }

        return;
      }
      case 26: {
        // Once scrolling has stopped, snap the preview to the nearest item
        CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView)this.target;
        int scrollX = scrollView.getScrollX();
        if(scrollView.lastScrollX - scrollX == 0) {
          ScrollStopListener listener = scrollView.listener;
          if(listener != null) {
            ArchiveFragment archive = ((ViewCallbackHolder)listener).owner;
            // A zero item width is skipped, which avoids dividing by zero.
            if(archive.previewItemWidth > 0) {
              // The index is the whole number of items scrolled past, clamped to the last item:
              // scrollX 350 with width 100 gives 3, and with 3 items that becomes 2.
              int index = archive.previewScroll.getScrollX() / archive.previewItemWidth;
              int count = archive.previewCount;
              ArchiveFragment.scrollToItem(archive, index >= count ? count - 1 : index, 75L);
              archive.loadingFlag = false;
            }
          }
        } else {
          // Still moving: the position is recorded and the check runs again after scrollDelay.
          scrollView.lastScrollX = scrollView.getScrollX();
          scrollView.postDelayed(scrollView.scrollRunnable, scrollView.scrollDelay);
        }

        return;
      }
      case 27: {
        MediaPlayerControls controls = (MediaPlayerControls)this.target;

        // The catch covers getCurrentPosition and the UI updates throwing IllegalStateException,
        // as MediaPlayer does in some states, so the repost below still happens.
        try {
          MediaPlayer player = controls.mediaPlayer;
          if(player != null) {
            int position = player.getCurrentPosition();
            ProgressBar seekBar = controls.seekBar;
            if(seekBar != null) {
              seekBar.setProgress(position);
              controls.updateTimeLabels(position);
              controls.updatePlayIcon();
            }
          }
        } catch (IllegalStateException e) {
        }

        // Reposting itself every 250 ms keeps the seek bar and time labels in step with playback
        // for as long as the handler keeps running it.
        controls.handler.postDelayed(this, 250L);
        return;
      }
      // Shows the controls of the player held by the delayed task.
      case 28:
        ((MediaPlayerControls)((DelayedTask)this.target).target).animateControls(true);
        return;
      default: {
        // Any other kind clears the running animation on each arc child, then requests a new
        // layout.
        ArcLayout arcLayout = (ArcLayout)((ArcHolder)this.target).layout;
        int arcConstant = ArcLayout.j;
        int childCount = arcLayout.getChildCount();

        for(int index = 0; index < childCount; ++index) {
          arcLayout.getChildAt(index).clearAnimation();
        }

        arcLayout.requestLayout();
      }
    }
  }
}
