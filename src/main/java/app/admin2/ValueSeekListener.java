/*
 * Writes every seek bar progress, whether from the user or not, into the camera fragment's
 * basicConfig.gain and shows the matching motion sensitivity label. owner and label must be
 * assigned before the first change, and owner.target must be a CameraFragment.
 */
package app.admin2;

import android.widget.SeekBar;
import android.widget.TextView;

import app.util.FenbevikUtils;

public final class ValueSeekListener implements SeekBar.OnSeekBarChangeListener
{
    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        CameraFragment owner = (CameraFragment) this.owner.target;
        owner.basicConfig.gain = progress;
        String value = FenbevikUtils.getMotionSensitivityLabel(progress);
        label.setText(value);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    public CallbackHandler owner;
    public TextView label;
}
