/*
 * Polling monitor used for talking devices and for devices off the LAN. Each poll does one of two
 * things. Fenbevik devices on firmware major 108 or later, with TCP not forced, are checked by
 * asking the server for online status; all others are checked by requesting getuser.cgi through
 * ServerApi. Either way the result reaches the listener as connected or disconnected. Once the
 * device is on the LAN and not talking, the thread asks for a full monitor restart and ends its
 * own loop; otherwise it waits 20 s, plus the 5 s in run().
 */
package app.model;

import android.content.Context;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.util.AppUtils;
import app.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PollingMonitorThread extends MonitorThread {

    public PollingMonitorThread(IntercomDevice config, IntercomInfo device, MonitorListener listener, Context context) {
        super(config, device, listener, context);
    }

    @Override
    public final void handleMessage(String msg) {
        // Does nothing; this thread acts only through poll.
        String what = config.deviceId;
    }

    @Override
    public final void poll() throws IOException, InterruptedException {
        ServerApi server = ServerApi.instance;
        if (AppUtils.isFenbevikBrand() && device.getFirmwareVersion().isAtLeastMajor(108) && !device.forceTcpMonitoring) {

            boolean ok = false;
            String onlineStatus = ServerApi.fetchOnlineStatus(context, config.deviceId, config.password);
            try {
                JSONObject response;
                // The response must parse as JSON with "connected" true; null text, a false value
                // or a parse error leave ok false and lead to a disconnect.
                if (onlineStatus == null || !(ok = (response = new JSONObject(onlineStatus.trim())).getBoolean("connected"))) {
                    ok = false;
                } else {
                    listener.onConnected(device);
                    connected = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!ok) {
                disconnect();
            }

            try {
                Map<String, List<String>> httpHeaders = server.fetchHeaders(context, config.deviceId, null, false);
                // A positive "version" header marks the device as on the LAN, which triggers the
                // restart check below.
                if (httpHeaders != null && httpHeaders.containsKey("version") && Integer.parseInt(httpHeaders.get("version").get(0)) > 0) {
                    device.lan = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final HttpURLConnection conn = server.openConnection2(context, config.deviceId, config.password,
                    "/local/Doorcom/getuser.cgi?u=" + config.deviceId + "&p=" + StringUtils.encode(config.password),
                    device.isCloudRecordingAllowed());
            String ignore = config.deviceId;
            int i = conn.getResponseCode();
            String msg = conn.getResponseMessage();
            // Only HTTP 200 marks the device updated and connected; any other code reports a
            // disconnect.
            if (conn.getResponseCode() == 200) {
                device.markUpdated();
                listener.onConnected(device);
                connected = true;
            } else {
                disconnect();
            }
        }

        // When the listener is MonitorRegistry, the restart rebuilds every thread, and create then
        // picks another kind of thread or none for this device; the InterruptedException ends this
        // loop through run()'s handler.
        if (device.lan && !device.isTalking()) {
            listener.onRestartRequired(context, device);
            throw new InterruptedException();
        } else {
            Thread.sleep(20000);
        }
    }

}
