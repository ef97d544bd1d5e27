/*
 * Runs one of three jobs for a StreamSession, chosen by kind. Kind 0 is a keep-alive that reposts
 * itself every 15000 ms. It also starts an ActionRunnable with code 17 when
 * AES_CM_128_HMAC_SHA1_80 encryption is pending. Kind 1 reopens the secure session through
 * DoorcomClient, records the refresh time and reposts itself every 420000 ms. Both periodic kinds
 * stop once cipherConfig is null. Any other kind, such as the 2 that StreamSession.close uses,
 * sends a stop request.
 */
package net.veltavo;

import app.ui.ActionRunnable;
import app.ui.CameraConnector;
import app.ui.LiveViewFragment;
import app.ui.StreamCallback;

import app.model.DoorcomClient;

import app.device.IntercomDevice;

import java.net.HttpURLConnection;

import net.digest.CipherType;

import app.camera.CameraConfig;

/**
 * Runnable for the stream session's periodic tasks (kinds 0 and 1) and its stop request (any other kind)
 */
public final class ScheduledTask implements Runnable {

    /**
     * Chooses the job in run; it is fixed at construction.
     */
    public final int kind;

    public final StreamSession session;

    public ScheduledTask(StreamSession session, int taskType) {
        this.kind = taskType;
        this.session = session;
    }

    @Override
    public final void run() {
        boolean okay;
        StreamCallback delegate;
        int i;
        String sessionId;
        HttpURLConnection response;
        CameraConnector connector;

        switch (kind) {
            case 0:
                delegate = session.cipherConfig;
                // A null cipherConfig skips the repost, so the keep-alive cycle ends here.
                if (delegate != null) {
                    if (((CameraConfig) delegate.track).pendingEncryptionType == CipherType.AES_CM_128_HMAC_SHA1_80) {
                        new Thread(new ActionRunnable(delegate, 17)).start();
                    }
                    session.keepAliveHandler.postDelayed(this, 15000);
                }
                return;
            case 1:
                delegate = session.cipherConfig;
                if (delegate != null) {
                    sessionId = session.config.secureSessionId;
                    // Makes at most two attempts and stops early on HTTP 200; if the first returns
                    // 500 and the second 200, okay is true after the second.
                    for (i = 0, okay = false; i < 2 && !okay; i++) {
                        connector = (CameraConnector) delegate.session;
                        response = DoorcomClient.instance.openSession(((LiveViewFragment) connector.fragment).context, (IntercomDevice) connector.device, ((CameraConfig) delegate.track).address.getHostAddress(), true, true, ((CameraConfig) delegate.track).secureSessionId);
                        if (response != null) {
                            try {
                                // An exception reading the code leaves okay false, so another
                                // attempt follows if one remains.
                                okay = response.getResponseCode() == 200;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // The one-second pause is skipped while step is 204, the status
                        // refreshRegistration counts as success.
                        if (delegate.step != 204) {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                    if (okay) {
                        // needsRefresh treats the secure session as stale 420000 ms after this
                        // time.
                        session.config.secureSessionTime = System.currentTimeMillis();
                    }
                    // Reposts whether or not the attempts succeeded, so a failed refresh is
                    // retried 420000 ms (7 minutes) later.
                    session.sessionRefreshHandler.postDelayed(this, 420000L);
                }
                return;
            default:
                try {
                    // A null cipherConfig throws here and is only logged.
                    session.cipherConfig.sendStopRequest();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }
}
