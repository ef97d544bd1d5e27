/*
 * Action mode callback that hides the cut and paste entries of a text selection menu and leaves
 * the other entries visible.
 */
package app.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public final class NoCopyPasteActionModeCallback implements ActionMode.Callback {
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Either item may be absent from the menu. Each is hidden only if found, and true is
        // returned either way so the action mode still starts.
        MenuItem cut = menu.findItem(android.R.id.cut);
        if (cut != null) {
            cut.setVisible(false);
        }
        MenuItem paste = menu.findItem(android.R.id.paste);
        if (paste != null) {
            paste.setVisible(false);
            return true;
        }
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells Android the menu was not changed.
        return false;
    }
}
