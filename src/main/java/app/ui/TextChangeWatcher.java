/*
 * Text watcher whose mode decides what an edit does in the fragment or dialog it serves. Depending
 * on the mode it marks unsaved changes, gates a dialog's positive button, writes the text into a
 * name field or module title, or re-checks a QR code form. target and state are cast per mode, so
 * each mode relies on the objects its constructor was given. Mode 0 needs beforeTextChanged to run
 * before afterTextChanged, because the first stores the old text that the second compares against.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.admin.BaseFragment2;
import app.admin.display.DisplayTilesFragment;
import app.admin2.AdminNameFragment;
import app.device2.ModuleInfo;
import app.qrcode.QrCodeEditFragment;
import app.transport.IntArrays;

public final class TextChangeWatcher implements TextWatcher {

    public final int mode;
    public final Object target;
    /**
     * Holds the old text in mode 0, the dialog in modes 1 and 2, the EditText in mode 3, the save
     * button in mode 4 and the ModuleInfo otherwise.
     */
    public Object state;

    // Variant: Generic text watcher
    public TextChangeWatcher(BaseFragment2 target, Object state, int mode) {
        // Modes other than 0 and 1 come only from this constructor, for example 3 with an
        // AdminNameFragment and its EditText.
        this.mode = mode;
        this.target = target;
        this.state = state;
    }

    // Variant: AdminUserFragment - detect changes to the text
    public TextChangeWatcher(AdminUserFragment target) {
        this.mode = 0;
        this.target = target;
    }

    // Variant: enable the positive button only if the input matches the text field (case-insensitive)
    public TextChangeWatcher(AlertDialog dialog, EditText editText) {
        this.mode = 1;
        this.state = dialog;
        this.target = editText;
    }

    private void onBeforeReplace(int start, int end, int newText1, CharSequence newText2) { }
    private void onBeforeInsert(int start, int end, int after, CharSequence text) { }
    private void onBeforeDelete(int start, int end, int count, CharSequence text) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            case 0:
                // Snapshots the text before the edit so afterTextChanged can tell a real change
                // from one that restores the same text.
                state = s.toString();
                break;
        }
    }

    private void onAfterReplace(int start, int end, int length, CharSequence text) { }
    private void onAfterInsert(int start, int before, int count, CharSequence text) { }
    private void onAfterDelete(int start, int length, int flags, CharSequence text) { }
    private void onCountChanged(int start, int before, int count, CharSequence text) { }
    private void onSpanChanged(int start, int end, int count, CharSequence text) { }
    private void onSelectionChanged(int selStart, int selEnd, int count, CharSequence text) { }
    private void onComposingChanged(int start, int end, int count, CharSequence text) { }

    private void reactToEditable(Editable editable) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 1:
                break;
            case 2: {
                Button okButton = ((AlertDialog) state).getButton(DialogInterface.BUTTON_POSITIVE);
                String input = s.toString();
                // Mode 2 asks only for some input: no characters disables OK, while one character
                // enables it.
                okButton.setEnabled(input.length() > 0);
                break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:
                // Pasting the same text over itself leaves the change flag untouched.
                if (!s.toString().equals(state)) {
                    ((AdminUserFragment) target).setChanges(true);
                }
                break;
            case 1: {
                Button okButton = ((AlertDialog) state).getButton(DialogInterface.BUTTON_POSITIVE);
                float alpha;
                // Enable the button only if the input matches the text field (case-insensitive)
                if (s != null && s.toString().toLowerCase().trim()
                        .equals(((EditText) target).getText().toString().toLowerCase().trim())) {
                    alpha = 1.0f;
                    okButton.setEnabled(true);
                } else {
                    alpha = 0.25f;
                    okButton.setEnabled(false);
                }
                okButton.setAlpha(alpha);
                break;
            }
            case 2:
                break;
            case 3:
                // Store the trimmed text in the name field selected by the current format
                if (((EditText) state).hasFocus() && s != null) {
                    String text = s.toString();
                    AdminNameFragment fragment = (AdminNameFragment) target;
                    // A nameFormat of 0 skips the field update but still marks changes.
                    if (fragment.nameFormat != 0) {
                        // The value IntArrays.minusOne gives for nameFormat picks the one field
                        // that keeps the trimmed text; the other two become null.
                        switch (IntArrays.minusOne(fragment.nameFormat)) {
                            case 0:
                                fragment.fullName = text.trim();
                                fragment.lastName = null;
                                fragment.firstName = null;
                                break;
                            case 1:
                                fragment.fullName = null;
                                fragment.lastName = null;
                                fragment.firstName = text.trim();
                                break;
                            case 2:
                                fragment.fullName = null;
                                fragment.lastName = text.trim();
                                fragment.firstName = null;
                                break;
                        }
                    }
                    fragment.setChanges(true);
                }
                break;
            case 4: {
                // Enable save button only when the input is complete
                boolean enabled = ((QrCodeEditFragment) target).isInputComplete();
                ((Button) state).setEnabled(enabled);
                break;
            }
            default: {
                // Mark changes and store the new title
                ((DisplayTilesFragment) target).setChanges(true);
                // The title is stored as typed, without the trimming applied to the name fields in
                // mode 3.
                String title = s.toString();
                ((ModuleInfo) state).title = title;
                break;
            }
        }
    }
}
