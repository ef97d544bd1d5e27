/*
 * Dialog button handler that calls PasswordDialogListener.onSubmit. It passes the name field's
 * text as the first two arguments and, as the third, the detail field's text, or null when there
 * is no detail field.
 */
package app.util;

import android.content.DialogInterface;
import android.widget.EditText;

public final class SubmitClickListener implements DialogInterface.OnClickListener {
    public final EditText nameField;
    public final EditText detailField;
    public final PasswordDialogListener listener;

    public SubmitClickListener(EditText nameField, EditText detailField, PasswordDialogListener listener) {
        this.nameField = nameField;
        this.detailField = detailField;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = this.nameField.getText().toString();
        String detail = this.nameField.getText().toString();
        EditText detailField = this.detailField;
        listener.onSubmit(name, detail, detailField == null ? null : detailField.getText().toString());
    }
}
