package app.model;

import android.content.Context;
import android.text.TextUtils;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.util.AppUtils;
import app.util.FenbevikUtils;
import app.camera.StreamSession;

import de.solnotia.intercomlib.app.IntercomApp;

import app.session.CloudRecordingSession;

import app.http.FromToScheduleEntry;
import app.http.HttpConnection2;
import app.http.HttpRequest;
import app.http.LogSink;


import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * Base for a per-device monitoring loop: create chooses the concrete kind from the device's state,
 * and run() keeps calling poll() until the thread is stopped or interrupted. The base poll sends
 * an HTTP monitor request straight to the device's LAN address, resolved through AddressResolver,
 * and may then query a cloud monitor URL. Results reach the MonitorListener as onConnected or
 * onDisconnected. paused is mirrored into IntercomInfo.portActive for MonitorRegistry. Subclasses
 * implement handleMessage and may override poll.
 */
public abstract class MonitorThread extends Thread implements LogSink {

    public final IntercomInfo device;
    public final IntercomDevice config;
    public final Context context;
    public final MonitorListener listener;

    public boolean connected = false;
    public boolean paused = false;
    /**
     * Volatile so that the write made by interrupt() on the caller's thread is seen by the loop in
     * run().
     */
    public volatile boolean stopped = false;

    public MonitorThread(IntercomDevice config, IntercomInfo device, MonitorListener listener, Context context) {
        this.device = device;
        this.config = config;
        this.context = context;
        this.listener = listener;
    }

    public static MonitorThread create(final IntercomDevice config, final IntercomInfo device, final MonitorListener listener, final Context context) {
        String deviceId = config.deviceId;
        MonitorThread ret;
        // A talking device or one off the LAN always gets the HTTP polling thread.
        if (device.isTalking() || !device.lan) {
            ret = new PollingMonitorThread(config, device, listener, context);
        } else if (device.intercomTypeId == 4 ||
                device.intercomTypeId == 12 ||
                device.intercomTypeId == 14 ||
                device.intercomTypeId == 21) {
            // Type ids 4, 12, 14 and 21 get a BaseFragment whose pattern is built from the
            // device's phone numbers or doorbell list.
            BaseFragment sipThread = new BaseFragment(config, device, listener, context);
            try {
                if (device.isSip) {
                    // The alternation matches any configured phone number followed by a colon and
                    // one of '/', 'H' or 'L'; each number is quoted so regex metacharacters match literally.
                    sipThread.pattern = Pattern.compile("(" + quoteAll(device.getPhoneNumberList().toArray(new String[device.getPhoneNumberList().size()])) + "):([/HL])");
                } else {
                    // The doorbell list is comma-separated, so its quoted entries become alternatives
                    // before compiling.
                    sipThread.pattern = Pattern.compile("(" + quoteAll(sipThread.config.resolveDoorbell(device.isSipRegistrable(), device.isSip, device.hasNoSipAccount(), device.getPhoneNumberList(), device.isDoorbellPresent(), device.sipUser).split(",")) + "):([/HL])");
                }
            } catch (Exception e) {
                // If building the pattern throws, the thread is still returned with whatever
                // pattern it already had.
                e.printStackTrace();
            }
            ret = sipThread;
        } else if (AppUtils.isFenbevikBrand() && device.getFirmwareVersion().isAtLeastMajor(108) && !device.forceTcpMonitoring) {
            // Returning null means the registry creates no thread for this device.
            ret = null;
        } else {
            ret = new ElementCheckedListener(config, device, listener, context);
        }
        return ret;
    }

