/*
 * Saves an access item on an intercom device in the background, then updates the screen that
 * started it. Mode 0, set by the AccessToken constructor, adds or updates a QR code token through
 * the QR code endpoint. It returns an AccessResponse with the HTTP status, or null when no status
 * was obtained. Mode 1, set by the other constructor, posts a fingerprint item, saves the editor,
 * may delete a replaced fingerprint and returns a Boolean. The generic fields hold different types
 * per mode, so every read casts them according to the mode.
 */
package app.qrcode;

import android.content.Context;
import android.os.AsyncTask;

import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device2.DeviceModule;
import app.dialog.HudManager;
import app.fenbevik.core.TimetableEditor;
import app.fingerprint.FragmentRef;
import app.model.DoorcomClient;
import app.ui.BaseDeviceFragment;
import app.ui.MultiCallbackHandler;
import app.util.AppUtils;
import app.util.FenbevikUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessToken;

import net.digest.Encoding;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccessSaveTask extends AsyncTask {

    public final AccessItem item;
    public final IntercomDevice server;
    public final IntercomInfo session;
    /**
     * In mode 0 this is a MultiCallbackHandler whose target is the QR code edit fragment; in mode
     * 1 it is a FragmentRef.
     */
    public final Object callback;
    public final TimetableEditor store;
    /**
     * In mode 0 this is a WeakReference to the Context. In mode 1 it is the previous AccessItem,
     * which is compared with item to detect a replacement.
     */
    public final Object contextRef;
    /**
     * In mode 0 this is the AccessToken being saved; in mode 1 it is the Context, held strongly.
     */
    public final Object payload;
    public final int mode;

    /**
     * Mode 1 constructor. accessItem is the item to save, and accessItem2 is the one it replaces,
     * which may be null.
     */
    public AccessSaveTask(IntercomDevice intercomDevice, IntercomInfo intercomInfo, AccessItem accessItem, AccessItem accessItem2, TimetableEditor timetableEditor, Context context, FragmentRef fragmentReference) {
        this.mode = 1;
        this.payload = context;
        this.server = intercomDevice;
        this.session = intercomInfo;
        this.item = accessItem;
        this.store = timetableEditor;
        this.contextRef = accessItem2;
        this.callback = fragmentReference;
    }

    /**
     * Mode 0 constructor. The context is wrapped in a WeakReference, so this task does not keep it
     * reachable.
     */
    public AccessSaveTask(AccessToken accessToken, AccessItem accessItem, IntercomDevice intercomDevice, IntercomInfo intercomInfo, TimetableEditor timetableEditor, MultiCallbackHandler multiCallbackHandler, Context context) {
        this.mode = 0;
        this.contextRef = new WeakReference(context);
        this.server = intercomDevice;
        this.session = intercomInfo;
        this.payload = accessToken;
        this.callback = multiCallbackHandler;
        this.item = accessItem;
        this.store = timetableEditor;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        boolean z = false;

        AccessResponse accessResponse = null;

        switch (mode) {
            case 0:
                Void[] voidArr = (Void[]) objArr;
                TimetableEditor timetableEditor = this.store;
                AccessToken accessToken = (AccessToken) this.payload;
                DoorcomClient doorcomClient = DoorcomClient.instance;
                IntercomDevice intercomDevice = this.server;
                IntercomInfo intercomInfo = this.session;
                // get() returns null once the context has been collected, and that value is passed
                // on to connectTo as it is.
                Context context = (Context) ((WeakReference) this.contextRef).get();
                doorcomClient.getClass();
                HttpURLConnection httpURLConnection = null;
                try {
                    String str = accessToken.code;
                    // A token without a code is sent as "add" with no id. Otherwise it is sent as
                    // "update" with the code as its id.
                    boolean z2 = str == null;
                    JSONObject jSONObject = new JSONObject();
                    JSONObject jSONObject2 = new JSONObject();
                    if (!z2) {
                        jSONObject2.put("id", str);
                    }
                    // The display name is Base64-encoded from UTF-16 before it goes into the body.
                    // The token text is sent unchanged.
                    jSONObject2.put("name", Encoding.base64EncodeUtf16(accessToken.getDisplayName()));
                    jSONObject2.put("token", accessToken.token);
                    jSONObject.put("action", z2 ? "add" : "update");
                    jSONObject.put("data", jSONObject2);
                    // Fixed timeouts of 5000 and 10000; the body is the JSON in UTF-8.
                    httpURLConnection = doorcomClient.connectTo(intercomDevice.deviceId, intercomDevice.password, "/local/Doorcom/qrcode.cgi", null, 5000, 10000, context, null, 1, intercomInfo.isCloudRecordingAllowed(), jSONObject.toString().getBytes("UTF-8"), "application/json", false, false, -1);
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    httpURLConnection = null;
                }
                if (httpURLConnection != null) {
                    try {
                        JSONObject jSONObject3;
                        try {
                            DoorcomClient.instance.getClass();
                            // A body that is not valid JSON gives a null object instead of failing
                            // the save, and the status code is still reported.
                            jSONObject3 = new JSONObject(DoorcomClient.readBody(httpURLConnection));
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            jSONObject3 = null;
                        }
                        // If getResponseCode throws an IOException, accessResponse stays null and
                        // onPostExecute shows the generic device error.
                        accessResponse = new AccessResponse(jSONObject3, httpURLConnection.getResponseCode());
                        if (jSONObject3 != null) {
                            // The id from the response replaces the code; if the key is absent,
                            // the current code is kept.
                            accessToken.code = jSONObject3.optString("id", accessToken.code);
                        }
                        // Only on 200 is the code written to the editor's "qrcode" input and
                        // saved. Example: a new token with a null code gets {"id":"7"} back, so
                        // its code becomes "7" and that value is stored.
                        if (accessResponse.responseCode == 200) {
                            timetableEditor.setInputParam("qrcode", accessToken.code);
                            timetableEditor.save();
                        }
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
                return accessResponse;
            default:
                Void[] voidArr2 = (Void[]) objArr;
                AccessItem accessItem = this.item;
                DoorcomClient doorcomClient2 = DoorcomClient.instance;
                IntercomDevice intercomDevice2 = this.server;
                IntercomInfo intercomInfo2 = this.session;
                Context context2 = (Context) this.payload;
                doorcomClient2.getClass();
                try {
                    // The configured connect timeout is used for both timeout arguments.
                    int connectTimeout = AppUtils.getConnectTimeout(context2);
                    // When the item cannot be turned into JSON, no request is sent and z stays
                    // false.
                    String buildAccessItemJson = DoorcomClient.buildAccessItemJson(accessItem);
                    if (buildAccessItemJson != null && doorcomClient2.connectTo(intercomDevice2.deviceId, intercomDevice2.password, "/local/Doorcom/fingerprintsensor.cgi", null, connectTimeout, connectTimeout, context2, null, 1, intercomInfo2.isCloudRecordingAllowed(), buildAccessItemJson.getBytes("UTF-8"), "application/json", false, false, -1).getResponseCode() == 200) {
                        z = true;
                    }
                } catch (IOException e4) {
                    e4.printStackTrace();
                    z = false;
                }
                // Once the device accepts the item, the editor is saved first. The save result
                // becomes the task result, so a failed local save reports false even though the
                // device took the change.
                if (z) {
                    TimetableEditor timetableEditor2 = this.store;
                    boolean save = timetableEditor2.save();
                    AccessItem accessItem2 = (AccessItem) this.contextRef;
                    // When an earlier item exists and differs from the saved one, the old
                    // fingerprint is deleted from the device by its code. Only if that deletion
                    // succeeds are its local entry removed and both cached configs cleared. A
                    // failed deletion leaves the result unchanged.
                    if (accessItem2 != null && !accessItem2.equals(accessItem)) {
                        String code = accessItem2.getCode();
                        if (timetableEditor2.deleteRemote("fingerprint", code)) {
                            timetableEditor2.removeEntry("fingerprint", code);
                            timetableEditor2.originalConfig = null;
                            timetableEditor2.workingConfig = null;
                        }
                    }
                    z = save;
                }
                return z;
        }
    }

    /**
     * Mode 0 maps the response to the UI. 200 dismisses the HUD and refreshes the edit fragment.
     * 422 reports the QR code limit and 409 a token that is not unique. Any other status, or a
     * null response, gives the generic device error.
     */
    @Override
    public final void onPostExecute(Object obj) {
        switch (mode) {
            case 0:
                AccessResponse accessResponse = (AccessResponse) obj;
                super.onPostExecute(accessResponse);
                WeakReference weakReference = (WeakReference) this.contextRef;
                Context context;
                String message;
                if (accessResponse != null) {
                    int responseCode = accessResponse.responseCode;
                    if (responseCode == 200) {
                        HudManager.dismissHud();
                        MultiCallbackHandler multiCallbackHandler = (MultiCallbackHandler) this.callback;
                        if (multiCallbackHandler != null) {
                            QrCodeEditFragment qrCodeEditFragment = (QrCodeEditFragment) multiCallbackHandler.target;
                            // On success the fragment clears its change flag, refills its views
                            // from the saved token and stores its state. It then hands module,
                            // item, token and list to the controller's updateAccessItem.
                            qrCodeEditFragment.setChanges(false);
                            qrCodeEditFragment.fillViews();
                            qrCodeEditFragment.saveState();
                            BaseDeviceFragment baseDeviceFragment = qrCodeEditFragment.controller;
                            DeviceModule capabilities = qrCodeEditFragment.module;
                            List<AccessItem> accessItems = qrCodeEditFragment.accessItems;
                            baseDeviceFragment.updateAccessItem(capabilities, item, (AccessToken) this.payload, accessItems);
                            return;
                        }
                        return;
                    }
                    if (responseCode == 422) {
                        // weakReference.get() may return null by now, and the error HUD receives
                        // whatever it returns.
                        context = (Context) weakReference.get();
                        message = FenbevikUtils.getAppString(R.string.admin_qr_codes_max_reached);
                    } else if (responseCode != 409) {
                        context = (Context) weakReference.get();
                        message = FenbevikUtils.getAppString(R.string.common_device_error);
                    } else {
                        context = (Context) weakReference.get();
                        message = FenbevikUtils.getAppString(R.string.admin_qr_codes_token_uniqueness);
                    }
                } else {
                    context = (Context) weakReference.get();
                    message = FenbevikUtils.getAppString(R.string.common_device_error);
                }
                HudManager.showErrorHud(context, message);
                return;
            // In mode 1, success gives the fragment, if one is referenced, the previous and the
            // saved item before the HUD is dismissed. Failure shows a server-error HUD on the
            // strongly held context.
            default:
                Boolean bool = (Boolean) obj;
                super.onPostExecute(bool);
                if (bool) {
                    FragmentRef fragmentReference = (FragmentRef) this.callback;
                    if (fragmentReference != null) {
                        AccessItem accessItem = (AccessItem) this.contextRef;
                        AccessItem accessItem2 = item;
                        fragmentReference.fragment.applyItem(accessItem, accessItem2);
                    }
                    HudManager.dismissHud();
                    return;
                }
                HudManager.showErrorHud((Context) this.payload, FenbevikUtils.getAppString(R.string.admin_configure_doorcom_keypadsettings_status_servererror));
                return;
        }
    }

    /**
     * Both modes show the save spinner. Mode 0 resolves its context from the weak reference, and
     * mode 1 uses the stored context directly.
     */
    @Override
    public final void onPreExecute() {
        switch (mode) {
            case 0:
                super.onPreExecute();
                HudManager.showSpinnerHud((Context) ((WeakReference) this.contextRef).get(), FenbevikUtils.getAppString(R.string.common_process_save_pending));
                return;
            default:
                String appString = FenbevikUtils.getAppString(R.string.common_process_save_pending);
                HudManager.showSpinnerHud((Context) this.payload, appString);
                return;
        }
    }
}
