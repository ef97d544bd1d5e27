/*
 * Edits the tile menu of an indoor station peripheral as pages of tiles shown in a four-column
 * grid, with buttons to move between pages, add and delete pages, and pick actions. onCreateView
 * takes the pages and hardware buttons from peripheralSettings. It wires every button to a
 * numbered ClickListener and the grid to a drag-reorder helper. showPage then swaps the adapter's
 * list to the chosen page and refreshes the page label and button states. buildActionGroup builds
 * a relay chooser for one tile, and openPageEditor hands this fragment's controller, model,
 * session, user and peripheral to a PeripheralHisActionFragment.
 */
package de.solnotia.intercomlib.fragments.admin.peripheral.configure.his;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ConfigureMenuAdapter;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.ConfigureDetailPeripheralFragment;

import app.device.DeviceSettings;
import app.model.DoorcomClient;
import app.device.RelayOption;

import app.admin.DoorbellChooserFragment;
import app.admin.ItemSelectListener;

import app.admin2.CallbackHandler;

import app.fenbevik.FenbevikStation;
import app.fenbevik.HisMenuTile;

import java.util.ArrayList;
import java.util.List;

import app.peripheral.settings.ActionSelectionListener;
import app.peripheral.settings.ClickListener;
import app.peripheral.settings.PageGridLayoutManager;
import app.peripheral.settings.PageSetupListener;
import app.peripheral.settings.PeripheralHisActionFragment;
import app.peripheral.settings.ReorderCallback;
import app.peripheral.settings.SettingsCallbacks;

public class ConfigurePeripheralHisMenuFragment extends ConfigureDetailPeripheralFragment implements ActionSelectionListener, PageSetupListener {
    /**
     * Supplies the title text and the initial pages and hardware buttons; it must be non-null by
     * the time onCreateView runs.
     */
    public FenbevikStation peripheralSettings;

    /**
     * One inner list of tiles per page, with index 0 as the first page. After onCreateView it
     * refers to the same list object as peripheralSettings.tiles, so changes made through pages
     * are also visible through the settings.
     */
    public ArrayList<List<HisMenuTile>> pages;
    public ArrayList<HisMenuTile> defaultPages;
    public ConfigureMenuAdapter adapter;

    /**
     * -1 means no page has been chosen yet, and onCreateView moves it to 0. A value kept from an
     * earlier view is reused when the view is recreated.
     */
    public int currentPage = -1;
    public ImageButton previousPageButton;
    public ImageButton nextPageButton;
    public ImageButton deletePageButton;
    public TextView pageLabel;

    /**
     * A disabled button is dimmed to alpha 0.25. With 3 pages, page 0 turns delete and previous
     * off and next on; page 2 turns next off; page 0 is never deletable from here.
     */
    public void updateNavigationButtons() {
        deletePageButton.setEnabled(currentPage != 0);
        deletePageButton.setAlpha((currentPage != 0) ? 1.0f : 0.25f);

        previousPageButton.setEnabled(currentPage - 1 >= 0);
        previousPageButton.setAlpha((currentPage - 1 >= 0) ? 1.0f : 0.25f);

        nextPageButton.setEnabled(currentPage + 1 < pages.size());
        nextPageButton.setAlpha((currentPage + 1 < pages.size()) ? 1.0f : 0.25f);
    }

    /**
     * An index outside 0..pages.size()-1 leaves the adapter, label and currentPage unchanged, but
     * the buttons are still refreshed. For page 1 of 3 the label reads "2 / 3".
     */
    public void showPage(int page) {
        // change the data source for the list
        if (page >= 0 && page < pages.size()) {
            adapter.items = pages.get(page);
            adapter.notifyDataSetChanged();

            currentPage = page;
            final String pageString = String.format("%d / %d", page + 1, pages.size());
            pageLabel.setText(pageString);
        }

        updateNavigationButtons();
    }

    @Override
    public String getTitleText() {
        return peripheralSettings.user;
    }

