/*
 * Plays one cloud-stored recording and lets the user download it. onCreate reads the credentials,
 * host, selected recording and recording list from the intent extras, and finishes unless the
 * credentials, host and recording are all present. It then builds a CloudRecordingSession, adds
 * itself to that session's second list, and wires the player buttons to RecordingNavigator
 * instances. onResume plays the recording's URL. A long press pauses playback and opens a context
 * menu whose added item starts a background download; the downloading flag decides whether
 * playback resumes when the menu closes.
 */
package de.solnotia.intercomlib.activities.history;

import app.ui.TaskRunnable2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.navigation.RecordingNavigator;

import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.BaseVideoPlayActivity;

import app.device.VideoRecording;

import app.session.CloudRecordingSession;

import app.dialog.HudManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import intercom.config.ScheduleRequest;
import intercom.config.CloudRecordingEntry;

public class CloudRecordingPlayActivity extends BaseVideoPlayActivity implements CloudRecordingEntry {
    public static final int DEFAULT_VALUE = 0;

    public String devicePassword;
    public String deviceHost;
    public String username;
    /**
     * Set when a download starts and cleared only by a GET_VIDEOFILE error; while it is true,
     * closing the context menu leaves the video paused.
     */
    public boolean downloading;

    /**
     * Replayed through playVideo on every onResume, so returning to this activity starts playback
     * again.
     */
    public URI videoUri;

    public VideoRecording selectedRecording;

    public ArrayList recordingList;

    public CloudRecordingSession recordingProvider;

    public MenuItem downloadMenuItem;

    // --------------

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register contextmenu handler
        registerVideoContextMenu();

        // get user, password and host from the intent extras
        this.username = (String) getIntent().getExtras().getSerializable("du");
        this.devicePassword = (String) getIntent().getExtras().getSerializable("dp");
        this.deviceHost = (String) getIntent().getExtras().getSerializable("dth");
        this.selectedRecording = (VideoRecording) getIntent().getExtras().getSerializable("sr");
        this.recordingList = (ArrayList) getIntent().getExtras().getSerializable("rl");

        // if we don't have input data, quit
        if (this.username == null || this.devicePassword == null || this.deviceHost == null) {
            // Returning right after finish() skips building the session; an activity finished
            // inside onCreate goes on to onDestroy without onResume, so playVideo is never reached
            // with a null URI.
            finish();
            return;
        }

        // if we don't have a video selected, quit
        if (this.selectedRecording == null) {
            finish();
            return;
        }

        // our recording session
        this.recordingProvider = new CloudRecordingSession(username, devicePassword, deviceHost);
        ((List) this.recordingProvider.second).add(this);

        // fetch video url
        this.videoUri = this.selectedRecording.url;

        // play on fullscreen
        playerControls.setOnFullscreenButtonClickListener(new RecordingNavigator(this));

        // support scrolling
        playerControls.setOnNextButtonClickListener(new RecordingNavigator(this));
        playerControls.setOnPreviouseButtonClickListener(new RecordingNavigator(this));
    }

    /**
     * Sets downloading before the thread starts because choosing the menu item is followed by
     * onContextMenuClosed, which must already see the flag and keep the video paused.
     */
    public final void startDownload() {
        HudManager.showSpinnerHud(this, FenbevikUtils.getAppString(R.string.history_cloud_video_download_hud_message_begin));

        downloading = true;
        // the download runs on a background thread
        new Thread(new TaskRunnable2(recordingProvider, selectedRecording.url, 21)).start();
    }

    /**
     * Starts the download only for request code 1653 and only when the first requested permission
     * was granted; a cancelled request gives an empty array, and nothing happens.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // check which request we're responding to
        if (requestCode == 1653) {
            // if the request is cancelled, the result arrays are empty
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                startDownload();
            }
        }
        return;
    }

    @Override
    public final void onResume() {
        super.onResume();
        playVideo(videoUri);
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onRecordingDownloadError(Enum statusCode) {
        // Only a GET_VIDEOFILE status clears the download state and shows the failure HUD; any
        // other status is ignored and leaves downloading set.
        if ((ScheduleRequest) statusCode == ScheduleRequest.GET_VIDEOFILE) {
            downloading = false;
            HudManager.showErrorHud(this, FenbevikUtils.getAppString(R.string.history_cloud_video_download_hud_message_downloadfailed));
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int menuGroup = 0;
        int menuItemId = v.getId();

        // The item reuses the long-pressed view's id in group 0, but onContextItemSelected
        // recognises it by object identity with downloadMenuItem, not by id.
        downloadMenuItem = menu.add(menuGroup,
                menuItemId,
                0,
                R.string.history_cloud_video_download_label);

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem == downloadMenuItem) {
            startDownload();

            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public final void onVideoLongPress(View view) {
        // show popup
        try {
            // Pausing first keeps the video from playing behind the menu; if opening the menu
            // throws, the exception is printed and the video stays paused.
            videoView.pause();
            openContextMenu(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onContextMenuClosed(Menu menu) {
        // restart video, unless a download was started
        if (!downloading) {
            videoView.start();
        }
        super.onContextMenuClosed(menu);
    }
}
