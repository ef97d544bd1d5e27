/*
 * Admin screen listing a device's relays as editable rows. bindRelays builds the rows from the
 * relays list through a RelayAdapter, whose changed flag backs hasChanges and setChanges. Leaving
 * through onKeyAction writes the relays back into the controller's info.
 */
package app.admin2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.adapter.RelayAdapter;
import app.device.IntercomInfo;
import app.task.ReloadRunnable;
import app.ui.UiRunnable;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.LatchingType;
import de.solnotia.intercomlib.models.admin.RelayModel;

import java.util.ArrayList;
import java.util.List;

public class RelaysFragment extends AdminBaseFragment
{
    @Override
    public boolean hasChanges() { return adapter.changed; }

    @Override
    public void confirmSelection() {  }

    @Override
    public void setChanges(boolean changed)
    {
        super.setChanges(changed);
        // The null check is needed because this can run before adapter is assigned.
        if (adapter != null)
            adapter.changed = changed;
    }

    @Override
    public String getTitleText()
    {
        return getString(R.string.admin_configure_doorcom_outputrelay);
    }

    @Override
    public boolean onKeyAction(int keyCode)
    {
        // The list is assigned, not copied. The adapter's changed flag is passed on only when an
        // adapter exists.
        controller.info.relayElements = relays;
        if (adapter != null)
            controller.setChanged(adapter.changed);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Assigned before super.onCreateView is called, so the value is in place when the base
        // class runs.
        layoutId = R.layout.fragment_admin_relays;
        super.onCreateView(inflater, parent, savedInstanceState);

        // Only for intercom type id 45 whose first relay is not NONE_LATCHING is a UiRunnable with
        // code 17 posted, half a second later, on the main looper.
        if (info != null && info.intercomTypeId == 45 && relays != null && relays.size() > 0)
        {
            if (relays.get(0).getRelayType() != LatchingType.NONE_LATCHING)
            {
                new Handler(Looper.getMainLooper()).postDelayed(new UiRunnable(this, 17), 500);
            }
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Posted to the root view rather than run directly, so it executes later from the UI
        // thread's queue.
        rootView.post(new ReloadRunnable(this, 5));
    }

    @Override
    public void refreshTitleBar()
    {
        super.refreshTitleBar();

        updateTitleBar(false);
    }

    public IntercomInfo info;

    public ArrayList<RelayModel> relays;

    public RelayAdapter adapter;

    /** Outputs of the device, handed over with the relays. */
    public List outputs;

    /**
     * Despite its name, this only forwards to setChanges.
     */
    public final void setNeedsRefresh(boolean changed) { setChanges(changed); }

    /**
     * Builds one editable row per relay, the way RelayAdapter.createAdapter fills a list, and
     * keeps the adapter so its changed flag is read on leaving.
     */
    public final void bindRelays() {
        LinearLayout list = (LinearLayout) findViewById2(R.id.fragment_admin_relays_ll);
        if (list == null || relays == null) {
            return;
        }
        // The changed flag of any previous adapter is carried into the new one, so rebuilding rows
        // does not lose unsaved edits.
        boolean changed = adapter != null && adapter.changed;
        adapter = new RelayAdapter(getActivity(), relays, controller, true, navigator, true);
        adapter.changed = changed;
        list.removeAllViews();
        // Each row is followed by a divider, so n relays give 2n child views.
        for (int i = 0; i < adapter.getCount(); i++) {
            list.addView(adapter.getView(i, null, list));
            list.addView(getLayoutInflater().inflate(R.layout.listview_divider, list, false));
        }
    }
}
