/*
 * Edits or removes an existing peripheral. onCreateView has the base class inflate the edit
 * layout, empties the extra-settings container and wires the delete and save buttons. Save is
 * hidden in read-only mode, and both buttons are hidden for a peripheral without a name. runSave
 * sends an update request and then a configure request, then stores the timetable; it stops at the
 * first step that fails and returns that step's result code.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral;

import app.ui.ClickDispatcher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.model.DoorcomClient;

import app.util.AppUtils;

import com.fenbevik.fenbevik.R;

import app.device.NameValuePair;

import app.result.ResultCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ui.peripheral.PeripheralDetailFragment;
import app.ui.peripheral.PeripheralRemoveClickListener;

import app.fenbevik.core.TimetableEditor;

/**
 * Edit fragment for Peripherals.
 * <p/>
 * Used for the editing and removal of a existing Peripheral on a IntercomDevice.
 */
public class PeripheralEditFragment extends PeripheralDetailFragment {
    public LinearLayout additionalConfigLayout;

    public PeripheralEditFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The edit layout is used only when no layout id has been set (-1).
        if (detailLayoutId == -1) {
            detailLayoutId = R.layout.fragment_admin_peripheral_edit;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        // Set up additional peripheral-specific settings, if any
        additionalConfigLayout = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_edit_additional_config_ll);

        Button deleteBtn = (Button) findViewById2(R.id.fragment_admin_peripheral_edit_delete_btn);
        Button saveBtn = (Button) findViewById2(R.id.fragment_admin_peripheral_edit_save_btn);

        if (additionalConfigLayout != null) {
            // Emptied each time the view is created, so nothing from an earlier view remains in
            // it.
            additionalConfigLayout.removeAllViews();
        }

        // The save wiring depends on the delete button: if the layout has none, neither button
        // gets a listener and save stays visible even in read-only mode.
        if (deleteBtn != null) {
            deleteBtn.setOnClickListener(new PeripheralRemoveClickListener(this));

            saveBtn.setOnClickListener(new ClickDispatcher(this, 24));

            if (AppUtils.isReadOnly()) {
                saveBtn.setVisibility(View.GONE);
            }

            if (editedPeripheral.name == null) {
                findViewById2(R.id.fragment_admin_peripheral_btns_ll).setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public ResultCode runSave() throws IOException {
        ResultCode result = ResultCode.OK;

        // A peripheral without a name skips the update request, leaving result OK so that
        // configuration can still run.
        if (editedPeripheral.name != null) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("action", "update"));
            params.addAll(DoorcomClient.buildParameters(editedPeripheral.toSettingsMap()));
            result = model.sendPeripheralRequest(controller.device, controller.info, getActivity(), params, null);
        }

        // Configure runs only for an active peripheral and only if the update succeeded or was
        // skipped; it sends the same settings map with action configure.
        if (result == ResultCode.OK && editedPeripheral.active) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("action", "configure"));
            params.addAll(DoorcomClient.buildParameters(editedPeripheral.toSettingsMap()));
            result = model.sendPeripheralRequest(controller.device, controller.info, getActivity(), params, null);

            if (result == ResultCode.OK && editedPeripheral.timetable != null) {
                // fail unless the timetable is stored successfully
                result = ResultCode.ServerError;

                // With attributes, each pair uploads one timetable entry, or the working config
                // when the pair's name or value is null. The first upload that does not return 200
                // stops the loop. For example, with pairs A and B, A returning 200 and B returning
                // 500 leave success false and the result ServerError.
                if (editedPeripheral.attributes != null && editedPeripheral.attributes.size() != 0) {
                    boolean success = true;

                    for (NameValuePair pair : editedPeripheral.attributes) {
                        if (success) {
                            TimetableEditor timetable = editedPeripheral.timetable;
                            success = timetable.upload(pair.name != null && pair.value != null ? timetable.findEntry(pair.name, pair.value) : timetable.workingConfig) == 200;
                        }
                        else {
                            break;
                        }
                    }

                    if (success) {
                        result = ResultCode.OK;
                    }
                }
                else {
                    // Without attributes, a single timetable.save() decides between OK and
                    // ServerError.
                    if (editedPeripheral.timetable.save()) {
                        result = ResultCode.OK;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
    }
}