    @Override
    public void refreshTitleBar() {
        super.refreshTitleBar();

        updateTitleBar(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstance) {
        rootView = null;
        super.onCreateView(inflater, container, savedInstance);
        // The base layout's container is emptied so that only the menu layout inflated below is
        // shown in it.
        super.container.removeAllViews();

        super.container.addView(inflater.inflate(R.layout.fragment_admin_peripheral_configure_his_menu, container, false));

        // The base class's button row is hidden because this screen works through its own page and
        // action buttons.
        super.buttonsLayout.setVisibility(View.GONE);

        // if there are no pages created, initialize the list of pages with the delivered items
        if (pages == null) {
            pages = peripheralSettings.tiles;
        }

        if (defaultPages == null) {
            defaultPages = peripheralSettings.hwBtns;
        }

        if (currentPage < 0) {
            currentPage = 0;
        }

        final RecyclerView recyclerView = (RecyclerView) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu);
        final ImageButton addNewPageButton = (ImageButton) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_page_setup_new_page_ll);
        previousPageButton = (ImageButton) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_page_navigation_previous_page_ib);
        nextPageButton = (ImageButton) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_page_navigation_next_page_ib);
        deletePageButton = (ImageButton) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_page_setup_delete_page_ll);
        ImageView triggerRelayButton = (ImageView) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_action_btn_trigger_relay_iv);
        ImageView listAllFavoritesButton = (ImageView) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_action_btn_favorite_iv);
        ImageView muteAllButton = (ImageView) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_action_btn_mute_iv);
        ImageView showMenuButton = (ImageView) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_action_btn_menu_iv);
        pageLabel = (TextView) findViewById2(R.id.fragment_admin_peripheral_configure_indoorstation_menu_page_tv);

        // mute and menu buttons share one listener
        final ClickListener clickListener = new ClickListener(this, 0);
        showMenuButton.setOnClickListener(clickListener);
        muteAllButton.setOnClickListener(clickListener);
        listAllFavoritesButton.setOnClickListener(new ClickListener(this, 1));
        triggerRelayButton.setOnClickListener(new ClickListener(this, 2));
        deletePageButton.setOnClickListener(new ClickListener(this, 3));
        previousPageButton.setOnClickListener(new ClickListener(this, 4));
        nextPageButton.setOnClickListener(new ClickListener(this, 5));
        addNewPageButton.setOnClickListener(new ClickListener(this, 6));

        // Drag gestures on the grid are passed to a ReorderCallback that is given this fragment.
        final ReorderCallback callback = new ReorderCallback(this);
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        // setup the grid for the menu buttons
        final PageGridLayoutManager manager = new PageGridLayoutManager(getContext(), 4);
        recyclerView.setHasFixedSize(true);

        adapter = new ConfigureMenuAdapter();
        // pages must hold at least one page and currentPage must be in range here, or get throws
        // IndexOutOfBoundsException.
        adapter.items = pages.get(currentPage);
        adapter.context = context;
        // Adapter events are reported through a CallbackHandler tagged with CALLBACK_MENU.
        adapter.callback = new CallbackHandler(this, CALLBACK_MENU);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        updateNavigationButtons();
        // showPage also sets the page label, which none of the steps above do.
        showPage(currentPage);

        return rootView;
    }

    /**
     * Returns a chooser of relay options for tile. If the list has entries and tile.param matches
     * none of them, tile.param is overwritten with the first option's key and that option is
     * preselected. With no options, the fragment carries only the empty-list message and tile is
     * left unchanged.
     */
    public DoorbellChooserFragment buildActionGroup(final ItemSelectListener listener, final HisMenuTile tile, final boolean includeGroupTitle) {

        final ArrayList items;
        final DoorbellChooserFragment chooserFragment = new DoorbellChooserFragment();
        chooserFragment.emptyMessage = getResources().getString(R.string.common_no_data_available);


        String currentId = null;
        if (controller != null) {
            DeviceSettings settings = controller.getDeviceSettings();

            if (settings != null) {
                currentId = DoorcomClient.instance.pushKey;
            }
        }
        // callerId is the user's shortId when a push key was found through a controller that has
        // device settings; otherwise it is null.
        String callerId = currentId != null ? currentUser.shortId : currentId;

        items = RelayOption.buildList(this.currentUser.buildRelayChoices(currentUser.relayElements, currentUser.peripherals, session), false, callerId, null);

        if (items.size() > 0) {
            chooserFragment.listener = listener;
            chooserFragment.items = items;

            if (includeGroupTitle) {
                chooserFragment.sectionHeader = getString(R.string.timetable_actions_group_title_relay);
            }

            final RelayOption selectedItem = RelayOption.find(tile.param, this.currentUser, this.currentUser.peripherals);
            if (selectedItem == null) {
                // take the first item of the list
                tile.param = HisMenuTile.tileKey((RelayOption) items.get(0));
                chooserFragment.setSelectedDoorbell((RelayOption) items.get(0));
            } else {
                chooserFragment.setSelectedDoorbell(selectedItem);
            }
        }

        return chooserFragment;
    }

    public void openPageEditor(final HisMenuTile groupTiles, final SettingsCallbacks callback) {
        final PeripheralHisActionFragment actionFragment = new PeripheralHisActionFragment();
        actionFragment.controller = controller;
        actionFragment.model = model;
        actionFragment.settings = groupTiles;
        actionFragment.smartlockStore = this.session;
        actionFragment.dataSource = this.currentUser;
        actionFragment.peripheral = this.peripheral;
        // A null callback is not assigned, so the new fragment keeps whatever callbacks it already
        // has.
        if (callback != null) {
            actionFragment.callbacks = callback;
        }
        actionFragment.menuHost = this;

        openFragment(actionFragment);
    }

    /**
     * Tag given to the adapter's CallbackHandler in onCreateView.
     */
    private final int CALLBACK_MENU = 29;
}
