/*
 * Runs one of three jobs on an IntercomListFragment, chosen by mode. Mode 0 redraws the list and
 * reselects selectedIndex. Mode 1 names the current thread and, unless the fragment is paused,
 * posts a mode 2 task to the fragment's handler. Mode 2 refreshes the signal icons while keeping
 * the scroll position, on the handler's thread.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import app.util.AppUtils;

public final class DeferredUiTask implements Runnable {
    public final IntercomListFragment host;
    public final int mode;

    public DeferredUiTask(IntercomListFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    public void run() {
        switch (mode) {
            case 0: {
                host.adapter.notifyDataSetChanged();
                host.listView.setSelection(this.host.selectedIndex);
                if (AppUtils.isAlternateBrand()) {
                    if (host.getActivity() != null) {
                        host.getActivity().runOnUiThread(new ActionRunnable(this, 12));
                    }
                }

                return;
            }
            case 1: {
                Thread.currentThread().setName("StatusUpdater");
                if (!this.host.paused) {
                    this.host.handler.post(new DeferredUiTask(host, 2));
                }
                return;
            }
            default: {
                // offset is the first child's top measured from the list's top padding. Example:
                // first visible row 5, view top 20 px, padding 8 px gives offset 12.
                // setSelectionFromTop(5, 12) then puts that row back at the same spot after the
                // icons change.
                int offset = 0;
                int index = 0;
                // Without a list view nothing is done, not even the icon update.
                if (this.host.listView != null) {
                    index = this.host.listView.getFirstVisiblePosition();
                    ViewGroup list = host.listView;
                    View firstChild = list.getChildAt(0);
                    if (firstChild != null) {
                        offset = firstChild.getTop() - host.listView.getPaddingTop();
                    }

                    host.updateSignalIcons();
                    if (host.getActivity() != null) {
                        host.getActivity().runOnUiThread(new ActionRunnable(this, 14));
                    }

                    host.listView.setSelectionFromTop(index, offset);
                }

                return;
            }
        }
    }
}
