/*
 * Lists one security row per relay that the repository offers for relayRequest, titled with the
 * relay name and prefixed by its peripheral name when there is one.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.peripheral.settings.SettingsCallbacks;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.Map;

public class SecurityRelayFragment extends SecurityFragment {
    public IntercomDevice relayRequest;
    public IntercomInfo repository;

    @Override
    public final void addEntries() {
        // repository and relayRequest must be set before the fragment resumes, because onResume
        // calls addEntries.
        IntercomInfo repo = repository;
        ArrayList<Map<String, Object>> choices = (ArrayList<Map<String, Object>>) repo.buildRelayChoices(repo.relayElements, repo.peripherals, relayRequest);

        // Maps without a relay are skipped; for example, peripheral Gate with relay Door gives the
        // title "Gate: Door", while a relay alone gives just "Door".
        for (Map<String, Object> map : choices) {
            RelayModel relay = (RelayModel) map.get("relay");
            if (relay != null) {
                Peripheral peripheral = (Peripheral) map.get("peripheral");

                String sb = (peripheral != null ? peripheral.name + ": " : "") +
                        relay.getName();
                // Each row's changes go to a SettingsCallbacks built on that relay with code 14.
                addSecurityEntry(sb, relay.isSecurityEnabled(), relay.isUseBiometrics(), new SettingsCallbacks(relay, 14));
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(R.string.app_security_relay_title);
        return rootView;
    }
}
