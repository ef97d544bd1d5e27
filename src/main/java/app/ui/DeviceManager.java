/*
 * Keeps per-device server settings and serves as one object type for many unrelated callbacks: the
 * constructor chosen decides what the untyped fields context, value and store hold, and each
 * method casts them to the types it needs. In the settings role, a map from serial to ServerConfig
 * is loaded from the "GlobalDeviceData" preferences, updated from HTTP response headers and
 * written back one entry at a time. Other roles save and remove favorites over HTTP, forward
 * camera audio, frame and status events, judge stream HTTP responses, size a floating action
 * button, and build objects for Gson or protobuf output. A method works only on an instance built
 * for its role; on any other instance its casts fail or it meets a null field.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.UnsafeAllocator;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.proto.ProtobufEncoder;

import de.solnotia.aval.SolicallController;
import de.solnotia.intercomlib.app.IntercomApp;
import de.solnotia.intercomlib.models.admin.EventInput;
import de.solnotia.intercomlib.models.admin.devicemodules.AccessItem;
import de.solnotia.intercomlib.models.device.peripheral.Peripheral;

import app.action.TypedHolder;
import app.adapter.LinkListItem;
import app.admin.ItemSelectListener;
import app.admin.ItemSelectionCallback;
import app.cache.CertificateData;
import app.cache.ServerConfig;
import app.camera.AudioFrameSink;
import app.camera.AutoCamera;
import app.camera.CameraStatus;
import app.camera.ConnectTask;
import app.camera.FrameListener;
import app.camera.StatusListener;
import app.camera.StreamSession;
import app.camera.TransportType;
import app.core.DurationListener;
import app.fenbevik.core.FobListener;
import app.fenbevik.core.SpeedTest;
import app.fenbevik.core.SpeedTestRunnable;
import app.device.IntercomDevice;
import app.device.IntercomInfo;
import app.device.ListEntry;
import app.device.NameValuePair;
import app.device2.KeypadModule;
import app.http.ByteBuilder;
import app.http.HttpListener;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.Range;
import app.messaging.Logger;
import app.model.IntercomClient;
import app.net.ClientConfig;
import config.Peripheral2;
import app.util.BleFobController;
import app.util.BondingMessageTask;
import app.widget.MeasureProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class DeviceManager implements ItemSelectListener, ItemSelectionCallback, FobListener, DurationListener, ObjectConstructor, MeasureProvider, AudioFrameSink, FrameListener, StatusListener, HttpListener {
    /**
     * Set only by initFromPrefs, which must run before any code reads it.
     */
    public static DeviceManager instance;
    /**
     * Fixed by each constructor; only onDuration reads it, taking one branch for 2 and another for
     * every other value.
     */
    public final int kind;
    /**
     * In the settings role this is the Android Context used for preferences; in other roles it is
     * the owner the callbacks act on, such as a fragment, camera, button, task or controller.
     */
    public Object context;
    /**
     * Role-dependent: the default API host, a peripheral, the favorites map keyed by type, a
     * stream session, an error flag, an allocator or an encoder map.
     */
    public Object value;
    /**
     * Role-dependent: the serial-to-ServerConfig map, an IntercomInfo, a keypad module, the next
     * listener in a chain, a flag, a class or a value-encoder map.
     */
    public Object store;

    public DeviceManager() {
        this.kind = 14;
    }

    public static void initFromPrefs(Context ctx, String defaultApiHost) {

        DeviceManager dev = new DeviceManager();
        dev.store = new HashMap();
        dev.context = ctx;
        // Load the stored JSON data of each device into the map

        SharedPreferences global = ctx.getSharedPreferences("GlobalDeviceData", 0);
        // getAll returns every stored entry, but only keys with the "MAC-" prefix become devices.
        Map<String,?> allData = global.getAll();
        dev.store = new HashMap();

        for(Map.Entry<String,?> e : allData.entrySet()) {
            if(e.getKey().startsWith("MAC-")) {
                // Dropping the four-character prefix turns "MAC-A1B2" into the key "A1B2", the
                // same form persistDevice adds the prefix back to.
                String mac = e.getKey().substring(4);

                try {

                    // A value that is not a String or not valid JSON throws here; the catch below
                    // skips only that entry and the loop goes on with the rest.
                    JSONObject o = new JSONObject((String)e.getValue());
                    ServerConfig d = new ServerConfig(o);
                    ((HashMap)dev.store).put(mac,d);
                    d.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        DeviceManager.instance = dev;
        // Default API host, returned by getApiHost when a device has none of its own and compared
        // against the failing host in handleGoneResponse.
        dev.value = defaultApiHost;
    }

    /**
     * Role for the link-list selection callback: the admin fragment, the peripheral being edited,
     * and no store.
     */
    public DeviceManager(AdminSettingsFragment parent, Peripheral peripheral) {
        this.kind = 1;
        this.context = parent;
        this.value = peripheral;
        this.store = null;
    }

    /**
     * Sends a save request for one favorite of the given type and, on a 200 reply, mirrors the
     * change in the list held under that type in the value map, then re-sorts it. Returns true
     * only after a 200; value must already hold a HashMap from type to list.
     */
    public boolean saveFavorite(String str, EventInput event) {
        Context ctx = IntercomApp.appContext;
        IntercomDevice device = (IntercomDevice)this.context;
        IntercomInfo i = (IntercomInfo)this.store;
        String returnedFavoriteID = null;

        IntercomClient client = IntercomClient.instance;
        try {
            // An entry without a title is saved under its value, as the list shows it.
            if(event.label == null || event.label.length() == 0) {
                event.label = EventInput.stripFoncloudSuffix(event.fallbackName);
            }
            // build the url
            ArrayList list = new ArrayList();
            list.add(new  NameValuePair("action", "save"));
            list.add(new  NameValuePair("type", str));
            list.add(new  NameValuePair("title", event.label));
            list.add(new  NameValuePair("value", event.fallbackName));

            // Sending an id edits an existing favorite; leaving it out makes the request create a
            // new one.
            if(event.id != null && event.id.length() > 0) {
                list.add(new  NameValuePair("id", event.id));
            }
            // Open connection
            HttpURLConnection conn = client.openSimpleConnection(1,ctx,device.deviceId,device.password, IntercomClient.appendQuery("/local/Doorcom/favorites.cgi", list),i.isCloudRecordingAllowed());

            // Analyze status code
            if (conn.getResponseCode() == 200) {
                // Success - look for "favoriteid" header.

                returnedFavoriteID = "0"; // Fallback value: indicates a sure success
                // Without the header the id stays "0"; a header that cannot be read keeps "0" too,
                // because its failure is caught apart from the outer handler.
                if(conn.getHeaderField("favoriteid") != null) {
                    try {
                        returnedFavoriteID = conn.getHeaderField("favoriteid").trim();
                    } catch (Exception assumeNoId) {
                        assumeNoId.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while connecting or reading the reply ends with false and leaves the
            // local lists untouched.
            ex.printStackTrace();
            returnedFavoriteID = null;
        }

        final List items;
        if(returnedFavoriteID != null) {
            // An existing entry is found with indexOf, so EventInput's equality decides which
            // element is replaced.
            if (event.id != null && event.id.length() > 0) {
                items = (List) ((HashMap)this.value).get((Object) str);
                int index = items.indexOf(event);
                ((List)((HashMap)this.value).get((Object)str)).set(index, (Object)event);

            } else {
                if (((HashMap)this.value).get((Object)str) == null) {
                    ((HashMap)this.value).put((Object)str, (Object)new ArrayList());
                }
                // A new entry takes the id the server returned, or "0" when none came back.
                event.id = returnedFavoriteID;
                items = (List) ((HashMap)this.value).get((Object) str);
                items.add(event);
            }
            if (((HashMap)this.value).get((Object)str) == null) {
                ((HashMap)this.value).put((Object)str, (Object)new ArrayList());
            }
            // Sorting needs the list's elements to be Comparable, and keeps each list ordered
            // after every save.
            Collections.sort((List<Comparable>) ((List<Comparable>)((HashMap)this.value).get((Object)str)));
            return true;
        }
        return false;

    }

    /**
     * Role for saving and removing favorites: the device supplies id and password, the info
     * supplies the cloud-recording flag passed to the connection.
     */
    public DeviceManager(final IntercomDevice device, IntercomInfo info) {
        this.kind = 15;
        this.store = info;
        this.context = device;
    }

    /**
     * Merges a certificate fingerprint and HTTPS flag into the device's config and returns true
     * when anything changed, which also stores and persists it. For example, stored fingerprint
     * "CD" and new "AB" replaces it and stamps the time; protocol "0" sets HTTPS off, "1" sets it
     * on, and null leaves it alone.
     */
    public boolean updateDeviceInfo(String mac, String fingerprint, String protocol) {
        boolean success = false;

        ServerConfig config = null;
        // A null mac leaves config null, so nothing is stored and false is returned.
        if(mac != null) {
            config = getDevice(mac);
            if(config == null) {
                config = new ServerConfig();
            }
        }

        if(config != null) {
            CertificateData certData = config.certificateData;
            if(certData == null) {
                certData = new CertificateData();
                // A device without certificate data is always written once, even if no other field
                // changes.
                success = true; // force update of JSON data
            }

            if(fingerprint != null && fingerprint.trim().length() > 0) {
                if(!fingerprint.equals(certData.remoteFingerprint)) {
                    certData.remoteFingerprint = fingerprint;
                    certData.remoteTimestamp = System.currentTimeMillis();
                    success = true;
                }
            }

            // Any value other than "0" means HTTPS is supported
            boolean nep = !"0".equals(protocol);
            // A null protocol would compute true, so it is checked first and then never changes
            // the flag.
            if(protocol != null && nep != certData.httpsEnabled) {
                certData.httpsEnabled = nep;
                success = true;
            }

            if (success) {
                // Store and persist:
                config.certificateData = certData;
                ((HashMap) this.store).put(mac, config);
                // persistDevice reads the config back from the map, so the put above has to come
                // first.
                persistDevice(mac);
            }
        }
        return success;
    }

    @Override
    public void onAudioFrame(short[] array, final boolean b) {

        Logger.log(2);
        Logger.log(2);
        if(((AutoCamera)this.context).audioSource != (StreamSession) this.value) {
            // The first non-null frame from another stream makes it the source; that frame itself
            // is not forwarded.
            if (array != null) {
                Logger.log(2);
                ((AutoCamera) this.context).setAudioSource((StreamSession) this.value);
            } else {
                // When no audio delivered but one of the newer streams is set (or
                // playing) in the context the playback has to be stopped
                int thisIndex = ((AutoCamera) this.context).children.indexOf(this.value);
                int indexOfPlayingChild = ((AutoCamera) this.context).children.indexOf(((AutoCamera) this.context).audioSource);
                // indexOf gives -1 for a stream missing from children, so if the current source is
                // not listed every listed stream counts as later.
                if (thisIndex > indexOfPlayingChild){
                    Logger.log(2);

                    // Force reset of stream's source:
                    ((StreamSession) this.value).setAudioSink(null);
                }
            }
        } else {
            Logger.log(2);
            if(((AutoCamera)this.context).connected) {
                Logger.log(2);
                AutoCamera camera = (AutoCamera) this.context;
                // Echo cancellation only handles frames of 160 samples
                if (camera.isControllerActive() && array.length == 160) {
                    SolicallController controller = camera.controller;
                    // The flag is checked again under the lock because it can change between this
                    // check and taking the lock; the pending count drops either way.
                    if (SolicallController.initialized) {
                        synchronized (SolicallController.initLock) {
                            if (SolicallController.initialized)
                                array = controller.processSpeakerFrame2(array);
                            controller.pendingFrames--;
                        }
                        // Queued speaker frames are drained outside the lock.
                        controller.drainSpeakerQueue();
                    }
                }
                ((AudioFrameSink)this.store).onAudioFrame(array, false);
            } else {
                Logger.log(2);
                ((AudioFrameSink)this.store).onAudioFrame(array, false);
            }
        }
    }

    @Override
    public void onResponse(final HttpResponse httpResponse) {
        final int statusCode = httpResponse.statusCode;
        Logger.log(2);
        Logger.log(2);
        Logger.log(2);
        byte[] doubleCrlf = ByteBuilder.DOUBLE_CRLF;
        ByteBuilder body2 = httpResponse.body;
        // The body starts after the first empty line
        final Range indexOf = body2.indexOf(doubleCrlf);
        // The offset adds the two fields of the found range to point past the blank line; with a
        // 100-byte buffer and offset 44 the body range is (44, 56), the rest of the buffer.
        final int offset = indexOf.start + indexOf.end;
        final Range bodyRange = new Range(offset, body2.size() - offset);
        byte[] body = body2.slice(bodyRange).toByteArray();
        new String(body);
        final AtomicBoolean value = (AtomicBoolean)this.value;
        value.set(false);
        final AtomicBoolean store = (AtomicBoolean)this.store;
        store.set(false);
        final ConnectTask context = (ConnectTask)this.context;
        if (statusCode == 200) {
            try {
                context.owner.dispatchState(CameraStatus.PLAYING, context.tag);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return;
        }
        // 503 is tested before the general 5xx range so it sets only the store flag.
        if (statusCode == 503) {
            store.set(true);
            return;
        }
        if (statusCode >= 500 && statusCode < 600) {
            value.set(true);
            return;
        }
        if (statusCode != 204) {
            return;
        }
        // A 204 reply marks the owner blocked before the state is dispatched.
        context.owner.blocked = true;
        value.set(true);
        try {
            context.owner.dispatchState(CameraStatus.BLOCKED, context.tag);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(Object selected, int i) {
        ((AdminSettingsFragment)this.context).setChanges(true);
        try {
            boolean remove = ((String)this.value).equals(((AccessItem) selected).getCode());
            try {

                ((KeypadModule)this.store).keypadLayout = remove ? "" : ((AccessItem) selected).getCode();
            } catch (Exception e_x) {
                e_x.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onExchange(final HttpRequest httpRequest, final HttpResponse httpResponse) {
        Logger.log(2);
        httpRequest.addHeader("Content-Length", "9999999", true);
    }

    @Override
    public void onItemSelected(final LinkListItem linkListItem) {
        final AdminSettingsFragment adminSettingsFragment = (AdminSettingsFragment)this.context;
        adminSettingsFragment.onFinishRequested();
        AdminSettingsFragment.openPeripheralDetail(adminSettingsFragment, (Peripheral)this.value, (Peripheral2)linkListItem, true, (IntercomInfo)this.store);
    }

    @Override
    public void onResponseHeaders(final HttpResponse httpResponse) {
        Logger.log(2);
    }

    @Override
    public int getWidth() {
        return ((ExtendedFloatingActionButton)this.context).getPaddingEnd();
    }

    @Override
    public void onError(IOException e) {
        Logger.log(2);
        e.getMessage();
        ((AtomicBoolean)this.value).set(true);
    }

    @Override
    public int getHeight() {
        int n = ((ExtendedFloatingActionButton)this.context).getLayoutParams().height;
        if (n != -1) {
            if (n != 0 && n != -2) {
                return n;
            }
            return ((MeasureProvider)this.store).getHeight();
        }
        return ((MeasureProvider)this.value).getHeight();
    }

    @Override
    public int getMinHeight() {
        // Reports the button's start padding as the minimum height.
        return ((ExtendedFloatingActionButton)this.context).getPaddingStart();
    }

    @Override
    public void onDuration(final long n) {
        switch (this.kind) {
            case 2: {
                final IntercomDevice intercomDevice = (IntercomDevice)this.value;
                intercomDevice.getSerialPrefix();
                final Map durations = (Map)this.store;
                // With "120" stored and n = 95 this stores "120,95"; with nothing stored,
                // concatenating null gives "null,95".
                durations.put(intercomDevice, (String)durations.get(intercomDevice) + "," + n);
                final TypedHolder callback = new TypedHolder(this,7);
                final SpeedTest speedTest = (SpeedTest)this.context;
                new Thread(new SpeedTestRunnable(speedTest, callback, 0)).start();
                return;
            }
            default: {
                FeedbackFragment.testDevice((FeedbackFragment)this.context, (List)this.value, (HashMap)(Map)this.store, n, 0);
                return;
            }
        }
    }

    @Override
    public int getMeasuredWidth() {
        // Same rule as getHeight, applied to the layout width.
        int n = ((ExtendedFloatingActionButton)this.context).getLayoutParams().width;
        if (n != -1) {
            if (n != 0 && n != -2) {
                return n;
            }
            return ((MeasureProvider)this.store).getMeasuredWidth();
        }
        return ((MeasureProvider)this.value).getMeasuredWidth();
    }

    @Override
    public void onTimeout() {
        ((BleFobController)this.context).queue(new BondingMessageTask(this,2));
    }

    @Override
    public void onPageChanged(int mLeft, final int n) {
        if(((AutoCamera)this.context).stateSource != (StreamSession)this.value) {

            if(n != 0) {
                ((AutoCamera)this.context).setStateSource((StreamSession)this.value);
            }

            // When playing state is not bound anymore to this (source, ..) stream pair,
            // we need to check whether this one is NOT the stream that is currently
            // displayed:
            if(((AutoCamera)this.context).stateSource != (StreamSession)this.value) {
                int thisIndex = ((AutoCamera)this.context).children.indexOf(this.value);
                int indexOfPlayingChild = ((AutoCamera)this.context).children.indexOf(((AutoCamera)this.context).stateSource);
                if (thisIndex > indexOfPlayingChild) {
                    ((StreamSession) this.value).setSizeListener(null);
                }
                return;
            }
        }

        ((FrameListener)this.store).onPageChanged(mLeft, n);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        // A width or height of 0 is turned into WRAP_CONTENT (-2); MATCH_PARENT and fixed sizes
        // are kept.
        int f = ((ExtendedFloatingActionButton)this.context).getLayoutParams().width;
        if (f == 0) {
            f = -2;
        }
        int g = ((ExtendedFloatingActionButton)this.context).getLayoutParams().height;
        if (g == 0) {
            g = -2;
        }
        return new ViewGroup.LayoutParams(f, g);
    }

    @Override
    public void onStatus(CameraStatus status, final String detail) {
        // Record the latest status of this stream's transport:
        ((AutoCamera)this.context).registry.put(((StreamSession)this.value).getTransport(), status);
        // Remember status of latest stream(s) so we can detect whether fallback to LAN(TCP) succeeded:
        CameraStatus latestStatusOfUDP = (CameraStatus) ((AutoCamera)this.context).registry.get(TransportType.UDP);
        CameraStatus latestStatusOfTCP = (CameraStatus) ((AutoCamera)this.context).registry.get(TransportType.LAN);

        Logger.log(2);
        Logger.log(2);

        if ((latestStatusOfUDP == CameraStatus.NOT_PAID) &&
                ((latestStatusOfTCP == CameraStatus.ERROR) || (latestStatusOfTCP == CameraStatus.INTERRUPTED))) {
            // UDP not paid --> lan/tcp not available -> dispatch the alert for the UDP-Stream:
            ((StatusListener)this.store).onStatus(latestStatusOfUDP, detail);
        } else if(status != CameraStatus.NOT_PAID) {
            ((StatusListener)this.store).onStatus(status, detail);
        }
    }

    @Override
    public Object construct() {
        try {
            return ((UnsafeAllocator) this.value).newInstance((Class) this.store);
        } catch (Exception ex) {
            throw new RuntimeException("Unable to invoke no-args constructor for " + (Type) this.context + ". " +
                    "Registering an InstanceCreator with Gson for this type may fix this problem.", ex);
        }
    }

    /**
     * Role for construct: store is the class to allocate and context the type named in errors.
     */
    public DeviceManager(final Class allocType, final Type invType) {
        this.kind = 6;
        this.store = allocType;
        this.context = invType;
        // Gson's allocator tries the available strategies in turn (sun.misc.Unsafe, then the two
        // serialization hooks) and otherwise fails on use.
        UnsafeAllocator value = UnsafeAllocator.INSTANCE;
        this.value = value;
    }

    public DeviceManager(final URL store, final ClientConfig context, final String value) {
        this.kind = 5;
        this.store = store;
        this.context = context;
        this.value = value;
    }

    /**
     * Encodes an object only when the value map holds an encoder for its exact class; a subclass
     * gets no match and throws. On a match a new protobuf encoder is built on every call from all
     * object encoders, the value encoders in store and the fallback in context.
     */
    public void encodeObject(final Object o, final ByteArrayOutputStream byteArrayOutputStream) throws IOException {
        final Map encoders = (Map)this.value;
        final ObjectEncoder encoder = (ObjectEncoder)encoders.get(o.getClass());
        if (encoder != null) {
            // The object encoders, the value encoders and the fallback encoder go into a protobuf
            // encoder that writes the object to the stream.
            ProtobufEncoder.Builder builder = ProtobufEncoder.builder();
            for (Object entry : encoders.entrySet()) {
                builder.registerEncoder((Class) ((Map.Entry) entry).getKey(), (ObjectEncoder) ((Map.Entry) entry).getValue());
            }
            for (Object entry : ((Map)this.store).entrySet()) {
                builder.registerEncoder((Class) ((Map.Entry) entry).getKey(), (ValueEncoder) ((Map.Entry) entry).getValue());
            }
            builder.registerFallbackEncoder((ObjectEncoder)this.context);
            builder.build().encode(o, byteArrayOutputStream);
            return;
        }
        throw new EncodingException("No encoder for " + String.valueOf(o.getClass()));
    }

    /**
     * A per-device host wins; an unknown serial or one without a host gets the default in value.
     */
    public String getApiHost(String serial) {
        ServerConfig deviceServerConfig = this.getDevice(serial);
        if(deviceServerConfig != null && deviceServerConfig.apiHost != null) {
            return deviceServerConfig.apiHost;
        }
        return (String)this.value;
    }

    /**
     * Null for a serial not in the map.
     */
    public ServerConfig getDevice(String serial) {
        return (ServerConfig)((HashMap)this.store).get(serial);
    }

    public boolean hasFingerprint(String serial) {
        ServerConfig deviceServerConfig = getDevice(serial);
        return deviceServerConfig != null && deviceServerConfig.certificateData != null && deviceServerConfig.certificateData.remoteFingerprint != null;
    }

    /**
     * Returns true only when a 410 comes from a host other than the default, telling the caller
     * that host is gone; a stored apiHost equal to it is cleared and persisted. Other codes pass
     * the headers to parseHeaders and return false, as does any failure.
     */
    public boolean handleGoneResponse(String serial, HttpURLConnection httpURLConnection) {
        boolean returnValue = false;
        try {
            if(httpURLConnection.getResponseCode() == 410) {
                String host = httpURLConnection.getURL().getHost();
                // Only hosts other than the default API host are cleared.
                if(!((String)this.value).equals(host)) {

                    ServerConfig device = getDevice(serial);

                    if(device != null && device.apiHost != null && device.apiHost.equals(host)) {
                        // Store and persist
                        device.apiHost = null;
                        ((HashMap)this.store).put(serial, device);
                        persistDevice(serial);
                    }
                    returnValue = true;
                }
            } else {
                parseHeaders(serial, httpURLConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Asks the server to remove the favorite first; only entries with an id are then removed from
     * the local list. Returns the entry's former index, or -1 when the server refuses, the entry
     * has no id or it is not in the list.
     */
    public synchronized int removeFavorite(String uuid, ListEntry favorite) {
        Context ctx = IntercomApp.appContext;
        IntercomDevice device = (IntercomDevice)this.context;
        IntercomInfo i = (IntercomInfo)this.store;
        IntercomClient client = IntercomClient.instance;
        int returnValue = -1;

        if(client.removeFavorite(ctx, device, i, uuid, favorite)) {
            if (favorite.id != null && favorite.id.length() > 0) {
                if (((HashMap)this.value).get(uuid) == null) {
                    ((HashMap)this.value).put(uuid, new ArrayList());
                }
                returnValue = ((List) ((HashMap)this.value).get(uuid)).indexOf(favorite);
                ((List) ((HashMap)this.value).get(uuid)).remove(favorite);
            }
        }
        return returnValue;
    }

    /**
     * Writes the device's JSON under "MAC-" plus serial, the key initFromPrefs reads; an unknown
     * serial writes nothing. commit writes synchronously, and context must be a Context.
     */
    public void persistDevice(String serial) {
        ServerConfig device = getDevice(serial);
        if(device != null) {
            Context ctx = (Context)this.context;
            SharedPreferences global = ctx.getSharedPreferences("GlobalDeviceData", 0);

            SharedPreferences.Editor editor = global.edit();

            editor.putString("MAC-" + serial, device.toString());
            editor.commit();

        }
    }

    /**
     * Applies the headers of a device reply: an api-host header replaces the stored host, and a
     * fingerprint or HTTPS header goes to updateDeviceInfo. Any failure is caught, so callers
     * never see one.
     */
    public void parseHeaders(String serial, HttpURLConnection connection) {
        if(serial == null) {
            return;
        }
        try {
            String apiHostHeader = connection.getHeaderField("api-host");

            // A header of only spaces is ignored, but a non-blank one is compared and stored as
            // received, untrimmed.
            if(apiHostHeader != null && apiHostHeader.trim().length() > 0) {
                ServerConfig device = getDevice(serial);
                if(device == null) {
                    device = new ServerConfig();
                }

                if(device.apiHost == null || !device.apiHost.equals(apiHostHeader)) {
                    // Store and persist
                    device.apiHost = apiHostHeader;

                    ((HashMap)this.store).put(serial, device);
                    persistDevice(serial);
                }
            }

            String httpsMode = connection.getHeaderField("X-https-support");
            String fingerprint = connection.getHeaderField("cert-fingerprint");

            if(fingerprint != null || httpsMode != null) {
                updateDeviceInfo(serial, fingerprint, httpsMode);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields in order: first argument to context, second to value, third to store.
     */
    public DeviceManager(final Object o, final Object o2, final Object store, final int kind) {
        this.kind = kind;
        this.context = o;
        this.value = o2;
        this.store = store;
    }

    /**
     * Parameter names do not match the fields: the first argument goes to value, the second to
     * store and the third to context.
     */
    public DeviceManager(final Object store, final Object value, final Object context, final int kind, final boolean b) {
        this.kind = kind;
        this.value = store;
        this.store = value;
        this.context = context;
    }
}
