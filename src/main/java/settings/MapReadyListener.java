/*
 * Finishes map setup once the map has loaded: stores it on the fragment, routes long presses there
 * and places the geofence point.
 */
package settings;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import app.device.IntercomDevice;

public final class MapReadyListener implements OnMapReadyCallback {
    public final GeofenceFragment fragment;

    public MapReadyListener(GeofenceFragment owner) {
        fragment = owner;
    }

    @Override
    public final void onMapReady(GoogleMap map) {
        GeofenceFragment geofenceFragment = fragment;
        geofenceFragment.googleMap = map;
        map.setOnMapLongClickListener(geofenceFragment);

        // A positive saved radius is taken to mean a location was saved before, so that point is
        // shown; otherwise the location service is asked for the current position.
        if (geofenceFragment.geofenceSettings.geofenceRadius > 0.0F) {
            IntercomDevice settings = geofenceFragment.geofenceSettings;
            LatLng saved = new LatLng(settings.latitude, settings.longitude);
            geofenceFragment.showLocation(saved);
        } else {
            LocationResultListener success = new LocationResultListener(this);
            LocationResultListener failure = new LocationResultListener(this);
            geofenceFragment.locationService.requestLocation(success, failure);
        }
    }
}
