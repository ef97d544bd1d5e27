/*
 * Runs one small job per kind, each reading target and arg as the types its case casts them to.
 * The jobs include starting login tasks, updating views, acting on pickup or unlock intents, mDNS
 * discovery, a UDP receive loop, uploading an error log, sending an HTTP request and saving a
 * cloud recording. Some jobs pass work between threads by creating another instance. Kind 21
 * fetches bytes and posts a kind 20 instance to the main looper with itself as target, so kind 20
 * reaches the CloudRecordingSession through target.target. Kind 8 hands its result to an
 * AccessResultRunnable on the activity's UI thread.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import de.solnotia.intercomlib.activities.history.CloudRecordingPlayActivity;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralHisFragment;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.services.BroadcastMonitorService;
import de.solnotia.intercomlib.services.ErrorLogService;
import de.solnotia.intercomlib.view.CachedBitmap;
import de.solnotia.intercomlib.view.ColorPickerPopup;

import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.fragments.LiveFragment;
import app.util.AppUtils;
import app.util.DateFormats;
import app.util.FenbevikUtils;
import app.util.MediaScanListener;
import app.util.StringUtils;
import app.adapter.ChoiceListAdapter;
import app.adapter.DeviceItem;
import app.adapter.DialogListAdapter;
import app.adapter.SwipeDeleteAdapter;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.RelayOption;
import app.device.VideoRecording;
import app.dialog.HudManager;
import peripheral.ColorPickerCallback;
import app.http.HttpConnection2;
import app.http.HttpRequest;
import app.session.CloudRecordingSession;
import net.veltavo.MdnsDiscovery;
import intercom.config.CloudRecordingEntry;
import intercom.config.CloudRecordingItem;
import intercom.config.ErrorHandler;
import intercom.config.JsonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Runs one of many small tasks chosen by kind; target and arg are cast per kind, so a mismatched
 * pair fails with ClassCastException at run time. Kinds 12 and 15 were library workers that R8 had
 * merged in here (kotlinx.coroutines' dispatched-task loop, Firebase's SequentialExecutor); those
 * libraries run their own copies, so no case is kept for them.
 */
public final class TaskRunnable2 implements Runnable {

    // Selects which task run() performs.
    public final int kind;
    /**
     * The object the chosen case acts on; the case casts it to the type it expects.
     */
    public final Object target;

    /**
     * The second input for the case, such as an Intent, a Bitmap, a socket or the downloaded bytes
     * for kind 20.
     */
    public Object arg;

    /**
     * Builds kind 18 and swaps the order: the view goes into arg and the animation into target, as
     * case 18 reads them.
     */
    public TaskRunnable2(ImageView imageView, Animation animation) {
        this.kind = 18;
        this.arg = imageView;
        this.target = animation;
    }

