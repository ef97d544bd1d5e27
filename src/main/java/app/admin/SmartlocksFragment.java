/*
 * Lists the repository's smartlocks with checkboxes through a CheckboxListAdapter and handles taps
 * and check changes. isCheckable opens an editor for the add button or a custom smartlock and
 * returns true for those, and false for anything else. onItemChecked opens the account screen,
 * logs in, or just sets enabled for API smartlocks; other entries are enabled and checked for
 * availability. Every check change then refreshes the enabled list and the adapter and marks
 * pendingTask as changed. The smartlock text of pendingTask is updated when leaving by key and
 * when the view is destroyed, and repository must be set before onCreateView.
 */
package app.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.adapter.CheckboxListAdapter;
import app.adapter.ItemCheckListener;
import app.admin2.AdminFavoriteDetailFragment;
import app.device.ListEntry;
import app.fenbevik.core.SmartlockListController;
import app.intercom.model.IntercomEntry;
import app.ui.DeviceSettingsFragment;
import app.ui.MultiCallbackHandler;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.smartlocks.AddCustomSmartlockButton;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;
import de.solnotia.intercomlib.models.smartlocks.CustomSmartlock;

import settings.SmartlockOauthDetailFragment;

public class SmartlocksFragment extends BaseFragment2 implements ItemCheckListener {

    public DeviceSettingsFragment pendingTask;
    public ListView listView;
    public FragmentActivity activity2;
    public CheckboxListAdapter adapter;
    public SmartlockListController repository;


    @Override
    public final boolean isCheckable(IntercomEntry item) {
        // The add button opens an empty editor with no favorite and no listener, shown through the
        // activity rather than openFragment.
        if (item instanceof AddCustomSmartlockButton) {
            final AdminFavoriteDetailFragment detailFragment = new AdminFavoriteDetailFragment();
            detailFragment.model2 = new CustomSmartlockCallbacks(this);
            activity.showFragment(detailFragment);
            return true;

        }
        if (item instanceof CustomSmartlock) {
            final AdminFavoriteDetailFragment detailFragment = new AdminFavoriteDetailFragment();
            // Kind 0 closes this screen when the editor reports a true state.
            detailFragment.addListener(new ChangeListener(this, 0));

            final CustomSmartlock customDoorbell = (CustomSmartlock) item;
            // The entry's name serves as the ListEntry id, which bindSaveButton and updateItems
            // later use to find the stored smartlock again.
            detailFragment.favorite = new ListEntry(customDoorbell.name, customDoorbell.label, customDoorbell.fallbackName);

            detailFragment.model2 = new CustomSmartlockCallbacks(this);
            openFragment(detailFragment);
            return true;
        }
        return false;
    }


    @Override
    public final void onItemChecked(int which, boolean checked, IntercomEntry smartlock) {
        // which is an index into repository.items; the entry found there decides the branch, while
        // the smartlock argument is the one whose enabled flag is changed.
        IntercomEntry intercomRecord = (IntercomEntry) repository.items.get(which);
        if (intercomRecord instanceof ApiSmartlock) {
            ApiSmartlock apiRecord = (ApiSmartlock) intercomRecord;
            // Unchecking a lock that needs account lookup opens the account screen and leaves
            // enabled untouched. Checking logs in, and passes a MultiCallbackHandler only when the
            // token is not refreshable. Unchecking any other API lock just clears enabled.
            if (apiRecord.requiresAccountLookup() && !checked) {
                SmartlockOauthDetailFragment fragment = new SmartlockOauthDetailFragment();
                fragment.smartlock = apiRecord;
                fragment.api = repository;
                openFragment(fragment);
            } else if (checked) {
                MultiCallbackHandler callback = null;
                if (!apiRecord.isTokenRefreshable()) {
                    callback = new MultiCallbackHandler(smartlock, 0x10);
                }
                repository.login(apiRecord, getActivity(), callback);
            } else {
                smartlock.enabled = checked;
            }
        } else {
            smartlock.enabled = checked;
            if (checked) {
                // Availability is checked only when an entry is turned on.
                repository.checkAvailable(which, getActivity());
            }
        }
        // Runs after every branch, so the enabled list, the adapter and the change flag are always
        // refreshed.
        repository.refreshEnabledItems();
        adapter.notifyDataSetChanged();
        if (pendingTask != null) {
            pendingTask.setChanges(true);
        }
    }


    @Override
    public final boolean onKeyAction(int keycode) {
        // The text is updated before the base check, so it is refreshed even when the changes
        // dialog then stops the screen from closing.
        if (pendingTask != null) {
            pendingTask.updateSmartLockText();
        }
        return super.onKeyAction(keycode);
    }


    @Override
    public final void onDestroyView() {
        if (pendingTask != null) {
            pendingTask.updateSmartLockText();
        }
        super.onDestroyView();
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_smartlocks;
        super.onCreateView(inflater, container, savedInstanceState);
        listView = ((ListView) findViewById2(R.id.fragment_smartlocks_lv));
        activity2 = getActivity();
        adapter = new CheckboxListAdapter(this, activity2, repository.setAddButtonVisible(true));
        listView.setAdapter(adapter);
        SmartlockListController controller = repository;
        if (controller != null) {
            controller.context = activity2;
        }
        return rootView;
    }


    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        // Set after the base refresh, so this title is the one that remains.
        setTitleRes(R.string.lbl_row_smart_lock);
    }
}
