/*
 * Sends the unlock request on a background thread. Back on the UI thread it shows a toast on
 * success, or chooses between re-authenticating, logging in again and reporting failure. A spinner
 * HUD is shown before the request.
 */
package app.fenbevik.core;

import android.app.Activity;
import android.os.AsyncTask;

import app.dialog.HudManager;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import java.net.HttpURLConnection;

/**
 * Issues a background HTTP request to trigger an attached lock to open.
 */
public final class SmartlockOpenTask extends AsyncTask<Void, Void, Integer> {

	public final SmartlockListController owner;
	
	public ApiSmartlock smartlock;
	public Activity activity;
	public boolean reauthenticate;
	public boolean allowRetry;

	public SmartlockOpenTask(SmartlockListController owner) {
		this.owner = owner;
	}

	@Override
	public Integer doInBackground(Void... params) {
		// Any exception leaves -1, which is not 401, so it ends in the failure toast unless
		// isSuccessStatusCode accepts it.
		int status = -1;
		try {
			HttpURLConnection url = smartlock.openUnlockConnection();
			status = url.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public void onPreExecute() {
		HudManager.showSpinnerHud(owner.context, owner.context.getString(R.string.common_loading));
	}

	@Override
	public void onPostExecute(Integer result) {
		if (smartlock.isSuccessStatusCode(result)) {
			HudManager.dismissHud();
			DialogUtils.makeToast(activity, owner.context.getString(R.string.relay_triggered, smartlock.getDisplayName()), 0);
		} else {
			boolean shouldAuth;
			if (result == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// notify to user to go through authorization controller process
				if (reauthenticate) {
					SmartlockListController.runAuthTask(owner, smartlock, false, true, true, owner.userProfile, activity, null);
					return;
				}
				// SmartlockAuthTask starts this task with reauthenticate false and allowRetry
				// true, so a 401 after a refresh goes to login rather than to another auth task.
				shouldAuth = smartlock.isTokenRefreshable() && allowRetry;
			} else {
				shouldAuth = false;
			}

			HudManager.dismissHud();

			if (!shouldAuth) {
				DialogUtils.showShortToastRes(activity, R.string.open_failed);
			} else {
				owner.login(smartlock, activity, null);
			}
		}
	}
}
