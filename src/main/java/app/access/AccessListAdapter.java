/*
 * Sets up the access list in onCreateView and keeps it in step with its data afterwards. The
 * SwipeDeleteAdapter is built over the same list object as items, and its removal callback is a
 * CallbackHandler of this screen. update() can swap in a new list, and onShow() refreshes the
 * empty text and the rows whenever the screen resumes or new data arrives. module, items,
 * clickListener and emptyText are read in onCreateView, so values set after the view exists do not
 * change the button or the empty text.
 */
package app.access;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SwipeDeleteAdapter;
import app.admin2.AdminBaseFragment;
import app.admin2.CallbackHandler;
import app.device2.DeviceModule;
import app.ui.MultiEventListener;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Admin screen that lists the access items of one device module (keypad codes, fingerprints,
 * fobs, QR codes): a row opens the item, swiping a row removes it, the button on top adds one.
 * The host sets module, items, the add button's listener and the empty-list text before the
 * screen is shown.
 */
public class AccessListAdapter extends AdminBaseFragment {

    /** The module whose items are listed. */
    public DeviceModule module;
    /** The same module, as read by the row callbacks. */
    public DeviceModule params;
    /** The same module, as read by subclasses. */
    public DeviceModule deviceModule;
    /** The listed access items. */
    public List items;
    /** The same list, as read by subclasses once the view exists. */
    public List listItems;
    /** Name of the device the items belong to, shown with an opened item. */
    public String ownerName;

    /**
     * Listener of the add button; when it is null, onCreateView hides the button.
     */
    public View.OnClickListener clickListener;
    /**
     * Text of the empty-list view, copied into it once in onCreateView.
     */
    public String emptyText;

    /** The list's adapter. */
    public SwipeDeleteAdapter adapter;
    /** The same adapter, read by the row callbacks. */
    public SwipeDeleteAdapter accessItems;
    /** Settings screen and module of a removal (see CallbackHandler.deleteItem). */
    public MultiEventListener listener;

    /** Removals started and not yet finished. */
    public int pendingCount;
    /** Positions whose removal finished while others were still running. */
    public final ArrayList handledPositions = new ArrayList();

    /**
     * Both views are null until onCreateView, which is why updateEmptyView checks for null.
     */
    public RecyclerView recyclerView;
    public TextView emptyView;

    public AccessListAdapter() {
        this.layoutId = R.layout.fragment_admin_access_item_list;
    }

    /** Text of the add button. */
    public String getAddTitle() {
        return getString(R.string.add);
    }

    @Override
    public String getTitleText() {
        // A known module gives its own title resource; without one, the base title is used.
        return module != null ? getString(module.getTitleRes()) : super.getTitleText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set again before the base call, so the base class builds rootView from this layout even
        // if a subclass changed layoutId in between.
        this.layoutId = R.layout.fragment_admin_access_item_list;
        super.onCreateView(inflater, container, savedInstanceState);
        // params, deviceModule and listItems are aliases of module and items, so they point to the
        // same objects for the row callbacks and subclasses.
        this.params = module;
        this.deviceModule = module;
        // A missing list becomes an empty one, so the adapter, listItems and items share one list
        // that later additions go into.
        if (items == null) {
            items = new ArrayList();
        }
        this.listItems = items;

        Button addButton = (Button) findViewById2(R.id.fragment_admin_access_item_list_add_btn);
        addButton.setText(getAddTitle());
        if (clickListener != null) {
            addButton.setOnClickListener(clickListener);
        } else {
            addButton.setVisibility(View.GONE);
        }
        emptyView = (TextView) findViewById2(R.id.fragment_admin_access_item_list_empty_tv);
        emptyView.setText(emptyText);

        recyclerView = (RecyclerView) findViewById2(R.id.fragment_admin_access_item_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter holds this same list object, so changes to items show after
        // notifyDataSetChanged.
        adapter = new SwipeDeleteAdapter(items, false);
        // Swipe removals are reported through this handler, which belongs to this screen.
        adapter.removalCallback = new CallbackHandler(this, 1);
        accessItems = adapter;
        SwipeDeleteAdapter.addItemDecorations(recyclerView, getActivity(), true);
        SwipeDeleteAdapter.attachSwipeHelper(adapter, recyclerView);
        recyclerView.setAdapter(adapter);
        // Shows or hides the empty text right away, before the first resume.
        updateEmptyView();
        return rootView;
    }

    /** Shows the empty-list text while there is no item. */
    public final void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the rows, so changes made on a screen opened from here are
        // visible on return.
        onShow();
    }

    @Override
    public void onPause() {
        // onHide runs before the base pause, while the screen's state is still intact.
        onHide();
        super.onPause();
    }

    /**
     * Shows the module's items again after the settings screen added, edited or removed one; a
     * given list replaces the shown items. The second and last arguments are not used here.
     */
    public final void update(DeviceModule module, List pages, List list, String title) {
        // Updates meant for another module are dropped: with a fob list shown, an update for the
        // keypad module returns here. A null on either side lets the update through.
        if (module != null && this.module != null && module != this.module) {
            return;
        }
        // A null list keeps the current items and only refreshes them.
        if (list != null) {
            items = list;
            listItems = list;
            if (adapter != null) {
                // The adapter is pointed at the new list too; otherwise it would keep showing the
                // old one.
                adapter.items = list;
            }
        }
        onShow();
    }

    /** The screen became visible. */
    public void onShow() {
        updateEmptyView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The screen is no longer visible. */
    public void onHide() {
    }
}