    /**
     * Example: ["12", "3*"] becomes "\Q12\E|\Q3*\E".
     */
    private static String quoteAll(String[] items) {
        String[] quoted = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            quoted[i] = Pattern.quote(items[i]);
        }
        return TextUtils.join("|", quoted);
    }

    public abstract void handleMessage(String message) throws IOException, InterruptedException;

    public void poll() throws IOException, InterruptedException {
        ServerApi server = ServerApi.instance;
        String deviceId = config.deviceId;
        String password = config.password;
        Context appContext = IntercomApp.appContext;
        // useLocal is always true here, so the local request always runs; useCloud is handed to
        // the CloudRecordingSession listener, and the cloud request runs only if it is true after
        // the local request ends.
        AtomicBoolean useLocal = new AtomicBoolean();
        AtomicBoolean useCloud = new AtomicBoolean();
        useLocal.set(true);
        useCloud.set(false);
        IntercomDevice currentConfig = IntercomRegistry.getInstance().findPeripheral(deviceId);
        IntercomInfo currentDevice = IntercomRegistry.getInstance().getDeviceFor(currentConfig);
        FromToScheduleEntry credentials = new FromToScheduleEntry(deviceId, password);
        HttpConnection2 connection = new HttpConnection2();
        // Milliseconds: 15 s to connect and 40 s allowed between reads.
        connection.connectTimeout = 15000;
        connection.readTimeout = 40000;
        connection.listener = new CloudRecordingSession(server, currentDevice, useCloud, currentConfig);
        connection.logSink = this;
        URI uri = null;
        if (useLocal.get()) {
            String macAddress = FenbevikUtils.userToMac(deviceId);
            if (macAddress == null) {
                // run() catches this, marks the device disconnected and retries after 5 s.
                throw new IOException("invalid prefix");
            }
            // With saveMethod false only the resolver table counts, with no saved-config fallback;
            // a null address throws and takes the generic-exception path in run().
            InetAddress address = AddressResolver.getInstance().resolveAddress(appContext, currentConfig.deviceId, macAddress, false);
            if (address == null) {
                throw new NullPointerException("No camera address available!");
            }
            String doorbells = currentConfig.resolveDoorbell(currentDevice.isSipRegistrable(), currentDevice.isSip, currentDevice.hasNoSipAccount(), currentDevice.getPhoneNumberList(), currentDevice.isDoorbellPresent(), currentDevice.sipUser);
            if (currentDevice.isSip) {
                String ringConfig = currentConfig.ringConfig;
                if (ringConfig != null) {
                    // '@'-separated: three parts keep only the first, more than three keep everything from the fourth on
                    String[] parts = ringConfig.split("@");
                    int index = 3;
                    if (parts.length == 3) {
                        ArrayList<String> list = new ArrayList<>(Arrays.asList(parts));
                        // Index 2 is removed before index 1 so the second removal still hits the
                        // original middle part: "a@b@c" yields "a", "a@b@c@d@e" yields "d,e", and
                        // one or two parts keep the resolveDoorbell result.
                        list.remove(2);
                        list.remove(1);
                        doorbells = TextUtils.join(",", list.toArray(new String[list.size()]));
                    } else if (parts.length > 3) {
                        ArrayList<String> list = new ArrayList<>();
                        for (; index < parts.length; index++) {
                            list.add(parts[index]);
                        }
                        doorbells = TextUtils.join(",", list.toArray(new String[list.size()]));
                    }
                }
            }
            // doorbells is put into the query without encoding.
            String url = "http://" + address.getHostAddress() + "/local/Doorcom/monitor.cgi?ring=" + doorbells;
            URI localUri = null;
            try {
                localUri = new URI(url);
            } catch (URISyntaxException e) {
            }
            HttpRequest request = new HttpRequest(localUri);
            request.addHeader("Accept", "text/plain, text/*", true);
            request.addHeader("Connection", "keep-alive", true);
            request.schedule = credentials;
            request.addHeader("User-Agent", StreamSession.userAgent, true);
            localUri.toString();
            // awaitIdle is called only after connect reports success, and the same connection
            // object is reused for the cloud request.
            if (connection.connect(request)) {
                connection.awaitIdle();
            }
        }
        if (useCloud.get()) {
            try {
                uri = AppUtils.buildMonitorUrl(appContext, currentDevice, currentConfig).toURI();
            } catch (MalformedURLException | URISyntaxException e) {
            }
            HttpRequest request = new HttpRequest(uri);
            request.addHeader("Accept", "text/plain, text/*", true);
            request.schedule = credentials;
            request.addHeader("User-Agent", StreamSession.userAgent, true);
            uri.toString();
            if (connection.connect(request)) {
                connection.awaitIdle();
            }
        }
    }

    public final void disconnect() {
        // The listener is told before connected is cleared.
        listener.onDisconnected(device);
        connected = false;
    }

    public final void setPaused(boolean paused) {
        IntercomInfo d = IntercomRegistry.getInstance().getDeviceByPrefix(config.deviceId);
        // portActive on the registry's device follows paused, so MonitorRegistry.isConnected sees
        // the pause even without the thread map.
        this.paused = paused;
        if (d != null) {
            d.portActive = paused;
        }
    }

    @Override
    public final void interrupt() {
        toString();
        // The flag ends the loop even when this interrupt reaches the Thread object rather than
        // the pool worker executing run().
        stopped = true;
        super.interrupt();
    }

    @Override
    public final void run() {
        // Renames whichever thread executes run(), which is a pool worker when the thread is
        // submitted to an executor.
        Thread.currentThread().setName("Monitor Thread[" + config.deviceId + "]");
        String ret = config.deviceId;
        try {
            // The first poll waits 2 s; after each successful poll the loop waits 5 s.
            Thread.sleep(2000);
            while (!Thread.currentThread().isInterrupted() && !stopped) {
                try {
                    poll();
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    ret = config.deviceId;
                    // Restores the interrupt status and rethrows, so the outer handler reports the
                    // disconnect once.
                    Thread.currentThread().interrupt();
                    throw e;
                } catch (IOException e) {
                    // A failed poll clears the pause, reports the disconnection and waits 5 s
                    // before retrying; an interrupt during that wait goes to the outer handler.
                    setPaused(false);
                    disconnect();
                    Thread.sleep(5000);
                } catch (Exception e) {
                    setPaused(false);
                    disconnect();
                    Thread.sleep(5000);
                }
            }
        } catch (InterruptedException e) {
            ret = config.deviceId;
            disconnect();
            try {
                // Restores the interrupt status for the worker thread once the loop has ended.
                Thread.currentThread().interrupt();
            } catch (Exception ee) {
                // ignore
            }
        }
    }
}
