/*
 * Background task with two modes chosen by the constructor. Mode 0 saves a BLE fob to the device's
 * ble.cgi endpoint as JSON. On success it uploads any per-button schedule entries held in extra,
 * and it reports the HTTP code to an AccessCallback while a spinner HUD runs. Mode 1 encrypts a
 * smartlock's access and refresh tokens under a key derived from the lock's sync password and
 * saves the blob to userconfig.cgi, returning true only on HTTP 200. The untyped fields change
 * meaning between modes, so each mode reads them with its own casts.
 */
package admin.ble.fob;

import android.content.Context;
import android.os.AsyncTask;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.NameValuePair;
import app.dialog.HudManager;
import app.fenbevik.core.SmartlockListController;
import app.fenbevik.core.TimetableEditor;
import app.model.DoorcomClient;
import app.messaging.Logger;
import app.util.AppUtils;
import app.util.FenbevikUtils;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.digest.CipherType;
import net.digest.Encoding;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveFobTask extends AsyncTask {
    public final int mode;
    /**
     * In mode 0 this is the fob, set only when the item is a BleFob. In mode 1 it is the smartlock
     * type string.
     */
    public Object target;
    /**
     * In mode 0 this is an optional map of per-button schedule JSON, uploaded after the fob save
     * and then cleared. In mode 1 it is the SmartlockListController.
     */
    public Object extra;
    /**
     * In mode 0 this is the Context. In mode 1 it is the ApiSmartlock whose sync password is the
     * key input.
     */
    public Object holder;
    public IntercomInfo info;
    /**
     * In mode 0 this is the TimetableEditor. In mode 1 it is the access token.
     */
    public Object payload;
    /**
     * In mode 0 this is the AccessCallback. In mode 1 it is the refresh token.
     */
    public Object extraArg;
    public IntercomDevice account;
    /**
     * In mode 0 this means add rather than update, which also allows the OOB key to be sent. In
     * mode 1 it means a new sync password is generated first.
     */
    public boolean add;

    public SaveFobTask(IntercomInfo info, IntercomDevice account, AccessItem fob, boolean add, TimetableEditor editor, Context context, AccessCallback callback) {
        this.mode = 0;
        this.payload = editor;
        if (fob instanceof BleFob) {
            this.target = (BleFob) fob;
        }
        this.info = info;
        this.account = account;
        this.holder = context;
        this.extraArg = callback;
        this.add = add;
    }

    /**
     * Mode 1 only stores the controller. target, payload, extraArg, holder, account and info must
     * be set on the public fields before execute.
     */
    public SaveFobTask(SmartlockListController smartlockListController) {
        this.mode = 1;
        this.extra = smartlockListController;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (this.mode) {
            case 0:
                // Stays -1 when the item is not a BleFob or the request throws. AccessCallbackImpl
                // reports -1 as a generic device error.
                Integer status = -1;
                if (this.target != null) {
                    BleFob fob = (BleFob) this.target;
                    DoorcomClient client = DoorcomClient.instance;
                    IntercomDevice account = this.account;
                    IntercomInfo info = this.info;
                    Context context = (Context) this.holder;
                    int connectTimeout = AppUtils.getConnectTimeout(context);
                    HashMap<String, String> parameters = new HashMap();

                    try {
                        JSONObject json = new JSONObject();
                        JSONObject data = new JSONObject();
                        // Body shape: {"type":"blefob","action":"add" or "update","data":{address,
                        // base64 UTF-16 name, optional oob, optional user}}.
                        data.put("type", "blefob");
                        data.put("action", this.add ? "add" : "update");
                        json.put("address", StringUtils.formatAddress(fob.code));
                        json.put("name", Encoding.base64EncodeUtf16(fob.getDisplayName()));
                        // The OOB key is sent only on add, and only when it has at least one byte.
                        if (this.add && fob.oobKey != null && fob.oobKey.length > 0) {
                            json.put("oob", Encoding.base64EncodeBytes(fob.oobKey));
                        }

                        if (fob.user.deviceId != null) {
                            json.put("user", fob.user.deviceId);
                        }

                        data.put("data", json);
                        data.toString();
                        // The same connect timeout fills both timeout arguments. The body is sent
                        // as UTF-8 JSON.
                        status = client.connectTo(account.deviceId, account.password, "/local/Doorcom/ble.cgi",
                                parameters, connectTimeout, connectTimeout, context, null,
                                1, info.isCloudRecordingAllowed(), data.toString().getBytes("UTF-8"),
                                "application/json", false, false, -1).getResponseCode();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                    boolean success = status == 200;
                    // Example with three entries where the second upload returns 500: the first
                    // entry is stored, the second is not, and the third is never uploaded. The map
                    // is cleared either way, and the returned status still reflects only the fob
                    // save.
                    if (success && this.extra != null && !((Map) this.extra).isEmpty()) {
                        for (JSONObject json : ((Map<?, JSONObject>) this.extra).values()) {
                            if (success) {
                                TimetableEditor e = (TimetableEditor) this.payload;
                                int code = e.upload(json);
                                if (code == 200) {
                                    // An entry is stored locally only after its own upload returns
                                    // 200.
                                    e.storeEntry(json);
                                }

                                success = code == 200;
                            }
                        }

                        ((Map) this.extra).clear();
                    }
                }

                return status;
            default:
                Boolean success = Boolean.valueOf(false);
                // When add is set, a new 10-character sync password replaces the lock's password
                // before it is used as the key input.
                if (this.add) {
                    ((ApiSmartlock) this.holder).syncPassword = StringUtils.randomString(10);
                }

                DoorcomClient client = DoorcomClient.instance;
                IntercomDevice account = this.account;
                IntercomInfo info = this.info;
                String type = (String) this.target;
                String key = (String) this.payload;
                String refresh = (String) this.extraArg;
                String password = ((ApiSmartlock) this.holder).syncPassword;
                Context context = ((SmartlockListController) this.extra).context;
                HashMap<String, String> details = new HashMap();
                details.put("access_token", key);
                details.put("refresh_token", refresh);
                JSONObject json = new JSONObject(details);

                try {
                    // Each save uses a fresh random salt and nonce. Logger.deriveKey builds the
                    // key from the password and salt.
                    byte[] salt = StringUtils.randomString(16).getBytes();
                    byte[] keyBytes = Logger.deriveKey(password, salt, 4, 8192, false);
                    byte[] nonce = StringUtils.randomString(8).getBytes("UTF-8");
                    byte[] plain = json.toString().getBytes("UTF-8");
                    byte[] data = Logger.encrypt(CipherType.CHACHA20_POLY1305, plain, plain.length, nonce, keyBytes);
                    // When encryption returns null, nothing is sent and the result stays false.
                    if (data != null) {
                        // Layout: three 4-byte header values, salt, nonce, ciphertext
                        byte[] iterations = Logger.intToBytes(1);
                        byte[] params2 = Logger.intToBytes(4);
                        byte[] memory = Logger.intToBytes(8192);
                        // The size is 12 header bytes plus the salt, nonce and ciphertext. With a
                        // 16-byte salt and an 8-byte nonce, the nonce starts at offset 28 and the
                        // ciphertext at offset 36.
                        byte[] result = new byte[nonce.length + data.length + 8 + salt.length + 4];
                        System.arraycopy(iterations, 0, result, 0, 4);
                        System.arraycopy(params2, 0, result, 4, 4);
                        System.arraycopy(memory, 0, result, 8, 4);
                        System.arraycopy(salt, 0, result, 12, salt.length);
                        System.arraycopy(nonce, 0, result, salt.length + 12, nonce.length);
                        System.arraycopy(data, 0, result, 8 + nonce.length + salt.length + 4, data.length);

                        List<NameValuePair> queryParams = new ArrayList();
                        queryParams.add(new NameValuePair("category", "smartlocks"));
                        queryParams.add(new NameValuePair("action", "save"));
                        queryParams.add(new NameValuePair("type", type));

                        // The blob is posted as application/octet-stream with category, action and
                        // type in the query, and 20000 is passed for both timeouts. Any exception
                        // leaves the result false.
                        success = client.connectTo(account.deviceId, account.password,
                                DoorcomClient.appendQuery("/local/Doorcom/userconfig.cgi", queryParams),
                                null, 20000, 20000, context, null, 1, info.isCloudRecordingAllowed(), result,
                                "application/octet-stream", false, false, -1).getResponseCode() == 200;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return success;
        }
    }

    @Override
    public void onPostExecute(Object o) {
        switch (this.mode) {
            case 0:
                Integer result = (Integer) o;
                super.onPostExecute(result);
                // The callback receives the fob and the status code, including -1.
                if (this.extraArg != null) {
                    AccessCallback callback = (AccessCallback) this.extraArg;
                    callback.onResult((BleFob) this.target, result);
                }
                return;
            default:
                super.onPostExecute(o);
        }
    }

    @Override
    public void onPreExecute() {
        switch (this.mode) {
            case 0:
                super.onPreExecute();
                String message = FenbevikUtils.getAppString(R.string.common_process_save_pending);
                // holder must be a Context in mode 0. Mode 1 shows no HUD.
                HudManager.showSpinnerHud((Context) this.holder, message);
                return;
            default:
                super.onPreExecute();
        }
    }
}
