/*
 * Routes each user move of a seek bar to the screen object given as target, cast according to
 * kind, so the target must be of the class its kind expects or the cast fails. For the media
 * player kind, touch start and stop also pause and restart the controls' position updates; every
 * other kind ignores the touch callbacks. Values come from progress: the repeat counts are
 * progress plus one, the volumes are progress unchanged.
 */
package de.solnotia.intercomlib.view;

import android.widget.SeekBar;

import com.fenbevik.fenbevik.R;

import app.admin.InfoPanelFragment;
import app.peripheral.settings.HisSettingsFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralDoorChimeFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralHisFragment;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment;
import settings.GeofenceFragment;

/**
 * Seek bar listener shared by several screens; the kind picks the target: 0 media player
 * position, 1 info panel LED brightness, 3 door chime repeat count, 4 indoor station repeat count,
 * 5 door chime volume, 6 indoor station chime volume, 7 geofence radius. Each user move stores the
 * new value, refreshes the label and marks the screen changed.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final int kind;

    /**
     * Target and kind never change after construction, so each seek bar needs its own instance.
     */
    public SeekBarListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes (the initial value, the playback position updates) store nothing.
        if (!fromUser) {
            return;
        }
        // Every case returns after its update, so one call changes one screen. Any kind without
        // its own case, not only 7, reaches the geofence branch.
        switch (kind) {
            case 0: {
                MediaPlayerControls controls = (MediaPlayerControls) target;
                // Without a player the move is ignored and the labels stay as they were.
                if (controls.mediaPlayer != null) {
                    controls.mediaPlayer.seekTo(progress);
                    // The labels follow the new position at once rather than waiting for the next
                    // position update.
                    controls.updateTimeLabels(progress);
                }
                return;
            }
            case 1: {
                // Ten steps of 10 %: step 0 is 10 %, step 9 is 100 %.
                InfoPanelFragment panel = (InfoPanelFragment) target;
                int brightness = (progress + 1) * 10;
                panel.configuration.height = brightness;
                panel.brightnessText.setText(panel.getString(R.string.admin_configure_doorcom_imagesettings_brightness)
                        + ": " + brightness + "%");
                panel.settings.setChanges(true);
                return;
            }
            case 3: {
                ConfigureDetailPeripheralDoorChimeFragment chime = (ConfigureDetailPeripheralDoorChimeFragment) target;
                // Progress 0 means one repeat: progress 4 stores 5, so the bar's maximum sets the
                // largest count.
                chime.config2.repeatCount = progress + 1;
                chime.updateRepeatLabel();
                chime.setChanges(true);
                return;
            }
            case 4: {
                ConfigureDetailPeripheralHisFragment his = (ConfigureDetailPeripheralHisFragment) target;
                // As for the door chime, progress 2 stores 3 repeats.
                his.config3.repeatDoorbell = progress + 1;
                his.updateRepeatLabel();
                his.setChanges(true);
                return;
            }
            case 5: {
                ConfigurePeripheralDoorChimeFragment chime = (ConfigurePeripheralDoorChimeFragment) target;
                // The volume is stored unscaled: progress 7 stores 7.
                chime.peripheral.volume = progress;
                chime.updateVolumeText();
                chime.setChanges(true);
                return;
            }
            case 6: {
                HisSettingsFragment his = (HisSettingsFragment) target;
                // chimeVolume is also progress unscaled.
                his.peripheral.chimeVolume = progress;
                his.refreshVolumeLabel();
                his.setChanges(true);
                return;
            }
            default: {
                // Steps of 100 m: progress 0 is 100 m.
                GeofenceFragment geofence = (GeofenceFragment) target;
                // Progress 4 gives (4 + 1) * 100 = 500 m. The same value goes to the label, the
                // location service and the saved geofence settings.
                int meters = (progress + 1) * 100;
                geofence.distanceMeterText.setText(meters + "m");
                geofence.locationService.radius = meters;
                geofence.geofenceSettings.geofenceRadius = meters;
                // If the map circle doesn't exist, only the stored values and the label change.
                if (geofence.radiusCircle != null) {
                    geofence.radiusCircle.setRadius(meters);
                }
                geofence.settings.setChanges(true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (kind == 0) {
            // The position updates pause while the user drags, so they don't move the thumb back.
            MediaPlayerControls controls = (MediaPlayerControls) target;
            controls.handler.removeCallbacks(controls.seekUpdateTask);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Any pending position update is removed before restarting, so only one chain of updates
        // runs.
        if (kind == 0) {
            MediaPlayerControls controls = (MediaPlayerControls) target;
            if (controls.mediaPlayer != null) {
                controls.handler.removeCallbacks(controls.seekUpdateTask);
                controls.startSeekUpdates();
            }
            // The update thread restarts whenever the controls layout exists, even if there is no
            // player.
            if (controls.controlsLayout != null) {
                controls.startUpdateThread();
            }
        }
    }
}
