/*
 * Keeps itself in MonitorRegistry's listener list while alive and starts the monitors on every
 * start request. It forwards every monitor event as a local broadcast. When LAN push is on, it
 * also turns ring states into a ring message for C2DMLibReceiver. onDestroy removes the listener
 * and stops the monitors.
 */
package de.solnotia.intercomlib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.device.IntercomInfo;
import app.model.MonitorListener;
import app.model.MonitorRegistry;

import de.solnotia.intercomlib.app.C2DMLibReceiver;

/**
 * Runs the intercoms' monitor threads (MonitorRegistry) and passes each of their events on as the
 * local broadcast "IntercomMonitorService" (extra "message"), which refreshes the station list.
 * Started with the extra "LANPush" when the app goes to the background with LAN push on: a ring
 * that a monitor reports ("doorbell:H" or "doorbell:/") is then posted as a ring notification
 * without the cloud.
 */
public class IntercomMonitorService extends Service implements MonitorListener {

    public static final String ACTION_EVENT = "IntercomMonitorService";

    public boolean lanPush;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read again on every start, so a later start without the extra, or a sticky restart with
        // a null intent, turns LAN push off.
        lanPush = intent != null && intent.getBooleanExtra("LANPush", false);
        MonitorRegistry registry = MonitorRegistry.getInstance();
        // The list is changed only under its own lock; the contains check keeps repeated starts
        // from adding this service twice.
        synchronized (registry.listeners) {
            if (!registry.listeners.contains(this)) {
                registry.listeners.add(this);
            }
        }
        // Does nothing while the monitors already run.
        registry.startAll(getApplicationContext());
        // Restarted by the system after being killed, then with a null intent, so lanPush is
        // false.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        MonitorRegistry registry = MonitorRegistry.getInstance();
        synchronized (registry.listeners) {
            registry.listeners.remove(this);
        }
        registry.stopAll(getApplicationContext(), false);
        super.onDestroy();
    }

    public final void sendEvent(String message) {
        Intent event = new Intent(ACTION_EVENT);
        event.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }

    @Override
    public void onConnected(IntercomInfo device) {
        // Example: short id "abc" gives the event "abc:connected".
        sendEvent(device.shortId + ":connected");
    }

    @Override
    public void onDisconnected(IntercomInfo device) {
        sendEvent(device.shortId + ":disconnected");
    }

    @Override
    public void onMessage(IntercomInfo device, String message) {
        sendEvent(message);
        // Every message is broadcast first; only LAN push goes further.
        if (!lanPush || message == null) {
            return;
        }
        // The last colon splits name from state. Example: "door1:H" gives doorbell "door1" and
        // state "H", and "a:b:/" gives doorbell "a:b". A leading colon (empty name) or a trailing
        // one (empty state) is rejected.
        int colon = message.lastIndexOf(':');
        if (colon <= 0 || colon == message.length() - 1) {
            return;
        }
        String state = message.substring(colon + 1);
        if (!"H".equals(state) && !"/".equals(state)) {
            return;
        }
        Intent ring = new Intent();
        ring.putExtra("intercom", device.shortId);
        ring.putExtra("doorbell", message.substring(0, colon));
        // The push id is the current time in whole seconds, as a decimal string.
        ring.putExtra("pushid", Long.toString(System.currentTimeMillis() / 1000L));
        C2DMLibReceiver.handleMessage(getApplicationContext(), ring, null);
    }

    @Override
    public void onRestartRequired(Context context, IntercomInfo device) {
        // Restart decisions stay with the registry; this service only relays the request.
        MonitorRegistry.getInstance().onRestartRequired(context, device);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
