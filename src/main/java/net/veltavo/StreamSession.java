package net.veltavo;

import app.ui.CameraConnector;
import app.ui.LiveViewFragment;
import app.ui.StreamCallback;

import android.os.Handler;
import android.os.HandlerThread;

import de.solnotia.rtsp.RtspClient;

import app.device.IntercomDevice;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;

import net.digest.CipherType;

import app.camera.AudioPlayer;
import app.camera.CameraConfig;
import app.camera.CameraStatus;
import app.camera.StoppableRunnable;
import app.camera.StreamWorker;

import app.model.DoorcomClient;

/**
 * Stream session for cameras whose streams may use AES_CM_128_HMAC_SHA1_80 encryption
 */
public final class StreamSession extends AudioPlayer {


    public static final int INITIAL_STATE = 0;

    public boolean started;

    public RtspClient rtspClient;

    public Handler keepAliveHandler;

    public Handler sessionRefreshHandler;

    public StreamWorker connectionCallback;

    public final HandlerThread srtpThread;

    public boolean closing;

    /**
     * Required config parameters
     *
     * @param config StreamSession configuration info
     */
    public StreamSession(CameraConfig config) {
        super(config);
        // The thread is never started here, so close only quits it if something else started it.
        srtpThread = new HandlerThread("SrtpHandlerThread");
    }

    /**
     * Stop rtsp stream, if a client exists
     */
    public static void stopRtsp(StreamSession connection) {
        try {
            RtspClient client = connection.rtspClient;
            if (client != null) {
                client.stop();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Helper method used to validate the current session. With AES_CM_128_HMAC_SHA1_80 it returns true
     * while the secure session is fresh, or if it could be registered again; otherwise true if the
     * config has a valid session or a notification key.
     */
    public static boolean needsRefresh(StreamSession s) {
        CameraConfig stash = s.config;
        // The secure session is stale when the id is empty or 420000 ms have passed since
        // secureSessionTime.
        return (stash.pendingEncryptionType == CipherType.AES_CM_128_HMAC_SHA1_80) ?
                !((stash.secureSessionId == null
                        || stash.secureSessionId.length() <= 0
                        || stash.secureSessionTime + 420000L <= System.currentTimeMillis())
                        && (!stash.fetchNotificationKey() || !s.refreshRegistration(true)))
                :
                stash.hasValidSession() || stash.fetchNotificationKey();
    }

    /**
     * Mark the session unavailable and report the status change
     *
     * @param blocked report BLOCKED instead of LANTAKEN
     */
    public final void markUnavailable(boolean blocked) {
        this.unavailable = true;
        try {
            // Failures are only logged.
            this.dispatchState(blocked ? CameraStatus.BLOCKED : CameraStatus.LANTAKEN,
                    config.address != null ? config.address.getHostAddress() : null);
            this.setCipherConfig(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the encrypted RTP session remotely when needed
     *
     * @param force repeat the request even if a status is already known
     * @return true if the status is 204
     */
    public final boolean refreshRegistration(boolean force) {
        boolean succeeded;
        int status;
        CameraConfig config;
        StreamCallback callback;

        callback = cipherConfig;
        succeeded = false;
        if (callback != null) {
            config = (CameraConfig) callback.track;

            if (config.pendingEncryptionType != CipherType.AES_CM_128_HMAC_SHA1_80) {
                // Streams without that encryption need no registration and count as 204.
                status = 204;
            } else {
                InetAddress address = config.address;
                // The request is sent only for a known address, and only when no status is known
                // yet (step -1) unless forced.
                if (address != null && (callback.step == -1 || force)) {
                    CameraConnector account = (CameraConnector) callback.session;
                    callback.step = DoorcomClient.instance.startRtp(((IntercomDevice) account.device).deviceId, config.secureSessionId, address.getHostAddress(), ((LiveViewFragment) account.fragment).context, (Map) callback.callback, 1280, 720);
                }
                // The cached step is used when no request is sent.
                status = callback.step;
            }

            if (status == 204) {
                succeeded = true;
            } else if (status == 403) {
                markUnavailable(true);
            } else if (status == 429) {
                markUnavailable(false);
            }
        }

        return succeeded;
    }

    @Override
    public final void close() throws IOException {
        if (cipherConfig != null && !closing) {
            // The stop request runs on its own thread, and the closing flag makes sure it is sent
            // only once.
            new Thread(new ScheduledTask(this, 2)).start();
            closing = true;
        }

        if (this.srtpThread.isAlive()) {
            this.srtpThread.quit();
        }
        super.close();
    }

    @Override
    public final StoppableRunnable getSessionCallback() {
        if (connectionCallback == null) {
            // Created once and reused on later calls.
            connectionCallback = new StreamWorker(this, 3);
        }
        return connectionCallback;
    }
}
