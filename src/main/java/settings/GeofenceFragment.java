/*
 * Settings screen for a device's geofence: a switch enabling it, a map with a marker and radius
 * circle at the saved or current location, a radius slider showing 100 to 500 metres, and a relay
 * chooser for auto-triggering. Enabling runs through enableLocation, which needs Google Play
 * services and the fine-location permission before the map loads. MapReadyListener then places the
 * saved point or asks the location service for the current one. Permission answers continue in
 * onRequestPermissionsResult, which on Android 10 and later also asks for background location.
 */
package settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import app.admin.DoorbellChooserFragment;
import app.fenbevik.core.GeofenceManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.RelayOption;
import app.util.ActionClickListener;
import app.util.AppUtils;

import admin.ble.fob.BleFobDialogClickListener;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.view.SeekBarListener;

public class GeofenceFragment extends PushNotificationFragment implements GoogleMap.OnMapLongClickListener {
    public GeofenceManager locationService;
    public IntercomDevice geofenceSettings;
    public LinearLayout mapContainer;
    public GoogleMap googleMap;
    public SupportMapFragment mapFragment;
    public Marker marker;
    public Circle radiusCircle;
    public TextView distanceMeterText;
    public SeekBar distanceSlider;
    public RelativeLayout distanceSliderContainer;
    public RelativeLayout autoTriggerContainer;
    public TextView autoTriggerChooser;
    /**
     * Chooser opened by AutoTriggerClickListener; refreshTitleBar reads its selection only while
     * this is non-null.
     */
    public DoorbellChooserFragment pendingDialog;
    public IntercomInfo geofenceRepository;
    /**
     * Lets onCreateView show the data-collection dialog only the first time this instance builds
     * its view.
     */
    public boolean firstRun = true;
    public RelayOption selectedAutoTrigger;

    @Override
    public final void updateEnabledState() {
        super.updateEnabledState();
        // distanceSliderContainer is assigned in onCreateView, so the view updates are skipped
        // until then; afterwards disabled controls are dimmed to half opacity and stop taking
        // input.
        View view = distanceSliderContainer;
        if (view != null) {
            float alpha = enabled ? 1.0F : 0.5F;
            view.setAlpha(alpha);
            autoTriggerContainer.setAlpha(alpha);
            distanceSlider.setEnabled(enabled);
            autoTriggerContainer.setEnabled(enabled);
        }
    }

    @Override
    public final void setEnabledAndSave(boolean enabled) {
        // The setting is saved through super only when enableLocation succeeds; switching off
        // always succeeds, while switching on fails without Play services or the permission.
        if (enableLocation(enabled)) {
            super.setEnabledAndSave(enabled);
        }
    }

