/*
 * Keeps a seek bar, its value label and the camera fragment's level settings in step. User moves
 * update the label and mark the controller changed, while other progress changes snap the bar back
 * to the stored level. Releasing the bar writes the level into the configs.
 */
package app.admin2;

import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public final class ProgressSyncListener implements SeekBar.OnSeekBarChangeListener
{
    public ProgressSyncListener(CameraFragment owner, TextView label, SeekBar seek)
    {
        this.owner = owner;
        this.label = label;
        this.seekBar = seek;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            owner.controller.setChanged(true);

            String value = CameraFragment.formatValue(progress);
            label.setText(value);

            this.seekBar.setProgress(progress);
        }
        else
        {
            int level;

            // The extended config's level is used whenever the device reports extra settings;
            // otherwise the basic config's level is used.
            if (owner.controller.info.hasExtraSettings)
            {
                level = owner.extendedConfig.level;
            }
            else
            {
                level = owner.basicConfig.level;
            }
            this.seekBar.setProgress(CameraFragment.toProgress(level));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The basic level is always written, and the extended one only when extra settings exist,
        // matching the source read in onProgressChanged.
        owner.basicConfig.level = CameraFragment.fromProgress(owner, seekBar.getProgress());
        if (owner.controller.info.hasExtraSettings)
        {
            owner.extendedConfig.level = CameraFragment.fromProgress(owner, seekBar.getProgress());
        }
    }

    public final CameraFragment owner;

    public final TextView label;

    public final SeekBar seekBar;
}
