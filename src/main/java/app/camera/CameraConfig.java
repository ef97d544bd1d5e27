/*
 * Holds the connection state for one camera or intercom: its LAN and WAN URLs, stream endpoints,
 * session ids and keys, and feature flags, with one shared instance per host string in a static
 * map. State enters in three ways: connectTo builds a LAN URL or reloads stored preferences,
 * fetchConfig copies HTTP response headers from baseUrl into preferences, and fetchNotificationKey
 * requests a session and passes the answer to applySession. These paths reach saveConfig, directly
 * or through loadSaved or updateAddress, unless fetchConfig returns on 401 or fails before
 * loading. saveConfig rebuilds the derived URLs and rewrites the SharedPreferences file named
 * after the MAC, so loadSaved and saveConfig must agree on key names and value types.
 */
package app.camera;

import app.device.IntercomDevice;
import app.http.FromToScheduleEntry;
import app.model.DoorcomClient;
import app.model.IntercomRegistry;
import app.ui.ErrorUiRunnable;
import app.ui.DeviceManager;
import app.ui.LiveViewFragment;
import app.ui.SessionRequest;
import app.messaging.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import net.digest.CipherType;
import net.digest.Encoding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and written by several methods; the URL fields are derived values that
 * saveConfig and updateAddress overwrite, so a direct edit lasts only until the next save.
 */
public final class CameraConfig {
    /**
     * Maps a host string to its CameraConfig; getInstance is the only method shown that adds
     * entries.
     */
    public static final ConcurrentHashMap instances = new ConcurrentHashMap();
    public final Context context;
    public final String cachePath;
    /**
     * Decimal text of a random long, fixed for the object's life and appended as the key of the
     * live.rec URL built in saveConfig.
     */
    public final String nonce;
    /**
     * Maps the digit suffix of a stored "ptz-<digits>" key to its stored string; loadSaved fills
     * it and saveConfig writes it back under the same key form.
     */
    public final HashMap ptzPresets;
    public boolean notifyEnabled;
    /**
     * Set true on every getInstance lookup and cleared when a session request fails its TLS
     * handshake in fetchNotificationKey.
     */
    public boolean fresh;
    public String appId;
    public int protocol;
    public String statusCode;
    public boolean remote;
    public String sessionId;
    public long sessionTime;
    public String secureSessionId;
    public long secureSessionTime;
    public byte[] sessionKey;
    public CipherType encryptionType;
    public String encryptionKey;
    public CipherType pendingEncryptionType;
    public SessionRequest pendingTask;
    public String mac;
    public URL baseUrl;
    public URL liveUrl;
    public String muxKey;
    public URL videoUrl;
    public URL mediaUrl;
    public InetAddress address;
    public String rtspUrl;
    public InetSocketAddress intercomAddress;
    public URL audioReceiveUrl;
    public URL audioTransmitUrl;
    public String authToken;
    public boolean audioTx;
    public boolean audioRx;
    public boolean panEnabled;
    public boolean tiltEnabled;
    public boolean zoomEnabled;
    public boolean clickEnabled;
    public boolean paidWan;

    public CameraConfig(Context context, String mac) {
        this.nonce = String.valueOf((new SecureRandom()).nextLong());
        this.ptzPresets = new HashMap();
        this.paidWan = true;
        this.fresh = true;
        this.context = context;
        this.sessionTime = 0L;
        this.encryptionType = CipherType.NONE;
        this.pendingEncryptionType = CipherType.NONE;
        this.secureSessionTime = 0L;
        this.notifyEnabled = true;
        this.pendingTask = null;
        this.mac = mac;
        this.cachePath = context.getCacheDir().getAbsolutePath();
    }

    /**
     * A null host yields null without touching the map. putIfAbsent followed by get makes
     * concurrent callers for the same host end up with the one stored object, even if each built
     * its own candidate; mac and context of a losing candidate are dropped.
     */
    public static CameraConfig getInstance(Context context, String host, String mac) {
        CameraConfig config = null;
        if (host != null) {
            config = (CameraConfig)instances.get(host);
            if (config == null) {
                instances.putIfAbsent(host, new CameraConfig(context, mac));
                config = (CameraConfig)instances.get(host);
            }
        }

        if (config != null) {
            config.fresh = true;
        }

        return config;
    }

