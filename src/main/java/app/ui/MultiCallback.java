package app.ui;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import de.solnotia.intercomlib.models.admin.RelayModel;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.admin.devicemodules.BleFob;
import de.solnotia.intercomlib.view.element.MenuListElement;

import app.util.BleFobController;
import app.util.BleModuleHolder;
import app.util.BooleanPairCallback;
import app.util.CompletionCallback;
import app.util.ConnectDeviceTask;
import app.util.DataCallback;
import app.util.DeviceResultCallback;
import app.util.FenbevikUtils;
import app.util.ResultNotifyTask;
import app.util.RetryTask;
import app.device.RelayOption;
import app.device.Version;
import app.device2.ModuleDescriptor;
import app.device2.ModuleInfo;
import app.device2.StatusCallback;
import app.admin.ImageItem;
import app.admin.ImageSelectListener;
import app.admin.ItemSelectListener;
import app.admin.DoorbellChooserFragment;
import app.adapter.ChooserAdapter;
import app.adapter.ChooserItem;
import app.dialog.HudManager;
import app.list.AccessListAdapter;
import admin.ble.fob.BleFobDetailFragment;
import admin.ble.fob.BleFobAddFragment;
import app.admin.display.DisplayTilesFragment;
import app.transport.IntArrays;
import net.digest.Encoding;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves many callback interfaces. `kind` picks the branch, and each branch casts
 * owner, data and extra to its own types. The constructor arguments must match what that branch
 * expects, or the callback throws ClassCastException when it fires.
 */
