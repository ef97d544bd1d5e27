/*
 * Receives two callbacks from the list dialog. onListLoaded writes the edited users back into the
 * fragment's settings, and onModelLoaded swaps in freshly loaded settings. Both update the count
 * on the link when the link view exists.
 */
package app.ui;

import java.util.ArrayList;

import app.admin2.ListResultCallback;
import app.admin2.SipSettingsFragment;

import de.solnotia.intercomlib.models.admin.SipSettings;

/**
 * Takes the users typed into the "allow incoming calls from" list dialog of the SIP settings: the
 * settings keep them as one semicolon separated string, the link shows their number and the screen
 * is marked as changed.
 */
public final class AllowedUsersListener implements ListResultCallback {
    public final SipSettingsFragment fragment;

    public AllowedUsersListener(SipSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onListLoaded(ArrayList items) {
        // Puts ';' only between items: ["a", "b"] gives "a;b", and an empty list gives an empty
        // string.
        StringBuilder users = new StringBuilder();
        for (Object item : items) {
            if (users.length() > 0) {
                users.append(';');
            }
            // Each item is appended through its toString().
            users.append(item);
        }
        fragment.settings.incomingCallUser = users.toString();
        // The link view may not exist yet; the settings are updated regardless.
        if (fragment.allowIncomingUserLink != null) {
            fragment.allowIncomingUserLink.setText(String.valueOf(items.size()));
        }
        // Marks the screen as changed even when the list came back unaltered.
        fragment.setChanges(true);
    }

    /**
     * A reloaded SIP model replaces the settings the list edits; the link then shows its count.
     */
    @Override
    public void onModelLoaded(SipSettings model) {
        fragment.settings = model;
        if (fragment.allowIncomingUserLink != null) {
            // The count comes from getIncomingCallUsers() on the new model.
            fragment.allowIncomingUserLink.setText(String.valueOf(fragment.getIncomingCallUsers().size()));
        }
    }
}
