package app.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.admin.BaseFragment2;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import java.util.Calendar;

public class InfoFragment extends BaseFragment2 {
  public InfoFragment() {
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // layoutId is set before the super call, since rootView and findViewById2 are used right after
    // it returns.
    this.layoutId = R.layout.info;
    super.onCreateView(inflater, container, savedInstanceState);
    TextView titleView = (TextView)this.findViewById2(R.id.info_title);
    ((Button)this.findViewById2(R.id.info_oss_licences_button)).setOnClickListener(new PrivacyPolicyClickListener(this, 0));
    titleView.setText(AppUtils.getVersionInfo(this.getAppContext()));
    // Only the first brand check changes the subtitle; every other build keeps the default
    // subtitle and recolours the root background with the app main colour.
    if(AppUtils.isFenbevikBrand()) {
      ((TextView)this.findViewById2(R.id.info_subtitle)).setText(this.getText(R.string.help_subtitle_dob));
    } else {
      this.rootView.setBackgroundColor(this.getResources().getColor(R.color.app_main_color));
    }

    TextView copyrightView = (TextView)this.findViewById2(R.id.info_copyright);
    Resources resources = this.getAppContext().getResources();
    // Field 1 is Calendar.YEAR, so the year comes from the device clock in the default time zone.
    int year = Calendar.getInstance().get(1);
    String text;
    if(AppUtils.isMyIntercomBrand()) {
      text = resources.getString(R.string.info_copyright_label_myintercom);
    } else if(AppUtils.isIndoorStationBrand()) {
      text = resources.getString(R.string.info_copyright_label_indoorstation);
    } else if(AppUtils.isTcBehnkeBrand()) {
      text = resources.getString(R.string.info_copyright_label_tcbehnke);
    } else {
      text = resources.getString(R.string.info_copyright_label_fenbevik);
    }

    // The year is passed as a string into the template's format placeholder.
    copyrightView.setText(String.format(text, new Object[]{String.valueOf(year)}));
    TextView helpView = (TextView)this.findViewById2(R.id.info_help);
    if(AppUtils.isMyIntercomBrand()) {
      text = this.getString(R.string.help_text_myintercom);
    } else if(AppUtils.isIndoorStationBrand()) {
      text = this.getString(R.string.help_text_indoorstation);
    } else if(AppUtils.isTcBehnkeBrand()) {
      text = this.getString(R.string.help_text_behnke);
    } else {
      text = this.getString(R.string.help_text_fenbevik);
    }

    helpView.setText(text);
    // NavigateClickListener kinds 0 and 1 serve the impressum and feedback buttons, just as
    // PrivacyPolicyClickListener kind 0 serves the licences button and kind 1 the privacy policy
    // button.
    this.findViewById2(R.id.info_impressum_button).setOnClickListener(new NavigateClickListener(this, 0));
    this.findViewById2(R.id.info_feedback_button).setOnClickListener(new NavigateClickListener(this, 1));
    Button privacyButton = (Button)this.findViewById2(R.id.info_privacy_policy_button);
    privacyButton.setOnClickListener(new PrivacyPolicyClickListener(this, 1));
    return this.rootView;
  }

  @Override
  public final void refreshTitleBar() {
    super.refreshTitleBar();
    // The info title is set after the base refresh has run.
    this.setTitleRes(R.string.info);
  }
}
