/*
 * Item click listener that does nothing, for lists whose item taps need no reaction.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { }
}
