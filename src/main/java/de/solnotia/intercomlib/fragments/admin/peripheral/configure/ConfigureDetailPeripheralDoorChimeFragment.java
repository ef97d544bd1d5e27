/*
 * Adds door chime settings to the shared peripheral config detail screen. These are a ring switch,
 * a ringtone row, a repeat-count slider and a sound-test button. All edits act on config2, the
 * base config cast to ConfigEntry. confirmSelection assigns config2 back to config before the base
 * class appends a new entry and finishes. The title comes from the config code: "-1" and "-2" are
 * special entries, codes of three or more characters go through AccessItem.formatLabel, and
 * shorter codes become a doorbell label with the code appended.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral.configure;

import app.sound.SoundNames;
import config.ConfigEntry;
import app.ui.CheckedChangeDispatcher;
import peripheral.DoorChimeDetailClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.view.SeekBarListener;

public class ConfigureDetailPeripheralDoorChimeFragment extends ConfigureDetailPeripheralFragment {
    public RelativeLayout ringtoneLayout;

    public SeekBar repeatSeekBar;
    public TextView ringtoneText;
    public TextView repeatText;
    public TextView ringtoneTitleText;

    /**
     * The same object as the base config, cast to ConfigEntry so its chime fields can be read and
     * written.
     */
    public ConfigEntry config2;
    public Button testSoundButton;
    public String repeatLabel;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The chime layout goes into the container that the base class emptied.
        this.container.addView(inflater.inflate(R.layout.fragment_admin_peripheral_detail_configure_doorchime, container, false));

        config2 = (ConfigEntry) config;

        Switch ringSwitch = (Switch) findViewById2(R.id.fragment_admin_peripheral_detail_configure_doorchime_ring_sw);
        ringtoneLayout = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_detail_configure_doorchime_ringtone_rl);
        ringtoneTitleText = (TextView) findViewById2(R.id.fragment_admin_peripheral_detail_configure_doorchime_ringtone_title_tv);
        ringtoneText = (TextView) findViewById2(R.id.fragment_admin_peripheral_detail_configure_doorchime_ringtone_tv);
        repeatText = (TextView) findViewById2(R.id.fragment_admin_peripheral_detail_configure_doorchime_repeat_tv);
        repeatSeekBar = (SeekBar) findViewById2(R.id.fragment_admin_peripheral_detail_configure_doorchime_repeat_sb);
        testSoundButton = (Button) findViewById2(R.id.fragment_admin_peripheral_detail_configure_doorchime_test_sound_btn);

        // The delete button is also hidden for an unnamed peripheral and for the special codes
        // "-1" and "-2". The base class already hid it for new configs.
        if (peripheral.name == null || config2.code.equals("-1") || config2.code.equals("-2")) {
            deleteButton.setVisibility(View.GONE);
        }

        ringSwitch.setChecked(config2.ring);
        ringSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 11));

        ringtoneText.setText(SoundNames.toDisplayName(config2.ringtone));

        ringtoneLayout.setOnClickListener(new DoorChimeDetailClickListener(this, 0));

        // The slider range 0..9 maps to repeat counts 1..10. For example, repeatCount 3 gives
        // progress 2.
        repeatSeekBar.setMax(9);

        repeatLabel = getString(R.string.admin_peripheral_detail_doorchime_config_repeat);
        int repeat = config2.repeatCount;
        // SeekBar clamps progress to its range, so a repeatCount of 0 would show as progress 0,
        // which reads as 1.
        repeatSeekBar.setProgress(repeat - 1);

        // Must run after repeatLabel is set above, because the label text is built from it.
        updateRepeatLabel();

        repeatSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 3));

        testSoundButton.setOnClickListener(new DoorChimeDetailClickListener(this, 1));

        updateEnabledState();

        return rootView;
    }


    public final void updateRepeatLabel() {
        // Adds 1 to turn progress into a count. Progress 4 shows the label followed by ": 5".
        int num = repeatSeekBar.getProgress() + 1;
        repeatText.setText(repeatLabel + ": " + num);
    }


    public final void updateEnabledState() {
        // All ringtone, repeat and test controls follow config2.ring, so turning ringing off greys
        // them out without changing their values.
        final boolean isEnabled = config2.ring;

        ringtoneLayout.setEnabled(isEnabled);
        ringtoneTitleText.setEnabled(isEnabled);
        ringtoneText.setEnabled(isEnabled);
        repeatText.setEnabled(isEnabled);
        repeatSeekBar.setEnabled(isEnabled);
        testSoundButton.setEnabled(isEnabled);
    }


    @Override
    public final void confirmSelection() {
        // Update values
        config = config2;
        super.confirmSelection();
    }


    @Override
    public final String getTitleText() {
        String title;

        // For example, code "7" gives the doorbell label followed by " 7", and "101" is formatted
        // by AccessItem.formatLabel.
        if ("-1".equals(config2.code)) {
            title = getString(R.string.admin_peripheral_configs_default);
        } else if ("-2".equals(config2.code)) {
            title = getString(R.string.common_storey_call);
        } else {
            if (config2.code.length() >= 3) {
                title = AccessItem.formatLabel(config2.code);
            } else {
                title = getString(R.string.admin_configure_doorcom_doorbell) + " " + config2.code;
            }
        }

        return title;
    }
}
