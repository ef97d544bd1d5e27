/*
 * Turns a click on one row of the HIS peripheral settings screen into the matching editor, picked
 * by the mode given at construction. Modes 0 to 5 open a ringtone picker or a single-choice list,
 * preselected from the owner fragment's peripheral. Each passes a SettingsCallbacks with the same
 * mode number, so the answer is written back by SettingsCallbacks.onString or onSelected. Modes 6
 * to 8 push a sub-fragment that receives the same peripheral object, and any other mode shows an
 * information dialog. The peripheral is edited in place; nothing is saved here.
 */
package app.peripheral.settings;

import android.content.Context;
import android.view.View;

import app.action.TypedHolder;
import app.admin.MessageDialogFragment;
import app.device.TimeZoneData;
import app.fenbevik.core.TimetableEditor;
import app.model.DoorcomClient;
import app.sound.SoundNames;
import app.transport.IntArrays;
import app.ui.BaseDeviceFragment;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.DtmfInput;
import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;

import java.util.Arrays;

public final class HisSettingsClickListener implements android.view.View.OnClickListener {

    /**
     * Selects the branch of onClick; modes 0 to 6 hand the same number on to SettingsCallbacks,
     * whose switches use the same numbering.
     */
    public final int mode;

    /**
     * Fragment holding the peripheral being edited, the label arrays and the context used to build
     * dialogs.
     */
    public final HisSettingsFragment owner;

    public HisSettingsClickListener(HisSettingsFragment hisSettingsFragment, int i) {
        this.mode = i;
        this.owner = hisSettingsFragment;
    }

