/*
 * Screen for connecting an ApiSmartlock. It uses the smartlock's description as the title and in
 * an added text row, and adds an identifier field, a QR-code icon and a continue button; their
 * clicks go to ActionClickListener with kinds 0 and 1. A result coming back in onActivityResult
 * fills the identifier field when it is exactly 10 characters long, and otherwise shows a toast
 * and clears the field. canSave turns the smartlock off, refreshes the repository's enabled list
 * and returns false. smartlock and repository must be set before the view is created.
 */
package app.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.device.IntercomDevice;
import app.fenbevik.core.SmartlockListController;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

public class PeripheralConnectFragment extends BaseFragment2 {

	public LinearLayout additionalItems;
	public SmartlockListController repository;
	public EditText identifierField;
	public ImageView qrCodeIcon, identifierHeaderIcon;
	public ApiSmartlock smartlock;
	public IntercomDevice smartlockFormat;
	public byte[] qrData;


	@Override
	public final boolean canSave() {
		// Leaving through this path always leaves the smartlock disabled, and the list of enabled
		// items is refreshed to match.
		smartlock.enabled = false;
		repository.refreshEnabledItems();

		return false;
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutId = R.layout.fragment_admin_peripheral_connect;
		super.onCreateView(inflater, container, savedInstanceState);
		this.applyTitle(smartlock.getDescription());


		identifierHeaderIcon = (ImageView) findViewById2(R.id.fragment_admin_peripheral_connect_identifier_header_info_iv);
		qrCodeIcon = (ImageView) findViewById2(R.id.fragment_admin_peripheral_connect_qrcode_iv);
		identifierField = (EditText) findViewById2(R.id.fragment_admin_peripheral_connect_identifier_et);
		additionalItems = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_connect_additional_items_ll);
		// Clears the container so it ends up holding only the description row added below.
		additionalItems.removeAllViews();

		TextView continueBtn = (TextView) findViewById2(R.id.fragment_admin_peripheral_connect_continue_btn_tv);

		identifierField.setHint(R.string.smartlock_sync_pwd);

		TextView peripheralDescription = new TextView(context);
		int smallPadding = 6;
		// Padding is 10 dp on each side, 20 dp at the top and 6 dp at the bottom, converted to
		// pixels because setPadding takes pixels.
		int pixels = DialogUtils.dpToPx(10, context);
		peripheralDescription.setPadding(pixels, DialogUtils.dpToPx(20, context), pixels, DialogUtils.dpToPx(smallPadding, context));
		// The smartlock description is inserted into the smartlock_import_description text with
		// String.format.
		peripheralDescription.setText(String.format(getString(R.string.smartlock_import_description), smartlock.getDescription()));
		peripheralDescription.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// A single-argument setTextSize uses sp units, so the text scales with the user's font
		// setting.
		peripheralDescription.setTextSize(16);
		peripheralDescription.setGravity(Gravity.CENTER_VERTICAL);

		additionalItems.addView(peripheralDescription);


		identifierHeaderIcon.setVisibility(View.GONE);
		qrCodeIcon.setOnClickListener(new ActionClickListener(this, 0));
		continueBtn.setOnClickListener(new ActionClickListener(this, 1));
		return rootView;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, including a cancelled one, before the result is looked at.
		MainContainerActivity.markRestartPending();
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled result or one without data leaves the field
		// unchanged.
		if(resultCode == -1 && data != null) {
			String contents = data.getStringExtra("data");
			// a scanned identifier must be exactly 10 characters long
			if ((contents != null) && (contents.length() == 10)) {
				identifierField.setText(contents);
			} else {
				DialogUtils.showShortToastRes(this.getActivity(), R.string.wrong_qr);
				this.identifierField.setText((CharSequence)null);
			}
		}

	}
}
