/*
 * Shows LinkListItem rows with a header, an optional subtitle and a checkbox. The first
 * constructor gives multi-choice mode, keeping a state per position in checkedStates. The second
 * gives single-choice mode, with one selectedPosition and an ItemSelectListener. Row taps go
 * through ActionClickListener with kind 0, which changes that state and calls notifyDataSetChanged
 * so getView redraws the checkboxes. When editable is set and an item has a link, its row opens a
 * ListDialog over choices instead, and the picked value is reported through ChooserObserver.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.admin.ItemSelectListener;
import app.dialog.ListDialog;
import app.util.DialogUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.library.utils.UTF16FontHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class ChooserAdapter extends ArrayAdapter {
    /**
     * Values offered by each row's ListDialog; getView wraps it with Arrays.asList, so it must be
     * non-null before an editable row with a link is bound.
     */
    public String[] choices;
    public String key;
    /**
     * Position to checked flag in multi-choice mode; positions never tapped are absent and read as
     * unchecked.
     */
    public final HashMap checkedStates;
    public final boolean singleChoice;
    /**
     * Read only in single-choice mode: when true, tapping the checked row unchecks it; otherwise a
     * tap always checks.
     */
    public boolean toggleable;
    public final List items;
    public final ItemSelectListener listener;
    public final int layoutRes;
    public boolean checkboxVisible = true;
    public Integer selectedPosition = -1;
    public boolean editable = false;

    /**
     * The list is not handed to ArrayAdapter; getCount, getItem and getView read items directly.
     * No listener is set, so taps only update checkedStates.
     */
    public ChooserAdapter(FragmentActivity activity, List list) {
        super(activity, R.layout.listview_chooser_element);
        this.layoutRes = R.layout.listview_chooser_element;
        this.items = list;
        this.singleChoice = false;
        this.checkedStates = new HashMap();
        this.listener = null;
        UTF16FontHandler.init(activity);
    }

    public ChooserAdapter(FragmentActivity activity, List list, boolean z, ItemSelectListener itemSelectListener) {
        super(activity, R.layout.listview_chooser_element);
        this.checkboxVisible = true;
        this.layoutRes = R.layout.listview_chooser_element;
        this.items = list;
        this.singleChoice = true;
        this.checkedStates = new HashMap();
        this.listener = itemSelectListener;
        UTF16FontHandler.init(activity);
        this.checkboxVisible = z;
    }

    public final int getCount() {
        List list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    public final Object getItem(int i) {
        return (LinkListItem) this.items.get(i);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        LinkListItem linkListItem = (LinkListItem) this.items.get(position);
        // An item without a link stays in checkbox mode even when editable is set.
        boolean z = this.editable && linkListItem.getLink() != null && linkListItem.getLink().length() > 0;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(this.layoutRes, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.listview_chooser_element_code_tv);
        TextView textView2 = (TextView) convertView.findViewById(R.id.listview_chooser_element_displayname_tv);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.listview_chooser_element_cb);
        TextView textView3 = (TextView) convertView.findViewById(R.id.listview_chooser_element_tv);
        RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.listview_chooser_element_rl);
        boolean checked;
        if (this.singleChoice) {
            // Only the stored row shows as checked. After a tap moves the selection,
            // notifyDataSetChanged makes the old row rebind unchecked.
            checked = position == this.selectedPosition.intValue();
        } else {
            checked = this.checkedStates.containsKey(Integer.valueOf(position)) && ((Boolean) this.checkedStates.get(Integer.valueOf(position))).booleanValue();
        }
        checkBox.setChecked(checked);
        if (z) {
            textView3.setVisibility(View.VISIBLE);
            textView3.setText(linkListItem.getLink());
            ListDialog listDialog = new ListDialog();
            listDialog.key = this.key;
            listDialog.items = this.choices;
            // Preselects the dialog at the current link's index in choices; a link not among them
            // gives -1.
            listDialog.setSelectedIndex(Arrays.asList(listDialog.items).indexOf(linkListItem.getLink()));
            listDialog.addObserver(new ChooserObserver(this, position));
            DialogUtils.bindSingleChoicePicker(relativeLayout, listDialog, ((Activity) context).getFragmentManager());
        } else {
            textView3.setVisibility(View.GONE);
            relativeLayout.setOnClickListener(new ActionClickListener(position, 0, this, checkBox));
        }
        if (!this.checkboxVisible || z) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
        textView.setText(String.valueOf(linkListItem.getHeader()));
        if (linkListItem.getSubtitle() != null) {
            textView2.setText(UTF16FontHandler.createFallbackSpan(linkListItem.getSubtitle()));
            textView2.setVisibility(View.VISIBLE);
        } else {
            // Cleared rather than left alone, because a recycled view may still hold another row's
            // subtitle.
            textView2.setText("");
            textView2.setVisibility(View.GONE);
        }
        return convertView;
    }
}
