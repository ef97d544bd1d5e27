/*
 * After each edit, afterTextChanged runs the character filters and then the length/case filters
 * over the whole text and puts their output back. It shows a toast only when the character filters
 * changed something. It then notifies the listener. The static apply helper does the rewriting,
 * and the applying flag keeps the watcher from reacting to its own rewrites.
 */
package de.solnotia.intercomlib.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.Toast;

import de.solnotia.intercomlib.app.IntercomApp;

/**
 * Text watcher that runs the text of a field through two sets of input filters after each edit:
 * the character filters, whose changes count as invalid input and show the error text, and the
 * length/case filters, which cut or change the text silently. The listener, if any, is told after
 * every edit. One watcher may serve several fields.
 */
public class FilteredTextWatcher implements TextWatcher {
    /**
     * Either filter array may be null; apply then changes nothing.
     */
    public final InputFilter[] charFilters;
    public final InputFilter[] lengthFilters;
    public final int errorResId;
    public final InputRejectListener listener;
    public final Activity activity;
    // Set while the watcher itself rewrites the text, so the rewrite does not filter again.
    public boolean applying;

    public FilteredTextWatcher(InputFilter[] charFilters, InputFilter[] lengthFilters, int errorResId,
                               InputRejectListener listener, Activity activity) {
        this.charFilters = charFilters;
        this.lengthFilters = lengthFilters;
        this.errorResId = errorResId;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (applying) {
            return;
        }
        applying = true;
        try {
            // Character filters run first, so the length cut applies to cleaned text. Example:
            // with '#' rejected and a 5-char limit, "ab#cdef" becomes "abcdef" and then "abcde".
            if (apply(s, charFilters)) {
                showError();
            }
            // The result is ignored, because length and case changes are silent.
            apply(s, lengthFilters);
        } finally {
            applying = false;
        }
        // The listener is told after every edit, whether or not anything was removed.
        if (listener != null) {
            listener.onRejected();
        }
    }

    /**
     * Runs the whole text through each filter as if it were typed into an empty field and puts
     * back what the filter returns. Returns whether any filter changed the text.
     */
    public static boolean apply(Editable s, InputFilter[] filters) {
        if (filters == null) {
            return false;
        }
        boolean changed = false;
        for (InputFilter filter : filters) {
            if (filter == null) {
                continue;
            }
            // Passing an empty dest at 0..0 makes a length filter measure the whole text as new
            // input rather than just the latest keystroke.
            CharSequence out = filter.filter(s, 0, s.length(), new SpannableStringBuilder(), 0, 0);
            // A null result means the filter keeps the text; the comparison is by content only, so
            // span differences don't count.
            if (out != null && !out.toString().equals(s.toString())) {
                // When called from afterTextChanged, this replace re-enters the watcher, which
                // returns at once because applying is set. Each later filter sees this output.
                s.replace(0, s.length(), out);
                changed = true;
            }
        }
        return changed;
    }

    public void showError() {
        // Watchers made in a fragment's constructor get no activity; the app context serves then.
        Context context = activity != null ? activity : IntercomApp.appContext;
        // An errorResId of 0 means no message; with neither an activity nor an app context,
        // nothing is shown.
        if (context != null && errorResId != 0) {
            Toast.makeText(context, errorResId, Toast.LENGTH_SHORT).show();
        }
    }
}
