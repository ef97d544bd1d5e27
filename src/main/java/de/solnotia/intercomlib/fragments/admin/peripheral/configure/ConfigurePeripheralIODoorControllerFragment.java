/*
 * Edits an IO door controller peripheral by filling input rows and relay rows through
 * RelayAdapter. Changes are tracked by the adapter's changed flag instead of the base class's
 * state. refreshRelays always rebuilds from editedPeripheral. setChanges(false) calls it once
 * onCreateView has stored the inflater, and runSave writes the working copy back before the base
 * save.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral.configure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.adapter.RelayAdapter;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.PeripheralEditUserPwdFragment;
import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralIODoorController;

import app.result.ResultCode;

import java.io.IOException;

public class ConfigurePeripheralIODoorControllerFragment extends PeripheralEditUserPwdFragment {

    public PeripheralIODoorController peripheral;
    public LinearLayout relaysContainer, inputsContainer;
    public RelayAdapter relayController;
    public LayoutInflater inflater;

    @Override
    public final boolean hasChanges() {
        // True only while an adapter exists, its changed flag is set, and the fragment is
        // attached.
        return relayController != null && relayController.changed && isAdded();
    }

    @Override
    public final void setChanges(boolean changed)
    {
        super.setChanges(changed);
        // While locked, the adapter's flag is left as it is.
        if(relayController!=null && !locked) {
            relayController.changed = changed;
        }
        if(!changed){
            peripheral= (PeripheralIODoorController)editedPeripheral;
            // The inflater is stored only in onCreateView, so a non-null value means the layout
            // exists for refreshRelays to fill.
            if(inflater!=null) {
                refreshRelays();
            }
        }
    }

    @Override
    public final ResultCode runSave() throws IOException {
        editedPeripheral=peripheral;
        return super.runSave();
    }


    public final void refreshRelays() {
        // Always re-reads editedPeripheral, dropping any edits held in peripheral.
        peripheral = (PeripheralIODoorController) editedPeripheral;
        if (peripheral.hasConfigs()) {
            if(lightLabel!=null) {
                lightLabel.setText(getString(R.string.admin_peripheral_detail_light_on_input));
            }
            inputsContainer = (LinearLayout)findViewById2(R.id.fragment_admin_peripheral_edit_iodoorcontroller_inputs_ll);
            boolean hasWorkingInputs = false;
            // Inputs count as working only when the first relay has a real name; an empty or
            // missing relay list hides the inputs.
            if (peripheral.relays != null && peripheral.relays.size() > 0) {
                RelayModel relay = (RelayModel) peripheral.relays.get(0);
                hasWorkingInputs = relay.getRealName() != null;
            }
            if (hasWorkingInputs) {
                RelayAdapter.fillInputs(getActivity(), this, inputsContainer, peripheral.inputs, peripheral.timetable, null, null, changeCallback);
            } else {
                inputsContainer.setVisibility(View.GONE);
            }
            relaysContainer = (LinearLayout)findViewById2(R.id.fragment_admin_peripheral_edit_iodoorcontroller_relays_ll);
            // A fresh adapter replaces the old one, so hasChanges then reflects the changed flag
            // of the new adapter.
            relayController= RelayAdapter.createAdapter(getActivity(), controller, peripheral, peripheral.timetable, relaysContainer, hasWorkingInputs);

        } else {
            lightLayout.setVisibility(View.GONE);
            showAlert(getString(R.string.admin_peripheral_loading_error_not_connected), null);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater=inflater;
        // Inflating with attachToRoot false and adding the view explicitly attaches it exactly
        // once, before refreshRelays looks up its containers.
        additionalConfigLayout.addView(inflater.inflate(R.layout.fragment_admin_peripheral_edit_iodoorcontroller, additionalConfigLayout, false));
        refreshRelays();
        return rootView;
    }
}
