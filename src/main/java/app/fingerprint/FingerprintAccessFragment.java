/*
 * Edits a single fingerprint access item, reusing the keycode detail screen but hiding its code
 * row so that only a name is shown. onCreateView decides whether the item is new or existing and
 * wires the save and delete buttons. Saving requires a non-empty name. An existing item is sent
 * with AccessSaveTask. A new one first needs the user to accept a privacy notice, after which
 * DialogClickListener starts enrollment. applyItem clears the change flag and forwards the old and
 * new item to the controller.
 */
package app.fingerprint;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.admin.keypad.AccessKeycodeDetailFragment;
import app.filter.FilterConstants;
import app.qrcode.AccessSaveTask;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.DismissDialogListener;

import com.fenbevik.fenbevik.R;
import app.admin2.InputChangeWatcher;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.Fingerprint;
import de.solnotia.intercomlib.view.FilteredTextWatcher;

/**
 * A fragment for editing a fingerprint management detail
 */
public class FingerprintAccessFragment
        extends AccessKeycodeDetailFragment {

    /**
     * Display name input. Its text length decides whether confirmSelection proceeds or only shows
     * a toast.
     */
    public EditText nameEdit;

    /**
     * The item as received when editing an existing entry. It stays null for a new one and is
     * passed to AccessSaveTask next to accessItem.
     */
    public AccessItem originalItem;

    /**
     * True when onCreateView found no access item. It hides the delete button and makes save ask
     * for enrollment instead of saving directly.
     */
    public boolean newItem;

    /**
     * Applies changes to this module
     */
    public final void applyItem(AccessItem originalItem,
                                AccessItem updatedItem) {
        this.setChanges(false);
        this.onFinishRequested();
        this.saveState();

        controller.updateAccessItem(module,
                originalItem,
                updatedItem,
                accessItems);
    }

    /**
     * Called when Save button is clicked -- checks that a name is set, then
     * saves the item or asks for confirmation to enroll a new fingerprint.
     */
    @Override
    public final void confirmSelection() {

        // An empty name only shows a short toast, so nothing is saved and no dialog opens.
        if (nameEdit.getText().length() > 0) {
            saveState();

            if (!newItem) {
                new AccessSaveTask(controller.device,
                        controller.info,
                        accessItem,
                        originalItem,
                        editor,
                        context,
                        new FragmentRef(this)).execute();
            } else {
                // A new fingerprint is not saved directly. The user must accept the privacy text;
                // yes (DialogClickListener kind 0) starts enrollment, and no only dismisses.
                DialogUtils.showConfirmDialog(context,
                        getString(R.string.admin_configure_doorcom_fingerprint_data_privacy_text),
                        getString(R.string.admin_configure_doorcom_fingerprint_enroll),
                        new DialogClickListener(this, 0),
                        new DismissDialogListener(8)
                        );
            }
        } else {
            DialogUtils.makeToast(getActivity(),
                    getActivity().getString(R.string.admin_configure_doorcom_fingerprint_empty_name),
                    Toast.LENGTH_SHORT);

        }
    }

    /**
     * Returns title text for title bar
     */
    @Override
    public final String getTitleText() {
        return getString(R.string.admin_configure_doorcom_fingerprint);
    }

    /**
     * {@inheritDoc}
     * Refreshes title bar
     */
    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();

        this.updateTitleBar(true);
    }

    @Override
    public final String getSourceKey() {
        return "fingerprint";
    }

    /**
     * {@inheritDoc}
     * Initializes components.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {

        this.layoutId = R.layout.fragment_admin_access_item_management_edit;

        // reset the watchers:
        this.codeWatcher = null;
        this.displayNameWatcher = null;


        this.rootView = super.onCreateView(inflater, container, savedInstanceState);

        // A null accessItem means a new entry, so a blank Fingerprint is created and newItem is
        // set. Otherwise originalItem is assigned the same object reference as accessItem, not a
        // copy.
        if (this.accessItem == null) {
            newItem = true;
            this.accessItem = new Fingerprint();
        } else {
            originalItem = this.accessItem;
        }

        // get the container layout
        final LinearLayout detailLayout = (LinearLayout) this.findViewById2(R.id.fragment_admin_access_module_management_detail_layout);

        final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final LinearLayout basicsLayout = (LinearLayout) detailLayout.findViewById(R.id.fragment_admin_access_module_management_detail_basics_ll);

        // get our specialized views:

        final RelativeLayout codeRelativeLayout = (RelativeLayout) detailLayout.findViewById(R.id.fragment_admin_access_module_management_detail_basics_code_rl);
        final TextView displayNameRelativeLayout = (TextView) detailLayout.findViewById(R.id.fragment_admin_access_module_management_detail_basics_display_name_tv);
        nameEdit = detailLayout.findViewById(R.id.fragment_admin_access_module_management_detail_basics_display_name_et);
        codeEdit = detailLayout.findViewById(R.id.fragment_admin_access_module_management_detail_basics_code_et);
        final Button deleteButton = (Button) findViewById2(R.id.fragment_admin_access_module_management_edit_delete_btn);
        final Button saveButton = (Button) findViewById2(R.id.fragment_admin_access_module_management_edit_save_btn);

        getActivity();

        // Initialize filter to allow only certain characters for the display name:
        InputFilter[] displayNameFilters = new InputFilter[]{FilterConstants.LATIN_EXT_FILTER};
        // Names are limited to 30 characters and to what LATIN_EXT_FILTER allows. Rejected input
        // shows the invalid input message.
        InputFilter[] displayNameFilterOptions = new InputFilter[]{new InputFilter.LengthFilter(30)};
        nameEdit.addTextChangedListener(new FilteredTextWatcher(displayNameFilters, displayNameFilterOptions, R.string.common_invalid_input_2byte_limit, null, getActivity()));
        nameEdit.setHint(R.string.admin_configure_doorcom_fingerprint_name_hint);

        // Save/delete buttons
        saveButton.setOnClickListener(new ButtonClickListener(this, 0));
        // In read-only mode the save button is hidden, though its click listener has already been
        // attached.
        if (AppUtils.isReadOnly()) {
            saveButton.setVisibility(View.GONE);
        }

        // Delete is shown only for an existing item that is not a button code. It then opens the
        // removal confirmation through ButtonClickListener kind 1.
        if (isButtonCode() || newItem) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new ButtonClickListener(this, 1));
        }

        displayNameRelativeLayout.setText(R.string.common_name);
        nameEdit.addTextChangedListener(new InputChangeWatcher(this, 7));

        // The inherited code row is hidden, which leaves the name as the only editable field.
        codeRelativeLayout.setVisibility(View.GONE);
        return this.rootView;
    }
}
