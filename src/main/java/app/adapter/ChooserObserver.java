/*
 * Reports the value picked in one row's ListDialog to the ChooserAdapter's listener. It passes
 * that row's item and the value's index in choices, or -1 if the value is not there; without a
 * listener nothing happens.
 */
package app.adapter;

import app.admin.ItemSelectListener;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public final class ChooserObserver implements Observer {
    public final ChooserAdapter owner;
    public final int position;

    public ChooserObserver(ChooserAdapter owner2, int i) {
        this.owner = owner2;
        this.position = i;
    }

    public final void update(Observable observable, Object obj) {
        ChooserAdapter chooserAdapter = this.owner;
        String str = (String) obj;
        ItemSelectListener itemSelectListener = chooserAdapter.listener;
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(chooserAdapter.items.get(this.position), Arrays.asList(chooserAdapter.choices).indexOf(str));
        }
    }
}
