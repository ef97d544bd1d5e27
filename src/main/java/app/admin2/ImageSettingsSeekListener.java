/*
 * Handles slider moves on the image settings screen: index 0 stores progress under key 0 of the
 * fragment's settingValues, any other index under key 1, and letting go of the slider marks the
 * controller as changed.
 */
package app.admin2;

import android.widget.SeekBar;

public final class ImageSettingsSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int index;
    public final ImageSettingsFragment fragment;

    public ImageSettingsSeekListener(ImageSettingsFragment imageSettingsFragment, int i) {
        index = i;
        fragment = imageSettingsFragment;
    }

    private void onSeekStart(SeekBar seekBar) {
    }

    private void onSeekStop(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (index) {

            case 0:
                // Only user drags are stored, so progress changes made in code leave settingValues
                // as it is.
                if (fromUser) {
                    ImageSettingsFragment f = fragment;
                    f.settingValues.put(0, progress);
                }
                break;

            default:
                if (fromUser) {
                    ImageSettingsFragment f = fragment;
                    f.settingValues.put(1, progress);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Both branches do the same, so the change flag is set once per released drag whatever the
        // index.
        switch (index) {

            case 0:
                fragment.controller.setChanges(true);
                break;

            default:
                fragment.controller.setChanges(true);
                break;
        }
    }
}
