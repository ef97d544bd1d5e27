/*
 * One class plays several roles, and its four generic slots (first, second, third, owner) mean
 * different things depending on the constructor that built it and the interface a caller uses. The
 * roles are a restricted dependency container over an owner container, a smartlock password-dialog
 * listener, an HTTP listener that updates intercom ring data, a schedule and archive API client,
 * and an audio upload writer. In the client role, the three-string constructor stores id, password
 * and th. buildAuthParams appends these to every query that buildUri assembles, and sendRequest
 * runs the finished URI on a new thread.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.camera.AudioPlayer;
import app.camera.ConnectTask;
import app.camera.CameraConfig;
import app.camera.StreamSession;
import app.device.EventType;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.fenbevik.core.AuthResultListener;
import app.fenbevik.core.SmartlockCallback;
import app.fenbevik.core.SmartlockListController;
import app.messaging.Logger;
import app.model.DoorcomClient;
import app.ui.NetworkTaskRunnable;
import app.util.AppUtils;
import app.util.FenbevikUtils;
import app.util.PasswordDialogListener;
import app.util.StringUtils;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.smartlocks.ApiSmartlock;

import app.http.CancellableOutputStream;
import app.http.HttpListener;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.RequestWriter;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.DependencyException;
import com.google.firebase.components.Qualified;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import intercom.config.CloudRecordingItem;
import intercom.config.JsonCallback;
import intercom.config.ScheduleRequest;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

import net.digest.CipherType;

public final class CloudRecordingSession implements HttpListener, ComponentContainer, PasswordDialogListener, RequestWriter {
    public static final int VERSION = 0;
    /**
     * Shared instance, created lazily by getInstance under the class lock in default mode.
     */
    public static CloudRecordingSession instance;
    public Object first;
    public Object second;
    public Object third;
    public Object owner;
    /** The names the callers of each role use for its values (cloud login, rule lists, ...). */
    public Object user;
    public Object username;
    public Object password;
    public Object data;
    public Object device;
    public Object info;
    public Object rules;
    public Object devices;
    public Object listeners;
    /** The last schedule list and archive list the cloud answered. */
    public org.json.JSONArray scheduleList;
    public org.json.JSONArray archiveList;

    /**
     * Iterates over a copy of the list in second, so a listener that adds or removes items during
     * onRequest does not disturb the loop; a live ArrayList iterator would throw
     * ConcurrentModificationException on such a change.
     */
    public static void notifyListeners(CloudRecordingSession session, ScheduleRequest request) {
        Iterator iterator = new ArrayList((List) session.second).iterator();
        while (iterator.hasNext()) {
            ((CloudRecordingItem) iterator.next()).onRequest(request);
        }
    }

    /**
     * The synchronized modifier and the inner block both lock CloudRecordingSession.class, so the
     * inner block only re-enters the monitor the method already holds.
     */
    public static synchronized CloudRecordingSession getInstance() {
        CloudRecordingSession session;
        synchronized (CloudRecordingSession.class) {
            if (instance == null) {
                instance = new CloudRecordingSession(0);
            }
            session = instance;
        }
        return session;
    }

    /**
     * Maps each comma-separated code to an EventType by a linear search over EventType.values(). A
     * code that matches no constant becomes UNKNOWN instead of being dropped. Example: "a,b" where
     * only "a" matches a constant gives [that type, UNKNOWN].
     */
    public static ArrayList parseTypes(String types) {
        ArrayList arrayList = new ArrayList();
        if (types != null) {
            String[] split = types.split(",");
            for (String next : split) {
                EventType[] values = EventType.values();
                int length = values.length;
                int index = 0;
                EventType eventType;
                while (true) {
                    if (index >= length) {
                        eventType = EventType.UNKNOWN;
                        break;
                    }
                    eventType = values[index];
                    if (next.equals(eventType.code)) {
                        break;
                    }
                    index++;
                }
                arrayList.add(eventType);
            }
        }
        arrayList.size();
        // Ensures callers never get an empty list: a null input, or a string made only of commas
        // (which split turns into zero pieces), yields [UNKNOWN].
        if (arrayList.size() <= 0) {
            arrayList.add(EventType.UNKNOWN);
        }
        return arrayList;
    }

    /**
     * Joins the codes with commas in list order, but writes RING as eventString when one is given.
     * Example: [RING, X] with eventString "r2" gives "r2," followed by X.code. With a null
     * eventString, RING uses its own code.
     */
    public static String joinTypes(String eventString, ArrayList arrayList) {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        String type;
        for (EventType it : (ArrayList<EventType>) arrayList) {
            if (it == EventType.RING && eventString != null) {
                type = eventString;
            } else {
                type = it.code;
            }
            // The flag keeps a comma off the front, so a single type gives just its code.
            if (isFirst) {
                sb.append(type);
                isFirst = false;
            } else {
                sb.append("," + type);
            }
        }
        return sb.toString();
    }

    /** The session as a container restricted to the declared dependencies (first: direct, second: providers, third: sets). */
    @Override // ComponentContainer
    public final <T> T get(Class<T> cls) {
        // Only types declared in the first set may be fetched; anything else throws
        // DependencyException.
        Qualified<T> qualified = Qualified.unqualified(cls);
        if (((Set) this.first).contains(qualified)) {
            T value = ((ComponentContainer) this.owner).get(cls);
            // A Publisher is handed out as a method reference to publish, so the caller reaches
            // only that method and not the owner's object.
            if (!cls.equals(Publisher.class)) {
                return value;
            }
            Publisher publisher = (Publisher) value;
            return (T) (Publisher) publisher::publish;
        }
        throw new DependencyException("Attempting to request an undeclared dependency " + cls + ".");
    }

    @Override // app.http.HttpListener
    public void onResponse(HttpResponse httpResponse) {
        // Only logs the caller; the body's string form is computed and discarded.
        Logger.describeCaller(2);
        httpResponse.body.toString();
    }

    @Override // ComponentContainer
    public final <T> Provider<T> getProvider(Qualified<T> qualified) {
        // Providers and deferred values are checked against the same second set, so a dependency
        // declared there can be obtained either way.
        if (((Set) this.second).contains(qualified)) {
            return ((ComponentContainer) this.owner).getProvider(qualified);
        }
        throw new DependencyException("Attempting to request an undeclared dependency Provider<" + qualified + ">.");
    }

    @Override // ComponentContainer
    public final <T> Deferred<T> getDeferred(Qualified<T> qualified) {
        if (((Set) this.second).contains(qualified)) {
            return ((ComponentContainer) this.owner).getDeferred(qualified);
        }
        throw new DependencyException("Attempting to request an undeclared dependency Deferred<" + qualified + ">.");
    }

    @Override // ComponentContainer
    public final <T> Provider<Set<T>> setOfProvider(Qualified<T> qualified) {
        // Set-valued dependencies, whether fetched through setOfProvider or setOf, are checked
        // against the third set.
        if (((Set) this.third).contains(qualified)) {
            return ((ComponentContainer) this.owner).setOfProvider(qualified);
        }
        throw new DependencyException("Attempting to request an undeclared dependency Provider<Set<" + qualified + ">>.");
    }

    @Override // app.http.HttpListener
    public void onExchange(HttpRequest httpRequest, HttpResponse httpResponse) {
        Logger.describeCaller(2);
        httpResponse.body.toString();
    }

    @Override // app.util.PasswordDialogListener
    public boolean validate(String user, String password, String extra) {
        // Accepts the dialog only when both user and password are non-empty; extra is not checked.
        // A null user or password throws NullPointerException.
        return user.length() > 0 && password.length() > 0;
    }

    @Override // ComponentContainer
    public final <T> Set<T> setOf(Qualified<T> qualified) {
        if (((Set) this.third).contains(qualified)) {
            return ((ComponentContainer) this.owner).setOf(qualified);
        }
        throw new DependencyException("Attempting to request an undeclared dependency Set<" + qualified + ">.");
    }

    @Override // app.http.HttpListener
    public void onError(IOException iOException) {
        Logger.describeCaller(2);
        iOException.toString();
    }

    @Override // app.util.PasswordDialogListener
    public void onDismiss(DialogInterface dialogInterface) {
        // In the dialog role, first is the ApiSmartlock and owner is the SmartlockListController.
        // Clearing dialogShown lets the dialog appear again. The list then refreshes its enabled
        // items before the optional callback hears that the flow finished.
        dialogInterface.dismiss();
        ((ApiSmartlock) this.first).dialogShown = false;
        SmartlockListController smartlockListController = (SmartlockListController) this.owner;
        smartlockListController.refreshEnabledItems();
        SmartlockCallback smartlockCallback = smartlockListController.listener;
        if (smartlockCallback != null) {
            smartlockCallback.onFinished();
        }
    }

    @Override // ComponentContainer
    public final <T> Provider<T> getProvider(Class<T> cls) {
        return getProvider(Qualified.unqualified(cls));
    }

    @Override // ComponentContainer
    public final <T> T get(Qualified<T> qualified) {
        if (((Set) this.first).contains(qualified)) {
            return ((ComponentContainer) this.owner).get(qualified);
        }
        throw new DependencyException("Attempting to request an undeclared dependency " + qualified + ".");
    }

    @Override // app.http.HttpListener
    public void onResponseHeaders(HttpResponse httpResponse) {
        // In this role, first is the IntercomInfo, second an AtomicBoolean, third the
        // IntercomDevice and owner the DoorcomClient.
        Logger.describeCaller(2);
        httpResponse.body.toString();
        int statusCode = httpResponse.statusCode;
        IntercomInfo intercomInfo = (IntercomInfo) this.first;
        // A 404 clears hasAcapSupport and returns without updating ring times.
        if (statusCode == 404) {
            intercomInfo.hasAcapSupport = false;
            return;
        }
        IntercomDevice intercomDevice = (IntercomDevice) this.third;
        DoorcomClient doorcomClient = (DoorcomClient) this.owner;
        // A 200 also clears the flag in second. Every status except 404 goes on to
        // updateRingTimes.
        if (statusCode == 200) {
            ((AtomicBoolean) this.second).set(false);
        }
        doorcomClient.getClass();
        DoorcomClient.updateRingTimes(intercomDevice, intercomInfo, httpResponse);
    }

    @Override // app.util.PasswordDialogListener
    public void onSubmit(String user, String password, String extra) {
        ((ApiSmartlock) this.first).setCredentials(user, password, extra);
        // The credentials are stored on the smartlock first, so the auth task started here runs
        // with them. second supplies the Activity and third the result listener.
        SmartlockListController smartlockListController = (SmartlockListController) this.owner;
        IntercomDevice intercomDevice = smartlockListController.userProfile;
        Activity activity = (Activity) this.second;
        AuthResultListener authResultListener = (AuthResultListener) this.third;
        SmartlockListController.runAuthTask(smartlockListController, (ApiSmartlock) this.first, true, false, true, intercomDevice, activity, authResultListener);
    }

    public void sendRequest(LinkedHashMap linkedHashMap, JsonCallback callback, ScheduleRequest request) {
        // Works on a copy, so adding type=json leaves the caller's map unchanged.
        LinkedHashMap linkedHashMap2 = new LinkedHashMap(linkedHashMap);
        linkedHashMap2.put("type", "json");
        URI buildUri = buildUri(linkedHashMap2, null);
        // buildUri returns null when the assembled string is not a valid URI; then nothing is sent
        // and the callback is never called.
        if (buildUri == null) {
            return;
        }
        // Each call starts its own thread, so concurrent requests are not ordered against each
        // other.
        new Thread(new NetworkTaskRunnable(this, buildUri, callback, request, 1)).start();
    }

    public void request(LinkedHashMap map, JsonCallback callback, ScheduleRequest request) {
        sendRequest(map, callback, request);
    }

    public static String eventTypeName(String eventString, ArrayList types) {
        return joinTypes(eventString, types);
    }

    /** As the writer of an audio upload: streams the queued audio into the request body. */
    @Override // app.http.RequestWriter
    public void setOutputStream(CancellableOutputStream stream) {
        pumpToStream(stream);
    }

    /**
     * The query order is action, starttime (epoch milliseconds, omitted when date is null), count,
     * then event. A null count becomes the text "null" through String.valueOf(Object). The answer
     * is tagged GET_ARCHIVELIST.
     */
    public void sendArchiveRequest(Date date, ArrayList arrayList, String ringEvent, Integer count) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("action", "archive");
        if (date != null) {
            linkedHashMap.put("starttime", String.valueOf(date.getTime()));
        }
        linkedHashMap.put("count", String.valueOf(count));
        HashMap hashMap = new HashMap();
        hashMap.put("event", joinTypes(ringEvent, arrayList));
        linkedHashMap.putAll(hashMap);
        sendRequest(linkedHashMap, new JsonCallback(this, 2), ScheduleRequest.GET_ARCHIVELIST);
    }

    public boolean hasNetworkPermission(Context context) {
        // The grant check runs once and is cached as a Boolean in third; later calls return the
        // cached value whatever context is passed. 0 is PackageManager.PERMISSION_GRANTED.
        if (third == null) {
            third = context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0;
        }
        return ((Boolean) third).booleanValue();
    }

    public boolean hasWakeLockPermission(Context context) {
        // Same caching as the network check, kept in second.
        if (second == null) {
            second = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == 0;
        }
        return ((Boolean) second).booleanValue();
    }

    /**
     * Needs the client-role layout: id in first, password in third, th in owner. Any other layout
     * throws ClassCastException.
     */
    public LinkedHashMap buildAuthParams() {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("id", (String) this.first);
        linkedHashMap.put("password", (String) this.third);
        AbstractMap extraParams = new LinkedHashMap();
        extraParams.put("th", (String) this.owner);
        linkedHashMap.putAll(extraParams);
        return linkedHashMap;
    }

    public URI buildUri(LinkedHashMap linkedHashMap, String address) {
        boolean isFirst = true;
        Context appContext = IntercomApp.appContext;
        String endpoint = appContext.getString(R.string.server_endpoint_schedule_api);
        String server = appContext.getString(R.string.server_start);
        String serverEndPoint;
        // With an address, the address is formatted into the front of server_start and the
        // endpoint is appended. Without one, the host is built from the MAC derived from the id in
        // first; any failure there leaves the base empty, so the URI is only the query.
        if (address != null) {
            serverEndPoint = String.format("%s" + server, address) + endpoint;
        } else {
            try {
                String macPrefixMac = FenbevikUtils.nameToMac(FenbevikUtils.getMacPrefix((String) this.first));
                serverEndPoint = AppUtils.buildIntercomUrl(macPrefixMac, server + endpoint).toString();
            } catch (Exception e) {
                e.printStackTrace();
                serverEndPoint = "";
            }
        }
        // Auth params are merged after the caller's map, so they replace same-named caller values
        // while those keys keep the caller's position.
        Map merged = new LinkedHashMap(linkedHashMap);
        merged.putAll(buildAuthParams());
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        linkedHashMap2.putAll(merged);
        StringBuilder sb = new StringBuilder();
        Set entrySet = linkedHashMap2.entrySet();
        // Every key and value must be a String and is encoded with StringUtils.encode. Example: an
        // archive request gives action, starttime, count, event, type, id, password, th, joined as
        // k=v with "&".
        for (Object next : entrySet) {
            String key = StringUtils.encode((String) ((Map.Entry) next).getKey());
            String value = StringUtils.encode((String) ((Map.Entry) next).getValue());
            String part;
            if (isFirst) {
                part = key + "=" + value;
                isFirst = false;
            } else {
                part = "&" + key + "=" + value;
            }
            sb.append(part);
        }
        String uriString = serverEndPoint + "?" + sb.toString();
        URI uri = null;
        // A malformed string yields null, which sendRequest treats as "do not send".
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            e.getMessage();
        }
        return uri;
    }

    /**
     * In the writer role, owner is the ConnectTask whose owner holds the audio queue and config;
     * first is the stop flag, second is set when audio runs dry, and third is the RC4 Cipher.
     * Chunks are taken one at a time until the stop flag is set.
     */
    public void pumpToStream(CancellableOutputStream cancellableOutputStream) {
        try {
            boolean encrypted = false;
            if (((ConnectTask) this.owner).owner.config.encryptionType != CipherType.NONE) {
                encrypted = true;
            }
            // The batched chunks, plus the nonce and the 8-byte trailer written back into the same
            // buffer, must fit within these 2000 bytes.
            byte[] bArr = new byte[2000];
            int position = 0;
            int chunkCount = 0;
            while (!((AtomicBoolean) this.first).get()) {
                byte[] chunk;
                synchronized (((ConnectTask) this.owner).owner.audioQueue) {
                    if (((ConnectTask) this.owner).owner.audioQueue.isEmpty()) {
                        ((ConnectTask) this.owner).owner.audioQueue.wait(5000L);
                    }
                    chunk = (byte[]) ((ConnectTask) this.owner).owner.audioQueue.poll();
                    Logger.describeCaller(2);
                }
                // Still empty after the wait: the upload ends and second records that the queue
                // ran dry.
                if (chunk == null) {
                    Logger.describeCaller(2);
                    ((AtomicBoolean) this.second).set(true);
                    break;
                }
                if (((ConnectTask) this.owner).owner.muted) {
                    // When muted, a generated 160-byte buffer replaces the chunk, so the stream
                    // keeps flowing. The recording file below also receives this buffer.
                    chunk = StreamSession.getAlternatingBuffer(160);
                }
                if (encrypted) {
                    // Collect five chunks, then send them as one encrypted packet
                    System.arraycopy(chunk, 0, bArr, position, chunk.length);
                    position += chunk.length;
                    if (++chunkCount >= 5) {
                        CipherType cipherType = ((ConnectTask) this.owner).owner.config.encryptionType;
                        byte[] nonce;
                        // ChaCha20-Poly1305 uses a 12-byte nonce in its IETF form and 8 bytes in
                        // the original form; RC4 takes none.
                        if (cipherType == CipherType.CHACHA20_POLY1305_IETF) {
                            nonce = new byte[12];
                        } else if (cipherType == CipherType.CHACHA20_POLY1305) {
                            nonce = new byte[8];
                        } else {
                            nonce = null;
                        }
                        // The nonce holds the packet counter, lowest byte first
                        if (nonce != null) {
                            for (int i = 0; i < nonce.length; i++) {
                                // Example: packetCounter 258 with an 8-byte nonce gives 02 01 00
                                // 00 00 00 00 00.
                                nonce[i] = (byte) (((ConnectTask) this.owner).owner.packetCounter >> (i * 8));
                            }
                        }
                        CameraConfig config = ((ConnectTask) this.owner).owner.config;
                        CipherType configCipher = config.encryptionType;
                        byte[] sealed;
                        // The RC4 Cipher in third is a stream cipher kept across packets, so its
                        // keystream continues and packets must go out in order. Its output length
                        // equals its input, so position stays as it is.
                        if (configCipher == CipherType.RC4) {
                            Cipher cipher = (Cipher) this.third;
                            try {
                                sealed = cipher.update(bArr, 0, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                                sealed = null;
                            }
                        } else {
                            sealed = Logger.encryptChaCha20Poly1305(configCipher, bArr, position, nonce, config.sessionKey);
                            // The sealed buffer's length replaces position, because the
                            // ChaCha20-Poly1305 output length is what gets copied and sent.
                            position = sealed.length;
                        }
                        int offset;
                        if (nonce != null) {
                            // Packet layout: nonce if any, then the sealed bytes, then the 8-byte
                            // AudioPlayer.TRAILER. Overwriting bArr is possible here because the
                            // plaintext has already been consumed.
                            System.arraycopy(nonce, 0, bArr, 0, nonce.length);
                            offset = nonce.length;
                        } else {
                            offset = 0;
                        }
                        System.arraycopy(sealed, 0, bArr, offset, position);
                        int end = offset + position;
                        System.arraycopy(AudioPlayer.TRAILER, 0, bArr, end, 8);
                        cancellableOutputStream.write(bArr, 0, end + 8);
                        cancellableOutputStream.flush();
                        ((ConnectTask) this.owner).owner.packetCounter += 1L;
                        position = 0;
                        chunkCount = 0;
                    }
                } else {
                    cancellableOutputStream.write(chunk);
                    cancellableOutputStream.flush();
                }
                // The recording file gets the plain chunk (or the muted buffer), never the
                // encrypted packet.
                FileOutputStream fileOutputStream = ((ConnectTask) this.owner).owner.recordingStream;
                if (fileOutputStream != null) {
                    fileOutputStream.write(chunk);
                }
                Logger.describeCaller(2);
            }
            Logger.describeCaller(2);
        } catch (Exception e) {
            // The task's client is cleared only when the stop flag is unset, that is, when the
            // failure was not part of a requested stop.
            if (!((AtomicBoolean) this.first).get()) {
                ((ConnectTask) this.owner).client = null;
            }
            e.printStackTrace();
        }
    }

    public Set getSet(Class cls) {
        return setOf(Qualified.unqualified(cls));
    }

    /**
     * Mode 4 starts with an empty list in third and an empty string in first. Any other mode,
     * including the 0 used by getInstance, leaves first, second and third null and puts an empty
     * ArrayDeque in owner.
     */
    public CloudRecordingSession(int mode) {
        switch (mode) {
            case 4:
                this.second = null;
                this.third = new ArrayList();
                this.owner = null;
                this.first = "";
                return;
            default:
                this.first = null;
                this.second = null;
                this.third = null;
                this.owner = new ArrayDeque();
                return;
        }
    }

    /**
     * Used by the container, dialog, header and writer roles; note that owner is the first
     * parameter.
     */
    public CloudRecordingSession(Object owner, Object first, Object second, Object third) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * A single list sits in second and is shared by data and listeners, so notifyListeners sees
     * items added through either field.
     */
    public CloudRecordingSession(String id, String password, String th) {
        this.second = new ArrayList();
        this.first = id;
        this.third = password;
        this.owner = th;
        this.user = id;
        this.username = id;
        this.password = password;
        this.data = this.second;
        this.listeners = this.second;
    }

    public CloudRecordingSession() {
    }
}
