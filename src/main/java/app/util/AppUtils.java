package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;
import android.content.pm.ShortcutManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;
import androidx.fragment.app.FragmentActivity;

import com.fenbevik.fenbevik.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import de.solnotia.intercomlib.activities.MainContainerActivity;
import de.solnotia.intercomlib.app.C2DMLibReceiver;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import app.ui.DeviceManager;
import app.ui.NetworkAvailabilityCallback;
import app.model.CertificateManager;
import app.model.IntercomRegistry;
import app.support.InstallationId;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import net.digest.Encoding;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * This class provides common methods for the application package.
 *
 */
public abstract class AppUtils {


    public static boolean initialized = false;
    /**
     * Set to true only by bindWifiNetwork once the requested network is bound as process default;
     * connectWifi polls it.
     */
    public static boolean appActive = false;
    public static WifiNetworkCallback networkCallback = null;
    public static boolean networkBound = false;
    /** Whether loading the native RTSP library was tried (IntercomInfo.isRtspAvailable). */
    public static boolean rtspChecked = false;
    /** Whether the native RTSP library loaded; valid once rtspChecked is set. */
    public static boolean rtspAvailable = false;


    public static boolean isVersionChanged(Context context) {
        SharedPreferences versionPref = 
          context.getSharedPreferences(AppUtils.class.getName(), Context.MODE_PRIVATE);
        return !versionPref.contains("LastAppVersion")
                || !AppUtils.getAppVersionName(context).equals(
                        versionPref.getString("LastAppVersion", ""));
    }


