/*
 * Shows an incoming call taken from the launching intent. onCreate reads the caller and display
 * data from intent extras, looks up the calling device in IntercomRegistry, fills in the texts and
 * wires the open, talk, decline and navigation clicks. On first creation it silences any earlier
 * alert, starts a ringtone on the ring stream and runs a MultiTask; after recreation it shows the
 * cached picture or a placeholder instead. The player, vibrator and picture are static, so a new
 * instance can silence or reuse what an earlier one started. A real exit silences alerts and, if
 * shouldRelaunch is set, reposts the call as a notification.
 */
package de.solnotia.intercomlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.AddressResolver;
import app.model.IntercomRegistry;
import app.fenbevik.core.PasswordCipher;
import app.ui.ActionRunnable;
import app.ui.CallNotificationClickListener;
import app.ui.MediaPreparedListener;
import app.ui.MultiModeReceiver;
import app.ui.MultiTask;
import app.ui.NavigationClickListener;
import app.ui.PostOnCompletionListener;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.C2DMLibReceiver;
import de.solnotia.intercomlib.view.ZoomableImageView;

/**
 * Activity shown over the lock screen for an incoming intercom call
 */
public class CallNotificationActivity extends Activity {

    public ZoomableImageView pictureView;
    public ProgressBar pictureProgress;

    public IntercomDevice contact;
    public IntercomInfo callInfo;
    public Intent callIntent;
    /**
     * These values are kept from the extras so that onPause can rebuild the same notification.
     */
    public String tag;
    public int notificationId;
    public String title;
    public String subtitle;
    public int smallIconRes;
    public String channelId;

    /**
     * Set to true when a ringtone is started in onCreate and cleared by stopAlerts.
     */
    public boolean ringing;
    public boolean open;

    /**
     * Static, so it outlives this instance, and a later instance's stopAlerts can stop a ringtone
     * started earlier.
     */
    public static MediaPlayer ringtonePlayer;
    public static Vibrator vibrator;

    /**
     * Shown when the activity is recreated; a null value falls back to a placeholder image.
     */
    public static Bitmap cachedPicture;

    public String showOpenTalk;
    public boolean shouldRelaunch;

    /**
     * The filter starts with this class's name as an action and gains ACTION_SCREEN_OFF in
     * onCreate, so one receiver gets both.
     */
    public final IntentFilter screenOffFilter = new IntentFilter(CallNotificationActivity.class.getName());
    public final MultiModeReceiver screenOffReceiver = new MultiModeReceiver(this, 0);

