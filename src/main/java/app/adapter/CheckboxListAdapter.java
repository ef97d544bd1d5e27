/*
 * Lists IntercomEntry objects as checkbox rows, except that an AddCustomSmartlockButton entry gets
 * a one-line link layout instead. getView fills the row and attaches an AdapterCheckListener, so
 * checkbox changes reach the ItemCheckListener callback. It also puts an ActionClickListener4 on
 * the whole row. Two view types keep a recycled view from being reused for an entry with the other
 * layout.
 */
package app.adapter;

import app.intercom.model.IntercomEntry;
import app.ui.ActionClickListener4;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.smartlocks.AddCustomSmartlockButton;

import java.util.List;

public final class CheckboxListAdapter extends ArrayAdapter {
    public final ItemCheckListener callback;
    public final Context context;
    public final int layoutRes;
    public final List items;

    public CheckboxListAdapter(ItemCheckListener itemCheckListener, Context context2, List list) {
        super(context2, R.layout.listview_checkbox_text_element, list);
        this.callback = itemCheckListener;
        this.context = context2;
        this.layoutRes = R.layout.listview_checkbox_text_element;
        this.items = list;
    }

    public final int getItemViewType(int i) {
        // Type 1 is the link-style button row and type 0 a checkbox row; getViewTypeCount reports
        // 2 only when such a button is in the list.
        return ((IntercomEntry) this.items.get(i)) instanceof AddCustomSmartlockButton ? 1 : 0;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        IntercomEntry intercomEntry = (IntercomEntry) this.items.get(i);
        // z is true for ordinary checkbox rows and picks both the layout and the text view id.
        boolean z = !(intercomEntry instanceof AddCustomSmartlockButton);
        if (view == null) {
            view = ((Activity) this.context).getLayoutInflater().inflate(z ? this.layoutRes : R.layout.listview_1line_link_element, viewGroup, false);
        }
        ((TextView) view.findViewById(z ? R.id.listview_checkbox_text_element_tv : R.id.listview_1line_link_element_header_tv)).setText(intercomEntry.getDescription());
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.listview_checkbox_text_element_cb);
        if (z) {
            // The old listener is removed before setChecked. Otherwise restoring this entry's
            // state on a recycled view would fire the previous row's callback with the previous
            // position.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setClickable(intercomEntry.isSelectable());
            checkBox.setChecked(intercomEntry.enabled);
            checkBox.setOnCheckedChangeListener(new AdapterCheckListener(this, i, intercomEntry));
        }
        view.setOnClickListener(new ActionClickListener4(this, intercomEntry, checkBox, 1));
        return view;
    }

    public final int getViewTypeCount() {
        // A list without any button entry needs only one view type.
        for (IntercomEntry next : (List<IntercomEntry>) this.items) {
            if (next instanceof AddCustomSmartlockButton) {
                return 2;
            }
        }
        return 1;
    }
}
