/*
 * Decoder sink that links one stream to a camera and, for secure RTP, can ask the device to stop
 * it. With the second constructor it wraps a StreamSession of an AutoCamera. It forwards JPEG data
 * and frames to the wrapped sink only while that session is the camera's jpegSource, and each call
 * then runs dispatchResult. With the first constructor it holds a CameraConnector, a CameraConfig
 * and a parameter map for sendStopRequest.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;

import app.camera.AutoCamera;
import app.camera.CameraConfig;
import app.camera.DecoderSink;
import app.camera.StreamSession;
import app.device.IntercomDevice;
import app.device.NameValuePair;
import app.model.DoorcomClient;
import app.util.AppUtils;
import net.digest.CipherType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

public final class StreamCallback implements DecoderSink {
    public final Object session;
    public final Object track;
    public final Object callback;
    public int step;
    public boolean done; // RTP stop sent successfully

    public StreamCallback(CameraConnector session, CameraConfig track, Map params) {
        this.session = session;
        this.track = track;
        this.callback = params;
        this.step = -1;
    }

    public StreamCallback(AutoCamera session, StreamSession track, DecoderSink callback, boolean stopSent) {
        this.session = session;
        this.track = track;
        this.callback = callback;
        this.done = stopSent;
        this.step = 0;
    }

    @Override
    public void increment() {
        step++;
    }

    /**
     * Called after every submit and markFrameTime. After choosing the source it activates the
     * sessions between the source and the last child: with four children and the source at index
     * 0, indexes 1 and 2 turn active and index 3 does not.
     */
    public void dispatchResult(Object result) {
        AutoCamera camera = (AutoCamera) session;
        StreamSession activeSource = camera.jpegSource;
        ArrayList children = camera.children;
        StreamSession thisTrack = (StreamSession) track;

        // Only when this session is not the active source
        if (activeSource != thisTrack) {
            if (result != null) {
                // Make this session the active source
                camera.setJpegSource(thisTrack);
                camera.setStillSource(thisTrack);
            }
            // If the active source is another one with a lower index, detach this session's sink
            if (camera.jpegSource != thisTrack && children.indexOf(thisTrack) > children.indexOf(camera.jpegSource)) {
                thisTrack.setDataSink(null, done);
            }
        }

        // Activate the sessions after the active source, except the last one
        for (int i = children.indexOf(camera.jpegSource) + 1; i < children.size() - 1; i++) {
            ((StreamSession) children.get(i)).setActive(true);
        }
    }

    @Override
    public int getCount() {
        return step;
    }

    @Override
    public void submit(byte[] jpegData) {
        // Data from a session that is not the source is neither forwarded nor counted, yet it
        // still reaches dispatchResult and can make this session the source.
        if (((AutoCamera) session).jpegSource == (StreamSession) track && jpegData != null) {
            ((DecoderSink) callback).submit(jpegData);
            increment();
        }
        dispatchResult(jpegData);
    }

    // Sends RTP_Stop to stop a secure RTP stream
    public void sendStopRequest() {
        CameraConfig camConfig = (CameraConfig) track;
        // Nothing is sent unless the pending cipher is AES_CM_128_HMAC_SHA1_80, an address is
        // known and no stop has succeeded yet.
        if (camConfig.pendingEncryptionType != CipherType.AES_CM_128_HMAC_SHA1_80 
                || camConfig.address == null 
                || done) {
            return;
        }

        CameraConnector camConn = (CameraConnector) session;

        DoorcomClient client = DoorcomClient.instance;
        String deviceId = ((IntercomDevice) camConn.target).deviceId;
        String sessionId = camConfig.secureSessionId;
        String remoteAddr = camConfig.address.getHostAddress();
        LiveViewFragment view = (LiveViewFragment) camConn.owner;
        Context ctx = view.context;
        Map config = (Map) callback;

        boolean stopSuccess = false;

        ArrayList queryParams = new ArrayList();
        queryParams.add(new NameValuePair("port", Integer.toString(8881)));
        queryParams.add(new NameValuePair("stop", "true"));
        queryParams.add(new NameValuePair("sessionid", sessionId));
        String path = DoorcomClient.appendQuery("/rtp", queryParams);

        try {
            // Both timeouts come from AppUtils.getConnectTimeout, and the last argument is read
            // from the parameter map under key 554 and cast to Integer.
            HttpURLConnection conn = client.connectTo(
                    deviceId, null, path, null,
                    AppUtils.getConnectTimeout(ctx), AppUtils.getConnectTimeout(ctx),
                    ctx, remoteAddr, 4, false, null, null, false, false,
                    (Integer) config.get(554));
            conn.getResponseCode();
            stopSuccess = conn.getResponseCode() == 204; // 204 No Content = success
        } catch (IOException e) {
            e.printStackTrace();
        }

        // done ends true only on a 204 reply; any other status or an IOException leaves it false,
        // so a later call tries again.
        done = stopSuccess;
    }

    @Override
    public void reset() {
        step = 0;
    }

    @Override
    public void markFrameTime(Bitmap frame) {
        if (((AutoCamera) session).jpegSource == (StreamSession) track) {
            ((DecoderSink) callback).markFrameTime(frame);
        }
        dispatchResult(frame);
    }
}