    /**
     * setFlags replaces any flags the intent already had. The lockscreen extra is read back by
     * IntercomBaseActivity.onResume to add window flags, and this activity finishes after handing
     * over.
     */
    public static void relaunchWithIntent(CallNotificationActivity activity, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_handle_lockscreen", true);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Each stop is guarded separately, so if the player throws, for example when stopped in an
     * invalid state, the vibrator is still cancelled.
     */
    public final void stopAlerts() {
        ringing = false;
        if (ringtonePlayer != null)
            try { ringtonePlayer.stop(); } catch (Exception ignored) { }
        if (vibrator != null)
            try { vibrator.cancel(); } catch (Exception ignored) { }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_notification);

        // Runs on every creation, including recreation after a configuration change.
        AddressResolver.getInstance().startDiscovery(this);

        // The four window flags are combined and added in one call so the activity turns the
        // screen on and appears above the keyguard.
        int m = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        m |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        m |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        m |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(m);

        TextView titleTV = (TextView)findViewById(R.id.activity_call_notification_title_tv);
        TextView subtitleTV = (TextView)findViewById(R.id.activity_call_notification_subtitle_tv);
        pictureView = (ZoomableImageView)findViewById(R.id.activity_call_notification_picture_iv);
        pictureProgress = (ProgressBar)findViewById(R.id.activity_call_notification_picture_pb);
        ImageView logoIV = (ImageView)findViewById(R.id.activity_call_notification_logo_iv);
        ImageButton openBtn = (ImageButton)findViewById(R.id.activity_call_notification_open_btn);
        ImageButton talkBtn = (ImageButton)findViewById(R.id.activity_call_notification_talk_btn);
        ImageButton declineBtn = (ImageButton)findViewById(R.id.activity_call_notification_decline_btn);

        String userId;
        Intent intent = getIntent();
        // Without the user extra, none of the call fields are set, the open and talk buttons get
        // no listeners, and no ringtone starts because callInfo stays null.
        if (intent != null && intent.hasExtra("extra_intercom_user")) {
            callIntent = intent;
            userId = intent.getStringExtra("extra_intercom_user");
            // The registry lookup goes by a prefix of the user id, and the exact device is then
            // found within that result.
            callInfo = IntercomRegistry.getInstance().getDeviceByPrefix(userId);
            contact = callInfo.findDevice(userId);
            title = intent.getStringExtra("extra_title");
            subtitle = intent.getStringExtra("extra_subtitle");
            tag = intent.getStringExtra("extra_tag");
            notificationId = intent.getIntExtra("extra_notification_id", 1002);
            smallIconRes = intent.getIntExtra("extra_small_icon", 2131231093);
            channelId = intent.getStringExtra("extra_channel_id");
            showOpenTalk = intent.getStringExtra("extra_show_open_talk");

            titleTV.setText(title);
            subtitleTV.setText(subtitle);

            openBtn.setOnClickListener(new CallNotificationClickListener(this, userId, 0));
            talkBtn.setOnClickListener(new CallNotificationClickListener(this, userId, 1));
        }

        declineBtn.setOnClickListener(new NavigationClickListener(this, 0));
        NavigationClickListener navClickListener = new NavigationClickListener(this, 1);
        logoIV.setOnClickListener(navClickListener);
        pictureView.setOnClickListener(navClickListener);

        // callInfo is set only in the extras branch above, so intent is known to be non-null here.
        if (savedInstanceState == null && callInfo != null) {
            // this is first activity launch
            String sound = intent.getStringExtra("extra_sound");
            Uri soundId = Uri.parse(sound);

            // Stopping first silences anything left by an earlier instance before the static
            // player is replaced.
            stopAlerts();

            ringing = true;

            try {
                ringtonePlayer = new MediaPlayer();
                // Bound to the looper of the thread running onCreate, so the completion action is
                // posted back to that thread.
                Handler handler = new Handler();
                ActionRunnable onPlayCompleted = new ActionRunnable(this, 8);

                ringtonePlayer.reset();
                // The stream type has to be set before prepare, which is why it comes right after
                // reset.
                ringtonePlayer.setAudioStreamType( AudioManager.STREAM_RING );
                ringtonePlayer.setOnCompletionListener(new PostOnCompletionListener(handler, onPlayCompleted));
                ringtonePlayer.setLooping(false);
                ringtonePlayer.setDataSource(this, soundId);
                ringtonePlayer.setOnPreparedListener(new MediaPreparedListener(this, 0));
                // Prepares synchronously. Any failure here, such as an unreadable sound, is
                // printed, and the screen still shows without a ringtone.
                ringtonePlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }

            new MultiTask(this, 1).execute();

        } else {
            // On recreation no new ringtone starts; the picture comes from the static cache and
            // the progress indicator is hidden.
            if (cachedPicture != null) {
                pictureView.setImageBitmap(cachedPicture);
                pictureView.setScaleType(ImageView.ScaleType.MATRIX);
            } else {
                pictureView.setImageResource(2131230873);
                pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            pictureProgress.setVisibility(View.GONE);
        }

        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on every creation and removed in onDestroy, which keeps the registrations
        // paired.
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    @Override
    public final void onPause() {
        // A configuration change keeps the ringtone going; only a real exit silences it.
        if (!isChangingConfigurations()) { // if activity is about to terminate
            if (shouldRelaunch) {
                try {
                    PasswordCipher.getInstance();
                    Intent intent = new Intent(this, MainContainerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Copies the original call's extras, so the notification opens the main screen
                    // with the same call data.
                    intent.putExtras(callIntent);
                    Uri soundId = Uri.parse("android.resource://" + getPackageName() + "/raw/-1");
                    getSharedPreferences(getPackageName(), 0);

                    // Reuses the original tag and id; any failure while building the notification
                    // is swallowed so that alerts are still stopped below.
                    C2DMLibReceiver.postNotification(this, tag, notificationId, intent,
                            title, subtitle, soundId, smallIconRes, channelId, contact, callInfo, showOpenTalk, cachedPicture, false, null);
                } catch (Exception ignored) { }
            }
            stopAlerts();
            open = false;
        }
        super.onPause();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // These keys only silence the alert; returning true keeps them from reaching the default
        // key handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            stopAlerts();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final void onDestroy() {
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }
}
