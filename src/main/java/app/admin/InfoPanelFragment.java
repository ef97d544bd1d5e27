/*
 * Settings screen for the info panel's LED mode and brightness. configuration and settings must be
 * set before the fragment resumes. Each onResume looks up the views again and fills the brightness
 * text and seek bar from configuration.height. It builds a single-choice LED mode dialog from
 * configuration.width and the RGB flag in settings.info, and disables the brightness row when the
 * mode is 1.
 */
package app.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.admin2.AdminBaseFragment;
import app.ui.AdminSettingsFragment;
import app.ui.SettingsObserver;
import app.util.FenbevikUtils;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.SeekBarListener;

import app.device2.InfoModule;
import app.dialog.ListDialog;

/**
 * Settings screen for the info panel.
 */
public class InfoPanelFragment extends AdminBaseFragment {
	public InfoModule configuration;
	public AdminSettingsFragment settings;

	public TextView modeText;

	public SeekBar brightnessBar;
	public RelativeLayout ledRow;

	public LinearLayout brightnessRow;
	public TextView brightnessText;

	@Override
	public final String getTitleText() {
		return getString(R.string.admin_infopanel_title);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before super.onCreateView, which inflates layoutId.
		layoutId = R.layout.fragment_admin_infopanel;
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public final void onResume() {
		super.onResume();

		// Views are looked up on every resume, after the base class has restored rootView.
		ledRow = ((RelativeLayout) findViewById2(R.id.fragment_admin1_infopanel_led_rl));
		modeText = ((TextView) ledRow.findViewById(R.id.admin1_infopanel_led_mode_selection_tv));
		brightnessBar = ((SeekBar) findViewById2(R.id.admin1_infopanel_led_brightness_sb));
		brightnessText = ((TextView) findViewById2(R.id.admin1_infopanel_led_brightness_tv));
		brightnessRow = ((LinearLayout) findViewById2(R.id.admin1_infopanel_led_brightness_ll));

		// configuration.height is shown directly as a brightness percentage.
		brightnessText.setText(getString(R.string.admin_configure_doorcom_imagesettings_brightness) + ": " + String.valueOf(configuration.height) + "%");

		// brightness percent mapped to ten seek bar steps
		brightnessBar.setMax(9);
		// Example: height 100 gives (100 - 1) / 10 = 9, height 55 gives 5, and height 1 gives 0;
		// each of the ten steps covers ten percent values.
		int brightnessSeconds = (configuration.height - 1) / 10;
		brightnessBar.setProgress(brightnessSeconds);

		brightnessBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));

		// the brightness control is disabled when the LED mode is 1.
		DialogUtils.setEnabledRecursive(brightnessRow, configuration.width != 1);

		final ListDialog ledModeDialog = new ListDialog();
		ledModeDialog.title = getString(R.string.admin_infopanel_led);
		ledModeDialog.items = FenbevikUtils.getLedModeLabels(context, settings.info.rgbLed);
		// The stored mode in configuration.width is converted into a list index that depends on
		// whether the device has an RGB LED, so index and label list come from the same flag.
		ledModeDialog.setSelectedIndex(FenbevikUtils.toPlatformMode(configuration.width, settings.info.rgbLed));
		ledModeDialog.setSummary(FenbevikUtils.getLedModeName(context, configuration.width));
		ledModeDialog.addObserver(new SettingsObserver(this, 1));
		// The row text is taken from the dialog's selected entry so both stay consistent.
		modeText.setText(ledModeDialog.selectedText);
		// The picker is only bound while an activity, and so a fragment manager, is present.
		if (getActivity() != null) {
			DialogUtils.bindSingleChoicePicker(ledRow, ledModeDialog, getActivity().getFragmentManager());
		}
	}
}
