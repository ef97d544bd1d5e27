package app.ui;

import android.view.View;

/**
 * Used where a click must be consumed but do nothing.
 */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // Noop
    }
}
