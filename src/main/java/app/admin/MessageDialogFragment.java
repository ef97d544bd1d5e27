/*
 * Shows a dialog with an optional title, the message in a custom layout, and an OK button that
 * dismisses it. setCancelable(false) on the builder keeps the back key from closing the dialog.
 * title and message must be set before the dialog is created.
 */
package app.admin;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

public final class MessageDialogFragment extends DialogFragment {
    public String message;
    public String title;


    public MessageDialogFragment() {
    }


    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = (new AlertDialog.Builder(getActivity()))
            .setCancelable(false)
            .setPositiveButton(R.string.common_ok, new DismissClickListener(11));
        // Without a title the dialog has no title area.
        if (title != null) {
            builder.setTitle(title);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_message_layout, null);
        ((TextView) layout.findViewById(R.id.tvDialogMessageLayout)).setText(message);
        builder.setView(layout);
        return builder.create();
    }


    public MessageDialogFragment(int variant) {
    }


}
