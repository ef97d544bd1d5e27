/*
 * Screen for choosing and configuring the action behind a HIS menu tile, held in settings.
 * onCreateView builds the picker rows, binds the views and shows the panel for the stored action
 * type. configureAction then switches that panel between a text field, an embedded relay chooser
 * and a smartlock checkbox list. HisActionCallback instances feed choices back into settings and
 * redraw the list through refreshList, and onPause copies the selected smartlock back into
 * settings. Because onCreateView reads them at once, settings and peripheral must be set before
 * the view is created.
 */
package app.peripheral.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.CheckboxListAdapter;
import app.admin.DoorbellChooserFragment;
import app.admin2.AdminBaseFragment;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fenbevik.HisMenuTile;
import app.fenbevik.core.SmartlockListController;
import app.intercom.model.IntercomEntry;
import app.transport.IntArrays;
import app.ui.ClickDispatcher;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.fragments.admin.peripheral.configure.his.ConfigurePeripheralHisMenuFragment;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;
import de.solnotia.intercomlib.models.device.peripheral.PeripheralHis;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import java.util.ArrayList;

public class PeripheralHisActionFragment extends AdminBaseFragment {

    public IntercomInfo dataSource;
    /**
     * Copy of settings.actionType taken in onCreateView; onPause reads it to decide whether to
     * save a smartlock.
     */
    public int activeType;
    public CheckboxListAdapter adapter;
    public LinearLayout container;
    public LinearLayout configureLayout;
    public TextView configureValue;
    public EditText configureInput;
    public DoorbellChooserFragment configFragment;
    public TextView headerText;
    public SmartlockListController smartlockAdapter;
    public SettingsCallbacks callbacks;
    public Peripheral peripheral;
    public IntercomDevice smartlockStore;
    public ActionSelectionListener menuHost;
    public HisMenuTile settings;
    /**
     * ApiSmartlock entries that pass the firmware check, built once when smartlockAdapter is first
     * created and shared by every later checkbox adapter.
     */
    public ArrayList smartlocks;
    public TextView selectorText;
    /**
     * HisActionItem rows offered by the action-type picker.
     */
    public ArrayList actionTiles;

    /**
     * Returns the localized title for an action type by switching on IntArrays.minusOne(type).
     * Type 0, and any type whose mapped value is not 2 to 5, gives an empty string.
     */
    public static String getActionTitle(int type, Context context) {
        String key = "";
        int id;
        if (0 != type) {
            switch (IntArrays.minusOne(type)) {
                case 2: {
                    id = R.string.admin_peripheral_his_settings_http_call;
                    break;
                }
                case 3: {
                    id = R.string.timetable_actions_group_title_relay;
                    break;
                }
                case 4: {
                    id = R.string.timetable_actions_group_title_sip;
                    break;
                }
                case 5: {
                    id = R.string.lbl_row_smart_lock;
                    break;
                }
                default:
                    return key;
            }
            // The context is read only when one of the cases matched.
            key = context.getString(id);
        }
        return key;
    }

    public final void configureAction(int type) {
        int titleRes;
        int valueRes;
        int hintRes;
        // Type 0 leaves the current panel and views untouched.
        if (0 == type) {
            return;
        }
        switch (IntArrays.minusOne(type)) {
            case 2: {
                valueRes = R.string.favorites_detail_value_http;
                titleRes = R.string.admin_peripheral_his_settings_http_call;
                hintRes = R.string.favorites_detail_value_hint_http;
                // Text-based actions call showConfigFields, which hides the list container, and
                // then show the input layout.
                showConfigFields(valueRes, titleRes, hintRes);
                configureLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                this.headerText.setText(R.string.timetable_actions_group_title_relay);
                configureLayout.setVisibility(View.GONE);
                if (this.container != null) {
                    // Old checkbox rows are removed from the container before the relay chooser
                    // fragment is placed into the same view id.
                    container.removeAllViews();
                    container.setVisibility(View.VISIBLE);
                }
                if (this.menuHost != null) {
                    HisActionCallback cb = new HisActionCallback(this);
                    // menuHost must actually be a ConfigurePeripheralHisMenuFragment, or the cast
                    // throws; relay choices come back through the callback's onItemSelected.
                    configFragment = ((ConfigurePeripheralHisMenuFragment) menuHost).buildActionGroup(cb, settings, false);
                    getChildFragmentManager().beginTransaction().replace(R.id.admin_peripheral_his_configuration_menu_tile_action_container, configFragment).commit();
                }
                break;
            }
            case 4: {
                valueRes = R.string.favorites_detail_value_sip;
                titleRes = R.string.timetable_actions_group_title_sip;
                hintRes = R.string.favorites_detail_value_hint_sip;
                showConfigFields(valueRes, titleRes, hintRes);
                configureLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                // The controller and the filtered list are built only on the first smartlock
                // selection; later calls reuse them and only create a new checkbox adapter.
                if (this.smartlockAdapter == null) {
                    IntercomDevice store = smartlockStore;
                    IntercomInfo dataProvider = dataSource;
                    Context context = this.context;
                    smartlockAdapter = new SmartlockListController(context, dataProvider, store);
                    ArrayList<IntercomEntry> dummyList = new ArrayList<>();
                    if (settings.smartlock != null) {
                        dummyList.add(settings.smartlock);
                    }
                    // The controller is seeded with the configured lock, or with an empty list
                    // when none is set.
                    smartlockAdapter.reloadItems(dummyList);
                    smartlocks = new ArrayList();
                    // The list returned by setAddButtonVisible(false) is the source that is
                    // filtered below.
                    ArrayList<IntercomEntry> items = (ArrayList<IntercomEntry>) smartlockAdapter.setAddButtonVisible(false);
                    for (IntercomEntry entry : items) {
                        // Check firmware support.
                        try {
                            // An entry is skipped when it is not an ApiSmartlock, when the
                            // peripheral's firmware does not support its request config, or when
                            // that check throws.
                            if (!(entry instanceof ApiSmartlock)) {
                                continue;
                            }
                            ApiSmartlock apiSmartlock = (ApiSmartlock) entry;
                            if (!peripheral.getFirmwareVersion().supports(apiSmartlock.getRequestConfig())) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // Preselect the configured smartlock.
                        entry.enabled = settings.smartlock != null && settings.smartlock.equals(entry);
                        smartlocks.add(entry);
                    }
                    // Controller events such as onFinished come back through this callback.
                    smartlockAdapter.listener = new HisActionCallback(this);
                }
                // The context is set on every call, including when the controller is reused.
                smartlockAdapter.context = this.context;
                headerText.setText(R.string.smartlock);
                configureLayout.setVisibility(View.GONE);
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }
                HisActionCallback cb = new HisActionCallback(this);
                adapter = new CheckboxListAdapter(cb, this.context, smartlocks);
                // The new adapter has to be drawn right away, because rows are only added to the
                // container in refreshList.
                refreshList();
                break;
            }
        }
    }

