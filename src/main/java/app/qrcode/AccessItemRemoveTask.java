/*
 * Removes one access item from an intercom device in the background and reports whether the device
 * accepted it. The mode picks the request: 0 posts a remove action for the item's code to the QR
 * code endpoint, 1 removes a BleFob by its code through the BLE endpoint, and any other value
 * posts the code to the fingerprint sensor endpoint. Each background branch yields true only when
 * the device answers HTTP 200. onPreExecute may show a spinner, and onPostExecute replaces it with
 * the outcome before passing the Boolean to the inherited result listener.
 */
package app.qrcode;

import android.content.Context;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.dialog.HudManager;
import app.fenbevik.core.TimetableEditor;
import app.model.DoorcomClient;
import app.task.BaseAccessTask;
import app.cache.CacheBackend;
import app.util.AppUtils;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessItemRemoveTask extends BaseAccessTask {

    /**
     * Fixed at construction and read by all three callbacks, so one instance runs the matching
     * branch in each of them.
     */
    public final int mode;

    /**
     * Every argument except the last goes unchanged to BaseAccessTask; only the mode is kept here.
     */
    public AccessItemRemoveTask(IntercomDevice intercomDevice, IntercomInfo intercomInfo, AccessItem accessItem, boolean z, TimetableEditor timetableEditor, Context context, int i) {
        super(intercomDevice, intercomInfo, accessItem, z, timetableEditor, context);
        this.mode = i;
    }

    /**
     * Returns a boxed Boolean. A failed connection, a non-200 status or a caught exception all end
     * as false instead of propagating.
     */
    @Override
    public final Object doInBackground(Void[] objArr) {
        boolean z = false;

        switch (mode) {
            case 0:
                Void[] voidArr = (Void[]) objArr;
                DoorcomClient doorcomClient = DoorcomClient.instance;
                String code = item.getCode();
                IntercomDevice intercomDevice = this.device;
                IntercomInfo intercomInfo = this.info;
                Context context = context();
                doorcomClient.getClass();
                try {
                    // The request body for mode 0 has the shape
                    // {"action":"remove","data":{"id":code}}.
                    JSONObject jSONObject = new JSONObject();
                    JSONObject jSONObject2 = new JSONObject();
                    jSONObject2.put("id", code);
                    jSONObject.put("action", "remove");
                    jSONObject.put("data", jSONObject2);
                    // Uses fixed timeouts of 5000 and 10000 instead of the configured connect
                    // timeout that the other branches use. The JSON is sent as UTF-8, and only
                    // status 200 counts as removed.
                    z = doorcomClient.connectTo(intercomDevice.deviceId, intercomDevice.password, "/local/Doorcom/qrcode.cgi", null, 5000, 10000, context, null, 1, intercomInfo.isCloudRecordingAllowed(), jSONObject.toString().getBytes("UTF-8"), "application/json", false, false, -1).getResponseCode() == 200;
                } catch (Exception e) {
                    e.printStackTrace();
                    z = false;
                }
                return z;
            case 1:
                Void[] voidArr2 = (Void[]) objArr;
                // Without an item, or with an item that is not a BleFob, no request is sent and
                // the result stays false.
                if (!(this.item == null || !(this.item instanceof BleFob))) {
                    DoorcomClient doorcomClient2 = DoorcomClient.instance;
                    IntercomDevice intercomDevice2 = this.device;
                    IntercomInfo intercomInfo2 = this.info;
                    BleFob bleFob = (BleFob) this.item;
                    Context context2 = context();
                    doorcomClient2.getClass();
                    int connectTimeout = AppUtils.getConnectTimeout(context2);
                    // An empty map goes in the argument slot where the other branches pass null.
                    HashMap hashMap = new HashMap<>();
                    // Starts at -1 and is reset to -1 on failure, so a failed request can never
                    // compare equal to 200.
                    int i = -1;
                    try {
                        // Unlike the other bodies, this one names a type and puts the fob's code
                        // under an "address" key:
                        // {"type":"blefob","action":"remove","data":{"address":code}}.
                        JSONObject jSONObject3 = new JSONObject();
                        JSONObject jSONObject4 = new JSONObject();
                        jSONObject4.put("type", "blefob");
                        jSONObject4.put("action", "remove");
                        jSONObject3.put("address", bleFob.code);
                        jSONObject4.put("data", jSONObject3);
                        i = doorcomClient2.connectTo(intercomDevice2.deviceId, intercomDevice2.password, "/local/Doorcom/ble.cgi", hashMap, connectTimeout, connectTimeout, context2, null, 1, intercomInfo2.isCloudRecordingAllowed(), jSONObject4.toString().getBytes("UTF-8"), "application/json", false, false, -1).getResponseCode();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        i = -1;
                    }
                    if (i == 200) {
                        z = true;
                    }
                }
                return z;
            default:
                Void[] voidArr3 = (Void[]) objArr;
                DoorcomClient doorcomClient3 = DoorcomClient.instance;
                IntercomDevice intercomDevice3 = this.device;
                AccessItem accessItem = item;
                IntercomInfo intercomInfo3 = this.info;
                Context context3 = context();
                doorcomClient3.getClass();
                try {
                    // The configured connect timeout is used for both timeout arguments.
                    int connectTimeout2 = AppUtils.getConnectTimeout(context3);
                    JSONObject jSONObject5 = new JSONObject();
                    JSONObject jSONObject6 = new JSONObject();
                    jSONObject6.put("id", accessItem.getCode());
                    jSONObject5.put("action", "remove");
                    jSONObject5.put("data", jSONObject6);
                    // Same body shape as mode 0, sent to the fingerprint sensor endpoint. z
                    // becomes true only on status 200.
                    if (doorcomClient3.connectTo(intercomDevice3.deviceId, intercomDevice3.password, "/local/Doorcom/fingerprintsensor.cgi", null, connectTimeout2, connectTimeout2, context3, null, 1, intercomInfo3.isCloudRecordingAllowed(), jSONObject5.toString().getBytes("UTF-8"), "application/json", false, false, -1).getResponseCode() == 200) {
                        z = true;
                    }
                } catch (JSONException | IOException e2) {
                    // Only JSONException and IOException are caught here, and z keeps its false
                    // value.
                    e2.printStackTrace();
                }
                return z;
        }
    }

    /**
     * All three modes react the same way. True dismisses the HUD and drops the item reference, and
     * false shows a server-error HUD. The listener learns the outcome in either case, after the
     * HUD has changed.
     */
    @Override
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0:
                Boolean bool = (Boolean) obj;
                super.onPostExecute(bool);
                if (bool) {
                    HudManager.dismissHud();
                    // After a confirmed removal, this task stops referring to the item the device
                    // no longer has.
                    item = null;
                } else {
                    HudManager.showErrorHud(context(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_status_servererror));
                }
                // The result listener is optional. When it is set, its commit receives the same
                // Boolean the HUD reacted to.
                CacheBackend cacheBackend = this.resultListener;
                if (cacheBackend != null) {
                    cacheBackend.commit(bool);
                    return;
                }
                return;
            case 1:
                Boolean bool2 = (Boolean) obj;
                super.onPostExecute(bool2);
                if (bool2) {
                    HudManager.dismissHud();
                    item = null;
                } else {
                    HudManager.showErrorHud(context(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_status_servererror));
                }
                CacheBackend cacheBackend2 = this.resultListener;
                if (cacheBackend2 != null) {
                    cacheBackend2.commit(bool2);
                    return;
                }
                return;
            default:
                Boolean bool3 = (Boolean) obj;
                super.onPostExecute(bool3);
                if (bool3) {
                    HudManager.dismissHud();
                    item = null;
                } else {
                    HudManager.showErrorHud(context(), FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_status_servererror));
                }
                CacheBackend cacheBackend3 = this.resultListener;
                if (cacheBackend3 != null) {
                    cacheBackend3.commit(bool3);
                    return;
                }
                return;
        }
    }

    /**
     * A spinner appears only when the inherited pending flag is set; otherwise nothing is shown.
     * Only mode 0 calls the base onPreExecute, and the default mode shows the save text rather
     * than the delete text.
     */
    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0:
                super.onPreExecute();
                if (this.pending) {
                    HudManager.showSpinnerHud(context(), FenbevikUtils.getAppString(R.string.common_process_delete_pending));
                    return;
                }
                return;
            case 1:
                if (this.pending) {
                    HudManager.showSpinnerHud(context(), FenbevikUtils.getAppString(R.string.common_process_delete_pending));
                    return;
                }
                return;
            default:
                if (this.pending) {
                    HudManager.showSpinnerHud(context(), FenbevikUtils.getAppString(R.string.common_process_save_pending));
                    return;
                }
                return;
        }
    }
}