    /**
     * General constructor; the caller must pair the kind with a target and arg of the types its
     * case casts to.
     */
    public TaskRunnable2(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    /**
     * Needs a URI in arg and a CloudRecordingSession in target. On response 200 it reads the whole
     * body and posts kind 20 to the main looper. Another status posts ErrorHandler kind 0, and an
     * exception posts ErrorHandler kind 1.
     */
    private final void fetchResource() {
        URI uri = (URI)this.arg;

        try {
            DoorcomClient client = DoorcomClient.instance;
            CloudRecordingSession session = (CloudRecordingSession)this.target;
            HttpURLConnection connection = client.openConnection((String)session.username, (String)session.password, uri.getPath() + (uri.getQuery() != null ? "?" + uri.getQuery() : ""), 3000, 10000, IntercomApp.appContext, uri.getHost(), 5, true, null);
            if (connection.getResponseCode() == 200) {
                // The kind 20 instance gets this as its target, which is how it finds the session.
                final byte[] data = DoorcomClient.readBytes(connection);
                (new Handler(Looper.getMainLooper())).post(new TaskRunnable2(this, data, 20));
            } else {
                (new Handler(Looper.getMainLooper())).post(new ErrorHandler(this, 0));
            }
        } catch (Exception e) {
            // If posting the error also fails, that exception is only printed.
            try {
                (new Handler(Looper.getMainLooper())).post(new ErrorHandler(this, 1));
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    @Override
    public final void run() {
        switch(this.kind) {
            case 0: {
                Boolean flag = (Boolean)this.arg;
                // target carries the login fragment and the two credential strings in arg1 and
                // arg2; arg1 is normalized before use.
                BackgroundTask3 loginTask = (BackgroundTask3)this.target;

                try {
                    AdminLoginFragment fragment = (AdminLoginFragment)loginTask.target;
                    // Cleared so that the first failure of this attempt reports its error again.
                    fragment.unusedFlag = false;
                    // The login task and the load task are built from the same normalized inputs
                    // and the same flag.
                    fragment.loginTask = new BackgroundTask2((AdminLoginFragment)loginTask.target, StringUtils.normalize((String)loginTask.arg1), (String)loginTask.arg2, flag.booleanValue());
                    ((AdminLoginFragment)loginTask.target).loadTask = new UserLoadTask((AdminLoginFragment)loginTask.target, StringUtils.normalize((String)loginTask.arg1), (String)loginTask.arg2, flag);
                    AsyncTask task = ((AdminLoginFragment)loginTask.target).loginTask;
                    Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                    // Both tasks go to the shared thread pool, so they run side by side rather
                    // than one after the other on AsyncTask's serial executor.
                    task.executeOnExecutor(executor, new Void[0]);
                    ((AdminLoginFragment)loginTask.target).loadTask.executeOnExecutor(executor, new Void[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1:
                ((ArchiveFragment)this.target).dateText.setText(DateFormat.getDateTimeInstance(3, 3).format(new Date(((CachedBitmap)this.arg).id)));
                break;
            case 2: {
                IntercomInfo info = (IntercomInfo)this.arg;
                // A null info or a SIP-registrable one changes nothing. Otherwise the busy state
                // is cleared, and the pickup button is enabled only while not talking, since XOR
                // with true negates.
                if (info != null && !info.isSipRegistrable()) {
                    LiveViewFragment fragment = (LiveViewFragment)this.target;
                    fragment.setBusy(false);
                    boolean enabled = info.isTalking() ^ true;
                    IntercomListFragment.setEnabled(fragment.pickupButton, enabled);
                }
                break;
            }
            case 3: {
                Intent intent = (Intent)this.arg;
                LiveViewFragment fragment = (LiveViewFragment)this.target;

                try {
                    // Called before getCurrentDevice; its return value is not used.
                    fragment.deviceManager.getActiveDevice(true);
                    IntercomDevice device = fragment.deviceManager.getCurrentDevice();
                    // When confirmAction is set, both pickup and unlock show a confirmation dialog
                    // on the matching button instead of acting at once.
                    boolean confirm = device.confirmAction;
                    // The action is for the station it names: one for another or an unknown station does nothing.
                    boolean named = device.deviceId.equals(intent.getStringExtra("intercomUser"));

                    boolean pickup = named && "pickup".equals(intent.getStringExtra("action"));

                    if (pickup) {
                        if (!confirm) {
                            fragment.pickUp(fragment.pickupButton, false);
                        } else {
                            ImageButton pickupButton = fragment.pickupButton;
                            fragment.showConfirmDialog(pickupButton);
                        }
                    } else if (named && "unlock".equals(intent.getStringExtra("action"))) {
                        if (!confirm) {
                            RelayOption option = device.state;
                            // Unlocking without confirmation needs the device's relay option; with
                            // none, nothing happens.
                            if (option != null) {
                                RelayModel relay = option.relay;
                                fragment.openDoor(fragment.open1Button, relay.getId(), option.peripheral, relay, option.state);
                            }
                        } else {
                            ImageButton openButton = fragment.open1Button;
                            fragment.showConfirmDialog(openButton);
                        }
                    }

                    // The extras are removed whether or not the intent was acted on, so a later
                    // pass over the same intent finds no action. An exception before this point
                    // leaves them in place.
                    intent.removeExtra("intercomUser");
                    intent.removeExtra("action");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                // Kind 4: discovering is true while discovery runs and is reset in finally, as is
                // discoveryTask, even when discovery throws.
                AddressResolver resolver = (AddressResolver)this.target;
                resolver.discovering = true;
                // Only IOException and IllegalAccessException are swallowed; any other exception
                // leaves run() after the finally block has reset the state.
                Thread.currentThread().setName("Camera UDP Broadcast");

                try {
                    System.currentTimeMillis();
                    // arg must be a Context here; discovery results go to the resolver's updater.
                    MdnsDiscovery.startDiscovery((Context)this.arg, resolver.updater);
                } catch (IOException e) {
                    ;
                } catch (IllegalAccessException e) {
                    e.getMessage();
                } finally {
                    resolver.discoveryTask = null;
                    resolver.discovering = false;
                }
                break;
            }
            case 5: {
                LiveFragment fragment = (LiveFragment)this.target;
                // Kind 5: on the Fenbevik brand the snapshot is cropped per device id before it is
                // shown.
                if (AppUtils.isFenbevikBrand(fragment.context.getResources())) {
                    Bitmap bitmap = (Bitmap)this.arg;
                    fragment.snapshotView.setImageBitmap(AppUtils.cropBitmap(bitmap, fragment.deviceManager.getActiveDevice(true), true));
                } else {
                    fragment.snapshotView.setImageBitmap((Bitmap)this.arg);
                }
                break;
            }
            case 6: {
                View iconView = (View)this.arg;
                int left = iconView.getLeft();
                IconPageIndicator indicator = (IconPageIndicator)this.target;
                // Centers the selected icon: with left 300, indicator width 400 and icon width
                // 100, it scrolls to 300 - (400 - 100) / 2 = 150.
                indicator.smoothScrollTo(left - (indicator.getWidth() - iconView.getWidth()) / 2, 0);
                // The selector field is cleared once the scroll has been started.
                indicator.mIconSelector = null;
                break;
            }
            case 7: {
                View tabView = (View)this.arg;
                int left = tabView.getLeft();
                TabPageIndicator indicator = (TabPageIndicator)this.target;
                // Uses the same centering as kind 6, applied to the selected tab.
                indicator.smoothScrollTo(left - (indicator.getWidth() - tabView.getWidth()) / 2, 0);
                indicator.mTabSelector = null;
                break;
            }
            case 8: {
                ChoiceClickListener listener = (ChoiceClickListener)this.target;
                // granted stays false if the access call throws, so the UI callback still runs and
                // reports false.
                boolean granted = false;

                try {
                    DoorcomClient client = DoorcomClient.instance;
                    String value = (String)this.arg;
                    ChoiceListAdapter adapter = (ChoiceListAdapter)listener.target;
                    // The adapter supplies the context, title, message and cancelable flag; arg is
                    // the chosen value.
                    granted = client.accessDoor(adapter.context, adapter.title, adapter.message, value, adapter.cancelable);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((Activity)((ChoiceListAdapter)listener.target).context).runOnUiThread(new AccessResultRunnable(this, granted));
                break;
            }
            case 9: {
                ChoiceClickListener listener = (ChoiceClickListener)this.target;

                try {
                    DoorcomClient client = DoorcomClient.instance;
                    DialogListAdapter adapter = (DialogListAdapter)listener.target;
                    // The two -1 values and null are passed as fixed arguments; failures are only
                    // printed, and no result goes back to the UI.
                    client.playSound(adapter.context, adapter.title, adapter.subtitle, (String)this.arg, -1, -1, null, adapter.dismissOnSelect);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 10: {
                SwipeDeleteAdapter adapter = (SwipeDeleteAdapter)this.target;
                // The item is found by indexOf in the adapter's list and removed by that position.
                adapter.removeItem(adapter.items.indexOf((DeviceItem)this.arg));
                break;
            }
            case 11: {
                URL url = (URL)this.arg;

                try {
                    Context context = ((IntercomApp)this.target).getApplicationContext();
                    // Only the side effects of the check are kept here; any exception is printed.
                    DoorcomClient.checkUrlReachable(context, url, false, false);
                    boolean debugLogging = IntercomApp.debugLogging;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 13: {
                // The static running flag is checked only between packets, because receive blocks
                // until a datagram arrives.
                while(BroadcastMonitorService.running) {
                    BroadcastMonitorService service = (BroadcastMonitorService)this.target;

                    try {
                        // A new buffer for each packet, so the packet handed to the worker thread
                        // is not overwritten by the next receive. Datagrams longer than 256 bytes
                        // are cut to 256.
                        byte[] buffer = new byte[256];
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        DatagramSocket socket = (DatagramSocket)this.arg;
                        socket.receive(packet);
                        packet.getAddress().getHostAddress();
                        socket.getLocalPort();
                        (new Thread(new CameraTask(service, packet, socket, 8))).start();
                    } catch (Exception e) {
                        // A failed receive is printed and the loop goes on, checking the flag
                        // again.
                        e.printStackTrace();
                    }
                }

                // Once the flag is cleared, the socket is closed and the service stops itself.
                DatagramSocket socket = (DatagramSocket)this.arg;
                socket.close();
                BroadcastMonitorService service = (BroadcastMonitorService)this.target;
                service.stopSelf();
                break;
            }
            case 14: {
                // Kind 14: posts the log body as a form to the cloud server, then waits 5 seconds
                // before stopping the service, whatever the outcome of the post.
                ErrorLogService service = (ErrorLogService)this.target;
                byte[] body = (byte[])this.arg;

                try {
                    HttpURLConnection connection = (HttpURLConnection)AppUtils.buildIntercomUrl(null, "/intercom/errorlog").openConnection();
                    connection.setDoOutput(true);
                    // Redirects are not followed, so a redirect status becomes the answer.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestProperty("User-Agent", AppUtils.buildUserAgent(service.getApplicationContext()));
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("charset", "utf-8");
                    // The length is the byte count of the body that is about to be written.
                    connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                    connection.setUseCaches(false);
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body);
                    outputStream.close();
                    // The request goes out when its answer is asked for.
                    connection.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    new String(body, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The service is stopped after the post, the wait and the decode, whether each of
                // them succeeded or not.
                service.stopSelf();
                break;
            }
            case 16: {
                ConfigureDetailPeripheralHisFragment fragment = (ConfigureDetailPeripheralHisFragment)this.target;
                ColorPickerPopup popup = fragment.popup;
                Context context = fragment.context;
                // The callback wraps this instance with kind 0; the popup is anchored on the view
                // held in arg.
                ColorPickerCallback callback = new ColorPickerCallback(this, 0);
                popup.showPopup(context, (View)this.arg, callback);
                break;
            }
            case 17: {
                // The CameraTask's extra must be a TextView; it is set to the device's adminName.
                CameraTask cameraTask = (CameraTask)this.target;
                ((TextView)cameraTask.extra).setText(((IntercomDevice)this.arg).adminName);
                break;
            }
            case 18: {
                ImageView imageView = (ImageView)this.arg;
                imageView.startAnimation((Animation)this.target);
                break;
            }
            case 19: {
                HttpConnection2 connection = (HttpConnection2)this.target;

                // busy is cleared in finally, so the connection can take the next request even if
                // interrupting or connecting throws.
                try {
                    connection.interruptThreads();
                    connection.connect((HttpRequest)this.arg);
                } finally {
                    connection.busy.set(false);
                }
                break;
            }
            case 20: {
                // target is the fetching instance from fetchResource, and its own target is the
                // session.
                CloudRecordingSession session = (CloudRecordingSession)((TaskRunnable2)this.target).target;
                final byte[] data = (byte[])this.arg;

                // Only listeners that are CloudRecordingEntry are handled, each cast to
                // CloudRecordingPlayActivity, and each one writes and reports its own file.
                for (CloudRecordingItem item : (List<CloudRecordingItem>)session.listeners) {
                    if (item instanceof CloudRecordingEntry) {
                        final CloudRecordingPlayActivity activity = (CloudRecordingPlayActivity)item;
                        activity.downloading = false;

                        VideoRecording recording = activity.selectedRecording;
                        String dateText = DateFormats.FILE_NAME_FORMAT.format(recording.timestamp);
                        String recordingId = recording.id;
                        String recordingName = recording.name;

                        // The extension is the text after the last dot: "clip.front.mp4" gives
                        // ".mp4". A name with no dot gives a single part, so "clip" gives ".clip",
                        // and a null name gives no extension.
                        String extension = "";
                        if (recordingName != null) {
                            String[] parts = recordingName.split("\\.");
                            if (parts.length >= 1) {
                                extension = "." + parts[parts.length - 1];
                            }
                        }

                        // For example, id "42", the formatted date and ".mp4" give
                        // "42_<date>.mp4". The app name string and an underscore are then put in
                        // front of it.
                        String baseName = recordingId + "_" + dateText + extension;
                        Context context = IntercomApp.appContext;

                        OutputStream stream = null;
                        boolean saved = false;
                        try {
                            String fileName = context.getString(R.string.app_name_doorstation) + "_" + baseName;
                            File directory;
                            // From API 29 the file goes to the app-specific movies directory, and
                            // below that to the public movies directory.
                            if (Build.VERSION.SDK_INT >= 29) {
                                directory = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                            } else {
                                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                            }

                            try {
                                directory.mkdirs();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            File file = new File(directory.getAbsolutePath(), fileName);

                            try {
                                // An existing file with the same name is deleted first, so the new
                                // download replaces it.
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            ContentValues values = new ContentValues();
                            values.put("title", fileName);
                            values.put("_display_name", fileName);
                            values.put("mime_type", "video/mp4");
                            // date_added and date_modified are in seconds, while datetaken below
                            // is in milliseconds.
                            values.put("date_added", System.currentTimeMillis() / 1000L);
                            values.put("date_modified", System.currentTimeMillis() / 1000L);
                            ContentResolver resolver = context.getContentResolver();
                            int sdkInt = Build.VERSION.SDK_INT;
                            Uri collection;
                            // From API 29 the entry is inserted as pending on the external_primary
                            // volume; older versions record the file path in _data instead.
                            if (sdkInt >= 29) {
                                values.put("datetaken", System.currentTimeMillis());
                                values.put("is_pending", 1);
                                collection = MediaStore.Video.Media.getContentUri("external_primary");
                            } else {
                                values.put("_data", file.getAbsolutePath());
                                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            }

                            Uri uri = resolver.insert(collection, values);
                            ParcelFileDescriptor descriptor = null;
                            // If the insert returns no URI, the bytes are written straight to the
                            // file.
                            if (uri == null) {
                                stream = new FileOutputStream(file);
                            } else {
                                uri.toString();
                                if (sdkInt >= 29) {
                                    // The descriptor is kept so that it can be closed after the
                                    // write, before the pending flag is cleared.
                                    descriptor = context.getContentResolver().openFileDescriptor(uri, "w");
                                    stream = new FileOutputStream(descriptor.getFileDescriptor());
                                } else {
                                    stream = context.getContentResolver().openOutputStream(uri);
                                }
                            }

                            stream.write(data);
                            stream.flush();
                            stream.close();
                            values.clear();
                            // the pending entry becomes visible once the write is done
                            if (uri != null && sdkInt >= 29) {
                                descriptor.close();
                                values.put("is_pending", 0);
                                context.getContentResolver().update(uri, values, (String)null, (String[])null);
                            }

                            try {
                                // Scan broadcasts are sent for the file path and, if one exists,
                                // for the content URI; a failure here does not stop the save.
                                context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                                if (uri != null) {
                                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                String scanPath;
                                if (uri != null) {
                                    scanPath = uri.toString();
                                } else {
                                    scanPath = Uri.fromFile(file).toString();
                                }

                                // A direct scan is also requested, using the content URI if there
                                // is one and the file URI otherwise.
                                MediaScannerConnection.scanFile(context, new String[]{scanPath}, (String[])null, new MediaScanListener());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This is reached only if every step before it, up to the writes,
                            // completed without an exception.
                            saved = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The stream may already be closed; an exception from this second
                            // close is ignored.
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (Exception e) {
                                    e.getMessage();
                                }
                            }
                        }

                        // The success or failure HUD is shown on the activity that made the
                        // request.
                        if (saved) {
                            HudManager.showSuccessHud(activity, FenbevikUtils.getAppString(R.string.history_cloud_video_download_hud_message_saved));
                        } else {
                            HudManager.showErrorHud(activity, FenbevikUtils.getAppString(R.string.history_cloud_video_download_hud_message_savefailed));
                        }

                        // Playback resumes whether or not the save worked.
                        activity.videoView.start();
                    }
                }
                break;
            }
            case 21:
                // Kind 21 fetches the resource and then posts kind 20 or an ErrorHandler to the
                // main looper.
                this.fetchResource();
                break;
            // Every kind without its own case, including 12 and 15, comes here. target must be a
            // NetworkTaskRunnable whose key is a JsonCallback, and arg must be a JSONObject.
            default:
                ((JsonCallback)((NetworkTaskRunnable)this.target).key).onResult((JSONObject)this.arg);
        }

    }
}
