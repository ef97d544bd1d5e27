/*
 * A TextWatcher shared by several admin screens, whose kind selects what afterTextChanged does.
 * For kinds 5 and 7 it casts target to a TimeActionsFragment or a FingerprintAccessFragment, so
 * those kinds must be built with that screen or the cast throws.
 */
package app.admin2;

import android.text.Editable;
import android.text.TextWatcher;

import app.admin.BaseFragment2;

/**
 * Marks an admin screen as changed when the user edits one of its text fields; kind 5 also keeps
 * the edited title of a time-based action. Kinds in use: 2 DTMF PIN, 4 SIP settings fields, 5
 * time-based action title, 7 fingerprint name (kept as the fingerprint's name, which the save and the
 * enrolment send), 8 keypad code fields, 12 factory reset e-mail (which marks nothing: that screen has
 * nothing to save, and a mark would stop the way back after the reset).
 */
public final class InputChangeWatcher implements TextWatcher {

    public final BaseFragment2 target;
    public final int kind;

    public InputChangeWatcher(BaseFragment2 target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 5:
                ((TimeActionsFragment) target).name = s.toString();
                target.setChanges(true);
                return;
            case 7:
                ((app.fingerprint.FingerprintAccessFragment) target).accessItem.name = s.toString();
                target.setChanges(true);
                return;
            case 12:
                return;
            default:
                target.setChanges(true);
                return;
        }
    }
}
