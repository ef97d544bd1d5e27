/*
 * Receives the result of the device-location request that PeripheralHisLocationFragment starts. A
 * failure shows the permission-denied dialog. A success centers the map on the reported position,
 * adds a red marker, stores the point as the peripheral's location and asks the settings callbacks
 * to refresh their icon.
 */
package app.peripheral.settings;

import android.location.Location;

import app.fenbevik.GeoPoint;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationResultListener implements OnSuccessListener, OnFailureListener {

    public final PeripheralHisLocationFragment fragment;

    public LocationResultListener(PeripheralHisLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
        // The same message appears for any exception, not only for a denied permission.
        DialogUtils.showOkDialogRes(R.string.admin_peripheral_his_configure_location_permission_denied, fragment.context);
    }

    @Override
    public void onSuccess(Object result) {
        android.location.Location location = (Location) result;
        // A null result, meaning no known position, leaves the map and the peripheral unchanged.
        if (location != null) {
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            PeripheralHisLocationFragment f = this.fragment;
            // Zoom 6 gives a wider view than the zoom of 15 used for a saved location.
            f.map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 6.0f));
            // The map is not cleared first, so any marker already on it stays next to this one.
            f.map.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            GeoPoint geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            f.peripheral.location = geoPoint;
            SettingsCallbacks cb = f.callbacks;
            // Callbacks are optional; with none set, only the map and the stored location change.
            if (cb != null) {
                cb.updateIcon();
            }
        }
    }
}
