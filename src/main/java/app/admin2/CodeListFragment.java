/*
 * Makes the favourites list screen serve as a code or rule list. onCreate copies the public
 * settings into the base class's fields, so callback, allowEdit and allowAdd must be set before
 * the fragment is created.
 */
package app.admin2;

import android.os.Bundle;
import android.view.View;

import app.admin.ItemSelectListener;

import com.fenbevik.fenbevik.R;

/**
 * List of codes or rules of the device (firewall whitelist, connected devices) built on the admin
 * list screen: callback supplies title, editors and delete tasks. Without allowEdit rows cannot be
 * swiped away; without allowAdd there is no add button; with a selectionListener a tapped row is
 * reported to it instead of opening an editor.
 */
public class CodeListFragment extends FavoritesFragment {

    public ItemProvider callback;
    public boolean allowAdd = true;
    public boolean allowEdit = true;
    public ItemSelectListener selectionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class then reads its items and its editors through the supplied callback.
        itemProvider = callback;
        // Search and items both follow allowEdit, so a read-only list also shows no search field.
        showSearch = allowEdit;
        hasItems = allowEdit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is done after super.onViewCreated because the button exists only once the layout is
        // built.
        if (!allowAdd) {
            findViewById2(R.id.fragment_admin_favorites_add_btn).setVisibility(View.GONE);
        }
    }
}
