/*
 * Passes each removal result on to a favorites screen: both mode values call
 * FavoritesFragment.onItemRemoved with the handler's target, the stored index, the received sub
 * code and the done flag.
 */
package app.admin2;

import app.enroll.ResultListener;

public final class ForwardingCallback implements ResultListener {
    public final int mode;
    public final CallbackHandler target;
    public final int index;

    public ForwardingCallback(CallbackHandler handler, int idx, int mode) {
        super();
        this.mode = mode;
        this.target = handler;
        this.index = idx;
    }

    @Override
    public final void onResult(int sub, boolean done) {
        switch (this.mode) {
            case 0: {
                // The handler's target must be a FavoritesFragment, or this cast throws a
                // ClassCastException.
                FavoritesFragment.onItemRemoved(((FavoritesFragment) this.target.target), this.index, sub, done);
                return;
            }
            default: {
                FavoritesFragment.onItemRemoved(((FavoritesFragment) this.target.target), this.index, sub, done);
            }
        }
    }
}
