/*
 * Warns about downsampling when a ringtone spinner moves to a chosen entry. The dialog appears
 * only if the warning is enabled, the adapter's selectedIndex is 0 and the new position equals
 * targetPosition. Cancel is handled by DialogDismissListener, and Continue by DialogClickListener3
 * with this listener. All other selections and an emptied selection do nothing.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.adapter.RingtoneAdapter2;
import app.admin.BaseFragment;
import app.device.IntercomDevice;

public final class SoundSelectListener implements AdapterView.OnItemSelectedListener {

    public final RingtoneAdapter2 settings;
    public final SoundSettingsClickListener owner;
    public final int targetPosition;
    public final boolean warnEnabled;

    public SoundSelectListener(SoundSettingsClickListener o, final boolean enableWarning,
                      final RingtoneAdapter2 adapter, final int pos) {
        owner = o;
        warnEnabled = enableWarning;
        settings = adapter;
        targetPosition = pos;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // selectedIndex is read from the adapter at the moment of selection; for example, with
        // targetPosition 2, choosing position 2 shows the warning only while the adapter's
        // selectedIndex is still 0.
        if (warnEnabled && settings.selectedIndex == 0 && position == targetPosition) {
            BaseFragment fragment = owner.settings;
            IntercomDevice _device = AdminSettingsFragment.sharedDevice;
            Context context = fragment.context;
            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setTitle(owner.settings.getString(R.string.upload_custom_sound))
                    .setMessage(owner.settings.getString(R.string.upload_custom_sound_downsampling_warning))
                    .setNegativeButton(R.string.common_cancel, new DialogDismissListener(1))
                    .setPositiveButton(R.string.common_continue, new DialogClickListener3(this, 1));
            b.create().show();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

}