    public final void showGooglePlayRequired() {
        // Turns the switch back off before explaining that Google Play services are required.
        enableSwitch.setChecked(false);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.common_ok, null).create();
        String message = getString(R.string.google_play_needed);
        dialog.setMessage(message);
        dialog.show();
    }

    public final void initLocationService(Context context) {
        GeofenceManager instance = GeofenceManager.getInstance();
        locationService = instance;
        instance.getClass();
        // Stores the application context in the shared manager so the singleton does not hold on
        // to this fragment's activity.
        instance.context = context.getApplicationContext();

        float radius = geofenceSettings.geofenceRadius;
        // A saved radius of 0 or less leaves the manager's current radius in place.
        if (radius > 0.0F) {
            locationService.radius = radius;
        }
    }

    public final void showLocation(LatLng location) {
        // Clears the previous marker and circle so only one of each is on the map.
        googleMap.clear();

        IntercomDevice device = geofenceSettings;
        device.latitude = location.latitude;
        device.longitude = location.longitude;
        // The radius written back comes from the manager, which initLocationService may have
        // loaded from these same settings.
        device.geofenceRadius = locationService.radius;

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15.0F));

        MarkerOptions options = new MarkerOptions().position(location);
        String name = geofenceSettings.localName;
        String title;
        // A null or empty local name falls back to the generic geofencing title.
        if (name == null || name.length() <= 0) {
            title = getString(R.string.geofencing_title);
        } else {
            title = geofenceSettings.localName;
        }
        options = options.title(title);
        options = options.icon(BitmapDescriptorFactory.defaultMarker(0.0F));

        marker = googleMap.addMarker(options);

        // The circle radius is in metres, drawn with an opaque blue outline and the same blue at
        // alpha 70 of 255 as fill.
        CircleOptions circle = new CircleOptions().center(location).radius(locationService.radius);
        circle = circle.strokeColor(Color.rgb(0, 136, 255));
        circle = circle.fillColor(Color.argb(70, 0, 136, 255));
        radiusCircle = googleMap.addCircle(circle);
    }

    public final boolean enableLocation(boolean enabled) {
        if (enabled) {
            Context context = this.context;
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            // isGooglePlayServicesAvailable returns 0 (SUCCESS) only when Play services are
            // usable, and only then is the permission requested.
            boolean playAvailable = apiAvailability.isGooglePlayServicesAvailable(context) == 0;
            boolean granted = false;
            if (playAvailable) {
                String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
                // Request code 6158 ties the answer to the first branch of
                // onRequestPermissionsResult; only a true result here lets the map load now.
                granted = AppUtils.requestPermissions(getActivity(), perms, 6158);
            }
            // On either failure the switch is unchecked and false is returned; the Play services
            // dialog appears only when Play services are missing.
            if (!playAvailable || !granted) {
                if (!playAvailable) {
                    showGooglePlayRequired();
                }
                enableSwitch.setChecked(false);
                return false;
            }

            mapContainer.setVisibility(View.VISIBLE);
            // The map loads asynchronously, and MapReadyListener finishes the setup once it is
            // ready.
            mapFragment.getMapAsync(new MapReadyListener(this));
            return true;
        }
        mapContainer.setVisibility(View.GONE);
        // Dropping the map reference makes onMapLongClick ignore presses while location is off.
        googleMap = null;
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        layoutId = R.layout.fragment_geofence;
        customLayout = true;
        super.onCreateView(inflater, container, bundle);

        Context ctx = context;
        initLocationService(ctx);

        mapContainer = (LinearLayout) findViewById2(R.id.fragment_geofence_map_ll);
        distanceMeterText = (TextView) findViewById2(R.id.fragment_geofence_distance_meter_tv);
        distanceSlider = (SeekBar) findViewById2(R.id.fragment_geofence_distance_sb);
        distanceSliderContainer = (RelativeLayout) findViewById2(R.id.fragment_geofence_distance_slider_container_rl);
        // Max 4 gives five positions, 0 to 4, displayed as 100 to 500 metres.
        distanceSlider.setMax(4);

        autoTriggerContainer = (RelativeLayout) findViewById2(R.id.fragment_geofence_auto_trigger_container_rl);
        autoTriggerChooser = (TextView) findViewById2(R.id.fragment_geofence_auto_trigger_chooser_tv);
        RelayOption cached = geofenceSettings.statusCache;
        String triggerText;
        if (cached != null) {
            triggerText = cached.getHeader();
        } else {
            triggerText = getString(R.string.geofencing_auto_trigger_none);
        }
        autoTriggerChooser.setText(triggerText);

        autoTriggerContainer.setOnClickListener(new AutoTriggerClickListener(this));

        int radius = (int) geofenceSettings.geofenceRadius;
        // Maps the radius to a slider position: 250 gives 249/100 = 2, shown as 300m; 0 gives
        // -1/100 = 0 in Java, shown as 100m; 1000 gives 9, which the SeekBar clamps to 4, shown as
        // 500m.
        int progress = (radius - 1) / 100;
        distanceSlider.setProgress(progress);

        // The label is computed from getProgress, so it reflects the clamped position, not the raw
        // radius.
        int sliderValue = distanceSlider.getProgress() + 1;
        int meters = sliderValue * 100;
        distanceMeterText.setText(meters + "m");

        SeekBarListener listener = new SeekBarListener(this, 7);
        distanceSlider.setOnSeekBarChangeListener(listener);

        View mapInfoView = findViewById2(R.id.fragment_geofence_map_info_iv);
        mapInfoView.setOnClickListener(new MapInfoClickListener(this));

        // A new map fragment replaces the map container's content each time the view is created;
        // the transaction commit runs asynchronously.
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager()
                .beginTransaction().replace(R.id.fragment_geofence_map, mapFragment);
        transaction.commit();

        // Applies the enabled look first, then re-runs the Play services and permission checks for
        // the current state, which may turn the switch off.
        updateEnabledState();
        enableLocation(enabled);

        if (firstRun) {
            firstRun = false;
            // forceShow true ignores the stored shown flag and setPref false leaves it unset;
            // accept has no handler of its own, and decline goes to an ActionClickListener built
            // with 6.
            showDataCollectionDialog(activity, true, false, null, new ActionClickListener(this, 6));
        }

        return rootView;
    }

    @Override
    public final void onMapLongClick(LatLng latLng) {
        // The marker and circle exist only after showLocation has run on a live map, so long
        // presses before that are ignored.
        if (googleMap != null && marker != null && radiusCircle != null) {
            IntercomDevice device = geofenceSettings;
            device.latitude = latLng.latitude;
            device.longitude = latLng.longitude;
            // Moves the existing marker and circle in place, keeping the radius, instead of
            // redrawing everything through showLocation.
            marker.setPosition(latLng);
            radiusCircle.setCenter(latLng);
            settings.setChanges(true);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 6158) {
            // An empty result array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                // From Android 10 background location is a separate permission, so a second
                // request with code 6159 follows; earlier versions are done after fine location.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String[] permission = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                    AppUtils.requestPermissions(getActivity(), permission, 6159);
                } else {
                    enableSwitch.setChecked(true);
                }
            } else {
                // showBackgroundPermissionDialog shows nothing below Android 10, so there a denial
                // produces no message.
                showBackgroundPermissionDialog(this);
            }
        }
        if (requestCode == 6159) {
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                enableSwitch.setChecked(true);
            } else {
                showBackgroundPermissionDialog(this);
            }
        }
    }

    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();

        // Only acts after the auto-trigger chooser has been opened at least once.
        if (pendingDialog != null) {
            Object selected = pendingDialog.getSelectedDoorbell();
            // A selection that is not a RelayOption keeps the previous selectedAutoTrigger.
            if (selected instanceof RelayOption) {
                selectedAutoTrigger = (RelayOption) pendingDialog.getSelectedDoorbell();
            }
            RelayOption trigger = selectedAutoTrigger;
            if (trigger != null) {
                String header = trigger.getHeader();
                autoTriggerChooser.setText(header);
                // Storing the choice in statusCache makes it the preselected relay the next time
                // the chooser opens.
                geofenceSettings.statusCache = trigger;
            }
        }
    }

    public static void showBackgroundPermissionDialog(GeofenceFragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity())
                .setPositiveButton(R.string.common_ok, null).create();
        String name = fragment.getString(R.string.app_name_doorstation);
        String message = fragment.getString(R.string.geofencing_permission_background_missing, name);
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Shows the accept/decline data-collection dialog and returns true once it is shown; returns
     * false when it was already shown and forceShow is false, or when building or showing it
     * throws.
     */
    public static boolean showDataCollectionDialog(MainContainerActivity activity, boolean forceShow, boolean setPref, ActionClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        if (!forceShow) {
            try {
                String pkg = activity.getApplication().getPackageName();
                // The preferences file is named after the package and opened with mode 0,
                // MODE_PRIVATE.
                SharedPreferences sp = activity.getSharedPreferences(pkg, 0);
                boolean shown = sp.getBoolean("geofencingDataCollectionDialogShown", false);
                if (shown) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // With setPref the flag is stored before the dialog appears, so it counts as shown
            // whichever button the user picks.
            if (setPref) {
                try {
                    String pkg = activity.getApplication().getPackageName();
                    SharedPreferences sp = activity.getSharedPreferences(pkg, 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("geofencingDataCollectionDialogShown", true);
                    editor.apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The accept button goes through a BleFobDialogClickListener wrapping
            // positiveListener, which may be null.
            BleFobDialogClickListener listenerProxy = new BleFobDialogClickListener(activity, positiveListener, 1);
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(R.string.common_accept, listenerProxy)
                    .setNegativeButton(R.string.common_decline, negativeListener).create();

            String message = activity.getString(R.string.geofencing_data_collection_info);
            dialog.setMessage(message);
            // Not cancelable, so the user has to accept or decline.
            dialog.setCancelable(false);
            dialog.show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