public final class MultiCallback
        implements ItemSelectListener,
        DataCallback,
        CompletionCallback,
        SuccessContinuation,
        BooleanPairCallback,
        StatusCallback,
        ImageSelectListener,
        v.b_2,
        u.i_2
{
    public final int kind;
    public final Object owner;
    public final Object data;
    public final Object extra;

    public MultiCallback(Object owner, Object data, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void onItemSelected(Object item, int position) {
        switch (kind) {
            case 0: {
                // relay chosen for the geofencing auto trigger
                DeviceSettingsFragment fragment = (DeviceSettingsFragment) owner;
                // A RelayOption at position 0 becomes a fresh RelayOption with no relay, so the
                // first row means "none". Any other item type gives null.
                RelayOption selected = item instanceof RelayOption
                        ? (position != 0 ? (RelayOption) item : new RelayOption())
                        : null;
                fragment.setModified(true);
                List<RelayModel> relays = fragment.intercom.relays;
                boolean hasLatch = false;
                if (relays != null) {
                    for (RelayModel r : relays) {
                        if (r.hasLatchingSupport()) { hasLatch = true; break; }
                    }
                }
                // When any relay of the intercom supports latching, every latching sample option
                // is reset to state 1 first. Then only the selected option gets a
                // position-specific state.
                if (hasLatch) {
                    List<RelayOption> samples = (List<RelayOption>) data;
                    for (RelayOption opt : samples) {
                        RelayModel r2 = opt.relay;
                        if (r2 != null && r2.hasLatchingSupport()) {
                            opt.state = 1;
                        }
                    }
                    if (selected != null) {
                        RelayModel r3 = selected.relay;
                        // The bounds check keeps position inside RelayOption.LABELS before it is
                        // used as an index.
                        if (r3 != null && r3.hasLatchingSupport() && position < RelayOption.LABELS.length && position >= 0) {
                            selected.state = IntArrays.copyPrefix(4)[position];
                        }
                    }
                }
                // This cast does not depend on the instanceof check above, so every item passed
                // here must be a ChooserItem.
                ChooserItem doorbell = (ChooserItem) item;
                DoorbellChooserFragment chooser = (DoorbellChooserFragment) extra;
                chooser.setSelectedDoorbell(doorbell);
                // An empty RelayOption is stored instead of null, so autoTriggerRelay is never
                // null after a selection.
                fragment.geofence.autoTriggerRelay = selected != null ? selected : new RelayOption();
                TextView relayName = fragment.autoTriggerLabel;
                relayName.setText(selected != null && selected.relay != null
                        ? selected.relay.getName()
                        : fragment.getString(R.string.geofencing_auto_trigger_none));
                ChooserAdapter adapter = chooser.adapter;
                if (adapter != null) {
                    ChooserItem current = chooser.selectedItem;
                    List items = adapter.items;
                    if (items != null) {
                        // indexOf gives -1 when the current item is not in the list, which leaves
                        // no row selected.
                        adapter.selectedIndex = items.indexOf(current);
                    }
                    chooser.adapter.notifyDataSetChanged();
                }
                break;
            }
            default: {
                // access item chosen for a display tile
                MenuListElement element = (MenuListElement) extra;
                ModuleInfo info = (ModuleInfo) data;
                DisplayTilesFragment fragment = (DisplayTilesFragment) owner;
                fragment.setModified(true);
                // A null or non-AccessItem item is caught and logged. The modified flag has
                // already been set by then.
                try {
                    AccessItem accessItem = (AccessItem) item;
                    info.path = accessItem.getCode();
                    element.setText(accessItem.getCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    // DataCallback -----------------------------------------------------------

    @Override
    public void onData(byte[] data, boolean success) {
        switch (kind) {
            default: {
                // signal level read from the fob
                BleFob fob = (BleFob) owner;
                if (success) {
                    try {
                        // The bytes are turned into hex text and parsed back as base 16, for
                        // example {0x3A} gives "3A", which is 58. Empty data, or a value above
                        // 0x7FFFFFFF, throws NumberFormatException. That exception is caught below
                        // and rssi keeps its old value.
                        int rssi = Integer.parseInt(Encoding.toHex(data), 16);
                        fob.rssi = BleFob.signalToPercent(rssi);
                        AudioSink fragment = (AudioSink) this.data;
                        if (fragment != null) {
                            AccessListAdapter adapter = fragment.host.currentFragment;
                            // The row is refreshed only while the host shows the add-fob page and
                            // the fob is in that page's list.
                            if (adapter instanceof BleFobAddFragment) {
                                BleFobAddFragment relay = (BleFobAddFragment) adapter;
                                int pos = relay.items.indexOf(fob);
                                if (pos >= 0 && relay.adapter != null) {
                                    relay.adapter.notifyItemChanged(pos);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The confirmation runs whether or not the read succeeded. The second argument is
                // always false here.
                BooleanPairCallback cb = (BooleanPairCallback) extra;
                if (cb != null) cb.onConfirm(success, false);
                break;
            }
            case 1: {
                // button list read from the fob
                BleFobController controller = (BleFobController) owner;
                BooleanPairCallback cb2 = (BooleanPairCallback) this.data;
                BleFob fob2 = (BleFob) extra;
                if (success) {
                    boolean ok = true;
                    // The prefix is compared only when data is at least as long as it. Null or
                    // shorter data counts as matching.
                    if (data != null && data.length >= ModuleDescriptor.responsePrefix.length) {
                        for (int k = 0; k < ModuleDescriptor.responsePrefix.length; k++) {
                            if (data[k] != ModuleDescriptor.responsePrefix[k]) { ok = false; break; }
                        }
                        if (!ok) {
                            BleFobController.handleUnexpectedResponse(fob2);
                        }
                    }
                    // The retry task is posted only on success with a matching prefix. A mismatch
                    // goes to handleUnexpectedResponse instead.
                    if (ok && cb2 != null) {
                        controller.post(new RetryTask(cb2, 1));
                    }
                }
                // Build button descriptors
                List<ModuleDescriptor> buttons = new ArrayList<>();
                if (data != null) {
                    int pos = 0;
                    // Records are 14 bytes long: [0] index, [1,7) serial, [7,13) MAC, [13] type.
                    // copyOfRange pads past the end with zeros. So 30 bytes give records at 0, 14
                    // and 28, and the last one holds 2 real bytes and 12 zeros.
                    while (pos < data.length) {
                        byte[] chunk = Arrays.copyOfRange(data, pos, pos + 14);
                        // Records equal to emptyRecord are skipped and produce no descriptor.
                        if (!Arrays.equals(chunk, ModuleDescriptor.emptyRecord)) {
                            int idx = chunk[0];
                            byte[] serial = Arrays.copyOfRange(chunk, 1, 7);
                            FenbevikUtils.reverseBytes(serial);
                            byte[] mac = Arrays.copyOfRange(chunk, 7, 13);
                            int type = chunk[13];
                            Encoding.toHex(serial);
                            Encoding.toHex(mac);
                            for (int variant : IntArrays.copyPrefix(5)) {
                                int offset;
                                switch (variant) { case 1: offset = 0; break; case 2: offset = 1; break;
                                    case 3: offset = 2; break; case 4: offset = 3; break; case 5: offset = -6; break; default: throw null; }
                                if (offset == idx) {
                                    break;
                                }
                            }
                            String serialNo = Encoding.toHex(serial);
                            int buttonType = 5;
                            // The raw type byte is matched against 0, 1, 2, 3 and -6, which map to
                            // 1 to 5. For example, raw 3 gives 4. An unmatched byte keeps the
                            // default 5. Any value outside 1 to 5 from copyPrefix reaches `throw
                            // null`.
                            for (int v2 : IntArrays.copyPrefix(5)) {
                                int t;
                                switch (v2) { case 1: t = 0; break; case 2: t = 1; break;
                                    case 3: t = 2; break; case 4: t = 3; break; case 5: t = -6; break; default: throw null; }
                                if (t == type) { buttonType = v2; break; }
                            }
                            ModuleDescriptor descriptor = new ModuleDescriptor(serialNo, buttonType);
                            FenbevikUtils.reverseBytes(mac);
                            descriptor.mac = Encoding.toHex(mac);
                            // The compare uses the reversed MAC bytes. Only a MAC other than
                            // emptyAddress marks the button selected.
                            if (!Arrays.equals(mac, ModuleDescriptor.emptyAddress)) {
                                descriptor.selected = true;
                            }
                            buttons.add(descriptor);
                        }
                        pos += 14;
                    }
                }
                // The button list is replaced even on failure or null data. In that case it
                // becomes empty.
                fob2.buttons = buttons;
                // The result task carries the success flag, so the callback fires on both
                // outcomes.
                if (cb2 != null) controller.post(new ResultNotifyTask(cb2, success, 2));
                break;
            }
        }
    }

    // CompletionCallback ----------------------------------------------------

    @Override
    public void onComplete() {
        // Both branches post a ConnectDeviceTask for the same device. The default kind uses mode 1
        // through holder.controller, and kind 3 uses mode 0. Nothing is posted when the callback
        // is null.
        switch (kind) {
            default: {
                BleModuleHolder holder = (BleModuleHolder) owner;
                BluetoothDevice btDevice = (BluetoothDevice) extra;
                DeviceResultCallback cb = (DeviceResultCallback) data;
                if (cb != null) {
                    ConnectDeviceTask task = new ConnectDeviceTask(cb, btDevice, 1);
                    holder.controller.post(task);
                }
                break;
            }
            case 3: {
                BleFobController controller = (BleFobController) owner;
                DeviceResultCallback cb = (DeviceResultCallback) data;
                BluetoothDevice device = (BluetoothDevice) extra;
                if (cb != null) {
                    ConnectDeviceTask task = new ConnectDeviceTask(cb, device, 0);
                    controller.post(task);
                }
                break;
            }
        }
    }

    // SuccessContinuation -----------------------------------------------------

    @Override
    public Task then(Object token) {
        FirebaseMessaging messaging = (FirebaseMessaging) owner;
        String name = (String) data;
        g2.w_2 storedToken = (g2.w_2) extra;
        String newToken = (String) token;
        i2.c tokenStore = FirebaseMessaging.c(messaging.b);
        j1.g_2 firebaseApp = messaging.a;
        firebaseApp.a();
        // The default app uses an empty key prefix, and other apps use their c() value. With the
        // default app and name "abc", the key written below is "|T|abc|*".
        String projectNumber = "[DEFAULT]".equals(firebaseApp.b) ? "" : firebaseApp.c();
        String appVersion = messaging.h.a();
        // The lock on tokenStore serializes this write with any other code that locks the same
        // store.
        synchronized (tokenStore) {
            long now = System.currentTimeMillis();
            String valuePayload;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("token", newToken);
                jsonObject.put("appVersion", appVersion);
                jsonObject.put("timestamp", now);
                valuePayload = jsonObject.toString();
            } catch (JSONException jsonException) {
                jsonException.toString();
                // If the JSON cannot be built, nothing is written, but the token is still
                // broadcast and returned.
                valuePayload = null;
            }
            if (valuePayload != null) {
                SharedPreferences.Editor editor =
                        ((SharedPreferences) tokenStore.d).edit();
                editor.putString(projectNumber + "|T|" + name + "|*", valuePayload);
                // commit() writes synchronously while the lock is held.
                editor.commit();
            }
        }
        // NEW_TOKEN is broadcast only when no token was stored or the token changed, and only for
        // the default app.
        if (storedToken == null || !newToken.equals(storedToken.a)) {
            j1.g_2 firebaseApp2 = messaging.a;
            firebaseApp2.a();
            if ("[DEFAULT]".equals(firebaseApp2.b)) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    firebaseApp2.a();
                }
                Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", newToken);
                new g2.j_2(messaging.b).b(intent);
            }
        }
        // The result is always a completed task holding the new token, whatever happened with
        // storage.
        return Tasks.forResult(newToken);
    }

    // BooleanPairCallback -----------------------------------------------------

    @Override
    public void onConfirm(boolean upgradeOffered, boolean userCancelled) {
        BleFobDetailFragment fragment = (BleFobDetailFragment) owner;
        // If the config has no BLEFob.url, the exception is logged and the update screen opens
        // with a null URL.
        if (upgradeOffered) {
            JSONObject config = (JSONObject) extra;
            String firmwareUrl = null;
            try {
                firmwareUrl = config.getJSONObject("BLEFob").getString("url");
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragment.showFirmwareUpdate((Version) data, firmwareUrl);
        } else if (!userCancelled) {
            HudManager.showErrorHud(fragment.activity,
                    fragment.getString(R.string.admin_configure_doorcom_ble_fob_firmware_update_failed));
        }
    }

    // StatusCallback ---------------------------------------------------------

    @Override
    public void onStatus(int statusCode) {
        DisplayTilesFragment fragment = (DisplayTilesFragment) owner;
        String tileKey = (String) data;
        // Every status code is recorded under "tile" plus the key, for example "3" gives "tile3".
        // The icon is copied only on HTTP 200 for a tile that exists in the config.
        fragment.tileStatus.put("tile" + tileKey, statusCode);
        if (statusCode == HttpURLConnection.HTTP_OK) {
            ModuleInfo filled = (ModuleInfo) fragment.config.tiles.get(tileKey);
            if (filled != null) {
                ModuleInfo newConfig = (ModuleInfo) extra;
                if (newConfig != null) {
                    filled.icon = newConfig.icon;
                }
            }
        }
        fragment.updateTileStatus(fragment.tileStatus);
    }

    // ImageSelectListener ------------------------------------------------------

    @Override
    public void onImageSelected(ImageItem item) {
        DisplayTilesFragment fragment = (DisplayTilesFragment) owner;
        fragment.imageChanged = true;
        ModuleInfo info = (ModuleInfo) data;
        info.icon = null;
        // item.tag must be an Integer and item.icon a BitmapDrawable, or these casts throw.
        info.position = (Integer) item.tag;
        BitmapDrawable bmDrawable = (BitmapDrawable) item.icon;
        ImageView view = (ImageView) extra;
        Bitmap bitmap = bmDrawable.getBitmap();
        view.setImageBitmap(bitmap);
    }

    // v.b_2 ---------------------------------------------------

    @Override
    public Object f() {
        s.b_2 store = (s.b_2) owner;
        u.k_2 queue = (u.k_2) store.d;
        n.q_2 transportContext = (n.q_2) data;
        n.i_2 context = (n.i_2) transportContext;
        k.d_2 priority = context.c;
        n.h event = (n.h) extra;
        if (Log.isLoggable(n5.a_2.z("SQLiteEventStore"), 3)) {
            new StringBuilder("Storing event with priority=").append(priority);
        }
        // This runs the kind-12 branch of apply with the queue as owner. That branch returns the
        // new event id, or -1 when the cache is full.
        if ((Long) queue.c(new MultiCallback(queue, event, context, 12)) >= 1L && transportContext == null) {
            throw new NullPointerException("Null transportContext");
        }
        store.a.a(transportContext, 1, false);
        return null;
    }

    // u.i_2 -------------------------------------------------------

    @Override
    public Object apply(Object input) {
        switch (kind) {
            case 11: {
                // read stored events together with their payloads
                Cursor cursor = (Cursor) input;
                u.k_2 taskQueue = (u.k_2) owner;
                List<u.b_2> events = (List<u.b_2>) data;
                n.q_2 transportContext = (n.q_2) extra;
                // Column order: 0 id, 1 transport name, 2 timestamp, 3 uptime, 4 encoding, 5
                // inline payload, 6 nullable code, 7 inline flag. The query that fills the cursor
                // must keep this order.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    boolean inline = cursor.getInt(7) != 0;
                    b4.e_2 b = new b4.e_2();
                    b.f = new HashMap<>();
                    String transportName = cursor.getString(1);
                    if (transportName == null) {
                        throw new NullPointerException("Null transportName");
                    }
                    b.c_2 = transportName;
                    b.d = cursor.getLong(2);
                    b.e = cursor.getLong(3);
                    if (inline) {
                        String t = cursor.getString(4);
                        // A null encoding falls back to the default held in u.k_2.h.
                        k.c encoding = t == null ? u.k_2.h : new k.c(t);
                        byte[] body = cursor.getBlob(5);
                        b.b = new n.l_2(encoding, body);
                    } else {
                        String t = cursor.getString(4);
                        k.c encoding = t == null ? u.k_2.h : new k.c(t);
                        byte[] body2;
                        // Chunks come back sorted by sequence_num and are joined in that order,
                        // for example chunks of 3, 3 and 2 bytes give an 8-byte body. The finally
                        // block closes the cursor even if reading fails.
                        Cursor payloadCursor = taskQueue.a().query(
                                "event_payloads", new String[]{"bytes"}, "event_id = ?",
                                new String[]{String.valueOf(id)}, null, null, "sequence_num");
                        try {
                            List<byte[]> chunks = new ArrayList<>();
                            int total = 0;
                            while (payloadCursor.moveToNext()) {
                                byte[] b2 = payloadCursor.getBlob(0);
                                chunks.add(b2);
                                total += b2.length;
                            }
                            byte[] merged = new byte[total];
                            int off = 0;
                            for (int i = 0; i < chunks.size(); i++) {
                                byte[] b2 = chunks.get(i);
                                System.arraycopy(b2, 0, merged, off, b2.length);
                                off += b2.length;
                            }
                            body2 = merged;
                        } finally {
                            payloadCursor.close();
                        }
                        b.b = new n.l_2(encoding, body2);
                    }
                    // The code is set only when its column is not NULL.
                    if (!cursor.isNull(6)) {
                        b.a = cursor.getInt(6);
                    }
                    n.h event = b.c();
                    // Every event read here is paired with the same context passed in extra.
                    n.i_2 persisted = (n.i_2) transportContext;
                    events.add(new u.b_2(id, persisted, event));
                }
                break;
            }
            case 12: {
                // store one event, splitting payloads that are too large to inline
                SQLiteDatabase db = (SQLiteDatabase) input;
                u.k_2 taskQueue = (u.k_2) owner;
                n.h event = (n.h) data;
                n.q_2 transportContext = (n.q_2) extra;
                // The database size is page_size × page_count, for example 4096 × 250 = 1,024,000
                // bytes. At or above the limit in maxPages.a, the event is counted as CACHE_FULL,
                // nothing is inserted, and -1 is returned.
                long pageCount = taskQueue.a().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long currentSize = taskQueue.a().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                u.a_2 maxPages = taskQueue.f;
                if (currentSize >= maxPages.a) {
                    taskQueue.e(1L, q.c.CACHE_FULL, event.a);
                    return -1L;
                } else {
                    // An existing context row is reused. Otherwise a new one is inserted with
                    // next_request_ms 0 and its extras in Base64 with flag 0.
                    Long transportContextId = u.k_2.b(db, transportContext);
                    long contextId;
                    if (transportContextId == null) {
                        ContentValues values = new ContentValues();
                        n.i_2 context = (n.i_2) transportContext;
                        values.put("backend_name", context.a);
                        values.put("priority", Integer.valueOf(x.a_2.a(context.c)));
                        values.put("next_request_ms", Integer.valueOf(0));
                        byte[] extras = context.b;
                        if (extras != null) {
                            values.put("extras", Base64.encodeToString(extras, 0));
                        }
                        contextId = db.insert("transport_contexts", null, values);
                    } else {
                        contextId = transportContextId;
                    }
                    byte[] inlinePayload = event.c.b;
                    // Payloads up to maxPages.e bytes are stored inline. Larger ones get an empty
                    // payload column here and are split below.
                    boolean canInline = inlinePayload.length <= maxPages.e;
                    long eventId;
                    {
                        android.content.ContentValues cv = new android.content.ContentValues();
                        cv.put("context_id", contextId);
                        cv.put("transport_name", event.a);
                        cv.put("timestamp_ms", event.d);
                        cv.put("uptime_ms", event.e);
                        cv.put("payload_encoding", event.c.a.a);
                        cv.put("code", event.b);
                        cv.put("num_attempts", 0);
                        cv.put("inline", canInline);
                        cv.put("payload", canInline ? inlinePayload : new byte[0]);
                        eventId = db.insert("events", null, cv);
                    }
                    if (!canInline) {
                        int chunkSize = maxPages.e;
                        // Example: 250 bytes with a chunk size of 100 give 3 chunks, [0,100),
                        // [100,200) and [200,250), with sequence_num 1 to 3. Kind 11 joins them
                        // back in that order.
                        int numChunks = (int) java.lang.Math.ceil((double) inlinePayload.length / chunkSize);
                        for (int c = 1; c <= numChunks; ++c) {
                            byte[] data = java.util.Arrays.copyOfRange(inlinePayload, (c - 1) * chunkSize, c * chunkSize < inlinePayload.length ? c * chunkSize : inlinePayload.length);
                            android.content.ContentValues cv = new android.content.ContentValues();
                            cv.put("event_id", eventId);
                            cv.put("sequence_num", c);
                            cv.put("bytes", data);
                            db.insert("event_payloads", null, cv);
                        }
                    }
                    // Each metadata entry becomes its own event_metadata row tied to eventId.
                    java.util.Map<String, String> metadata = java.util.Collections.unmodifiableMap(event.f);
                    for (java.util.Map.Entry<String, String> entry : metadata.entrySet()) {
                        android.content.ContentValues cv = new android.content.ContentValues();
                        cv.put("event_id", eventId);
                        cv.put("name", entry.getKey());
                        cv.put("value", entry.getValue());
                        db.insert("event_metadata", null, cv);
                    }
                    // This is the row id from insert, which is -1 if the events insert failed.
                    return eventId;
                }
            }
            default: {
                // collect dropped-event counts into the client metrics
                Cursor cursor = (Cursor) input;
                u.k_2 taskQueue = (u.k_2) owner;
                Map<String, List<q.d_2>> accum = (Map<String, List<q.d_2>>) data;
                g2.v_2 store = (g2.v_2) extra;
                while (cursor.moveToNext()) {
                    String backend = cursor.getString(0);
                    int rawReason = cursor.getInt(1);
                    q.c reason;
                    // Reason codes 0 to 6 map to the matching enum. Any other code is logged and
                    // treated as REASON_UNKNOWN.
                    switch (rawReason) {
                        case 0: reason = q.c.REASON_UNKNOWN; break;
                        case 1: reason = q.c.MESSAGE_TOO_OLD; break;
                        case 2: reason = q.c.CACHE_FULL; break;
                        case 3: reason = q.c.PAYLOAD_TOO_BIG; break;
                        case 4: reason = q.c.MAX_RETRIES_REACHED; break;
                        case 5: reason = q.c.INVALID_PAYLOD; break;
                        case 6: reason = q.c.SERVER_ERROR; break;
                        default:
                            n5.a_2.h("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", rawReason);
                            reason = q.c.REASON_UNKNOWN;
                    }
                    long count = cursor.getLong(2);
                    // Counts are grouped per backend name. Each group is added to store.e once per
                    // call.
                    if (!accum.containsKey(backend)) {
                        accum.put(backend, new ArrayList<q.d_2>());
                    }
                    accum.get(backend).add(new q.d_2(count, reason));
                }
                for (Map.Entry<String, List<q.d_2>> entry : accum.entrySet()) {
                    q.e_2 group = new q.e_2(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
                    ((ArrayList) store.e).add(group);
                }
                long now = taskQueue.d.a();
                SQLiteDatabase db = taskQueue.a();
                // endTransaction in finally ends the transaction even if reading the metrics
                // throws.
                db.beginTransaction();
                q.g_2 metrics;
                try {
                    Cursor metricCursor = db.rawQuery(
                            "SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1",
                            new String[0]);
                    metrics = (q.g_2) u.k_2.h(metricCursor, new u.f_2(now));
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                store.d = metrics;
                long pageCount = taskQueue.a().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long currentSize = taskQueue.a().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount;
                // The size reported is measured the same way as in kind 12, with the maximum taken
                // from u.a_2.f.a.
                long maxBytes = u.a_2.f.a;
                q.f_2 logLimits = new q.f_2(currentSize, maxBytes);
                store.f = new q.b_2(logLimits);
                store.c = (String) taskQueue.g.get();
                return new q.a_2((q.g_2) store.d,
                        Collections.unmodifiableList((ArrayList) store.e),
                        (q.b_2) store.f, (String) store.c);
            }
        }
        // Only kind 11 reaches this line. The other branches return directly.
        return null;
    }
}
