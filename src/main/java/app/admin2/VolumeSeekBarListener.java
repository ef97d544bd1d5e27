/*
 * Writes a seek bar's position into the SIP fragment's mic or speaker volume, marks the settings
 * as changed and refreshes the matching label. kind 0 selects the microphone and any other value
 * the speaker.
 */
package app.admin2;

import android.widget.SeekBar;

import com.fenbevik.fenbevik.R;

public final class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final SipSettingsFragment fragment;

    public VolumeSeekBarListener(final SipSettingsFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // fromUser is not checked, so changing the progress in code also marks the settings
        // changed.
        switch (kind) {
        case 0: {
            final SipSettingsFragment frag = fragment;
            frag.setChanges(true);
            // The stored volume is one above the bar position, so a bar at 0 gives volume 1 and a
            // bar at 9 gives 10.
            frag.settings.micVolume = seekBar.getProgress() + 1;
            frag.setVolumeLabel(frag.micVolumeLabel, frag.micVolumeBar, R.string.admin_sip_settings_mic_volume);
        }
        break;
        default:
            final SipSettingsFragment sipSettingsFragment = fragment;
            sipSettingsFragment.setChanges(true);
            sipSettingsFragment.settings.speakerVolume = seekBar.getProgress() + 1;
            sipSettingsFragment.setVolumeLabel(sipSettingsFragment.speakerVolumeLabel, sipSettingsFragment.speakerVolumeBar, R.string.admin_sip_settings_spk_volume);
            break;
        }
    }

    private void onMicTrackingStarted(final SeekBar seekBar) {
    }

    private void onSpeakerTrackingStarted(final SeekBar seekBar) {
    }

    private void onMicTrackingStopped(final SeekBar seekBar) {
    }

    private void onSpeakerTrackingStopped(final SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        int id = kind;
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        int id = kind;
    }
}
