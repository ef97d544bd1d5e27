/*
 * A click on the resolution row opens a dialog preselected from the stored value. The listener
 * keeps the target and the labels so that the OK handler, kind 17 of DialogClickListener3, can
 * turn the chosen row back into a constant and show it.
 */
package app.admin2;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.admin.BaseFragment2;
import app.transport.IntArrays;
import app.ui.DialogClickListener3;
import app.util.DismissClickListener;

import com.fenbevik.fenbevik.R;

/**
 * Opens a single-choice dialog for a resolution setting; the choice is applied by
 * DialogClickListener3 kind 17. The setting is stored as a constant of a four-value enum whose
 * first value is not offered, so labels[i] stands for constant i + 2.
 */
public final class ResolutionClickListener implements View.OnClickListener {

    /** The edited setting: the screen that tracks changes, the value and the row that shows it. */
    public static final class Target {
        public BaseFragment2 progress;
        public final Value resolution = new Value();
        public TextView resolutionText;
    }

    /**
     * A mutable holder, so the dialog handler writes the new constant into the same object the
     * screen reads.
     */
    public static final class Value {
        public int value;
    }

    public final Target fragment;
    public final String[] labels;

    public ResolutionClickListener(Target fragment, String[] labels) {
        this.fragment = fragment;
        this.labels = labels;
    }

    @Override
    public void onClick(View view) {
        // Two is subtracted in total, one through minusOne and one for the value that is not
        // offered. For example, a stored 3 preselects labels[1], and a stored 1 gives -1, which
        // leaves no row checked.
        int checked = IntArrays.minusOne(fragment.resolution.value) - 1;
        // The item listener is null, so a tap only moves the check, and the choice takes effect
        // when OK is pressed.
        new AlertDialog.Builder(fragment.progress.getActivity())
                .setSingleChoiceItems(labels, checked, null)
                .setPositiveButton(R.string.common_ok, new DialogClickListener3(this, 17))
                .setNegativeButton(R.string.common_cancel, new DismissClickListener(17))
                .create()
                .show();
    }
}
