/*
 * Admin screen that lists manufacturers for an external intercom. onCreateView puts the
 * manufacturers list, which has to be assigned beforehand, into a ListCellAdapter and sends item
 * clicks to ItemClickListener with code 4. canSave returns false in every case; when the
 * controller is an AdminSettingsFragment still lacking a manufacturer or device model, it first
 * calls onFinishRequested.
 */
package welvevel;

import app.admin2.AdminBaseFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.ui.AdminSettingsFragment;
import app.ui.BaseDeviceFragment;
import app.ui.ItemClickListener;
import app.ui.ListCellAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenbevik.fenbevik.R;

import java.util.List;

public class ManufacturerFragment extends AdminBaseFragment {

    public ListView manufacturerList;

    /**
     * Assigned from outside before the view is created; the adapter is given this same list
     * reference.
     */
    public List manufacturers;
    public ListCellAdapter adapter;

    public IntercomDevice manufacturerSettings;
    public IntercomInfo deviceInfo;

    @Override
    public final String getTitleText() {
        return getString(R.string.admin_external_intercom_title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutId is set before the base onCreateView runs, and the list view is looked up only
        // after that call has produced rootView.
        layoutId = R.layout.fragment_admin_external_intercom_manufacturer;
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        manufacturerList = (ListView) findViewById2(R.id.fragment_admin_external_intercom_manufacturer_lv);
        adapter = new ListCellAdapter(getContext(), manufacturers);
        manufacturerList.setAdapter(adapter);
        manufacturerList.setOnItemClickListener(new ItemClickListener(this, 4));

        return rootView;
    }

    @Override
    public final boolean canSave() {
        BaseDeviceFragment controller = this.controller;
        if (controller instanceof AdminSettingsFragment) {
            final AdminSettingsFragment settingsFragment = (AdminSettingsFragment) controller;
            if (settingsFragment.manufacturer == null || settingsFragment.deviceModel == null) {
                onFinishRequested();
            }
        }
        return false;
    }

}
