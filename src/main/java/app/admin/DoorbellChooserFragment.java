/*
 * Shows a list of items with a ChooserAdapter, optionally sorted by comparator, and reports the
 * current choice. Callers set items, selectedItem, listener and the display options before the
 * view is created, and onCreateView reads them once to set up the adapter. getSelectedDoorbell
 * later reads the adapter's selected position back. When items is null or empty, the empty-text
 * view is shown with emptyMessage if one was given.
 */
package app.admin;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ChooserAdapter;
import app.adapter.LinkListItem;

import com.fenbevik.fenbevik.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DoorbellChooserFragment extends BaseFragment2 {

    public boolean selectable = true;
    public boolean filterEnabled;
    public ChooserAdapter adapter;
    public TextView emptyView;
    public LinkListItem selectedItem;
    public boolean multiSelect;
    public List items;
    public ItemSelectListener listener;
    public String sectionHeader;
    public String emptyMessage;
    public String resumeMessage;
    public Comparator comparator;
    public Dialog dialog;


    /**
     * Works only after onCreateView has created the adapter; a negative selected position gives
     * null.
     */
    public final LinkListItem getSelectedDoorbell() {
        LinkListItem selection;
        if (adapter.selectedPosition.intValue() >= 0) {
            int index = adapter.selectedPosition;
            selection = (LinkListItem) adapter.items.get(index);
        } else {
            selection = null;
        }
        return selection;
    }


    public final void setSelectedDoorbell(LinkListItem selection) {
        // Keeps the item only if items contains it; anything else clears the selection to null.
        // items must already be set.
        selectedItem = items.indexOf(selection) < 0 ? null : selection;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutId = R.layout.fragment_admin2_choose_doorbell;
        super.onCreateView(inflater, container, savedInstanceState);
        if (dialog != null) {
            dialog.show();
        }
        // BaseFragment2 locks change tracking during view creation when keepHeader is true (the
        // default), so this call only clears dirty when keepHeader is false.
        setChanges(false);
        ListView listView = (ListView) findViewById2(R.id.fragment_admin2_choose_doorbell_lv);

        // sort list if necessary
        if (comparator != null) {
            // Sorts the caller's list in place, so the caller sees the new order as well.
            Collections.sort(items, comparator);
        }
        adapter = new ChooserAdapter(getActivity(), items, selectable, listener);
        List adapterItems = adapter.items;
        if (adapterItems != null) {
            // The selected position is computed after sorting, so it matches the sorted order; a
            // null or missing selectedItem gives -1.
            adapter.selectedPosition = adapterItems.indexOf(selectedItem);
        }
        adapter.toggleable = filterEnabled;

        if (multiSelect) {
            adapter.key = null;
            adapter.choices = null;
        }

        emptyView = ((TextView) findViewById2(R.id.fragment_admin2_choose_doorbell_tv));
        listView.setAdapter(adapter);

        TextView sectionHeaderView = (TextView) findViewById2(R.id.fragment_admin2_choose_doorbell_section_header_tv);

        if (sectionHeader != null) {
            sectionHeaderView.setText(sectionHeader);
            sectionHeaderView.setVisibility(View.VISIBLE);
        }

        if (items == null || items.size() == 0) {
            if (emptyMessage != null) {
                emptyView.setText(emptyMessage);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        return rootView;
    }


    @Override
    public final void refreshTitleBar() {
        super.refreshTitleBar();
        // Applied after the base refresh, so resumeMessage is the last title set.
        if (resumeMessage != null) {
            this.applyTitle(resumeMessage);
        }
    }


}
