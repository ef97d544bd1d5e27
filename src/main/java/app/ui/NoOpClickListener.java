package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

/**
 * Used where a click must be consumed but do nothing. As the cancel button of a question about a
 * view (built with the view and a kind) it leaves the view as it was before the question: kind 4
 * sets the switch the user just flipped back, kind 8 returns the focus to the field whose entry
 * was questioned.
 */
public final class NoOpClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final View view;
    public final int kind;

    public NoOpClickListener() {
        this(null, 0);
    }

    public NoOpClickListener(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // Noop
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 4) {
            CompoundButton toggle = (CompoundButton) view;
            toggle.setChecked(!toggle.isChecked());
        } else if (kind == 8) {
            view.requestFocus();
        }
    }
}
