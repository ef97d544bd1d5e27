/*
 * Holds a FingerprintAccessFragment so that the dialogs and tasks it is passed to can reach that
 * fragment.
 */
package app.fingerprint;

public final class FragmentRef {

    public final FingerprintAccessFragment fragment;

    public FragmentRef(FingerprintAccessFragment fragment) {
        this.fragment = fragment;
    }
}
