/*
 * Shows a SIM card's state for the controller's device and lets the admin switch the SIM on and
 * manage its PIN. Views are bound once in onCreateView, and updateViews fills them from the sim
 * field on every resume and clears the refresh spinner. reload shows the spinner and starts a
 * StatusCheckTask with the controller's device, info, sim and context. The pull-to-refresh gesture
 * goes through ParentRefreshListener. confirmSelection runs a MultiTask in place of the base
 * behaviour, and callSuperConfirmSelection lets classes in the package reach that base behaviour.
 */
package app.admin2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.enroll.StatusCheckTask;
import app.ui.CheckedChangeDispatcher;
import app.ui.ClickDispatcher;
import app.ui.FirewallSettingsCallbacks;
import app.ui.MultiTask;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.SimInfo;

public class AdminSimSettingsFragment extends AdminBaseFragment {
    public SimInfo sim;
    public SimInfo cachedSim;
    public Button pinButton;
    public View mainContent;
    public TextView imeiText, simStatusText, signalStrengthText, accessTechText, registrationStatusText, registeredNetworkText, pinStatusText;
    public Switch enabledSwitch, roamingSwitch;
    public RelativeLayout simLockedRow, imeiRow;
    public FirewallSettingsCallbacks presenter;
    public SwipeRefreshLayout swipeRefresh;


    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin_sim_settings;
        super.onCreateView(inflater, container, savedInstanceState);

        pinButton = (Button) findViewById2(R.id.fragment_admin_sim_settings_pin_btn);
        enabledSwitch = (Switch) findViewById2(R.id.fragment_admin_sim_settings_enabled_sw);
        mainContent = findViewById2(R.id.fragment_admin_sim_settings_main_content_ll);
        RelativeLayout roamingEnabledRl = (RelativeLayout) findViewById2(R.id.fragment_admin_sim_settings_roaming_enabled_rl);
        roamingSwitch = (Switch) findViewById2(R.id.fragment_admin_sim_settings_roaming_enabled_sw);
        imeiRow = (RelativeLayout) findViewById2(R.id.fragment_admin_sim_settings_imei_rl);
        imeiText = (TextView) findViewById2(R.id.fragment_admin_sim_settings_imei_tv);
        simStatusText = (TextView) findViewById2(R.id.fragment_admin_sim_settings_sim_status_tv);
        signalStrengthText = (TextView) findViewById2(R.id.fragment_admin_sim_settings_signal_strength_tv);
        accessTechText = (TextView) findViewById2(R.id.fragment_admin_sim_settings_access_technology_tv);
        registrationStatusText = (TextView) findViewById2(R.id.fragment_admin_sim_settings_registration_status_tv);
        registeredNetworkText = (TextView) findViewById2(R.id.fragment_admin_sim_settings_registered_network_tv);
        pinStatusText = (TextView) findViewById2(R.id.fragment_admin_sim_settings_pin_status_tv);
        simLockedRow = (RelativeLayout) findViewById2(R.id.fragment_admin_sim_settings_sim_locked_rl);

