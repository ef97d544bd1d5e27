/*
 * Receives cloud pushes for intercom devices and turns each one into an Android notification, a
 * door-open task, a config refresh or a call-cancel broadcast. onMessageReceived copies the push
 * data into an Intent. handleMessage then looks the sending intercom up in IntercomRegistry, picks
 * one device and hands it to one notify method, chosen by which extras are present. Each notify
 * method builds a sound URI, a channel id and a tag/id pair and passes them to postNotification,
 * which refreshes the notification channels before posting. Channel ids have the form
 * "v1:<deviceId>:<kind>:<sound>", and createChannel, deleteChannels and refreshChannels all depend
 * on that shape. Ring and storey-call throttling share one SharedPreferences file keyed by the
 * intercom's short id, which storePushTime writes.
 */
package de.solnotia.intercomlib.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.DoorcomClient;
import app.model.IntercomRegistry;

import app.util.AppUtils;
import app.util.StringUtils;

import app.enroll.ConfigTask;

import com.fenbevik.fenbevik.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.drabefen.control.MediaSession;
import app.drabefen.control.PlaybackCompletionListener;

import de.solnotia.intercomlib.activities.CallNotificationActivity;
import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.admin.Input;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;

import app.support.InstallationId;

import app.device.IntercomInfo;
import app.device.IntercomDevice;
import app.device.RelayOption;

import app.messaging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.fenbevik.core.PasswordCipher;
import app.fenbevik.core.GeofenceManager;

import app.errors.DeviceException;

public class C2DMLibReceiver extends FirebaseMessagingService {

  /**
   * Geofence pushes are ignored until ten seconds past this time; as a static field it is shared
   * by every call in the process.
   */
  public static long lastCallTime = 0;
  public static final int ZERO = 0;

  static {
    // Creates the InstallationId singleton as soon as this class loads, before the first push is
    // handled.
    InstallationId.getInstance();
  }

  /**
   * A push from the cloud: its data fields become the extras that handleMessage reads.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // Every push data value is a String, so handleMessage reads them all through getStringExtra or
    // hasExtra.
    Intent intent = new Intent();
    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
      intent.putExtra(entry.getKey(), entry.getValue());
    }
    // The RemoteMessage is passed along so postNotification can read the time it was sent.
    handleMessage(getApplicationContext(), intent, remoteMessage);
  }

  /**
   * Keeps the new push token and registers the devices with it again.
   */
  @Override
  public void onNewToken(String token) {
    DoorcomClient.instance.saveInstallationId(getApplicationContext(), token);
    ((IntercomApp) getApplicationContext()).prefetchUrls();
  }

