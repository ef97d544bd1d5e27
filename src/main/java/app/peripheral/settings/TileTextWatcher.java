/*
 * TextWatcher that writes the full text after every edit into a field of the target; the kind
 * picks the target's class and field.
 */
package app.peripheral.settings;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the text typed on an indoor-station tile screen into the tile: kind 9 is the tile name of
 * a {@link TileConfigFragment}, any other kind the action value (HTTP URL or SIP address) of a
 * {@link PeripheralHisActionFragment}.
 */
public final class TileTextWatcher implements TextWatcher {

    public final int kind;
    public final Object target;

    public TileTextWatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only the final text matters, so nothing is done before or during a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The whole field is overwritten with the complete text on every edit. A target that does
        // not match its kind throws ClassCastException.
        switch (kind) {
            case 9:
                ((TileConfigFragment) target).tileConfig.title = editable.toString();
                return;
            default:
                ((PeripheralHisActionFragment) target).settings.param = editable.toString();
        }
    }
}
