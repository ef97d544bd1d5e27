/*
 * Routes callbacks from the relay chooser, the smartlock controller and the smartlock checkbox
 * list back into the owning PeripheralHisActionFragment. A relay choice becomes a tile key in the
 * fragment's settings. A finished smartlock operation redraws the list. A checkbox toggle updates
 * the enabled flags and then opens a detail screen, starts a login or just stores the new state.
 * Apart from the fragment reference it keeps no state, so several instances can serve the same
 * fragment.
 */
package app.peripheral.settings;

import androidx.fragment.app.FragmentActivity;

import app.admin.ItemSelectListener;
import app.adapter.ItemCheckListener;
import app.device.RelayOption;
import app.fenbevik.HisMenuTile;
import app.fenbevik.core.SmartlockCallback;
import app.intercom.model.IntercomEntry;
import app.ui.MultiEventListener;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;
import settings.SmartlockOauthDetailFragment;

import java.util.ArrayList;

public final class HisActionCallback implements ItemSelectListener, SmartlockCallback, ItemCheckListener {

    public final PeripheralHisActionFragment fragment;

    public HisActionCallback(PeripheralHisActionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isCheckable(IntercomEntry item) {
        // The answer is false for every entry, whatever its type or state.
        return false;
    }

    @Override
    public void onItemSelected(Object value, int index) {
        if (value instanceof RelayOption) {
            // Values of any other type are ignored, so settings.param keeps its previous value.
            fragment.settings.param = HisMenuTile.tileKey((RelayOption) value);
        }
    }

    @Override
    public void onFinished() {
        fragment.refreshList();
    }

    @Override
    public void onItemChecked(int pos, boolean checked, IntercomEntry entry) {
        PeripheralHisActionFragment f = fragment;
        // The cast relies on the checkbox list holding only ApiSmartlock entries, which
        // configureAction ensures when it fills smartlocks.
        ApiSmartlock smartlock = (ApiSmartlock) entry;
        // Disable previous selection.
        for (IntercomEntry entry0 : (ArrayList<IntercomEntry>) f.smartlocks) {
            // Entries are matched by description, so any entry sharing the toggled lock's
            // description keeps its current flag.
            if (smartlock.getDescription().equals(entry0.getDescription())) {
                continue;
            }
            entry0.enabled = false;
        }
        FragmentActivity activity;
        SmartlockOauthDetailFragment frag;
        MultiEventListener catCb;
        // Unchecking a lock that needs an account lookup opens its detail screen instead of
        // clearing its flag.
        if (smartlock.requiresAccountLookup() && !checked) {
            frag = new SmartlockOauthDetailFragment();
            frag.smartlock = smartlock;
            frag.api = this.fragment.smartlockAdapter;
            this.fragment.openFragment(frag);
        } else if (checked) {
            catCb = null;
            // A listener is passed to login only for locks whose token cannot be refreshed; for
            // the others catCb stays null.
            if (!smartlock.isTokenRefreshable()) {
                catCb = new MultiEventListener(this, entry, 18);
            }
            activity = this.fragment.getActivity();
            // When the fragment is detached no login starts, but the refreshes below still run.
            if (activity != null) {
                this.fragment.smartlockAdapter.login(smartlock, activity, catCb);
            }
        } else {
            entry.enabled = checked;
        }
        // The controller recomputes its enabled items before the list is redrawn, so the rows
        // reflect the flags changed above.
        this.fragment.smartlockAdapter.refreshEnabledItems();
        this.fragment.refreshList();
    }
}