    /**
     * Strings without "://" are appended to a fixed http base, so a null host becomes a URL whose
     * path ends in "null" instead of throwing.
     */
    public static URL toUrl(String host) throws MalformedURLException {
        return new URL(host != null && host.contains("://") ? host : "http://invalid.invalid.invalid/invalid/" + host);
    }

    public static URL rewriteUrl(URL snapshot, InetAddress time, int tag) {
        int clip = 65536;
        // Ports are accepted only in 1..65535; with a null address or a port outside that range
        // the URL is only normalized through toUrl.
        if (time != null && tag > 0 && tag < clip) {
            try {
                return new URL(snapshot.getProtocol(), time.getHostAddress(), tag, snapshot.getFile());
            } catch (final Exception ex) {
            }
        }

        // A null snapshot becomes the empty string, which toUrl turns into a URL under its fixed
        // base; null is returned only if that fails to parse.
        try {
            String key = snapshot == null ? "" : snapshot.toString();
            return toUrl(key);
        } catch (final MalformedURLException ex) {
            return null;
        }
    }

    public final URI getUri() {
        try {
            return this.audioTransmitUrl.toURI();
        } catch (final URISyntaxException ex) {
            ex.getMessage();
            return null;
        }
    }

    public final String getRtspUrl() {
        String part = this.mediaUrl.toString();
        String slash = "rtsp://";
        // mediaUrl must be set, since a null field here throws NullPointerException.
        String text = part.split("://")[1];
        if (!this.remote && this.getAuthToken() != null) {
            String user = new String(Encoding.base64Decode(this.getAuthToken()));
            slash = "rtsp://" + user + "@";
        }

        String host = slash + text;
        return host;
    }

    /**
     * Remote connections never expose the stored token, which also keeps credentials out of
     * getRtspUrl for them.
     */
    public final String getAuthToken() {
        return this.remote ? null : this.authToken;
    }

    /**
     * Each MAC gets its own preferences file, named from the class name plus the given key, opened
     * in private mode 0.
     */
    public final SharedPreferences getPrefs(String url) {
        String path = CameraConfig.class.getName() + ".camera." + url;
        return this.context.getSharedPreferences(path, 0);
    }

    /**
     * null gives 2, any text not starting with X gives 1, and an X-prefixed code maps to 3..8 by
     * its first eight characters; an X code matching none of them stays 1.
     */
    public final int getStatusCode() {
        int status = 2;
        if (this.statusCode != null) {
            status = 1;
            if (this.statusCode.startsWith("X")) {
                if (this.statusCode.startsWith("Xntcnctd")) {
                    status = 3;
                } else if (this.statusCode.startsWith("Xdevelop")) {
                    status = 4;
                } else if (this.statusCode.startsWith("Xnotpaid")) {
                    status = 5;
                } else if (this.statusCode.startsWith("Xinvalid")) {
                    status = 6;
                } else if (this.statusCode.startsWith("Xinterro")) {
                    status = 7;
                } else if (this.statusCode.startsWith("Xnotrung")) {
                    status = 8;
                }
            }
        }

        return status;
    }

    /**
     * The stream port comes from the map's entry for key 80, which must be present or unboxing
     * throws. Passing a null WAN URL to saveConfig keeps any stored wanurl.
     */
    public final void connectTo(URL location, String body, HashMap map, String device) throws MalformedURLException {
        this.baseUrl = location;
        if (body != null) {
            boolean port = this.protocol == 6 || this.protocol == 5;
            URL label;
            if (port) {
                label = new URL("http", body, ((Integer) map.get(80)).intValue(), "/axis-cgi/mjpg/video.cgi?fps=8&appid=" + this.appId);
            } else {
                label = new URL("http", body, ((Integer) map.get(80)).intValue(), "/axis-cgi/mjpg/video.cgi?fps=8&appid=" + this.appId);
            }

            this.saveConfig(label, device, (URL)null, map);
        } else if (this.mac != null) {
            SharedPreferences prefs = this.getPrefs(this.mac);
            this.loadSaved(prefs, map);
        }

    }

    public final boolean isRemote() {
        return this.remote;
    }

