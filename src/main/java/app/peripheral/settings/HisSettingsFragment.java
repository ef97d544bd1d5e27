/*
 * Shows and edits the settings of one PeripheralHis device: chime volume, notification LED and
 * switches, lock password, two storey-call rows, an optional SIP call row, and locale options.
 * onCreateView looks up every view, uses firmware feature flags of the peripheral and the
 * controller to decide which rows stay visible, fills each widget from the peripheral fields, and
 * attaches listeners that receive this fragment and a kind code. The peripheral field must be set
 * before the view is created, because onCreateView reads it at once. The storey arrays are
 * parallel and indexed by storey, and bindRepeatRow and bindColorRow use that same index.
 * refreshSummaries runs last because it needs the language arrays built just before it.
 */
package app.peripheral.settings;

import app.admin2.AdminBaseFragment;
import app.action.TypedHolder;
import app.ui.ChoiceClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;
import de.solnotia.intercomlib.view.ColorPickerPopup;
import de.solnotia.intercomlib.view.SeekBarListener;

import app.sound.SoundNames;

import java.util.Arrays;

public class HisSettingsFragment extends AdminBaseFragment {

    /**
     * Seven ARGB colour ints. The first comes from a colour resource through the application
     * context, so IntercomApp.appContext must be set before this class is first loaded; the rest
     * are literal values.
     */
    public static final int[] LED_COLORS;

    static {
        LED_COLORS = new int[]{ContextCompat.getColor(IntercomApp.appContext, R.color.ripple_color), -65536, -16711936, -16776961, -16711681, -65281, -256};
    }
    
    /**
     * Null until a colour picker exists; bindColorRow and canSave both check it before touching
     * the popup.
     */
    public ColorPickerPopup colorPopup = null;
    public Switch keepLedOnSwitch;
    public Switch lightSwitch;
    public ImageView lanOnlyInfoIcon;
    public Switch lanOnlySwitch;
    public Switch lockPwdSwitch;
    public Switch lockPwdVisibleSwitch;
    /**
     * Each storey array below holds two entries, index 0 for the first storey call and index 1 for
     * the second, and all of them must stay in the same order.
     */
    public LinearLayout[] storeyContainers;
    public TextView[] storeyHeaders;
    public TextView[] storeyTitles;
    public RelativeLayout[] storeyRows;
    public TextView[] storeyValues;
    public LinearLayout[] repeatContainers;
    public TextView[] repeatLabels;
    public SeekBar[] repeatBars;
    public TextView[] ledColorLabels;
    public RelativeLayout[] ledColorRows;
    public View[] ledColorViews; //previews of selected colors
    
    public LinearLayout sipCallContainer;
    public RelativeLayout sipCallRow;
    public TextView sipCallValue;
    public LinearLayout sipRepeatContainer;
    public TextView sipRepeatLabel;
    public SeekBar sipRepeatBar;
    public RelativeLayout sipLedColorRow;
    public View sipLedColorView;
    
    public SeekBar volumeBar;
    public TextView volumeLabel;
    
    public RelativeLayout timeFormatRow;
    public RelativeLayout languageRow;
    public RelativeLayout timezoneRow;
    public RelativeLayout unitsRow;
    public TextView timeFormatLabel;
    public TextView languageLabel;
    public TextView timezoneLabel;
    public TextView unitsLabel;
    
    public ImageView locationLinkStatusIcon;
    /**
     * Both titles are loaded in onCreateView before the label helpers use them; calling those
     * helpers earlier would print null in the label.
     */
    public String repeatTitle;
    public String volumeTitle;
    public PeripheralHis peripheral;
    public View keepLedOnRow;
    public View relaysLink;
    public View locationLink;
    public TypedHolder settingsAssets;
    public View sipSettingsLink;
    /**
     * These are filled in onCreateView. languageNames and languageCodes are parallel, so a
     * language added to one must be added to the other at the same index.
     */
    public String[] timeFormatNames;
    public String[] languageNames;
    public String[] languageCodes;
    public String[] unitNames;