    @Override
    public final void onClick(View view) {
        // Default preselection, used only by the language list when the stored code is not found.
        int i = 0;
        HisSettingsFragment hisSettingsFragment = this.owner;
        switch (this.mode) {
            case 0:
                int[] iArr = HisSettingsFragment.LED_COLORS;
                // The stored sound name is converted to its ringtone list name so the picker can
                // preselect it; onString converts the chosen display name back.
                DialogUtils.showRingtonePicker(hisSettingsFragment.context, SoundNames.toDbName(hisSettingsFragment.peripheral.sipCallSound), new SettingsCallbacks((HisSettingsClickListener) this, 0));
                return;
            case 1:
                int[] iArr2 = HisSettingsFragment.LED_COLORS;
                // The preselected row is derived from the stored time format by
                // IntArrays.minusOne, and onSelected maps the picked row back through
                // IntArrays.values(2), so both must stay consistent with the order of
                // timeFormatNames.
                DialogUtils.showSingleChoiceList(hisSettingsFragment.context, hisSettingsFragment.getString(R.string.admin_peripheral_his_settings_time_format), hisSettingsFragment.timeFormatNames, IntArrays.minusOne(hisSettingsFragment.peripheral.timeFormat), new SettingsCallbacks((HisSettingsClickListener) this, 1));
                return;
            case 2:
                int[] iArr3 = HisSettingsFragment.LED_COLORS;
                Context context = hisSettingsFragment.context;
                String string = hisSettingsFragment.getString(R.string.admin_timezone);
                String[] displayNames = hisSettingsFragment.peripheral.timeZone.getDisplayNames();
                TimeZoneData timeZoneData = hisSettingsFragment.peripheral.timeZone;
                // Preselects the current zone id's position in names; onSelected later reads names
                // at the chosen row, so displayNames must list zones in the same order as names.
                DialogUtils.showSingleChoiceList(context, string, displayNames, timeZoneData.names.indexOf(timeZoneData.zoneId), new SettingsCallbacks((HisSettingsClickListener) this, 2));
                return;
            case 3:
                int[] iArr4 = HisSettingsFragment.LED_COLORS;
                DialogUtils.showSingleChoiceList(hisSettingsFragment.context, hisSettingsFragment.getString(R.string.admin_peripheral_his_settings_units), hisSettingsFragment.unitNames, IntArrays.minusOne(hisSettingsFragment.peripheral.units), new SettingsCallbacks((HisSettingsClickListener) this, 3));
                return;
            case 4:
                int[] iArr5 = HisSettingsFragment.LED_COLORS;
                DialogUtils.showSingleChoiceList(hisSettingsFragment.context, hisSettingsFragment.getString(R.string.admin_peripheral_his_settings_units), hisSettingsFragment.unitNames, IntArrays.minusOne(hisSettingsFragment.peripheral.units), new SettingsCallbacks((HisSettingsClickListener) this, 4));
                return;
            case 5:
                int[] iArr6 = HisSettingsFragment.LED_COLORS;
                Context context2 = hisSettingsFragment.context;
                String string2 = hisSettingsFragment.getString(R.string.admin_display_language);
                String[] strArr = hisSettingsFragment.languageNames;
                // Preselects by the stored code's position in languageCodes; if displayLang is
                // missing, List.indexOf gives -1 and the first language is preselected instead.
                // languageNames and languageCodes must stay parallel, because onSelected stores
                // languageCodes at the picked row.
                int indexOf = Arrays.asList(hisSettingsFragment.languageCodes).indexOf(hisSettingsFragment.peripheral.displayLang);
                if (indexOf >= 0) {
                    i = indexOf;
                }
                DialogUtils.showSingleChoiceList(context2, string2, strArr, i, new SettingsCallbacks((HisSettingsClickListener) this, 5));
                return;
            case 6:
                PeripheralHisLocationFragment peripheralHisLocationFragment = new PeripheralHisLocationFragment();
                // The location fragment gets callbacks in mode 6, whose updateIcon reads this
                // listener's owner, and the very peripheral object shown here, so its edits land
                // directly on these settings.
                peripheralHisLocationFragment.callbacks = new SettingsCallbacks((HisSettingsClickListener) this, 6);
                peripheralHisLocationFragment.peripheral = hisSettingsFragment.peripheral;
                hisSettingsFragment.openFragment(peripheralHisLocationFragment);
                return;
            case 7:
                HisRelaysFragment authFragment = new HisRelaysFragment();
                PeripheralHis peripheralHis = hisSettingsFragment.peripheral;
                BaseDeviceFragment baseDeviceFragment = hisSettingsFragment.controller;
                TypedHolder typedHolder = hisSettingsFragment.settingsAssets;
                // The relay screen receives the same peripheral, device controller and settings
                // assets as the owner fragment.
                authFragment.peripheral = peripheralHis;
                authFragment.controller = baseDeviceFragment;
                authFragment.intercom = typedHolder;
                hisSettingsFragment.openFragment(authFragment);
                return;
            case 8:
                HisSettingsHostFragment hisSettingsHostFragment = new HisSettingsHostFragment();
                PeripheralHis peripheral = hisSettingsFragment.peripheral;
                SipSettings sipSettings = peripheral.sipSettings;
                TimetableEditor timetableEditor = peripheral.timetable;
                if (timetableEditor != null) {
                    // Before the SIP screen opens, the global DoorcomClient instance's DTMF inputs
                    // are replaced by ones parsed from the timetable entries; with no timetable
                    // the previous inputs stay in place.
                    DoorcomClient.instance.dtmfInputs = DtmfInput.parseDtmfInputs(timetableEditor.entries);
                }
                hisSettingsHostFragment.settings = sipSettings;
                // settings keeps the peripheral's own SipSettings object, while config is a
                // separate SipSettings built from it, and the changed flag is cleared before init
                // runs.
                hisSettingsHostFragment.config = new SipSettings(sipSettings);
                hisSettingsHostFragment.setChanged(false);
                PeripheralHis hostPeripheral = hisSettingsFragment.peripheral;
                BaseDeviceFragment hostDeviceFragment = hisSettingsFragment.controller;
                hisSettingsHostFragment.peripheral = hostPeripheral;
                // init receives the global DoorcomClient instance and null for its last two
                // arguments.
                hisSettingsHostFragment.init(hostDeviceFragment, DoorcomClient.instance, null, null);
                // The ring time limit is capped at 180 seconds; a peripheral's SIP settings are restricted.
                hisSettingsHostFragment.ringTimeValue = 180L;
                hisSettingsHostFragment.restricted = true;
                hisSettingsFragment.openFragment(hisSettingsHostFragment);
                return;
            default:
                // Any mode outside 0 to 8 lands here and shows the LAN-only information dialog
                // through the activity's platform fragment manager.
                MessageDialogFragment messageDialogFragment = new MessageDialogFragment(0);
                messageDialogFragment.message = hisSettingsFragment.getString(R.string.settings_lanonly_info_his);
                messageDialogFragment.title = hisSettingsFragment.getString(R.string.settings_lanonly);
                messageDialogFragment.show(hisSettingsFragment.getActivity().getFragmentManager(), (String) null);
                return;
        }
    }
}
