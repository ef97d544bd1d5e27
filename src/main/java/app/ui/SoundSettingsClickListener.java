/*
 * Opens a dialog for choosing the button sound of the device being administered. A firmware
 * feature flag decides which sound set DiskBitmapCache loads; its file names and display titles go
 * to a RingtoneAdapter2 that preselects the current setting. The list's selection listener and the
 * yes button both receive the same flag and the position of the "custom" entry, while the no
 * button gets only the adapter.
 */
package app.ui;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.adapter.RingtoneAdapter2;
import app.fenbevik.core.DiskBitmapCache;
import app.device.IntercomDevice;
import app.util.FenbevikUtils;

import java.util.Arrays;

public final class SoundSettingsClickListener implements View.OnClickListener {
    public final AdminSettingsFragment settings;

    public SoundSettingsClickListener(AdminSettingsFragment settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(final View view) {
        IntercomDevice intercomDevice = AdminSettingsFragment.sharedDevice;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.settings.context);
        builder.setTitle(this.settings.getString(R.string.admin_expert_button_sound_title));
        final ListView listView = new ListView(this.settings.context);
        final boolean enabled = this.settings.info.getFirmwareVersion().getFeature(FenbevikUtils.profileC);
        DiskBitmapCache.loadSounds(enabled);
        final String[] array = (String[]) DiskBitmapCache.files.toArray(new String[DiskBitmapCache.files.size()]);
        // indexOf gives -1 when the loaded files contain no "custom" entry.
        final int index = Arrays.asList(array).indexOf("custom");
        DiskBitmapCache.loadSounds(enabled);
        final String[] array2 = (String[]) DiskBitmapCache.titles.toArray(new String[DiskBitmapCache.titles.size()]);
        final RingtoneAdapter2 adapter = new RingtoneAdapter2(this.settings.context, array2, array, false);
        // The stored buttonSound.quality serves as the preselected list position.
        adapter.defaultIndex = this.settings.settings.buttonSound.quality;
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        builder.setView(listView);
        adapter.selectionListener = new SoundSelectListener(this, enabled, adapter, index);
        builder.setPositiveButton(android.R.string.yes, new DialogOkListener(this, adapter, enabled, index, 0));
        builder.setNegativeButton(android.R.string.no, new DialogClickListener6(adapter, 0));
        builder.create().show();
    }
}
