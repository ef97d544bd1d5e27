/*
 * Routes list item clicks for several screens through one class: kind selects the screen, and
 * target is cast to that screen's fragment, activity or view. Most kinds read the clicked entry
 * from the target's own list by position and then pass it to a listener or open the next fragment.
 * The intercom list also starts background work and the Wi-Fi list asks for a password. The
 * manufacturer and model lists send a not-listed entry to a help slider, and the factory reset
 * list checks the device version first. Kind 8 and any higher value take the factory reset branch.
 */
package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.fenbevik.fenbevik.R;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import app.adapter.LinkListItem;
import app.admin.ListSelectionFragment;
import welvevel.WelveVelSliderFragment;
import welvevel.ManufacturerFragment;
import welvevel.ModelFragment;
import app.device.DeviceListItem;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.Version;
import app.enroll.ConfigTask;
import app.model.IntercomRegistry;
import app.settings.factoryreset.DeviceListFragment;
import app.settings.factoryreset.FactoryResetProceedFragment;
import fenbevik.transponder.TransponderListFragment;
import app.ui.peripheral.PeripheralListFragment;
import app.util.FenbevikUtils;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.PasswordVisibilityTouchListener;

import de.solnotia.intercomlib.models.admin.DeviceModel;
import de.solnotia.intercomlib.models.admin.Manufacturer;
import de.solnotia.intercomlib.models.admin.SliderPage;
import de.solnotia.intercomlib.models.admin.Transponder;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import java.util.ArrayList;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    /**
     * Its runtime type must match kind; a mismatch fails with a ClassCastException inside
     * onItemClick.
     */
    public final Object target;

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
        switch (kind) {
            case 0:
                IntercomListFragment fragment = (IntercomListFragment) target;
                IntercomDevice intercomDevice = (IntercomDevice) ((ArrayList) fragment.appState.getPeripherals()).get(position);
                IntercomInfo di = IntercomRegistry.getInstance().getDeviceFor(intercomDevice);
                // The registry lookup is used without a null check, so the clicked device must be
                // registered.
                di.portActive = false;
                fragment.onEntrySelected(intercomDevice);
                // The Fenbevik brand outside image mode uses the selected-cell color; every other
                // case uses the fixed RGB value 35, 159, 217.
                int bgColor = AppUtils.isFenbevikBrand() && !fragment.imageMode
                        ? fragment.getResources().getColor(R.color.intercom_list_selected_intercom_cell)
                        : Color.rgb(35, 159, 217);
                view.setBackgroundColor(bgColor);
                fragment.updateListVisibility(true);
                // The deferred UI task runs on this thread's looper 400 ms after the click; the
                // camera thread is skipped for demo sessions and demo devices.
                new Handler().postDelayed(new DeferredUiTask(fragment, 0), 400);
                if (!(DemoAccountManager.getInstance().launched || di.isDemoAccount())) {
                    new Thread(new CameraTask(fragment, intercomDevice, di, 0)).start();
                }
                break;
            case 1:
                WlanListActivity activity = (WlanListActivity) target;
                activity.ssid = ((ServiceEntry) activity.networks.get(position)).name;
                // Three outcomes: a type outside supportedTypes gets the unsupported dialog, an
                // enabled entry gets the password prompt, and any other entry gets the no-security
                // dialog. The ssid is stored first in all three cases.
                if (!((ServiceEntry) activity.networks.get(position)).matchesAny(activity.supportedTypes)) {
                    activity.showUnsupportedTypeDialog();
                } else if (((ServiceEntry) activity.networks.get(position)).enabled) {
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity.context);
                    EditText etPassword = new EditText(new ContextThemeWrapper(activity.context, R.style.PasswordEditTextEditable));
                    etPassword.setOnTouchListener(new PasswordVisibilityTouchListener(etPassword, true));
                    builderSingle.setView(etPassword);
                    builderSingle.setTitle(activity.context.getResources().getString(R.string.config_wifipass));
                    builderSingle.setMessage(activity.context.getResources().getString(R.string.config_enterwifipass));
                    builderSingle.setPositiveButton(activity.context.getResources().getString(R.string.common_ok), new DialogClickListener2(activity, etPassword, 4));
                    builderSingle.setNegativeButton(activity.context.getResources().getString(R.string.common_cancel), new DialogDismissListener(26));
                    Dialog dlg = builderSingle.create();
                    // 16 is SOFT_INPUT_ADJUST_RESIZE, so the dialog resizes above the keyboard;
                    // focus is requested after show so that the shown field receives it.
                    dlg.getWindow().setSoftInputMode(16);
                    dlg.show();
                    etPassword.requestFocus();
                } else {
                    activity.showNoSecDialog();
                }
                break;
            case 2:
                MaterialAutoCompleteTextView view2 = (MaterialAutoCompleteTextView) target;
                // A negative position, as with keyboard selection, is replaced by the popup's list
                // selection; passing false to setText stops the dropdown from filtering again.
                int selection = position < 0 ? view2.getListSelection() : position;
                view2.setText(String.valueOf(view2.getAdapter().getItem(selection)), false);
                AdapterView.OnItemClickListener opc = view2.getOnItemClickListener();
                if (opc != null) {
                    // For keyboard selection the position and id are taken from the popup's
                    // selection, so the outer listener receives consistent values.
                    if (view == null || position < 0) {
                        position = selection;
                        id = view2.getAdapter().getItemId(selection);
                    }
                    opc.onItemClick(adapterview, view, position, id);
                }
                // The dropdown is closed only after the outer listener has returned.
                view2.dismissDropDown();
                break;
            case 3:
                ListSelectionFragment listSelectionFragment = (ListSelectionFragment) target;
                listSelectionFragment.listener.onItemSelected((LinkListItem) listSelectionFragment.items.get(position));
                break;
            case 4:
                ManufacturerFragment manufacturerFragment = (ManufacturerFragment) target;
                Manufacturer manufacturerInfo = (Manufacturer) manufacturerFragment.adapter.getItem(position);
                // A null entry also takes the ModelFragment path and carries null as its
                // manufacturer.
                if (manufacturerInfo == null || !"notlistedmanufacturer".equals(manufacturerInfo.manufacturerId)) {
                    ModelFragment fragment4 = new ModelFragment();
                    fragment4.modelInfo = (Manufacturer) manufacturerFragment.adapter.getItem(position);
                    fragment4.typeSettings = manufacturerFragment.manufacturerSettings;
                    fragment4.deviceInfo = manufacturerFragment.deviceInfo;
                    fragment4.navigator = manufacturerFragment.navigator;
                    manufacturerFragment.controller.connectPeripheral(fragment4, null);
                    break;
                }
                // The not-listed manufacturer opens a one-page slider with the not-listed URL and
                // a made-up model whose id is notlistedmodel and whose title is the localized
                // not-listed text.
                SliderPage[] pages = new SliderPage[1];
                pages[0] = new SliderPage(manufacturerFragment.getString(R.string.admin_external_intercom_not_listed_url), false, -1, null, null, false, false);
                WelveVelSliderFragment fragment2 = new WelveVelSliderFragment();
                fragment2.intercomModels = pages;
                fragment2.pageCount = 1;
                fragment2.adminSettings = manufacturerFragment.manufacturerSettings;
                fragment2.deviceInfo = manufacturerFragment.deviceInfo;
                fragment2.navigator = manufacturerFragment.navigator;
                fragment2.selectedModel = manufacturerInfo;
                String notListedModelStr = FenbevikUtils.getAppString(R.string.admin_external_intercom_not_listed);
                DeviceModel notListedModel = new DeviceModel();
                notListedModel.modelId = "notlistedmodel";
                notListedModel.title = notListedModelStr;
                fragment2.selectedType = notListedModel;
                manufacturerFragment.controller.connectPeripheral(fragment2, null);
                break;
            case 5:
                ModelFragment modelFragment = (ModelFragment) target;
                DeviceModel typeInfo = (DeviceModel) modelFragment.adapter.getItem(position);
                // Same split for models: only the notlistedmodel id goes to the slider, which
                // keeps the chosen manufacturer and sets this entry as the selected type.
                if (typeInfo == null || !"notlistedmodel".equals(typeInfo.modelId)) {
                    ConfigTask ct = new ConfigTask(0);
                    ct.device = modelFragment.typeSettings;
                    ct.settings = modelFragment.deviceInfo;
                    ct.target = modelFragment.controller;
                    ct.context = modelFragment.context;
                    ct.manufacturer = modelFragment.modelInfo;
                    ct.model = (DeviceModel) modelFragment.adapter.getItem(position);
                    // THREAD_POOL_EXECUTOR lets the task run in parallel with other AsyncTasks
                    // instead of waiting in the serial default queue.
                    ct.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    break;
                }
                SliderPage[] pages2 = new SliderPage[1];
                pages2[0] = new SliderPage(modelFragment.getString(R.string.admin_external_intercom_not_listed_url), false, -1, null, null, false, false);
                WelveVelSliderFragment fragment3 = new WelveVelSliderFragment();
                fragment3.intercomModels = pages2;
                fragment3.pageCount = 1;
                fragment3.adminSettings = modelFragment.typeSettings;
                fragment3.deviceInfo = modelFragment.deviceInfo;
                fragment3.navigator = modelFragment.navigator;
                fragment3.selectedModel = modelFragment.modelInfo;
                fragment3.selectedType = typeInfo;
                modelFragment.controller.connectPeripheral(fragment3, null);
                break;
            case 6:
                PeripheralListFragment peripheralListFragment = (PeripheralListFragment) target;
                FirewallSettingsCallbacks callbacks = peripheralListFragment.peripheralRepository;
                Peripheral peripheral = (Peripheral) peripheralListFragment.peripheralList.get(position);
                callbacks.owner.openPeripheral(peripheral, false);
                break;
            case 7:
                TransponderListFragment transponderListFragment = (TransponderListFragment) target;
                transponderListFragment.listener.onTransponderSelected(transponderListFragment.credentialType, (Transponder) transponderListFragment.credentials.get(position));
                break;
            default:
                DeviceListFragment deviceListFragment = (DeviceListFragment) target;
                LinkListItem linkListItem = (LinkListItem) deviceListFragment.adapter.items.get(position);
                // Only DeviceListItem rows react; null and other rows are ignored. A missing
                // version shows the not-ready dialog, isAtLeastMajor(104) being false shows the
                // not-supported dialog, and otherwise the proceed screen opens.
                if (linkListItem != null && (linkListItem instanceof DeviceListItem)) {
                    DeviceListItem di2 = (DeviceListItem) linkListItem;
                    Version version = di2.version;
                    if (version == null) {
                        DialogUtils.showOkDialog(deviceListFragment.getActivity(), deviceListFragment.getString(R.string.reset_factory_reset_not_ready));
                    } else if (!version.isAtLeastMajor(104)) {
                        DialogUtils.showConfirmDialog(deviceListFragment.getActivity(), deviceListFragment.getString(R.string.reset_factory_reset_not_supported), deviceListFragment.getString(R.string.error), null, null);
                    } else {
                        FactoryResetProceedFragment fragment5 = new FactoryResetProceedFragment();
                        fragment5.deviceInfo = di2;
                        deviceListFragment.showFragment(fragment5);
                    }
                }
                break;
        }
    }

    public ItemClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
