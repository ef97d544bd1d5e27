/*
 * Marks the admin settings screen as changed whenever one of its text fields is edited and, for
 * some fields, copies the text into the screen or its settings. Kind 0 copies the device title,
 * kind 1 stores the owner e-mail, kind 2 only marks the change, and any other kind writes the NTP
 * server value. Marking happens in afterTextChanged for every kind, and also in onTextChanged for
 * kinds other than 0, 1 and 2.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.device.DeviceSettings;
import app.device.IntercomDevice;

public final class TextChangeWatcher2 implements TextWatcher {

    public final int kind;
    public final AdminSettingsFragment owner;

    public TextChangeWatcher2(AdminSettingsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        final int kind = this.kind;
        AdminSettingsFragment fragment = this.owner;

        switch (kind) {
            case 0: {
                IntercomDevice selected = AdminSettingsFragment.sharedDevice;
                // The value is copied only once setup has unlocked the screen, but the change is
                // marked in every case.
                if (!fragment.locked) {
                    // The text is read from deviceTitleField rather than from the editable, so
                    // this watcher only copies the right text when it is attached to that field.
                    fragment.settings.title = fragment.deviceTitleField.getText().toString();
                }

                fragment.setChanges(true);
                break;
            }
            case 1: {
                IntercomDevice selected = AdminSettingsFragment.sharedDevice;
                if (!fragment.locked) {
                    // confirmOwnerEmail is raised only while the screen is unlocked.
                    fragment.confirmOwnerEmail = true;
                }

                fragment.setChanges(true);
                // The owner e-mail is stored for every edit, locked or not.
                fragment.ownerEmail = editable.toString();
                break;
            }
            case 2:
                fragment.setChanges(true);
                break;
            default: {
                fragment.setChanges(true);
                DeviceSettings settings = fragment.settings;
                String value = editable.toString();
                // The text is written to ntpServer on every edit, with no lock check.
                settings.ntpServer.setValue(value);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // For kinds other than 0, 1 and 2, setChanges(true) therefore runs twice per edit: once
        // here and once in afterTextChanged.
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    owner.setChanges(true);
                }
            }
        }
    }
}