    /**
     * Fills the text-input panel: it hides the list container and sets the header, the value
     * label, the current settings.param and the hint. The text watcher is already attached by
     * then, so it also sees this text.
     */
    public final void showConfigFields(int valueRes, int titleRes, int hintRes) {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        headerText.setText(titleRes);
        configureValue.setText(valueRes);
        configureInput.setText(settings.param);
        configureInput.setHint(hintRes);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // layoutId has to be set before super.onCreateView, which returns the rootView that the
        // lookups below search.
        layoutId = R.layout.fragment_admin_peripheral_configure_his_tile_action;
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        actionTiles = new ArrayList();
        // HTTP and SIP are always offered; the two smartlock types are added only when
        // smartlockEnabled is non-null, whatever its value.
        actionTiles.add(new HisActionItem(this, 3));
        actionTiles.add(new HisActionItem(this, 4));
        if (((PeripheralHis) peripheral).smartlockEnabled != null) {
            actionTiles.add(new HisActionItem(this, 5));
            actionTiles.add(new HisActionItem(this, 6));
        }
        activeType = settings.actionType;
        RelativeLayout selector = (RelativeLayout) findViewById2(R.id.fragment_admin_peripheral_configure_his_tile_action_selector_rl);
        selectorText = (TextView) findViewById2(R.id.fragment_admin_peripheral_configure_his_tile_action_selector_active_tv);
        headerText = (TextView) findViewById2(R.id.fragment_admin_peripheral_configure_his_tile_action_configure_header_tv);
        configureLayout = (LinearLayout) findViewById2(R.id.admin_peripheral_his_configuration_menu_tile_action_configure_ll);
        configureValue = (TextView) findViewById2(R.id.admin_peripheral_his_configuration_menu_tile_action_configure_tv);
        configureInput = (EditText) findViewById2(R.id.admin_peripheral_his_configuration_menu_tile_action_configure_et);
        this.container = (LinearLayout) findViewById2(R.id.admin_peripheral_his_configuration_menu_tile_action_container);
        // The watcher is attached before configureAction, so the text filled in by
        // showConfigFields passes through it as well.
        configureInput.addTextChangedListener(new TileTextWatcher(this, 10));
        selectorText.setText(getActionTitle(settings.actionType, this.context));
        configureAction(settings.actionType);
        selector.setOnClickListener(new ClickDispatcher(this, 27));
        return rootView;
    }

    @Override
    public final void onPause() {
        // The configured smartlock is cleared first. It is set again only when the active type is
        // 6 and the controller reports at least one enabled item, and then the first such item
        // wins.
        settings.smartlock = null;
        if (this.activeType == 6) {
            ArrayList actions = smartlockAdapter.enabledItems;
            if (actions.size() > 0) {
                settings.smartlock = (ApiSmartlock) actions.get(0);
            }
        }
        super.onPause();
    }

    @Override
    public final String getTitleText() {
        // Any failure, such as a detached activity or a null title, falls back to the base title.
        try {
            return getActivity().getTitle().toString();
        } catch (Exception e) {
            return super.getTitleText();
        }
    }

    /**
     * Rebuilds the container rows by hand instead of attaching the adapter to a list view. Each
     * row is created fresh, because null is passed as convertView, and is followed by a divider.
     * Nothing happens until configureAction has created an adapter.
     */
    public final void refreshList() {
        CheckboxListAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
            this.container.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, this.container);
                this.container.addView(v);
                LayoutInflater inflater = this.getActivity().getLayoutInflater();
                View line = inflater.inflate(R.layout.listview_divider, null);
                this.container.addView(line);
            }
        }
    }
}
