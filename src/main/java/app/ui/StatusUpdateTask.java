/*
 * Keeps the status icons of a SettingsFragment's device list current in two steps. Mode 0 renames
 * the running thread and posts a mode 1 task to the fragment's handler, but only while the
 * fragment is BaseActivity.currentFragment. Mode 1 picks a drawable for every device of every
 * intercom and redraws only rows whose drawable changed. device.pendingCount holds the resource id
 * last applied to that device.
 */
package app.ui;

import androidx.core.content.res.ResourcesCompat;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.activities.BaseActivity;

import app.adapter.SwipeDeleteAdapter;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.model.MonitorRegistry;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StatusUpdateTask implements Runnable {
    public final SettingsFragment host;
    public final int mode;

    public StatusUpdateTask(SettingsFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    public void run() {
        switch (this.mode) {
            case 0: {
                Thread.currentThread().setName("StatusUpdater");
                SettingsFragment fragment = this.host;
                fragment.getClass();
                if (fragment == BaseActivity.currentFragment) {
                    fragment.handler.post(new StatusUpdateTask(fragment, 1));
                    return;
                }
                return;
            }
            default: {
                SettingsFragment fragment = this.host;
                // No icons are touched while initialized is set or the adapter has pending items.
                // The same test is repeated per device, so a pass stops redrawing as soon as
                // either becomes true.
                if (fragment.initialized || fragment.deviceAdapter.hasPendingItems()) {
                    return;
                }
                // Any exception in the pass is printed and the rest of that pass is skipped.
                try {
                    List<IntercomInfo> intercoms = fragment.deviceStore.getDeviceList(true);
                    for (int i = 0; i < ((ArrayList) intercoms).size(); ++i) {
                        IntercomInfo intercom = (IntercomInfo) ((ArrayList) intercoms).get(i);
                        Iterator deviceIterator = intercom.devices.iterator();


                        while (deviceIterator.hasNext()) {
                            IntercomDevice device = (IntercomDevice) deviceIterator.next();
                            int res;
                            // A launched session shows an online drawable for every device.
                            // Otherwise the monitor's isActive picks online or offline, with a
                            // separate drawable set depending on isFenbevikBrand.
                            if (fragment.sessionState.launched) {
                                if (AppUtils.isFenbevikBrand()) {
                                    res = R.drawable.signalonline;
                                } else {
                                    res = R.drawable.ios7greensignal;
                                }
                            } else if (AppUtils.isFenbevikBrand()) {
                                if (MonitorRegistry.getInstance().isActive(device)) {
                                    res = R.drawable.signalonline;
                                } else {
                                    res = R.drawable.signaloffline;
                                }
                            } else if (!MonitorRegistry.getInstance().isActive(device)) {
                                res = R.drawable.ios7redsignal;
                            } else {
                                res = R.drawable.ios7greensignal;
                            }

                            // When isFenbevikBrand is false, a connected device shows the phone
                            // icon over any signal icon. Example: an active, connected device
                            // first gets ios7greensignal, then phone_icon.
                            if (!AppUtils.isFenbevikBrand() && MonitorRegistry.getInstance().isConnected(device)) {
                                res = R.drawable.phone_icon;
                            }

                            // The drawable is loaded and the row notified only when the resource
                            // id differs from the stored one, so unchanged rows are not redrawn on
                            // every pass.
                            if (!fragment.initialized && !fragment.deviceAdapter.hasPendingItems() && (device.pendingCount == -1 || device.pendingCount != res)) {
                                device.icon = ResourcesCompat.getDrawable(fragment.getResources(), res, null);
                                device.pendingCount = res;
                                SwipeDeleteAdapter adapter = fragment.deviceAdapter;
                                adapter.notifyItemChanged(adapter.items.indexOf(device));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
