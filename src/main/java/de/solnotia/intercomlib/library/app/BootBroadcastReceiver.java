/*
 * Re-registers geofences from the intercom registry each time the broadcast arrives, and does
 * nothing unless AppUtils.isMainBrand() is true. For each device of each listed intercom, it
 * removes the geofence when triggering is off for that intercom's firmware. Otherwise it adds a
 * geofence at the device's coordinates.
 */
package de.solnotia.intercomlib.library.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.model.IntercomRegistry;

import app.util.AppUtils;

import de.solnotia.intercomlib.app.C2DMLibReceiver;

import app.device.IntercomInfo;
import app.device.IntercomDevice;

import java.util.List;

import app.fenbevik.core.GeofenceManager;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!AppUtils.isMainBrand()) {
            return;
        }
        try {
            final GeofenceManager geofenceManager = GeofenceManager.getInstance();
            geofenceManager.context = context.getApplicationContext();
            final List<IntercomInfo> fences = IntercomRegistry.getInstance().getDeviceList(true);

            if (fences != null) {
                for (final IntercomInfo info : fences) {
                    for (final IntercomDevice geofence : info.devices) {
                        // The radius is stored on the shared manager, so each add uses the last
                        // positive radius seen so far. This includes radii of devices that are
                        // removed afterwards, and a zero or negative radius keeps the previous
                        // value.
                        if (geofence.geofenceRadius > 0) {
                            geofenceManager.radius = geofence.geofenceRadius;
                        }

                        if (!geofence.isTriggerEnabled(info.getFirmwareVersion())) {
                            geofenceManager.removeGeofence(geofence.deviceId, null);
                            continue;
                        }
                        C2DMLibReceiver.lastCallTime = System.currentTimeMillis();
                        geofenceManager.addGeofence(geofence.deviceId, geofence.latitude, geofence.longitude);
                    }

                }
            }
        } catch (final Exception e) {
            // A failure is printed and dropped. Geofences handled before it stay as they were, and
            // the devices after it are skipped.
            e.printStackTrace();
        }
    }

}
