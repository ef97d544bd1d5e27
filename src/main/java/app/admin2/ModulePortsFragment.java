/*
 * Shows a module's ports as a read-only list. onCreateView sets the layout, lets the base class
 * inflate it, keeps only the visible ports and binds them to a two-line adapter.
 */
package app.admin2;

import app.adapter.LinkItemAdapter;
import app.device2.ModulePort;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Module ports page: a disabled list of {@link #ports} in {@code listview_2line_element} rows.
 */
public class ModulePortsFragment extends AdminBaseFragment {

    /**
     * Must be set before the view is created and must hold an ArrayList of ModulePort, because
     * onCreateView casts it to that type.
     */
    public List ports;

    @Override
    public final String getTitleText() {
        return getString(R.string.module_ports_title);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        this.layoutId = R.layout.fragment_admin_module_ports;
        super.onCreateView(inflater, container, savedState);
        ListView list = (ListView) findViewById2(R.id.fragment_admin_module_ports_lv);
        // Disabling the list makes the rows display-only.
        list.setEnabled(false);
        List filtered = ModulePort.filterVisible((ArrayList<ModulePort>) this.ports);
        LinkItemAdapter adapter = new LinkItemAdapter(
                this.context, R.layout.listview_2line_element, filtered);
        // The layout and the filtered list are set on the adapter's fields too, matching what the
        // constructor received.
        adapter.layoutResId = R.layout.listview_2line_element;
        adapter.compact = true;
        adapter.items = filtered;
        list.setAdapter(adapter);
        return rootView;
    }
}
