/*
 * Edits an existing DTMF PIN or creates a new one. onCreateView creates an empty DtmfInput when no
 * model was supplied, remembers the old PIN in originalPin for existing entries, and opens the
 * "dtmf" entry in the navigator. onResume looks up the views once and shows the delete button only
 * for existing entries. confirmSelection checks the typed PIN, writes it into the navigator and
 * starts a SavePinTask. That task reads originalPin and the navigator state to decide whether to
 * delete the old entry.
 */
package app.admin2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.admin.ChangeListener;
import app.device.ListEntry;
import app.ui.ResultCallback;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.DtmfInput;

public class DtmfPinEditFragment extends TimeBasedActionFragmentBase {

    public DtmfInput pinModel;
    public boolean isNewEntry;

    public boolean initialized;
    public int pinMode;
    public EditText pinEditText;
    public String originalPin;
    public RemoteActionListener actionCallback;
    public boolean lightRequested;

    public final InputChangeWatcher pinTextWatcher = new InputChangeWatcher(this, 2);

    @Override
    public final void confirmSelection() {
        final ListEntry pinModel = this.pinModel;
        saveState();

        // The input is trimmed, so " 12 " is checked and saved as "12".
        String newPin = pinEditText.getText().toString().trim();
        // A changed PIN must not collide with a PIN already configured on the device
        boolean nameOccupied = !newPin.equals(pinModel.fallbackName) && actionCallback != null
                && ((AdminActionClickListener) actionCallback.owner.target).fragment.model.dtmfInputs.contains(new DtmfInput(newPin, newPin, newPin));

        if (nameOccupied) {
            DialogUtils.makeToast(getActivity(), getActivity().getString(R.string.admin_sip_settings_dtmf_pin_taken), Toast.LENGTH_LONG);
        } else if (newPin.length() == 0) {
            DialogUtils.makeToast(getActivity(), getActivity().getString(R.string.admin_sip_settings_dtmf_enter_pin), Toast.LENGTH_LONG);
        } else {

            // The new PIN is stored in the navigator before the task starts, because SavePinTask
            // reads the navigator state when it runs.
            navigator.setInputParam("dtmf", newPin);

            SavePinTask saveTask = new SavePinTask(this, selectionListeners, context);
            saveTask.execute();
        }
    }

    @Override
    public final String getParamKey() {
        return "relay";
    }

    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        updateTitleBar(true);
    }

    @Override
    public final String getSubtitle() {
        return pinModel.fallbackName;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is set before the superclass call so that call uses this layout.
        layoutId = R.layout.fragment_admin_dtmf_management_edit;
        super.onCreateView(inflater, container, savedInstanceState);

        // A null model means a new entry: originalPin stays null, so SavePinTask never deletes an
        // old entry, and isNewEntry later hides the delete button.
        if (pinModel == null) {
            pinModel = new DtmfInput();
            isNewEntry = true;
        } else {
            originalPin = pinModel.fallbackName;
        }

        navigator.tryOpen("dtmf", pinModel.fallbackName, null, null);

        // When lightRequested is true, the "light" group is removed from the navigator.
        if (lightRequested) {
            navigator.removeGroup("light");
        }

        addSelectionListener(new ResultCallback(this, 1));
        addListener(new ChangeListener(this, 1));

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The guard runs the view setup only on the first resume; without it, every resume would
        // add another text watcher to the same EditText.
        if (!initialized) {
            View view = rootView;
            initialized = true;

            pinEditText = (EditText) findViewById(R.id.fragment_admin_dtmf_management_edit_pin_et);
            Button deleteButton = (Button) findViewById(R.id.fragment_admin_dtmf_management_edit_pin_delete_btn);

            // The text is filled in before the watcher is attached, so loading the current PIN
            // does not count as a user edit.
            pinEditText.setText(pinModel.fallbackName);
            pinEditText.addTextChangedListener(pinTextWatcher);

            if (isNewEntry) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setOnClickListener(new DtmfRemoveClickListener(this));
            }

            // The superclass binds its own views last, after this fragment's views are set up.
            super.bindViews(view);
        }
    }
}
