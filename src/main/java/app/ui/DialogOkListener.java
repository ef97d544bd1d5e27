/*
 * Handles a dialog confirmation in one of two ways, chosen by kind. Kind 0 applies a chosen button
 * sound to admin settings, either by starting a custom sound upload or by storing the new sound
 * and marking the settings changed. Any other kind adds or replaces a text line in a list
 * fragment, using the text from an edit field. owner and other are untyped and cast per kind, and
 * flag and index take their meaning from the branch.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import app.admin.TextLineItem;
import app.admin.TextLineManagementFragment;
import app.ui.FavoriteDetailHelper;
import app.adapter.RingtoneAdapter2;
import app.fenbevik.core.DiskBitmapCache;
import app.enroll.CustomSoundUploadTask;
import app.util.FenbevikUtils;

public final class DialogOkListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object other;
    /**
     * For text lines, true replaces the entry at index and false appends a new one. For sounds,
     * true allows the custom-upload path.
     */
    public final boolean flag;
    public final int index;

    public DialogOkListener(Object owner, Object other, boolean flag, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.other = other;
        this.flag = flag;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            default: {
                final String string = ((EditText)this.other).getText().toString();
                final TextLineManagementFragment entryListFragment = (TextLineManagementFragment)this.owner;
                entryListFragment.settingsController.getClass();
                // Empty input does nothing and leaves the dialog open; only non-empty text changes
                // the list and dismisses the dialog.
                if (string.length() > 0) {
                    if (this.flag) {
                        entryListFragment.items.set(this.index, new TextLineItem(string));
                    }
                    else {
                        entryListFragment.items.add(new TextLineItem(string));
                    }
                    // The adapter is notified after the list change so that the shown rows match
                    // items.
                    entryListFragment.adapter_TextItems.notifyDataSetChanged();
                    dialogInterface.dismiss();
                }
                return;
            }

            case 0: {
                final RingtoneAdapter2 ringtoneAdapter2 = (RingtoneAdapter2)this.other;
                // The name at defaultIndex is mapped to a position in DiskBitmapCache.titles, the
                // button sounds; -1 if absent.
                final String s = ringtoneAdapter2.ringtoneNames[ringtoneAdapter2.defaultIndex];
                final SoundSettingsClickListener soundSettingsClickListener = (SoundSettingsClickListener)this.owner;
                // Builds a fresh sound object from the firmware's profileC feature. It replaces
                // the stored button sound only in the else branch below.
                final DiskBitmapCache favoriteDetailHelper = new DiskBitmapCache(null, soundSettingsClickListener.settings.info.getFirmwareVersion().getFeature(FenbevikUtils.profileC));
                favoriteDetailHelper.quality = DiskBitmapCache.titles.indexOf(s);
                favoriteDetailHelper.resetSound();
                final boolean replace = this.flag;
                final AdminSettingsFragment adminSettingsFragment = soundSettingsClickListener.settings;
                // The upload path needs replace true, selectedIndex 0 and defaultIndex equal to
                // index. For example, with flag true, selectedIndex 0 and defaultIndex 2 == index
                // 2, the upload starts; with selectedIndex 1 the sound is stored instead. If no
                // URI was picked, nothing happens and the new sound object is dropped.
                if (replace && ringtoneAdapter2.selectedIndex == 0 && ringtoneAdapter2.defaultIndex == this.index) {
                    if (adminSettingsFragment.selectedUri != null) {
                        new CustomSoundUploadTask(adminSettingsFragment.selectedUri, adminSettingsFragment.device, adminSettingsFragment.info, adminSettingsFragment.configSync, adminSettingsFragment.settings, false, adminSettingsFragment.context, new FavoriteDetailHelper(adminSettingsFragment, false)).execute(new Void[0]);
                    }
                }
                else {
                    adminSettingsFragment.settings.buttonSound = favoriteDetailHelper;
                    adminSettingsFragment.buttonSoundSelection.setText((String)favoriteDetailHelper.store);
                    // Shows the sound's store value as the selection text and marks the settings
                    // as changed.
                    adminSettingsFragment.setChanges(true);
                }
                return;
            }
        }
    }
}
