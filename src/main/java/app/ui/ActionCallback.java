/*
 * Reacts to a credentials prompt for an admin user screen. Showing the credentials as a PDF or
 * sharing them marks the fragment as needing a credential check, and closing clears that mark.
 */
package app.ui;

import app.admin2.AdminItemListener;
import app.util.FenbevikUtils;
import app.util.TextCallback;

public final class ActionCallback implements TextCallback {
    public final AdminUserFragment owner;

    public ActionCallback(AdminUserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onEdit(String login, String password) {
        AdminUserFragment fragment = owner;
        fragment.needsCredentialCheck = true;
        fragment.showCredentialsPdf(login, password);
    }

    @Override
    public void onHandle(String login, String password) {
        AdminUserFragment fragment = owner;
        fragment.needsCredentialCheck = true;
        FenbevikUtils.shareCredentials(fragment.getContext(), login, password);
    }

    @Override
    public void onClose() {
        AdminUserFragment fragment = owner;
        fragment.needsCredentialCheck = false;
        int stateChange = fragment.selectedIndex;
        // -1 means no pending selection. An index of 0 or more restores that action bar icon,
        // resets to -1 and returns without notifying the listener or finishing the fragment.
        if (stateChange >= 0) {
            fragment.setActionBarIcon(stateChange);
            fragment.selectedIndex = -1;
            return;
        }
        AdminItemListener listener = fragment.contextHolder;
        if (listener != null) {
            listener.onItemUpdated(fragment.device);
        }
        fragment.onFinishRequested();
    }
}
