/*
 * Shows a device's Wi-Fi networks, read from a JSON string passed in the intent, and lets the user
 * pick one by tapping it or by scanning a Wi-Fi QR code. parseWlanList turns the JSON into
 * ServiceEntry items held in networks, which is handed to WifiListAdapter. A scanned code is
 * matched against the adapter's items and checked for a supported type and encryption. The ssid
 * and password fields are then filled, and confirmSelection hands the work to a background
 * MultiTask. canSave tears down any temporary Wi-Fi connection and always returns false.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.fenbevik.fenbevik.R;
import com.google.zxing.Result;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.client.result.WifiResultParser;

import app.admin.BaseFragment2;
import app.dialog.HudManager;
import app.model.DoorcomClient;
import app.util.AppUtils;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.activities.QRScan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WlanListActivity extends BaseFragment2 {

    public static final DoorcomClient DEFAULT_MODE = DoorcomClient.instance;

    public JSONObject wlanList = null;
    public ListView wlanListView;
    public ArrayList networks;
    public WifiListAdapter adapter;
    public String adminUser;
    public String adminPass;
    public String ssid = null;
    public String password = null;
    /**
     * canSave skips the disconnect only when this is -1 and networkCallback is null.
     */
    public int netId;
    public ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Stays null when the JSON has no "SupportedTypes" key, and is passed as is to
     * ServiceEntry.matchesAny.
     */
    public ArrayList supportedTypes;
    public boolean httpsSupported;
    public boolean hasSpeaker;
    public Handler handler;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the base onCreateView runs, so the value is in place when that call uses
        // it.
        layoutId = R.layout.activity_wlanlistactivity;
        super.onCreateView(inflater, container, savedInstanceState);

        Intent intent;
        // handler doubles as a run-once guard: when the view is created again, setup is skipped
        // and the existing rootView is returned.
        if (handler == null) {
            handler = new Handler();
            intent = this.intent;
            try {
                // If the extra is not valid JSON, the exception is caught and the reads after it
                // never run. adminUser and adminPass then stay null and both flags stay false.
                wlanList = new JSONObject(intent.getStringExtra("wlanlist"));
                adminUser = intent.getStringExtra("adminuser");
                adminPass = intent.getStringExtra("adminpass");
                // A missing extra counts as true for both flags.
                httpsSupported = intent.getBooleanExtra("https-supported", true);
                hasSpeaker = intent.getBooleanExtra("has-speaker", true);
                intent.getStringExtra("wlanlist");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wlanListView = (ListView) findViewById2(R.id.wlanlistview);

            Button qrButton = (Button) findViewById2(R.id.wifi_list_qrButton);
            qrButton.setOnClickListener(new CameraPermissionClickListener(this, 0));

            findViewById2(R.id.scanButton).setOnClickListener(new CameraPermissionClickListener(this, 1));


            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String message = String.format(context.getResources().getString(R.string.wifi_select_info), AppUtils.buildBaseUrl(context, context.getResources().getString(R.string.url_wifi)));
            builder.setTitle(context.getResources().getString(R.string.wifi_select));
            builder.setMessage(message);
            builder.setPositiveButton(context.getResources().getString(R.string.common_ok), new DialogDismissListener(25));
            builder.show();

            // Must run before the adapter is built, because it creates networks when networks is
            // still null.
            parseWlanList();
            adapter = new WifiListAdapter(this, context, networks);
            wlanListView.setAdapter(adapter);

            wlanListView.setOnItemClickListener(new ItemClickListener(this, 1));
        }

        return rootView;
    }

    public static void startQrScan(WlanListActivity fragment) {
        Intent intent = new Intent(fragment.context, QRScan.class);
        // Passes the caller's simple class name under "owner". Request code 1 is not checked again
        // in onActivityResult.
        intent.putExtra("owner", fragment.getClass().getSimpleName());
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantedResults) {
        // 1651 is the camera permission request code. The scan starts only if the first result is
        // granted; a denial does nothing.
        if (requestCode == 1651 && grantedResults.length > 0 && grantedResults[0] == PackageManager.PERMISSION_GRANTED) {
            startQrScan(this);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called on every result, including cancelled ones.
        MainContainerActivity.markRestartPending();
        if (resultCode == Activity.RESULT_OK && data != null) {
            String data2 = data.getStringExtra("data");
            // The raw scanned text is wrapped in a ZXing Result. WifiResultParser returns null
            // when the text is not a Wi-Fi QR payload, which leads to the wrong-QR message.
            WifiParsedResult result = new WifiResultParser().parse(new Result(data2, null, null, null));
            if (result != null) {
                ServiceEntry entry = null;
                // Probe entry with quality -1: an encryption of "nopass" counts as open, and any
                // other value counts as secured. Whether indexOf finds a list entry depends on how
                // ServiceEntry defines equality.
                ServiceEntry toLookFor = new ServiceEntry(result.getSsid(), -1, !"nopass".equals(result.getNetworkEncryption()),
                        Collections.singletonList(result.getNetworkEncryption()));
                int index = adapter.items.indexOf(toLookFor);
                if (index >= 0) {
                    entry = (ServiceEntry) adapter.items.get(index);
                }
                if (entry != null) {
                    // The type check comes first, so a network of an unsupported type gets that
                    // dialog even if it would also fail the enabled check.
                    if (!entry.matchesAny(supportedTypes)) {
                        showUnsupportedTypeDialog();
                    } else if (entry.enabled) {
                        // Both values come from the QR code, not from the list entry, and must be
                        // set before confirmSelection starts the task.
                        password = result.getPassword();
                        ssid = result.getSsid();
                        confirmSelection();
                    } else {
                        showNoSecDialog();
                    }
                    return;
                }
                // The code was a valid Wi-Fi code, but its network is not among the listed ones.
                HudManager.showErrorHud(context, context.getResources().getString(R.string.config_wifi_setup_not_in_list));
            } else {
                HudManager.showErrorHud(context, context.getResources().getString(R.string.wrong_qr));
            }
        }
    }

    public final void showNoSecDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.config_wifierror));
        builder.setMessage(context.getResources().getString(R.string.nosec_not_supported));
        builder.setPositiveButton(context.getResources().getString(R.string.common_ok), new DialogDismissListener(27));
        builder.show();
    }

    public final void showUnsupportedTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.config_wifierror));
        builder.setMessage(context.getResources().getString(R.string.wifi_type_not_supported));
        builder.setPositiveButton(context.getResources().getString(R.string.common_ok), new DialogDismissListener(28));
        builder.show();
    }

    @Override
    public final boolean canSave() {
        if (netId != -1 || networkCallback != null) {
            try {
                // Errors from the disconnect are only logged; the method returns false either way.
                AppUtils.disconnectWifi(context, netId, networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public final void confirmSelection() {
        // MultiTask mode 4 runs in the background with the ssid and password already stored on
        // this fragment.
        new MultiTask(this, 4).execute(new String[0]);
    }

    public final void parseWlanList() {
        // Reset first, so a list without "SupportedTypes" leaves it null and drops any earlier
        // value.
        supportedTypes = null;
        // The existing list is cleared rather than replaced, so anything holding the same
        // reference sees the new contents.
        if (networks == null) {
            networks = new ArrayList();
        } else {
            networks.clear();
        }
        // A JSONException partway through stops parsing and keeps the entries already added.
        try {
            JSONArray jSONArray = wlanList.getJSONArray("Wlan");
            if (wlanList.has("SupportedTypes")) {
                supportedTypes = new ArrayList();
                JSONArray jSONArray2 = wlanList.getJSONArray("SupportedTypes");
                for (int i = 0; i < jSONArray2.length(); i++) {
                    supportedTypes.add(jSONArray2.getString(i));
                }
            }
            if (jSONArray != null) {
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    String sSID = jSONArray.getJSONObject(i2).getString("SSID");
                    // Quality arrives as a string and must be a decimal integer. A non-numeric
                    // value throws NumberFormatException, which the JSONException handler does not
                    // catch.
                    int parseInt = Integer.parseInt(jSONArray.getJSONObject(i2).getString("Quality"));
                    // Only "on" in any case counts as encrypted: "ON" gives true, while "off" or
                    // "WPA2" give false.
                    boolean equalsIgnoreCase = "on".equalsIgnoreCase(jSONArray.getJSONObject(i2).getString("Encryption"));
                    List arrayList;
                    if (jSONArray.getJSONObject(i2).has("Types")) {
                        arrayList = new ArrayList();
                        JSONArray jSONArray3 = jSONArray.getJSONObject(i2).getJSONArray("Types");
                        for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                            arrayList.add(jSONArray3.getString(i3));
                        }
                    } else {
                        // No "Types" key gives a null type list rather than an empty one.
                        arrayList = null;
                    }
                    networks.add(new ServiceEntry(sSID, parseInt, equalsIgnoreCase, arrayList));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