    /**
     * Sessions last 420000 ms, seven minutes: a session stamped at 1,000,000 is valid while the
     * clock reads below 1,420,000.
     */
    public final boolean hasValidSession() {
        return this.sessionId != null && this.sessionId.length() > 0 && this.sessionTime + 420000L > System.currentTimeMillis();
    }

    /**
     * Reads the stored LAN and WAN URLs, token, flags and presets into fields, then saves them
     * back through saveConfig, which rebuilds every derived URL. A ClassCastException from reading
     * a key stored with another type ends the load before saveConfig runs.
     */
    public final void loadSaved(SharedPreferences preferences, Map dims) throws MalformedURLException {
        try {
            URL test = toUrl(preferences.getString("lanurl", (String)null));
            String ha = test.getHost();
            boolean test2 = false;

            try {
                test2 = InetAddress.getByName(ha).isLoopbackAddress();
            } catch (final Exception ignored) {
            }

            // A loopback host is replaced by a fixed host name; the three-argument URL constructor
            // keeps protocol and path but drops the port and query.
            if (test2) {
                test = new URL(test.getProtocol(), "invalid", test.getPath());
            }

            String test3 = preferences.getString("lanauth", (String)null);
            URL test4 = toUrl(preferences.getString("wanurl", (String)null));
            String test5 = test4.getHost();
            boolean test6 = false;

            try {
                test6 = InetAddress.getByName(test5).isLoopbackAddress();
            } catch (final Exception ignored) {
            }

            if (test6) {
                test4 = new URL(test4.getProtocol(), "invalid", test4.getPath());
            }

            test4.toString();
            this.rtspUrl = preferences.getString("wanrtsp", (String)null);

            try {
                this.muxKey = preferences.getString("mux-encryption-key", (String)null);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }

            // older versions stored the flags as strings, newer ones as booleans
            try {
                this.audioTx = Boolean.valueOf(preferences.getString("audiotx", (String)null));
                this.audioRx = Boolean.valueOf(preferences.getString("audiorx", (String)null));
                this.panEnabled = Boolean.parseBoolean(preferences.getString("ptz-pan", (String)null));
                this.tiltEnabled = Boolean.parseBoolean(preferences.getString("ptz-tilt", (String)null));
                this.zoomEnabled = Boolean.parseBoolean(preferences.getString("ptz-zoom", (String)null));
                this.clickEnabled = Boolean.parseBoolean(preferences.getString("ptz-click", (String)null));
                this.paidWan = Boolean.parseBoolean(preferences.getString("paidwan", (String)null));
            } catch (final Exception ex) {
                try {
                    this.audioTx = preferences.getBoolean("audiotx", false);
                    this.audioRx = preferences.getBoolean("audiorx", false);
                    this.panEnabled = preferences.getBoolean("ptz-pan", false);
                    this.tiltEnabled = preferences.getBoolean("ptz-tilt", false);
                    this.zoomEnabled = preferences.getBoolean("ptz-zoom", false);
                    this.clickEnabled = preferences.getBoolean("ptz-click", false);
                    this.paidWan = preferences.getBoolean("paidwan", false);
                } catch (final Exception ex2) {
                    ex2.printStackTrace();
                }
            }

            // Only keys matching ptz- plus digits are presets, so "ptz-12" is kept and "ptz-pan"
            // is not; a bare "ptz-" also matches with an empty id.
            Iterator keys = preferences.getAll().keySet().iterator();

            while(keys.hasNext()) {
                String key = (String)keys.next();
                if (key != null) {
                    Pattern marker = Pattern.compile("ptz-([0-9]*)");
                    Matcher funByteValue = marker.matcher(key);
                    if (funByteValue.matches()) {
                        String funValue = preferences.getString(key, (String)null);
                        this.ptzPresets.put(funByteValue.group(1), funValue);
                    }
                }
            }

            // The WAN URL here is never null, so saveConfig rewrites the whole preferences file,
            // wanurl included.
            this.saveConfig(test, test3, test4, dims);
        } catch (final ClassCastException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the queued SessionRequest, if any, and returns true only when the intercom answered
     * with a JSON object. The session is applied to the request's own config, which need not be
     * this object.
     */
    public final boolean fetchNotificationKey() {
        SessionRequest request = this.pendingTask;
        boolean fetched = false;
        if (request != null) {
            CameraConfig target = request.config;
            InetAddress host = request.address;
            IntercomDevice device = request.device;
            LiveViewFragment fragment = request.fragment;
            JSONObject response;
            try {
                // RTSP is requested only for devices shown in the list whose registry entry
                // reports RTSP available.
                response = DoorcomClient.instance.requestSession(fragment.getAppContext(), request.device, host.getHostAddress(),
                        device.visibleInList && IntercomRegistry.getInstance().getDeviceFor(device).isRtspAvailable(), request.secureSession);
            } catch (SocketTimeoutException ex) {
                ex.printStackTrace();
                LiveViewFragment.handleTimeout(fragment);
                response = null;
            } catch (SSLHandshakeException ex) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new ErrorUiRunnable(device, activity));
                }
                ex.printStackTrace();
                // A TLS failure shows the error on the UI thread when the fragment still has an
                // activity, and marks the target as not fresh.
                target.fresh = false;
                response = null;
            } catch (IOException ex) {
                // the intercom did not answer; the session stays as it was
                ex.printStackTrace();
                response = null;
            }

            // Runs even when response is null, which clears the plain session and still refreshes
            // the address and URLs.
            target.applySession(host, request.ports, response, request.secureSession);
            if (response != null) {
                try {
                    if (response.has("NOTIFICATION_ENCRYPTION_KEY")) {
                        device.setOwner(response.getString("NOTIFICATION_ENCRYPTION_KEY"));
                    }
                } catch (JSONException ex) {
                    throw new RuntimeException(ex);
                }
            }

            if (response != null) {
                fetched = true;
            }
        }

