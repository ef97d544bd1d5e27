/*
 * Builds the dialog from the items list: each entry gets a row made by addRow, and the add button
 * appends an empty entry. Each row writes its text back into its ListInputItem as the user types,
 * and its remove button takes the entry out of both items and the layout. deliver() then reads
 * only items, never the views, so the list is the single source of the result. title, hint, items,
 * watcher and listener must be set before the dialog is created.
 */
package app.admin;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.admin2.ListResultCallback;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.view.FilteredTextWatcher;

import java.util.ArrayList;

/**
 * Dialog for editing a list of short texts (for example the users allowed to call in): one field
 * per entry, a button to add one and one to remove each. OK hands the non-empty, trimmed texts to
 * listener.
 */
public class ListInputDialog extends DialogFragment {

    /**
     * Title of the dialog and hint shown in every empty field.
     */
    public String title;
    public String hint;
    /**
     * Entries in row order; addRow and the remove buttons keep it matched to the rows on screen.
     */
    public ArrayList<ListInputItem> items = new ArrayList<>();
    /** Checks what is typed into every field; may be null. */
    public FilteredTextWatcher watcher;
    /**
     * Receives the entered texts on OK; when it is null, OK only closes the dialog.
     */
    public ListResultCallback listener;
    /**
     * Layout holding the rows; it is set in onCreateDialog before any row is added.
     */
    public LinearLayout container;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog becomes the view's parent.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_list_input, null);
        container = (LinearLayout) view.findViewById(R.id.dialog_list_input_ll);
        // One row per entry given before the dialog opened.
        for (ListInputItem item : items) {
            addRow(item);
        }
        Button addButton = (Button) view.findViewById(R.id.dialog_list_input_add_btn);
        // A new entry starts empty, and its field gets focus so the user can type at once.
        addButton.setOnClickListener(v -> addRow(new ListInputItem("")).requestFocus());
        // OK calls deliver(); Cancel only dismisses, so edits already written into items are not
        // delivered.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> deliver())
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /** Adds a field for item; its text is written back into the item as it changes. */
    public final EditText addRow(final ListInputItem item) {
        // Entries from the initial loop are already in items; ListInputItem does not override
        // equals, so this check is by identity and blocks only the same object being added twice.
        if (!items.contains(item)) {
            items.add(item);
        }
        // Inflated against the container for layout parameters but not attached yet; addView at
        // the end attaches it.
        final View row = requireActivity().getLayoutInflater().inflate(R.layout.listview_list_input_element, container, false);
        EditText input = (EditText) row.findViewById(R.id.listview_list_input_element_et);
        input.setHint(hint);
        input.setText(item.value);
        // The same shared watcher is added to every field, so each field is checked in the same
        // way.
        if (watcher != null) {
            input.addTextChangedListener(watcher);
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit updates the item at once, so deliver sees the latest text without
                // reading the views.
                item.value = s.toString();
            }
        });
        ImageButton remove = (ImageButton) row.findViewById(R.id.listview_list_input_element_remove_ib);
        // Removing the entry from items as well as from the layout keeps deliver from returning a
        // deleted row.
        remove.setOnClickListener(v -> {
            items.remove(item);
            container.removeView(row);
        });
        container.addView(row);
        return input;
    }

    /**
     * Trims every entry and drops empty ones: entries "  alpha ", "" and null give ["alpha"]. If
     * every entry is blank, an empty list is delivered.
     */
    public final void deliver() {
        ArrayList<String> values = new ArrayList<>();
        for (ListInputItem item : items) {
            String value = item.value != null ? item.value.trim() : "";
            if (value.length() > 0) {
                values.add(value);
            }
        }
        if (listener != null) {
            listener.onListLoaded(values);
        }
    }
}
