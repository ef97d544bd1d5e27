/*
 * Receives LAN ring broadcasts for as long as the service lives, sharing the static running flag
 * and statistics map with other classes. onStartCommand binds a UDP socket to the configured port
 * and starts one receive thread on it. onDestroy clears the flag and closes the socket. Only one
 * loop runs per socket, and a closed socket lets a later start open a fresh one.
 */
package de.solnotia.intercomlib.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenbevik.fenbevik.R;

import app.ui.TaskRunnable2;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.HashMap;

/**
 * Listens for the ring broadcasts that the intercoms send on the LAN (UDP, port
 * R.integer.lan_broadcast_port). A TaskRunnable2 of kind 13 receives the packets while
 * {@link #running} is set, hands each one to a CameraTask of kind 8 (which decodes it and posts
 * the ring), and stops the service once the flag is cleared.
 */
public class BroadcastMonitorService extends Service {

    /**
     * Set by whoever starts the service (BackgroundTask) and cleared to stop it (MonitorRegistry).
     */
    public static volatile boolean running;

    /**
     * When set, the number of plain broadcasts received per intercom id is counted in
     * {@link #receivedCount}; the speed test of the feedback page uses it.
     */
    public static boolean statisticsEnabled;
    /**
     * Filled only while statisticsEnabled is set; keys are intercom ids, values are counts of
     * plain broadcasts.
     */
    public static HashMap<String, Integer> receivedCount;

    /** Last sequence number and number of lost packets, per intercom id. */
    public final HashMap<String, Integer> lastSequence = new HashMap<>();
    public final HashMap<String, Integer> lostPackets = new HashMap<>();

    /**
     * Null until the first start; onStartCommand opens a new one whenever this is null or closed.
     */
    public DatagramSocket socket;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the receive loop runs changes nothing.
        if (socket == null || socket.isClosed()) {
            try {
                // Created unbound (null address) so reuse-address can be switched on before bind,
                // where it takes effect; another socket on the same port can then coexist.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                // Needed to receive packets sent to the broadcast address.
                socket.setBroadcast(true);
                socket.bind(new InetSocketAddress(getResources().getInteger(R.integer.lan_broadcast_port)));
                new Thread(new TaskRunnable2(this, socket, 13), "BroadcastMonitor").start();
            } catch (Exception e) {
                e.printStackTrace();
                // Closing on failure frees the port before the service stops itself, since no
                // receive loop is running.
                if (socket != null) {
                    socket.close();
                }
                stopSelf();
            }
        }
        // Not restarted by the system after being killed; the starter has to start it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        // Closing the socket ends a receive that is still blocking.
        if (socket != null) {
            socket.close();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
