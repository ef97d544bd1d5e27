/*
 * Seek bar listener for the secondary speaker volume on the device settings page. Each change
 * marks the page changed and relabels the header with a percentage. Releasing the bar outside 41
 * to 59 shows the volume alert once while pendingReload is unset.
 */
package app.ui;

import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

public final class SecondarySpeakerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final DeviceSettingsFragment page;

    public SecondarySpeakerSeekBarListener(DeviceSettingsFragment page) {
        this.page = page;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DeviceSettingsFragment page = this.page;
        page.setChanges(true);
        // The label shows progress plus one, so progress 0 reads 1%.
        page.speakerVolumeHeader.setText(page.getResources().getString(R.string.cfg_sec_speacker) + ": " + (progress + 1) + "%");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // Only progress 41 to 59 passes silently; both 40 and 60 show the alert.
        if (progress > 40 && progress < 60) {
            return;
        }
        DeviceSettingsFragment page = this.page;
        if (!page.pendingReload) {
            page.pendingReload = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(page.context);
            builder.setMessage(page.context.getString(R.string.alert_volume)).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogClickListener3(this, 7));
            builder.create().show();
        }
    }
}
