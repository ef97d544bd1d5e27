/*
 * Checks whether a URL answers with HTTP 200, showing a spinner while it runs and a toast with the
 * result afterwards. The constructor parses the URL, and doInBackground opens the connection,
 * adding credentials from the URL's user info. It stores the response code so onPostExecute can
 * show it.
 */
package app.fenbevik.core;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.util.DialogUtils;
import app.dialog.HudManager;
import app.http.FromToScheduleEntry;
import app.messaging.Logger;

import com.fenbevik.fenbevik.R;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class UrlAuthCheckTask extends AsyncTask<Void, Void, Boolean> {
    public final SmartlockListController owner;
    public URL url;
    public Activity activity;

    public int statusCode;

    public UrlAuthCheckTask(SmartlockListController owner, String token, FragmentActivity fragmentActivity) {
        this.owner = owner;
        try {
            this.url = new URL(token);
            this.activity = fragmentActivity;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            DialogUtils.makeToast(fragmentActivity, owner.context.getString(R.string.common_error), 0);
        }
    }

    @Override
    public final Boolean doInBackground(Void... voidArr) {
        boolean result = false;
        URL url = this.url;
        if (url != null) {
            try {
                HttpURLConnection connect = (HttpURLConnection) url.openConnection();
                String uri = url.getUserInfo();
                if (uri != null) {
                    // The limit of 2 splits on the first colon only, so user info "a:b:c" gives
                    // user "a" and password "b:c"; user info without a colon adds no credentials.
                    String[] split = uri.split(":", 2);
                    if (split.length >= 2) {
                        String username = Uri.decode(split[0]);
                        String password = Uri.decode(split[1]);
                        connect = Logger.withCredentials(connect, new FromToScheduleEntry(username, password));
                    }
                }

                this.statusCode = connect.getResponseCode();
                result = this.statusCode == HttpURLConnection.HTTP_OK;

            } catch (Exception e) {
                e.printStackTrace();
                // -1 marks a failed request; because only positive codes are appended, the toast
                // then shows the bare error text.
                this.statusCode = -1;
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        HudManager.dismissHud();
        // Example: status 404 shows the error text followed by ": 404"; when no request was made,
        // statusCode stays 0 and no code is appended.
        DialogUtils.makeToast(this.activity, String.valueOf(result ? this.owner.context.getString(R.string.common_ok) : this.owner.context.getString(R.string.common_error) + (this.statusCode > 0 ? ": " + this.statusCode : "")), 0);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        HudManager.showSpinnerHud(this.owner.context, this.owner.context.getString(R.string.common_loading));
    }
}
