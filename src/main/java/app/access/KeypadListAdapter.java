/*
 * Keypad variant of the access list. It leaves the empty text unset in the constructor and fills
 * it from a string resource the first time the screen is shown while attached.
 */
package app.access;

import com.fenbevik.fenbevik.R;

/**
 * The list of keypad codes of a keypad module; adds a code with the button on top.
 */
public class KeypadListAdapter extends AccessListAdapter {

    public KeypadListAdapter() {
        // Kept null so the first onShow loads the text from resources, which the constructor
        // cannot reliably do.
        this.emptyText = null;
    }

    @Override
    public String getAddTitle() {
        return getString(R.string.add);
    }

    @Override
    public void onShow() {
        // getString needs an attached fragment, so the text is only loaded once isAdded() is true.
        // Until then it stays null and is tried again on the next onShow.
        if (emptyText == null && isAdded()) {
            emptyText = getString(R.string.admin_configure_doorcom_management_empty);
            // Before onCreateView the view is missing; onCreateView copies emptyText into it
            // itself.
            if (emptyView != null) {
                emptyView.setText(emptyText);
            }
        }
        super.onShow();
    }
}
