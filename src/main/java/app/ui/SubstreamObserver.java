/*
 * Reacts to a substream label being chosen: it shows the label in the bound text view and turns it
 * into a numeric mode on the owner fragment's device settings. It then flags the fragment as
 * changed.
 */
package app.ui;

import android.content.Context;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.device.DeviceSettings;

import java.util.Observable;
import java.util.Observer;

public final class SubstreamObserver implements Observer {
    public final AdminSettingsFragment owner;
    public final TextView textView;

    public SubstreamObserver(AdminSettingsFragment owner, TextView textView) {
        this.owner = owner;
        this.textView = textView;
    }

    @Override
    public final void update(Observable o, Object arg) {
        AdminSettingsFragment fragment = this.owner;
        // The "substream set" flag is raised before the label is checked, so it is set even when
        // the label matches none of the known strings.
        fragment.settings.nvrSubstreamSet = true;
        TextView textView = this.textView;
        // arg must be a String; any other type fails here with a ClassCastException before
        // anything is shown or stored.
        String s = (String) arg;
        textView.setText(s);
        DeviceSettings settings = fragment.settings;
        Context context2 = fragment.context;
        // Selected label to substream mode: 1 off, 2 MJPG, 3 H.264
        int n = 1;
        // Each check can overwrite the one before it, so a label equal to several strings ends up
        // with the last match. For example, the off label wins over the H.264 one. A label that
        // matches none keeps the starting value 1.
        if (s.equals(context2.getResources().getString(R.string.admin_connect_nvr_substream_h264))) {
            n = 3;
        }
        if (s.equals(context2.getResources().getString(R.string.admin_connect_nvr_substream_mjpg))) {
            n = 2;
        }
        if (s.equals(context2.getResources().getString(R.string.common_off))) {
            n = 1;
        }
        settings.substreamMode = n;
        // Marked modified only after the mode is stored.
        fragment.setChanges(true);
    }
}
