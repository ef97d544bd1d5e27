/*
 * Opens a single-choice relay chooser for the geofence auto-trigger when its row is tapped. The
 * chooser is stored as the fragment's pendingDialog, which GeofenceFragment.refreshTitleBar reads
 * back to apply the chosen relay.
 */
package settings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.admin.DoorbellChooserFragment;
import app.device.IntercomInfo;
import app.device.RelayOption;
import app.peripheral.settings.DismissDialogListener;
import app.ui.MultiEventListener;

import java.util.ArrayList;

public final class AutoTriggerClickListener implements View.OnClickListener {
    public final GeofenceFragment fragment;

    public AutoTriggerClickListener(GeofenceFragment owner) {
        fragment = owner;
    }

    @Override
    public final void onClick(View view) {
        GeofenceFragment frag = fragment;
        // The non-cancelable warning dialog is only built here and attached to the chooser as its
        // dialog; it is not shown directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(frag.context);
        String warning = frag.getString(R.string.geofencing_auto_trigger_warning);
        builder.setMessage(warning);
        String title = frag.getString(R.string.geofencing_auto_trigger_title);
        builder.setTitle(title).setCancelable(false);
        DismissDialogListener listener = new DismissDialogListener(3);
        builder.setPositiveButton(R.string.common_ok, listener);
        AlertDialog dialog = builder.create();

        RelayOption cached = frag.geofenceSettings.statusCache;
        // Preselects the cached auto-trigger, or an empty RelayOption when none has been chosen
        // yet.
        RelayOption defaultValue = cached != null ? cached : new RelayOption(null, null);
        IntercomInfo repo = frag.geofenceRepository;
        // Choices are built from the repository's relay elements and peripherals together with the
        // device settings, then turned into the list the chooser shows.
        ArrayList choices = repo.buildRelayChoices(repo.relayElements, repo.peripherals, frag.geofenceSettings);
        ArrayList relays = RelayOption.buildList(choices, true, null, defaultValue);

        DoorbellChooserFragment chooser = new DoorbellChooserFragment();
        frag.pendingDialog = chooser;
        chooser.dialog = dialog;
        chooser.items = relays;
        chooser.setSelectedDoorbell(defaultValue);
        DoorbellChooserFragment pending = frag.pendingDialog;
        pending.listener = new MultiEventListener(this, relays, 22);
        pending.multiSelect = false;
        frag.openFragment(pending);
    }
}