        return fetched;
    }

    /**
     * Stores the session from a response and always ends by moving all URLs to host. The code in
     * ENCRYPTION_TYPE picks a CipherType; an unknown code leaves type null, and a plain answer
     * carrying a key then stores that null as encryptionType.
     */
    public final void applySession(InetAddress host, Map ports, JSONObject response, boolean secure) {
        CipherType type = null;
        // an answer to a secure AES request leaves the plain session as it is
        if (!secure || response == null || response.optInt("ENCRYPTION_TYPE") != CipherType.AES_CM_128_HMAC_SHA1_80.code) {
            this.encryptionType = CipherType.NONE;
            this.sessionKey = null;
            this.sessionId = null;
            this.sessionTime = 0L;
        }
        if (response != null) {
            try {
                int code = response.optInt("ENCRYPTION_TYPE");
                for (CipherType candidate : CipherType.values()) {
                    if (candidate.code == code) {
                        type = candidate;
                        break;
                    }
                }

                // secure AES sessions keep their key and id apart from the plain session
                if (response.has("ENCRYPTION_KEY")) {
                    // The secure AES key is kept as text and only marked pending, while any other
                    // key is base64-decoded into sessionKey and takes effect at once.
                    if (secure && type == CipherType.AES_CM_128_HMAC_SHA1_80) {
                        this.encryptionKey = response.getString("ENCRYPTION_KEY");
                        this.pendingEncryptionType = type;
                    } else {
                        this.sessionKey = Encoding.base64Decode(response.getString("ENCRYPTION_KEY"));
                        this.encryptionType = type;
                    }
                }

                // A missing SESSIONID throws inside this try, so fields set above stay while the
                // id and timestamp are not updated.
                if (secure && type == CipherType.AES_CM_128_HMAC_SHA1_80) {
                    this.secureSessionId = response.getString("SESSIONID");
                    this.secureSessionTime = System.currentTimeMillis();
                } else {
                    this.sessionId = response.getString("SESSIONID");
                    this.sessionTime = System.currentTimeMillis();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        this.updateAddress(host, ports);
    }

    public final void killAll() {
        this.intercomAddress = null;
    }

    public final void setNotifyEnabled(boolean enabled) {
        this.notifyEnabled = enabled;
    }

    /**
     * Requests baseUrl and copies every response header into this MAC's preferences, then reloads
     * from them. Returns 401 without changing preferences; other non-200 codes and a 200 without a
     * mac header throw IOException.
     */
    public final int fetchConfig(boolean keepLanUrl, boolean customSsl, boolean redirected, Map ports) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection)this.baseUrl.openConnection();
            // The connection gets 10 seconds to connect and 5 seconds per read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", StreamSession.userAgent);
            if (customSsl) {
                ((HttpsURLConnection)connection).setSSLSocketFactory(Logger.getTrustedSocketFactory(this.context));
            }

            String authorization = connection.getHeaderField("Authorization");
            if (authorization != null) {
                // The header value is base64-decoded and split on ':'; fewer than two parts passes
                // null credentials.
                String[] parts = (new String(Encoding.base64Decode(authorization))).split(":");
                connection = Logger.applyAuthentication(connection, parts.length < 2 ? null : new FromToScheduleEntry(parts[0], parts[1]));
            }

            connection.getResponseCode();

            SharedPreferences prefs = this.getPrefs(this.mac);
            Editor editor = prefs.edit();
            int responseCode = connection.getResponseCode();
            // follow a host change reported by the device manager once
            if (!redirected) {
                DeviceManager manager = DeviceManager.instance;
                if (manager.handleGoneResponse(this.mac, connection)) {
                    this.baseUrl = new URL(this.baseUrl.getProtocol(), manager.getApiHost(this.mac), this.baseUrl.getPort(), this.baseUrl.getFile());
                    return this.fetchConfig(keepLanUrl, customSsl, true, ports);
                }
            }

            if (responseCode == 401) {
                return responseCode;
            }

            // On failure the stored session and WAN URL are removed and the remaining values are
            // reloaded before throwing, so fields keep only LAN data.
            if (responseCode != 200) {
                editor.remove("session");
                editor.remove("wanurl");
                editor.commit();
                this.loadSaved(prefs, ports);
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }

            // The mac header replaces this.mac before its null check, so a missing header leaves
            // mac null after the throw.
            this.mac = connection.getHeaderField("mac");
            if (this.mac == null) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage() + " but no mac");
            }

            Iterator headers = connection.getHeaderFields().keySet().iterator();

            while(headers.hasNext()) {
                String header = (String)headers.next();
                connection.getHeaderField(header);
                // keepLanUrl keeps the stored lanurl when the response carries one; every other
                // header replaces its stored value.
                if (!"lanurl".equals(header) || !keepLanUrl) {
                    editor.remove(header);
                    editor.putString(header, connection.getHeaderField(header));
                }
            }

            editor.commit();
            this.loadSaved(prefs, ports);
            return responseCode;
        } catch (SSLHandshakeException ex) {
            // a rejected certificate is retried once with the app's own socket factory
            if (customSsl || !(ex.getCause() instanceof CertificateException)) {
                boolean certificateFailure = ex.getCause() instanceof CertificateException;
                throw ex;
            }

            // The retry passes customSsl true, so a second certificate failure is rethrown instead
            // of looping.
            return this.fetchConfig(keepLanUrl, true, redirected, ports);
        }
    }

    /**
     * Derives every stream URL from lanUrl and wanUrl, then replaces this MAC's preferences with
     * current field values. A null wanUrl leaves WAN fields unchanged and keeps the stored wanurl
     * key.
     */
    public final void saveConfig(URL lanUrl, String auth, URL wanUrl, Map ports) throws MalformedURLException {
        String session;
        // Remote connections carry the URL-encoded session id on every local stream URL; sessionId
        // should be set before saving.
        if (this.remote) {
            session = "&sessionid=" + Encoding.urlEncode(this.sessionId);
        } else {
            session = "";
        }

        // The address is resolved only while still unset; lookup failures are ignored and leave it
        // null.
        if (this.address == null && lanUrl.getHost() != null) {
            try {
                this.address = InetAddress.getByName(lanUrl.getHost());
            } catch (Exception ignored) {
            }
        }

        this.mediaUrl = new URL("http", lanUrl.getHost(), (Integer)ports.get(554), "/mpeg/media.amp?appid=" + this.appId + session);
        this.videoUrl = new URL(lanUrl, "/axis-cgi/mjpg/video.cgi?resolution=640x480&fps=8&appid=" + this.appId + session);
        this.audioReceiveUrl = new URL(lanUrl, "/axis-cgi/audio/receive.cgi?appid=" + this.appId + session);
        this.audioTransmitUrl = new URL(lanUrl, "/axis-cgi/audio/transmit.cgi?appid=" + this.appId + session);
        if (auth != null) {
            this.authToken = auth;
        }


        if (wanUrl != null) {
            this.liveUrl = new URL(wanUrl, "live.320.mjpg");
            String path = wanUrl.getPath();
            // Pads the path with zeros and keeps characters 1 to 20: path "/abc" yields "abc"
            // followed by 17 zeros, and an empty path yields 20 zeros.
            this.statusCode = (path + "00000000000000000000000000000").substring(1, 21);
            String host = wanUrl.getHost();
            // The intercom socket always uses port 6999 on the WAN host; the InetSocketAddress
            // constructor tries to resolve that host.
            this.intercomAddress = new InetSocketAddress(host, 6999);
            new URL(wanUrl, "live.320.jpg");
            this.rtspUrl = (new URL(wanUrl, "live.h264")).toExternalForm().replace("http://", "rtsp://");
            new URL(wanUrl, "live.rx?codec=ulaw");
            new URL(wanUrl, "live.tx");
            new URL(wanUrl, "live.intercom?action=toggle");
            new URL(wanUrl, "live.intercom?action=open");
            new URL(wanUrl, "live.intercom?action=answer");
            new URL(wanUrl, "live.rec?key=" + this.nonce);
        }

        // replace what is stored for this camera with the current values, keeping a known WAN URL
        SharedPreferences prefs = this.getPrefs(this.mac);
        Editor editor = prefs.edit();
        Iterator keys = prefs.getAll().keySet().iterator();

        while(keys.hasNext()) {
            String key = (String)keys.next();
            // Existing keys are cleared so stale headers and presets do not survive; wanurl is
            // kept only when no new one is given.
            if (wanUrl != null || !"wanurl".equals(key)) {
                editor.remove(key);
            }
        }

        editor.putString("lanurl", lanUrl.toString());
        if (auth != null) {
            editor.putString("lanauth", auth);
        }

        if (wanUrl != null) {
            editor.putString("wanurl", wanUrl.toString());
        }

        if (this.muxKey != null) {
            editor.putString("mux-encryption-key", this.muxKey);
        }

        // Flags are written as booleans; loadSaved falls back to getBoolean when reading them as
        // strings fails.
        editor.putBoolean("audiotx", this.audioTx);
        editor.putBoolean("audiorx", this.audioRx);
        editor.putString("wanrtsp", this.rtspUrl);
        editor.putBoolean("ptz-pan", this.panEnabled);
        editor.putBoolean("ptz-tilt", this.tiltEnabled);
        editor.putBoolean("ptz-zoom", this.zoomEnabled);
        editor.putBoolean("ptz-click", this.clickEnabled);
        editor.putBoolean("paidwan", this.paidWan);
        // Presets go back under "ptz-" plus their id, the form loadSaved's pattern reads.
        Iterator presets = this.ptzPresets.entrySet().iterator();
        while (presets.hasNext()) {
            Map.Entry preset = (Map.Entry)presets.next();
            editor.putString("ptz-" + preset.getKey(), (String)preset.getValue());
        }
        editor.commit();
    }

    /**
     * Points the camera at host: the map must hold an entry for 80, and 554 for the media URL, or
     * unboxing throws.
     */
    public final void updateAddress(InetAddress host, Map ports) {
        int httpPort = (Integer)ports.get(80);

        try {
            this.saveConfig(new URL("http", host.getHostAddress(), httpPort, "/"), this.authToken, (URL)null, ports);
        } catch (MalformedURLException ex) {
        }

        this.address = host;
        // The URLs are then pinned to host and port again, which only changes them if saveConfig
        // returned early or built them with other ports.
        this.audioTransmitUrl = rewriteUrl(this.audioTransmitUrl, host, httpPort);
        this.audioReceiveUrl = rewriteUrl(this.audioReceiveUrl, host, httpPort);
        this.videoUrl = rewriteUrl(this.videoUrl, host, httpPort);
        this.mediaUrl = rewriteUrl(this.mediaUrl, host, (Integer)ports.get(554));
    }

    @Override
    public final String toString() {
        // Lists address, MAC and three URLs; any unset field prints as null.
        return "CameraConfig[" + this.address + "," + this.mac + "," + this.liveUrl + "," + this.videoUrl + "," + this.mediaUrl + "]";
    }
}
