/*
 * Handles the buttons of the admin login screen, with the branch chosen by the action code given
 * at construction. Code 0 shows a QR code notice dialog, 1 lists discovered door stations with
 * their addresses, 2 submits the typed credentials, and any other code starts a QR scan once
 * camera permission is granted. Every branch reads its state from the AdminLoginFragment passed
 * in.
 */
package app.ui;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.fenbevik.fenbevik.R;

import app.admin.MessageDialogFragment;
import app.device.DiscoveredDevice;
import app.model.AddressResolver;
import app.util.AppUtils;
import app.util.StringUtils;

import java.net.InetAddress;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginClickListener implements View.OnClickListener {
    public final int action;
    public final AdminLoginFragment owner;

    public LoginClickListener(AdminLoginFragment adminLoginFragment, int i) {
        this.action = i;
        this.owner = adminLoginFragment;
    }

    @Override
    public final void onClick(View _unused) {
        AdminLoginFragment adminLoginFragment = this.owner;
        switch (this.action) {
            case 0:
                MessageDialogFragment messageDialogFragment = new MessageDialogFragment(0);
                // The peripheral wording, which names the device type, is used only when the
                // connection is WIFI and the device is a peripheral. Every other combination gets
                // the general notice with just the brand name.
                if (adminLoginFragment.connectionType != UserRole.WIFI || !adminLoginFragment.isPeripheral) {
                    messageDialogFragment.message = adminLoginFragment.getResources().getString(R.string.admin_login_qrcode_notice, new Object[]{adminLoginFragment.getString(StringUtils.getBrandResId())});
                } else {
                    messageDialogFragment.message = adminLoginFragment.getResources().getString(R.string.admin_login_qrcode_notice_peripheral, new Object[]{adminLoginFragment.deviceTypeName, adminLoginFragment.getString(StringUtils.getBrandResId())});
                }
                messageDialogFragment.show(adminLoginFragment.getActivity().getFragmentManager(), (String) null);
                return;
            case 1:
                ConcurrentHashMap<DiscoveredDevice, InetAddress> concurrentHashMap = AddressResolver.getInstance().hosts;
                AlertDialog.Builder builder = new AlertDialog.Builder(adminLoginFragment.context);
                builder.setTitle(adminLoginFragment.context.getResources().getString(R.string.doorstations));
                ListView listView = new ListView(adminLoginFragment.context);
                ArrayList arrayList = new ArrayList();
                // The key set of the concurrent map is copied to an array before iterating. Each
                // row shows the MAC address, then the IP address on a second line.
                for (Object next : ((AbstractMap) concurrentHashMap).keySet().toArray()) {
                    if (next instanceof DiscoveredDevice) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(adminLoginFragment.getString(R.string.macaddress));
                        sb.append(": ");
                        sb.append(((DiscoveredDevice) next).mac);
                        sb.append(" \n");
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(sb);
                        sb2.append(adminLoginFragment.getString(R.string.ipaddress));
                        sb2.append(": ");
                        sb2.append(concurrentHashMap.get(next).getHostAddress());
                        arrayList.add(sb2.toString());
                    }
                }
                // With no hosts the list still shows one row, the not-found text, so the dialog
                // always has content.
                if (arrayList.size() == 0) {
                    arrayList.add(adminLoginFragment.getString(R.string.search_doorstations_notfound));
                }
                listView.setAdapter(new ArrayAdapter(adminLoginFragment.context, android.R.layout.simple_list_item_1, arrayList));
                builder.setView(listView);
                builder.setPositiveButton(android.R.string.ok, new DialogDismissListener(13));
                builder.create().show();
                return;
            case 2:
                // Only the username is normalized; the password is passed exactly as typed.
                adminLoginFragment.login(StringUtils.normalize(adminLoginFragment.usernameEdit.getText().toString()), adminLoginFragment.passwordEdit.getText().toString(), false);
                return;
            default:
                // The scan starts only when requestPermission returns true; otherwise this click
                // does nothing more.
                if (AppUtils.requestPermission(adminLoginFragment.getActivity(), "android.permission.CAMERA", 1651)) {
                    AdminLoginFragment.startQrScan(adminLoginFragment);
                    return;
                }
                return;
        }
    }
}
