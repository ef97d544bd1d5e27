/*
 * Dialog contract. SubmitClickListener calls onSubmit with the entered field texts; the third
 * value may be null.
 */
package app.util;

import android.content.DialogInterface;

public interface PasswordDialogListener {
    void onDismiss(DialogInterface dialog);

    void onSubmit(String name, String newName, String state);

    boolean validate(String name, String newName, String state);
}
