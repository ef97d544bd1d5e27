/*
 * Handles taps on the rows of the settings tab, with the index given at construction choosing the
 * action. Most indices open another screen through host.showFragment. Index 0 shows an info
 * dialog, 2 opens the manual URL in a browser, and 6 and 7 open news feeds. Index 1 builds the
 * list of device models with their Wi-Fi guide pages before showing it in a ListSelectionFragment.
 * Any index outside 0 to 8 clears the device selection and opens the device settings screen with
 * no active device.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import com.fenbevik.fenbevik.R;

import app.admin.ListSelectionFragment;
import app.admin.MessageDialogFragment;
import app.admin.BaseFragment;
import app.action.TypedHolder;
import app.device.NewsFeed;
import app.device.NewsType;
import device.DeviceModel;
import app.settings.factoryreset.DeviceListFragment;
import app.util.StringUtils;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.device.DeviceA1121;
import de.solnotia.intercomlib.models.device.DeviceA1122;
import de.solnotia.intercomlib.models.device.DeviceBillboardA104x;
import de.solnotia.intercomlib.models.device.DeviceBirdGuard;
import de.solnotia.intercomlib.models.device.DeviceFenbeVik10x;
import de.solnotia.intercomlib.models.device.DeviceFenbeVik11x;
import de.solnotia.intercomlib.models.device.DeviceFenbeVik20x;
import de.solnotia.intercomlib.models.device.DeviceFenbeVik21x;
import de.solnotia.intercomlib.models.device.DeviceFenbeVik30x;
import de.solnotia.intercomlib.models.device.DeviceDoorKing1812x;
import de.solnotia.intercomlib.models.device.peripheral.DeviceFenbeVikIpMiniDomeCameraA1131;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;


import java.util.ArrayList;

public final class SettingsClickListener implements View.OnClickListener {
    public final int index;
    public final SettingsFragment host;

    public SettingsClickListener(SettingsFragment host, int index) {
        this.index = index;
        this.host = host;
    }

    @Override
    public final void onClick(final View view) {
        SettingsFragment host = this.host;

        int index = this.index;

        switch (index) {
            case 0:
                // The info text takes the setting's own name as its format argument, and that name
                // is also the title. The dialog goes through the activity's fragment manager.
                MessageDialogFragment dialog = new MessageDialogFragment(0);
                dialog.message = host.getString(R.string.settings_lanonly_info, host.getString(R.string.settings_lanonly));
                dialog.title = host.getString(R.string.settings_lanonly);
                dialog.show(host.getActivity().getFragmentManager(), null);
                return;
            case 1:
                ListSelectionFragment listFragment = new ListSelectionFragment();
                // A pick in the list is reported back through a TypedHolder of kind 10 that wraps
                // this listener.
                TypedHolder listener = new TypedHolder(this, 10);
                // The raw list holds the fixed device models followed by every peripheral from
                // Peripheral.createAll; the loop below reads each entry as a DeviceModel.
                ArrayList devices = new ArrayList<>();

                devices.add(new DeviceFenbeVik10x());
                devices.add(new DeviceFenbeVik11x());
                devices.add(new DeviceFenbeVik20x());
                devices.add(new DeviceFenbeVik21x());
                devices.add(new DeviceDoorKing1812x());
                devices.add(new DeviceA1121());
                devices.add(new DeviceA1122());
                devices.add(new DeviceFenbeVik30x());
                devices.add(new DeviceBirdGuard());
                devices.add(new DeviceBillboardA104x());
                devices.add(new DeviceFenbeVikIpMiniDomeCameraA1131());
                devices.addAll(Peripheral.createAll());

                ArrayList<DeviceModel> wifiDevices = new ArrayList();

                // Devices with Wi-Fi get their guide pages; device-specific resources fall back to the defaults
                for (final DeviceModel device : (ArrayList<DeviceModel>) devices) {
                    // Only supported devices get fresh texts, images and urls lists. Unsupported
                    // ones are collected in wifiDevices and removed after the loop, because
                    // removing them inside the for-each would throw
                    // ConcurrentModificationException.
                    if (device.supported) {
                        device.images = new ArrayList<>();
                        device.urls = new ArrayList<>();
                        device.texts = new ArrayList<>();

                        String className = device.getClass().getSimpleName();
                        Context context = IntercomApp.appContext;

                        // Pages 0 to 5 are looked up by resource names built from the class's
                        // simple name, e.g. DeviceA1121_wifi_support_page_2_txt. A missing text,
                        // image or url falls back to the default_wifi_support_page_2_ resource of
                        // the same page and kind.
                        for (int i = 0; i <= 5; ++i) {
                            String text = StringUtils.getResourceString(context, className + "_wifi_support_page_" + i + "_txt");
                            String image = StringUtils.getResourceString(context, className + "_wifi_support_page_" + i + "_img");
                            String url = StringUtils.getResourceString(context, className + "_wifi_support_page_" + i + "_url");

                            if (text == null) {
                                text = StringUtils.getResourceString(context, "default_wifi_support_page_" + i + "_txt");
                            }

                            // The device name is passed twice, filling up to two %s placeholders
                            // in the page text.
                            text = String.format(text, device.deviceName, device.deviceName);

                            if (image == null) {
                                image = StringUtils.getResourceString(context, "default_wifi_support_page_" + i + "_img");
                            }

                            if (url == null) {
                                url = StringUtils.getResourceString(context, "default_wifi_support_page_" + i + "_url");
                                // Only default urls go through this formatting; device-specific
                                // urls are used as found.
                                url = String.format(url, "androidv460");
                                url = String.format(url, "androidv460");
                            }

                            // The three lists grow together, one entry per page, so index i in
                            // each refers to the same page.
                            device.texts.add(text);
                            device.images.add(image);
                            device.urls.add(url);
                        }
                    } else {
                        wifiDevices.add(device);
                    }
                }

                devices.removeAll(wifiDevices);

                listFragment.listener = listener;
                listFragment.items = devices;

                host.showFragment(listFragment);
                return;
            case 2:
                Resources res = host.getResources();
                String url = res.getString(R.string.url_manual);

                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }

                intent.setData(Uri.parse(url));
                host.startActivity(intent);
                return;
            case 3:
                host.showFragment(new DeviceListFragment());
                return;
            case 4:
                BaseFragment frag = new AdminLoginFragment();
                Intent i = new Intent();

                // The ADMIN role travels as the LoginType extra on the intent field of the
                // fragment, not on an activity intent.
                i.putExtra("LoginType", UserRole.ADMIN);
                frag.intent = i;

                host.showFragment(frag);
                return;
            case 5:
                host.showFragment(new InfoFragment());
                return;
            case 6:
                // The feed may be absent from the map; openNewsFeed then receives null.
                SettingsFragment.openNewsFeed(host, (NewsFeed) MainContainerActivity.newsFeeds.get(NewsType.PRODUCTION_NEWS));
                return;
            case 7:
                SettingsFragment.openNewsFeed(host, (NewsFeed) MainContainerActivity.newsFeeds.get(NewsType.FENBEVIK_NEWS));
                return;
            case 8:
                // The app security page (settings.SettingsFragment, not this tab).
                host.showFragment(new settings.SettingsFragment());
                return;
            default:
                // The device adapter is cleared and redrawn only when something is selected.
                if (host.deviceAdapter.selected.size() > 0) {
                    host.deviceAdapter.selected.clear();
                    host.deviceAdapter.notifyDataSetChanged();
                }

                // No device is made active, so the settings screen opens for a new device.
                host.deviceStore.setActive(null, null);

                // The device settings fragment gets an empty intent with no extras.
                frag = new DeviceSettingsFragment();
                frag.intent = new Intent();

                host.showFragment(frag);
        }
    }
}
