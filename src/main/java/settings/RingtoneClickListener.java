/*
 * Opens a single-choice ringtone dialog for a PushNotificationFragment: the list shows the
 * ringtone_names array, the row matching the fragment's current ringtone is preselected, and the
 * two buttons pass the adapter to dialog click listeners.
 */
package settings;

import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.adapter.RingtoneAdapter2;
import app.fragments.ViewAction;
import app.messaging.Logger;
import app.ui.DialogClickListener2;
import app.ui.DialogClickListener6;
import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import net.digest.Encoding;

public final class RingtoneClickListener implements View.OnClickListener {
    public final PushNotificationFragment fragment;

    public RingtoneClickListener(PushNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        PushNotificationFragment f = fragment;
        AlertDialog.Builder builder = new AlertDialog.Builder(f.context);
        builder.setTitle(f.settings.getResources().getString(R.string.ringtone));

        ListView listView = new ListView(f.context);
        String[] ringtones = f.settings.getResources().getStringArray(R.array.ringtone_names);
        RingtoneAdapter2 adapter = new RingtoneAdapter2(f.context, ringtones, null, false);
        String[] ringtoneNames = f.getResources().getStringArray(R.array.ringtone_names);
        // The values are the decimal row indices, so three names give "0", "1" and "2"; they are
        // looked up against the names using the fragment's current ringtone.
        String[] ringtoneValues = new String[ringtoneNames.length];
        for (int i = 0; i < ringtoneValues.length; i++) {
            ringtoneValues[i] = String.valueOf(i);
            ringtoneValues[i] = String.valueOf(i);
        }
        String mapLookup = (String) Encoding.mapLookup(ringtoneNames, ringtoneValues, f.ringtone);

        // The fallback index when the lookup fails to parse depends on the brand: 1 for Fenbevik,
        // otherwise 4.
        int n = AppUtils.isFenbevikBrand(f.settings.getResources()) ? 1 : 4;
        // The parsed number becomes the preselected row, and the adapter is told to redraw with
        // it.
        adapter.defaultIndex = Logger.parseIntOrDefault(mapLookup, 10, n);
        adapter.notifyDataSetChanged();
        // The ViewAction for the preselected row is queued with post, so it runs only later, after
        // the adapter set below is in place.
        listView.post(new ViewAction(listView, adapter.defaultIndex, 3));
        listView.setAdapter(adapter);

        builder.setView(listView);
        builder.setPositiveButton(android.R.string.yes, new DialogClickListener2(this, adapter, 8));
        builder.setNegativeButton(android.R.string.no, new DialogClickListener6(adapter, 2));
        builder.create().show();
    }
}
