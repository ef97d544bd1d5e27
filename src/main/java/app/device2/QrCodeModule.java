/*
 * Hidden, non-configurable module for QR access codes, with revision 7. It creates AccessToken
 * items and parses a device's token list. parseTokens turns each entry under the "tokens" object
 * into an AccessToken keyed by that entry's JSON name.
 */
package app.device2;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessToken;

import net.digest.Encoding;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class QrCodeModule extends DeviceModule {
    @Override
    public final String getTypeKey() {
        return "qrcode";
    }

    @Override
    public final boolean isConfigurable() {
        return false;
    }

    @Override
    public final int getTitleRes() {
        return R.string.admin_qr_codes_title;
    }

    @Override
    public final AccessItem createItem(String title, Date deadline, String trackCode, int limit, int recursion) {
        // Unlike the base, which returns null, each call builds a new AccessToken from the given
        // values.
        return new AccessToken(title, deadline, trackCode, limit, recursion);
    }

    @Override
    public final String getKind() {
        return "qrcode";
    }

    public static boolean isQrToken(String token) {
        // Case-sensitive prefix test; a null token gives false.
        return null != token && token.startsWith("ATM_");
    }

    public static ArrayList<AccessToken> parseTokens(JSONObject info) {
        ArrayList<AccessToken> devices = new ArrayList<>();
        if (null != info) {
            try {
                // A missing or non-object "tokens" value throws JSONException, which is caught and
                // leaves the list empty.
                JSONObject tokensList = info.getJSONObject("tokens");
                Iterator<String> keys = tokensList.keys();
                while (keys.hasNext()) {
                    String id = keys.next();
                    // Values that are not JSON objects are skipped.
                    JSONObject entry = tokensList.optJSONObject(id);
                    if (null != entry) {
                        // optString gives "" for a missing field, so an entry without a name or
                        // token still yields an AccessToken.
                        String name = Encoding.decodeBase64Utf16(entry.optString("name"));
                        String token = entry.optString("token");
                        AccessToken device = new AccessToken(id, name);
                        device.token = token;
                        devices.add(device);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return devices;
    }

    @Override
    public final boolean isHidden() {
        return true;
    }

    public QrCodeModule(String serial, int info) {
        super(serial, info);
        revision = 7;
    }
}
