/*
 * Runs a connection attempt off the main thread in one of two modes chosen by the constructor. In
 * mode 0 it derives a device network name from the given SSID and checks whether the device
 * already answers. If not, it joins that Wi-Fi network, through a network callback on Android 10
 * and newer or by connecting and polling on older versions. connectWifi then resolves the device,
 * fetches its info and posts either scanned WLAN settings or a setup step to the fragment's
 * handler, and failures end in onConnectFailed, which releases any joined network and posts a
 * LoginRunnable. In mode 1 it performs the request of a prepared HttpURLConnection and runs an
 * optional Action once a response arrives; the untyped fields owner, ssid and password hold
 * different objects per mode and are cast back accordingly.
 */
package app.ui;

import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;

import app.device.IntercomInfo;
import app.installation.Action;
import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.util.AppUtils;
import app.util.ConnectionOwner;
import app.util.FenbevikUtils;
import app.util.StringUtils;
import de.solnotia.intercomlib.models.AdminLoginModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;

import org.json.JSONObject;

/**
 * Background thread that connects to an intercom device.
 *
 */
public final class DeviceConnectThread extends Thread {

    /**
     * Holds an AdminLoginFragment in mode 0 and a ConnectionOwner in mode 1; connectWifi and
     * onConnectFailed always cast it to AdminLoginFragment, so they only work for mode 0.
     */
    public final Object owner;
    /**
     * The String password in mode 0, or the optional Action to execute after a response in mode 1.
     */
    public final Object password;
    /**
     * The String SSID in mode 0, or the HttpURLConnection whose request is performed in mode 1.
     */
    public final Object ssid;
    /**
     * Set true in mode 1 once getResponseCode returns; the mode 0 branch of run tracks
     * reachability in a local variable of the same name instead.
     */
    public boolean reached;
    /**
     * 0 for the fragment constructor and 1 for the connection constructor; run switches on it,
     * with any value other than 0 taking the connection branch.
     */
    public final int mode;

    /**
     * Besides filling the fields, it stores the SSID and password as admin credentials in the
     * AdminLoginModel singleton before the thread is started; this thread keeps the default thread
     * name.
     */
    public DeviceConnectThread(final AdminLoginFragment fragment, final String _ssid, final String _password, final boolean isReached) {
        this.mode = 0;
        owner = fragment;
        this.ssid = _ssid;
        this.password = _password;
        this.reached = isReached;
        AdminLoginModel model = AdminLoginModel.getInstance();
        model.setAdminUserName(_ssid);
        model.setAdminUserPassword(_password);
    }

