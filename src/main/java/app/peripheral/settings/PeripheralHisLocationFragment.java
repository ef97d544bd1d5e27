/*
 * Map screen for setting a HIS peripheral's geographic location. onCreateView checks for Play
 * services, gives the GeofenceManager singleton the application context and loads the map
 * asynchronously. When the map is ready, it shows the saved location, or else requests the
 * fine-location permission and the current position through LocationResultListener. Long presses
 * go to MapLongClickHandler. A permission answer under request code 6159 starts the same location
 * request or shows the denial dialog.
 */
package app.peripheral.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import app.admin2.AdminBaseFragment;
import app.fenbevik.GeoPoint;
import app.fenbevik.core.GeofenceManager;
import app.util.AppUtils;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;

public class PeripheralHisLocationFragment extends AdminBaseFragment implements OnMapReadyCallback {

    public GoogleMap map;
    public PeripheralHis peripheral;
    public SettingsCallbacks callbacks;
    public GeofenceManager locationProvider;
    public boolean playServicesAvailable;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_peripheral_configure_his_location;
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The availability check runs once here and is read later in onMapReady.
        playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS;
        locationProvider = GeofenceManager.getInstance();
        // The singleton gets the application context, not this screen's context.
        locationProvider.context = this.context.getApplicationContext();
        // The layout must contain this map fragment; the cast and getMapAsync would fail
        // otherwise.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_admin_peripheral_configure_his_location_map);
        mapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        GeoPoint geoPoint = peripheral.location;
        // Long-press placement is enabled in every case, even without Play services.
        map.setOnMapLongClickListener(new MapLongClickHandler(this));
        boolean hasPermission = false;
        // A valid saved point is shown only when Play services are available; otherwise the code
        // falls into the permission branch.
        if (!playServicesAvailable || geoPoint == null || !geoPoint.valid) {
            if (playServicesAvailable) {
                String permission = "android.permission.ACCESS_FINE_LOCATION";
                // A true result requests the location at once; otherwise the answer arrives in
                // onRequestPermissionsResult under code 6159.
                hasPermission = AppUtils.requestPermission(this.getActivity(), permission, 6159);
            }
        } else {
            LatLng ll = new LatLng(geoPoint.latitude, geoPoint.longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 15.0f));
            map.addMarker(new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        }
        if (hasPermission) {
            // Two separate listener instances handle success and failure.
            locationProvider.requestLocation(new LocationResultListener(this), new LocationResultListener(this));
        } else if (!playServicesAvailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity()).setPositiveButton(R.string.common_ok, null);
            AlertDialog alert = builder.create();
            alert.setMessage(this.getString(R.string.google_play_needed));
            alert.show();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (6159 == requestCode) {
            // An empty result, as when the request is cancelled, counts as a denial.
            if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                locationProvider.requestLocation(new LocationResultListener(this), new LocationResultListener(this));
            } else {
                DialogUtils.showOkDialogRes(R.string.admin_peripheral_his_configure_location_permission_denied, this.context);
            }
        }
    }

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_peripheral_his_configure_location_title);
    }
}
