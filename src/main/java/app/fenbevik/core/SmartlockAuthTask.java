/*
 * Renews a smartlock's tokens on a background thread. When tokenCheck is set and the lock needs an
 * account lookup, it first compares the token against an encrypted server copy of the config, and
 * it calls the refresh endpoint only if that copy brought no new token. The returned status drives
 * onPostExecute. A 200 notifies the owner and may start a setup or open task, a 4xx with a
 * refreshable token opens the authorization URL, and anything else removes the lock.
 */
package app.fenbevik.core;

import android.app.Activity;
import android.os.AsyncTask;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.model.DoorcomClient;
import app.ui.UiRunnable;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues a background HTTP request to verify and refresh the credentials of a smartlock.
 * Will offer to re-authenticate as necessary.
 */
public final class SmartlockAuthTask extends AsyncTask<Void, Void, Integer> {

	public final SmartlockListController owner;

	public ApiSmartlock smartlock;
	public AuthResultListener listener;
	public IntercomDevice request;
	public Activity activity;
	public IntercomInfo credentials;
	public boolean launchOpen;
	public boolean refreshRequired;
	public boolean tokenCheck;

	public SmartlockAuthTask(SmartlockListController owner) {
		this.owner = owner;
	}

	@Override
	public Integer doInBackground(Void... params) {
		DoorcomClient client = DoorcomClient.instance;
		// -1 stands for no HTTP answer. With tokenCheck false nothing is requested, so -1 reaches
		// the removal branch of onPostExecute.
		int status = -1;
		try {
			// check if the server has a more recent config
			boolean refreshKeys = tokenCheck;
			if (refreshKeys && smartlock.requiresAccountLookup()) {
					byte[] response = client.fetchSmartLockConfig(owner.context, credentials, request, smartlock.clientId);
					if (response != null && smartlock.syncPassword != null && smartlock.syncPassword.length() > 0) {
						JSONObject body = SmartlockListController.decryptJson(smartlock.syncPassword, response);
						if (body != null) {
							try {
								String accessToken = body.getString("access_token");
								// A different token is taken from the server copy and the refresh
								// request is skipped; status becomes 200 only if parsing reports
								// true. An equal token or a body that cannot be read leaves
								// refreshKeys true.
								if (!smartlock.accessToken.equals(accessToken)) {
									if (smartlock.parseTokenResponse(body.toString())) {
										status = HttpURLConnection.HTTP_OK;
									}
									refreshKeys = false;
								}
							} catch (JSONException e) {
								e.getLocalizedMessage();
								e.printStackTrace();
							}
						}
					}
			}

			if (refreshKeys) {
				HttpURLConnection url = smartlock.openRefreshConnection();
				status = url.getResponseCode();

				if (status == HttpURLConnection.HTTP_OK) {
					String body = client.readBody(url);
					boolean mustRefresh = smartlock.parseTokenResponse(body);

					// A true parse result for a lock that needs an account lookup posts UiRunnable
					// action 23 to the UI thread.
					if (mustRefresh && smartlock.requiresAccountLookup()) {
						((MainContainerActivity)owner.context).runOnUiThread(new UiRunnable(this, 23));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public void onPreExecute() {
		HudManager.showSpinnerHud(owner.context, AppUtils.getAppString(R.string.common_process_load_pending));
	}

	@Override
	public void onPostExecute(Integer result) {
		HudManager.dismissHud();
		boolean success;
		if (result == HttpURLConnection.HTTP_OK) {
			if (owner.listener != null) {
				owner.listener.onFinished();
			}
			if (refreshRequired) {
				owner.startSetupTask(smartlock, request, false, activity);
			}
			if (launchOpen) {
				SmartlockOpenTask task = new SmartlockOpenTask(owner);
				task.smartlock = smartlock;
				task.activity = activity;
				task.reauthenticate = false;
				task.allowRetry = true;
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			success = true;
		} else if (result >= 400 && result < 500 && smartlock.isTokenRefreshable()) {
			owner.openAuthUrl(smartlock, (MainContainerActivity) activity, false);
			success = false;
		} else {
			owner.removeItem(smartlock, AppUtils.getAppString(R.string.smartlock_api_auth_failed), false);
			success = false;
		}

		// This task's own listener always gets the outcome, after the owner's listener was
		// notified on success.
		if (listener != null) {
			listener.onResult(success);
		}
	}
}
