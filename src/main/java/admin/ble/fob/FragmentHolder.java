/*
 * Keeps a reference to BleFobDetailFragment2 so a button screen can reach its owner through
 * FragmentCallback.
 */
package admin.ble.fob;

public final class FragmentHolder implements FragmentCallback {
    public final BleFobDetailFragment2 fragment;

    public FragmentHolder(BleFobDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public BleFobDetailFragment2 getOwner() {
        return fragment;
    }
}
