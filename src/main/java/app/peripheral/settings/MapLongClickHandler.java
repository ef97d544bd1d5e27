/*
 * Lets the user set the peripheral's location by long-pressing the map. The pressed point replaces
 * every marker, is written to the peripheral, and the settings callbacks are told to refresh their
 * icon.
 */
package app.peripheral.settings;

import app.fenbevik.GeoPoint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public final class MapLongClickHandler implements GoogleMap.OnMapLongClickListener {

    public final PeripheralHisLocationFragment fragment;

    public MapLongClickHandler(PeripheralHisLocationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onMapLongClick(LatLng l) {
        PeripheralHisLocationFragment f = this.fragment;
        // Clearing first leaves exactly one marker, the chosen point, on the map.
        f.map.clear();
        GeoPoint geoPoint = new GeoPoint(l.latitude, l.longitude);
        f.peripheral.location = geoPoint;
        // The camera does not move, so the view stays where the user pressed.
        f.map.addMarker(new MarkerOptions().position(l).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        SettingsCallbacks cb = f.callbacks;
        if (cb != null) {
            cb.updateIcon();
        }
    }
}
