/*
 * Handles both outcomes of a location request made by MapReadyListener, which passes one instance
 * for each, and centres the geofence map on the result.
 */
package settings;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationResultListener implements OnSuccessListener, OnFailureListener {
    public final MapReadyListener owner;

    public LocationResultListener(MapReadyListener parent) {
        owner = parent;
    }

    @Override
    public void onFailure(Exception error) {
        // A null error shows the Play services dialog; any real error falls back to a fixed
        // coordinate, so the map still gets a marker.
        if (error == null) {
            owner.fragment.showGooglePlayRequired();
            return;
        }
        GeofenceFragment fragment = owner.fragment;
        fragment.getClass();
        fragment.showLocation(new LatLng(52.520008, 13.404954));
    }

    @Override
    public void onSuccess(Object result) {
        Location location = (Location) result;
        // With no location there is nothing to show, and the map stays without a marker.
        if (location == null) {
            return;
        }
        GeofenceFragment fragment = owner.fragment;
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        fragment.showLocation(point);
    }
}
