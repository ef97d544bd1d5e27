/*
 * Lists intercoms with checkboxes, all checked at first, plus a done button and optional custom
 * button and description text. A list already set in intercoms is used as given; otherwise the
 * registry's peripherals are loaded and kept in that field.
 */
package settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevik.fenbevik.R;

import app.action.TypedHolder;
import app.adapter.ChooserAdapter;
import app.adapter.LinkListItem;
import app.admin.BaseFragment2;
import app.model.IntercomRegistry;
import fenbevik.transponder.TransponderClickListener;

import java.util.List;

public class IntercomSelectionFragment extends BaseFragment2 {
    public ChooserAdapter adapter;
    public ListView intercomList;
    public Button doneButton;
    public String buttonText;
    public String description;
    public TypedHolder intercomStore;
    public List intercoms;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        layoutId = R.layout.fragment_intercom_selection;
        super.onCreateView(inflater, container, bundle);

        List peripherals = intercoms;
        if (peripherals == null) {
            peripherals = IntercomRegistry.getInstance().getPeripherals();
        }
        intercoms = peripherals;

        // Starts with no pending changes each time the view is built.
        setChanges(false);

        intercomList = (ListView) findViewById2(R.id.fragment_intercom_selection_lv);

        ChooserAdapter adapterInstance = new ChooserAdapter(getActivity(), intercoms);
        adapter = adapterInstance;
        List items = adapterInstance.items;
        // Marks each item checked under its index; indexOf finds the first equal item, so with
        // duplicate entries only the first index is marked and later ones stay unset.
        for (LinkListItem item : (List<LinkListItem>) items) {
            Integer index = items.indexOf(item);
            adapterInstance.checkedStates.put(index, Boolean.TRUE);
        }
        intercomList.setAdapter(adapter);

        doneButton = (Button) findViewById2(R.id.fragment_intercom_selection_btn);
        doneButton.setOnClickListener(new TransponderClickListener(this, 3));

        // buttonText and description replace the layout's text only when they were set before the
        // view is created.
        if (buttonText != null) {
            doneButton.setText(buttonText);
        }

        TextView desc = (TextView) findViewById2(R.id.fragment_intercom_selection_tv);
        if (description != null) {
            desc.setText(description);
        }

        return rootView;
    }
}
