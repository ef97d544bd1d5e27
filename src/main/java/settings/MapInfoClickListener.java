/*
 * Shows an info dialog describing the geofence map when the info icon is tapped.
 */
package settings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

public final class MapInfoClickListener implements View.OnClickListener {
    public final GeofenceFragment fragment;

    public MapInfoClickListener(GeofenceFragment owner) {
        fragment = owner;
    }

    @Override
    public final void onClick(View view) {
        GeofenceFragment frag = fragment;
        AlertDialog dialog = new AlertDialog.Builder(frag.getActivity())
                .setPositiveButton(R.string.common_ok, null).create();
        Object[] args = new Object[1];
        // The name put into the message depends on the repository's isTypeSix check: a fixed name
        // when true, the app name string otherwise.
        args[0] = frag.geofenceRepository.isTypeSix() ? "BirdGuard"
                : frag.getString(R.string.app_name_doorstation);
        String message = frag.getString(R.string.geofencing_map_description, args);
        dialog.setMessage(message);
        dialog.show();
    }
}
