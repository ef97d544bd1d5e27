/*
 * Handles taps on the peripheral-connect screen: action 0 opens the QR scanner, and any other
 * action value imports a smartlock. The import takes the 10-character sync password typed into the
 * identifier field and uses it to decrypt the scanned QR data. If the decrypted token parses, the
 * smartlock is stored with that password, enabled, and handed to the repository's setup task, and
 * the fragment then finishes. Reads and writes state owned by the fragment (qrData, smartlock,
 * smartlockFormat).
 */
package app.admin;

import android.content.Intent;
import android.view.View;

import app.util.AppUtils;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.QRScan;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import org.json.JSONObject;

import app.fenbevik.core.SmartlockListController;

public final class ActionClickListener implements View.OnClickListener {
	public final PeripheralConnectFragment outer;
	public final int action;

	public ActionClickListener(PeripheralConnectFragment outer, int action) {
		this.action = action;
		this.outer = outer;
	}

	@Override
	public void onClick(View v) {
		switch (action) {
			case 0: {
				// Show the QR scanner once the camera permission is granted.
				PeripheralConnectFragment outer = PeripheralConnectFragment.class.cast(this.outer);
				// The scanner only opens when requestPermission returns true; 1651 is the request
				// code passed with the camera permission request.
				if (AppUtils.requestPermission(outer.getActivity(), "android.permission.CAMERA", 1651)) {
					Intent intent = new Intent(outer.context, QRScan.class);
					intent.putExtra("owner", outer.getClass().getSimpleName());
					// BaseFragment makes startActivityForResult final, so this call first marks a
					// restart as pending on the container activity and then launches with request
					// code 0.
					outer.startActivityForResult(intent, 0);
				}
				break;
			}
			default: {
				PeripheralConnectFragment outer = PeripheralConnectFragment.class.cast(this.outer);

				String user = outer.identifierField.getText().toString();
				// the sync password has exactly 10 characters
				if (user.length() == 10) {
					JSONObject response = SmartlockListController.decryptJson(user, outer.qrData);
					// A null decryption result or a failed token parse both end in the same
					// import-error dialog, and neither changes the smartlock.
					if (response != null && outer.smartlock.parseTokenResponse(response.toString())) {
						ApiSmartlock info = outer.smartlock;
						// The password is stored on the shared fragment smartlock only after
						// decryption succeeds, so the setup task receives the password that
						// produced a valid token.
						info.syncPassword = user;
						info.enabled = true;
						outer.repository.startSetupTask(info, outer.smartlockFormat, true, outer.getActivity());
						outer.onFinishRequested();
					} else {
						DialogUtils.showOkDialogRes(R.string.smartlock_import_error, outer.context);
					}
				} else {
					DialogUtils.showShortToastRes(outer.getActivity(), R.string.smartlock_import_invalid_sync_pwd);
				}
				break;
			}
		}
	}
}
