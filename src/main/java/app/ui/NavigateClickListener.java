/*
 * Opens one of two screens from the info fragment's buttons through its showFragment. Kind 0 shows
 * the imprint screen, and any other kind shows the feedback screen.
 */
package app.ui;

import android.view.View;

import app.admin.BaseFragment;

public final class NavigateClickListener implements View.OnClickListener {
    public final int kind;
    public final InfoFragment owner;

    public NavigateClickListener(InfoFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                BaseFragment fragment1 = owner;
                fragment1.showFragment(new ImprintFragment());
                return;
            default:
                BaseFragment fragment2 = owner;
                fragment2.showFragment(new FeedbackFragment());
                return;
        }
    }
}
