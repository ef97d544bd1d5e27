/*
 * Shows one fob's paired door stations and its firmware line, and starts firmware downloads.
 * onCreateView filters the fob's button list down to selected ModuleDescriptor entries. It then
 * marks which entries to tint by comparing them with the user's device secret, and binds them to a
 * swipe-to-remove list. showFirmwareUpdate chooses between downloading an offered image and
 * reporting that none applies. The DFU run held by firmwareUpdater is aborted when the fragment is
 * destroyed.
 */
package admin.ble.fob;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SwipeDeleteAdapter;
import app.admin.BaseFragment2;
import app.device.IntercomInfo;
import app.device.Version;
import app.device2.ModuleDescriptor;
import app.dialog.HudDialog;
import app.dialog.HudManager;
import app.installation.Action;
import app.ui.BackgroundTask3;
import app.ui.ClickDispatcher2;
import app.ui.MultiEventListener;
import app.ui.SafeLayoutManager;
import app.ui.TaskRunnable;
import app.util.BleFobController;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BleFobDetailFragment extends BaseFragment2 {
    /**
     * Must be set before onCreateView, which reads its name, buttons and version without a null
     * check.
     */
    public BleFob fob;

    public TextView emptyView;
    public TextView firmwareView;

    /**
     * Its device secret is compared with each station's mac to decide tinting. When it is null,
     * every station is tinted.
     */
    public IntercomInfo userCallback;
    public SwipeDeleteAdapter doorStationAdapter;
    public ArrayList doorStations;

    /**
     * Set from outside. BleFobDialogClickListener uses it to send station updates, and onDestroy
     * aborts its DFU run.
     */
    public BleFobController firmwareUpdater;

    public final void showFirmwareUpdate(Version version, String fileUrl) {
        // Stays true unless a download is started below.
        boolean showError = true;
        // A download starts when a version is offered and either the fob's version is unknown or
        // compareVersion against it returns a positive value.
        if (version != null && (fob.connection  == null || version.compareVersion(fob.connection) > 0)) {
            showError = false;
            // The HUD switches to the downloading text. BackgroundTask3 then fetches fileUrl and
            // hands the result to MultiEventListener mode 14 along with the offered version.
            HudManager.updateHudMessage(context, getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_downloading));
            (new BackgroundTask3(context, fileUrl, new MultiEventListener(this, version, 14))).execute();
        }
        if (showError) {
            // With no fob version there is nothing to report, so only a generic error shows.
            // Otherwise an info HUD names the current version.
            if (fob.connection == null) {
                HudManager.showErrorHud(context, getString(R.string.common_error));
            } else {
                String message = getString(R.string.admin_force_fw_update_no_fw_update_available, fob.connection.toString());
                HudManager.dismissHud();
                HudDialog hud = HudManager.createHud(context, message, R.drawable.simplehud_info, true);
                // The HUD is stored in HudManager.hud before it is shown.
                HudManager.hud = hud;
                if (hud != null) {
                    try {
                        hud.show();
                        // TaskRunnable mode 2 starts on its own thread once the HUD is shown. A
                        // failure to show only logs.
                        new Thread(new TaskRunnable(2)).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base onCreateView is called so the base builds this layout.
        layoutId = R.layout.fragment_admin_ble_fob_button_management_detail_connected_door_stations;
        super.onCreateView(inflater, container, savedInstanceState);
        String text = getString(R.string.admin_configure_doorcom_ble_detail_title) +
                (fob.getDisplayName() != null && !fob.getDisplayName().isEmpty() ? ": " + fob.getDisplayName() : "");
        applyTitle(text);

        // Only paired door stations are listed
        List modules = fob.buttons;
        ArrayList pairedStations = new ArrayList<>();
        if (modules != null) {
            // Entries of fob.buttons are cast to ModuleDescriptor here. A null list yields an
            // empty station list.
            for (ModuleDescriptor station : (List<ModuleDescriptor>) modules) {
                if (station.selected) {
                    pairedStations.add(station);
                }
            }
        }
        this.doorStations = pairedStations;

        // tinted is false only for a station whose mac equals the user's device secret. With no
        // user or no secret, every station is tinted.
        for (Object station : doorStations) {
            ((ModuleDescriptor) station).tinted = userCallback == null
                    || userCallback.getDeviceSecret() == null
                    || !userCallback.getDeviceSecret().equals(((ModuleDescriptor) station).mac);
        }

        doorStationAdapter = new SwipeDeleteAdapter(this.doorStations, true);
        getString(R.string.admin_configure_doorcom_ble_module_paired_door_stations);
        // Action mode 18 receives swipe removals for this list, and pendingRemoval is set on the
        // adapter.
        doorStationAdapter.removalCallback = new Action(18, this, doorStationAdapter, false);
        doorStationAdapter.pendingRemoval = true;
        RecyclerView doorStationsRv = (RecyclerView) findViewById2(R.id.fragment_admin_ble_fob_button_management_detail_paired_door_stations_rv);
        emptyView = (TextView) findViewById2(R.id.fragment_admin_ble_fob_button_management_detail_paired_door_stations_empty_tv);
        Button resetButton = (Button) findViewById2(R.id.fragment_admin_ble_fob_button_management_detail_prepared_door_stations_reset_button);
        Button updateButton = (Button) findViewById2(R.id.fragment_admin_ble_fob_button_management_detail_prepared_door_stations_update_button);
        firmwareView = (TextView) findViewById2(R.id.ble_fob_firmware_tv);
        // The firmware line is filled in only when the version is known. Its second argument is
        // the rssi value prefixed with a percent sign.
        if (fob.connection != null) {
            firmwareView.setText(getString(R.string.admin_configure_doorcom_ble_fob_firmware_and_battery,
                    fob.connection.toString(), "%" + fob.rssi));
        }

        // The update button goes to ClickDispatcher2 mode 13.
        updateButton.setOnClickListener(new ClickDispatcher2(this, 13));
        doorStationsRv.setAdapter(doorStationAdapter);
        SafeLayoutManager layoutManager = new SafeLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, 8, false);
        doorStationsRv.setLayoutManager(layoutManager);
        doorStationsRv.setItemAnimator(new DefaultItemAnimator());
        SwipeDeleteAdapter.attachSwipeHelper(doorStationAdapter, doorStationsRv);
        SwipeDeleteAdapter.addItemDecorations(doorStationsRv, getActivity(), true);

        // The reset button is always hidden on this screen.
        resetButton.setVisibility(View.GONE);
        // The empty text shows only when there is no paired station.
        if (doorStations != null && doorStations.size() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        // Aborts any running DFU transfer before the base teardown.
        if (firmwareUpdater != null && firmwareUpdater.dfuController != null) {
            firmwareUpdater.dfuController.abort();
        }
        super.onDestroy();
    }
}
