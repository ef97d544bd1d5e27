/*
 * Shows the imprint screen. It picks the info text and two links, terms and data privacy, from
 * string resources according to brand checks in AppUtils. Two buttons hand off to
 * SelectorClickListener variants 0 and 1.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.admin.BaseFragment2;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

public class ImprintFragment extends BaseFragment2 {

	public String imprintGtbUrl;
	public String dataPrivacyUrl;

	public final void openUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		if(!url.startsWith("http://") && !url.startsWith("https://")) {
			url = "http://" + url;
		}
		browserIntent.setData(Uri.parse(url));
		startActivity(browserIntent);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.impressum;
		super.onCreateView(inflater, container, savedInstanceState);
		TextView tv = (TextView) findViewById2(R.id.impressum_text);

		dataPrivacyUrl = getString(R.string.imprint_data_privacy_url_dob);
		imprintGtbUrl = getString(R.string.imprint_gtb_url_dob);

		// The brand checks are tried in order and the first match wins; with no match, the dob
		// text and links set above remain.
		int tvResId = R.string.imprint_infotext_dob;
		if(AppUtils.isMyIntercomBrand()) {
			dataPrivacyUrl = getString(R.string.imprint_data_privacy_url_myi);
			imprintGtbUrl = getString(R.string.imprint_gtb_url_myi);
			tvResId = R.string.imprint_infotext_myi;
		} else if(AppUtils.isIndoorStationBrand()) {
			dataPrivacyUrl = getString(R.string.imprint_data_privacy_url_ids);
			imprintGtbUrl = getString(R.string.imprint_gtb_url_ids);
			tvResId = R.string.imprint_infotext_ids;
		} else if (AppUtils.isTcBehnkeBrand()) {
			dataPrivacyUrl = getString(R.string.imprint_data_privacy_url_tcb);
			imprintGtbUrl = getString(R.string.imprint_gtb_url_tcb);
			tvResId = R.string.imprint_infotext_tcb;
		}
		tv.setText(tvResId);

		findViewById2(R.id.impressum_agb_btn).setOnClickListener(new SelectorClickListener(this, 0));
		findViewById2(R.id.impressum_data_privacy_btn).setOnClickListener(new SelectorClickListener(this, 1));

		// Unless this AppUtils brand check returns true, the scroll view background is set to
		// app_main_color.
		if(!AppUtils.isFenbevikBrand())
			findViewById2(R.id.impressum_main_sv).setBackgroundColor(getResources().getColor(R.color.app_main_color));

		return rootView;
	}
}
