/*
 * Seek bar listener for the mobile-device gain on the device settings page. Each progress change
 * marks the page changed and relabels its header with a percentage. Releasing the bar at 60 or
 * above shows the volume alert.
 */
package app.ui;

import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

public final class GainSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final DeviceSettingsFragment page;

    public GainSeekBarListener(DeviceSettingsFragment page) {
        this.page = page;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DeviceSettingsFragment page = this.page;
        // fromUser is not checked, so changes made in code also mark the page changed.
        page.setChanges(true);
        // The label shows progress plus one, so progress 59 reads 60%.
        page.mobileVolumeHeader.setText(page.getResources().getString(R.string.gain_mobile_device) + ": " + (progress + 1) + "%");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getProgress() < 60) {
            return;
        }
        DeviceSettingsFragment page = this.page;
        // pendingReload is set before the dialog shows, so later releases skip the alert while the
        // flag stays true.
        if (!page.pendingReload) {
            page.pendingReload = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(page.context);
            builder.setMessage(page.context.getString(R.string.alert_volume)).setCancelable(false).setPositiveButton(R.string.common_ok, new DialogClickListener3(this, 6));
            builder.create().show();
        }
    }
}