    /**
     * The thread is named ConnectThread[threadName]; reached starts false and only the run branch
     * for mode 1 can set it.
     */
    public DeviceConnectThread(ConnectionOwner owner, HttpURLConnection httpconn, String threadName, Action action) {
        super("ConnectThread["+ threadName + "]");
        this.mode = 1;
        this.owner = owner;
        reached = false;
        this.ssid = httpconn;
        this.password = action;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                final String ssid = ((String) this.ssid);
                final AdminLoginFragment owner = (AdminLoginFragment) this.owner;
                String mac = null;
                int netId = -1;
                boolean reached = false;
                final String name;
                boolean online;
                try {
                    // If deriving the MAC fails, for example because the SSID lacks the expected
                    // prefix, the attempt ends before any network is joined, so netId is still -1
                    // and the failure is posted with empty names.
                    String macName = FenbevikUtils.getMacPrefix(ssid);
                    mac = FenbevikUtils.nameToMac(macName);
                    // The device network name is a fixed prefix plus the last four characters of
                    // the MAC string, so a MAC ending in C3D4 yields the prefix followed by C3D4;
                    // a MAC shorter than four characters throws here and is reported by the catch
                    // below.
                    name = "fenbevik" + mac.substring(mac.length() - 4);
                } catch (final Exception e) {
                    onConnectFailed(e, netId, reached, null, "", "");
                    return;
                }
                try {
                    // online is computed once and passed through to connectWifi, which hands it to
                    // both fetchUser and scanNetwork.
                    online = AdminLoginFragment.defaultMode.checkOnline(owner.context, StringUtils.normalizeSsid(ssid),
                            (String) this.password);
                    /* Check if the device is online on current wifi connection. */
                    if (AdminLoginFragment.defaultMode.fetchHeaders(owner.context, ssid, owner.password, false) != null) {
                        // The device already answers on the current network, so no network was
                        // joined: netId stays -1 and bulkConnect is false, meaning no setup
                        // runnable is posted before resolving.
                        reached = true;
                        connectWifi(mac, netId, reached, false, null, name, online);
                        return;
                    }
                    /* For Android 10 or newer, request the network and continue in the callback */
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Android 10 and newer the thread ends here;
                        // NetworkAvailabilityCallback receives this thread, the MAC, the name and
                        // the online flag to carry on the flow.
                        AppUtils.connectWifi(owner.context, name, new NetworkAvailabilityCallback(this, mac, name, online));
                        return;
                    }
                    // otherwise, connect and poll until the device is reachable
                    else {
                        try {
                            // At most two join attempts: a returned -1 waits one second and
                            // retries, while any valid netId runs the polling loop and then leaves
                            // through the break, whether or not the device was reached.
                            for (int i = 0; !reached && i < 2; i++) {
                                netId = AppUtils.connectWifi(owner.context, name, null);
                                if (netId == -1) {
                                    Thread.sleep(1000);
                                    continue;
                                }

                                int j = 0;
                                // Up to 20 rounds: each pings the fixed device address with a 3 s
                                // timeout only when the joined network reports connected, then
                                // sleeps 1 s if it is still unreachable, so one join waits about
                                // 20 s when never connected and up to about 80 s when connected
                                // but silent.
                                while (j < 20 && !reached) {
                                    try {
                                        if (AppUtils.isWifiConnected(netId, owner.context)) {
                                            reached = InetAddress.getByName("192.168.100.100")
                                                    .isReachable(3000);
                                        }
                                    } catch (Exception e) {
                                        // A lookup or ping error only counts as not reached for
                                        // this round; polling continues.
                                        e.printStackTrace();
                                    }
                                    if (!reached) {
                                        Thread.sleep(1000);
                                    }
                                    j++;
                                }
                                break;
                            }
                        } catch (InterruptedException e) {
                            // An interrupt leaves reached false, so the check below turns it into
                            // a reported failure.
                            e.printStackTrace();
                        }
                    }
                    if (!reached) {
                        // A bare Exception sends the unreachable case to the catch block, which
                        // releases netId and posts the failure.
                        throw new Exception();
                    }
                    // bulkConnect is true here, so connectWifi posts setup step 0 before resolving
                    // the device.
                    connectWifi(mac, netId, reached, true, null, name, online);
                } catch (final Exception e) {
                    try {
                        // Reports with the derived name; if reporting itself throws, it is
                        // reported once more with empty names, and an exception from that second
                        // attempt propagates out of run.
                        onConnectFailed(e, netId, reached, null, name, "fenbevik");
                    } catch (Exception e2) {
                        // reporting failed, report again without names
                        onConnectFailed(e2, netId, reached, null, "", "");
                    }
                }
                break;
            default:
                final ConnectionOwner client = (ConnectionOwner) this.owner;
                final long start = System.currentTimeMillis();
                try {
                    ((HttpURLConnection) this.ssid).getResponseCode();
                    // Set only when getResponseCode returns without an IOException, whatever the
                    // status code; on an IOException the Action is not executed.
                    this.reached = true;
                    if (this.password != null) {
                        ((Action) this.password).execute();
                    }
                } catch (IOException e) {
                    String ip = client.address;
                    long diff = System.currentTimeMillis() - start;
                    e.getMessage();
                } finally {
                    String ip = client.address;
                }
                break;
        }
    }

    /*
     * bulkConnect = true: notify the UI before resolving the device.
     */
    public void connectWifi(final String name, final int netId, final boolean reached, final boolean bulkConnect,
                     final ConnectivityManager.NetworkCallback callback, final String ssid, final boolean online) {
        // In WIFI connection mode it restarts address discovery and waits briefly for the device,
        // then fetches the device info. With no info, or info that asks for autoReconnect, the
        // scanned WLAN list goes to WifiSettingsRunnable; otherwise any joined network is released
        // and setup step 1 is posted. Any exception ends in onConnectFailed.
        final String _ssid = (String) this.ssid;
        final AdminLoginFragment owner = (AdminLoginFragment) this.owner;
        if (bulkConnect) {
            owner.handler.post(new WifiSetupRunnable(DeviceConnectThread.this, 0));
        }

        final Handler handler = ((AdminLoginFragment) this.owner).handler;
        JSONObject json;
        IntercomInfo info = null;
        try {
            if (((AdminLoginFragment)this.owner).connectionType == UserRole.WIFI) {
                AddressResolver resolver = AddressResolver.getInstance();
                // A running discovery task is cancelled and cleared before a fresh discovery
                // starts, so the lookups below work against the new discovery.
                resolver.refreshing = true;
                if (resolver.discoveryTask != null) {
                    resolver.discoveryTask.cancel(true);
                }
                resolver.discoveryTask = null;
                AddressResolver.getInstance().startDiscovery(((AdminLoginFragment) this.owner).context);
                boolean found = false;
                long t = 0;
                // resolveAddress is polled every 500 ms. The timeout check runs before the sleep,
                // so t passes 0 to 5500 and at most 12 lookups happen, about 5.5 s in total; a
                // found address still sleeps once more, and an unresolved one does not stop the
                // flow.
                while (!found) {
                    InetAddress addr = AddressResolver.getInstance()
                            .resolveAddress(((AdminLoginFragment) this.owner).context, (String) this.ssid, name, true);
                    if (addr != null) {
                        addr.toString();
                        found = true;
                    }
                    if (t > 5000) {
                        break;
                    }
                    t += 500;
                    Thread.sleep(500);
                }
            }
            // A fetchUser failure is only logged; info stays null, which selects the scan path
            // below.
            try {
                info = DoorcomClient.instance.fetchUser(StringUtils.normalizeSsid(_ssid), (String) this.password,
                        null, online,  true,
                    ((AdminLoginFragment) this.owner).context);
            } catch (Exception ie) {
               ie.printStackTrace();
            }

            // On the scan path the joined network stays up and netId and callback go to
            // WifiSettingsRunnable; a null or empty scan result becomes an IOException so that
            // onConnectFailed releases the network and reports it.
            if (info == null || info.autoReconnect) {
                /* Scan */
                json = AdminLoginFragment.defaultMode.scanNetwork(((AdminLoginFragment) this.owner).context,
                        StringUtils.normalizeSsid(_ssid), (String) this.password, online);
                if (json != null && json.length() > 0) {
                    handler.post(new WifiSettingsRunnable(this, json, info, netId, callback));
                } else {
                    throw new IOException("No WLAN was read");
                }
            } else {
                // A network is released only when one was joined, identified either by a netId
                // other than -1 or by a callback.
                if (netId != -1 || callback != null) {
                    AppUtils.disconnectWifi(owner.context, netId, callback);
                }
                handler.post(new WifiSetupRunnable(this, 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The ssid parameter, the derived device name when called from run, is reported as the
            // name.
            onConnectFailed(e, netId, reached, callback, ssid, "fenbevik");
        }
    }

    public void onConnectFailed(Exception e, int netId, boolean reached,
                         ConnectivityManager.NetworkCallback callback, String ssid, String mac) {
        final AdminLoginFragment owner = (AdminLoginFragment) this.owner;
        // Errors while releasing the network are only logged, so the failure is still posted.
        // LoginRunnable then receives the names, the exception, the reached flag and mode 1 on the
        // fragment's handler.
        if (netId != -1 || callback != null) {
            try {
                AppUtils.disconnectWifi(owner.context, netId, callback);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        owner.handler.post(new LoginRunnable(DeviceConnectThread.this, ssid, mac, e, reached, 1));
    }
}