        // The roaming row is always hidden on this screen, although updateViews still sets its
        // switch.
        roamingEnabledRl.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(new ParentRefreshListener(this));
        swipeRefresh.setColorSchemeResources(R.color.info_button_text_color, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        enabledSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 6));

        pinButton.setOnClickListener(new ClickDispatcher(this, 15));

        return rootView;

    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            // The clipboard copy happens as soon as the menu is built, before any item is chosen.
            // Only the IMEI row is registered for this menu, in updateViews. A view that is not a
            // RelativeLayout throws, and the exception is caught and printed.
            menu.add(0, view.getId(), 0, getString(R.string.common_copy));
            RelativeLayout rl = (RelativeLayout) view;
            TextView textView = (TextView) rl.findViewById(R.id.fragment_admin_sim_settings_imei_tv);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("imei", textView.getText());
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reload(AdminSimSettingsFragment fragment) {
        // The spinner is shown here, and updateViews is what turns it off.
        fragment.swipeRefresh.setRefreshing(true);

        new StatusCheckTask(fragment.controller.device, fragment.controller.info, fragment.sim,
                fragment.context, new CredentialsDialogCallback(fragment)).execute();
    }

    public static void callSuperConfirmSelection(AdminSimSettingsFragment fragment) {
        fragment.superConfirmSelection();
    }

    @Override
    public final void onResume() {
        super.onResume();
        updateViews();
    }

    public final void updateViews() {
        // Any exception, such as a missing sim or view, is printed and skips the rest of the
        // update.
        try {
            enabledSwitch.setChecked(sim.enabled);
            // Everything below the enable switch is hidden while the SIM is disabled.
            mainContent.setVisibility(sim.enabled ? View.VISIBLE : View.GONE);
            roamingSwitch.setChecked(sim.roamingEnabled);
            // The IMEI row and its copy menu appear only for a non-empty IMEI.
            if (sim.imei != null && sim.imei.length() > 0) {
                setTextOrUnknown(imeiText, sim.imei);
                registerForContextMenu(imeiRow);
                imeiRow.setVisibility(View.VISIBLE);
            } else {
                imeiRow.setVisibility(View.GONE);
            }
            // Status codes are turned into text by SimInfo.lookupText with a resource prefix, and
            // a null result shows the generic unknown text.
            setTextOrUnknown(simStatusText, SimInfo.lookupText("admin_sim_settings_sim_status_", sim.simStatus));
            setTextOrUnknown(accessTechText, sim.accessTechnology);
            setTextOrUnknown(registrationStatusText, SimInfo.lookupText("admin_sim_settings_registration_status_", sim.registrationStatus));
            setTextOrUnknown(registeredNetworkText, sim.registeredNetwork);
            setTextOrUnknown(pinStatusText, SimInfo.lookupText("admin_sim_settings_pin_status_", sim.pinStatus));
            // The value is shown as a bare percentage, so 70 becomes "70%".
            signalStrengthText.setText(sim.signalStrength + "%");
            // A PIN that is not ready with no PIN or PUK tries left counts as locked: the locked
            // row is shown and the PIN button is hidden.
            if (!"ready".equals(sim.pinStatus) && sim.pinRemainder == 0 && sim.pukRemainder == 0) {
                pinButton.setVisibility(View.GONE);
                simLockedRow.setVisibility(View.VISIBLE);
            } else if ("ready".equals(sim.simStatus)) {
                pinButton.setVisibility(View.VISIBLE);
                simLockedRow.setVisibility(View.GONE);
                // && binds tighter than ||, so the label is change-PIN when the PIN is ready, when
                // a PUK is required, or when both try counters are zero. For example, a non-ready
                // PIN with pinRemainder 3 and no PUK requirement shows enter-PIN.
                pinButton.setText("ready".equals(sim.pinStatus) || sim.isPukRequired() || sim.pinRemainder == 0 && sim.pukRemainder == 0 ? context.getString(R.string.admin_sim_settings_change_pin) :
                        context.getString(R.string.admin_sim_settings_enter_pin));
            } else {
                // A SIM that is neither ready nor locked offers no PIN action.
                pinButton.setVisibility(View.GONE);
                simLockedRow.setVisibility(View.GONE);
            }
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setTextOrUnknown(final TextView textView, final String text) {
        try {
            // The fallback string comes from the application instance, so this static helper needs
            // no fragment context.
            textView.setText(text == null ? IntercomApp.instance.getString(R.string.unknown) : text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void confirmSelection() {
        // The task is given this fragment, and the base confirm path stays reachable through
        // callSuperConfirmSelection.
        new MultiTask(this, 7).execute();

    }

    /**
     * A private bridge lets the static helper reach the overridden base method, which Java only
     * allows through super inside the subclass.
     */
    private void superConfirmSelection() {
        super.confirmSelection();
    }


}
