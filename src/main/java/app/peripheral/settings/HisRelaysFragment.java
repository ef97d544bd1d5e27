package app.peripheral.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenbevik.fenbevik.R;

import app.action.TypedHolder;
import adapter.SmartlockSession;
import app.admin2.AdminBaseFragment;

import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;

public class HisRelaysFragment extends AdminBaseFragment {
    public LinearLayout relaysLayout;
    public LinearLayout inputsLayout;

    public PeripheralHis peripheral;

    public TypedHolder intercom;

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_configure_doorcom_outputrelay);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Must be set before super.onCreateView runs.
        layoutResId = R.layout.fragment_admin_peripheral_his_relays;
        rootView = super.onCreateView(layoutInflater, viewGroup, bundle);

        inputsLayout = (LinearLayout) findView(R.id.fragment_admin_peripheral_his_relays_inputs_ll);
        // peripheral must be set before this view is created. The inputs section is hidden (8 is
        // GONE) unless both inputs and their settings exist.
        if (peripheral.inputSettings == null || peripheral.inputs == null) {
            inputsLayout.setVisibility(8);
        } else {
            SmartlockSession.fillInputs(getActivity(), this, inputsLayout, peripheral.inputs, peripheral.inputSettings, null, null, intercom);
        }
        relaysLayout = (LinearLayout) findView(R.id.fragment_admin_peripheral_his_relays_ll);
        // The last argument is true only when at least one relay exists and the first has a real
        // name.
        SmartlockSession.createAdapter(getActivity(), controller, peripheral, this.navigator, relaysLayout, peripheral.relays != null
                && peripheral.relays.size() > 0
                && ((RelayModel) peripheral.relays.get(0)).getRealName() != null);
        bottomView.setVisibility(8);
        return rootView;
    }
}
