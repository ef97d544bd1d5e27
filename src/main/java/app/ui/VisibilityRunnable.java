/*
 * Runnable that updates the live view according to kind. Kind 0 picks up the call through the
 * pickup button when visible is true; otherwise it dismisses the HUD and shows an error toast.
 * Kind 1 shows or hides the light button, and any other kind does the same for the second open
 * button; both then call updateMidButtonWeight.
 */
package app.ui;

import android.view.View;

import com.fenbevik.fenbevik.R;

import app.dialog.HudManager;
import app.util.DialogUtils;

public final class VisibilityRunnable implements Runnable {
    public final int kind;
    public final LiveViewFragment owner;
    public final boolean visible;

    public VisibilityRunnable(LiveViewFragment owner, boolean visible, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (this.visible) {
                    LiveViewFragment fragment = this.owner;
                    fragment.pickUp(fragment.pickupButton, true);
                    return;
                }
                // Exceptions on this error path are swallowed, so a detached fragment whose
                // getString throws simply shows nothing.
                try {
                    HudManager.dismissHud();
                    LiveViewFragment fragment2 = this.owner;
                    DialogUtils.makeToast(fragment2.getActivity(), fragment2.getString(R.string.common_error), 0);
                    return;
                } catch (Exception ex) {
                    return;
                }
            case 1:
                LiveViewFragment fragment3 = this.owner;
                fragment3.lightButton.setVisibility(this.visible ? View.VISIBLE : View.GONE);
                fragment3.updateMidButtonWeight();
                return;
            default:
                LiveViewFragment fragment4 = this.owner;
                View open2Button = fragment4.open2Button;
                // When open2Button is null, only the weight update runs.
                if (open2Button != null) {
                    open2Button.setVisibility(this.visible ? View.VISIBLE : View.GONE);
                }
                fragment4.updateMidButtonWeight();
                return;
        }
    }
}
