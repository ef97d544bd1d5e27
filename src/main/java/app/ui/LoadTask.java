/*
 * Runs one of two background loads for settings screens, chosen by which constructor built the
 * task. Kind 0 re-fetches a device's account through DoorcomClient, checks the license, restores
 * the mock-up flag and static address saved before the fetch, registers the account, and may
 * toggle the door event; it then reports a ConnectResult to the device settings fragment. Kind 1
 * runs network discovery, waits for it to end, and turns the found hosts into items for a factory
 * reset device list, starting a follow-up task for each item. onPreExecute, doInBackground and
 * onPostExecute each switch on the same kind.
 */
package app.ui;

import android.view.View;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;

import app.admin.BaseFragment2;
import app.adapter.LinkItemAdapter;
import app.peripheral.settings.SettingsCallbacks;
import app.device.DeviceListItem;
import app.device.DiscoveredDevice;
import app.device.DemoAccountManager;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.errors.ConnectException;
import app.errors.DeviceException;
import app.errors.LicenseException;
import app.model.AddressResolver;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.settings.factoryreset.DeviceListFragment;
import app.util.FenbevikUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public final class LoadTask extends AsyncTask {
    public final int kind;
    /**
     * For kind 0, the lock state to apply. The kind 1 constructor does not set it; when false,
     * kind 1 shows and later dismisses a spinner HUD, and when true it stops the refresh indicator
     * instead.
     */
    public boolean flag;
    public final BaseFragment2 owner;

    public LoadTask(DeviceSettingsFragment fragment, boolean value) {
        this.kind = 0;
        this.owner = fragment;
        this.flag = value;
    }

    public LoadTask(DeviceListFragment deviceListFragment) {
        this.kind = 1;
        this.owner = deviceListFragment;
    }

    @Override
    public final Object doInBackground(final Object[] array) {
        switch (this.kind) {
            default: {
                final Void[] array2 = (Void[])array;
                // Starts discovery with the fragment's activity; the loop below polls the shared
                // discovering flag every 100 ms until it clears.
                AddressResolver.getInstance().startDiscovery(((DeviceListFragment)this.owner).getActivity());
                // Wait until the discovery run is over.
                while (AddressResolver.getInstance().discovering) {
                    try {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException ex) {
                        ((Throwable)ex).printStackTrace();
                    }
                }
                // Returns the shared hosts map, which onPostExecute reads as discovered device
                // mapped to address.
                return AddressResolver.getInstance().hosts;
            }
            case 0: {
                final Void[] array3 = (Void[])array;
                System.currentTimeMillis();
                final DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment)this.owner;
                final IntercomDevice selectedDevice = deviceSettingsFragment.selectedDevice;
                // mockUpMode is saved before the fetch replaces the account and is written onto
                // the new account afterwards; with no selected device it stays false.
                boolean b;
                if (selectedDevice != null) {
                    b = deviceSettingsFragment.account.mockUpMode;
                }
                else {
                    b = false;
                }
                try {
                    // The static address is saved and restored the same way.
                    String staticAddress = null;
                    if (selectedDevice != null) {
                        staticAddress = deviceSettingsFragment.account.staticAddress;
                    }
                    final DoorcomClient instance = DoorcomClient.instance;
                    final IntercomInfo account = deviceSettingsFragment.account;
                    final Context context = deviceSettingsFragment.context;
                    instance.getClass();
                    // Passes the old account, and whether cloud recording is allowed on it (true
                    // when there is no old account). selectedDevice is dereferenced here, so a
                    // null device ends in the generic catch as a failed result.
                    final IntercomInfo user = instance.fetchUser(selectedDevice.deviceId, selectedDevice.password, account, account == null || account.isCloudRecordingAllowed(), false, context);
                    deviceSettingsFragment.account = user;
                    if (user != null) {
                        // An unlicensed account ends as a failed result that carries a
                        // LicenseException through one of the catches below.
                        if (!user.isLicensed()) {
                            throw new LicenseException();
                        }
                        // Re-resolves the selected device by id in the fresh account, so the later
                        // steps change the new object.
                        deviceSettingsFragment.selectedDevice = deviceSettingsFragment.account.findDevice(deviceSettingsFragment.selectedDevice.deviceId);
                        deviceSettingsFragment.account.mockUpMode = b;
                        // An account with no output switches push off for the device.
                        if (!deviceSettingsFragment.account.hasAnyOutput()) {
                            deviceSettingsFragment.selectedDevice.enabledPush = false;
                        }
                        deviceSettingsFragment.account.staticAddress = staticAddress;
                        IntercomRegistry.getInstance().addDevice(deviceSettingsFragment.getAppContext(), deviceSettingsFragment.account);
                        // The door event is sent only when the switch view exists, the device is
                        // pinned and the requested flag differs from its locked state. A false
                        // reply becomes an IOException, so locked changes only on success.
                        if (deviceSettingsFragment.doorAutomaticSwitch != null && deviceSettingsFragment.selectedDevice.pinned && this.flag != deviceSettingsFragment.selectedDevice.locked) {
                            if (!instance.enableEvent(deviceSettingsFragment.context, deviceSettingsFragment.selectedDevice, deviceSettingsFragment.account, deviceSettingsFragment.selectedDevice.resolveDoorbell(deviceSettingsFragment.account.isSipRegistrable(), deviceSettingsFragment.account.isSip, deviceSettingsFragment.account.hasNoSipAccount(), deviceSettingsFragment.account.getPhoneNumberList(), deviceSettingsFragment.account.isDoorbellPresent(), deviceSettingsFragment.account.sipUser), this.flag)) {
                                throw new IOException();
                            }
                            deviceSettingsFragment.selectedDevice.locked = this.flag;
                        }
                    }
                    // Success needs both a fetched account and a device found in it. A null fetch
                    // gives false with no error.
                    return new ConnectResult(deviceSettingsFragment.account != null && deviceSettingsFragment.selectedDevice != null, null);
                }
                catch (DeviceException ex5) {
                    return new ConnectResult(false, ex5);
                }
                catch (ConnectException ex4) {
                    return new ConnectResult(false, ex4);
                }
                catch (final Exception ex2) {
                    ex2.getMessage();
                    System.currentTimeMillis();
                    ((Throwable)ex2).printStackTrace();
                    return new ConnectResult(false, ex2);
                }
            }
        }
    }

    @Override
    public final void onPostExecute(final Object o) {
        switch (this.kind) {
            default: {
                final ConcurrentMap concurrentMap = (ConcurrentMap)o;
                final DeviceListFragment deviceListFragment = (DeviceListFragment)this.owner;
                if (!this.flag) {
                    HudManager.dismissHud();
                }
                else {
                    deviceListFragment.refreshLayout.setRefreshing(false);
                }
                Iterator<Map.Entry<DiscoveredDevice, InetAddress>> iterator = concurrentMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<DiscoveredDevice, InetAddress> next = iterator.next();
                    final DiscoveredDevice discoveredDevice = next.getKey();
                    final InetAddress inetAddress = next.getValue();
                    final String lowerCase = discoveredDevice.mac.toLowerCase();
                    // Only devices whose MAC address has one of these vendor prefixes are listed.
                    if (lowerCase.startsWith("1ccae3") || lowerCase.startsWith("58d8a7")) {
                        final DeviceListItem deviceListItem = new DeviceListItem();
                        deviceListItem.id = inetAddress.getHostAddress();
                        deviceListItem.subtitle = discoveredDevice.mac;
                        deviceListItem.title = FenbevikUtils.macToName(deviceListItem.subtitle);
                        // An item equal to one already listed is not added again, but a follow-up
                        // task still starts for it.
                        if (!deviceListFragment.devices.contains(deviceListItem)) {
                            deviceListFragment.devices.add(deviceListItem);
                        }
                        // Each item gets its own BackgroundTask2 on the thread pool, with a
                        // SettingsCallbacks of kind 17 that wraps this task, so tasks for several
                        // items can run in parallel.
                        final BackgroundTask2 t = new BackgroundTask2(deviceListFragment.context);
                        t.param = new SettingsCallbacks(this, 17);
                        t.data = deviceListItem;
                        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                }
                final TextView textView = (TextView)deviceListFragment.findViewById2(R.id.fragment_settings_factory_reset_empty_tv);
                // The empty message depends on the whole discovered map, not on the filtered list.
                // Hosts with other prefixes therefore hide it even when nothing is listed.
                if (concurrentMap.size() == 0) {
                    textView.setVisibility(View.VISIBLE);
                }
                else {
                    textView.setVisibility(View.GONE);
                }
                try {
                    // The adapter is built on a copy of devices, so it does not see later changes
                    // to that list. A failure here is only logged.
                    final LinkItemAdapter linkItemAdapter = deviceListFragment.adapter = new LinkItemAdapter(deviceListFragment.context, new ArrayList(deviceListFragment.devices));
                    deviceListFragment.deviceList.setAdapter(linkItemAdapter);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }

            case 0: {
                final ConnectResult connectResult = (ConnectResult)o;
                final DeviceSettingsFragment deviceSettingsFragment = (DeviceSettingsFragment)this.owner;
                // In demo mode, a successful save refreshes the demo account before the result is
                // handed on.
                if (connectResult.success && DemoAccountManager.getInstance().launched) {
                    DemoAccountManager.getInstance().refresh(deviceSettingsFragment.context, true);
                }
                // A cancelled task leaves both the HUD and the fragment untouched.
                if (!this.isCancelled()) {
                    HudManager.dismissHud();
                    deviceSettingsFragment.onSaveFinished(connectResult.success, connectResult.error);
                }
                return;
            }
        }
    }

    @Override
    public void onPreExecute() {
        switch (this.kind) {
            default: {
                super.onPreExecute();
                return;
            }
            case 1: {
                final DeviceListFragment deviceListFragment = (DeviceListFragment)this.owner;
                final FragmentActivity activity = deviceListFragment.getActivity();
                // With flag false, shows a spinner HUD that onPostExecute dismisses; a missing
                // activity skips it.
                if (activity != null && !this.flag) {
                    HudManager.showSpinnerHud(activity, FenbevikUtils.getAppString(R.string.common_process_load_pending));
                }
                // Clears the old entries and refreshes any existing adapter, so stale devices
                // disappear while discovery runs.
                deviceListFragment.devices.clear();
                final BaseAdapter adapter = deviceListFragment.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
