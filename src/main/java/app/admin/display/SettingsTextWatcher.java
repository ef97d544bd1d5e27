/*
 * Text listener that keeps AdminDisplayFragment's welcome texts in step with their fields: which 0
 * feeds welcomeText1 and any other value welcomeText2, and each edit marks unsaved changes.
 */
package app.admin.display;

import android.text.Editable;
import android.text.TextWatcher;

public final class SettingsTextWatcher implements TextWatcher
{
    public final int which;
    public final AdminDisplayFragment fragment;

    public SettingsTextWatcher(AdminDisplayFragment fragment, int which) {
        this.which = which;
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (which) {
            case 0:
                fragment.setChanges(true);
                // The text is stored trimmed, so an edit to "Hi " equals a stored "Hi" in
                // confirmSelection.
                fragment.welcomeText1 = s.toString().trim();
                return;
            default:
                fragment.setChanges(true);
                fragment.welcomeText2 = s.toString().trim();
                return;
        }
    }
    @Override
    public final void beforeTextChanged(CharSequence s, int start,
            int count, int after) {}
    @Override
    public final void onTextChanged(CharSequence s, int start,
            int before, int count) {}
}
