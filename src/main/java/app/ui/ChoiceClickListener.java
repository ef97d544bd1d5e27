/*
 * Handles a tap on one entry of a list or choice control; the kind chosen at construction decides
 * how the target is cast and what the stored index means. Depending on kind, the index selects one
 * of: a protocol's favourites list, an archive position counted from the end, a tab, a token or
 * sound sent on a background thread, a radio button, a gallery image, a slider page, a peripheral
 * config, or a storey call sound. Background work goes through TaskRunnable2, with this listener
 * as its first argument.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import app.adapter.ChoiceListAdapter;
import app.adapter.DialogListAdapter;
import app.adapter.IndexHolder;
import app.adapter.MultiModeAdapter;
import app.admin.ImageAdapter;
import app.admin.ImageGalleryFragment;
import app.admin.ImageItem;
import app.admin2.FavoritesFragment;
import app.peripheral.settings.HisSettingsFragment;
import app.device.IntercomDevice;
import welvevel.WelveVelSliderFragment;
import app.installation.Action;
import config.Peripheral2;
import app.peripheral.settings.SettingsCallbacks;
import app.sound.SoundNames;
import app.util.AppUtils;
import app.util.DialogUtils;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigurePeripheralDoorChimeFragment;
import de.solnotia.intercomlib.models.admin.EnumHelpers;
import de.solnotia.intercomlib.models.admin.EventInput;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All fields are final and set once, so each row gets its own instance; the target's type must
 * match kind, or the cast throws.
 */
public final class ChoiceClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;
    /**
     * The position of the row this listener belongs to; it is fixed at construction and is never
     * read from the clicked view.
     */
    public final int index;

    public ChoiceClickListener(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        final int kind = this.kind;
        Object obj = this.target;
        int index = this.index;

        switch (kind) {
            case 0: {
                // The index is mapped to a protocol name, which keys the station's map of
                // favourites lists.
                String protocol = EnumHelpers.protocolName(index);
                IntercomDevice selected = AdminSettingsFragment.sharedDevice;
                BaseDeviceFragment fragment = (AdminSettingsFragment) obj;
                List list = (List) ((HashMap) fragment.currentStation.value).get(protocol);
                // A missing list is first created and stored in the map, so the favourites screen
                // edits the same list object the station holds.
                if (list == null) {
                    list = new ArrayList<>();
                    ((HashMap) fragment.currentStation.value).put(protocol, list);
                }

                FavoritesFragment favorites = new FavoritesFragment();
                favorites.itemProvider = new Action(2, fragment, protocol, false);
                // EventInput.config is static, so this door becomes the shared config for any
                // later reader.
                EventInput.config = fragment.currentDoor;
                favorites.items = list;
                fragment.connectPeripheral(favorites, null);
                return;
            }
            case 1: {
                ArchiveFragment archive = (ArchiveFragment) obj;
                // Rows are counted from the end: with previewCount 10, index 0 scrolls to item 9
                // and index 9 to item 0; 300L is passed through unchanged.
                ArchiveFragment.scrollToItem(archive, archive.previewCount - index - 1, 300L);
                return;
            }
            case 2:
                ((MainContainerActivity) obj).selectTab(index);
                return;
            case 3: {
                ChoiceListAdapter adapter = (ChoiceListAdapter) obj;
                // If a dialog is open, it is closed before the row's "token" value is handed to a
                // new thread.
                DialogInterface dialog = adapter.dialog;
                if (dialog != null) {
                    dialog.cancel();
                }

                String token = (String) ((HashMap) adapter.maps.get(index)).get("token");
                new Thread(new TaskRunnable2(this, token, 8)).start();
                return;
            }
            case 4: {
                MultiModeAdapter adapter = (MultiModeAdapter) obj;
                // Every radio button is cleared and then only the tapped one is checked, so
                // exactly one stays selected; the index is also written back to the adapter's
                // source.
                for (int position = 0; position < adapter.views.size(); position++) {
                    ((RadioButton) ((View) adapter.views.get(position)).findViewById((Integer) adapter.viewIds.get("rbId"))).setChecked(false);
                }

                ((RadioButton) ((View) adapter.views.get(index)).findViewById((Integer) adapter.viewIds.get("rbId"))).setChecked(true);
                ((IndexHolder) adapter.source).index = index;
                return;
            }
            case 5: {
                DialogListAdapter dialogListAdapter = (DialogListAdapter) obj;
                // In builds that are not branded, the tap does nothing.
                if (AppUtils.isBrandedBuild(dialogListAdapter.context.getResources())) {
                    DialogInterface dialog = dialogListAdapter.dialog;
                    if (dialog != null) {
                        dialog.cancel();
                    }

                    String sound;
                    // Index 0 maps to sirene1, 1 to sirene2, 2 to bark, and any other index to
                    // silence.
                    if (index != 0) {
                        if (index != 1) {
                            sound = "bark";
                            if (index != 2) {
                                sound = "silence";
                            }
                        } else {
                            sound = "sirene2";
                        }
                    } else {
                        sound = "sirene1";
                    }

                    new Thread(new TaskRunnable2(this, sound, 9)).start();
                }

                return;
            }
            case 6: {
                ImageAdapter adapter = (ImageAdapter) obj;
                ImageGalleryFragment gallery = adapter.gallery;
                // The chosen image goes to the gallery's listener first; the gallery then asks to
                // finish.
                gallery.listener2.onImageSelected((ImageItem) gallery.images.get(index));
                adapter.gallery.onFinishRequested();
                return;
            }
            case 7:
                ((WelveVelSliderFragment) obj).selectPage(index);
                return;
            case 8: {
                ConfigurePeripheralDoorChimeFragment fragment = (ConfigurePeripheralDoorChimeFragment) obj;
                Peripheral peripheral = fragment.peripheral;
                // The index selects one of the peripheral's configs, which opens in the
                // controller's peripheral detail with false and null as the last arguments.
                Peripheral2 config = (Peripheral2) peripheral.configs.get(index);
                AdminSettingsFragment.openPeripheralDetail((AdminSettingsFragment) fragment.controller,
                        peripheral, config, false, null);
                return;
            }
            default: {
                int[] chimeIds = HisSettingsFragment.LED_COLORS;
                HisSettingsFragment chimeSettings = (HisSettingsFragment) obj;
                // The storey call's sound is preselected by its ringtone list name; the choice goes
                // back through SettingsCallbacks to this row's index.
                DialogUtils.showRingtonePicker(chimeSettings.context, SoundNames.toDbName(chimeSettings.peripheral.storeyCallSounds[index]), new SettingsCallbacks(this, 8));
                return;
            }
        }
    }
}