    /**
     * This method stores current app version name as last app version to
     * preferences, if it has changed.
     * 
     * @param context The application context. 
     */
    public static void storeAppVersion(Context context) {
        if (isVersionChanged(context)) {
            SharedPreferences versionPref = 
              context.getSharedPreferences(AppUtils.class.getName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = versionPref.edit();
            prefEditor.putString("LastAppVersion",
                    AppUtils.getAppVersionName(context));
            prefEditor.commit();
        }
    }


    /**
     * Creates, initializes, and displays an app update reminder dialog.
     *
     * @param context The application context. 
     */
    public static void showUpdateDialog(Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Update necessary");
        alert.setPositiveButton("Update", new DialogClickListener(context, 0));
        alert.setNegativeButton("OK", new OkClickListener(0));
        alert.setMessage(R.string.app_update_message);
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    /**
     * Retrieves, and encodes the application version info.
     *
     * @param context The application context. 
     * @return The application version info
     */
    public static String getVersionInfo(Context context) {
        Resources res = context.getResources();
        boolean bluestacks = res.getBoolean(R.bool.isForBluestacks);
        String infoLabel;
        if (isMyIntercomBrand()) {
            infoLabel = res.getString(R.string.info_version_label_myintercom);
        }
        else if (isIndoorStationBrand()) {
            infoLabel = res.getString(R.string.info_version_label_indoorstation);
        }
        else if (isTcBehnkeBrand()) {
            infoLabel = res.getString(R.string.info_version_label_tcbehnke);
        }
        else {
            infoLabel = res.getString(R.string.info_version_label_fenbevik);
        }
        String versionStr = String.format(infoLabel,bluestacks ? "Bluestacks" : "Android",
            getAppVersionName(context));

        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Date date = new Date(1739169722494L);
            versionStr += " (" + "Debug" + " - " + format.format(date) + ")";
        } else {
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Date date = new Date(1739169722494L);
            versionStr += " (" + format.format(date) + ")";
        }
        return versionStr;
    }


    /**
     * This method checks whether WiFi is connected
     *
     * @param networkId The expected network id, or -1 for any network.
     * @param context The application context. 
     * @return Wifi connectivity status.
     */
    public static boolean isWifiConnected(int networkId, Context context) {
        boolean isWifiConnected = false;
        boolean isValidNetworkId = false;

        WifiManager mWifiManager =
            (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        int currentId = info.getNetworkId();
        if(currentId != -1) {
            ConnectivityManager conMan =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean isConnected = netInfo.isConnected();

            // only true if no network was requested or
            // if currently established network id is the same as expected network id
            isValidNetworkId = (networkId == -1) || (networkId == info.getNetworkId());
            isWifiConnected = (isValidNetworkId &&
                                info.getSupplicantState() == SupplicantState.COMPLETED &&
                                info.getIpAddress() != 0);
        }
        return isWifiConnected;
    }



    /**
     * Returns 1 on Q and later once the request is filed, since no network id exists there;
     * otherwise the id of the added or reused configuration, or -1 when the SSID is empty.
     */
    public static int connectWifi(Context context, String ssid, final NetworkAvailabilityCallback networkAvailableCallback) {
        int networkId = -1;

        if (!"".equals(ssid)) {

            // The result is discarded; the call has no effect on networkId.
            isWifiConnected(networkId, context);

            WifiManager mWifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid)
                        .build();
                NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(specifier)
                        .build();
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                connectivityManager.requestNetwork(request, networkAvailableCallback);
                return 1;

            } else {
                mWifiManager.setWifiEnabled(true);
                WifiConfiguration wifiConf = new WifiConfiguration();
                // WifiConfiguration expects the SSID wrapped in double quotes; the same quoted
                // form is compared against the configured networks below.
                wifiConf.SSID = "\"" + ssid + "\"";
                wifiConf.preSharedKey = "\"doorbird\"";

                try {

                    List<WifiConfiguration> configuredNetworks =
                        ((WifiManager) context.getApplicationContext()
                             .getSystemService(Context.WIFI_SERVICE))
                            .getConfiguredNetworks();
                    // If several configurations share the SSID, the last one wins.
                    for (WifiConfiguration wifiConfigCurrent : configuredNetworks) {
                        if (("\"" + ssid + "\"").equals(wifiConfigCurrent.SSID)) {
                            networkId = wifiConfigCurrent.networkId;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Already on the wanted network: only re-request and bind, without touching its
                // configuration.
                if (networkId != -1 && isWifiConnected(networkId, context)) {
                    requestWifiNetwork(networkId, context);
                    return networkId;
                }

                // Any older configuration of the same SSID is removed first so that addNetwork
                // creates a single fresh entry.
                if (networkId != -1) {
                    mWifiManager.removeNetwork(networkId);
                }
                networkId = mWifiManager.addNetwork(wifiConf);
                mWifiManager.disconnect();

                try {
                    // Waits at most 10 x 500 ms = 5 s. The loop keeps sleeping while Wi-Fi is
                    // still enabled, so in practice it usually runs the full 5 s.
                    for (int i=0; i < 10; i++) {
                        if (isWifiConnected(-1, context) || mWifiManager.isWifiEnabled()) {
                            Thread.sleep(500);
                        } else {
                            break;
                        }
                    }

                    // The callback is registered before enableNetwork so that bindWifiNetwork can
                    // catch the new network as soon as it becomes available.
                    requestWifiNetwork(networkId, context);
                    mWifiManager.enableNetwork(networkId, true);
                    mWifiManager.reconnect();

                    // Blocks up to 500 x 10 ms = 5 s waiting for bindWifiNetwork; the id is
                    // returned even if binding never happened.
                    for (int i=0; i < 500; i++) {
                        if (networkBound) {
                            break;
                        } else {
                            Thread.sleep(10);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return networkId;
    }



    /**
     * Clears networkBound and replaces any earlier pending callback, so that only one
     * WifiNetworkCallback is registered at a time.
     */
    public static void requestWifiNetwork(final int networkId, Context context)
    {
        networkBound = false;
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        // unregister network request if necessary
        if(networkCallback != null)
        {
            cm.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }

        WifiManager manager =
            (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        networkCallback = new WifiNetworkCallback(context, networkId);
        cm.requestNetwork(builder.build(), networkCallback);
    }

    /**
     * Binds only when the current Wi-Fi id matches networkId, or when networkId is -1; otherwise
     * networkBound stays false.
     */
    public static void bindWifiNetwork(Context context, final int networkId, Network network) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int currentId = -1;

        WifiManager manager =
            (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
        if (info != null) {
            currentId = info.getNetworkId();
        }

        if(info != null && (currentId == networkId || networkId == -1)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // deprecated in android api >= 23
                ConnectivityManager.setProcessDefaultNetwork(network);
            } else {
                // available since android api >= 23
                cm.bindProcessToNetwork(network);
            }

            // forget the pending network request
            networkCallback = null;
            networkBound = true;
        }
    }

    /**
     * Removes the configuration, disconnects if it is current or networkId is -1, then unbinds the
     * process from any network.
     */
    public static void disconnectWifi(Context context, int networkId,
        ConnectivityManager.NetworkCallback networkCallback)
    {
        WifiManager mWifiManager =
            (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(networkId != -1)
            mWifiManager.removeNetwork(networkId);

        WifiInfo info = mWifiManager.getConnectionInfo();
        // With networkId -1, whatever Wi-Fi is current gets disconnected.
        if(networkId == -1 || (info.getNetworkId() == networkId)) {
            mWifiManager.disconnect();
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // deprecated in android api >= 23
            ConnectivityManager.setProcessDefaultNetwork(null);
        } else {
            // available since android api >= 23
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.bindProcessToNetwork(null);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mWifiManager.removeNetworkSuggestions(new ArrayList<>());

                // unregister network request
                if(networkCallback != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        }
    }



    /** A string of the app's resources. */
    public static String getAppString(int resId) {
        return FenbevikUtils.getAppString(resId);
    }

    /** See {@link FenbevikUtils#macToName}. */
    public static String macToName(String mac) {
        return FenbevikUtils.macToName(mac);
    }

    /**
     * Checks whether current brand is Fenbevik or nor.
     *
     * @return Returns true if it's Fenbevik, else false.
     */
    public static boolean isFenbevikBrand() {
        return isFenbevikBrand(IntercomApp.instance.getResources());
    }

    /**
     * Checks whether current brand is Fenbevik or nor.
     *
     * @param resources The resources object to be checked.
     * @return Returns true if it's Fenbevik, else false.
     */
    public static boolean isFenbevikBrand(Resources resources) {
        String doorstationName = resources.getString(R.string.app_name_doorstation);
        // All brand checks compare the same app_name_doorstation string case-insensitively, so
        // exactly one brand can match, or none.
        return doorstationName.equalsIgnoreCase("FenbeVik");
    }

    /**
     * Checks whether current brand is IndoorStation or nor.
     *
     * @return Returns true if it's IndoorStation, else false.
     */
    public static boolean isIndoorStationBrand() {
        return isIndoorStationBrand(IntercomApp.instance.getResources());
    }

    /**
     * Checks whether current brand is IndoorStation or nor.
     *
     * @param resources The resources object to be checked.
     * @return Returns true if it's IndoorStation, else false.
     */
    public static boolean isIndoorStationBrand(Resources resources) {
        String doorstationName = resources.getString(R.string.app_name_doorstation);
        return doorstationName.equalsIgnoreCase("Indoor Station");
    }

    /**
     * Checks whether current brand is MyIntercom or nor.
     *
     * @return Returns true if it's MyIntercom, else false.
     */
    public static boolean isMyIntercomBrand() {
        return IntercomApp.instance.getResources()
                .getString(R.string.app_name_doorstation)
                .equalsIgnoreCase("myintercom");
    }

    /**
     * Checks whether current brand is TC Behnke or nor.
     *
     * @return Returns true if it's TC Behnke, else false.
     */
    public static boolean isTcBehnkeBrand() {
        return IntercomApp.instance.getResources()
                .getString(R.string.app_name_doorstation)
                .equalsIgnoreCase("TC Behnke");
    }

    /**
     * Checks whether current device is a tablet.
     *
     * @return Returns true if it's a tablet, else false.
     */
    public static boolean isTablet() {
        return IntercomApp.instance.getResources().getBoolean(R.bool.isTablet);
    }

    /*
     * The brand checks below are called under these names; each decides the brand from
     * app_name_doorstation like the checks above.
     */

    /** Whether the brand is Fenbevik (see {@link #isFenbevikBrand()}). */
    public static boolean isPrimaryBrand() {
        return isFenbevikBrand();
    }

    /** Whether the brand is Fenbevik (see {@link #isFenbevikBrand(Resources)}). */
    public static boolean isPrimaryBrand(Resources resources) {
        return isFenbevikBrand(resources);
    }

    /** Whether the brand is Fenbevik, with motion push and its own ringtones. */
    public static boolean isDefaultBrand() {
        return isFenbevikBrand();
    }

    /** Whether the brand is Fenbevik, the one with the demo account of type 5. */
    public static boolean isMainBrand() {
        return isFenbevikBrand();
    }

    /**
     * Whether the brand is Fenbevik, whose screens have the title-bar action box (save) instead of
     * the in-screen save buttons.
     */
    public static boolean isBrandedApp() {
        return isFenbevikBrand();
    }

    /** Whether the brand is Fenbevik (see {@link #isBrandedApp()}). */
    public static boolean isBrandedBuild(Resources resources) {
        return isFenbevikBrand(resources);
    }

    /** Whether the brand is Fenbevik, whose live view has the light button. */
    public static boolean isFenbevikLayout(Resources resources) {
        return isFenbevikBrand(resources);
    }

    /**
     * Whether the brand is Fenbevik, whose archive resets its event filter (onRefresh) when
     * another intercom is picked.
     */
    public static boolean isAlternateBrand() {
        return isFenbevikBrand();
    }

    /** Whether the brand is Fenbevik, the one with the full device administration. */
    public static boolean isFullVersion() {
        return isFenbevikBrand();
    }

    /** Same as {@link #isFullVersion()}, with the caller's resources. */
    public static boolean isTelevision(Resources resources) {
        return isFenbevikBrand(resources);
    }

    /** Whether the in-screen save button is hidden: on Fenbevik the title bar saves. */
    public static boolean isReadOnly() {
        return isBrandedApp();
    }

    /** Same as {@link #isReadOnly()}. */
    public static boolean isViewOnlyMode() {
        return isBrandedApp();
    }

    /** Same as {@link #isReadOnly()}. */
    public static boolean isSaveButtonHidden() {
        return isBrandedApp();
    }

    /** Whether the brand is Indoor Station, the one with the Axis camera settings. */
    public static boolean isAxisVariant() {
        return isIndoorStationBrand();
    }

    /** Same as {@link #isAxisVariant()}, with the caller's resources. */
    public static boolean isLargeScreen(Resources resources) {
        return isIndoorStationBrand(resources);
    }

    /** Whether the brand is TC Behnke, which accepts intercoms of type 0, 1 and 3. */
    public static boolean isWhiteLabelBrand() {
        return isTcBehnkeBrand();
    }

    /** Same as {@link #isWhiteLabelBrand()}. */
    public static boolean isPartnerBrand() {
        return isTcBehnkeBrand();
    }

    /** Whether the brand is TC Behnke, whose SIP intercoms have the SIP relay settings. */
    public static boolean isSipVariant() {
        return isTcBehnkeBrand();
    }

    /** Whether the brand is myintercom, which accepts intercoms of type 0, 2 and 3. */
    public static boolean isResellerBrand() {
        return isMyIntercomBrand();
    }

    /** Same as {@link #isResellerBrand()}. */
    public static boolean isOemVariant() {
        return isMyIntercomBrand();
    }

    /**
     * Whether the brand is none of Fenbevik, Indoor Station, myintercom and TC Behnke: such a build
     * brings its own live view class.
     */
    public static boolean isCustomBrand() {
        return !isFenbevikBrand() && !isIndoorStationBrand() && !isMyIntercomBrand() && !isTcBehnkeBrand();
    }


    /**
     * Empty text is tested for views that are neither kind; any failure yields false, meaning
     * left-to-right.
     */
    public static boolean isRtlText(View textView) {
        try {
            String textToCheck = "";
            if (textView instanceof TextView) {
                textToCheck = ((TextView)textView).getText().toString();
            } else if (textView instanceof EditText) {
                textToCheck = ((EditText) textView).getText().toString();
            }
            return BidiFormatter.getInstance().isRtl(textToCheck);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Parses the strings.xml generated Ringtone String arrays
     * and converts the given name to a uri.
     *
     * @param context The application context. 
     * @param name The ringtone name
     * @return The appropriate ringtone uri
     */
    public static int getRingtoneUri(Context context, String name) {
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.ringtone_names);
        String[] indices = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            indices[i] = String.valueOf(i);
        }
        String index = Encoding.mapLookup(names, indices, name);
        index = index != null ? index : "1";
        TypedArray ta = res.obtainTypedArray(R.array.ringtone_uris);
        int id = ta.getResourceId(Integer.parseInt(index), -1);
        ta.recycle();
        return id;
    }


    /**
     * Request given permission for this app. Opens a permission dialog if necessary.
     *
     * @param activity The application's activity
     * @param permission {@link android.Manifest.permission}
     * @param requestCode The callbacks request code. See {@link ActivityCompat.OnRequestPermissionsResultCallback}
     * @return true if the permission was already granted
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        return requestPermissions(activity, new String[]{ permission }, requestCode);
    }


    /**
     * Request given permissions for this app. Opens a permission dialog if necessary.
     *
     * @param activity The application's activity
     * @param permissions Array of {@link android.Manifest.permission}
     * @param requestCode The callbacks request code. See {@link ActivityCompat.OnRequestPermissionsResultCallback}
     * @return true if all permissions were already granted
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        boolean isPermissionGranted = false;
        try {
            if (activity == null) {
                return false;
            }
            int granted = PackageManager.PERMISSION_GRANTED;
            List<String> permissionsNeeded = new ArrayList<>();
            for (String permission : permissions) {
                granted = ContextCompat.checkSelfPermission(activity, permission);
                if (granted != PackageManager.PERMISSION_GRANTED) {
                    // Marker used in activity that a permission was not granted
                    MainContainerActivity.markRestartPending();

                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

                    permissionsNeeded.add(permission);
                }
            }
            if (permissionsNeeded.size() > 0) {
                // Only the missing permissions are requested, e.g. 2 of 3 if one was already
                // granted.
                ActivityCompat.requestPermissions(activity,
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        requestCode);
            } else {
                isPermissionGranted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isPermissionGranted;
    }



    /**
     * Stores the given image to a new or existing gallery of given name
     *
     * @param context The application context. 
     * @param finalBitmap Image to be saved
     * @param name Name of gallery
     * @return true on success. False otherwise.
     */
    public static boolean saveImageToGallery(final Context context, Bitmap finalBitmap, String name) {
        FileOutputStream fos;
        try {
            // getExternalFilesDir can return null, e.g. when storage is unavailable; the resulting
            // exception ends in false.
            File root = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            final String pictureDir = root.toString();
            String appName = context.getString(R.string.app_name_doorstation);
            File myDir = new File(pictureDir + "/" + appName);
            myDir.mkdirs();

            File file = new File(myDir + "/" + name + ".jpg");
            String path = file.getAbsolutePath();

            fos = new FileOutputStream(file);
            // Quality 100 is the maximum JPEG quality.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // The file is also copied into the shared gallery so that other apps can see it.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), file.getName(), file.getName());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Resizes a give bitmap to expected device ratio 4:3
     *
     * @param bitmap Image
     * @return Resized image or null if image was null
     */
    public static Bitmap scaleTo43(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        float heightAsWidth = (float) (bitmap.getHeight() * (4.0 / 3.0));
        float widthAsHeight = (float) (bitmap.getWidth() * 0.75);
        int scaleToY = Math.round(Math.max(bitmap.getHeight(), widthAsHeight));
        int scaleToWidth = Math.round(Math.max(bitmap.getWidth(), heightAsWidth));
        int foreBitWidth = bitmap.getWidth();
        int foreBitHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = (float) scaleToWidth / foreBitWidth;
        float scaleHeight = (float) scaleToY / foreBitHeight;
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, foreBitWidth,
                foreBitHeight, matrix, false);
        int resizedWidth = resizeBitmap.getWidth();
        int resizedHeight = resizeBitmap.getHeight();


        return resizeBitmap;
    }

    /**
     * This method buildes the appropriate base url, depending on the
     * running brand.
     *
     * @param context The application context. 
     * @param path The url path
     * @return The appropriate base url
     */
    public static String buildBaseUrl(final Context context, final String path) {
        String baseUrl = "";
        if (context.getResources().getString(R.string.app_name_doorstation)
                .equalsIgnoreCase("myintercom")) {
            baseUrl = context.getResources().getString(R.string.url_base_myi) + path;
        }
        else if (isIndoorStationBrand(context.getResources())) {
            baseUrl = context.getResources().getString(R.string.url_base_ids) + path;
        }
        else if (isFenbevikBrand(context.getResources())) {
            baseUrl = context.getResources().getString(R.string.url_base_dob) + path;
        }
        else {
            // Any brand that is not recognised, TC Behnke included, uses the myintercom base URL.
            baseUrl = context.getResources().getString(R.string.url_base_myi) + path;
        }
        return baseUrl;
    }


    /**
     * This method appends the local port number to, if available.
     *
     * @param intercomInfo The intercom info
     * @return The port suffix
     */
    public static String getPortSuffix(IntercomInfo intercomInfo) {
        String portSuffix = "";
        if (intercomInfo.tokenHash != null && intercomInfo.tokenHash.length() > 0) {
            portSuffix = ":" + intercomInfo.tokenHash;
        }
        return portSuffix;
    }


    /**
     * This method capitalizes a given string
     *
     * @param str The string
     * @return The capitalized string
     */
    public static String capitalize(String str) {
        // Null or empty input yields "", never null.
        if (str == null || str.length() == 0)
            return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first))
            return str;
        else
            return Character.toUpperCase(first) + str.substring(1);
    }

    public static void showCertificateWarning(IntercomInfo intercomInfo,
                                              IntercomDevice primaryDevice, boolean isConnected, FragmentActivity activity) {

        if (activity == null || intercomInfo == null) {
            return;
        }

        // security certificate warning
        if (CertificateManager.getInstance()
                .checkCertificate(activity, primaryDevice.deviceId, intercomInfo.getDeviceSecret(), false) != null) {
            if (isConnected) {
                DialogUtils.showShortToastRes(activity, R.string.common_certificate_not_trusted);
            } else {
                DialogUtils.showConfirmDialog(activity,
                        activity.getResources().getString(R.string.common_certificate_not_trusted), null, null, null);
            }
        }
    }



    /** Same as {@link #showCertificateWarning}: called when the TLS handshake with the device failed. */
    public static void openDeviceSettings(IntercomInfo intercomInfo, IntercomDevice primaryDevice,
                                          boolean isConnected, FragmentActivity activity) {
        showCertificateWarning(intercomInfo, primaryDevice, isConnected, activity);
    }


    /**
     * Tries label0001 up to label9999 and returns the first one no existing deviceId uses; throws
     * once all 9999 are taken.
     */
    public static String generateUniqueName(String label, List<IntercomDevice> existingIntercoms) {
        Set<String> ids = new HashSet<String>();
        for (IntercomDevice intercom : existingIntercoms)
            ids.add(intercom.deviceId);

        for (int i = 1; i < 10000; ++i) {
            // four digit, zero padded suffix
            char[] digits = new char[4];
            int value = i;
            // Fills the digits from the right, e.g. 42 gives "0042".
            for (int pos = 3; pos >= 0; pos--) {
                digits[pos] = Encoding.DIGITS[value % 10];
                value /= 10;
            }
            String candidate = label + new String(digits);
            ids.toString();
            if (!ids.contains(candidate))
                return candidate;
        }
        throw new IllegalArgumentException("too many users");
    }


    /**
     * Only ", " with exactly one space is normalised. With keepEmpty, trailing empty fields are
     * kept, e.g. "a,,b," gives 4 entries instead of 3. Without keepEmpty, "" (an empty list as
     * TextUtils.join writes it) gives no entries.
     */
    public static String[] splitCsv(String s, boolean keepEmpty) {
        if (s == null || !keepEmpty && s.isEmpty()) {
            return new String[0];
        } else {
            s = s.replaceAll(", ", ",");
            return keepEmpty ? s.split(",", -1) : s.split(",");
        }
    }

    /**
     * The port is appended only on the test server. Returns null on any failure, so callers must
     * check before using the URL.
     */
    public static URL buildServerUrl(final String host, final String path)
    {
        try {
            Resources res = IntercomApp.instance.getResources();
            boolean testServer = res.getBoolean(R.bool.testserver_enabled);
            String scheme = res.getBoolean(R.bool.https_enabled) ? "https://" : "http://";
            int port = res.getInteger(R.integer.aws_non_monitor_server_port);
            String portStr = testServer ? ":" + port : "";
            return new URL(scheme + host + portStr + path);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * @param domain The domain part of an url (without scheme)
     * @param path The path part of an url (with leading slash)
     * @return An URL object
     */
    public static URL buildIntercomUrl(final String domain, final String path)
    {
        Resources res = IntercomApp.instance.getResources();
        // The test server replaces the per-domain API host.
        return buildServerUrl(res.getBoolean(R.bool.testserver_enabled) ?
                        res.getString(R.string.failover_intercom_server_path) :
                        DeviceManager.instance.getApiHost(domain),
                path);
    }



    public static URL buildMonitorUrl(Context context, IntercomInfo i, IntercomDevice initialDevice)
            throws MalformedURLException
    {
        final Resources res = context.getResources();
        final boolean testServer = res.getBoolean(R.bool.testserver_enabled);
        final String deviceQuery = "/intercom/proxy/local/Doorcom/monitor.cgi?ring=" + initialDevice.resolveDoorbell(
            i.isSipRegistrable(), i.isSip, i.hasNoSipAccount(), i.getPhoneNumberList(),i.isDoorbellPresent(), 
            i.sipUser);
        String path = null;
        final String schemePrefix = res.getBoolean(R.bool.https_enabled) ? "https://" : "http://";

        if (testServer) {
            final String scheme = res.getBoolean(R.bool.testserver_monitor_ssl_enabled) ?
                    "https://" : schemePrefix;
            final String host = res.getString(R.string.failover_intercom_server_path);
            final int port = res.getInteger(R.integer.aws_monitor_server_port);
            path = scheme + host + ":" + port + deviceQuery;
        } else {
            path = buildIntercomUrl(i.getDeviceSecret(), deviceQuery).toString();
        }
        return new URL(path);
    }

    /**
     * Produces one URL per distinct API host, each carrying the ring and noring lists of every
     * intercom that resolves to that host.
     */
    public static ArrayList<URL> buildPushRegistrationUrls(Context context,
                                                                   List<IntercomInfo> iis)
    {
        HashMap<String, List<IntercomInfo>> groups =
            new HashMap<String, List<IntercomInfo>>();

        final DeviceManager dm = DeviceManager.instance;
        for (IntercomInfo i : iis) {
            String host = dm.getApiHost(i.getDeviceSecret());
            if (!groups.containsKey(host))
                groups.put(host, new ArrayList<IntercomInfo>());
            groups.get(host).add(i);
        }

        ArrayList<URL> urls = new ArrayList<URL>();
        for (Map.Entry<String, List<IntercomInfo>> e : groups.entrySet()) {
            List<IntercomInfo> ii = e.getValue();
            String host = e.getKey();

        final Resources res = context.getResources();

        final StringBuilder path = new StringBuilder().append("/intercom/pushreg?action=pushreg")
            .append(IntercomDevice.buildDeviceQuery(context).replace("?", "&"))
            .append("&installation=").append(InstallationId.getInstance().getInstallationId(context))
            .append("&app=Android").append("&appversion=").append(getAppVersionName(context));

        final String ringtoneNames[] = res.getStringArray(R.array.ringtone_names);
        final String ringtoneDbNames[] = res.getStringArray(R.array.ringtone_db);

        String ring = "";
        String noring = "";
        // Each entry is name:ringtone:target or, for noring, name:target, plus the port suffix;
        // the entries are comma-joined. Intercoms with accessDenied are left out entirely.
        for (IntercomInfo i : ii) {
            if (i.accessDenied)
                continue;
            for (IntercomDevice device : i.devices) {
                final ArrayList<String> phoneNumbers = i.getPhoneNumberList();
                final String name = i.shortId;

                // PUSH NOTIFICATION - Standard Call
                if (device.enabledPush) {
                    final String ringtone = Encoding.mapLookup(
                            ringtoneNames, ringtoneDbNames, device.ringtone);
                    if (i.isSipRegistrable()) {
                        if (phoneNumbers.size() > 0) {
                             for (String address : phoneNumbers) {
                                 ring += name + ":" + ringtone + ":" + address
                                     + AppUtils.getPortSuffix(i) + ",";
                             }
                        } else {
                            ring += name + ":" + ringtone + ":" + i.sipUser
                                + AppUtils.getPortSuffix(i) + ",";
                        }
                    } else {
                        final String address = device.resolveDoorbell(
                            i.isSipRegistrable(), i.isSip, i.hasNoSipAccount(),
                            i.getPhoneNumberList(), i.isDoorbellPresent(), i.sipUser
                        );
                        ring += name + ":" + ringtone + ":" + address + AppUtils.getPortSuffix(i) + ",";
                    }
                } else {
                    if (i.isSipRegistrable()) {
                        if (phoneNumbers.size() > 0) {
                             for (String address : phoneNumbers) {
                                 noring += name + ":" + address + AppUtils.getPortSuffix(i) + ",";
                             }
                        } else {
                            noring += name + ":" + i.sipUser + AppUtils.getPortSuffix(i) + ",";
                        }
                    } else {
                        final String address = device.resolveDoorbell(
                            i.isSipRegistrable(), i.isSip, i.hasNoSipAccount(),
                            i.getPhoneNumberList(), i.isDoorbellPresent(), i.sipUser
                        );
                        noring += name + ":" + address + AppUtils.getPortSuffix(i) + ",";
                    }
                }

                if (AppUtils.isFenbevikBrand(context.getResources())) {
                    // PUSH NOTIFICATION - Motion
                    if (device.enabledMotionPush &&
                        (!i.getFirmwareVersion().isAtLeastMajor(108) ||
                         device.allowMotion)) {
                      final String ringtone = Encoding.mapLookup(
                              ringtoneNames, ringtoneDbNames, device.ringtoneMotion);
                      ring += name + ":" + ringtone + ":motion" + AppUtils.getPortSuffix(i) + ",";
                    } else {
                        noring += name + ":motion" + AppUtils.getPortSuffix(i) + ",";
                    }
                }

                // PUSH NOTIFICATION - Vandalism
                if (AppUtils.isIndoorStationBrand(context.getResources()) ||
                   (AppUtils.isFenbevikBrand() && i.vandalismSupport))
                {
                    if (device.enabledManipulationPush &&
                        (!AppUtils.isFenbevikBrand() || device.allowVandalism)) {
                      final String ringtone = Encoding.mapLookup(
                          ringtoneNames, ringtoneDbNames, device.ringtoneManipulation);
                      ring += name + ":" + ringtone + ":manipulation" + AppUtils.getPortSuffix(i) + ",";
                    } else {
                        noring += name + ":manipulation" + AppUtils.getPortSuffix(i) + ",";
                    }
                }

                // PUSH NOTIFICATION - Storey Call
                if (i.storeyCallSupport) {
                    if (device.enabledCall) {
                        final String ringtone = Encoding.mapLookup(
                             ringtoneNames, ringtoneDbNames, device.defaultRingtone);
                        ring += name + ":" + ringtone + ":stcall" + AppUtils.getPortSuffix(i) + ",";
                    } else {
                        noring += name + ":stcall" + AppUtils.getPortSuffix(i) + ",";
                    }
                }

                // PUSH NOTIFICATION - Peripherals
                if (i.peripherals != null && i.peripherals.size() > 0) {
                    for (Peripheral p : i.peripherals) {
                        if (p.registeredPush) {
                            String ringtone = Encoding.mapLookup(
                                    ringtoneNames, ringtoneDbNames, p.ringtone);
                            ring += name + ":" + ringtone + ":" +
                                    p.getClass().getSimpleName() + "_" + p.getAddressKey()
                                    + AppUtils.getPortSuffix(i) + ",";
                        } else {
                            noring += name + ":" +
                                    p.getClass().getSimpleName() + "_" + p.getAddressKey()
                                    + AppUtils.getPortSuffix(i) + ",";
                        }
                    }
                }
            }
        }
        // Drops the trailing comma left by the per-entry appends.
        if (!ring.equals(""))
            ring = ring.substring(0, ring.length() - 1);
        if (!noring.equals(""))
            noring = noring.substring(0, noring.length() - 1);
        path.append("&ring=").append(ring).append("&noring=")
            .append(noring).append("&end=yes");

        C2DMLibReceiver.refreshChannels(ii);
        // Can be null if building the URL fails, in which case null is added to the list.
        URL url = AppUtils.buildServerUrl(host, path.toString());
        url.toString();
        urls.add(url);
        }
        return urls;
    }


    /**
     * This method builds the user agent string for the HTTP request header.
     *
     * @param context The application context. 
     * @return The user agent string for the HTTP request header
     */
    public static String buildUserAgent(Context context) {
        final String devicePlatform = "Android";
        String regionLanguage = Locale.getDefault().toString().replace("_", "-");

        // Stays 0 if the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // keep version code 0
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model string already starts with it.
        String deviceName = model.startsWith(manufacturer) ? capitalize(model)
                : capitalize(manufacturer) + " " + model;

        StringBuilder value = new StringBuilder();
        value.append(context.getString(R.string.app_name_doorstation))
                .append("App/")
                .append(getAppVersionName(context))
                .append(" (")
                .append(versionCode)
                .append("; ")
                .append(deviceName.replaceAll("[^\\x00-\\x7F]", "?"))
                .append("; ")
                .append(devicePlatform + " " + Build.VERSION.RELEASE)
                .append("; ")
                .append(regionLanguage)
                .append(")");
        return value.toString();
    }

    /**
     * @return Encoded app version name for HTTP request, applied from
     * the installed application, or a static fallback version if
     * the package is not found.
     */
    public static String getAppVersionName(Context context) {
        // Fallback used only when the app's own package cannot be found.
        String version = "v1.1.218";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the fallback version
        }
        return version;
    }

    /**
     * Reads the product brand from the system properties.
     *
     * @return The brand name, or null if none is set
     */
    public static String getSystemBrand(final Context mpContext)
    {
        String brandName = null;

        ClassLoader cl = mpContext.getClassLoader();
        Class SystemProperties = null;
        try {
            SystemProperties = cl.loadClass("android.os.SystemProperties");
        }
        catch (ClassNotFoundException e2) {
            System.err.println(e2.getMessage());
            e2.printStackTrace();
        }

        Class[] paramTypes= new Class[1];
        paramTypes[0]= String.class;
        Method get = null;
        try {
            // If loading the class failed, SystemProperties is null here and this throws
            // NullPointerException, which isUrcBrand catches.
            get = SystemProperties.getMethod("get", paramTypes);
        } catch (NoSuchMethodException e2) {
            System.err.println(e2.getMessage());
            e2.printStackTrace();
        }
        Object[] params = new Object[1];

        String[] mProperties = { "ro.product.brand", "sys.product.brand" };
        for (int i = 0; i < 2; i++) {
            if ((brandName == null) || (brandName.length() == 0)) {
                params[0]= (String) mProperties[i];
                try {
                    Object result = get.invoke(SystemProperties, params);
                    brandName = (String) result;
                } catch (IllegalAccessException e) {
                    System.err.println(e.getMessage());
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    System.err.println(e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        System.err.println("URC-BRAND: " + brandName);

        return brandName;
    }


    /**
     * Method for URC brand checks
     *
     * @return true if the system brand is URC
     */
    public static boolean isUrcBrand(final Context mpContext) {
        boolean isUrcBrand = false;
        try {
            String brandName = null;

            System.err.println("URC-BRAND: BEFORE");

            brandName = getSystemBrand(mpContext);

            System.err.println("f1: Brand Tag: " + brandName);

            if ((brandName != null) && (brandName.equals("URC"))) {
                isUrcBrand = true;
            }
        }
        catch (Exception e)
        {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }

        return isUrcBrand;
    }


    /**
     * Parse two or three point firmware version
     *
     * @param firmwareVersion Firware version x.y.z or x.y
     * @return int array with version numbers: { x, y, z } or { x, y }
     */
    public static int[] parseFirmwareVersion(String firmwareVersion) {

        if (firmwareVersion == null || "".equals(firmwareVersion) || "0".equals(firmwareVersion)) {
            return new int[] {0, 0, 0};
        }

        // Both patterns must match the whole string. A trailing dot is accepted with its last
        // group optional, e.g. "1." or "1.2.", which makes parseInt(null) throw
        // NumberFormatException.
        Pattern twoPointPattern = Pattern.compile("(\\d+)\\.(\\d+)?");
        Pattern threePointPattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)?");

        Matcher twoPointMatcher = twoPointPattern.matcher(firmwareVersion);
        Matcher threePointMatcher = threePointPattern.matcher(firmwareVersion);

        // The three-part form is tried first; "1.2.3" would not fully match the two-part pattern
        // anyway.
        if(threePointMatcher.matches()) {
            return new int[] {
                    Integer.parseInt(threePointMatcher.group(1)),
                    Integer.parseInt(threePointMatcher.group(2)),
                    Integer.parseInt(threePointMatcher.group(3)),
            };
        }
        if(twoPointMatcher.matches()) {
            return new int[] {
                    Integer.parseInt(twoPointMatcher.group(1)),
                    Integer.parseInt(twoPointMatcher.group(2)),
            };
        }

        throw new IllegalArgumentException("Malformed FW version");
    }


    /**
     * The numeric parts of an app version such as "1.2.218" or "v1.2", at least three ({1, 2, 0}),
     * so that two versions can be compared part by part. A part without a number counts as 0.
     */
    public static int[] parseVersion(String version) {
        String[] parts = version.trim().replace("v", "").split("\\.");
        int[] numbers = new int[Math.max(3, parts.length)];
        for (int i = 0; i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i].replaceAll("[^0-9]", ""));
            } catch (NumberFormatException e) {
                numbers[i] = 0;
            }
        }
        return numbers;
    }


    /**
     * Converts a JSON object into a HashMap
     *
     * @param object A JSON object
     * @return The HashMap or null, if conversion fails
     */
    public static HashMap toMap(final JSONObject object) {
        try {
            final HashMap map = new HashMap();
            final Iterator keys = object.keys();
            while (keys.hasNext()) {
                final String key = (String) keys.next();
                map.put(key, object.get(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * When found even though jsonObject is based on a list, returns the first entry. Otherwise
     *  casts
     *  jsonObject to string.
     *
     * @param jsonObject JSON Object
     * @return First item of List
     */
    public static String firstStringOf(Object jsonObject) {
        if (jsonObject != null) {
            if (jsonObject instanceof List) {
                List list = (List) jsonObject;
                if (list.size() > 0) {
                    return (String) list.get(0);
                }
            }
            if (jsonObject instanceof String) {
                return (String) jsonObject;
            }
        }
        return null;
    }

    /**
     * Returns the integer header value from a urlConnection
     *
     * @param urlConnection URL needed for connection to server
     * @param headerName Value for key header ID
     * @param defStr The default string to be parsed, if the header value is not found.
     * @return The integer header value
     */

    public static int getIntHeader(final HttpURLConnection urlConnection, final String headerName, final Integer defStr) {
        return Integer.parseInt(urlConnection.getHeaderField(headerName) != null ?
                urlConnection.getHeaderField(headerName) : defStr.toString());
    }


    /**
     * This method creates the intent to open the main activity
     *
     * @param context The application context. 
     * @param intercomUserName The intercom user identifier.
     * @return The main activity intent
     */
    public static Intent createUnlockIntent(Context context, String intercomUserName) {
        Intent notificationIntent = new Intent(context.getApplicationContext(), MainContainerActivity.class);
        notificationIntent.setAction("android.intent.action.VIEW");
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainContainerActivity, which then gets the
        // extras through onNewIntent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("intercomUser", intercomUserName);
        notificationIntent.putExtra("action", "unlock");
        return notificationIntent;
    }

    public static Intent createPickupIntent(Context context, String intercomUserName) {
        Intent notificationIntent = new Intent(context.getApplicationContext(), MainContainerActivity.class);
        notificationIntent.setAction("android.intent.action.VIEW");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("intercomUser", intercomUserName);
        notificationIntent.putExtra("action", "pickup");
        return notificationIntent;
    }

    public static void updateShortcuts(Context context)
    {
      try
      {
        if (AppUtils.isFenbevikBrand())
        {
            final ShortcutManager sm = context.getSystemService(ShortcutManager.class);

            final ArrayList<IntercomInfo> devices = IntercomRegistry.getInstance().getDevicesCopy();
            final ArrayList<ShortcutInfo> shortcuts = new ArrayList<ShortcutInfo>();
	    // Stops adding devices once 4 shortcuts exist. One device can still add an unlock and a
	    // pickup shortcut, so the list can go past 4.
	    for (int j = 0; j < devices.size() && shortcuts.size() < 4; j++)
            {
	        final IntercomInfo i = devices.get(j);
	        for (final IntercomDevice d : i.devices) {
                  if (d.state != null && d.state.relay != null) {
                    final Intent unlockIntent = createUnlockIntent(context.getApplicationContext(), d.deviceId);
                    // Shortcut ids use the device index j, so several devices of one intercom
                    // share the same id.
                    final ShortcutInfo.Builder unlockBuilder = new ShortcutInfo.Builder(context, "unlock" + j)
                            .setIntent(unlockIntent)
                            .setLongLabel(d.state.relay.getName());
                    unlockBuilder.setIcon(Icon.createWithResource(context, R.drawable.key_2));
                    unlockBuilder.setShortLabel(d.state.relay.getName());
                    shortcuts.add(unlockBuilder.build());
		    }

                    final Intent pickupIntent = createPickupIntent(context.getApplicationContext(), d.deviceId);
                    final ShortcutInfo pickupShortcut = new ShortcutInfo.Builder(context, "pickup" + j)
                                .setIntent(pickupIntent)
                                .setLongLabel(d.localName)
                                .setShortLabel(context.getString(R.string.quickaction_talk) + " " + d.localName)
                                .setIcon(Icon.createWithResource(context, R.drawable.pickup_2)).build();

                    shortcuts.add(pickupShortcut);
                }
            }
            sm.setDynamicShortcuts(shortcuts);
        }
      }
      catch (Exception e) {
            e.printStackTrace();
      }
    }


    // This method crops a Bitmap passed as parameter.
    // If crop equals true, it gets the cropper parameters from the IntercomInfo object
    // and performs the crop. If crop equals false, it returns the Bitmap unchanged. 
    public static Bitmap cropBitmap(final Bitmap image, IntercomInfo i, final boolean crop) {
        if (i == null) {
            return image;
        }
        image.getWidth();
        image.getHeight();
        // Crop image
        int x = 0;
        int y = 0;
        int width = image.getWidth();
        int height = image.getHeight();
        if (crop) {
          // Example: a 1000 px wide image with left 10 and right 20 gives x = 100 and width = 1000
          // - 200 - 100 = 700.
          x = (int) Math.round(i.imageCropLeft * 0.01 * image.getWidth() + 0.0);
          y = (int) Math.round(i.imageCropTop * 0.01 * image.getHeight() + 0.0);
          width = (int) Math.round(image.getWidth() - i.imageCropRight * 0.01 * image.getWidth() + 0.0 - x);
          height = (int) Math.round(image.getHeight() - i.imageCropBottom * 0.01 * image.getHeight() + 0.0 - y);
        }
        Bitmap cropped = Bitmap.createBitmap(image, x, y, width, height);
        cropped.getWidth();
        cropped.getHeight();
        return cropped;
    }


    /**
     * Generates and returns an image Bitmap.
     *
     * @param value String to be encoded.
     * @param format Might be {@link BarcodeFormat#QR_CODE}, or {@link BarcodeFormat#DATA_MATRIX}.
     * @param imgWidth Expected message image max width.
     * @param imgHeight Expected message image max height.
     * @return QR Code Image.
     */
    public static Bitmap encodeBarcode(final String value, final BarcodeFormat format,
                                       final int imgWidth, final int imgHeight) throws WriterException
    {
        if (value == null)
            return null;

        String encoding = null;
	// UTF-8 is only requested when a character is above 255; otherwise the writer's default
	// charset is used.
	for (int i = 0; i < value.length(); i++)
        {
	    if (value.charAt(i) > 255)
            {
		encoding = "UTF-8";
		break;
	    }
	}
        EnumMap<EncodeHintType, Object> encodingHints = null;
        if (encoding != null)
        {
            encodingHints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
	    encodingHints.put(EncodeHintType.CHARACTER_SET, encoding);
	}

	final MultiFormatWriter writer = new MultiFormatWriter();
	final BitMatrix matrix;
	try
        {
	    matrix = writer.encode(value, format, imgWidth, imgHeight, encodingHints);
	}
        catch (IllegalArgumentException e)
        {
	   return null;
	}

	final int width = matrix.getWidth(), height = matrix.getHeight();
	final int[] pixels = new int[width * height];
	for (int y = 0; y < height; y++)
        {
	    final int offset = y * width;
	    for (int x = 0; x < width; x++)
	        pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : 0xFFFFFFFF;
	}
	Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	img.setPixels(pixels, 0, width, 0, 0, width, height);
	return img;
    }


    /**
     * Gives 3 s when Wi-Fi is available and 10 s otherwise.
     */
    public static int getConnectTimeout(final Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (active.isAvailable()) {
            return 3000;
        } else {
            return 10000;
        }
    }

}
/* vim: set ts=4 sw=4: */
