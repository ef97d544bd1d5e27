package app.fragments;

import android.widget.ListView;

import app.admin2.AdminItemListener;
import app.admin2.Refreshable;
import app.admin2.UserManagementFragment;

public final class ViewAction implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public ViewAction(LiveFragment fragment) {
        kind = 0;
        target = fragment;
        // A fixed resource id; kind 0 applies it to the snapshot view.
        value = 2131231186;
    }

    public ViewAction(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        // Kind picks how target and value are read: 0 image resource, 1 navigation value, 2
        // removed list index, other a list scroll position.
        switch (kind) {
            case 0:
                ((LiveFragment) target).snapshotView.setImageResource(value);
                break;
            case 1:
                // A navigation bar item lays out again for its new width (value).
                ((com.google.android.material.navigation.NavigationBarItemView) target).requestLayout();
                break;
            case 2:
                final AdminItemListener listener = (AdminItemListener) target;
                int index = value;
                // The item leaves the list here, on the UI thread, together with the removal
                // notice; an item no longer in the list (-1) leaves both untouched. After that,
                // the current search query is applied again so the filtered list matches the
                // adapter.
                if (index >= 0) {
                    listener.owner.userList.remove(index);
                    listener.owner.userAdapter.notifyItemRemoved(index);
                }
                final Refreshable refresher = listener.owner.refreshListener;
                if (refresher != null) {
                    refresher.refresh();
                }
                UserManagementFragment fragment = listener.owner;
                CharSequence query = fragment.searchView.getQuery();
                fragment.onQueryTextChange(query.toString());
                break;
            default:
                ((ListView) target).smoothScrollToPosition(value);
                break;
        }
    }

}
