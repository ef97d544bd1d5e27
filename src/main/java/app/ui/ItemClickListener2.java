/*
 * Handles a tap in the output picker by position, which falls into one of three ranges: below
 * peripheralStart is a device output, at or past ids.size() is a smartlock handed to the
 * dispatcher, and the range between them is a peripheral entry. Output and peripheral taps call
 * openDoor on the owning fragment with mode 2. Every path except a tap on an input closes the
 * picker dialog.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import app.fenbevik.core.SmartlockListController;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.List;

public final class ItemClickListener2 implements AdapterView.OnItemClickListener {
    public final LiveViewFragment owner;
    public final int peripheralStart;
    public final List outputList;
    public final View anchor;
    public final List ids;
    public final AlertDialog dialog;
    public final List clickable;
    public final List peripherals;
    public final List outputsByPeripheral;
    public final SmartlockListController dispatcher;

    public ItemClickListener2(LiveViewFragment fragment, int peripheralStart, ArrayList outputList, View anchor, ArrayList ids, AlertDialog dialog, ArrayList clickable, ArrayList peripherals, ArrayList outputsByPeripheral, SmartlockListController dispatcher) {
        owner = fragment;
        this.peripheralStart = peripheralStart;
        this.outputList = outputList;
        this.anchor = anchor;
        this.ids = ids;
        this.dialog = dialog;
        this.clickable = clickable;
        this.peripherals = peripherals;
        this.outputsByPeripheral = outputsByPeripheral;
        this.dispatcher = dispatcher;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        RelayModel relay = null;
        int resId;
        int relayId;
        if (position < this.peripheralStart) {
            // relay stays null when position is past outputList, so openDoor receives an id
            // without a model.
            if (position < this.outputList.size()) {
                relay = (RelayModel) this.outputList.get(position);
            }

            relayId = ((Integer) this.ids.get(position)).intValue();
            this.owner.openDoor((ImageButton) this.anchor, relayId, null, relay, 2);
            // Any exception from dismiss is ignored, so the action already taken stands.
            try {
                this.dialog.dismiss();
            } catch (Exception ignored) {
            }

            return;
        }
        // onItemSelected gets the raw position and ids.size(), the count of non-smartlock entries;
        // for example, with 5 ids, position 7 is two past the first smartlock.
        if (position >= this.ids.size()) {
            resId = this.ids.size();
            FragmentActivity activity = this.owner.getActivity();
            dispatcher.onItemSelected(position, resId, activity);
            try {
                this.dialog.dismiss();
            } catch (Exception ignored) {
            }

            return;
        }

        // Offset into the peripheral lists; with peripheralStart 3, position 5 gives 2.
        resId = position - peripheralStart;
        // TRUE marks an input, so an info dialog is shown and the picker stays open.
        if ((Boolean) clickable.get(position)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.context).setPositiveButton(R.string.common_ok, null);
            AlertDialog alert = builder.create();
            alert.setMessage(this.owner.getString(R.string.live_inputs_not_clickable));
            alert.show();
            return;
        }

        // The id passed here is position + 1, not a value from ids; position 5 gives 6.
        relayId = position + 1;
        Peripheral peripheral = (Peripheral) this.peripherals.get(resId);
        RelayModel output = (RelayModel) this.outputsByPeripheral.get(resId);
        this.owner.openDoor((ImageButton) this.anchor, relayId, peripheral, output, 2);
        try {
            this.dialog.dismiss();
        } catch (Exception ignored) {
        }

    }
}
