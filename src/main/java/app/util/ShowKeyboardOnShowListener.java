/*
 * Runs when an input dialog appears. It asks the input method to show the soft keyboard for the
 * input field, then replaces the positive button's click handler with an ActionClickListener3
 * built from this instance. The remaining fields are not read here; they reach that listener
 * through the instance. Because the handler is set on the button after showing, AlertDialog's
 * automatic dismiss on that button no longer applies.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.ui.ActionClickListener3;

public final class ShowKeyboardOnShowListener implements DialogInterface.OnShowListener {
    public final Context context;
    public final EditText inputField;
    public final EditText nameField;
    public final EditText detailField;
    public final Activity activity;
    public final int mode;
    public final String title;
    public final PasswordDialogListener listener;
    public final String value1;
    public final String value2;

    public ShowKeyboardOnShowListener(Context context, EditText inputField, EditText nameField, EditText detailField, Activity activity, int mode, String title, PasswordDialogListener listener, String value1, String value2) {
        this.context = context;
        this.inputField = inputField;
        this.nameField = nameField;
        this.detailField = detailField;
        this.activity = activity;
        this.mode = mode;
        this.title = title;
        this.listener = listener;
        this.value1 = value1;
        this.value2 = value2;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 1 is SHOW_IMPLICIT. The request is skipped when the service is unavailable.
            imm.showSoftInput(inputField, 1);
        }
        ((AlertDialog) dialog).getButton(-1).setOnClickListener(new ActionClickListener3(this, dialog, 6));
    }
}
