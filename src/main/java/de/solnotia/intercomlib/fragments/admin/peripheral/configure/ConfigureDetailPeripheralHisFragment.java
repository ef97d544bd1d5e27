/*
 * Adds His station settings to the shared peripheral config detail screen. These are the station
 * icon, the connected user, the ringtone, the doorbell repeat count, the ring LED color and a menu
 * link. All values are read from config3, the base config cast to FenbevikStation. Which controls
 * appear or are enabled depends on firmware major versions, on whether currentUser is loaded, and
 * on whether config3 has tiles. canSave closes an open color picker and always returns false.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral.configure;

import app.fenbevik.FenbevikStation;
import app.sound.SoundNames;
import app.ui.ActionClickListener3;
import app.ui.TaskRunnable2;
import peripheral.HisPeripheralClickListener;
import app.util.DialogUtils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.view.ColorPickerPopup;
import de.solnotia.intercomlib.view.SeekBarListener;

public class ConfigureDetailPeripheralHisFragment extends ConfigureDetailPeripheralFragment {
    public RelativeLayout ringtoneLayout;
    public TextView ringtoneText;
    public SeekBar repeatSeekBar;
    public TextView repeatText;
    public String repeatLabel;
    /**
     * The base config cast to FenbevikStation so its station fields can be read.
     */
    public FenbevikStation config3;
    public LinearLayout settingsLayout;
    public LinearLayout repeatLayout;
    public ImageView stationIcon;
    public View menuLink;
    public View stationIconLink;
    public ViewGroup selectViewerLink;

    /**
     * Null until a color picker exists. When the view is rebuilt with an existing picker, its
     * colors are reset in onCreateView.
     */
    public ColorPickerPopup popup = null;
    public RelativeLayout ledColorLayout;
    public View ledColorView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.container.addView(inflater.inflate(R.layout.fragment_admin_peripheral_detail_configure_his, container, false));

        config3 = (FenbevikStation) config;

        settingsLayout = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_settings_ll);
        selectViewerLink = (ViewGroup) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_select_viewer_user_link);
        stationIconLink = findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_station_icon_link);
        stationIcon = (ImageView) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_station_icon_iv);

        ringtoneLayout = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_ringtone_rl);
        ringtoneText = (TextView) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_ringtone_tv);

        repeatLayout = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_repeat_ll);
        repeatText = (TextView) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_repeat_tv);
        repeatSeekBar = (SeekBar) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_repeat_sb);

        ledColorLayout = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_ring_led_color_rl);
        ledColorView = findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_ring_led_color_view);

        menuLink = findViewById2(R.id.fragment_admin_peripheral_detail_configure_his_menu_link);

        ((TextView) selectViewerLink.findViewById(R.id.listview_1line_link_element_header_tv)).setText(R.string.admin_peripheral_his_settings_detail_connected_user);
        TextView selectViewerText = (TextView) selectViewerLink.findViewById(R.id.listview_1line_link_element_link_tv);

        ((TextView) menuLink.findViewById(R.id.listview_1line_link_element_header_tv)).setText(R.string.admin_peripheral_his_settings_detail_menu_configuration);

        // The station icon drawable is looked up by name
        Context appContext = IntercomApp.appContext;
        Resources resources = appContext.getResources();
        String packageName = appContext.getPackageName();
        // The drawable is looked up by name from stationIcon. An unknown index gives identifier 0,
        // and the icon is then cleared.
        int identifier = resources.getIdentifier("his_icon_dynamic_station_" + config3.stationIcon, "drawable", packageName);
        stationIcon.setImageDrawable(identifier != 0 ? resources.getDrawable(identifier) : null);
        stationIconLink.setOnClickListener(new HisPeripheralClickListener(this, 0));

        selectViewerText.setText(config3.user);
        selectViewerLink.setOnClickListener(new ActionClickListener3(this, selectViewerText, 11));
        // The viewer link is enabled only when a user is loaded, config3 has at least one tile,
        // and that user's shortId matches the device's controller.info.shortId.
        DialogUtils.setEnabledRecursive(selectViewerLink, currentUser != null && config3.tiles != null && config3.tiles.size() > 0 && currentUser.shortId.equals(controller.info.shortId));

        ringtoneText.setText(SoundNames.toDisplayName(config3.ringtone));

        ringtoneLayout.setOnClickListener(new HisPeripheralClickListener(this, 1));

        // Repeat needs the peripheral at firmware major 126 or later. The device must also be at
        // 126 unless the peripheral has no name. For example, an unnamed peripheral at 130 shows
        // the slider whatever the device runs.
        boolean repeatSupported = (peripheral.name == null || controller.info.getFirmwareVersion().isAtLeastMajor(126)) && peripheral.getFirmwareVersion().isAtLeastMajor(126);
        if (repeatSupported) {
            // As on the door chime screen, progress 0..9 stands for a repeatDoorbell of 1..10.
            repeatSeekBar.setMax(9);

            repeatLabel = getString(R.string.admin_peripheral_detail_doorchime_config_repeat);
            int repeat = config3.repeatDoorbell;
            repeatSeekBar.setProgress(repeat - 1);

            // Safe only here, because repeatLabel is set only on this path and stays null when
            // repeat is unsupported.
            updateRepeatLabel();

            repeatSeekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 4));
        } else {
            repeatLayout.setVisibility(View.GONE);
        }

        if (popup != null) {
            // The chained assignment sets initialColor to currentColor, so the picker starts from
            // the color it last held. The queued task runs after this method returns.
            popup.currentColor = popup.initialColor = popup.currentColor;
            ledColorLayout.post(new TaskRunnable2(this, ledColorLayout, 16));
        }
        ledColorLayout.setOnClickListener(new HisPeripheralClickListener(this, 2));
        ledColorView.setBackgroundColor(config3.ringLedColor);

        menuLink.setOnClickListener(new HisPeripheralClickListener(this, 3));

        // Delete is hidden when the peripheral has at most one config, so its last config cannot
        // be removed here.
        if (peripheral.configs.size() <= 1) {
            deleteButton.setVisibility(View.GONE);
        }

        // A missing user is checked first and gets its own alert. Only with a user loaded does
        // missing or empty tiles give the load-failed alert. Either case hides the settings
        // section.
        if (currentUser == null) {
            settingsLayout.setVisibility(View.GONE);
            showAlert(getString(R.string.admin_peripheral_his_settings_user_not_loaded), null);
        } else if (config3.tiles == null || config3.tiles.size() <= 0) {
            settingsLayout.setVisibility(View.GONE);
            showAlert(getString(R.string.admin_peripheral_his_settings_load_config_failed), null);
        }

        return rootView;
    }


    public final void updateRepeatLabel() {
        int num = repeatSeekBar.getProgress() + 1;
        repeatText.setText(repeatLabel + ": " + num);
    }


    /**
     * The title is the config's user rather than the peripheral's display name.
     */
    @Override
    public final String getTitleText() {
        return config3.user;
    }


    @Override
    public final boolean canSave() {
        // Closes the color picker if one is showing. The method returns false in every case.
        if (popup != null && popup.popup != null) {
            popup.popup.dismiss();
        }

        return false;
    }
}