    public final void refreshSummaries() {
        // All four lines share one try, so a failure on one line skips the lines after it; the
        // stack trace is printed and nothing is rethrown.
        try {
            // Only timeFormat 1 shows the 12-hour text; any other value shows 24-hour.
            timeFormatLabel.setText(peripheral.timeFormat == 1 ? R.string.admin_peripheral_his_settings_time_format_12 : R.string.admin_peripheral_his_settings_time_format_24);
            // indexOf gives -1 for an unknown or null code, and Math.max turns that into 0, so the
            // first language is shown. For example, displayLang "fr" gives index 2 and the third
            // name.
            languageLabel.setText(languageNames[Math.max(0, Arrays.asList(languageCodes).indexOf(peripheral.displayLang))]);
            // A units value of 1 shows metric; any other value shows imperial.
            unitsLabel.setText(peripheral.units == 1 ? R.string.admin_peripheral_his_settings_units_metric : R.string.admin_peripheral_his_settings_units_imperial);
            // Underscores in the zone id become " - ", so "Area/Some_City" is shown as "Area/Some
            // - City".
            timezoneLabel.setText(peripheral.timeZone.zoneId.replace("_", " - "));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the repeat label from the bar, which is zero-based, so progress is shown plus one.
     * For example, storey index 1 with progress 2 reads repeatTitle, then " (", the storey call
     * text and " 2): 3".
     */
    public final void updateRepeatLabel(final TextView label, final SeekBar bar, final boolean isSip, final int storeyIndex) {
        StringBuilder text = new StringBuilder();
        text.append(repeatTitle).append(" (");
        if (isSip) {
            text.append(getString(R.string.timetable_actions_group_title_sip));
        } else {
            text.append(getString(R.string.common_storey_call)).append(" ").append(storeyIndex + 1);
        }
        text.append("): ").append(bar.getProgress() + 1);
        label.setText(text.toString());
    }

    public final void refreshVolumeLabel() {
        // The bar max is 100, so the progress reads directly as a percentage.
        volumeLabel.setText(volumeTitle + ": " + volumeBar.getProgress() + "%");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_peripheral_his_settings;
        // layoutId is set first so that it is in place before the base onCreateView runs.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        volumeLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_his_settings_volume_tv);
        volumeBar = (SeekBar) findViewById2(R.id.fragment_admin_peripheral_his_settings_volume_sb);
        keepLedOnRow = findViewById2(R.id.fragment_admin_peripheral_his_keep_led_on_rl);
        keepLedOnSwitch = (Switch) findViewById2(R.id.fragment_admin_peripheral_his_keep_led_on_sw);
        findViewById2(R.id.fragment_admin_peripheral_his_light_rl);
        lightSwitch = (Switch) findViewById2(R.id.fragment_admin_peripheral_his_light_sw);
        Switch videoOnRingSwitch = (Switch) findViewById2(R.id.fragment_admin_peripheral_his_video_on_ring_sw);
        View videoOnRingRow = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_video_on_ring_rl);
        lanOnlyInfoIcon = (ImageView) findViewById2(R.id.fragment_admin_peripheral_his_lanonly_info_iv);
        lanOnlySwitch = (Switch) findViewById2(R.id.fragment_admin_peripheral_his_lanonly_sw);
        lockPwdSwitch = (Switch) findViewById2(R.id.fragment_admin_peripheral_his_lock_pwd_sw);
        lockPwdVisibleSwitch = (Switch) findViewById2(R.id.fragment_admin_peripheral_his_lock_pwd_visible_sw);
        // Storey index 0 and index 1 map to the storeycall ids and the storeycall2 ids in every
        // array below.
        storeyContainers = new LinearLayout[] {
                (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_container_ll),
                (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_container_ll)
        };
        storeyTitles = new TextView[] {
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_container_title_tv),
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_container_title_tv)
        };
        storeyRows = new RelativeLayout[] {
                (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_rl),
                (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_rl)
        };
        storeyHeaders = new TextView[] {
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_title_tv),
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_title_tv)
        };
        storeyValues = new TextView[] {
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_tv),
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_tv)
        };
        repeatContainers = new LinearLayout[] {
                (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_repeat_ll),
                (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_repeat_ll)
        };
        repeatLabels = new TextView[] {
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_repeat_tv),
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_repeat_tv)
        };
        repeatBars = new SeekBar[] {
                (SeekBar) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_repeat_sb),
                (SeekBar) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_repeat_sb)
        };
        ledColorLabels = new TextView[] {
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_led_color_tv),
                (TextView) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_led_color_tv)
        };
        ledColorRows = new RelativeLayout[] {
                (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_storeycall_led_color_rl),
                (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_led_color_rl)
        };
        ledColorViews = new View[] {
                findViewById2(R.id.fragment_admin_peripheral_his_storeycall_led_color_view),
                findViewById2(R.id.fragment_admin_peripheral_his_storeycall2_led_color_view)
        };
        sipCallContainer = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_his_sipcall_ll);
        sipCallRow = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_sipcall_rl);
        sipCallValue = (TextView) findViewById2(R.id.fragment_admin_peripheral_his_sipcall_tv);
        sipRepeatContainer = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_his_sipcall_repeat_ll);
        sipRepeatLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_his_sipcall_repeat_tv);
        sipRepeatBar = (SeekBar) findViewById2(R.id.fragment_admin_peripheral_his_sipcall_repeat_sb);
        sipLedColorRow = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_sipcall_led_color_rl);
        sipLedColorView = findViewById2(R.id.fragment_admin_peripheral_his_sipcall_led_color_view);
        timeFormatRow = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_time_format_rl);
        languageRow = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_language_rl);
        timeFormatLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_his_time_format_tv);
        timezoneLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_his_timezone_tv);
        timezoneRow = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_timezone_rl);
        unitsRow = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_his_units_rl);
        unitsLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_his_units_tv);
        locationLinkStatusIcon = (ImageView) findViewById2(R.id.fragment_admin_peripheral_his_location_link_status_iv);
        //init all links
        languageLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_his_language_tv);
        locationLink = findViewById2(R.id.fragment_admin_peripheral_his_location_link);
        relaysLink = findViewById2(R.id.fragment_admin_peripheral_his_relays_link);
        sipSettingsLink = findViewById2(R.id.fragment_admin_peripheral_his_sip_settings_link);
        ((TextView) findViewById2(R.id.fragment_admin_peripheral_his_location_link_tv)).setText(R.string.admin_peripheral_his_settings_location);
        // Both links reuse one row layout, so their header text views share an id and are looked
        // up inside each link.
        final TextView lnkTv = relaysLink.findViewById(R.id.listview_1line_link_element_header_tv);
        lnkTv.setText(R.string.admin_configure_doorcom_outputrelay);
        final TextView lnkTv2 = sipSettingsLink.findViewById(R.id.listview_1line_link_element_header_tv);
        lnkTv2.setText(R.string.admin_sip_settings_title);
        // SIP rows appear only when the peripheral has SIP settings and either its name is null or
        // the controller firmware has feature 126.
        final boolean hasSipAccess = peripheral.sipSettings != null && (peripheral.name == null || controller.info.getFirmwareVersion().hasFeature(126));
        // When this flag is false, it hides both the keep-LED row and the second storey-call
        // container further down.
        final boolean hasKeepLedOnFeature = peripheral.getFirmwareVersion().hasFeature(129) && (peripheral.name == null || controller.info.getFirmwareVersion().hasFeature(131));
        // The drawable is chosen by whether the peripheral location is valid.
        locationLinkStatusIcon.setImageDrawable(this.getResources().getDrawable(peripheral.location.valid ? 2131231169 : 2131231168));

        //load data into views
        repeatTitle = getString(R.string.admin_peripheral_detail_doorchime_config_repeat);
        volumeBar.setMax(100);
        volumeTitle = getString(R.string.common_volume);
        volumeBar.setProgress(peripheral.chimeVolume);
        // The listener is attached after setProgress, so the initial value reaches no listener;
        // refreshVolumeLabel fills the label once by hand.
        refreshVolumeLabel();
        volumeBar.setOnSeekBarChangeListener(new SeekBarListener(this, 6));
        keepLedOnSwitch.setChecked(peripheral.keepNotificationLed);
        keepLedOnSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 0));

        if (!hasKeepLedOnFeature) keepLedOnRow.setVisibility(View.GONE);

        lightSwitch.setChecked(peripheral.lightOnAction == 1);
        lightSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 1));
        lanOnlySwitch.setChecked(peripheral.lanOnly);
        lanOnlySwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 2));
        
        // && binds tighter than ||. The row is hidden when name is non-null and the controller
        // lacks feature 121, or when the peripheral firmware lacks feature 123; a hidden switch
        // gets no listener.
        if (peripheral.name != null && !controller.info.getFirmwareVersion().hasFeature(121) || !peripheral.getFirmwareVersion().hasFeature(123)) {
            videoOnRingRow.setVisibility(View.GONE);
        } else {
            videoOnRingSwitch.setChecked(peripheral.videoOnRing);
            videoOnRingSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 3));
        }
        lanOnlyInfoIcon.setOnClickListener(new HisSettingsClickListener(this, 9));
        // The switch shows on whenever a lock password of any length is stored; a null lockPwd
        // would throw here.
        lockPwdSwitch.setChecked(peripheral.lockPwd.length() > 0);
        lockPwdSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 4));
        lockPwdVisibleSwitch.setChecked(peripheral.lockPwdVisible);
        lockPwdVisibleSwitch.setOnCheckedChangeListener(new SettingsCheckListener(this, 5));
        // Each pass fills the shared arrays at the same storey index and binds the repeat row and
        // colour row for that storey.
        for (int storeyIndex = 0; storeyIndex < storeyRows.length; storeyIndex++) {
            String storeyRowLabel = getString(R.string.common_storey_call);
            // Rows are numbered from 1 for display, so index 0 shows as storey call 1.
            String storeyRowLabel2 = storeyRowLabel + " " + (storeyIndex + 1);
            storeyTitles[storeyIndex].setText(storeyRowLabel2);
            storeyHeaders[storeyIndex].setText(storeyRowLabel2);
            storeyValues[storeyIndex].setText(SoundNames.toDisplayName(peripheral.storeyCallSounds[storeyIndex]));
            storeyRows[storeyIndex].setOnClickListener(new ChoiceClickListener(this, storeyIndex, 9));
            bindRepeatRow(repeatContainers[storeyIndex], repeatLabels[storeyIndex], repeatBars[storeyIndex], false, storeyIndex);
            bindColorRow(ledColorRows[storeyIndex], ledColorViews[storeyIndex], false, storeyIndex);
        }
        // Only the second storey container depends on this flag; the first is never hidden here.
        if (!hasKeepLedOnFeature) storeyContainers[1].setVisibility(View.GONE);

        if (hasSipAccess) {
            sipCallValue.setText(SoundNames.toDisplayName(peripheral.sipCallSound));
            sipCallRow.setOnClickListener(new HisSettingsClickListener(this, 0));
            // The SIP rows pass true and storey index 0, and the helpers then ignore the index in
            // favour of the SIP fields.
            bindRepeatRow(sipRepeatContainer, sipRepeatLabel, sipRepeatBar, true, 0);
            bindColorRow(sipLedColorRow, sipLedColorView, true, 0);
        } else {
            sipCallContainer.setVisibility(View.GONE);
        }

        //lang and locale
        timeFormatNames = new String[] {
                getString(R.string.admin_peripheral_his_settings_time_format_12),
                getString(R.string.admin_peripheral_his_settings_time_format_24)
        };
        unitNames = new String[] {
                getString(R.string.admin_peripheral_his_settings_units_metric),
                getString(R.string.admin_peripheral_his_settings_units_imperial)
        };
        languageNames = new String[] {
                getString(R.string.common_language_en),
                getString(R.string.common_language_de),
                getString(R.string.common_language_fr),
                getString(R.string.common_language_es),
                getString(R.string.common_language_it),
                getString(R.string.common_language_ru)
        };
        // The codes follow the same order as languageNames, which refreshSummaries relies on.
        languageCodes = new String[] {"en", "de", "fr", "es", "it", "ru"};
        timeFormatRow.setOnClickListener(new HisSettingsClickListener(this, 1));
        timezoneRow.setOnClickListener(new HisSettingsClickListener(this, 2));
        // Both the units label and its row have click listeners, with codes 3 and 4.
        unitsLabel.setOnClickListener(new HisSettingsClickListener(this, 3));
        unitsRow.setOnClickListener(new HisSettingsClickListener(this, 4));
        languageRow.setOnClickListener(new HisSettingsClickListener(this, 5));
        
        locationLink.setOnClickListener(new HisSettingsClickListener(this, 6));
        relaysLink.setOnClickListener(new HisSettingsClickListener(this, 7));
        // The SIP settings link follows the same hasSipAccess rule as the SIP call rows above.
        if (hasSipAccess) {
            sipSettingsLink.setOnClickListener(new HisSettingsClickListener(this, 8));
        } else {
            sipSettingsLink.setVisibility(View.GONE);
        }
        // This runs last because it needs languageNames and languageCodes built above. Run
        // earlier, it would fail inside its try and leave the language and later labels unset.
        refreshSummaries();
        return rootView;
    }

    /**
     * Hides the repeat block when the feature 126 check fails. Otherwise it maps the stored repeat
     * count to the bar, where a max of 9 gives counts 1 to 10; for example, a stored count of 3
     * sets progress 2.
     */
    public final void bindRepeatRow(View parent, TextView label, SeekBar bar, boolean doChecks, final int storeyIndex) {
        if (peripheral.name != null && !controller.info.getFirmwareVersion().hasFeature(126) || !peripheral.getFirmwareVersion().hasFeature(126)) {
            parent.setVisibility(View.GONE);
            return;
        }
        bar.setMax(9);
        // When doChecks is true, the SIP repeat value is used; otherwise the storey's entry is
        // used.
        int v = doChecks ? peripheral.sipCallRepeat : peripheral.storeyCallRepeats[storeyIndex];
        bar.setProgress(v - 1);
        updateRepeatLabel(label, bar, doChecks, storeyIndex);
        // The listener is attached after the initial progress is set, so that setProgress does not
        // reach it.
        bar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, doChecks, bar, storeyIndex, label));
    }

    /**
     * Wires a colour row to a popup listener and paints the preview view with the stored colour.
     * SIP rows use sipCallColor; storey rows use their array entry and also get a numbered label.
     */
    public final void bindColorRow(View parent, View colorView, boolean isSip, final int storeyIndex) {
        if (colorPopup != null) {
            colorPopup.currentColor = colorPopup.initialColor = colorPopup.currentColor;
            // post queues the runnable to run later on the UI thread rather than during this
            // binding.
            parent.post(new PopupPostRunnable(this, parent, isSip, storeyIndex, colorView));
        }
        parent.setOnClickListener(new PopupClickListener(this, isSip, storeyIndex, colorView));
        
        int selectedColor;
        if (isSip) {
            selectedColor = peripheral.sipCallColor;
        } else {
            // The storey number is shown from 1, so index 1 reads as the colour for storey 2.
            ledColorLabels[storeyIndex].setText(getString(R.string.admin_peripheral_his_settings_storeycall_color, String.valueOf(storeyIndex + 1)));
            selectedColor = peripheral.storeyCallColors[storeyIndex];
        }
        colorView.setBackgroundColor(selectedColor);
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.title_settings);
    }

    @Override
    public final boolean canSave() {
        final ColorPickerPopup popup = this.colorPopup;
        if (popup != null && popup.popup != null) {
                this.colorPopup.popup.dismiss();
        }
        return false;
    }
}
