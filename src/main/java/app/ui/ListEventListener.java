/*
 * Handles events from the admin login screen. It enables the continue button only for a
 * ten-character username, logs in with a saved entry when one is tapped, records serials as they
 * are resolved, and deletes saved logins on swipe. The saved login list on AdminLoginFragment is
 * the shared state, and changes to it are written back with saveAdminLogins.
 */
package app.ui;

import android.view.View;
import java.util.List;

import app.adapter.ItemActions;
import app.device.DeviceListItem;
import app.device.NewsItem;
import app.enroll.ResultListener2;
import app.util.FenbevikUtils;
import de.solnotia.intercomlib.view.InputRejectListener;

public final class ListEventListener implements ResultListener2, ItemActions, InputRejectListener {
    public final AdminLoginFragment fragment;

    public ListEventListener(AdminLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRejected() {
        AdminLoginFragment fragment = this.fragment;
        // Only exactly 10 characters enable the button; 9 or 11 leave it disabled.
        fragment.continueButton.setEnabled(fragment.usernameEdit.getText().toString().length() == 10);
        fragment.continueButton.setEnabled(fragment.usernameEdit.getText().toString().length() == 10);
    }

    @Override
    public void selectItem(int position) {
        AdminLoginFragment fragment = this.fragment;
        NewsItem item = (NewsItem) fragment.savedLogins.get(position);
        String timestamp = item.timestamp;
        String title = item.title;
        fragment.login(timestamp, title, true);
    }

    @Override
    public void onResult(DeviceListItem result) {
        AdminLoginFragment fragment = this.fragment;
        // The counter rises for every result, even one without a serial, but the save happens only
        // inside the non-null branch. With 3 saved logins, the save runs when the third result
        // arrives and carries a serial.
        fragment.selectedIndex2++;
        String serial = result.serial;
        if (serial != null) {
            result.news.extra = serial;
            // The adapter is refreshed only while it exists and the fragment is attached to an
            // activity.
            if (fragment.adapter != null && fragment.getActivity() != null) {
                fragment.adapter.notifyDataSetChanged();
            }
            // Persist once every saved login has been resolved
            if (fragment.selectedIndex2 == fragment.savedLogins.size()) {
                List logins = fragment.savedLogins;
                FenbevikUtils.saveAdminLogins(fragment.context, logins);
            }
        }
    }

    @Override
    public boolean isSwipeable(int position) {
        return true;
    }

    @Override
    public void deleteItem(int position) {
        AdminLoginFragment fragment = this.fragment;
        // If the entry being deleted is the currently stored login, the stored credentials are wiped
        // before any removal.
        if (fragment.savedLogin != null && fragment.savedLogin.equals(fragment.savedLogins.get(position))) {
            // Mode 0 opens the preferences file as private, and clear().apply() removes every key
            // without blocking the caller.
            fragment.context.getSharedPreferences("AdminLoginCredentials", 0).edit().clear().apply();
        }
        fragment.savedLogins.remove(position);
        List logins = fragment.savedLogins;
        FenbevikUtils.saveAdminLogins(fragment.context, logins);
        String username = fragment.username;
        // A username longer than 10 characters is cut to its first 10, so a 12-character name
        // keeps 10, the length onRejected requires.
        if (username != null && username.length() > 10) {
            fragment.username = fragment.username.substring(0, 10);
        }
        fragment.fillFields(fragment.username, fragment.password);
        fragment.setupLoginList();
        List remaining = fragment.savedLogins;
        // The header is shown when at least one saved login remains, and hidden when the list is
        // empty or null.
        if (remaining != null && remaining.size() != 0) {
            List current = fragment.savedLogins;
            if (current != null && current.size() > 0) {
                fragment.adminLoginsHeader.setVisibility(View.VISIBLE);
            }
        } else {
            fragment.adminLoginsHeader.setVisibility(View.GONE);
        }
    }
}
