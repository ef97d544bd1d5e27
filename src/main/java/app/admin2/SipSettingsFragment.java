/*
 * Edits a device's SIP settings on screen. onResume looks up every view, shows each row only when
 * the matching has* flag in settings is true, fills the inputs from settings and config, and
 * attaches the listeners and length watchers. Typed values reach the settings object only when
 * collectSettings runs, which confirmSelection calls just before starting a MultiTask with mode 8.
 * settings and config must be non-null by the time onResume runs, since their fields are read
 * directly there.
 */
package app.admin2;

import app.ui.ClickDispatcher2;
import app.ui.MultiTask;
import app.filter.ByteLengthFilter;
import app.filter.FilterConstants;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.PasswordVisibilityTouchListener;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.SipSettings;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SipSettingsFragment extends AdminBaseFragment {

    /**
     * Uses GONE rather than INVISIBLE, so a hidden row also gives up its space in the layout.
     */
    public static void setVisible(View item, boolean visible) {
        item.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A single watcher built with mode 4 and shared by every field filled through setTextWatched.
     * It is created on first use, not in onResume.
     */
    public InputChangeWatcher inputWatcher;

    public LinearLayout mainContent;
    public ImageView headerInfoIcon;
    public Switch enabledSwitch;

    public EditText proxyField;
    public EditText userField;
    public EditText passwordField;

    public EditText authIdField;
    public EditText displayNameField;
    public EditText stunServerField;
    public EditText autocallDoorbellField;

    public Switch    dtmfSwitch;
    /**
     * This row leads to the DTMF schedule. updateRelayVisibility shows it only when config has a
     * DTMF schedule and DTMF is on.
     */
    public ViewGroup dtmfLink;

    public RelativeLayout lightPinLayout;
    public EditText       lightPinField;
    public Switch         ancSwitch;

    /**
     * Holds one inflated pin row per entry of settings.relays, in the same order. collectSettings
     * relies on this order to write each pin back to its index.
     */
    public LinearLayout relayPinsLayout;

    public Switch           allowIncomingSwitch;
    public RelativeLayout   allowIncomingLayout;
    public LinearLayout     allowIncomingUserLayout;
    public ImageView        allowIncomingDividerIcon;
    public TextView         allowIncomingUserLink;
    public TextView         hangupOnPressText;
    public RelativeLayout   hangupOnPressLayout;
    /**
     * Index 0 holds the no-action label and index 1 the hang-up label, matching
     * hangupOnButtonPress false and true. It stays null until onResume builds it.
     */
    public String           hangupOnPressOptions[] = null;
    public EditText         ringTimeLimitField;
    /**
     * A positive value lowers the maximum ring time shown in the label below 180, while zero or
     * less leaves the maximum at 180.
     */
    public long             ringTimeValue;
    public EditText         callTimeLimitField;
    public TextView         micVolumeLabel;
    public SeekBar          micVolumeBar;
    public TextView         speakerVolumeLabel;
    public SeekBar          speakerVolumeBar;
    public TextView         lastErrorCodeText;
    public Button           saveButton;

    public SipSettings settings;
    /**
     * Supplies hasDtmfSchedule and the starting mic and speaker volumes. Unlike settings,
     * collectSettings never writes to it.
     */
    public SipSettings config;
    public PeripheralHis peripheral;

    /**
     * When true, the incoming-call row is disabled and its switch starts unchecked, whatever
     * settings.incomingCallEnabled holds.
     */
    public boolean restricted;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base onCreateView runs after layoutId is assigned, and the view handed back is the
        // rootView field rather than the base call's result.
        layoutId = R.layout.fragment_admin_sip_settings;
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * A null value shows as empty text, a null input is ignored, and the value is trimmed, so "
     * abc " appears as "abc". The shared watcher is taken off before setText and added back
     * afterwards, so filling the field in code does not fire it. On the first call the watcher is
     * new and cannot yet be attached, so no removal is needed.
     */
    public final void setTextWatched(EditText input, String value) {
        if (value == null) {
            value = "";
        }
        if (input != null) {
            if (inputWatcher == null) {
                inputWatcher = new InputChangeWatcher(this, 4);
            } else {
                input.removeTextChangedListener(inputWatcher);
            }
            input.setText(
                    value.trim());
            input.addTextChangedListener(
                    inputWatcher);
        }
    }

    public ListResultCallback state;
    public boolean dirty2 = false;

    /**
     * Copies every input back into settings field by field. Nothing is validated here apart from
     * the number parsing below.
     */
    public final void collectSettings() {
        this.autocallDoorbellField.getText().toString();
        this.settings.enabled = this.enabledSwitch.isChecked();
        this.settings.registerUrl = this.proxyField.getText().toString();
        this.settings.registerUser = this.userField.getText().toString();
        this.settings.registerPassword = this.passwordField.getText().toString();
        this.settings.registerAuthId = this.authIdField.getText().toString();
        this.settings.registerDisplayName = this.displayNameField.getText().toString();
        this.settings.stunServer = this.stunServerField.getText().toString();
        EditText autocallDoorbellField = this.autocallDoorbellField;
        String autocallDoorbell = autocallDoorbellField.getText().toString();
        this.settings.autocallDoorbell = autocallDoorbell;
        this.settings.dtmfEnabled = this.dtmfSwitch.isChecked();
        EditText lightPinField = this.lightPinField;
        String lightPin = lightPinField.getText().toString();
        this.settings.lightPasscode = lightPin;
        this.settings.ancEnabled = this.ancSwitch.isChecked();
        // The loop is bounded by both the row count and the relay list, so a mismatch only updates
        // the overlap: three rows and two relays write indices 0 and 1. A failure on one row is
        // printed, and the loop goes on with the next row.
        for (int i = 0; i < this.relayPinsLayout.getChildCount() && i < this.settings.relays.size(); i++) {
            try {
                LinearLayout layout = this.relayPinsLayout;
                View view = layout.getChildAt(i);
                EditText pinField = view.findViewById(R.id.fragment_admin_sip_settings_relay_pin_et);
                List<String> relayPins = this.settings.relays;
                String pinValue = pinField.getText().toString();
                relayPins.set(i, pinValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.settings.incomingCallEnabled = this.allowIncomingSwitch.isChecked();

        try {
            EditText ringTimeLimitField = this.ringTimeLimitField;
            String ringTimeLimitText = ringTimeLimitField.getText().toString();
            // The text is trimmed before parsing, so " 30 " stores 30. Empty or non-numeric text
            // throws an exception, which is printed, and the previous ringTimeLimit2 stays in
            // place. The same holds for callTimeLimit2 below.
            this.settings.ringTimeLimit2 = Integer.parseInt(ringTimeLimitText.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            EditText callTimeLimitField = this.callTimeLimitField;
            String callTimeLimitText = callTimeLimitField.getText().toString();
            this.settings.callTimeLimit2 = Integer.parseInt(callTimeLimitText.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateHangupOnPressText() {
        try {
            TextView hangupOnPressText = this.hangupOnPressText;
            // false picks index 0 and true picks index 1 of hangupOnPressOptions. Before onResume
            // fills that array, the exception is caught and the text stays as it was.
            int index = this.settings.hangupOnButtonPress ? 1 : 0;
            hangupOnPressText.setText(this.hangupOnPressOptions[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateRelayVisibility(boolean dtmfEnabled) {
        // With a DTMF schedule on the device, DTMF is configured through the link row, so both pin
        // rows stay hidden. Without a schedule, the relay pins follow the DTMF switch, and the
        // light pin additionally needs lightPasscodeEnabled. For example, DTMF on with no schedule
        // and lightPasscodeEnabled false shows the relay pins but not the light pin.
        if (this.config.hasDtmfSchedule) {
            this.dtmfLink.setVisibility(dtmfEnabled ? View.VISIBLE : View.GONE);
            this.lightPinLayout.setVisibility(View.GONE);
            this.relayPinsLayout.setVisibility(View.GONE);
        } else {
            this.dtmfLink.setVisibility(View.GONE);
            this.lightPinLayout.setVisibility(dtmfEnabled && this.settings.lightPasscodeEnabled ? View.VISIBLE : View.GONE);
            this.relayPinsLayout.setVisibility(dtmfEnabled ? View.VISIBLE : View.GONE);
        }

    }

    public final void setVolumeLabel(TextView view, SeekBar bar, int resourceId) {
        // Progress runs from 0 to 99, so adding 1 shows 1 to 100; progress 49 reads as 50%.
        String text = this.getString(resourceId) + ": " + (bar.getProgress() + 1) + "%";
        view.setText(text);
    }

    @Override
    public final void onResume() {
        // Rebuilds the whole screen on every resume: views are looked up again and fresh listeners
        // are attached each time.
        super.onResume();
        this.getActivity();
        ByteLengthFilter byteFilter = FilterConstants.byteLengthFilter;
        InputFilter[] filters = {byteFilter};
        // sipWatcher caps user, password, auth id and display name at 100 characters, and
        // altWatcher below caps proxy, STUN server and autocall at 500. Both share the byte-length
        // filter and the same error message.
        InputFilter[] sipFilters = {new InputFilter.LengthFilter(100)};
        FragmentActivity parentActivity = this.getActivity();
        FilteredTextWatcher sipWatcher = new FilteredTextWatcher(filters, sipFilters, R.string.common_invalid_input_2byte_limit, null, parentActivity);

        this.getActivity();
        InputFilter[] altFilters = {byteFilter};
        InputFilter[] longFilters = {new InputFilter.LengthFilter(500)};
        FragmentActivity altActivity = this.getActivity();
        FilteredTextWatcher altWatcher = new FilteredTextWatcher(altFilters, longFilters, R.string.common_invalid_input_2byte_limit, null, altActivity);

        LinearLayout mainContentLayout = (LinearLayout) this.findViewById2(R.id.fragment_admin_sip_settings_main_content_ll);
        this.mainContent = mainContentLayout;
        ImageView headerInfoView = (ImageView) this.findViewById2(R.id.fragment_admin_sip_settings_header_info_iv);
        this.headerInfoIcon = headerInfoView;
        Switch enabledSwitch = (Switch) this.findViewById2(R.id.fragment_admin_sip_settings_enabled_sw);
        this.enabledSwitch = enabledSwitch;
        EditText proxyField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_proxy_et);
        this.proxyField = proxyField;
        EditText userField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_user_et);
        this.userField = userField;
        EditText passwordField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_password_et);
        this.passwordField = passwordField;
        EditText authIdField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_auth_id_et);
        this.authIdField = authIdField;
        EditText displayNameField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_display_name_et);
        this.displayNameField = displayNameField;
        EditText stunServerField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_stun_server_et);
        this.stunServerField = stunServerField;
        EditText autocallField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_autocall_doorbell_et);
        this.autocallDoorbellField = autocallField;
        Switch dtmfSwitch = (Switch) this.findViewById2(R.id.fragment_admin_sip_settings_dtmf_sw);
        this.dtmfSwitch = dtmfSwitch;
        ViewGroup dtmfLinkLayout = (ViewGroup) this.findViewById2(R.id.fragment_admin_sip_settings_dtmf_link);
        this.dtmfLink = dtmfLinkLayout;
        RelativeLayout lightPinLayout = (RelativeLayout) this.findViewById2(R.id.fragment_admin_sip_settings_light_pin_rl);
        this.lightPinLayout = lightPinLayout;
        EditText lightPinField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_light_pin_et);
        this.lightPinField = lightPinField;
        Switch ancSwitch = (Switch) this.findViewById2(R.id.fragment_admin_sip_settings_anc_sw);
        this.ancSwitch = ancSwitch;
        LinearLayout relayPinsLayout = (LinearLayout) this.findViewById2(R.id.fragment_admin_sip_settings_relay_pins_ll);
        this.relayPinsLayout = relayPinsLayout;
        Switch allowIncomingSwitch = (Switch) this.findViewById2(R.id.fragment_admin_sip_settings_allow_incoming_calls_sw);
        this.allowIncomingSwitch = allowIncomingSwitch;
        RelativeLayout allowIncomingLayout = (RelativeLayout) this.findViewById2(R.id.fragment_admin_sip_settings_allow_incoming_calls_rl);
        this.allowIncomingLayout = allowIncomingLayout;
        LinearLayout allowIncomingUserLayout = (LinearLayout) this.findViewById2(R.id.fragment_admin_sip_settings_allow_incoming_calls_user_ll);
        this.allowIncomingUserLayout = allowIncomingUserLayout;
        ImageView allowIncomingDividerIcon = (ImageView) this.findViewById2(R.id.fragment_admin_sip_settings_allow_incoming_calls_divider_info_iv);
        this.allowIncomingDividerIcon = allowIncomingDividerIcon;

        // This row is an included three-line element. Its link text will show the user count, its
        // header gets the label here, and its subtitle is hidden.
        View allowIncomingUserView = this.findViewById2(R.id.fragment_admin_sip_settings_allow_incoming_calls_user_link);
        TextView allowIncomingLinkView = allowIncomingUserView.findViewById(R.id.listview_3line_link_element_link_tv);
        this.allowIncomingUserLink = allowIncomingLinkView;
        TextView headerView = allowIncomingUserView.findViewById(R.id.listview_3line_link_element_header_tv);
        headerView.setText(this.getString(R.string.admin_sip_settings_allow_incoming_calls_user));
        View subtitleView = allowIncomingUserView.findViewById(R.id.listview_3line_link_element_subtitle_tv);
        subtitleView.setVisibility(View.GONE);

        EditText ringTimeLimitField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_ring_time_limit_et);
        this.ringTimeLimitField = ringTimeLimitField;
        TextView ringTimeLimitText = (TextView) this.findViewById2(R.id.fragment_admin_sip_settings_ring_time_limit_tv);
        EditText callTimeLimitField = (EditText) this.findViewById2(R.id.fragment_admin_sip_settings_call_time_limit_et);
        this.callTimeLimitField = callTimeLimitField;
        TextView hangupText = (TextView) this.findViewById2(R.id.fragment_admin_sip_settings_hangup_on_button_press_tv);
        this.hangupOnPressText = hangupText;
        RelativeLayout hangupLayout = (RelativeLayout) this.findViewById2(R.id.fragment_admin_sip_settings_hangup_on_button_press_rl);
        this.hangupOnPressLayout = hangupLayout;
        TextView micVolumeLabel = (TextView) this.findViewById2(R.id.fragment_admin_sip_settings_mic_volume_tv);
        this.micVolumeLabel = micVolumeLabel;
        SeekBar micVolumeBar = (SeekBar) this.findViewById2(R.id.fragment_admin_sip_settings_mic_volume_sb);
        this.micVolumeBar = micVolumeBar;
        TextView speakerVolumeLabel = (TextView) this.findViewById2(R.id.fragment_admin_sip_settings_spk_volume_tv);
        this.speakerVolumeLabel = speakerVolumeLabel;
        SeekBar speakerVolumeBar = (SeekBar) this.findViewById2(R.id.fragment_admin_sip_settings_spk_volume_sb);
        this.speakerVolumeBar = speakerVolumeBar;
        TextView errorCodeText = (TextView) this.findViewById2(R.id.fragment_admin_sip_settings_last_error_code_tv);
        this.lastErrorCodeText = errorCodeText;
        ImageView errorRefreshIcon = (ImageView) this.findViewById2(R.id.fragment_admin_sip_settings_last_error_code_refresh_iv);
        RelativeLayout errorCodeLayout = (RelativeLayout) this.findViewById2(R.id.fragment_admin_sip_settings_last_error_code_rl);
        Button saveButton = (Button) this.findViewById2(R.id.fragment_admin_sip_settings_save_btn);
        this.saveButton = saveButton;
        if (AppUtils.isSaveButtonHidden()) {
            this.saveButton.setVisibility(View.GONE);
        }

        // One dispatcher with mode 8 serves both the refresh icon and the whole error-code row, so
        // tapping either one does the same thing.
        ClickDispatcher2 clickDispatcher = new ClickDispatcher2(this, 8);
        errorRefreshIcon.setOnClickListener(clickDispatcher);
        errorCodeLayout.setOnClickListener(clickDispatcher);

        // The maximum shown is the smaller of 180 and ringTimeValue when that value is positive:
        // 60 gives 60, 300 gives 180, and 0 gives 180.
        long maxRingTime = this.ringTimeValue > 0 ? Math.min(180L, this.ringTimeValue) : 180L;
        ringTimeLimitText.setText(this.getString(R.string.admin_sip_settings_ring_time_limit, String.valueOf(maxRingTime)));

        View enabledRow = this.findViewById2(R.id.fragment_admin_sip_settings_enabled_rl);
        setVisible(enabledRow, this.settings.hasEnable);
        View proxyRow = this.findViewById2(R.id.fragment_admin_sip_settings_proxy_rl);
        setVisible(proxyRow, this.settings.hasRegisterUrl);
        View userRow = this.findViewById2(R.id.fragment_admin_sip_settings_user_rl);
        setVisible(userRow, this.settings.hasRegisterUser);
        View passwordRow = this.findViewById2(R.id.fragment_admin_sip_settings_password_rl);
        setVisible(passwordRow, this.settings.hasRegisterPassword);
        View authIdRow = this.findViewById2(R.id.fragment_admin_sip_settings_auth_id_rl);
        setVisible(authIdRow, this.settings.hasRegisterAuthId);
        View displayNameRow = this.findViewById2(R.id.fragment_admin_sip_settings_display_name_rl);
        setVisible(displayNameRow, this.settings.hasRegisterDisplayName);
        View stunServerRow = this.findViewById2(R.id.fragment_admin_sip_settings_stun_server_rl);
        setVisible(stunServerRow, this.settings.hasStunServer);
        View headerOptionalText = this.findViewById2(R.id.fragment_admin_sip_settings_header_optional_tv);
        // The optional-fields heading appears if at least one of auth id, display name or STUN
        // server is available.
        setVisible(headerOptionalText, this.settings.hasRegisterAuthId || this.settings.hasRegisterDisplayName || this.settings.hasStunServer);
        View autocallRow = this.findViewById2(R.id.fragment_admin_sip_settings_autocall_doorbell_rl);
        setVisible(autocallRow, this.settings.autocallDoorbellVisible);
        View ancRow = this.findViewById2(R.id.fragment_admin_sip_settings_anc_rl);
        setVisible(ancRow, this.settings.hasAnc);
        View allowIncomingRow = this.findViewById2(R.id.fragment_admin_sip_settings_allow_incoming_calls_rl);
        setVisible(allowIncomingRow, this.settings.hasIncomingCallEnable);
        View ringTimeLimitRow = this.findViewById2(R.id.fragment_admin_sip_settings_ring_time_limit_rl);
        setVisible(ringTimeLimitRow, this.settings.hasRingTimeLimit);
        View callTimeLimitRow = this.findViewById2(R.id.fragment_admin_sip_settings_call_time_limit_rl);
        setVisible(callTimeLimitRow, this.settings.hasCallTimeLimit);
        setVisible(this.hangupOnPressLayout, this.settings.hasHangupOnButtonPress);
        View micVolumeRow = this.findViewById2(R.id.fragment_admin_sip_settings_mic_volume_ll);
        setVisible(micVolumeRow, this.settings.hasMicVolume);
        View speakerVolumeRow = this.findViewById2(R.id.fragment_admin_sip_settings_spk_volume_ll);
        setVisible(speakerVolumeRow, this.settings.hasSpkVolume);
        View lastErrorRow = this.findViewById2(R.id.fragment_admin_sip_settings_last_error_code_rl);
        setVisible(lastErrorRow, this.settings.hasLastErrorCode);
        View dtmfRow = this.findViewById2(R.id.fragment_admin_sip_settings_dtmf_rl);
        setVisible(dtmfRow, this.settings.hasDtmf);

        // AdminActionClickListener serves six views, told apart by mode: 0 incoming-call users, 1
        // hang-up choice, 2 save, 3 header info, 4 DTMF link, and 5 divider icon when restricted.
        headerInfoView.setOnClickListener(new AdminActionClickListener(this, 3));

        // Each switch gets its value before its new listener is attached, so setting the value
        // does not fire that listener. The same order is kept for the ANC, DTMF and incoming-call
        // switches.
        enabledSwitch.setChecked(this.settings.enabled);
        if (this.settings.enabled) {
            mainContentLayout.setVisibility(View.VISIBLE);
        } else {
            mainContentLayout.setVisibility(View.GONE);
        }

        // SettingsSwitchListener modes are 0 enabled, 1 ANC, 2 DTMF and 3 incoming calls.
        enabledSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(this, 0));
        this.setTextWatched(proxyField, this.settings.registerUrl);
        // The new length watcher is added after setTextWatched, so it does not check the stored
        // value when that value is first shown.
        proxyField.addTextChangedListener(altWatcher);
        this.setTextWatched(userField, this.settings.registerUser);
        userField.addTextChangedListener(sipWatcher);
        this.setTextWatched(passwordField, this.settings.registerPassword);
        passwordField.addTextChangedListener(sipWatcher);
        passwordField.setTypeface(Typeface.DEFAULT);
        // Index 0 is the left drawable, dimmed to alpha 100 out of 255. The layout must give the
        // password field a left drawable, or this dereference fails.
        passwordField.getCompoundDrawables()[0].setAlpha(100);
        passwordField.setOnTouchListener(new PasswordVisibilityTouchListener(passwordField, false));
        this.setTextWatched(authIdField, this.settings.registerAuthId);
        authIdField.addTextChangedListener(sipWatcher);
        this.setTextWatched(displayNameField, this.settings.registerDisplayName);
        displayNameField.addTextChangedListener(sipWatcher);
        this.setTextWatched(stunServerField, this.settings.stunServer);
        stunServerField.addTextChangedListener(altWatcher);
        this.setTextWatched(autocallField, this.settings.autocallDoorbell);
        autocallField.addTextChangedListener(altWatcher);
        ancSwitch.setChecked(this.settings.ancEnabled);
        ancSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(this, 1));
        dtmfSwitch.setChecked(this.settings.dtmfEnabled);
        this.updateRelayVisibility(this.settings.dtmfEnabled);
        this.setHeaderText(dtmfLinkLayout, R.string.admin_sip_settings_dtmf_settings);
        dtmfLinkLayout.setOnClickListener(new AdminActionClickListener(this, 4));
        dtmfSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(this, 2));
        // Input filters also apply to setText, so a stored light pin longer than eight characters
        // is shown cut to eight.
        lightPinField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        this.setTextWatched(lightPinField, this.settings.lightPasscode);
        int relayPinCount = this.settings.relays.size();
        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Old rows are cleared first because onResume can run many times; without this, each
        // resume would append another set of pin rows.
        relayPinsLayout.removeAllViews();

        for (int i = 0; i < relayPinCount; i++) {
            View relayPinRow = inflater.inflate(R.layout.fragment_admin_sip_settings_relay_pin, relayPinsLayout, false);
            TextView relayPinLabel = relayPinRow.findViewById(R.id.fragment_admin_sip_settings_relay_pin_tv);
            EditText relayPinField = relayPinRow.findViewById(R.id.fragment_admin_sip_settings_relay_pin_et);
            // Labels are 1-based, so the pin at index 0 is labelled with 1.
            String label = this.getString(R.string.admin_sip_settings_relay_pin, String.valueOf(i + 1));
            relayPinLabel.setText(label);
            relayPinField.setHint(label);
            relayPinField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            this.setTextWatched(relayPinField, (String) this.settings.relays.get(i));
            relayPinsLayout.addView(relayPinRow);
        }

        // The whole incoming-call row is disabled recursively. The divider icon alone is then made
        // visible, opaque and enabled, so its mode 5 tap still works.
        if (this.restricted) {
            boolean enabled = false;
            DialogUtils.setEnabledRecursive(allowIncomingLayout, enabled);
            allowIncomingDividerIcon.setAlpha(1.0f);
            allowIncomingDividerIcon.setVisibility(View.VISIBLE);
            enabled = true;
            allowIncomingDividerIcon.setEnabled(enabled);
            allowIncomingDividerIcon.setOnClickListener(new AdminActionClickListener(this, 5));
        }

        // In restricted mode the switch always shows off, and the user row below follows the
        // switch's checked state.
        allowIncomingSwitch.setChecked(this.settings.incomingCallEnabled && !this.restricted);
        allowIncomingSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(this, 3));
        List<String> incomingCallUsers = this.getIncomingCallUsers();
        // Shows only the number of users, not their names.
        allowIncomingUserLink.setText(String.valueOf(incomingCallUsers.size()));
        allowIncomingUserLayout.setOnClickListener(new AdminActionClickListener(this, 0));
        this.hangupOnPressOptions = new String[]{this.getString(R.string.admin_sip_settings_hangup_on_button_press_none), this.getString(R.string.admin_sip_settings_hangup_on_button_press_hangup)};
        this.updateHangupOnPressText();
        hangupLayout.setOnClickListener(new AdminActionClickListener(this, 1));
        ringTimeLimitField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // Both limits accept at most six characters, and the current numbers are shown as plain
        // decimal text.
        this.setTextWatched(ringTimeLimitField, String.valueOf(this.settings.ringTimeLimit2));
        callTimeLimitField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.setTextWatched(callTimeLimitField, String.valueOf(this.settings.callTimeLimit2));
        micVolumeBar.setMax(99);
        // Volumes 1 to 100 map to progress 0 to 99, so a stored 75 gives progress 74 and a label
        // of 75%. ProgressBar clamps out-of-range values, so a stored 0 shows as 1%.
        micVolumeBar.setProgress(this.config.micVolume - 1);
        this.setVolumeLabel(micVolumeLabel, micVolumeBar, R.string.admin_sip_settings_mic_volume);
        micVolumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, 0));
        speakerVolumeBar.setMax(99);
        speakerVolumeBar.setProgress(this.config.speakerVolume - 1);
        this.setVolumeLabel(speakerVolumeLabel, speakerVolumeBar, R.string.admin_sip_settings_spk_volume);
        speakerVolumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, 1));
        errorCodeText.setText(String.valueOf(this.settings.lastErrorCode));
        if (allowIncomingSwitch.isChecked()) {
            allowIncomingUserLayout.setVisibility(View.VISIBLE);
        } else {
            allowIncomingUserLayout.setVisibility(View.GONE);
        }

        saveButton.setOnClickListener(new AdminActionClickListener(this, 2));
        // Runs after every view has its value and listener.
        this.applyLockState();
    }

    // Runs the base class confirmation, skipping this class's override.
    public static void callSuperConfirmSelection(SipSettingsFragment fragment) {
        // Outside classes cannot reach super on this fragment, so this bridge calls the private
        // helper below. It does not run collectSettings first.
        fragment.superConfirmSelection();
    }

    @Override
    public final void confirmSelection() {
        // collectSettings runs first so that the task started next sees the values currently on
        // screen. The base confirmation is not called here.
        this.collectSettings();
        MultiTask task = new MultiTask(this, 8);
        task.execute(new Void[0]);
    }

    @Override
    public final String getTitleText() {
        return this.getString(R.string.admin_sip_settings_title);
    }

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();
        this.updateTitleBar(true);
    }

    /**
     * Splits the semicolon-separated list and drops one empty string. "a;b" gives 2 users, an
     * empty setting splits to [""] and then gives 0 users, and ";a" gives 1. split already
     * discards trailing empty parts, so "a;" also gives 1.
     */
    public final ArrayList<String> getIncomingCallUsers() {
        String userString = this.settings.incomingCallUser;
        String[] split = userString.split(";");
        ArrayList<String> users = new ArrayList<>(
                Arrays.asList(
                        split));
        users.remove("");
        return users;
    }

    /**
     * Only reachable through callSuperConfirmSelection, because this class overrides
     * confirmSelection.
     */
    private void superConfirmSelection() {
        super.confirmSelection();
    }
}
