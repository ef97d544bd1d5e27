/*
 * Admin screen for a peripheral's outputs. It builds its view from a fixed layout, fills an inputs
 * section and a relay list from the peripheral's data, and hides a link view. The peripheral and
 * intercom fields are read during onCreateView, so both must be assigned before the view is
 * created.
 */
package app.peripheral.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenbevik.fenbevik.R;

import app.action.TypedHolder;
import app.adapter.RelayAdapter;
import app.admin2.AdminBaseFragment;

import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;

public class HisRelaysFragment extends AdminBaseFragment {
    public LinearLayout relaysLayout;
    public LinearLayout inputsLayout;

    /**
     * Read directly in onCreateView; a null here throws at the timetable check.
     */
    public PeripheralHis peripheral;

    /**
     * Passed through only to RelayAdapter.fillInputs.
     */
    public TypedHolder intercom;

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_configure_doorcom_outputrelay);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout id is set before the base class call that produces rootView, and findView is
        // only used after that call.
        layoutId = R.layout.fragment_admin_peripheral_his_relays;
        rootView = super.onCreateView(layoutInflater, viewGroup, bundle);

        inputsLayout = (LinearLayout) findView(R.id.fragment_admin_peripheral_his_relays_inputs_ll);
        // peripheral must be set before this view is created. The inputs section is hidden (8 is
        // GONE) unless both inputs and their timetable exist.
        if (peripheral.timetable == null || peripheral.inputs == null) {
            inputsLayout.setVisibility(View.GONE);
        } else {
            RelayAdapter.fillInputs(getActivity(), this, inputsLayout, peripheral.inputs, peripheral.timetable, null, null, intercom);
        }
        relaysLayout = (LinearLayout) findView(R.id.fragment_admin_peripheral_his_relays_ll);
        // The last flag is true only when the relay list exists, is not empty and its first relay
        // has a real name. Because && short-circuits, get(0) never runs on a null or empty list.
        RelayAdapter.createAdapter(getActivity(), controller, peripheral, this.navigator, relaysLayout, peripheral.relays != null
                && peripheral.relays.size() > 0
                && ((RelayModel) peripheral.relays.get(0)).getRealName() != null);
        // The link view is hidden in every case, whatever the peripheral holds.
        findView(R.id.fragment_admin_peripheral_his_relays_link).setVisibility(View.GONE);
        return rootView;
    }
}
