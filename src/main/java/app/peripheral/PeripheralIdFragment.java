/*
 * Identifier screen for peripherals of type PeripheralId: the typed or scanned 8-character text
 * goes into the peripheral's uid.
 */
package app.peripheral;

import android.text.InputFilter;
import android.view.LayoutInflater;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.device.peripheral.PeripheralId;

/**
 * Connects a peripheral that is addressed by its 8-character ID.
 */
public class PeripheralIdFragment extends PeripheralScanFragment {

    @Override
    public final int getInfoKind() {
        // Passed to ClickDispatcher as the kind of help the info icon opens.
        return 28;
    }

    @Override
    public final void setupFields(LayoutInflater inflater) {
        identifierField.setHint(R.string.admin_peripheral_connect_id);
        // Typing is capped at 8 characters, the same length applyScan requires.
        identifierField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // The cast requires the fragment's peripheral to be a PeripheralId.
        identifierField.setText(((PeripheralId) peripheral).uid);
    }

    @Override
    public final void readInput() {
        ((PeripheralId) peripheral).uid = identifierField.getText().toString().trim();
    }

    @Override
    public final boolean applyScan(String contents) {
        // Only codes of exactly 8 characters, already trimmed by the caller, are accepted; false
        // makes the caller show the wrong-QR toast.
        if (contents.length() != 8) {
            return false;
        }
        identifierField.setText(contents);
        return true;
    }
}
