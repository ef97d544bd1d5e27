/*
 * Base screen for editing one config entry of a peripheral, on which the door chime and His
 * screens build. It inflates a shared layout whose container it empties so subclasses can add
 * their own section, and it wires a delete button. The isNew flag must be set before onCreateView.
 * It decides whether delete is offered, whether the title bar action reads "Add", and whether
 * confirmSelection appends config to peripheral.configs.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral.configure;

import config.Peripheral2;
import app.admin2.AdminBaseFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import peripheral.RemovePeripheralClickListener;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

public class ConfigureDetailPeripheralFragment extends AdminBaseFragment {
    public Peripheral2 config;
    public Peripheral peripheral;
    public IntercomDevice session;
    public IntercomInfo currentUser;

    /**
     * Read in onCreateView, refreshTitleBar and confirmSelection, so it must be set before the
     * view is created.
     */
    public boolean isNew;

    public Button deleteButton;
    public LinearLayout container;
    public LinearLayout buttonsLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the base class inflates this layout.
        layoutId = R.layout.fragment_admin_peripheral_detail_configure;

        super.onCreateView(inflater, container, savedInstanceState);

        this.container = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_detail_configure_ll);
        // Emptied so each subclass's inflated section is the only content.
        this.container.removeAllViews();

        buttonsLayout = (LinearLayout) findViewById2(R.id.fragment_admin_peripheral_detail_configure_btns_ll);

        deleteButton = (Button) findViewById2(R.id.fragment_admin_peripheral_detail_configure_delete_btn);
        // A config that is not yet in the list has nothing to delete, so the button is hidden.
        if (isNew) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(new RemovePeripheralClickListener(this));
        }

        return rootView;
    }


    @Override
    public String getTitleText() {
        // With no peripheral, the title is null. Subclasses replace this with a title based on the
        // config.
        if (peripheral != null) {
            return peripheral.getDisplayName();
        }

        return null;
    }


    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();

        // For a new config, the title bar is refreshed and the action is labelled "Add", because
        // confirming appends it.
        if (isNew) {
            updateTitleBar(true);
            setActionText(getString(R.string.add));
        }
    }

    @Override
    public void confirmSelection() {
        // Appends a new config to the peripheral's list; an existing one is already there and was
        // edited in place. The edit is then finished, so going back does not ask again.
        if (isNew) {
            peripheral.configs.add(config);
        }
        setChanges(false);
        onFinishRequested();
    }
}