  /**
   * Opens door
   *
   * @param option relay option
   * @param id device
   * @param settings intercom info
   * @param id2 context
   */
  public static void openDoor(RelayOption option, IntercomDevice id, IntercomInfo settings, Context id2) {
    // All fields are set before the task starts. The thread pool executor lets the task run
    // alongside other AsyncTasks instead of queueing behind them on the default serial executor.
    ConfigTask c = new ConfigTask(2);
    c.settings = settings;
    c.device = id;
    c.target = IntercomRegistry.getInstance();
    c.model = option.relay;
    c.manufacturer = option.peripheral;
    c.context = id2;

    c.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  /**
   * Refreshes channels
   *
   * @param intercomInfos settings list
   */
  public static void refreshChannels(List<IntercomInfo> intercomInfos) {
    // Notification channels exist only from API 26; below that this method does nothing, and
    // notifications carry their own sound.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // A single try wraps all the loops, so an exception for one device stops channel creation
      // for every later device as well.
      try {

        Context ctx = IntercomApp.appContext;

        boolean sipNeeded = false;
        for (IntercomInfo info : intercomInfos) {
          // Intercoms with accessDenied set get no channels at all. Every other device gets a ring
          // channel, or an input channel for type six, plus the optional channels below.
          for (IntercomDevice device : info.devices) {
            // device
            if (!info.accessDenied) {
              // ring

              String channelPrefix = channelPrefix(device);

              // The sound name is part of the channel id because Android keeps a channel's sound
              // once the channel is created. A new ringtone therefore gives a new id, and
              // createChannel deletes the old channel of the same group. Example: changing the
              // ringtone from "bell" to "chime" turns "v1:ABC:ring:bell" into "v1:ABC:ring:chime".
              createChannel(ctx, channelPrefix + (info.isTypeSix() ? "input" : "ring") + ":" + device.ringtone, device.deviceId, (info.isTypeSix() ? ctx.getString(R.string.cfg_lbl_alarm) : ctx.getString(R.string.cfg_lbl_bell)), rawResourceUri(ctx, device.ringtone), false);

              if (info.storeyCallSupport) {
                // Uses defaultRingtone for both id and sound, matching the channel id that
                // notifyStoreyCall posts to.
                createChannel(ctx, channelPrefix + "stcall:" + device.defaultRingtone, device.deviceId, ctx.getString(R.string.common_storey_call), rawResourceUri(ctx, device.defaultRingtone), false);
              }

              // For the default brand, the motion channel id carries getRingtone() while its sound
              // comes from ringtoneMotion; notifyMotion and notifyExpiry both post to this id. The
              // geofence channel uses sensorType for both its id and its sound, as notifyGeofence
              // does.
              if (AppUtils.isDefaultBrand()) {
                // motion
                createChannel(ctx, channelPrefix + "motion:" + device.getRingtone(), device.deviceId, ctx.getString(R.string.history_cloud_events_title), rawResourceUri(ctx, device.ringtoneMotion), false);
                createChannel(ctx, channelPrefix + "geofence:" + device.sensorType, device.deviceId, ctx.getString(R.string.geofencing_title), rawResourceUri(ctx, device.sensorType), false);
              }

              if (AppUtils.isIndoorStationBrand() || info.vandalismSupport) {
                // manipulation
                String ringtone;
                // The default brand uses ringtoneManipulation, and other brands use getRingtone().
                // notifyManipulation makes the same choice for its channel id and sound.
                if (AppUtils.isDefaultBrand()) {
                  ringtone = device.ringtoneManipulation;
                } else {
                  ringtone = device.getRingtone();
                }
                createChannel(ctx, channelPrefix + "manipulation:" + ringtone, device.deviceId, ctx.getString((AppUtils.isDefaultBrand() ? R.string.push_manipulation_alert_title : R.string.history_cloud_events_title)), rawResourceUri(ctx, ringtone), false);
              }
              List<Peripheral> peripherals = info.peripherals;
              // Creates one channel per peripheral for each device, keyed by the peripheral's
              // unique id and ringtone and named by its address key. notifyPeripheral builds the
              // same id.
              if (peripherals != null && peripherals.size() > 0) {
                for (Peripheral peripheral : info.peripherals) {
                  createChannel(ctx, channelPrefix + "peripheral:" + peripheral.getUniqueId() + ":" + peripheral.ringtone, device.deviceId, peripheral.getAddressKey(), rawResourceUri(ctx, peripheral.ringtone), false);
                }
              }
              // Any SIP-registrable intercom that is not denied makes the single shared SIP
              // channel necessary.
              sipNeeded = sipNeeded || info.isSipRegistrable();
            }
          }
        }

        if (sipNeeded) {
          // Created as a low channel with no sound, so the registration notification does not
          // ring, vibrate or show a badge. Its id has no "v1:<device>:" prefix, so it is not tied
          // to any device.
          createChannel(ctx, "sip-service:registration", "SIP: registration", "", null, true);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void sendCallCanceled(Context context, IntercomDevice device) {
    // Sent as a global broadcast whose action is the call activity's class name; a receiver for
    // that action gets the device id of the call to close.
    Intent intent = new Intent("de.solnotia.intercomlib.activities.CallNotificationActivity");
    intent.putExtra("extra_call_canceled", true);
    intent.putExtra("extra_intercom_user", device.deviceId);
    context.sendBroadcast(intent);
  }

  /**
   * Creates channel
   *
   * @param context context
   * @param channelId id
   * @param id id
   * @param name name
   * @param uri uri
   * @param low channel without lights, vibration and badge
   */
  public static void createChannel(
          Context context,
          String channelId,
          String id,
          String name,
          Uri uri,
          boolean low) {


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(  Context.NOTIFICATION_SERVICE);
      // Walks the existing channels once. An exact id match means no new channel is created. Any
      // other channel in the same group is deleted, but only when a sound is given.
      boolean found = false;
      List<NotificationChannel> channels = notificationManager.getNotificationChannels();
      for (NotificationChannel channel : channels) {
        try {
          // Strips a leading version tag such as "v1:", so channels from any "v<n>:" scheme are
          // compared by device, kind and sound alone.
          String cid = channelId == null ? null : channelId.replaceAll("^v[0-9]{1,4}:", "");
          String channelCompare = channel.getId() == null ? null : channel.getId().replaceAll("^v[0-9]{1,4}:", "");
          // The group is the stripped id without its last segment. Example: "v1:ABC:ring:bell"
          // gives cid "ABC:ring:bell" and group "ABC:ring". A null id, or an id with no colon,
          // makes this throw; the catch then skips only that channel.
          String group = cid.substring(0, cid.lastIndexOf(":"));
          // The exact match compares raw ids, version tag included. So "v0:ABC:ring:bell" does not
          // match "v1:ABC:ring:bell", and when uri is set it is deleted as a member of group
          // "ABC:ring".
          if (channel.getId().equals(channelId)) {
            found = true;
          }
          else if (uri != null && channelCompare.startsWith(group)) {
            // Only a channel with a sound replaces its siblings; with a null uri nothing is
            // deleted.
            notificationManager.deleteNotificationChannel(channel.getId());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      if (!found) {
        // The user sees the name "<device id>: <name>", for example "ABC: Bell". Every channel
        // gets high importance.
        NotificationChannel androidChannel = new NotificationChannel(channelId,
                id + ": " + name, NotificationManager.IMPORTANCE_HIGH);
        androidChannel.setDescription(name);
        if (!low) {
          // Sets whether notifications posted to this channel should display notification lights
          androidChannel.enableLights(true);
          // Sets the notification light color for notifications posted to this channel
          androidChannel.setLightColor(ContextCompat.getColor(context, R.color.ripple_color));
          //Vibration
          androidChannel.enableVibration(true);
          // Waits 1000 ms, then vibrates for 1000 ms.
          androidChannel.setVibrationPattern(new long[]{ 1000, 1000 });
        }
        // Low channels show no launcher badge.
        androidChannel.setShowBadge(!low);
        // Sets whether notifications posted to this channel appear on the
        // lockscreen or not
        androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (uri != null) {
          AudioAttributes audioAttributes = new AudioAttributes.Builder()
                  .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                  .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                  .build();
          androidChannel.setSound(uri, audioAttributes);
        } else {
          // Clears the sound explicitly; otherwise a new channel would use the default
          // notification sound.
          androidChannel.setSound(null, null);
        }

        // This runs only when no exact match exists, so the settings of an existing channel are
        // never changed here.
        notificationManager.createNotificationChannel(androidChannel);
      }

    }
  }

  public static void deleteChannels(IntercomDevice id) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Context context = IntercomApp.appContext;
      NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(  Context.NOTIFICATION_SERVICE);
      List<NotificationChannel> channels = notificationManager.getNotificationChannels();
      // The trailing colon keeps device "AB" from removing channels of device "ABC". Example: the
      // prefix "v1:AB:" becomes "AB:", and "ABC:ring:bell" does not start with it.
      String channelPrefix = channelPrefix(id);
      channelPrefix = channelPrefix == null ? null : channelPrefix.replaceAll("^v[0-9]{1,4}:", "");
      for (NotificationChannel channel : channels) {
        try {
          // The version tag is stripped on both sides, so this device's channels from any "v<n>:"
          // scheme are removed. A channel with a null id throws and is skipped.
          String checkChannel = channel.getId() == null ? null : channel.getId().replaceAll("^v[0-9]{1,4}:", "");
          if (checkChannel.startsWith(channelPrefix)) {
            notificationManager.deleteNotificationChannel(channel.getId());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns channel prefix
   *
   * @param id id
   * @return channel prefix
   */
  public static String channelPrefix(IntercomDevice id) {
    // A null device or device id gives "v1::". Every channel id in this class starts with this
    // prefix.
    return "v1:" + (id == null || id.deviceId == null ? "" : id.deviceId) + ":";
  }

  /**
   * Returns sound uri for type
   *
   * @param context context
   * @param device device
   * @return the sound uri for type
   */
  public static Uri soundUri(Context context, IntercomDevice device, boolean manipulation) {
    // manipulation true picks getRingtone() and false picks the ringtone field. notifyMotion
    // passes true; the ring and expiry notifications pass false.
    return (manipulation ? rawResourceUri(context, device.getRingtone()) : rawResourceUri(context, device.ringtone));
  }

  public static Uri rawResourceUri(Context context, String name) {
    try {
      // Returns an int resource id. -1 means there is no such sound and gives null, which callers
      // pass on as "no sound".
      int id = AppUtils.getRingtoneUri(context, name);
      if (id == -1) {
        return null;
      }
      TypedValue val = new TypedValue();
      // With resolve set to true, references are followed, so for a raw file val.string holds its
      // path inside the package.
      context.getResources().getValue(id, val, true);
      // file name without path and extension
      String path = val.string.toString();
      // Drops the directory, checking both separator kinds. Example: "res/raw/bell.mp3" gives
      // "bell.mp3".
      String nm = path == null ? null : path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
      int ix = nm == null ? -1 : nm.lastIndexOf('.');
      // Only a dot after the last separator counts as an extension; with no dot the name is kept
      // whole. Example: "bell.mp3" gives "bell".
      ix = nm == null || ix <= Math.max(nm.lastIndexOf('/'), nm.lastIndexOf('\\')) ? -1 : ix;
      nm = ix == -1 ? nm : nm.substring(0, ix);
      return Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://").append(context.getPackageName()).append("/raw/").append(nm).toString());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Handle message.
   *
   * @param context context
   * @param intent intent
   */
  public synchronized static void handleMessage(Context context, Intent intent, RemoteMessage remoteMessage) {
    // Because the method is synchronized and static, pushes are handled one at a time. Registry
    // loads, push-id checks and throttle reads therefore never interleave.
    try {
      if (intent.getExtras() != null) {
        intent.toString();

        // "intercomTypeId" serves as the fallback key when "intercom" is absent.
        String intercomId = intent.getStringExtra("intercom");
        if (intercomId == null) {
          intercomId = intent.getStringExtra("intercomTypeId");
        }

        // These flags only test whether an extra is present; their values are never read. The
        // dispatch below runs only the first flag that is set, in a fixed order.
        boolean vandalism = intent.hasExtra("vandalism");

        boolean motion = intent.hasExtra("motion");
        boolean manipulation = intent.hasExtra("manipulation");
        boolean inputTriggered = intent.hasExtra("externalcontact");
        boolean geofence = intent.hasExtra("geofence");

        String doorbell = intent.getStringExtra("doorbell");
        // doorbell may still be null here; isStoreyCall receives the raw value before the default
        // below is applied.
        boolean storeyCall = StringUtils.isStoreyCall(doorbell);

        boolean updateConfig = intent.hasExtra("updateConfig");
        boolean audioStarted = intent.hasExtra("audioStarted");
        boolean relayTriggered = intent.hasExtra("relayTriggered");

        String user = intent.getStringExtra("user");
        String pushId = intent.getStringExtra("pushid");

        String type = intent.getStringExtra("type");
        String value = intent.getStringExtra("value");

        try {
          // A missing doorbell means "0". Motion and manipulation pushes at "0" count as doorbell
          // "1", so they match the device whose resolved doorbell is "1". Example: a motion push
          // with no doorbell becomes "1".
          if (doorbell == null) {
            doorbell = "0";
          }
          if (motion || manipulation) {
            if (doorbell.equals("0")) {
              doorbell = "1";
            }
          }
        } catch (NumberFormatException e) {
          doorbell = "0";
        }

        long expirydate = -1;
        if (intent.hasExtra("expirydate")) {
          // A non-numeric value throws here, and the outer catch then drops the whole push.
          expirydate = Long.parseLong(intent.getStringExtra("expirydate"));
        }

        IntercomDevice device = null;
        IntercomInfo info = null;

        IntercomRegistry registry = IntercomRegistry.getInstance();
        TreeMap<String, IntercomInfo> map = registry.loadDevices(context);
        // setRequestedId receives the id before the null check, so a push without any intercom id
        // still passes null to it.
        registry.setRequestedId(context, intercomId);

        if (intercomId == null) {
            return;
        }

        // Device choice: in every intercom whose short id starts with the pushed id, a device is
        // taken at once if its id equals "user", its resolved doorbell equals the pushed one, or
        // the push is vandalism or expiry. Otherwise the device is kept only as a fallback.
        // Example: devices A ("1") and B ("2") with doorbell "2" and no user: A becomes the
        // fallback and B is taken. With doorbell "3", the last device scanned, B, stays as the
        // fallback.
        for (IntercomInfo intercomInfo : map.values()) {
          for (IntercomDevice intercomDevice : intercomInfo.devices) {
            // the intercom id is a prefix of the short id
            if (intercomInfo.shortId.startsWith(intercomId)) {
              // resolveDoorbell is also evaluated again in the match test below.
              intercomDevice.resolveDoorbell(intercomInfo.isSipRegistrable(), intercomInfo.isSip, intercomInfo.hasNoSipAccount(), intercomInfo.getPhoneNumberList(), intercomInfo.isVideoSupported(), intercomInfo.sipUser);

              if (intercomInfo.isSipRegistrable()) {
                //check if the number is known
                List<String> doorbells = intercomInfo.getPhoneNumberList();
                for (String number : doorbells) {
                  if (number.equalsIgnoreCase(doorbell)) {
                    break;
                  }
                }
              }

              if (user == null || !user.equals(intercomDevice.deviceId)) {  //c2dm has user code in it?
                if (!intercomDevice.resolveDoorbell(intercomInfo.isSipRegistrable(), intercomInfo.isSip, intercomInfo.hasNoSipAccount(), intercomInfo.getPhoneNumberList(), intercomInfo.isVideoSupported(), intercomInfo.sipUser).equalsIgnoreCase(doorbell) && !vandalism && expirydate == -1) {
                  // no match, keep as fallback and look further
                  device = intercomDevice;
                  info = intercomInfo;
                  continue;
                }
              }
              device = intercomDevice;
              info = intercomInfo;
              // break leaves only the device loop. Later intercoms whose short id also starts with
              // the pushed id are still scanned and can replace this choice.
              break;
            }
          }
        }

        // No intercom matched, so the push is ignored.
        if (device == null || info == null) {
          return;
        }

        // notify expiry of system
        if (expirydate != -1) {
          // Only one handler runs per push, and an expiry date takes precedence over every other
          // flag.
          notifyExpiry(context, device, info, expirydate, remoteMessage);
        }

        else if (motion) {
          notifyMotion(context, device, info, remoteMessage);
        }

        else if (manipulation) {
          notifyManipulation(context, device, info, remoteMessage);
        }

        else if (inputTriggered) {
          notifyInput(context, device, info, value, remoteMessage);
        }

        else if (updateConfig) {
          DoorcomClient client = DoorcomClient.instance;
          try {
            // fetchUser runs on the calling thread while handleMessage holds the class lock, so
            // other pushes wait until it returns. A fetched user replaces the stored one, and URLs
            // are prefetched again.
            IntercomInfo user2 = client.fetchUser(device.deviceId, device.password, info, info.isCloudRecordingAllowed(), false, context);
            if (user2 != null) {
              IntercomRegistry.getInstance().addDevice(context, user2);
              ((IntercomApp) context.getApplicationContext()).prefetchUrls();
            }
          } catch (DeviceException e) {
            // Once accessDenied is stored, refreshChannels creates no channels for this intercom.
            // An IOException, by contrast, leaves the registry unchanged.
            info.accessDenied = true;
            IntercomRegistry.getInstance().addDevice(context, info);
            ((IntercomApp) context.getApplicationContext()).prefetchUrls();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

        else if (audioStarted || relayTriggered) {
          // When audio has started or a relay was triggered, an open call screen is told the call
          // is over and no notification is posted.
          sendCallCanceled(context, device);
        }

        else if (geofence) {
          // Geofence pushes that arrive within ten seconds of lastCallTime do nothing.
          if (System.currentTimeMillis() > lastCallTime + 10/*Geofence*/ * 1000) {
            // If the device has no permission for this firmware, its geofence is removed instead
            // of acting on the push.
            if (device.hasPermission(info.getFirmwareVersion())) {
              if (device.isTriggerEnabled(info.getFirmwareVersion())) {
                // With a cached relay status, the door is opened at once through openDoor. Without
                // one, a notification with action "open" is posted, and postNotification adds the
                // unlock button only if device.state.relay is set.
                if (device.statusCache != null) {
                  openDoor(device.statusCache, device, info, context);
                } else {
                  notifyGeofence(context, device, info, "open", null, remoteMessage);
                }
              }
            } else {
              GeofenceManager.getInstance().removeGeofence(device.deviceId, null);
            }
          }
        }

        else {
          boolean notified = false;
          if (info.peripherals != null) {
            // A peripheral matches only if the push carries an extra named after the peripheral's
            // class simple name, an "id" equal to its address key, and both "type" and "value".
            // Only the first peripheral that posts a notification is used.
            String id = intent.getStringExtra("id");
            for (Peripheral peripheral : info.peripherals) {
              String type_ = peripheral.getClass().getSimpleName();
              if (!notified && intent.hasExtra(type_)) {
                if (id != null && id.equals(peripheral.getAddressKey()) && type != null && value != null) {
                  notified = notifyPeripheral(context, device, info, peripheral, type, value, remoteMessage);
                }
              }
            }
          }

          // If no peripheral notification was posted, the push is treated as a storey call or a
          // doorbell ring.
          if (!notified) {

            if (storeyCall) {
              notifyStoreyCall(context, intent, device, info, remoteMessage);
            }

            else {
              // check if we already have the same notification
              if (!info.hasPushId(pushId)) {
                // A push id already recorded on the intercom means this ring was handled before.
                // The id is recorded before notifying, so a repeat of the same push is dropped.
                info.addPushId(pushId, device, context);
                notifyRing(context, intent, device, info, vandalism, doorbell, remoteMessage);
                showRingDialog(context, device);
                // The dialog and the ringtone here, like the ones in showRingDialog, do nothing
                // unless the app's audio session is connected.
                playRingtone(context, device.ringtone);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void playRingtone(Context context, String ringtone) {
    try {
      // Plays only when the app's audio session exists and is connected.
      if (IntercomApp.audioSession != null && IntercomApp.audioSession.connected) {
        Logger.log(2);

        // play ringtone
        MediaSession session = IntercomApp.audioSession;
        int ringtoneId = AppUtils.getRingtoneUri(context, ringtone);
        // MediaPlayer.create returns null when it cannot open the resource, for example when
        // getRingtoneUri gave -1. The resulting exception is caught and logged like any other
        // failure.
        MediaPlayer mp = MediaPlayer.create(IntercomApp.appContext, ringtoneId);
        // The completion listener and session state are set before start, so the session knows a
        // ringtone is playing before any sound begins.
        mp.setOnCompletionListener(new PlaybackCompletionListener(session));
        session.setState(1);
        session.onRingtoneStarted();
        mp.start();
      }
    } catch(Exception e) {
      Logger.log(2);
    }
  }

  /**
   * Store ring time.
   *
   * @param context context
   * @param device user info
   * @param isStoreyCall storey call flag
   */
  public static void storeRingTime(Context context, IntercomDevice device, boolean isStoreyCall) {
    Date callTime = new Date();
    IntercomRegistry registry = IntercomRegistry.getInstance();
    // Loads the registry so that getDeviceFor and findPeripheral see current data. A null info
    // makes the comparison below throw to the caller.
    TreeMap<String, IntercomInfo> map = registry.loadDevices(context);
    IntercomInfo info = IntercomRegistry.getInstance().getDeviceFor(device);

    for (IntercomInfo intercomInfo : map.values()) {
      for (IntercomDevice intercomDevice : intercomInfo.devices) {
        // Every device, in any intercom sharing the serial prefix, that resolves to the same
        // doorbell as the ringing device gets the time, so all entries for that bell show the same
        // last ring.
        if (intercomInfo.shortId.startsWith(device.getSerialPrefix())) {
          if (intercomDevice.resolveDoorbell(intercomInfo.isSipRegistrable(), intercomInfo.isSip, intercomInfo.hasNoSipAccount(), intercomInfo.getPhoneNumberList(), intercomInfo.isVideoSupported(), intercomInfo.sipUser).equals(device.resolveDoorbell(info.isSipRegistrable(), info.isSip, info.hasNoSipAccount(), info.getPhoneNumberList(), info.isVideoSupported(), info.sipUser))) {
            if (isStoreyCall) {
              // Storey calls and rings are stored under separate keys,
              // "intercom.<deviceId>.laststoreycallring" and "intercom.<deviceId>.lastring".
              // commit writes synchronously before the in-memory copy is updated.
              SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS).edit();
              editor.putLong("intercom." + intercomDevice.deviceId + ".laststoreycallring", callTime.getTime());
              editor.commit();
              // Keeps the registry's in-memory copy in step with the stored preference.
              IntercomDevice listed = registry.findPeripheral(intercomDevice.deviceId);
              if (listed != null) {
                listed.lastStoreyCallRing = callTime;
              }
            } else {
              SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + ".IntercomPrefs", Context.MODE_MULTI_PROCESS).edit();
              editor.putLong("intercom." + intercomDevice.deviceId + ".lastring", callTime.getTime());
              editor.commit();
              IntercomDevice listed = registry.findPeripheral(intercomDevice.deviceId);
              if (listed != null) {
                listed.lastRing = callTime;
              }
            }
          }
        }
      }
    }
  }

  public static void storePushTime(Context context, String userId, Intent intent) {
    // The push time is the "forced_pushtime" long extra when present, otherwise the current time.
    long pushTime = intent.getLongExtra("forced_pushtime", System.currentTimeMillis());
    // The stored value per user only grows. Example: with 1000 stored, a push time of 900 is not
    // written. notifyRing and notifyStoreyCall read this value for their five-second throttle.
    if (context.getSharedPreferences(C2DMLibReceiver.class.getName(), Context.MODE_PRIVATE).getLong(userId, 0L) < pushTime) {
      SharedPreferences.Editor editor = context.getSharedPreferences(C2DMLibReceiver.class.getName(), Context.MODE_PRIVATE).edit();
      editor.putLong(userId, pushTime);
      editor.commit();
    }
  }

  /**
   * Shows geofence notification
   *
   * @param context context
   * @param device device
   * @param info info
   * @param action action
   * @param message content
   */
  public static void notifyGeofence(Context context, IntercomDevice device, IntercomInfo info, String action, String message, RemoteMessage remoteMessage) {
    // The title is app_push_geofencing_extended filled with the device's local name.
    String addressName = context.getString(R.string.app_push_geofencing_extended, device.localName);
    Uri soundUri = rawResourceUri(context, device.sensorType);

    // intent
    PasswordCipher.getInstance();
    Intent resultIntent = new Intent(context, MainContainerActivity.class);
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    String channelId = channelPrefix(device);
    channelId = channelId + "geofence:" + device.sensorType;
    // The id is 1007 plus the device id's hash, so each device has its own geofence notification;
    // if the int sum wraps, the result is still a valid id. resultIntent carries no "pushid", so
    // postNotification keeps this id.
    postDefaultNotification(context, device.getSerialPrefix(), 1007 + device.deviceId.hashCode(), resultIntent, addressName, message, soundUri, 2131231091, channelId, device, info, action, remoteMessage);
  }

  /**
   * Shows input notification
   *
   * @param context context
   * @param device device
   * @param info info
   * @param value input value
   */
  public static void notifyInput(Context context, IntercomDevice device, IntercomInfo info, String value, RemoteMessage remoteMessage) {

    String addressName = context.getString(R.string.app_push_input_extended, device.localName, value);
    // Type six uses the ringtone field and other types use getRingtone(). The channel id below
    // makes the same choice, matching the input channel that refreshChannels creates for type six.
    Uri soundUri = soundUri(context, device, !info.isTypeSix());

    // intent
    PasswordCipher.getInstance();
    Intent resultIntent = new Intent(context, MainContainerActivity.class);
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    String channelId = channelPrefix(device) + ("input") + ":" + (info.isTypeSix() ? device.ringtone : device.getRingtone());
    // The tag and id 1002 equal those notifyRing uses for a ring push with no numeric push id, so
    // the two notifications can replace each other.
    postDefaultNotification(context, info.shortId, 1002, resultIntent, addressName, null, soundUri, 2131231073, channelId, device, info, null, remoteMessage);

    if (info.isTypeSix()) {
      // Type-six inputs also count as rings. The last ring time is stored, and so is the push
      // time, which is the current time because the intent is empty. A ring within the next five
      // seconds is therefore throttled.
      storeRingTime(context, device, false);

      Intent intent = new Intent();

      storePushTime(context, info.shortId, intent);
    }
  }

  /**
   * Shows expiry info notification
   *
   * @param context
   */
  public static void notifyExpiry(Context context, IntercomDevice device, IntercomInfo info, long expirydate, RemoteMessage remoteMessage) {
    Resources res = context.getResources();
    Date date = new Date(expirydate);
    // The date is formatted with the device's locale short-date format.
    String dateString = DateFormat.getDateFormat(context).format(date);
    String addressName = String.format(res.getString(R.string.notif_inet_expire), device.getSerialPrefix(), dateString);
    Uri soundUri = soundUri(context, device, false);

    PasswordCipher.getInstance();
    Intent resultIntent = new Intent(context, MainContainerActivity.class);
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    String channelId = channelPrefix(device) + "motion:" + device.getRingtone();

    // The tag "expirepush<serial prefix>" with id 1004 keeps one expiry notice per intercom, and a
    // later one replaces it. This notice posts to the motion channel.
    postDefaultNotification(context, ("expirepush" + device.getSerialPrefix()), 1004, resultIntent, addressName, null, soundUri, 2131231119, channelId, device, info, null, remoteMessage);
  }

  /**
   * Shows manipulation notification
   *
   * @param context
   * @param device
   */
  public static void notifyManipulation(Context context, IntercomDevice device, IntercomInfo info, RemoteMessage remoteMessage) {
    String addressName = context.getString(R.string.app_push_manipulation_extended, device.localName);
    Uri soundUri;
    if(AppUtils.isDefaultBrand()){
      soundUri = rawResourceUri(context, device.ringtoneManipulation);
    }else{
      soundUri = soundUri(context, device, true);
    }

    PasswordCipher.getInstance();
    Intent resultIntent = new Intent(context, MainContainerActivity.class);
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    String channelId = channelPrefix(device) + ("manipulation") + ":" + (AppUtils.isDefaultBrand() ? device.ringtoneManipulation : device.getRingtone());

    // Motion and manipulation share the tag "pirpush<shortId>" and id 1005, so each replaces the
    // other's pending notification.
    String tag = "pirpush" + info.shortId;
    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    postDefaultNotification(context, tag, 1005, resultIntent, addressName, null, soundUri, 2131231120, channelId, device, info, null, remoteMessage);
  }

  /**
   * Shows ring dialog.
   *
   * @param context context
   * @param device device
   */
  public static void showRingDialog(Context context, IntercomDevice device) {
    try {
      if (IntercomApp.audioSession != null && IntercomApp.audioSession.connected) {
        Logger.log(2);

        // choices
        List<String> buttonTitles = new ArrayList<String>();
        // Titles and negative flags are paired by index: dismiss pairs with false and ok with
        // true.
        List<Boolean> buttonIsNegative = new ArrayList<Boolean>();
        String headline = context.getString(R.string.app_push_ring_extended, device.localName);
        String text = context.getString(R.string.ringContent_drabefen);
        buttonTitles.add(context.getString(R.string.common_dismiss));
        buttonTitles.add(context.getString(R.string.common_ok));
        buttonIsNegative.add(false);
        buttonIsNegative.add(true);

        /*****************
         * SHOW DIALOG
         ****************/
        try {
          // The lists are copied into arrays of the same order because postNotification on the
          // session takes arrays.
          String[] choices = new String[buttonTitles.size()];
          for (int i = 0; i < choices.length; i++) {
            choices[i] = buttonTitles.get(i);
          }
          Boolean[] choicesIsNegative = new Boolean[buttonTitles.size()];
          for (int i = 0; i < choicesIsNegative.length; i++) {
            choicesIsNegative[i] = buttonIsNegative.get(i).booleanValue();
          }
          IntercomApp.audioSession.postNotification(headline, text, choices, choicesIsNegative);
        } catch (Exception e) {
          Logger.log(2);
          e.getMessage();
        }
      }
    } catch(Exception e) {
      Logger.log(2);
    }
  }

  /**
   * Shows motion notification
   *
   * @param context context
   * @param device device
   */
  public static void notifyMotion(Context context, IntercomDevice device, IntercomInfo info, RemoteMessage remoteMessage) {
    String addressName = context.getString(R.string.app_push_motion_extended, device.localName);
    Uri soundUri = soundUri(context, device, true);

    PasswordCipher.getInstance();
    Intent resultIntent = new Intent(context, MainContainerActivity.class);
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // While debugLogging is on, motion pushes post nothing.
    if (!IntercomApp.debugLogging) {
      String channelId = channelPrefix(device) + ("motion") + ":" + device.getRingtone();
      String tag = "pirpush" + info.shortId;
      context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      postDefaultNotification(context, tag, 1005, resultIntent, addressName, null, soundUri, 2131231092, channelId, device, info, null, remoteMessage);
    }
  }

  /**
   * Notifies peripheral
   *
   * @param context context
   * @param device device
   * @param info info
   * @param peripheral peripheral
   * @param topic topic
   * @param value value
   */
  public static boolean notifyPeripheral(Context context, IntercomDevice device, IntercomInfo info, Peripheral peripheral, String topic, String value, RemoteMessage remoteMessage) {
    try {
      String key = peripheral.getClass().getSimpleName();
      // Example: for class PeripheralIODoorController, topic "input" and value "2", the text
      // resource is "PeripheralIODoorController_push_input_2_extended". If that is missing, the
      // code falls back to "PeripheralIODoorController_push_input_value_extended".
      String resIdName = key + "_push_" + topic + "_" + value + "_";
      int resourceId = context.getResources().getIdentifier(resIdName + "extended", "string", context.getPackageName());
      if (resourceId == 0) {
        // fallback
        resIdName = peripheral.getClass().getSimpleName() + "_push_" + topic + "_value_";
        resourceId = context.getResources().getIdentifier(resIdName + "extended", "string", context.getPackageName());
      }
      // The icon is a string resource "<same prefix>icon" that names a drawable, which
      // getIdentifier then resolves. If that string is missing, getString throws and the method
      // returns false, so the caller falls through to storey-call or ring handling.
      int iconIdResId = context.getResources().getIdentifier(resIdName + "icon", "string", context.getPackageName());
      int iconId = context.getResources().getIdentifier(context.getString(iconIdResId), "drawable", context.getPackageName());
      // Without a text resource nothing is posted, and the method returns false.
      if (resourceId != 0) {
        boolean appendValue = true;
        String addressName = "";
        if ("input".equals(topic) && peripheral instanceof PeripheralIODoorController) {
          try {
            // value is a 1-based input number: "2" reads inputs.get(1). A non-number or
            // out-of-range value instead becomes "<common_input> 2" and is filled in by the
            // general path below.
            int inputIndex = Integer.valueOf(value) - 1;
            PeripheralIODoorController io = (PeripheralIODoorController) peripheral;
            Input input = io.inputs.get(inputIndex);
            addressName = context.getString(resourceId, peripheral.name, input.getName());
            appendValue = false;
          } catch (Exception e) {
            value = context.getString(R.string.common_input) + " " + value;
            e.printStackTrace();
          }
        }

        if (appendValue) {
          addressName = context.getString(resourceId, peripheral.name, value);
        }

        Uri soundUri = rawResourceUri(context, peripheral.ringtone);

        PasswordCipher.getInstance();
        Intent resultIntent = new Intent(context, MainContainerActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String channelId = channelPrefix(device) + ("peripheral") + ":" + peripheral.getUniqueId() + ":" + peripheral.ringtone;

        // notificationText is the body, and a null body gets the default text in postNotification.
        // The tag "peripheralpush<serial prefix>" with id 1006 gives one peripheral notice per
        // intercom.
        postDefaultNotification(context, "peripheralpush" + device.getSerialPrefix(), 1006, resultIntent, addressName, peripheral.notificationText, soundUri, iconId, channelId, device, info, null, remoteMessage);
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();

    }

    return false;
  }

  /**
   * Posts notification
   *
   * @param context
   * @param tag
   * @param id
   * @param intent
   * @param addressName
   * @param content
   * @param soundUri
   * @param icon
   * @param action
   */
  public static void postNotification(Context context, String tag, int id, final Intent intent, String addressName, String content, Uri soundUri, int icon, String channelId, IntercomDevice device, IntercomInfo info, String action, Bitmap bitmap, boolean cancelable, RemoteMessage remoteMessage) {
    try {
      // A numeric "pushid" extra on the content intent replaces the id. Only notifyRing copies
      // push extras into its intent, so the other notifications keep their fixed ids. A missing or
      // non-numeric value throws and is caught.
      id = Integer.parseInt(intent.getStringExtra("pushid"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The request codes id*4, +1, +2 and +3 give the content, talk, unlock and full-screen intents
    // distinct codes. Example: id 42 gives 168, 169, 170 and 171. FLAG_CANCEL_CURRENT cancels an
    // older content intent with the same code, so the new extras take effect.
    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id * 4, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

    if (content == null) {
      // A null body is replaced by pushDefaultTextContent.
      content = context.getString(R.string.pushDefaultTextContent);
    }

    int buildVersion = Build.VERSION.SDK_INT;
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
            .setContentTitle(addressName)
            .setContentText(content)
            .setSmallIcon(icon)

            .setColor(ContextCompat.getColor(context, R.color.ripple_color))
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), 2131231121))
            .setAutoCancel(true)
            .setTicker(addressName)
            .setSound(soundUri)
            .setContentIntent(resultPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX);

    if (cancelable) {
      // Vibration is added only when cancelable; postDefaultNotification always passes true.
      mBuilder.setVibrate(new long[]{ 1000, 1000 });
    }

    if (action != null && device != null) {
      // The talk button is added only when the intercom supports video; it opens the pickup intent
      // for this device.
      if ("talkOpen".equals(action) || "talk".equals(action)) {
        if (info.videoSupport) {
          Intent switchVideo = AppUtils.createPickupIntent(context.getApplicationContext(), device.deviceId);
          PendingIntent pi = PendingIntent.getActivity(context, id * 4 + 1, switchVideo, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
          mBuilder.addAction(2131231309, context.getString(R.string.quickaction_talk), pi);
        }
      }

      if ("talkOpen".equals(action) || "open".equals(action)) {
        // The unlock button requires a known relay in device.state.
        if (device.state != null && device.state.relay != null) {
          Intent unlock = AppUtils.createUnlockIntent(context.getApplicationContext(), device.deviceId);
          PendingIntent pi = PendingIntent.getActivity(context, id * 4 + 2, unlock, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
          mBuilder.addAction(2131231308, context.getString(R.string.quickaction_unlock), pi);
        }
      }
    }

    // With "showcallnotification" on, a ring opens the incoming-call screen as its full-screen
    // intent, with the extras that the screen reads and reposts when it is left.
    if (cancelable && "talkOpen".equals(action) && device != null && context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("showcallnotification", false)) {
      Intent call = new Intent(context, CallNotificationActivity.class);
      call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Copies every extra of the content intent, so the push data reaches the call screen as
      // well.
      call.putExtras(intent);
      call.putExtra("extra_intercom_user", device.deviceId);
      call.putExtra("extra_title", addressName);
      call.putExtra("extra_subtitle", content);
      call.putExtra("extra_sound", String.valueOf(soundUri));
      call.putExtra("extra_notification_id", id);
      call.putExtra("extra_small_icon", icon);
      call.putExtra("extra_channel_id", channelId);
      call.putExtra("extra_show_open_talk", action);
      call.putExtra("extra_tag", tag);
      mBuilder.setFullScreenIntent(PendingIntent.getActivity(context, id * 4 + 3, call, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE), true);
    }

    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (buildVersion >= android.os.Build.VERSION_CODES.O) {
      // Channels for all intercoms are refreshed before every post, so the target channel exists
      // whenever refreshChannels would create it. setChannelId repeats the id already given to the
      // builder.
      List<IntercomInfo> list = IntercomRegistry.getInstance().getDeviceList(true);
      refreshChannels(list);
      mBuilder.setChannelId(channelId);
      mBuilder.setBadgeIconType(android.R.drawable.btn_star);
    }

    boolean messageOld = false;
    if (remoteMessage != null) {
      Object tmp = remoteMessage.getSentTime();
      long sentTime = 0;
      if (tmp instanceof Long) {
        sentTime = (Long) tmp;
      }
      else if (tmp instanceof String) {
        try {
          sentTime = Long.parseLong((String) tmp);
        } catch (NumberFormatException e) {
          tmp.toString();
        }
      }
      if (sentTime > 0) {
        long nowTime = System.currentTimeMillis();
        messageOld = nowTime > (sentTime + (5 * 60 * 1000));
      }
    }

    Notification notification = mBuilder.build();

    // These fields overwrite what build() set. flags becomes exactly show-lights plus auto-cancel,
    // so any other flag from the builder is dropped. The LED is on for 500 ms and off for 2000 ms;
    // on API 26 and later, the channel settings govern lights instead.
    notification.ledARGB = ContextCompat.getColor(context, R.color.led_color);
    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    notification.ledOnMS = 500;
    notification.ledOffMS = 2000;
    // A notification with the same tag and id replaces an earlier one.
    mNotifyMgr.notify(tag, id, notification);

  }

  /**
   * Posts default notification
   *
   * @param context
   * @param tag
   * @param id
   * @param intent
   * @param addressName
   * @param content
   * @param soundUri
   * @param icon
   * @param action
   */
  public static void postDefaultNotification(Context context, String tag, int id, Intent intent, String addressName, String content, Uri soundUri, int icon, String channelId, IntercomDevice device, IntercomInfo info, String action, RemoteMessage remoteMessage) {
    // Always passes no bitmap and cancelable true, so every default notification vibrates and can
    // open the call screen.
    postNotification(context, tag, id, intent, addressName, content, soundUri, icon, channelId, device, info, action, null, true, remoteMessage);
  }

  /**
   * Shows ring notification
   *
   * @param context context
   * @param intent intent
   */
  public static void notifyRing(Context context, Intent intent, IntercomDevice device, IntercomInfo info, boolean vandalism, String doorbell, RemoteMessage remoteMessage) {
    // ring
    device.resolveDoorbell(info.isSipRegistrable(), info.isSip, info.hasNoSipAccount(), info.getPhoneNumberList(), info.isVideoSupported(), info.sipUser);
    // For a non-SIP intercom with more than one doorbell, the device's resolved doorbell must
    // equal the pushed one, or only vandalism continues. Example: with numDoorbells 2, a device
    // resolving to "2" and a push for "1", the method returns and stores nothing.
    if(!info.isSip && !info.isSipRegistrable() && info.numDoorbells > 1 && !device.resolveDoorbell(info.isSipRegistrable(), info.isSip, info.hasNoSipAccount(), info.getPhoneNumberList(), info.isVideoSupported(), info.sipUser).equalsIgnoreCase(doorbell)) {
      // if only bell 2 should ring and bell 1 was pressed, do not continue
      // vandalism events are shown regardless of the doorbell
      if (!vandalism) {
        return;
      }
    }

    /*****************
     * STORE RING TIME
     ****************/
    storeRingTime(context, device, false);

    /****************
     * VANDALISM SET
     ****************/
    int typeId = vandalism ? 1003 : 1002;

    // The ring time above is stored even when push is disabled. Vandalism notifies regardless of
    // enabledPush and uses id 1003 instead of 1002.
    if (device.enabledPush || vandalism) {
      int icon = vandalism ? 2131231120 : 2131231093;

      String addressName = context.getString(vandalism ? R.string.app_push_burglar_extended : R.string.app_push_ring_extended, device.localName);

      Uri soundUri = soundUri(context, device, false);

      // ring
      PasswordCipher.getInstance();
      Intent resultIntent = new Intent(context, MainContainerActivity.class);
      resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      // Push extras are copied so that postNotification takes its id from "pushid" and the call
      // screen receives the push data.
      resultIntent.putExtras(intent);

      SharedPreferences prefs = context.getSharedPreferences(C2DMLibReceiver.class.getName(), Context.MODE_PRIVATE);
      // A notification is posted only when the current time is more than 5000 ms past the stored
      // push time for this short id. Example: with 10:00:00.000 stored, a push at 10:00:04.000 is
      // skipped.
      long lastPush = prefs.getLong(info.shortId, 0) + 5 * 1000;

      if (System.currentTimeMillis() > lastPush) {
        String channelId = channelPrefix(device) + ("ring") + ":" + device.ringtone;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The action "talkOpen" enables the talk and unlock buttons and the full-screen call
        // screen.
        postNotification(context, info.shortId, typeId, resultIntent, addressName, null, soundUri, icon, channelId, device, info, "talkOpen", null, true, remoteMessage);

        // send broadcast to update ring list
        Intent broadCast = new Intent("push_received");
        broadCast.putExtra("intercomTypeId", device.deviceId);

        // A local broadcast "push_received" carries the device id, so listeners in this process
        // can refresh their ring lists.
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadCast);
      } else {
        addressName.getClass();

      }
      // The push time is stored for skipped pushes too, so a burst keeps extending the window.
      // Example: with pushes every four seconds, only the first one is posted.
      storePushTime(context, info.shortId, intent);
    }
  }

  /**
   * Shows Storey call
   *
   * @param context context
   * @param intent intent
   * @param device device
   * @param info info
   */
  public static void notifyStoreyCall(Context context, Intent intent, IntercomDevice device, IntercomInfo info, RemoteMessage remoteMessage) {

    /*****************
     * STORE RING TIME
     ****************/
    storeRingTime(context, device, true);

    SharedPreferences prefs = context.getSharedPreferences(C2DMLibReceiver.class.getName(), Context.MODE_PRIVATE);

    long lastPush = prefs.getLong(info.shortId, 0) + 5 * 1000;
    // Storey calls share the throttle key with rings and are also gated by enabledCall.
    if (System.currentTimeMillis() > lastPush && device.enabledCall) {
      String addressName = context.getString(R.string.app_push_storey_call_extended, device.localName);
      Uri soundUri = rawResourceUri(context, device.defaultRingtone);

      // ring
      PasswordCipher.getInstance();
      Intent resultIntent = new Intent(context, MainContainerActivity.class);
      resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

      String channelId = channelPrefix(device) + ("stcall") + ":" + device.defaultRingtone;
      String tag = "stcall" + info.shortId;
      context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      // The tag "stcall<shortId>" with id 1008 gives one storey-call notice per intercom, on the
      // defaultRingtone channel.
      postDefaultNotification(context, tag, 1008, resultIntent, addressName, null, soundUri, 2131231094, channelId, device, info, null, remoteMessage);
    }
    // The push time is stored whether or not a notification was posted, so a suppressed storey
    // call still throttles the next ring.
    storePushTime(context, info.shortId, intent);
  }

}
