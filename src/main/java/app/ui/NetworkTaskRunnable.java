/*
 * Runnable with two jobs, chosen by kind. Kind 0 handles a failed admin login: it dismisses the
 * HUD, maps the exception in payload to a message, and shows that message in a confirmation
 * dialog; a TLS handshake failure shows a certificate warning instead. Any other kind fetches JSON
 * from a cloud-recording URI using the session's credentials and posts a follow-up to the main
 * looper: TaskRunnable2 with the parsed object on HTTP 200, ConfigRunnable kind 0 on any other
 * status, and ConfigRunnable kind 1 on any exception.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URI;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONObject;

import app.dialog.HudManager;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.model.DoorcomClient;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.session.CloudRecordingSession;
import intercom.config.ConfigRunnable;
import app.errors.ConnectException;
import errors.ServerException;

public final class NetworkTaskRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Serializable payload;
    public final Object key;
    public final Object config;

    /**
     * For kind 0, owner, payload, key and config hold an AdminLoginFragment, an Exception, an
     * IntercomInfo and an IntercomDevice; otherwise owner and payload hold a CloudRecordingSession
     * and a URI, and key and config are not read.
     */
    public NetworkTaskRunnable(Object owner, Serializable payload, Object key, Object config, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.key = key;
        this.config = config;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HudManager.dismissHud();
                Exception exception = (Exception) this.payload;
                boolean isConnectException = exception instanceof ConnectException;
                AdminLoginFragment page = (AdminLoginFragment) this.owner;
                String serverMessage = null;
                if (isConnectException) {
                    // A ConnectException is reported as an unsupported app version, not as a
                    // network error.
                    serverMessage = "Version App not supported";
                } else if (exception instanceof ServerException) {
                    serverMessage = ((ServerException) exception).serverMessage;
                } else if (exception instanceof SSLHandshakeException) {
                    IntercomInfo intercomInfo = (IntercomInfo) this.key;
                    IntercomDevice intercomDevice = (IntercomDevice) this.config;
                    FragmentActivity activity = page.getActivity();
                    AppUtils.showCertificateWarning(intercomInfo, intercomDevice, false, activity);
                } else {
                    // Left from a per-brand message choice whose branches are equal: every brand
                    // gets the same message, so the check has no effect.
                    if (!AppUtils.isFenbevikBrand()) {
                        AppUtils.isIndoorStationBrand();
                    }
                    serverMessage = page.getResources().getString(R.string.err_login_or_connection);
                }
                page.getClass();
                // A ServerException whose message is empty also ends here without a dialog.
                if (serverMessage == null || serverMessage.isEmpty()) {
                    return;
                }
                DialogUtils.showConfirmDialog(page.context, serverMessage, null, null, null);
                return;
            default:
                URI uri = (URI) this.payload;
                try {
                    DoorcomClient client = DoorcomClient.instance;
                    CloudRecordingSession session = (CloudRecordingSession) this.owner;
                    // The request string is the URI path, then '?', then the query; the host is
                    // passed separately.
                    HttpURLConnection connection = client.openConnection((String) session.username, (String) session.password, uri.getPath() + "?" + uri.getQuery(), 3000, 10000, IntercomApp.appContext, uri.getHost(), 5, true, null);
                    if (connection.getResponseCode() == 200) {
                        JSONObject responseJSON = new JSONObject(DoorcomClient.readBody(connection));
                        // Results go back through a main-looper Handler, so the follow-ups run on
                        // the UI thread.
                        new Handler(Looper.getMainLooper()).post(new TaskRunnable2(this, responseJSON, 22));
                        return;
                    } else {
                        new Handler(Looper.getMainLooper()).post(new ConfigRunnable(this, 0));
                        return;
                    }
                } catch (Exception ex) {
                    new Handler(Looper.getMainLooper()).post(new ConfigRunnable(this, 1));
                    ex.printStackTrace();
                    return;
                }
        }
    }
}
