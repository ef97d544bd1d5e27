/*
 * Click handler for the intercom list that, by action code, signals ready data, passes the clicked
 * view on, or animates the list.
 */
package app.ui;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final int action;
    public final IntercomListFragment host;

    public ToggleClickListener(IntercomListFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        IntercomListFragment fragment = host;
        switch (action) {
            case 0:
                fragment.onDataReady();
                break;
            case 1:
                fragment.onViewClicked(view);
                break;
            default:
                // Passes true only when the list is INVISIBLE; GONE and VISIBLE both pass false.
                fragment.animateList(fragment.listView.getVisibility() == View.INVISIBLE);
                break;
        }
    }
}
