/*
 * Downloads one file from the device's remote display script as a Bitmap and reports it through an
 * ImageCallback. compute opens the connection built by openConnection, stores the HTTP status in
 * responseCode and decodes the body only on 200. deliver casts that Bitmap payload, adds the file
 * name to the DisplayModule's cachedFiles on 200 or 404, and always invokes the callback.
 * responseCode is the state compute and deliver share, so deliver must run after compute on the
 * same instance.
 */
package app.device2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenbevik.fenbevik.R;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;

import app.enroll.BackgroundTask;

import app.model.DoorcomClient;

import app.dialog.HudManager;

import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public final class ImageFetchTask extends BackgroundTask {
    public final IntercomDevice device;
    public final IntercomInfo credentials;
    public final String filename;
    public final ImageCallback callback;
    /**
     * Stays 0 when no connection could be opened, because it is assigned only inside the check in
     * compute.
     */
    public int responseCode;

    @Override
    public final void onError() {
        // The loading spinner appears only while silent is false, which is its default.
        if (!silent) {
            HudManager.showSpinnerHud(
                    this.getContext(),
                    AppUtils.getAppString(R.string.common_process_load_pending)
            );
        }
    }

    @Override
    public final Object compute() {
        Bitmap result = null;
        HttpURLConnection conn = this.openConnection();

        try {
            // The assignment happens inside the condition, so a 404 still records its status while
            // result stays null.
            if (null != conn && (this.responseCode = conn.getResponseCode()) == 200) {
                InputStream is = conn.getInputStream();
                // BitmapFactory returns null for data it cannot decode, so a 200 can still yield a
                // null bitmap.
                result = BitmapFactory.decodeStream(is);
            }
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }

        return result;
    }

    private HttpURLConnection openConnection() {
        try {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(
                    new NameValuePair(
                            "action",
                            "getfile"
                    )
            );
            params.add(
                    new NameValuePair(
                            "filename",
                            this.filename
                    )
            );

            // The file is requested from remotedisplay.cgi with 60000 as the timeout argument. The
            // request uses the device's id and password and the credentials' cloud-recording flag.
            DoorcomClient api = DoorcomClient.instance;
            IntercomDevice device = this.device;
            IntercomInfo credentials = this.credentials;

            return api.openConnectionWithTimeout(
                    device.deviceId,
                    device.password,
                    DoorcomClient.appendQuery(
                            "/local/Doorcom/remotedisplay.cgi",
                            params
                    ),
                    60000,
                    this.getContext(),
                    null,
                    1,
                    credentials.isCloudRecordingAllowed()
            );
        } catch (Exception ex) {
            // Any failure while building or opening the request yields null, which compute treats
            // as no response.
            ex.printStackTrace();
            return null;
        }
    }

    public boolean silent;
    public final DisplayModule cache;

    @Override
    public final void deliver(Object payload) {
        Bitmap map = (Bitmap)payload;

        // Both 200 and 404 mark the file as cached, so a missing file is remembered as well as a
        // found one. Other codes, including 0, leave the cache untouched.
        if (this.responseCode == 200 || this.responseCode == 404) {
            DisplayModule cache = this.cache;

            // The list is created lazily. cache itself must be non-null whenever the status is 200
            // or 404.
            if (null == cache.cachedFiles) {
                cache.cachedFiles = new ArrayList<>();
            }

            // The contains check keeps each file name in the list at most once.
            if (!cache.cachedFiles.contains(this.filename)) {
                cache.cachedFiles.add(
                        this.filename
                );
            }
        }

        // Runs for every status, so callback must be non-null. The bitmap is null unless the
        // status was 200 and decoding succeeded.
        this.callback.onImageLoaded(
                this.responseCode,
                map,
                this.filename
        );
    }

    public ImageFetchTask(
            IntercomDevice device,
            IntercomInfo info,
            Context context,
            String fileName,
            DisplayModule cache,
            ImageCallback callback
    ) {
        super(context);
        this.device = device;
        this.credentials = info;
        this.callback = callback;
        this.filename = fileName;
        this.cache = cache;
    }
}
