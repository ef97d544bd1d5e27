/*
 * Passes a boolean completion result to one of several admin screens, with the owner object cast
 * to a type chosen by the kind code. Every branch ignores false. On true it refreshes the owning
 * screen, and for DTMF PIN editing and favorite details it also dismisses the dialog.
 */
package app.ui;

import java.util.Collections;

import app.admin2.DtmfPinEditFragment;
import app.admin2.RemoteActionListener;
import app.admin2.CallbackHandler;
import app.admin2.AdminActionClickListener;
import app.admin2.FavoritesFragment;
import app.admin2.AdminFavoriteDetailFragment;
import app.model.ItemComparator;
import de.solnotia.intercomlib.models.admin.DtmfInput;

public final class ResultCallback {
    public final int kind;
    public final Object owner;

    public ResultCallback(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    public final void onResult(boolean z) {
        switch (this.kind) {
            case 0:
                // Here the owner is a FirewallSettingsCallbacks, and its own owner is reloaded.
                if (z) {
                    ((FirewallSettingsCallbacks) this.owner).owner.reload();
                    return;
                }
                return;
            case 1:
                if (z) {
                    // On success the edited PIN goes into the listening fragment's model. A new
                    // entry is appended first, then the whole list is re-sorted with
                    // ItemComparator(4), so an edited existing entry is re-ordered as well. The
                    // dialog is dismissed even when no listener is set.
                    DtmfPinEditFragment dtmfPinEditFragment = (DtmfPinEditFragment) this.owner;
                    RemoteActionListener remoteActionListener = dtmfPinEditFragment.actionCallback;
                    if (remoteActionListener != null) {
                        DtmfInput dtmfInput = dtmfPinEditFragment.pinModel;
                        boolean z2 = dtmfPinEditFragment.isNewEntry;
                        CallbackHandler callbackHandler = (CallbackHandler) remoteActionListener.owner;
                        if (z2) {
                            ((AdminActionClickListener) callbackHandler.target).fragment.model.dtmfInputs.add(dtmfInput);
                        }
                        Collections.sort(((AdminActionClickListener) callbackHandler.target).fragment.model.dtmfInputs, new ItemComparator(4));
                        ((AdminActionClickListener) callbackHandler.target).fragment.refreshView(false);
                    }
                    dtmfPinEditFragment.dismiss();
                    return;
                }
                return;
            case 2:
                // Kinds 2 and 3 do the same refresh: kind 2 reaches the FavoritesFragment through
                // a CallbackHandler's target, while kind 3 holds it directly.
                if (z) {
                    ((FavoritesFragment) ((CallbackHandler) this.owner).target).refreshView(false);
                    ((FavoritesFragment) ((CallbackHandler) this.owner).target).refreshList(false);
                    return;
                }
                return;
            case 3:
                if (z) {
                    FavoritesFragment favoritesFragment = (FavoritesFragment) this.owner;
                    favoritesFragment.refreshView(false);
                    favoritesFragment.refreshList(false);
                    return;
                }
                return;
            default:
                if (z) {
                    AdminFavoriteDetailFragment adminFavoriteDetailFragment = (AdminFavoriteDetailFragment) this.owner;
                    adminFavoriteDetailFragment.refreshView(false);
                    adminFavoriteDetailFragment.dismiss();
                    return;
                }
                return;
        }
    }
}
