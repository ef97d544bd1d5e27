/*
 * Turns geofence entry events into the same message extras a geofence push carries and passes each
 * one to C2DMLibReceiver. The device id is read back from the request id's suffix.
 * GeofenceManager's context is filled in first when it is still empty.
 */
package de.solnotia.intercomlib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.device.IntercomInfo;
import app.fenbevik.core.GeofenceManager;

import de.solnotia.intercomlib.app.C2DMLibReceiver;

import java.util.List;

/**
 * Target of the geofences that GeofenceManager registers. Entering a device's fence is handled
 * like a geofence push for that device: C2DMLibReceiver opens the door or notifies, and skips it
 * within 10 seconds of the fences being registered again after boot.
 */
public class GeofenceReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_GEOFENCE = "de.solnotia.intercomlib.services.GeofenceReceiver.ACTION_RECEIVE_GEOFENCE";

    /** Prefix of the request ids built in GeofenceManager.addGeofence; the device id follows. */
    public static final String REQUEST_ID_PREFIX = "de.solnotia.intercomlib.device_geofence_";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Only entering a fence acts; exit and dwell transitions, and events with errors, are
        // dropped.
        if (event == null || event.hasError() || event.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }
        List<Geofence> geofences = event.getTriggeringGeofences();
        if (geofences == null) {
            return;
        }
        GeofenceManager geofenceManager = GeofenceManager.getInstance();
        // The broadcast can arrive when GeofenceManager has no context yet; the application
        // context is stored so its later calls have one.
        if (geofenceManager.context == null) {
            geofenceManager.context = context.getApplicationContext();
        }
        for (Geofence geofence : geofences) {
            String requestId = geofence.getRequestId();
            // Fences not registered through GeofenceManager's naming scheme are skipped.
            if (requestId == null || !requestId.startsWith(REQUEST_ID_PREFIX)) {
                continue;
            }
            // Example: the prefix followed by "abc123" yields the device id "abc123".
            String deviceId = requestId.substring(REQUEST_ID_PREFIX.length());
            Intent message = new Intent();
            // "intercom" gets the short id derived from the device id, and "user" gets the full
            // device id.
            message.putExtra("intercom", IntercomInfo.shortIdOf(deviceId));
            message.putExtra("user", deviceId);
            message.putExtra("geofence", true);
            // One call per matching fence, so entering two device fences at once produces two
            // messages.
            C2DMLibReceiver.handleMessage(context.getApplicationContext(), message, null);
        }
    }
}
