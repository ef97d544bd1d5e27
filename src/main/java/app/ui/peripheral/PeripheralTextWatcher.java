/*
 * Copies edits from the detail fragment's e-mail or name field into the edited peripheral and
 * marks the fragment as changed. Only afterTextChanged does work; the before-change and on-change
 * callbacks and the private helpers are empty.
 */
package app.ui.peripheral;

import android.text.Editable;
import android.text.TextWatcher;

import de.solnotia.intercomlib.models.device.peripheral.PeripheralUserPwd;

public final class PeripheralTextWatcher implements TextWatcher {

    // 0: owner e-mail field, otherwise: name field
    public final int kind;
    public final PeripheralDetailFragment detail;

    public PeripheralTextWatcher(PeripheralDetailFragment peripheralDetailFragment, int i4) {
        this.kind = i4;
        this.detail = peripheralDetailFragment;
    }

    private void beforeEmailChanged(int i4, int i7, int i10, CharSequence charSequence) {
    }

    private void onEmailChanged(int i4, int i7, int i10, CharSequence charSequence) {
    }

    private void beforeNameChanged(int i4, int i7, int i10, CharSequence charSequence) {
    }

    private void onNameChanged(int i4, int i7, int i10, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                // Kind 0 casts the working copy to PeripheralUserPwd. The detail fragment adds
                // this watcher only to the e-mail field of such peripherals.
                PeripheralUserPwd peripheralUserPwd = (PeripheralUserPwd) this.detail.editedPeripheral;
                // Reads the field's current text rather than the Editable passed in.
                peripheralUserPwd.ownerEmail = this.detail.emailEdit.getText().toString();
                PeripheralDetailFragment peripheralDetailFragment = this.detail;
                peripheralDetailFragment.editedPeripheral = peripheralUserPwd;
                // Passing true only marks the screen as changed. Passing false would reset the
                // working copy from the saved one.
                peripheralDetailFragment.setChanges(true);
                return;
            default:
                // Name edits are ignored while pairing settings are hidden, so a nameless
                // peripheral keeps a null name here.
                if (this.detail.hasPairingSettings) {
                    this.detail.editedPeripheral.name = this.detail.nameEdit.getText().toString();
                    this.detail.setChanges(true);
                    return;
                }
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i4, int i7, int i10) {
        int i11 = this.kind;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i4, int i7, int i10) {
        int i11 = this.kind;
    }
}
